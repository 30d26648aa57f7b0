/*
 * Stand-in for xUtils' BitmapDisplayConfig: a small working replacement written from its callers. It is
 * the snapshot of a BitmapUtils' settings taken by one display call (the settings can change between
 * calls), and is handed to BitmapLoadCallBack.onLoadCompleted.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.view.animation.Animation;

public class BitmapDisplayConfig {
	public final int loadingImage;
	public final int loadFailedImage;
	public final Bitmap.Config bitmapConfig;
	public final int maxWidth;
	public final int maxHeight;
	public final Animation animation;

	/** Image arguments are drawable resource ids, 0 for none. */
	public BitmapDisplayConfig(int loadingImage, int loadFailedImage, Bitmap.Config bitmapConfig, int maxWidth,
			int maxHeight, Animation animation) {
		this.loadingImage = loadingImage;
		this.loadFailedImage = loadFailedImage;
		this.bitmapConfig = bitmapConfig;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.animation = animation;
	}
}
