package com.lordavio.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfoUtil
{
	/** The SIM's IMSI, or null when there is none or reading it is not permitted. */
	public static String getIMSI(Context context)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e)
		{
			return null;
		}
	}
}
