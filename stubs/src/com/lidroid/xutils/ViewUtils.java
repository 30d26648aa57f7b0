/*
 * Stand-in for xUtils' ViewUtils: a small replacement written from its callers. The real inject binds
 * fields and methods marked with xUtils' view annotations; no class in this project carries such
 * annotations, so there is nothing to bind and inject does nothing.
 */
package com.lidroid.xutils;

import android.app.Activity;

public final class ViewUtils {
	private ViewUtils() {
	}

	public static void inject(Activity activity) {
	}
}
