package com.lordavio.linews.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lordavio.linews.LiNewsAppMain;

/**
 * Keeps the last location fix in {@link LiNewsAppMain#location}, where the city is read for
 * requests and the route planner.
 */
public class LocationListenner implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null callback keeps the previous fix instead of clearing it.
		if (location != null) {
			LiNewsAppMain.location = location;
		}
	}
}
