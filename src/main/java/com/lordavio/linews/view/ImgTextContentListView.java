/*
 * Shows one channel's articles in a pull-to-refresh list, with a single pinned top article as a
 * header row. Data is fetched on background threads and handed to LoadDataHandler, which applies
 * it on the thread that built the view. initData must run first: it reads the region preference,
 * opens a loading dialog, then posts the top article and the first page, and MSG_WHAT_LIST
 * installs that page as articleList inside the adapter. Afterwards, pulling from the start
 * refetches using refreashTime and prepends results, while pulling from the end requests from the
 * current list size up to totalCount and appends. Tapping a row opens a special, image-text or
 * image detail screen and greys that row's text.
 */
package com.lordavio.linews.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppMain;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.activity.ImgContentDeailActivity;
import com.lordavio.linews.activity.ImgTextContentDeailActivity;
import com.lordavio.linews.activity.SpecialActivity;
import com.lordavio.linews.adapter.ImgTextContentListAdapter;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.ArticleSearchCondition;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.model.PageData;
import com.lordavio.linews.model.Special;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.log.LogUtil;
import com.lordavio.utils.StringUtils;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;
import com.lordavio.view.pulltorefresh.PullToRefreshBase;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only the pull-to-refresh list; every load, log and click path reads channel, which only
 * the two-argument constructor sets.
 */
public class ImgTextContentListView extends LinearLayout {

	/**
	 * Message codes switched on by LoadDataHandler; each background job posts exactly one of them.
	 */
	private final static int MSG_WHAT_TOP = 0;
	private final static int MSG_WHAT_LIST= 1;
	private final static int MSG_WHAT_GET_MORE = 2;
	private final static int MSG_WHAT_GET_NEW = 3;

	private static final String TAG = "NewsListView";
	
	/**
	 * Assigned by initData or onResume before any message arrives, and read by the handler for the
	 * "pref_word_model" flag.
	 */
	private Config preferenceConfig = null;
	
	private LoadingDialog loadingDialog;

	private Channel channel = null;

	private ApiClientImpl apiClient = ApiClientImpl.getInstance();

	private GPullToRefreshListView pullRefreshListView = null;

	/**
	 * Starts empty, is replaced wholesale by MSG_WHAT_LIST, then grows in place by appends and
	 * prepends.
	 */
	private List<Article> articleList = new ArrayList<Article>();
	
	/**
	 * Filled by initData's thread, overwritten in place on refresh, and read by the header click
	 * listener.
	 */
	private List<Article> topArticleList = null;
	
	private View topArticleView = null;
	
	private ImgTextContentListAdapter articleListAdapter = null;
	
	/**
	 * Release date of the first item of the last non-empty full page, sent as the start time of
	 * the next pull-down refresh.
	 */
	private Date refreashTime = null;
	
	/**
	 * Set only from initData's top article and reused as the start time for top-article refreshes.
	 */
	private Date topNewsRefreashTime = null;
	
	/**
	 * Server total from the last non-empty load, the upper bound that load-more compares the list
	 * size against.
	 */
	private int totalCount = 0;
	
	/**
	 * Defaults to "-1" when the preference is missing; only sent for the channel whose id is
	 * "000101".
	 */
	private String regionId = null;
	
	private BitmapUtils bitmapUtils = null;
	
	private LoadDataHandler loadHandler = null;
	
	private ExtBitmapLoadCallBack bitmapLoadCallBack = new ExtBitmapLoadCallBack();

	public ImgTextContentListView(Context context) {
		super(context);
		
		initViews(context, null);
		
		// Created after initViews, which is fine because the listeners read loadHandler only when
		// a pull happens; the no-argument Handler binds to the constructing thread's Looper.
		loadHandler = new LoadDataHandler();

	}
	
	public ImgTextContentListView(final Context context, final Channel channel) {
		super(context);
		this.channel = channel;
		
		initViews(context, null);
		
		loadHandler = new LoadDataHandler();
		
	}
	
	/**
	 * Rereads the region preference so refreshes made after returning to the screen use the
	 * current value.
	 */
	public void onResume(){
		LogUtil.d(TAG, "onResume, channel=" + channel.getTitle());
		
		preferenceConfig = PreferenceConfig.getPreferenceConfig(getContext());
		preferenceConfig.loadConfig();
		
		regionId = preferenceConfig.getString("pref_region_id", "-1");
	}
	
	private void initViews(final Context context, AttributeSet attrs) {
		
		// Images are cached under the app's image path, with the same placeholder used while
		// loading and on failure.
		bitmapUtils = new BitmapUtils(context, LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_title_img);
		// 加载16bit的位图
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		//设置图片最大尺寸
		bitmapUtils.configDefaultBitmapMaxSize(200, 200);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());

