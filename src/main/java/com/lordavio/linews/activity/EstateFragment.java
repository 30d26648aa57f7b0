/*
 * Shows the estate channels as swipeable tabs. onCreateView reads the "pref_word_model"
 * preference, inflates main_frame and calls initView. initView loads the child channels of parent
 * id "0004" from the local database, builds one ImgTextContentListView per channel and binds them
 * to the ViewPager and the tab strip. onResume reloads every tab when that preference has changed.
 * The inner listener keeps the strip's position fields in step with the pager, loads content for
 * each selected page, and opens the main activity's menus when the user keeps dragging past the
 * first or last page.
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
 * 地产界面
 */
public class EstateFragment extends Fragment {
	private static final String TAG = "EstateFragment";
    private MainActivity mainActivity = null;
    private Config preferenceConfig = null;
    /**
     * Holds the value read at creation or at the last resume that saw a change; onResume compares
     * against it so tabs reload only when the setting flips.
     */
    private boolean currentWordModel = false;//false为大图模式，true为小图模式
    private PagerSlidingTabStrip tabs;
    private ChannelPagerAdapter channelPagerAdapter;
    private ViewPager viewPager;
    /**
     * Each entry is an ImgTextContentListView, in the same order as the channel list given to the
     * adapter, so a pager index is also an index into this list.
     */
    private List<View> channelTabs = null;
    private RelativeLayout relativeLayout = null;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);
    	preferenceConfig = PreferenceConfig.getPreferenceConfig(getActivity());
    	preferenceConfig.loadConfig();
        currentWordModel = preferenceConfig.getBoolean("pref_word_model",
				false);
        
        mainActivity = (MainActivity) getActivity();
        
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.main_frame, null);
        initView();
        return relativeLayout;  
    }  
    
    private void initView() {
    	tabs = (PagerSlidingTabStrip) relativeLayout.findViewById(R.id.tabs);
    	viewPager = (ViewPager) relativeLayout.findViewById(R.id.pager);
        
        channelPagerAdapter = new ChannelPagerAdapter();
        DbUtils dbUtils = DbUtils.create(getActivity().getApplicationContext(), LiNewsAppMain.APP_NAME);
        ChannelDao channelDao = new ChannelDao(dbUtils);
        channelTabs = new ArrayList<View>();
        // A null result leaves channelTabs empty and the adapter without lists, so the pager shows
        // no pages and the first-tab load below is skipped.
        List<Channel> channelList = channelDao.getByParentId("0004");
        if(channelList != null) {
            for(Channel c:channelList) {
            	ImgTextContentListView channelTab = new ImgTextContentListView(getActivity(), c);
                channelTabs.add(channelTab);
            }
            channelPagerAdapter.setViewList(channelTabs);
            channelPagerAdapter.setChannelList(channelList);
        } 
        // Only the first tab is filled here, because ViewPager reports no page selection for the
        // page shown when the adapter is attached; other tabs load in onPageSelected.
        if(!channelTabs.isEmpty()) {
        	ImgTextContentListView firstChannelTab = (ImgTextContentListView) channelTabs.get(0);
        	firstChannelTab.initData();
        }
        
        viewPager.setAdapter(channelPagerAdapter);

        final DisplayMetrics dm = getResources().getDisplayMetrics();

        // Zero dip converts to 0 pixels at any density, so pages sit edge to edge.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                dm);
        viewPager.setPageMargin(pageMargin);
        // The listener is registered on the tab strip rather than the pager, and it reads and
        // writes the strip's currentPosition and currentPositionOffset fields directly.
        tabs.setOnPageChangeListener(new PageChangeListener());
        tabs.setViewPager(viewPager);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	LogUtil.d(TAG, "onResume");
    	// Loads the config here only when onCreateView has not already set it.
    	if(preferenceConfig == null) {
    		preferenceConfig = PreferenceConfig.getPreferenceConfig(getActivity());
        	preferenceConfig.loadConfig();
    	}
    	boolean isWordModel = preferenceConfig.getBoolean("pref_word_model",
				false);
    	if(isWordModel != currentWordModel) {//如果图片大小模式有变化，则需要重新刷新页面展示
    		if(channelTabs != null && !channelTabs.isEmpty()) {
    			for (View channelTab : channelTabs) {
    				ImgTextContentListView itemListView = (ImgTextContentListView) channelTab;
    				itemListView.initData();
				}
    		}
    		currentWordModel = isWordModel;
    	}
    }
    
    /**
     * A menu opens only on the second consecutive zero-offset callback at an edge page; any other
     * scroll clears the flag, so one settle on the edge page is not enough.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private boolean isFirstPage = false;
        private boolean isLastPage = false;
        
        /**
         * position 表示当前第几页，positionOffet表示滑动了多少，positionOffsetPixels表示滑动的距离
         * */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	// Example: on page 0 with the strip at 0, a further drag to the left gives position 0
        	// with both offsets 0; the first such call sets isFirstPage, the next calls showMenu.
        	if (tabs.currentPosition == 0 && position == 0
	                && tabs.currentPositionOffset == 0
	                && positionOffset == 0 && positionOffsetPixels == 0) {
	            if (isFirstPage) {
	            	mainActivity.showMenu();
	            }
	            isFirstPage = true;
       		} else {
       			isFirstPage = false;
       			// With no channels, size() - 1 is -1, so this branch never matches.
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
 	        	    tabs.currentPosition = position;
       				tabs.currentPositionOffset = positionOffset;
       				// Scrolls the strip part way into the current tab; for a 200 px tab and offset
       				// 0.25 it scrolls 50 px.
       				tabs.scrollToChild(position, (int) (tabs.tabsContainer.getChildAt(position).getWidth() * positionOffset));
       				tabs.invalidate();
 	           }
       		}
        }

		@Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
            	// Once the pager settles, the strip snaps to the current tab with no partial
            	// offset.
            	tabs.scrollToChild(viewPager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int index) {
        	// The index is used directly on channelTabs, which relies on the list and the adapter
        	// sharing one order.
        	ImgTextContentListView contentTab = (ImgTextContentListView) channelTabs.get(index);
        	contentTab.loadNewContent();
        }
	}
}
