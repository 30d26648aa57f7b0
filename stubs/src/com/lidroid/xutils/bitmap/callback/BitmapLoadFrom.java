/*
 * Stand-in for xUtils' BitmapLoadFrom: a small replacement written from its callers. It tells
 * BitmapLoadCallBack.onLoadCompleted where BitmapUtils found the bitmap.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
