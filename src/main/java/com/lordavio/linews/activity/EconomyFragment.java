/*
 * Shows the economy channels as swipeable pages. It loads the child channels of parent id "0002"
 * from the local database, builds one EconomyContentListView per channel and gives the views and
 * channels to an EconomyChannelPagerAdapter on a ViewPager with a PagerSlidingTabStrip. Only the
 * first page loads data at creation; other pages load when selected. On resume every page reloads
 * if the word-model preference has changed. PageChangeListener also keeps the tab strip in step by
 * hand and opens MainActivity's menus when the user keeps swiping at the first or last page.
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
import com.lordavio.linews.adapter.EconomyChannelPagerAdapter;
import com.lordavio.linews.dao.ChannelDao;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.view.EconomyContentListView;
import com.lordavio.log.LogUtil;
import com.lordavio.view.PagerSlidingTabStrip;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 经济主页面Fragment.
 * 
 */
public class EconomyFragment extends Fragment {

	private static final String TAG = "EconomyFragment";

	private MainActivity mainActivity = null;

	/** 频道导航标题。 */
	private PagerSlidingTabStrip tabs;

	/** 标记滑动切换 */
	private ViewPager viewPager;
	private EconomyChannelPagerAdapter channelPagerAdapter;

	/** 应用设置 */
	private Config preferenceConfig = null;
	/**
	 * Word-model value the pages were last loaded with; onResume compares it against the saved
	 * preference.
	 */
	private boolean currentWordModel = false;

	private List<View> channelTabs = null;

	private RelativeLayout relativeLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置应用新闻一览字体
		preferenceConfig = PreferenceConfig.getPreferenceConfig(getActivity());
		preferenceConfig.loadConfig();
		currentWordModel = preferenceConfig.getBoolean("pref_word_model", false);

		// The cast requires that this fragment is hosted by MainActivity.
		mainActivity = (MainActivity) getActivity();
		relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.main_frame, null);

		// 经济模块的界面加载
		initView();
		return relativeLayout;
	}

	/**
	 * 加载经济模块的内容。
	 */
	private void initView() {
		tabs = (PagerSlidingTabStrip) relativeLayout.findViewById(R.id.tabs);
		viewPager = (ViewPager) relativeLayout.findViewById(R.id.pager);
		channelPagerAdapter = new EconomyChannelPagerAdapter();

		DbUtils dbUtils = DbUtils.create(getActivity().getApplicationContext(),
				LiNewsAppMain.APP_NAME);
		ChannelDao channelDao = new ChannelDao(dbUtils);
		channelTabs = new ArrayList<View>();
		List<Channel> channels = channelDao.getByParentId("0002");
		if (null != channels) {
			int i = 0;
			for (Channel channel : channels) {
				// The third argument is true only for the first channel (i == 0).
				EconomyContentListView newsListView = new EconomyContentListView(
						getActivity(), channel, (i == 0));
				channelTabs.add(newsListView);
				i++;
			}
			channelPagerAdapter.setViewList(channelTabs);
			channelPagerAdapter.setChannelList(channels);
		}
		// channelTabs is never null here; it stays empty when the query returns null or no rows,
		// and then no page is loaded.
		if (!channelTabs.isEmpty()) {
			EconomyContentListView newsListView = (EconomyContentListView) channelTabs
					.get(0);
			newsListView.initData();
		}

		viewPager.setAdapter(channelPagerAdapter);
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// 0 dip converts to 0 px, so pages have no gap between them.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm);
		viewPager.setPageMargin(pageMargin);
		tabs.setOnPageChangeListener(new PageChangeListener());
		tabs.setViewPager(viewPager);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
		if (null == preferenceConfig) {
			preferenceConfig = PreferenceConfig.getPreferenceConfig(getActivity());
			preferenceConfig.loadConfig();
		}
		boolean newWordModel = preferenceConfig.getBoolean("pref_word_model",false);
		// Example: created with false, user turns it on in settings, and on return every page
		// reloads once; the snapshot is then updated, so the next resume does not reload.
		if (newWordModel != currentWordModel) {
			if (null != channelTabs && !channelTabs.isEmpty()) {
				for (View view : channelTabs) {
					EconomyContentListView newsListView = (EconomyContentListView) view;
					newsListView.initData();
				}
			}
			currentWordModel = newWordModel;
		}
	}

	/**
	 * 当用户翻页的话，执行该类的方法。
	 * 
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Set after one scroll callback at rest on the first page, so a second callback in a row
		 * opens the menu.
		 */
		private boolean isFirstPage = false;

		private boolean isLastPage = false;

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// At rest on page 0 with no offset. The first such callback only sets the flag; the
			// next one in a row opens the left menu. Any other callback clears the flag.
			if (tabs.currentPosition == 0 && position == 0
					&& tabs.currentPositionOffset == 0
					&& positionOffset == 0 && positionOffsetPixels == 0) {
				if (isFirstPage) {
					mainActivity.showMenu();
				}
				isFirstPage = true;
			} else {
				isFirstPage = false;
				// Same two-step rule at the last page, which opens the secondary menu. With no
				// channels size() - 1 is -1, which no position matches.
				if (tabs.currentPosition == channelTabs.size() - 1
						&& position == channelTabs.size() - 1
						&& tabs.currentPositionOffset == 0
						&& positionOffset == 0 && positionOffsetPixels == 0) {
					if (isLastPage) {
						mainActivity.showSecondaryMenu();
					}
					isLastPage = true;
				} else {
					isLastPage = false;
					// Otherwise the strip is moved by the same fraction of the tab's width: a 200
					// px tab at offset 0.25 scrolls 50 px.
					tabs.currentPosition = position;
					tabs.currentPositionOffset = positionOffset;
					tabs.scrollToChild(position,
							(int) (tabs.tabsContainer.getChildAt(position)
									.getWidth() * positionOffset));
					tabs.invalidate();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once scrolling stops, the strip snaps to the current tab with zero offset.
				tabs.scrollToChild(viewPager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			EconomyContentListView newsListView = (EconomyContentListView) channelTabs
					.get(position);
			// Pages other than the first load their content only when selected.
			newsListView.loadNewContent();
		}
	}

}
