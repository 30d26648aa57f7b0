package com.lordavio.linews.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.lordavio.linews.activity.ImageShowActivity;
import com.lordavio.utils.FileUtils;

import java.util.ArrayList;

/**
 * JavaScript bridge registered as "LiNews" on the article and region pages. It keeps the local
 * cache paths of the page's images in page order, gives the page those already in the cache
 * (LiNews.getImage(index)) and opens the image viewer at the tapped one (the page's
 * imageClicked(el) calls LiNews.showImage(index)).
 */
public class OnWebViewListener {
	private final Context context;
	/**
	 * Guarded by this, since the JavaScript methods are called on a WebView background thread.
	 */
	private final ArrayList<String> images = new ArrayList<String>();

	public OnWebViewListener(Context context) {
		this.context = context;
	}

	/** Appends the local path of the next image; its position is the img element's index. */
	public synchronized void addImage(String localPath) {
		images.add(localPath);
	}

	/** The local path of the image when its file is in the cache, else "" (the page keeps the link). */
	@JavascriptInterface
	public synchronized String getImage(int index) {
		// Indexes out of range and files not yet in the cache both give "".
		return index >= 0 && index < images.size() && FileUtils.checkFilePathExists(images.get(index)) ? images.get(index) : "";
	}

	@JavascriptInterface
	public void showImage(int index) {
		ArrayList<String> paths;
		synchronized (this) {
			if (index < 0 || index >= images.size()) {
				return;
			}
			// Copied under the lock so the viewer gets a fixed list even if images are added
			// meanwhile.
			paths = new ArrayList<String>(images);
		}
		Intent intent = new Intent(context, ImageShowActivity.class);
		// The index is passed as a String extra, not an int.
		intent.putExtra("currentIndex", String.valueOf(index));
		intent.putStringArrayListExtra("images", paths);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
