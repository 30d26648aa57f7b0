/*
 * Stand-in for xUtils' HttpException: a small working replacement written from its callers. Thrown by
 * HttpUtils.sendSync and passed to RequestCallBack.onFailure for a non-2xx status or an I/O error.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
