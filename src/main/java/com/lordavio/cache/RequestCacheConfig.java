/*
 * Plain settings holder for RequestCache. The folder and context are fixed at construction. The
 * layer switches, byte sizes and expiry can be changed through setters before RequestCache reads
 * them in its init, put and get calls.
 */
package com.lordavio.cache;

import android.content.Context;

/**
 * Settings of a RequestCache: the disk folder, which layers are on, their sizes in bytes and how
 * long an entry stays valid.
 */
public class RequestCacheConfig
{
	private final Context context;
	private final String cachePath;
	private boolean diskCacheEnabled = true;
	private boolean memoryCacheEnabled = true;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, which RequestCache compares with the summed lengths of
	 * the files in the folder.
	 */
	private int diskCacheSize = 10 * 1024 * 1024;
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes, counted as the summed byte length of the serialized
	 * entries in the memory LRU.
	 */
	private int memoryCacheSize = 2 * 1024 * 1024;
	/**
	 * In milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which is one day; the trailing L makes
	 * the product a long.
	 */
	private long defaultCacheExpiry = 24 * 60 * 60 * 1000L;

	public RequestCacheConfig(Context context, String cachePath)
	{
		this.context = context;
		this.cachePath = cachePath;
	}

	public Context getContext()
	{
		return context;
	}

	public String getCachePath()
	{
		return cachePath;
	}

	public boolean isDiskCacheEnabled()
	{
		return diskCacheEnabled;
	}

	public void setDiskCacheEnabled(boolean diskCacheEnabled)
	{
		this.diskCacheEnabled = diskCacheEnabled;
	}

	public boolean isMemoryCacheEnabled()
	{
		return memoryCacheEnabled;
	}

	public void setMemoryCacheEnabled(boolean memoryCacheEnabled)
	{
		this.memoryCacheEnabled = memoryCacheEnabled;
	}

	public int getDiskCacheSize()
	{
		return diskCacheSize;
	}

	public void setDiskCacheSize(int diskCacheSize)
	{
		this.diskCacheSize = diskCacheSize;
	}

	public int getMemoryCacheSize()
	{
		return memoryCacheSize;
	}

	public void setMemoryCacheSize(int memoryCacheSize)
	{
		this.memoryCacheSize = memoryCacheSize;
	}

	public long getDefaultCacheExpiry()
	{
		return defaultCacheExpiry;
	}

	public void setDefaultCacheExpiry(long defaultCacheExpiry)
	{
		this.defaultCacheExpiry = defaultCacheExpiry;
	}
}
