package com.lordavio.log;

import android.util.Log;

import com.lordavio.AppMain;

/**
 * Static log wrapper; debug messages are written only while AppMain.DEBUG is on.
 */
public class LogUtil
{
	public static void d(String tag, String msg)
	{
		if (AppMain.DEBUG)
		{
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg, Throwable tr)
	{
		Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr)
	{
		Log.e(tag, msg, tr);
	}
}
