package com.lordavio.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define an interface that allows an implementor to perform certain actions on
 * a Loading Layout.
 */
public interface ILoadingLayout {

	/**
	 * Implementors set the labels shown in each pull, release and refreshing state, plus the icon
	 * and font.
	 */
	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
	
	void setTextTypeface(Typeface tf);
}
