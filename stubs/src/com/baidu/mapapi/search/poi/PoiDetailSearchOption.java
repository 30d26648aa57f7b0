// Stand-in for Baidu's map SDK PoiDetailSearchOption: the uid of the place to look up.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {

	String uid;

	public PoiDetailSearchOption poiUid(String uid) {
		this.uid = uid;
		return this;
	}
}
