/*
 * Shows the female channels as swipeable tabs. onCreateView reads the "pref_word_model"
 * preference, inflates main_frame and calls initView. initView reads the child channels of parent
 * id "0006" from the local database, wraps each in an ImgTextContentListView and binds them to the
 * ViewPager and the tab strip. onResume reloads all tabs when that preference has changed. The
 * inner listener mirrors pager scrolling into the strip, loads content for each selected page, and
 * asks the main activity to open a menu after repeated drags past the first or last page.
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
 * 女人频道展示页面
 */
public class FemaleFragment extends Fragment {
	private static final String TAG = "FemaleFragment";
    private MainActivity mainActivity = null;
    private Config preferenceConfig = null;
    /**
     * Holds the last seen value of "pref_word_model"; onResume reloads the tabs only when the
     * stored value differs from this one.
     */
    private boolean currentWordModel = false;//false为大图模式，true为小图模式
    private PagerSlidingTabStrip tabs;
    private ChannelPagerAdapter channelPagerAdapter;
    private ViewPager viewPager;
    /**
     * Indexes match both the pager pages and the channel list passed to the adapter, because tabs
     * are added in channel order.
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
        // The database is opened with the context returned by LiNewsAppMain.instance() rather than
        // the hosting activity.
        DbUtils dbUtils = DbUtils.create(LiNewsAppMain.instance().getApplicationContext(), LiNewsAppMain.APP_NAME);
        ChannelDao channelDao = new ChannelDao(dbUtils);
        channelTabs = new ArrayList<View>();
        // If the DAO returns null, no tabs are built and the adapter gets no lists, leaving the
        // pager empty.
        List<Channel> channelList = channelDao.getByParentId("0006");
        if(channelList != null) {
            for(Channel c:channelList) {
            	ImgTextContentListView channelTab = new ImgTextContentListView(getActivity(), c);
                channelTabs.add(channelTab);
            }
            channelPagerAdapter.setViewList(channelTabs);
            channelPagerAdapter.setChannelList(channelList);
        } 
        // The first tab is loaded eagerly because ViewPager does not call onPageSelected for the
        // page first shown; later tabs load when selected.
        if(!channelTabs.isEmpty()) {
        	ImgTextContentListView firstChannelTab = (ImgTextContentListView) channelTabs.get(0);
        	firstChannelTab.initData();
        }
        
        viewPager.setAdapter(channelPagerAdapter);

        final DisplayMetrics dm = getResources().getDisplayMetrics();

        // Converting 0 dip yields 0 pixels on any screen, so no gap is set between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                dm);
        viewPager.setPageMargin(pageMargin);
        // Set on the strip, not the pager; the listener below writes the strip's currentPosition
        // and currentPositionOffset fields itself.
        tabs.setOnPageChangeListener(new PageChangeListener());
        tabs.setViewPager(viewPager);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	LogUtil.d(TAG, "onResume");
    	// Reads the config again only if onCreateView never assigned it.
    	if(preferenceConfig == null) {
    		preferenceConfig = PreferenceConfig.getPreferenceConfig(getActivity());
        	preferenceConfig.loadConfig();
    	}
    	boolean isWordModel = preferenceConfig.getBoolean("pref_word_model",
				false);
    	// A change in either direction re-runs initData on every tab, and then the new value is
    	// stored.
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
     * Each flag needs two zero-offset callbacks in a row at the same edge before a menu opens; a
     * scroll anywhere else resets it.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private boolean isFirstPage = false;
        private boolean isLastPage = false;
        
        /**
         * position 表示当前第几页，positionOffet表示滑动了多少，positionOffsetPixels表示滑动的距离
         * */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	LogUtil.d(TAG, "tabs.currentPosition="+tabs.currentPosition);
        	// Example: resting on page 0, a leftward drag reports position 0 with zero offsets;
        	// the first report sets isFirstPage and the second calls showMenu.
        	if (tabs.currentPosition == 0 && position == 0
	                && tabs.currentPositionOffset == 0
	                && positionOffset == 0 && positionOffsetPixels == 0) {
	            if (isFirstPage) {
	            	mainActivity.showMenu();
	            }
	            isFirstPage = true;
       		} else {
       			isFirstPage = false;
       			// When there are no channels, size() - 1 is -1, so the last-page case cannot
       			// match.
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
       				// Scroll amount is the tab's width times the offset; a 160 px tab at offset
       				// 0.5 scrolls 80 px.
       				tabs.scrollToChild(position, (int) (tabs.tabsContainer.getChildAt(position).getWidth() * positionOffset));
       				tabs.invalidate();
 	           }
       		}
        }

		@Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
            	// When scrolling stops, the strip aligns to the current item with zero offset.
            	tabs.scrollToChild(viewPager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int index) {
        	// Relies on channelTabs holding a tab for every adapter page at this index.
        	ImgTextContentListView contentTab = (ImgTextContentListView) channelTabs.get(index);
        	contentTab.loadNewContent();
        }
	}
}
