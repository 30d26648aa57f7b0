package com.lordavio.linews.adapter;

import android.view.View;

import com.lordavio.linews.model.Channel;

import java.util.List;

/**
 * Pager adapter over ready-made page views, one per channel; the page title is the channel's
 * title. Pages are kept and re-added as in {@link ImgTextContentDetailPagerAdapter}.
 */
public class ChannelPagerAdapter extends ImgTextContentDetailPagerAdapter {
	private List<Channel> channelList;

	public ChannelPagerAdapter() {
		// Starts with no pages; getCount is 0 until setViewList supplies them.
		super(null);
	}

	/**
	 * Pages come from this list, which is held rather than copied; call notifyDataSetChanged after
	 * replacing it.
	 */
	public void setViewList(List<View> viewList) {
		this.views = viewList;
	}

	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// channelList must be set and match the page views in order and length, or a title lookup
		// fails.
		return channelList.get(position).getTitle();
	}
}
