/*
 * Wraps toasts and activity launches in static helpers; the three show methods open the settings,
 * about and feedback screens through one private starter that builds an explicit intent.
 */
package com.lordavio.linews.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.lordavio.linews.activity.AboutActivity;
import com.lordavio.linews.activity.FeedbackActivity;
import com.lordavio.linews.activity.SettingActivity;

/**
 * Toasts and screen navigation used across the UI.
 */
public class UIHelper
{
	public static void ToastMessage(Context context, String msg)
	{
		ToastMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public static void ToastMessage(Context context, String msg, int duration)
	{
		Toast.makeText(context, msg, duration).show();
	}

	public static void showSetting(Context context)
	{
		start(context, SettingActivity.class);
	}

	public static void showAbout(Context context)
	{
		start(context, AboutActivity.class);
	}

	public static void showFeedBack(Context context)
	{
		start(context, FeedbackActivity.class);
	}

	/**
	 * The intent carries no FLAG_ACTIVITY_NEW_TASK, so callers pass an Activity context; Android
	 * refuses such a launch from a non-activity context.
	 */
	private static void start(Context context, Class<?> activity)
	{
		context.startActivity(new Intent(context, activity));
	}

	/** True when the package is installed. */
	public static boolean isAvilible(Context context, String packageName)
	{
		try
		{
			// Flags 0 asks for no extra package details; only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
