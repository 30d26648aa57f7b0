// Stand-in for ShareSDK's Yixin message type: a plain stand-in, used only as a parameter type.
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
