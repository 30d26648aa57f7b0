/*
 * Entertainment news screen that builds one tab and one list page for each child channel of parent
 * "0010", shown in a ViewPager driven by a PagerSlidingTabStrip. Only the first page is filled
 * when the view is built; the others fetch content when selected. onResume compares the
 * "pref_word_model" preference with the value seen at creation and re-initialises every page when
 * it differs. The page listener keeps the tab strip in step with swipes and opens MainActivity's
 * left or right menu when the user keeps dragging past the first or last page.
 */
package com.lordavio.linews.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.adapter.ChannelPagerAdapter;
import com.lordavio.linews.dao.ChannelDao;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.view.ImgTextContentListView;
import com.lordavio.log.LogUtil;
import com.lordavio.view.PagerSlidingTabStrip;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 娱乐新闻
 */
public class AmusementFragment extends Fragment
{

	private static final String TAG = "AmusementFragment";

	private MainActivity mainActivity = null;
	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	private ChannelPagerAdapter channelPagerAdapter;

	private Config preferenceConfig = null;
	/**
	 * Last seen "pref_word_model" value; onResume compares against it to decide whether pages need
	 * rebuilding.
	 */
	private boolean currentWordModel = false;

	/**
	 * Holds the pages in channel order, so index i matches both the pager position and
	 * channels.get(i).
	 */
	private List<View> channelTabs = null;

	private RelativeLayout relativeLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		preferenceConfig = PreferenceConfig.getPreferenceConfig(getActivity());
		preferenceConfig.loadConfig();

		currentWordModel = preferenceConfig.getBoolean("pref_word_model", false);
		mainActivity = (MainActivity) getActivity();
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.main_frame, null);
		this.initView();
		return relativeLayout;
	}

	private void initView()
	{
		tabs = (PagerSlidingTabStrip) relativeLayout.findViewById(R.id.tabs);
		viewPager = (ViewPager) relativeLayout.findViewById(R.id.pager);
		channelPagerAdapter = new ChannelPagerAdapter();

		final DbUtils dbUtils = DbUtils.create(getActivity().getApplicationContext(), LiNewsAppMain.APP_NAME);

		final ChannelDao channelDao = new ChannelDao(dbUtils);

		channelTabs = new ArrayList<View>();
		//0010表示娱乐新闻
		final List<Channel> channels = channelDao.getByParentId("0010");
		// With no channel list, the adapter gets no lists and channelTabs stays empty, so no page
		// is initialised.
		if (channels != null)
		{
			for (final Channel channel : channels)
			{
				final ImgTextContentListView newsListView = new ImgTextContentListView(getActivity(), channel);
				channelTabs.add(newsListView);
			}
			channelPagerAdapter.setViewList(channelTabs);
			channelPagerAdapter.setChannelList(channels);
		}
		// Only page 0 is loaded up front; other pages get content from onPageSelected when they
		// are shown.
		if (!channelTabs.isEmpty())
		{
			((ImgTextContentListView) channelTabs.get(0)).initData();
		}
		viewPager.setAdapter(channelPagerAdapter);
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Zero dip converts to zero pixels at any density, so pages sit with no gap.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm);
		viewPager.setPageMargin(pageMargin);

		// The listener is registered on the tab strip, which is then bound to the pager.
		tabs.setOnPageChangeListener(new PageChangeListener());
		tabs.setViewPager(viewPager);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		LogUtil.d(TAG, "onResume");

		if (preferenceConfig == null)
		{
			preferenceConfig = PreferenceConfig.getPreferenceConfig(getActivity());
			preferenceConfig.loadConfig();
		}

		// Example: if word mode was false at creation and is now true, every page runs initData
		// once and the stored flag becomes true, so later resumes with the same setting do
		// nothing.
		final boolean newWordModel = preferenceConfig.getBoolean("pref_word_model", false);
		if (newWordModel != currentWordModel)
		{
			if (channelTabs != null && !channelTabs.isEmpty())
			{
				for (View view : channelTabs)
				{
					final ImgTextContentListView newsListView = (ImgTextContentListView) view;
					newsListView.initData();
				}
			}
			this.currentWordModel = newWordModel;
		}

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{

		/**
		 * Each flag is set by one callback that finds the pager at rest on the edge page; the next
		 * such callback opens the menu, and any other callback clears it.
		 */
		private boolean isFirstPage = false;
		private boolean isLastPage = false;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// Trace: resting on page 0 with zero offset and zero pixels, the first call only sets
			// isFirstPage, and a second consecutive call opens the left menu.
			if (tabs.currentPosition == 0 && position == 0 && //此标志位应该为true
					tabs.currentPositionOffset == 0 && positionOffset == 0 //此标志位应该为0
					&& positionOffsetPixels == 0)
			{
				if (isFirstPage)
				{
					mainActivity.showMenu();
				}
				isFirstPage = true;
			} else
			{
				isFirstPage = false; //去除虚假信息（有2次回调，第一次都为真）
				// The last index is channelTabs.size() - 1, for example 4 for five channels.
				if (tabs.currentPosition == channelTabs.size() - 1 && position == channelTabs.size() - 1 //此标志位应该为true
						&& tabs.currentPositionOffset == 0 && positionOffset == 0 //此标志位应该为0
						&& positionOffsetPixels == 0)
				{
					if (isLastPage)
					{
						mainActivity.showSecondaryMenu();
					}
					isLastPage = true;
				} else
				{
					isLastPage = false;//去除虚假信息（有2次回调，第一次都为真）
					// 当前所处位置
					tabs.currentPosition = position;
					// 当前的偏移比例
					tabs.currentPositionOffset = positionOffset;
					// Example: at position 2 with offset 0.5 and a 120 px tab, the strip scrolls
					// 60 px into that tab.
					tabs.scrollToChild(position, (int) (positionOffset * tabs.tabsContainer.getChildAt(position).getWidth()));
					tabs.invalidate();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			if (state == ViewPager.SCROLL_STATE_IDLE)
			{
				// Once scrolling stops, the strip snaps to the selected tab with no partial
				// offset.
				tabs.scrollToChild(viewPager.getCurrentItem(), 0);
			}
		}

		/**
		 * Every selection fetches fresh content for that page, relying on each page being an
		 * ImgTextContentListView.
		 */
		@Override
		public void onPageSelected(int position)
		{
			((ImgTextContentListView) channelTabs.get(position)).loadNewContent();
		}
	}

}
