package com.lordavio.linews.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager adapter of the picture article screen: one page per image, the comments page last. Pages
 * are kept and re-added exactly as in {@link ImgTextContentDetailPagerAdapter}.
 */
public class ImgContentDetailPagerAdapter extends ImgTextContentDetailPagerAdapter {

	public ImgContentDetailPagerAdapter(List<View> views) {
		// The list is held, not copied; the pager sees changes to it after notifyDataSetChanged.
		super(views);
	}
}
