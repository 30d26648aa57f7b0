// Stand-in for Baidu's location SDK listener interface (v3.x shape: onReceiveLocation and onReceivePoi).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	default void onReceivePoi(BDLocation location) {
	}
}
