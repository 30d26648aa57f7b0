/*
 * Shows one special: the Special passed in the launching intent is reloaded in full, together with
 * its first page of articles, on a worker thread. The results reach the UI as two messages to a
 * static handler, which fills the blurb, the title image and the list adapter. Pulling from the
 * start fetches articles newer than refreashTime and puts them at the front. Pulling from the end
 * fetches the next page, starting at the current list size, and appends it. articleList,
 * totalCount and refreashTime are shared by the worker thread, the AsyncTask and the UI, and
 * initViews must run before loadData because the handler gets the views and adapter created there.
 */
package com.lordavio.linews.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppMain;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.adapter.ImgTextContentListAdapter;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.ArticleSearchCondition;
import com.lordavio.linews.model.PageData;
import com.lordavio.linews.model.Special;
import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.log.LogUtil;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;
import com.lordavio.view.pulltorefresh.PullToRefreshBase;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpecialActivity extends BaseActivity {
	
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();

	private GPullToRefreshListView pullRefreshListView = null;

	/**
	 * The list object sent to the adapter in the list message; later refreshes mutate this same
	 * object in place and then call notifyDataSetChanged.
	 */
	private List<Article> articleList = new ArrayList<Article>();

	private ImgTextContentListAdapter articleListAdapter = null;

	private Special special = null;

	private LoadDataHandler loadHandler = null;

	private BitmapUtils bitmapUtils = null;

	private final static int MSG_WHAT_SPECIAL = 0;

	private final static int MSG_WHAT_LIST = 1;

	/**
	 * Release date of element 0 of articleList, sent as the start time of each pull-from-start
	 * query.
	 */
	private Date refreashTime = null;

	/**
	 * Total reported by the server; loading more happens only while the list size is below it.
	 */
	private int totalCount = 0;

	private TerminalInfo terminalInfo = null;
	
	private TextView specialBlurbTv = null;
	
	private ImageView specialTitleImgIv = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title features must be requested before setContentView, and setFeatureInt is
		// called after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_special);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		
		// The launching intent must carry a Serializable "special" extra; with no extras at all,
		// getExtras returns null and this line throws.
		special = (Special)getIntent().getExtras().getSerializable("special");
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(special.getName());
		title.getPaint().setFakeBoldText(true );
		
		// Must be read before initViews, which sizes the title image from the screen width.
		terminalInfo = ((LiNewsAppMain)getApplication()).getTerminalInfo();
		
		initViews(this);
		
		ImageButton gobackBtn = (ImageButton)findViewById(R.id.gobackBtn);
		
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		loadData();
	}
	
	/**
	 * Each call builds a fresh handler and then makes both network calls in sequence on a new
	 * thread. The handler is created here on the calling thread (the main thread when called from
	 * onCreate), so both messages are handled there. They arrive in the order sent, so the blurb
	 * and image are set before the list.
	 */
	public void loadData() {
		loadHandler = new LoadDataHandler();
		
		loadHandler.setArticleListAdapter(articleListAdapter);
		loadHandler.setBitmapUtils(bitmapUtils);
		loadHandler.setSpecialBlurbTv(specialBlurbTv);
		loadHandler.setSpecialTitleImgIv(specialTitleImgIv);
		loadHandler.setBitmapLoadCallBack( new ExtBitmapLoadCallBack());
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Replaces the intent's Special with the detailed one; every later query uses this
				// id.
				special = apiClient.loadSpecialDeatil(special.getId());
				
				ArticleSearchCondition condition = new ArticleSearchCondition();
				condition.setSpecialId(special.getId());

				PageData pageData = apiClient.loadSpecialArticleList(condition);
				
				Message message = loadHandler.obtainMessage(MSG_WHAT_SPECIAL);
				message.obj = special;
				message.sendToTarget();		

				message = loadHandler.obtainMessage(MSG_WHAT_LIST);
				
				// When the first page is empty, the list message still hands the (empty)
				// articleList to the adapter, so later refreshed articles reach it.
				if(!pageData.getData().isEmpty()) {
					totalCount = pageData.getTotalCount();
					articleList = pageData.getData();
					
					refreashTime = articleList.get(0).getReleaseDate();
					
					// Example: a first page of 7 articles is under 10, so the list is ended at
					// once and pulling from the end loads nothing more.
					if(10 > articleList.size()) {
						pullRefreshListView.end(true);
					}
				}
				message.obj = articleList;
				
				message.sendToTarget();	
			}
		}).start();
		

	}

	/**
	 * Creates the image loader, the header views and the adapter that loadData later passes to the
	 * handler by reference, so it must run first.
	 */
	private void initViews(final Context context) {
		bitmapUtils = new BitmapUtils(context, LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_title_img);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // Title images are decoded as RGB_565 at no more than 200 by 200 before the callback
        // scales them to the banner size.
        bitmapUtils.configDefaultBitmapMaxSize(200, 200);
        
		specialBlurbTv = (TextView) findViewById(R.id.specialBlurbTv);
		specialBlurbTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		specialTitleImgIv = (ImageView)findViewById(R.id.specialTitleImgTv);
		// Integer math: a 1080 pixel wide screen gives a 270 pixel banner.
		int specialTitleImgHeight = terminalInfo.getScreenWidth() * 1 / 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, specialTitleImgHeight);
        params.setMargins(0, 0, 0, 0);
        specialTitleImgIv.setLayoutParams(params); 
		       
		articleListAdapter = new ImgTextContentListAdapter(this);
		articleListAdapter.setForSpecialActivity(true);

		pullRefreshListView = (GPullToRefreshListView) findViewById(R.id.specialArticlePrlv);
		// Both pull directions are enabled; onRefresh tells them apart by getCurrentMode.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listLayoutParams.setMargins(0, 0, 0, 0);
		pullRefreshListView.setLayoutParams(listLayoutParams);

		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(AppMain.instance().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				String mode = pullRefreshListView.getCurrentMode().toString();
				LogUtil.d(TAG, "getCurrentMode" + mode);
				
				DataRetriever dataRetriever = null;
				
				// A pull from the start loads newer articles and stamps the last-updated label;
				// any other mode loads the next page.
				if (pullRefreshListView.getCurrentMode().equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					
					dataRetriever = new DataRetriever(false);
				} else {
					dataRetriever = new DataRetriever(true);
				}

				dataRetriever.execute();
			}
		});

		ListView articleListListView = pullRefreshListView.getRefreshableView();

		pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions reported here are one past the articleList index, so position 1 maps
				// to element 0.
				Article article = articleList.get(position - 1);

				// Type "1" opens the text-and-image detail and greys both title and summary; any
				// other type opens the image detail and greys only the title.
				if (article.getType().equals("1")) {
					final Intent intent = new Intent(context, ImgTextContentDeailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("article", article);
					intent.putExtras(bundle);

					context.startActivity(intent);

					TextView titleTxt = (TextView) view.findViewById(R.id.article_item_title);
					TextView summary = (TextView) view.findViewById(R.id.article_item_summary);

					titleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
					summary.setTextColor(context.getResources().getColor(R.color.text_color4));
				} else {
					// 跳转到图片新闻
					final Intent intent = new Intent(context, ImgContentDeailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("article", article);
					intent.putExtras(bundle);

					context.startActivity(intent);
					// 修改标题颜色

					TextView titleTxt = (TextView) view.findViewById(R.id.article_item_title);
					titleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
				}

			}
		});

		articleListListView.setDivider(this.getResources().getDrawable(R.drawable.split_line));

		articleListListView.setAdapter(articleListAdapter);
	}

	/**
	 * Static, so it holds no implicit activity reference; the adapter, image loader and views are
	 * held through WeakReference.
	 */
	@SuppressLint("HandlerLeak")
	private static class LoadDataHandler extends Handler {
		private WeakReference<ImgTextContentListAdapter> wArticleListAdapter = null;
		private WeakReference<BitmapUtils> wBitmapUtils = null;
		private WeakReference<TextView> wSpecialBlurbTv = null;
		private WeakReference<ImageView> wSpecialTitleImgIv = null;

		private ExtBitmapLoadCallBack bitmapLoadCallBack = null;
		
		@Override
		public void handleMessage(Message msg) {
			// All four setters must have run before a message arrives, or these fields are still
			// null.
			ImgTextContentListAdapter articleListAdapter = wArticleListAdapter.get();
			BitmapUtils bitmapUtils = wBitmapUtils.get();
			TextView specialBlurbTv = wSpecialBlurbTv.get();
			ImageView specialTitleImgIv = wSpecialTitleImgIv.get();
			
			switch (msg.what) {
			case MSG_WHAT_SPECIAL:
				Special special = (Special) msg.obj;
				// The description is inserted into HTML after a bold, coloured label, so any
				// markup it contains is rendered too.
				specialBlurbTv.setText( Html.fromHtml("<font color='#045FB4'><b>【导语】</b></font>：" + special.getDescription()));
				
				// Loads asynchronously; on success the callback replaces the image with a cropped
				// thumbnail.
				bitmapUtils.display(specialTitleImgIv, special.getTitleImg(), bitmapLoadCallBack);
				
				break;
			case MSG_WHAT_LIST:
				articleListAdapter.setArticleList((List) msg.obj);
				articleListAdapter.notifyDataSetChanged();			
				break;
			}
		}

		public void setBitmapLoadCallBack(ExtBitmapLoadCallBack bitmapLoadCallBack) {
			this.bitmapLoadCallBack = bitmapLoadCallBack;
		}
		
		public void setArticleListAdapter(ImgTextContentListAdapter articleListAdapter) {
			this.wArticleListAdapter = new WeakReference<ImgTextContentListAdapter>(articleListAdapter);
		}
		
		public void setBitmapUtils(BitmapUtils bitmapUtils) {
			this.wBitmapUtils = new WeakReference<BitmapUtils>(bitmapUtils);
		}
		
		public void setSpecialBlurbTv(TextView specialBlurbTv) {
			this.wSpecialBlurbTv = new WeakReference<TextView>(specialBlurbTv);
		}
		
		public void setSpecialTitleImgIv(ImageView specialTitleImgIv) {
			this.wSpecialTitleImgIv = new WeakReference<ImageView>(specialTitleImgIv);
		}
	};
	
	/**
	 * Inner class, so it reads terminalInfo from the activity; the field below is computed at
	 * construction, which happens in loadData after onCreate has set terminalInfo.
	 */
	class ExtBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {
		int specialTitleImgHeight = terminalInfo.getScreenWidth() * 1 / 4;
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                BitmapDisplayConfig config, BitmapLoadFrom from) {
        	// extractThumbnail scales and center-crops to the banner size, e.g. 1080 by 270 on a
        	// 1080 pixel wide screen.
        	container.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, terminalInfo.getScreenWidth(), specialTitleImgHeight));
        }

        /**
         * Does nothing on failure.
         */
        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        }
	};
	
	/**
	 * Runs one refresh in the background and merges the result on the UI thread; loadMore picks
	 * the direction.
	 */
	private class DataRetriever extends AsyncTask<Void, Void, List<Article>> {

		private boolean loadMore = false;

		public DataRetriever(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		protected List<Article> doInBackground(Void... params) {
			List<Article> data = null;
			
			if (loadMore) {
				// Example: 20 loaded of a totalCount of 35 fetches from index 20; once 35 are
				// loaded, nothing is fetched and null is returned.
				Integer startIndex = articleList == null ? 0 : articleList.size();

				// totalCount is set by the first load and by each refresh that returns data.
				if (startIndex < totalCount) {
					ArticleSearchCondition condition = new ArticleSearchCondition();
					condition.setSpecialId(special.getId());
					condition.setStartIndex(startIndex);

					PageData pageData = apiClient.loadSpecialArticleList(condition);

					data = pageData.getData();
				}

			} else {
				// Asks for articles from refreashTime on; if the first load was empty,
				// refreashTime is still null here.
				ArticleSearchCondition condition = new ArticleSearchCondition();
				condition.setSpecialId(special.getId());
				condition.setStartTime(refreashTime);

				PageData pageData = apiClient.loadSpecialArticleList(condition);
				
				// An empty answer leaves totalCount unchanged and returns null.
				if(!pageData.getData().isEmpty()) {
					totalCount = pageData.getTotalCount();
					
					data = pageData.getData();
				}			
			}

			return data;
		}

		@Override
		protected void onPostExecute(List<Article> result) {
			// A load-more with no data ends the list so no further page is requested. A refresh
			// with data is put at the front, and its element 0 becomes the new refreashTime. An
			// empty refresh changes nothing.
			if (loadMore || (null != result && !result.isEmpty())) {
				if (loadMore) {
					if (null != result && !result.isEmpty()) {
						articleList.addAll(result);
						articleListAdapter.notifyDataSetChanged();
					} else {
						pullRefreshListView.end(true);
					}
				} else {
					if (null != result && !result.isEmpty()) {
						articleList.addAll(0, result);
						refreashTime = articleList.get(0).getReleaseDate();
						articleListAdapter.notifyDataSetChanged();
					}
				}
			}
			
			// Called in every case so that the refresh indicator is dismissed even when no data
			// changed.
			pullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
