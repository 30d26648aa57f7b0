// Stand-in for Baidu's map SDK BitmapDescriptorFactory (plain stand-in: the map is not rendered).
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(view);
	}
}
