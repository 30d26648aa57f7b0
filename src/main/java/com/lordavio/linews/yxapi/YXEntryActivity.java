/*
 * Entry activity for Yixin share callbacks; the base class dispatches incoming messages, which are
 * discarded here.
 */
package com.lordavio.linews.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

/**
 * 
 *事件处理类
 * 
 */
public class YXEntryActivity extends YixinHandlerActivity {

	@Override
	public void onReceiveMessageFromYX(YXMessage message) {}
}
