package com.lordavio.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * File and folder helpers for the cache folders.
 */
public class FileUtils
{
	public static boolean externalStorageExists()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when a file exists at the path. */
	public static boolean checkFilePathExists(String path)
	{
		return path != null && new File(path).isFile();
	}

	public static boolean isFileExist(String path)
	{
		return checkFilePathExists(path);
	}

	/** The whole file as UTF-8 text, or null when it cannot be read. */
	public static String read(String path)
	{
		InputStream in = null;
		try
		{
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e)
		{
			return null;
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (Exception ignored)
				{
				}
			}
		}
	}

	public static boolean deleteFileWithPath(String path)
	{
		return deleteFile(path);
	}

	public static boolean deleteFile(String path)
	{
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	/** The part after the last '/' of a URL or path. */
	public static String getFileName(String path)
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Full paths of the folder's direct children; empty when the folder is missing. */
	public static List<String> listPath(String dir)
	{
		List<String> paths = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				paths.add(f.getAbsolutePath());
			}
		}
		return paths;
	}

	/** Deletes the folder and everything in it. */
	public static boolean deleteDirectory(String path)
	{
		return deleteRecursively(new File(path));
	}

	private static boolean deleteRecursively(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteRecursively(child);
			}
		}
		return file.delete();
	}

	public static boolean createPath(String dir)
	{
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}

	/** Total bytes of the files under dir; 0 when missing. */
	public static long getDirSize(File dir)
	{
		if (dir == null || !dir.exists())
		{
			return 0;
		}
		if (dir.isFile())
		{
			return dir.length();
		}
		long size = 0;
		File[] children = dir.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				size += getDirSize(child);
			}
		}
		return size;
	}

	/** Readable size, e.g. "512B", "1.50KB", "1.23MB", "2.00GB". */
	public static String formatFileSize(long bytes)
	{
		DecimalFormat df = new DecimalFormat("0.00");
		if (bytes < SizeUtils.KB_2_BYTE)
		{
			return bytes + "B";
		} else if (bytes < SizeUtils.MB_2_BYTE)
		{
			return df.format((double) bytes / SizeUtils.KB_2_BYTE) + "KB";
		} else if (bytes < SizeUtils.GB_2_BYTE)
		{
			return df.format((double) bytes / SizeUtils.MB_2_BYTE) + "MB";
		}
		return df.format((double) bytes / SizeUtils.GB_2_BYTE) + "GB";
	}
}