		articleListAdapter = new ImgTextContentListAdapter(getContext());
		
		pullRefreshListView = (GPullToRefreshListView) inflater.inflate(R.layout.pull_refresh_list_view, null);
		// BOTH lets the list be pulled from the start to refresh and from the end to load more;
		// onRefresh tells the two apart by the current mode.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		LinearLayout.LayoutParams p =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		p.setMargins(0, 0, 0, 0);
		pullRefreshListView.setLayoutParams(p);
		
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						AppMain.instance().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				
				// Used only for the log line below.
				String mode = pullRefreshListView.getCurrentMode().toString();
				
				LogUtil.d(TAG, "getCurrentMode" + mode);

				// Any mode other than PULL_FROM_START is treated as load-more.
				if (pullRefreshListView
						.getCurrentMode()
						.equals(com.lordavio.view.pulltorefresh.PullToRefreshBase.Mode.PULL_FROM_START)) {
					// Do Refresh
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message message = loadHandler.obtainMessage(MSG_WHAT_GET_NEW);
							Bundle bundle = new Bundle();
							
							/**
							 * 加载文章 
							 */
							ArticleSearchCondition condition = new ArticleSearchCondition();
							condition.setChannelId(channel.getId());
							// A null start index with a start time asks for items relative to
							// refreashTime rather than a page offset.
							condition.setStartIndex(null);
							condition.setStartTime(refreashTime);
							if("000101".equals(channel.getId())){
								condition.setRegionId(regionId);
							}
							
							PageData pageData = apiClient.loadArticleList(condition);
							// An empty result leaves totalCount and refreashTime untouched, so the
							// next refresh repeats the same query.
							if(!pageData.getData().isEmpty()){
								totalCount = pageData.getTotalCount();
								Article lastArticle = (Article) pageData.getData().get(0);
								refreashTime = lastArticle.getReleaseDate();
								
								// The "listData" key is written only when there are items, which
								// is why the handler checks containsKey.
								bundle.putSerializable("listData", (Serializable) pageData.getData());
							}
							
							/**
							 * 加载置顶文章
							 */
							ArticleSearchCondition topCondition = new ArticleSearchCondition();
							topCondition.setChannelId(channel.getId());
							topCondition.setStartTime(topNewsRefreashTime);
							if("000101".equals(channel.getId())){
								topCondition.setRegionId(regionId);
							}
							List<Article> topData = apiClient.loadTopArticleList(topCondition);
							if (!topData.isEmpty()) {
								Article article = topData.get(0);
							}
							// "topData" is always written, even when empty, so the handler can
							// read it without a key check.
							bundle.putSerializable("topData", (Serializable) topData);
							
							message.setData(bundle);
							
							message.sendToTarget();
						}
					}).start();
				} else {
					// Do Load More
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Example: with 20 articles shown and totalCount 35, the request
							// starts at index 20; with 35 shown, no request is sent.
							Integer startIndex = articleList == null ? 0 : articleList.size();
							
							Message message = loadHandler.obtainMessage(MSG_WHAT_GET_MORE);

							/**
							 * 下来加载时，如果当前已经显示的文章数 小于 总文章数，则加载
							 */
							if(startIndex < totalCount){
								
								ArticleSearchCondition condition = new ArticleSearchCondition();
								condition.setChannelId(channel.getId());
								condition.setStartIndex(startIndex);
								condition.setStartTime(null);
								
								if("000101".equals(channel.getId())){
									condition.setRegionId(regionId);
								}

								PageData pageData = apiClient.loadArticleList(condition);
								
								message.obj = pageData.getData();
							}
							
							message.sendToTarget();
						}
					}).start();
				}
			}
		});

		ListView articleListListView = pullRefreshListView.getRefreshableView();
		
		// 添加点击事件监听器
		pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The offset of two skips the header rows before the first article, topArticleView
				// among them, so the first article row maps to index 0.
				Article article = articleList.get(position - 2);
				
				LogUtil.d(TAG, view.toString());
				
				/**
				 * 文章属于专题分类，点击后进入专题界面，并把专题ID做为参数传递
				 */
				if (!StringUtils.isNullOrEmpty(article.getSpecialId())) {
					
					Intent intent = new Intent(context, SpecialActivity.class);
					Bundle bundle = new Bundle();
					
					Special special = new Special();
					special.setId(article.getSpecialId());
					special.setName(article.getSpecialName());
					
					bundle.putSerializable("special", special);
					intent.putExtras(bundle);
					
					context.startActivity(intent);
					
					/**
					 * 修改列表项文字颜色
					 */
					TextView titleTxt = (TextView) view.findViewById(R.id.article_item_title);

					TextView summary = (TextView) view.findViewById(R.id.article_item_summary);
					
					// The tapped row is recolored directly on its view, so the change lasts only
					// until the adapter rebinds that row.
					titleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
					
					if(summary != null){
						summary.setTextColor(context.getResources().getColor(R.color.text_color4));
					}
					
				} else {
					/**
					 * 根据文章类型，选择不同的界面显示内容
					 */
					if("1".equals(article.getType())){
						Intent intent = new Intent(context, ImgTextContentDeailActivity.class);
						Bundle bundle = new Bundle();
						
						bundle.putSerializable("article", article);
						intent.putExtras(bundle);
						
						context.startActivity(intent);
						
						/**
						 * 修改列表项文字颜色
						 */
						TextView titleTxt = (TextView) view.findViewById(R.id.article_item_title);
						
						TextView summary = (TextView) view.findViewById(R.id.article_item_summary);
						
						titleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
						
						if(summary != null){
							summary.setTextColor(context.getResources().getColor(R.color.text_color4));
						}
					} else {
						Intent intent = new Intent(context, ImgContentDeailActivity.class);
						Bundle bundle = new Bundle();
						
						bundle.putSerializable("article", article);
						intent.putExtras(bundle);
						
						context.startActivity(intent);
						
						/**
						 * 修改列表项文字颜色
						 */
						TextView titleTxt = (TextView) view.findViewById(R.id.article_item_title);
						
						titleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
					}
				}
			}
		});
		
		// 添加置顶新闻View
		topArticleView = inflater.inflate(R.layout.top_imgtextcontent, null);
		// Always opens the first top article, which LoadDataHandler keeps in topArticleList.
		topArticleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, ImgTextContentDeailActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putSerializable("article", topArticleList.get(0));
				intent.putExtras(bundle);
				
				context.startActivity(intent);
			}
		});

		articleListListView.setDivider(getResources().getDrawable(R.drawable.split_line));
		// The header is added before setAdapter, as ListView required on older Android releases.
		articleListListView.addHeaderView(topArticleView);
		
		articleListListView.setAdapter(articleListAdapter);

		addView(pullRefreshListView);
	}
	
	public void initData(){
		LogUtil.d(TAG, "initData, channel=" + channel.getTitle());
		
		// A new dialog is created on each call and dismissed only by MSG_WHAT_LIST.
		loadingDialog = new LoadingDialog(getContext());
		loadingDialog.show();

		preferenceConfig = PreferenceConfig.getPreferenceConfig(getContext());
		preferenceConfig.loadConfig();
		
		regionId = preferenceConfig.getString("pref_region_id", "-1");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				/**
				 * 加载置顶文章，只加载第一条
				 */
				ArticleSearchCondition condition = new ArticleSearchCondition();
				condition.setChannelId(channel.getId());

				if("000101".equals(channel.getId())){
					condition.setRegionId(regionId);
				}
				topArticleList = apiClient.loadTopArticleList(condition);
				
				// Posted even when there is no top article; a null obj makes the handler hide the
				// header layout.
				Message message = loadHandler.obtainMessage(MSG_WHAT_TOP);
				
				if (topArticleList != null && !topArticleList.isEmpty()) {
					message.obj = topArticleList.get(0);

					// Kept so later pull-down refreshes ask for top articles relative to this one.
					topNewsRefreashTime = topArticleList.get(0)
							.getReleaseDate();
				}
				// The top message is sent before the list request starts, so the header can show
				// while the list is still loading.
				message.sendToTarget();
				
				/**
				 * 加载文章
				 */
				ArticleSearchCondition listCondition = new ArticleSearchCondition();
				listCondition.setChannelId(channel.getId());
				listCondition.setStartIndex(null);
				listCondition.setStartTime(null);

				if("000101".equals(channel.getId())){
					listCondition.setRegionId(regionId);
				}
				
				PageData pageData = apiClient.loadArticleList(listCondition);
				// Set even for an empty page, unlike on refresh, so a new initial load always
				// resets the load-more bound.
				totalCount = pageData.getTotalCount();
				
				message = loadHandler.obtainMessage(MSG_WHAT_LIST);
				if(!pageData.getData().isEmpty()){
					Article lastArticle = (Article) pageData.getData().get(0);
					refreashTime = lastArticle.getReleaseDate();
					
					// With ten or fewer articles in total the first page already holds everything,
					// so further loading is ended at once; a longer list clears an earlier end.
					pullRefreshListView.end(10 >= totalCount);
				}
				// The page, even an empty one, replaces articleList in MSG_WHAT_LIST, which hands
				// this same list to the adapter, so the later addAll calls on articleList are what
				// make load-more and refresh rows show up after notifyDataSetChanged.
				message.obj = pageData.getData();
				message.sendToTarget();
				
			}
		}).start();
	}
	
	/**
	 * Reruns the whole initial load, which replaces articleList and the top article and shows the
	 * dialog again.
	 */
	public void loadNewContent(){
		LogUtil.d(TAG, "loadNewContent, channel=" + channel.getTitle());
		initData();
	}

	class ExtBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                BitmapDisplayConfig config, BitmapLoadFrom from) {
			// Scales the image to the full screen width at half that height; on a 1080-pixel-wide
			// screen the thumbnail is 1080 by 540, cropped by extractThumbnail.
			DisplayMetrics dm = getResources().getDisplayMetrics();  
			
			int specialTitleImgHeight = dm.widthPixels * 1 / 2;
			
			container.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, dm.widthPixels, specialTitleImgHeight));
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        }
    }
	
	/**
	 * Runs on the thread that created the view, so every change to the views and adapter happens
	 * here, not on the loader threads.
	 */
	private class LoadDataHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载置顶文章
			case MSG_WHAT_TOP:
				
				// When true, the top image is hidden and no image request is made.
				Boolean isWordModel = preferenceConfig.getBoolean("pref_word_model", false);
				
				if (msg.obj != null) {
					Article article = (Article) msg.obj;
					
					ImageView topNewsImg = (ImageView) topArticleView.findViewById(R.id.topNewsImg);
					topNewsImg.setTag(article.getTopImage());
					
					if(!isWordModel){
						topNewsImg.setVisibility(View.VISIBLE);
						
						bitmapUtils.display(topNewsImg, article.getTopImage(), bitmapLoadCallBack );
					} else {
						topNewsImg.setVisibility(View.GONE);
					}
					TextView topNewsTitle = (TextView) topArticleView.findViewById(R.id.topNewsTitle);
					topNewsTitle.setText(article.getTitle());

					topArticleView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
				} else {
					topArticleView.findViewById(R.id.layout).setVisibility(View.GONE);
				}
				break;
			// 加载列表
			case MSG_WHAT_LIST:
				
				// Swapped here on the UI thread, where row taps and added pages read articleList.
				articleList = (List<Article>) msg.obj;
				// The adapter keeps this same list, so later in-place changes to articleList need
				// only notifyDataSetChanged.
				articleListAdapter.setArticleList(articleList);
				
				articleListAdapter.notifyDataSetChanged();
				
				loadingDialog.dismiss();

				break;
			// 加载更多
			case MSG_WHAT_GET_MORE:
				// Null when the size had already reached totalCount and no request was sent.
				List<Article> moreData = (List<Article>) msg.obj;

				if (moreData != null && !moreData.isEmpty()) {
					articleList.addAll(moreData);
					articleListAdapter.notifyDataSetChanged();
				} else {
					// Nothing came back, so further load-more is ended.
					pullRefreshListView.end(true);
				}

				// Called in both branches so the footer indicator always stops.
				pullRefreshListView.onRefreshComplete();
				break;
			// 刷新
			case MSG_WHAT_GET_NEW:
				Boolean isWordModelForGetNew = preferenceConfig.getBoolean("pref_word_model", false);
				
				Bundle bundle = msg.getData();
				
				List<Article> topData = (List<Article>) bundle.getSerializable("topData");
				
				/**
				 * 加载置顶新闻，判断是否有新数据
				 */
				if (!topData.isEmpty()) {
					
					Article article = topData.get(0);
					
					// Cleared and refilled rather than replaced, so the header click listener sees
					// the new article through the same list.
					topArticleList.clear();
					topArticleList.add(article);

					ImageView topNewsImg = (ImageView) topArticleView.findViewById(R.id.topNewsImg);
					topNewsImg.setTag(article.getTopImage());
					
					if(!isWordModelForGetNew){
						topNewsImg.setVisibility(View.VISIBLE);
						bitmapUtils.display(topNewsImg, article.getTopImage(), bitmapLoadCallBack );
					} else {
						topNewsImg.setVisibility(View.GONE);
					}

					TextView topNewsTitle = (TextView) topArticleView.findViewById(R.id.topNewsTitle);
					topNewsTitle.setText(article.getTitle());
					
					topArticleView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
				}
				
				/**
				 * 加载文章，判断是否有新数据
				 */
				List<Article> listData = null;
				if(bundle.containsKey("listData")){
					listData = (List<Article>) bundle.getSerializable("listData");
				}
				
				if (listData != null && !listData.isEmpty()) {
					// New items go to the front, matching a refresh pulled from the top.
					articleList.addAll(0, listData);
					articleListAdapter.notifyDataSetChanged();
				}

				// Stops the header indicator whether or not anything new arrived.
				pullRefreshListView.onRefreshComplete();
				break;
			}
		}
	}
}
