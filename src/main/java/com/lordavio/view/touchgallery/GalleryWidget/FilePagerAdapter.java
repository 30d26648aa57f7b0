/*
 * Supplies one ImageView page per file path to a pager, decoding the file each time its page is
 * created and keeping no bitmaps. decode first reads only the image size and then picks a
 * power-of-two sample size from the screen's pixel size. A null path, an unreadable file or
 * running out of memory all lead to a centred placeholder icon. Each page's view is also the key
 * object the pager tracks, and destroyItem takes the view out of the container and clears its
 * image.
 */
package com.lordavio.view.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One full-screen page per local image file. The file is decoded, downsampled to about the
 * screen size, each time its page is created; a file that is missing (still downloading) or can't
 * be decoded shows a placeholder.
 */
public class FilePagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<String> paths;

	public FilePagerAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		// A null list counts as no pages.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Decoded on the calling thread every time the page is recreated; nothing is cached
		// between calls.
		Bitmap bitmap = decode(paths.get(position));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(android.R.drawable.ic_menu_report_image);
		}
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView imageView = (ImageView) object;
		container.removeView(imageView);
		// Clearing the drawable stops the removed view from holding its bitmap.
		imageView.setImageDrawable(null);
	}

	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With only bounds requested, decodeFile allocates no pixels and fills outWidth and
		// outHeight; it returns no bitmap in this mode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or undecodable file leaves the sizes at or below 0.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// At least 1, since with a size of 0 the loop below would never end.
		int reqWidth = Math.max(metrics.widthPixels, 1);
		int reqHeight = Math.max(metrics.heightPixels, 1);
		int sampleSize = 1;
		// Doubles while halving once more would still meet either screen side. A 4000 x 3000 file
		// on a 1080 x 1920 screen: at 1, 2000 >= 1080, so 2; at 2, 1000 < 1080 and 750 < 1920, so
		// it stops at 2.
		while (options.outWidth / (sampleSize * 2) >= reqWidth || options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
