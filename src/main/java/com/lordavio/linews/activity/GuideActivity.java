/*
 * Shows a four-page first-run guide in a ViewPager, with one dot per page underneath; a disabled
 * dot marks the current page. currIndex is the shared record of that page. Both the page-change
 * listener and the dot click listener move it and swap the enabled state of the two dots involved.
 * The button layout is shown only on the last page. Its start button sets pref_first_run to false
 * in the preference config, opens MainActivity and closes the guide. onCreate adds pages and dots
 * in matching order, so list index, dot tag and pager position always agree.
 */
package com.lordavio.linews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;

import java.util.ArrayList;

/**
 * 
 * @function:应用启动的首次使用向导
 */
public class GuideActivity extends BaseActivity {
	
	private ViewPager viewPager;
	private LinearLayout btnLayout;
	//当前显示位置
	private int currIndex = 0;
	/**
	 * Holds the page views in display order. The adapter receives this same list, and its size
	 * bounds every index check in the listeners.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	// 底部小圆点
	private ArrayList<ImageView> dots = new ArrayList<ImageView>();
	private Config preferenceConfig = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		//获取首选项配置信息
		preferenceConfig = PreferenceConfig.getPreferenceConfig(getApplication());
		preferenceConfig.loadConfig();
		// 初始化页面
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		Button startBtn = (Button) btnLayout.findViewById(R.id.startBtn);
		startBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//第一次运行后，修改配置文件使其在下次运行不再是第一次 运行 
				preferenceConfig.setBoolean("pref_first_run", false);
				Intent intent = new Intent();
				// REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
				// stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(GuideActivity.this, MainActivity.class);
				startActivity(intent);
				GuideActivity.this.finish();
			}
		});
		
		DotClickListener dotClickListener = new DotClickListener();
		// 初始化引导页面
		LayoutInflater inflater = LayoutInflater.from(this);
		// 装在不同背景图片的视图
		//使用比例方式设置引导图片的高度 
		int imgLayoutHeight = Double.valueOf(((LiNewsAppMain)getApplication()).getTerminalInfo().getScreenHeight() * 0.8).intValue();
		// One params object is shared by all four images, so changing it resizes every page.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgLayoutHeight);
		params.setMargins(0, 0, 0, 0);
		LinearLayout guideLayout0 = (LinearLayout)inflater.inflate(R.layout.guide_page_item, null);
		ImageView guideIv0 = (ImageView)guideLayout0.findViewById(R.id.guideIv);
		guideIv0.setLayoutParams(params);
		guideIv0.setImageDrawable(getResources().getDrawable(R.drawable.guide0));
		views.add(guideLayout0);
		
		//设置dot具体显示的内容
		LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 10-pixel left margin is in raw pixels, not dp. These params are also shared by every
		// dot.
		dotLayoutParams.setMargins(10, 0, 0, 0);
		ImageView dotImgView = new ImageView(this);
		dotImgView.setImageDrawable(getResources().getDrawable(R.drawable.dot));
		//dot默认可用
		dotImgView.setEnabled(true);
		//设置dot的监听事件
		dotImgView.setOnClickListener(dotClickListener);
		// This tag is the page index that DotClickListener reads back. It must equal the position
		// of the page added just before it.
		dotImgView.setTag(0);
		dotImgView.setLayoutParams(dotLayoutParams);
		dots.add(dotImgView);
		dotLayout.addView(dotImgView);
		
		LinearLayout guideLayout1 = (LinearLayout)inflater.inflate(R.layout.guide_page_item, null);
		ImageView guideIv1 = (ImageView)guideLayout1.findViewById(R.id.guideIv);
		guideIv1.setLayoutParams(params);
		guideIv1.setImageDrawable(getResources().getDrawable(R.drawable.guide1));
		views.add(guideLayout1);
		
		ImageView dotImgView1 = new ImageView(this);
		dotImgView1.setImageDrawable(getResources().getDrawable(R.drawable.dot));
		//dot默认可用
		dotImgView1.setEnabled(true);
		//设置dot的监听事件
		dotImgView1.setOnClickListener(dotClickListener);
		dotImgView1.setTag(1);
		dotImgView1.setLayoutParams(dotLayoutParams);
		dots.add(dotImgView1);
		dotLayout.addView(dotImgView1);
		
		LinearLayout guideLayout2 = (LinearLayout)inflater.inflate(R.layout.guide_page_item, null);
		ImageView guideIv2 = (ImageView)guideLayout2.findViewById(R.id.guideIv);
		guideIv2.setLayoutParams(params);
		guideIv2.setImageDrawable(getResources().getDrawable(R.drawable.guide2));
		views.add(guideLayout2);
		
		ImageView dotImgView2 = new ImageView(this);
		dotImgView2.setImageDrawable(getResources().getDrawable(R.drawable.dot));
		//dot默认可用
		dotImgView2.setEnabled(true);
		//设置dot的监听事件
		dotImgView2.setOnClickListener(dotClickListener);
		dotImgView2.setTag(2);
		dotImgView2.setLayoutParams(dotLayoutParams);
		dots.add(dotImgView2);
		dotLayout.addView(dotImgView2);
		
		LinearLayout guideLayout3 = (LinearLayout)inflater.inflate(R.layout.guide_page_item, null);
		ImageView guideIv3 = (ImageView)guideLayout3.findViewById(R.id.guideIv);
		guideIv3.setLayoutParams(params);
		guideIv3.setImageDrawable(getResources().getDrawable(R.drawable.guide3));
		views.add(guideLayout3);
		
		ImageView dotImgView3 = new ImageView(this);
		dotImgView3.setImageDrawable(getResources().getDrawable(R.drawable.dot));
		//dot默认可用
		dotImgView3.setEnabled(true);
		//设置dot的监听事件
		dotImgView3.setOnClickListener(dotClickListener);
		dotImgView3.setTag(3);
		dotImgView3.setLayoutParams(dotLayoutParams);
		dots.add(dotImgView3);
		dotLayout.addView(dotImgView3);

		currIndex = 0;
		// Page 0 is shown first, so its dot starts disabled as the current-page marker.
		dots.get(currIndex).setEnabled(false);
		
		GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter();
		// setData must run before setAdapter, because the pager calls getCount, which reads this
		// list, once the adapter is attached.
		guidePagerAdapter.setData(views);
		viewPager.setOnPageChangeListener(new GuideOnPageChangeListener());
		viewPager.setAdapter(guidePagerAdapter);
		guidePagerAdapter.notifyDataSetChanged();
	}

	//ViewPager适配器
	public class GuidePagerAdapter extends PagerAdapter {
				
		/**
		 * Refers to the same list object as the activity's views; no copy is made.
		 */
		private ArrayList<View> views;
		
