// Stand-in for Baidu's map SDK InfoWindow: keeps the view and the position it shows.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor bitmap;
	private final LatLng position;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.position = position;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return bitmap;
	}

	public LatLng getPosition() {
		return position;
	}
}
