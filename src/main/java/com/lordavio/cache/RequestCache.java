package com.lordavio.cache;

import android.util.LruCache;

import com.lordavio.utils.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Cache of Serializable responses keyed by string: a memory LRU bounded in bytes, backed by one
 * file per key in the cache folder (oldest files dropped past the disk size). Entries older than
 * the configured expiry are not returned. get never throws.
 */
public class RequestCache
{
	private final RequestCacheConfig config;
	private LruCache<String, byte[]> memoryCache;
	private File diskDir;

	public RequestCache(RequestCacheConfig config)
	{
		this.config = config;
	}

	public synchronized void initMemoryCache()
	{
		if (config.isMemoryCacheEnabled())
		{
			// LruCache rejects a size of 0 or less, so a zero or negative setting becomes a 1-byte
			// cache that holds nothing.
			memoryCache = new LruCache<String, byte[]>(Math.max(1, config.getMemoryCacheSize()))
			{
				@Override
				protected int sizeOf(String key, byte[] value)
				{
					// Counting bytes makes the limit a byte size; with the 2 MB default, entries
					// are evicted once their arrays total over 2,097,152 bytes.
					return value.length;
				}
			};
		}
	}

	public synchronized void initDiskCache()
	{
		if (config.isDiskCacheEnabled() && config.getCachePath() != null)
		{
			diskDir = new File(config.getCachePath());
			diskDir.mkdirs();
		}
	}

	/** Stores value with the current time, in memory and on disk. */
	public synchronized void put(String key, Serializable value)
	{
		if (key == null || value == null)
		{
			return;
		}
		byte[] bytes;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The write time comes first so get can check expiry with readLong before
			// deserializing the value.
			oos.writeLong(System.currentTimeMillis());
			oos.writeObject(value);
			oos.close();
			bytes = bos.toByteArray();
		} catch (Exception e)
		{
			return;
		}
		if (memoryCache != null)
		{
			memoryCache.put(key, bytes);
		}
		if (diskDir != null)
		{
			try
			{
				// The folder may have gone since initDiskCache, so it is made again before each
				// write.
				diskDir.mkdirs();
				FileOutputStream out = new FileOutputStream(diskFile(key));
				try
				{
					out.write(bytes);
				} finally
				{
					out.close();
				}
				// The new file is the newest, so it goes last; it is removed too if it alone
				// exceeds the disk size.
				trimDisk();
			} catch (Exception e)
			{
				// the entry stays in memory only
			}
		}
	}

	/** The stored value, or null when missing, expired or unreadable. */
	public synchronized Serializable get(String key)
	{
		try
		{
			if (key == null)
			{
				return null;
			}
			byte[] bytes = memoryCache != null ? memoryCache.get(key) : null;
			if (bytes == null && diskDir != null)
			{
				bytes = readFile(diskFile(key));
				if (bytes != null && memoryCache != null)
				{
					// A disk hit is copied into memory so the next get skips the file.
					memoryCache.put(key, bytes);
				}
			}
			if (bytes == null)
			{
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			long time = in.readLong();
			// Age counts from put. With the default expiry an entry is dropped once it is over
			// 86,400,000 ms old. A clock set back makes the difference negative, and the entry
			// stays.
			if (System.currentTimeMillis() - time > config.getDefaultCacheExpiry())
			{
				remove(key);
				return null;
			}
			return (Serializable) in.readObject();
		} catch (Throwable e)
		{
			return null;
		}
	}

	/**
	 * Called only from get, which already holds the lock.
	 */
	private void remove(String key)
	{
		if (memoryCache != null)
		{
			memoryCache.remove(key);
		}
		if (diskDir != null)
		{
			diskFile(key).delete();
		}
	}

	/**
	 * The same key always gives the same file, so put overwrites and remove deletes that key's
	 * entry.
	 */
	private File diskFile(String key)
	{
		return new File(diskDir, MD5Util.md5(key));
	}

	private static byte[] readFile(File file) throws Exception
	{
		if (!file.isFile())
		{
			return null;
		}
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try
		{
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so this loops until the array is full or the
			// stream ends.
			while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1)
			{
				off += n;
			}
		} finally
		{
			in.close();
		}
		return bytes;
	}

	/** Deletes the least recently written files until the folder fits the disk size. */
	private void trimDisk()
	{
		File[] files = diskDir.listFiles();
		if (files == null)
		{
			return;
		}
		long total = 0;
		for (File f : files)
		{
			total += f.length();
		}
		if (total <= config.getDiskCacheSize())
		{
			return;
		}
		Arrays.sort(files, new Comparator<File>()
		{
			@Override
			public int compare(File a, File b)
			{
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Oldest first, stopping once the total fits: with a 10 MB limit and 11 MB of files, the
		// oldest go until 1 MB is freed.
		for (int i = 0; i < files.length && total > config.getDiskCacheSize(); i++)
		{
			total -= files[i].length();
			files[i].delete();
		}
	}
}
