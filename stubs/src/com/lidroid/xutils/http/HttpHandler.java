/*
 * Stand-in for xUtils' HttpHandler: a small working replacement written from its callers. It is the
 * handle of one transfer started by HttpUtils; it posts the RequestCallBack calls to the main thread
 * and drops every call that has not run yet once stop() has been called.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {
	private static final long PROGRESS_INTERVAL_MS = 200;

	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean stopped;
	private long lastProgress;

	public HttpHandler(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	/** Ends the transfer: the worker gives up at its next read or write and no callback follows. */
	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void start() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
	}

	/** Called by the worker after each block; passed on at most every 200 ms and at the end. */
	public void loading(final long total, final long current, final boolean isUploading) {
		long now = SystemClock.uptimeMillis();
		if (total <= 0 || (current < total && now - lastProgress < PROGRESS_INTERVAL_MS)) {
			return;
		}
		lastProgress = now;
		post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	public void success(final T result) {
		post(new Runnable() {
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	public void failure(final HttpException error) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	private void post(final Runnable r) {
		if (callBack == null) {
			return;
		}
		main.post(new Runnable() {
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}
}
