/*
 * Stand-in for xUtils' HttpRequest: a small replacement written from its callers, which use only its
 * nested HttpMethod enum.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	private HttpRequest() {
	}

	/** The methods the app sends; the constant's name is the HTTP method name. */
	public enum HttpMethod {
		POST
	}
}
