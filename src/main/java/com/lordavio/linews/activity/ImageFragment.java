/*
 * Shows a swipeable pager of four fixed image-text channels under a tab strip, and lets a right
 * swipe past the first tab open the host activity's menu. Each channel gets its own list view, and
 * the channel and view lists go to one adapter. A custom page listener keeps the strip's position
 * fields and scroll in step with the pager, then forwards events to any delegate listener the
 * strip holds.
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

import com.lordavio.linews.R;
import com.lordavio.linews.adapter.ChannelPagerAdapter;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.view.ImgTextContentListView;
import com.lordavio.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends Fragment {
	private ChannelPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * Set on each onCreateView; the cast assumes the host is a MainActivity, which the page
	 * listener needs for showMenu.
	 */
	private MainActivity mainActivity = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mainActivity = (MainActivity)getActivity();
		RelativeLayout relativeLayout = (RelativeLayout)inflater.inflate(R.layout.main_frame,	null);

		tabs = (PagerSlidingTabStrip)relativeLayout.findViewById(R.id.tabs);
		pager = (ViewPager)  relativeLayout.findViewById(R.id.pager);
		// These two lists are parallel: index i of each describes the same page, so every channel
		// is added to both in the same order.
		List<Channel> channelList = new ArrayList<Channel>();
		List<View> views = new ArrayList<View>();
		Channel featuredChannel = new Channel("000101", "精选");
		channelList.add(featuredChannel);
		ImgTextContentListView view = new ImgTextContentListView(getActivity(), featuredChannel);
		views.add(view);

		Channel amusementChannel = new Channel("000102", "娱乐");
		channelList.add(amusementChannel);
		view = new ImgTextContentListView(getActivity(), amusementChannel);
		views.add(view);

		Channel sceneryChannel = new Channel("000103", "风景");
		channelList.add(sceneryChannel);
		view = new ImgTextContentListView(getActivity(), sceneryChannel);
		views.add(view);

		Channel photographyChannel = new Channel("000104", "摄影");
		channelList.add(photographyChannel);
		view = new ImgTextContentListView(getActivity(), photographyChannel);
		views.add(view);

		adapter = new ChannelPagerAdapter();
		adapter.setViewList(views);
		adapter.setChannelList(channelList);
		pager.setAdapter(adapter);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converting 0 dip yields 0 pixels at any density, so pages sit edge to edge.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics);
		pager.setPageMargin(pageMargin);

		tabs.setPageListener(new ViewPager.OnPageChangeListener(){
			// Reset to false whenever the pager reports anything other than rest at page 0, so
			// only consecutive rest reports open the menu.
			private boolean isFirstPage = false;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Swiping right on the first, unscrolled page opens the side menu: the first report
				// of that rest only marks it, a further one comes from the extra swipe
				if ((tabs.currentPosition == 0) && (position == 0) && (tabs.currentPositionOffset == 0.0) && (positionOffset == 0.0) && (positionOffsetPixels == 0.0)) {
					if (isFirstPage) {
						mainActivity.showMenu();
					}
					isFirstPage = true;
				} else {
					isFirstPage = false;
					// Copying position and offset into the strip makes the next first-page test
					// compare against the latest pager state.
					tabs.currentPosition = position;
					tabs.currentPositionOffset = positionOffset;
					// The strip scrolls by the fraction of the current tab's width, e.g. a 200 px
					// tab at offset 0.5 scrolls 100 px past its start.
					tabs.scrollToChild(position, (int) (tabs.tabsContainer.getChildAt(position).getWidth() * positionOffset));
					tabs.invalidate();
					// Events reach the delegate only after the strip has updated itself.
					if (tabs.delegatePageListener != null) {
						tabs.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Snapping to the current tab once motion stops clears any fractional offset.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					tabs.scrollToChild(pager.getCurrentItem(), 0);
				}
				if (tabs.delegatePageListener != null) {
					tabs.delegatePageListener.onPageScrollStateChanged(state);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (tabs.delegatePageListener != null) {
					tabs.delegatePageListener.onPageSelected(position);
				}
			}
		});
		tabs.setViewPager(pager);
		return relativeLayout;
	}

	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

}
