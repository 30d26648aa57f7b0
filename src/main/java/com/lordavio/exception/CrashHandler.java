package com.lordavio.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lordavio.remote.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: appends a crash report (time, app version, device, stack trace) to
 * the crash file, which the next launch sends to the server, then hands the exception on to the
 * platform's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private String crashFilePath;
	private ApiClient apiClient;

	private CrashHandler()
	{
		// Takes the handler present at first getInstance(); init replaces it with the one current
		// then.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized CrashHandler getInstance()
	{
		if (instance == null)
		{
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context)
	{
		// The application context keeps this singleton from holding an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Never adopt this handler as the fallback, or uncaughtException would call itself without
		// end.
		if (current != null && current != this)
		{
			defaultHandler = current;
		}
	}

	public void setCrashFilePath(String crashFilePath)
	{
		this.crashFilePath = crashFilePath;
	}

	/**
	 * Kept for the report upload, which happens on the next launch rather than while crashing.
	 */
	public void setApiClient(ApiClient apiClient)
	{
		this.apiClient = apiClient;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try
		{
			saveCrashInfo(thread, ex);
		} catch (Throwable ignored)
		{
			// the report is lost, the crash still goes on to the platform
		}
		// Handing on lets the platform end the process the usual way; with no other handler, the
		// trace is only printed.
		if (defaultHandler != null && defaultHandler != this)
		{
			defaultHandler.uncaughtException(thread, ex);
		} else
		{
			ex.printStackTrace();
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception
	{
		// With no path set, no report is written.
		if (crashFilePath == null || crashFilePath.length() == 0)
		{
			return;
		}
		File file = new File(crashFilePath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
		{
			dir.mkdirs();
		}
		// Opened for appending, so several crashes before the next launch all stay in the file.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
		try
		{
			// Locale.US keeps the date digits ASCII on any device locale; the time is in the
			// device's time zone.
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			if (context != null)
			{
				try
				{
					PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					pw.println("app: " + pi.packageName + " " + pi.versionName + " (" + pi.versionCode + ")");
				} catch (PackageManager.NameNotFoundException e)
				{
					pw.println("app: " + context.getPackageName());
				}
			}
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
					+ " (SDK " + Build.VERSION.SDK_INT + ")");
			pw.println("thread: " + (thread == null ? "" : thread.getName()));
			ex.printStackTrace(pw);
			// A blank line separates one report from the next.
			pw.println();
		} finally
		{
			pw.close();
		}
	}
}
