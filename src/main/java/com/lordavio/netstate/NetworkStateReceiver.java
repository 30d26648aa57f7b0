package com.lordavio.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE (declared in the manifest) and tells every
 * registered observer whether the network came or went. Runs on the main thread.
 */
public class NetworkStateReceiver extends BroadcastReceiver
{
	private static final List<NetChangeObserver> observers = new ArrayList<NetChangeObserver>();

	public static void registerObserver(NetChangeObserver observer)
	{
		synchronized (observers)
		{
			if (observer != null && !observers.contains(observer))
			{
				observers.add(observer);
			}
		}
	}

	public static void removeRegisterObserver(NetChangeObserver observer)
	{
		synchronized (observers)
		{
			observers.remove(observer);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
		{
			return;
		}
		boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
				&& NetWorkUtil.isNetworkAvailable(context);
		NetWorkUtil.NetType type = NetWorkUtil.getAPNType(context);
		List<NetChangeObserver> copy;
		synchronized (observers)
		{
			copy = new ArrayList<NetChangeObserver>(observers);
		}
		for (NetChangeObserver observer : copy)
		{
			if (connected)
			{
				observer.onConnect(type);
			} else
			{
				observer.onDisConnect();
			}
		}
	}
}
