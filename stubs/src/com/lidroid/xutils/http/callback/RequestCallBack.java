/*
 * Stand-in for xUtils' RequestCallBack: a small working replacement written from its callers. HttpUtils
 * calls every method on the main thread; onLoading is only called with total > 0.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public RequestCallBack() {
	}

	/** The callers pass a tag but never read it back, so it is not kept. */
	public RequestCallBack(Object userTag) {
	}

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
