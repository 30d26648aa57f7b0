package com.lordavio.linews;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the stack of open activities so that the app can close them all on exit.
 */
public class AppManager
{
	/**
	 * Shared by all users and guarded by locking on itself.
	 */
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager()
	{
	}

	public static synchronized AppManager getAppManager()
	{
		if (instance == null)
		{
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity)
	{
		synchronized (activityStack)
		{
			activityStack.add(activity);
		}
	}

	/**
	 * Removes the activity from the stack and finishes it unless it is already finishing.
	 */
	public void finishActivity(Activity activity)
	{
		if (activity == null)
		{
			return;
		}
		synchronized (activityStack)
		{
			// Removes only the first match, so an activity added twice still has one entry left.
			activityStack.remove(activity);
		}
		if (!activity.isFinishing())
		{
			activity.finish();
		}
	}

	private void finishAllActivity()
	{
		ArrayList<Activity> all;
		synchronized (activityStack)
		{
			// Copied and cleared under the lock, then finished outside it. Each onDestroy calls
			// finishActivity, which takes the same lock and finds nothing to remove.
			all = new ArrayList<Activity>(activityStack);
			activityStack.clear();
		}
		for (Activity activity : all)
		{
			if (!activity.isFinishing())
			{
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every activity (and the given one, which may not be on the stack), then ends the
	 * process. The process is left alone under Robolectric, where System.exit would end the test VM.
	 */
	public void AppExit(Context context)
	{
		finishAllActivity();
		if (context instanceof Activity && !((Activity) context).isFinishing())
		{
			((Activity) context).finish();
		}
		// finish() only schedules closing, so ending the process right after means the activities'
		// onDestroy may never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
