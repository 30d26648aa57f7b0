package com.lordavio.linews.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lordavio.linews.model.Channel;

import java.util.List;

/**
 * Pager adapter over ready-made page views, one per channel; the page title is the channel's
 * title. Pages are only removed from the pager, never destroyed, so the same views are re-added.
 */
public class ChannelPagerAdapter extends PagerAdapter {
	private List<View> viewList;
	private List<Channel> channelList;

	public void setViewList(List<View> viewList) {
		this.viewList = viewList;
	}

	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return viewList == null ? 0 : viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return channelList.get(position).getTitle();
	}
}
