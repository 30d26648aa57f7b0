/*
 * Builds the image-and-text news screen, with one ImgTextContentListView page per channel loaded
 * from the local database under parent id "0001", shown in a ViewPager bound to a
 * PagerSlidingTabStrip. Only the first page loads data at creation, and every other page calls
 * loadNewContent when it is selected. The page listener opens the host activity's left or right
 * menu when the user keeps swiping past either end, and it shows the region filter button only on
 * channel "000101". onResume compares the word-mode and region preferences with the snapshots
 * taken in onCreateView and reinitialises every page once if either changed.
 */
package com.lordavio.linews.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
 * 图文模块
 */
public class ImgTextContenttFragment extends Fragment {
	private static final String TAG = "ImgTextContenttFragment";
	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	private ChannelPagerAdapter channelPagerAdapter;
	private MainActivity mainActivity = null;
	private Config preferenceConfig = null;
	/**
	 * Snapshot of the word-mode preference; onResume compares the stored value with it to detect a
	 * change.
	 */
	private boolean currentWordModel = false; // 当前文字模式
	/**
	 * Snapshot of the region preference, read with default "-1"; onResume compares the stored
	 * value with it.
	 */
	private String currentRegionId = "";
	/**
	 * Holds one list view per channel, in the same order as the adapter's channel list, so a pager
	 * position indexes both; each view's tag is its channel id.
	 */
	private List<View> channelTabs = null;
	private RelativeLayout relativeLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		preferenceConfig = PreferenceConfig.getPreferenceConfig(getActivity());
		// Preferences are loaded before the two reads below so that the snapshots reflect saved
		// values.
		preferenceConfig.loadConfig();
		currentWordModel = preferenceConfig.getBoolean("pref_word_model", false);
		currentRegionId = preferenceConfig.getString("pref_region_id", "-1");
		// The cast requires the host to be MainActivity, because the page listener calls its menu
		// and region methods.
		mainActivity = (MainActivity) getActivity();
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.main_frame, null);
		initView();
		return relativeLayout;
	}

	private void initView() {
		tabs = (PagerSlidingTabStrip) relativeLayout.findViewById(R.id.tabs);
		viewPager = (ViewPager) relativeLayout.findViewById(R.id.pager);
		channelPagerAdapter = new ChannelPagerAdapter();
		// Reads channels from the application's local database, opened under
		// LiNewsAppMain.APP_NAME.
		DbUtils dbHelper = DbUtils.create(getActivity().getApplicationContext(), LiNewsAppMain.APP_NAME);
		ChannelDao channelDao = new ChannelDao(dbHelper);
		channelTabs = new ArrayList<View>();
		List<Channel> channels = channelDao.getByParentId("0001");
		// If the query returns null, the adapter gets no lists and channelTabs stays empty, so the
		// initData call below is skipped.
		if (channels != null) {
			for (Channel channel : channels) {
				ImgTextContentListView newsListView = new ImgTextContentListView(getActivity(), channel);
				newsListView.setTag(channel.getId()); //设置标签
				channelTabs.add(newsListView);
			}
			channelPagerAdapter.setViewList(channelTabs);
			channelPagerAdapter.setChannelList(channels);
		}

		// Only the first page is filled up front; the rest load through onPageSelected.
		if (!channelTabs.isEmpty()) {
			((ImgTextContentListView)channelTabs.get(0)).initData();
		}
		
		viewPager.setAdapter(channelPagerAdapter);
		// Converts 0 dip to pixels, which is always 0, so pages sit edge to edge.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
				.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		tabs.setOnPageChangeListener(new PageChangeListener());
		tabs.setViewPager(viewPager);
	}
	
	/**
	 * 页面改变监听器
	 */
	private class PageChangeListener implements OnPageChangeListener {
		/**
		 * Becomes true after one resting callback at page 0; a second consecutive one opens the
		 * menu, so merely arriving at page 0 does not open it.
		 */
		private boolean isFirstPage = false;
		private boolean isLastPage = false;
		
		//参数1：position——当前点击滑动页面的位置。
		//参数2：positionOffset——当前页面偏移的百分比。
		//参数3：positionOffsetPixels——当前页面偏移的像素位置
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Matches only when both the strip and the pager rest exactly on page 0 with no
			// offset.
			if (tabs.currentPosition == 0 && position == 0 && tabs.currentPositionOffset == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
				if (isFirstPage) { //当用户处于第一个页面时继续正向操作（左向右滑动），此时向左弹出菜单
					mainActivity.showMenu();
				}
				isFirstPage = true;
			} else {
				isFirstPage = false;
				// Same test for the last index. With a single channel, size minus 1 is 0, so the
				// first-page branch above always wins and the right menu never opens.
				if (tabs.currentPosition == channelTabs.size() - 1 && position == channelTabs.size() - 1 && tabs.currentPositionOffset == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
					if (isLastPage) { //当用户处于最后一个页面时继续正向操作（右向左滑动），此时向右弹出菜单
						mainActivity.showSecondaryMenu();
					}
					isLastPage = true;
				} else {
					isLastPage = false;
					//判断当前页是否为“000101”栏目页，并按需显示区域筛选按钮
					String channelId = (String) channelTabs.get(position).getTag();
					if ("000101".equals(channelId)) {
						mainActivity.setRegionVisibility(View.VISIBLE);
					} else {
						mainActivity.setRegionVisibility(View.GONE);
					}

					// Keeps the strip's own position and offset in step with the pager, which the
					// end-of-list tests above read.
					tabs.currentPosition = position;
					tabs.currentPositionOffset = positionOffset;
					// Scrolls the strip by the fraction of the current tab's width. For example,
					// an offset of 0.5 over a 200-pixel tab scrolls it 100 pixels.
					tabs.scrollToChild(position, (int) (positionOffset * tabs.tabsContainer.getChildAt(position).getWidth()));
					tabs.invalidate();
				}
			}
		}

		//参数state根据手指按下、持续滑动和放下切换页面返回不同值。其中数值0表示什么都没做；1表示开始滑动；2表示滑动结束。
		@Override
		public void onPageScrollStateChanged(int state) {
			LogUtil.d(TAG, "onPageScrollStateChanged");
			// When the swipe settles, snaps the strip to the current tab with no partial offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				tabs.scrollToChild(viewPager.getCurrentItem(), 0);
			}
		}

		/**
		 * 当新的页面被选中时调用；
		 * @param position当前选中的页面位置。
		 */
		@Override
		public void onPageSelected(int position) {
			LogUtil.d(TAG, "onPageSelected");
			((ImgTextContentListView)channelTabs.get(position)).loadNewContent();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
		// Records that the pages were already reinitialised for a region change, so a word-mode
		// change in the same resume does not reload them twice.
		boolean hadResume = false;
		// Covers onResume running without onCreateView having set the config.
		if (preferenceConfig == null) {
			preferenceConfig = PreferenceConfig.getPreferenceConfig(getActivity());
			preferenceConfig.loadConfig();
		}
		boolean newsWordModel = preferenceConfig.getBoolean("pref_word_model", false);
		String newRegionId = preferenceConfig.getString("pref_region_id", "-1");
		// A region change reloads every page and then updates the snapshot, so the next resume
		// only reacts to a further change.
		if (!currentRegionId.equals(newRegionId)) {
			if (channelTabs != null && !channelTabs.isEmpty()) {
				for (View view : channelTabs) {
					ImgTextContentListView newsListView = (ImgTextContentListView)view;
					newsListView.initData();
				}
			}
			currentRegionId = newRegionId;
			hadResume = true;
		}
		
		if (newsWordModel != currentWordModel) {
			if (!hadResume) {
				if (channelTabs != null && !channelTabs.isEmpty()) {
					for (View view : channelTabs) {
						ImgTextContentListView newsListView = (ImgTextContentListView)view;
						newsListView.initData();
					}
				}
			}
			// The snapshot is updated even when the reload was skipped because the region branch
			// already did it.
			currentWordModel = newsWordModel;
		}
	}
}
