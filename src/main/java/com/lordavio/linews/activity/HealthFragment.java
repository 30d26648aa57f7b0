/*
 * Builds the health section. Channels with parent id "0005" are read from the app database and
 * each gets its own ImgTextContentListView page. A PagerSlidingTabStrip is tied to a ViewPager
 * over those pages. Only the first list loads at creation; every other list loads when its page is
 * selected. Repeated scroll callbacks at rest on the first or last page open MainActivity's menu
 * or secondary menu. onResume reloads every list when the word-mode preference differs from the
 * value recorded at creation.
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

public class HealthFragment extends Fragment {
	// 调试信息字符串
	private static final String TAG = "HealthFragment";
	// 主Activity对象
	private MainActivity mainActivity = null;
	// 标签控件与容纳该标签的容器
	private PagerSlidingTabStrip tabs;
	// ViewPager
	private ViewPager viewPager;
	// ViewPager的适配器
	private ChannelPagerAdapter channelPagerAdapter;
	// 首选项配置文件
	private Config preferenceConfig = null;
	// 当前新闻显示模式
	private boolean currentWordModel = false;
	// 获取新闻标签列表
	private List<View> channelTabs = null;
	// 健康标签布局
	private RelativeLayout relativeLayout = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The word-mode setting is remembered so onResume can detect a change.
		super.onCreate(savedInstanceState);
		preferenceConfig = PreferenceConfig
				.getPreferenceConfig(getActivity());
		preferenceConfig.loadConfig();
		currentWordModel = this.preferenceConfig
				.getBoolean("pref_word_model",false);
		mainActivity = (MainActivity) this.getActivity();
		// The layout is inflated with no parent; the returned view is attached by the fragment's
		// container.
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.main_frame, null);
		initView();
		return relativeLayout;
	}
	
	private void initView() {
		tabs = (PagerSlidingTabStrip) relativeLayout.findViewById(R.id.tabs);
		viewPager = (ViewPager) relativeLayout.findViewById(R.id.pager);
		channelPagerAdapter = new ChannelPagerAdapter();
		DbUtils dbUtils = DbUtils.create(this.getActivity().getApplicationContext(), LiNewsAppMain.APP_NAME);
    	ChannelDao  channelDao = new ChannelDao(dbUtils);
    	channelTabs = new ArrayList<View>();
    	// A null result leaves channelTabs empty, so no list is initialised and the adapter
    	// receives no view or channel list.
    	List<Channel> channels = channelDao.getByParentId("0005");
		if(channels != null) {
			ImgTextContentListView newsListView;
 			for(Channel channel : channels) {
 				newsListView = new ImgTextContentListView(
						getActivity(), channel);
 				channelTabs.add(newsListView);
 			}
 			// The view list and the channel list are in the same order, one view per channel, so
 			// page i shows channel i.
 			channelPagerAdapter.setViewList(channelTabs);
 			channelPagerAdapter.setChannelList(channels);
		}
		if(!channelTabs.isEmpty()) {
			ImgTextContentListView firstListView = (ImgTextContentListView)channelTabs.get(0);
			// Only the first page is filled here. Every other page is loaded later through
			// onPageSelected.
			firstListView.initData();
		}
		viewPager.setAdapter(channelPagerAdapter);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 设置页面间距
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm);
		viewPager.setPageMargin(pageMargin);
		// The page listener is given to the tab strip rather than directly to the pager.
		tabs.setOnPageChangeListener(new PageChangeListener());
		tabs.setViewPager(viewPager);
	}
	
	// ViewPager中各个标签翻页监听器
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		// 用来判断是否为第一页
		private boolean isFirstPage = false;
		// 用来判断是否为最后一页
		private boolean isLastPage = false;
		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling settles, the strip snaps to the current tab with no partial offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				tabs.scrollToChild(viewPager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// 当前显示的页面是第一页
			if (tabs.currentPosition == 0 && position == 0
					&& tabs.currentPositionOffset == 0 && positionOffset == 0
					&& positionOffsetPixels == 0) {
				// Two consecutive at-rest callbacks on page 0 are needed: the first only arms
				// isFirstPage, and the second opens the menu. With a single channel this branch
				// always matches first, so the last-page branch is never reached.
				if (isFirstPage == true) {
					mainActivity.showMenu();
					isFirstPage = true;
				} else {
					isFirstPage = true;
				}
			} else if (tabs.currentPosition == channelTabs.size() - 1
					&& position == channelTabs.size() - 1
					&& tabs.currentPositionOffset == 0
					&& positionOffset == 0 && positionOffsetPixels == 0) {
				// 当前显示的页面是最后一页
				isFirstPage = false;
				// The same two-step rule applies on the last page. isFirstPage was already cleared
				// above, so leaving the first page disarms it.
				if (isLastPage == true) {
					mainActivity.showSecondaryMenu();
					isLastPage = true;
				} else {
					isLastPage = true;
				}
			} else {
				isFirstPage = false;
				isLastPage = false;
				// During a drag, both flags reset and the strip scrolls by the offset times the
				// current tab's width. For example, an offset of 0.5 on a 200-pixel tab scrolls
				// 100 pixels.
				tabs.currentPosition = position;
				tabs.currentPositionOffset = positionOffset;
				tabs.scrollToChild(position,
						(int) (positionOffset * tabs.tabsContainer
								.getChildAt(position).getWidth()));
				tabs.invalidate();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// 翻页完成后更新显示新闻的列表 
			ImgTextContentListView newsListView = (ImgTextContentListView)channelTabs.get(position);
			// Every entry in channelTabs is an ImgTextContentListView, so this cast holds for any
			// valid position.
			newsListView.loadNewContent();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
		// Reloads the config if it was never set when onCreateView ran.
		if (preferenceConfig == null) {
			preferenceConfig = PreferenceConfig
					.getPreferenceConfig(getActivity());
			preferenceConfig.loadConfig();
		}
		boolean newWordModel = preferenceConfig
				.getBoolean("pref_word_model",false);
		// 判断当前显示模式与新的显示模式是否一致
		if (newWordModel != currentWordModel) {
			// 刷新当前显示的新闻列表内容
			if (channelTabs != null && !channelTabs.isEmpty()) {
				for (View tabView : channelTabs) {
					ImgTextContentListView contentListView = (ImgTextContentListView) tabView;
					// A mode change reinitialises every list, not only the visible one.
					contentListView.initData();
				}
			}
			// Recording the new mode means later resumes reload only after another change.
			currentWordModel = newWordModel;
		}
	}
}
