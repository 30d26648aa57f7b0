// Stand-in for Baidu's map SDK BitmapDescriptor: keeps the view it was made from instead of a rendered bitmap.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	private final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
