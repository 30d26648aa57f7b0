/*
 * Stand-in for xUtils' ResponseInfo: a small working replacement written from its callers, which read
 * only the result (the body text for HttpUtils.send, the written file for HttpUtils.download).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