		public void setData(ArrayList<View> views) {
			this.views = views;
		}
		
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view ==object;
		}
		
		@Override
		public int getCount() {
			return views.size();
		}
		
		/**
		 * These use PagerAdapter's View-container overloads. Pages are removed and re-added by
		 * position using the same view objects, so no page is ever rebuilt.
		 */
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(views.get(position));
		}
		
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

	//引导页面改变监听器 
	public class GuideOnPageChangeListener implements ViewPager.OnPageChangeListener {
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageSelected(int position) {
			// The guard skips out-of-range positions and a reselection of the current page, so
			// dots change only on a real move. For a move from page 2 to page 3: dot 3 is
			// disabled, dot 2 is enabled again, and the button layout becomes visible.
			if((position >= 0) && (position <= views.size() - 1) && (currIndex != position)) {
				//设置底部dot状态
				dots.get(position).setEnabled(false);
				dots.get(currIndex).setEnabled(true);
				currIndex = position;
				//判断是否在最后一个进入页面
				if(position == views.size() - 1){
					btnLayout.setVisibility(View.VISIBLE);
				}else{
					btnLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	//单个dot点击事件监听器
	public class DotClickListener implements View.OnClickListener {	
		
		@Override
		public void onClick(View v) {
			// The tags were set as ints and so are boxed, which makes the cast to Integer hold for
			// all four dots.
			int position = (Integer)v.getTag();
			// setCurrentItem fires onPageSelected, which moves currIndex to the tapped page first;
			// the tapped page's dot is disabled last, so it stays marked.
			if((position >= 0) && (position < views.size())) {
				//移动屏幕到选中的页面
				viewPager.setCurrentItem(position);
				//设置底部dot状态
				dots.get(currIndex).setEnabled(true);
				dots.get(position).setEnabled(false);
				currIndex = position;
			}
		}
	}
}
