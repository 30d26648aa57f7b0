// Stand-in for Baidu's map SDK PoiInfo: one place found by the stand-in place search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String uid;
	public String name;
	public String address;
	public String phoneNum;
	public String city;
	public LatLng location;
}
