/*
 * Stand-in for xUtils' BitmapUtils: a small working replacement written from its callers. display
 * shows the loading image at once, then a worker from a small fixed pool takes the image from a local
 * file, or for an http(s) URL from the disk cache (downloading it there first when missing), decodes
 * it downsampled to the configured maximum size, keeps it in a shared memory cache, and sets it (or the
 * failed image) on the main thread. Only the latest display asked for a view is delivered to it.
 * Disk cache files are named with a prefix, so they cannot collide with the app's own md5(url)+ext
 * files in the same folder.
 */
package com.lidroid.xutils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";
	private static final String DISK_PREFIX = "xubmp_";
	private static final int TIMEOUT_MS = 15000;
	private static final ExecutorService POOL = HttpUtils.newPool(3);
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The latest load asked for each view, so a recycled view shows only its newest image. */
	private static final Map<View, Task<?>> PENDING = new WeakHashMap<View, Task<?>>();

	private final Context context;
	private final File diskCacheDir;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private int maxWidth;
	private int maxHeight;
	private Animation animation;

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
		this.diskCacheDir = new File(diskCachePath);
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	/** Images are decoded to at most this size; until set, the screen size. */
	public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public void configDefaultImageLoadAnimation(Animation animation) {
		this.animation = animation;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	/** Called on the main thread. With a callback, the callback sets the result instead. */
	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		BitmapDisplayConfig config = new BitmapDisplayConfig(loadingImage, loadFailedImage, bitmapConfig,
				maxWidth > 0 ? maxWidth : dm.widthPixels, maxHeight > 0 ? maxHeight : dm.heightPixels, animation);
		Task<T> task = new Task<T>(container, uri, config, callBack);
		synchronized (PENDING) {
			PENDING.remove(container);
		}
		if (uri == null || uri.trim().length() == 0) {
			task.deliver(null, null);
			return;
		}
		Bitmap cached = MEMORY.get(task.key);
		if (cached != null) {
			task.deliver(cached, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageResource(config.loadingImage);
		} else {
			container.setBackgroundResource(config.loadingImage);
		}
		synchronized (PENDING) {
			PENDING.put(container, task);
		}
		POOL.execute(task);
	}

	private final class Task<T extends View> implements Runnable {
		final T view;
		final String uri;
		final BitmapDisplayConfig config;
		final BitmapLoadCallBack<T> callBack;
		final String key;

		Task(T view, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
			this.view = view;
			this.uri = uri;
			this.config = config;
			this.callBack = callBack;
			this.key = uri + "|" + config.maxWidth + "x" + config.maxHeight + "|" + config.bitmapConfig;
		}

		/** Runs on a worker. */
		public void run() {
			synchronized (PENDING) {
				if (PENDING.get(view) != this) {
					return;
				}
			}
			Bitmap bitmap = null;
			BitmapLoadFrom from = BitmapLoadFrom.URI;
			try {
				File file;
				if (uri.startsWith("http://") || uri.startsWith("https://")) {
					// Files in this folder are never evicted, unlike xUtils' disk cache, which is
					// size-limited.
					file = new File(diskCacheDir, DISK_PREFIX + md5(uri));
					if (file.exists()) {
						from = BitmapLoadFrom.DISK_CACHE;
					} else {
						HttpUtils.fetch(uri, file, TIMEOUT_MS, null);
					}
					bitmap = decode(file, config);
					if (bitmap == null) {
						file.delete(); // not an image: fetch again next time
					}
				} else {
					bitmap = decode(new File(uri), config);
				}
			} catch (Exception e) {
				Log.w(TAG, "cannot load " + uri, e);
			} catch (OutOfMemoryError e) {
				Log.w(TAG, "cannot load " + uri, e);
			}
			if (bitmap != null) {
				MEMORY.put(key, bitmap);
			}
			final Bitmap result = bitmap;
			final BitmapLoadFrom resultFrom = from;
			main.post(new Runnable() {
				public void run() {
					synchronized (PENDING) {
						if (PENDING.get(view) != Task.this) {
							return;
						}
						PENDING.remove(view);
					}
					deliver(result, resultFrom);
				}
			});
		}

		/** Runs on the main thread; bitmap is null on failure. */
		void deliver(Bitmap bitmap, BitmapLoadFrom from) {
			if (bitmap != null) {
				if (callBack != null) {
					callBack.onLoadCompleted(view, uri, bitmap, config, from);
					return;
				}
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(bitmap);
				} else {
					view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
				}
				if (config.animation != null) {
					view.startAnimation(config.animation);
				}
			} else if (callBack != null) {
				Drawable failed = config.loadFailedImage == 0 ? null
						: context.getResources().getDrawable(config.loadFailedImage);
				callBack.onLoadFailed(view, uri, failed);
			} else if (view instanceof ImageView) {
				((ImageView) view).setImageResource(config.loadFailedImage);
			} else {
				view.setBackgroundResource(config.loadFailedImage);
			}
		}
	}

	/**
	 * Decodes file with the largest power-of-two subsampling that keeps it at least the maximum size,
	 * then scales it down to fit within the maximum size. Returns null when it is not an image.
	 */
	private static Bitmap decode(File file, BitmapDisplayConfig config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= config.maxWidth
				&& options.outHeight / (sample * 2) >= config.maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config.bitmapConfig;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) config.maxWidth / bitmap.getWidth(),
				(float) config.maxHeight / bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	private static String md5(String s) throws Exception {
		return new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))).toString(16);
	}
}
