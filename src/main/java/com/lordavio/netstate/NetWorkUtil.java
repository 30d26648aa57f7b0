package com.lordavio.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state queries over ConnectivityManager's active network.
 */
public class NetWorkUtil
{
	public enum NetType
	{
		WIFI, CMNET, CMWAP, NONE
	}

	private static NetworkInfo activeInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True when the active network is connected or connecting. */
	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnectedOrConnecting();
	}

	/** True when the active network is connected. */
	public static boolean isNetworkConnected(Context context)
	{
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	/** WIFI, CMWAP (mobile over the "cmwap" APN), CMNET (other mobile) or NONE; never null. */
	public static NetType getAPNType(Context context)
	{
		NetworkInfo info = activeInfo(context);
		if (info == null || !info.isConnected())
		{
			return NetType.NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return NetType.WIFI;
		}
		if ("cmwap".equalsIgnoreCase(info.getExtraInfo()))
		{
			return NetType.CMWAP;
		}
		return NetType.CMNET;
	}

	/** The device's first non-loopback IPv4 address, or "" when there is none. */
	public static String getIpAddress(Context context)
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress addr : Collections.list(ni.getInetAddresses()))
				{
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
					{
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e)
		{
			// no address
		}
		return "";
	}
}
