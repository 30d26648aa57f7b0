// Stand-in for Baidu's push SDK PushManager: a plain stand-in (no push service is rebuilt);
// it only records whether push has been switched on or off.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	/** True between startWork and stopWork. */
	public static volatile boolean isStarted = false;
	/** The api key passed to the last startWork. */
	public static volatile String apiKey = null;

	public static void startWork(Context context, int loginType, String key) {
		apiKey = key;
		isStarted = true;
	}

	public static void stopWork(Context context) {
		isStarted = false;
	}

	public static boolean isConnected(Context context) {
		return isStarted;
	}
}
