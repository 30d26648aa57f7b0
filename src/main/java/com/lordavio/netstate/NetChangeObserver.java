/*
 * Empty callbacks for connection and disconnection events.
 */
package com.lordavio.netstate;

public class NetChangeObserver {
	   public void onConnect(NetWorkUtil.NetType type) {
	    }

	    public void onDisConnect() {
	    }

}
