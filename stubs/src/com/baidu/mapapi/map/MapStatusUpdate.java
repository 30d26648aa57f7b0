// Stand-in for Baidu's map SDK MapStatusUpdate: the new map centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	public final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
