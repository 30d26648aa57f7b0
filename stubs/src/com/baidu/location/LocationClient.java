// Stand-in for Baidu's location SDK LocationClient: a plain stand-in for the positioning device.
// The position comes from the System properties linews.location.lat / linews.location.lng
// (optionally linews.location.city and linews.location.addr); start() and requestLocation()
// report it once to the registered listeners on the main thread, and report nothing when the
// properties are not set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private volatile boolean started;
	private volatile BDLocation lastLocation;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Reads the configured position and hands it to the listeners; returns 0, or 1 when no position is set. */
	public int requestLocation() {
		final BDLocation fix = readFix();
		if (fix == null) {
			return 1;
		}
		lastLocation = fix;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : listeners) {
					l.onReceiveLocation(fix);
				}
			}
		});
		return 0;
	}

	/** The last reported fix, else the configured position; null when neither exists, as the SDK's. */
	public BDLocation getLastKnownLocation() {
		return lastLocation != null ? lastLocation : readFix();
	}

	private static BDLocation readFix() {
		try {
			String lat = System.getProperty("linews.location.lat");
			String lng = System.getProperty("linews.location.lng");
			if (lat == null || lng == null) {
				return null;
			}
			BDLocation l = new BDLocation();
			l.setLatitude(Double.parseDouble(lat.trim()));
			l.setLongitude(Double.parseDouble(lng.trim()));
			l.setCity(System.getProperty("linews.location.city"));
			l.setStreet(System.getProperty("linews.location.addr"));
			return l;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
