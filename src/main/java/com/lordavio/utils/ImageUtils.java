package com.lordavio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lordavio.AppMain;

/**
 * Bitmap helpers for cached image files.
 */
public class ImageUtils
{
	/** The decoded file, or null when it is missing or not an image. */
	public static Bitmap getBitmapByPath(String filePath)
	{
		return filePath == null ? null : BitmapFactory.decodeFile(filePath);
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		AppMain app = AppMain.instance();
		return app != null ? new BitmapDrawable(app.getResources(), bitmap) : new BitmapDrawable(bitmap);
	}
}
