// Stand-in for Baidu's location SDK LocationClientOption (v3.x setters). A plain stand-in for a
// device setting: the stand-in LocationClient reports one fix per start()/requestLocation()
// whatever these options say, so the values are accepted and not used.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setScanSpan(int scanSpanMs) {
	}

	public void setServiceName(String serviceName) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean disable) {
	}
}
