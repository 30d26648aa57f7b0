/*
 * Stand-in for xUtils' BitmapLoadCallBack: a small working replacement written from its callers. Given
 * to BitmapUtils.display, it replaces the default setting of the result; BitmapUtils calls it on the
 * main thread.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	/** The bitmap is never null. */
	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	/** drawable is the configured failed image, or null when none is configured. */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
