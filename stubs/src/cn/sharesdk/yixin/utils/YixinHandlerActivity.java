// Stand-in for ShareSDK's Yixin callback activity: a plain stand-in; no Yixin messages ever arrive.
package cn.sharesdk.yixin.utils;

import android.app.Activity;

public class YixinHandlerActivity extends Activity {

	public void onReceiveMessageFromYX(YXMessage message) {
	}
}
