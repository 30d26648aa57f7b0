// Stand-in for ShareSDK's entry class: a plain stand-in (no sign-in or sharing service is rebuilt), so init/stop do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
