package com.lordavio.linews.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter of the article detail screen over ready-made page views: the article page, then
 * the comments page. Pages are only removed from the pager, never destroyed, so the same views
 * (one holds a WebView) are re-added.
 */
public class ImgTextContentDetailPagerAdapter extends PagerAdapter {
	protected List<View> views;

	public ImgTextContentDetailPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list counts as no pages, so the pager can be attached before the views exist.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, the one instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A kept view may still sit in a container from an earlier attach, and addView throws for
		// a view that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in the list and is re-added later.
		container.removeView((View) object);
	}
}
