package com.lordavio.view.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the full-screen image viewer; its pages come from {@link FilePagerAdapter}.
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	/**
	 * The constructor layout inflation uses, so the pager can be declared in XML.
	 */
	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
