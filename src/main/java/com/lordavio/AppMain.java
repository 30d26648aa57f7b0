package com.lordavio;

import android.app.Application;
import android.os.StrictMode;

/**
 * Application base: holds the debug/strict-mode switches, the app name and the static handle to
 * the running application. Subclasses set the switches before super.onCreate(), and assign
 * appMain once their own setup is done; init() is called later by the first screen.
 */
public abstract class AppMain extends Application
{
	/** Turns debug logging (LogUtil.d) on or off. */
	public static boolean DEBUG = false;

	/** Turns on StrictMode thread and VM policies in onCreate. */
	public static boolean STRICT_MODE = false;

	/** Application name: the database name and the cache folder name. */
	public static String APP_NAME;

	/**
	 * Null until a subclass assigns it, so instance() returns null during early startup.
	 */
	protected static AppMain appMain;

	protected final String TAG = getClass().getSimpleName();

	public static AppMain instance()
	{
		return appMain;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Both policies only log what they detect, so the app keeps running when a violation is
		// found.
		if (STRICT_MODE)
		{
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
	}

	/**
	 * Initialises the application's resources. Not called from onCreate.
	 */
	public abstract void init();
}
