/*
 * Shows one article in a two-page ViewPager, with the article body on page 0 and its comment list
 * on page 1, under a footer bar for commenting, favoriting, sharing and font size. The Article
 * arrives as a Serializable extra under "article" and is shared by every listener.
 * updateCommentCount swaps it for the copy loaded by the detail view while keeping its favorite
 * flag. Posting a comment runs CommentPublishThread, which calls the API off the UI thread and
 * hands the response to CommentPublishHandler on the main thread, where the footer is reset and
 * the badge count raised. Favorites live in a local database through FavoriteDao: initView reads
 * the state once and FavoriteBtnClickListener toggles it.
 */
package com.lordavio.linews.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.adapter.ImgTextContentDetailPagerAdapter;
import com.lordavio.linews.dao.FavoriteDao;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.Comment;
import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.linews.view.BadgeView;
import com.lordavio.linews.view.CommentListView;
import com.lordavio.linews.view.ImgTextContentDeatilView;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.StringUtils;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class ImgTextContentDeailActivity extends BaseActivity {


	/**
	 * Starts as the intent's article and may be replaced by updateCommentCount; the favorite
	 * toggle, the comment thread and the badge count all read whichever object is current here.
	 */
	private Article article = null;
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();
	/**
	 * Page 0 is the article body and page 1 the comment list, as built in initViewPager; several
	 * listeners jump to page 1 and onBackPressed returns to 0.
	 */
	private ViewPager aticleDetailViewPager  = null;

	private CommentListView commentListView = null;
	private ImgTextContentDeatilView articleDeatilScrollView;
	/**
	 * Child 0 is the plain footer bar and child 1 the comment editor; the key listener treats
	 * displayed child 1 as the typing state.
	 */
	private ViewSwitcher mFootViewSwitcher;
	/**
	 * Set just before each comment post and dismissed by CommentPublishHandler when the response
	 * arrives.
	 */
	private ProgressDialog mProgress;
	private LinearLayout mFootEditebox;
	private Button mFootPubcomment;// 发表评论按钮
	private EditText mFootEditer;
	private TextView replayCommontTv;
	private InputMethodManager imm;

	// 用于保存收藏的新闻信息
	private FavoriteDao favoriteDao  = null;

	private ImageView footbarFavoriteBtn; // 收藏
	private ImageView footbarCommentListBtn;
	private ImageView footbarShareBtn; // 分享
	private ImageView footbarFontSizeBtn; // 字体大小

	/**
	 * Badge on the footer comment icon showing the article's comment count string; tapping it also
	 * opens the comment page.
	 */
	private BadgeView commentBv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 显示自定义的标题
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature has to come before setContentView, because the platform rejects
		// feature requests once content is set, and setFeatureInt comes after it to install the
		// custom title layout.
		setContentView(R.layout.activity_imgtextcontent_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.imgtextcontent_detail_title);

		// 设置标题
		TextView titleTv = (TextView) findViewById(R.id.title_text);
		titleTv.setText(this.getResources().getString(R.string.app_name));
		titleTv.getPaint().setFakeBoldText(true);

		// 设置 标题左侧的 返回按钮
		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// 获取 Intent 中 放置的 数据对象
		article = (Article) this.getIntent().getExtras()
				.getSerializable("article");

		// 创建该应用的存放用户收藏文章的对象
		favoriteDao = new FavoriteDao(DbUtils.create(getApplicationContext(),
				LiNewsAppMain.APP_NAME));

		// viewpager初始化,包括元素的初始化
		initViewPager(this);

		// 界面按钮 初始化
		initView(this);

		// ShareSDK is started here and stopped in onDestroy. initViewPager has to run before
		// initView, because initView attaches a click listener to the badge that initViewPager
		// creates.
		ShareSDK.initSDK(this);
	}

	// 界面内容初始化
	private void initViewPager(Context context) {
		// 从View中获取对象
		aticleDetailViewPager = (ViewPager) findViewById(R.id.aticleDetailViewPager);

		// The order of this list fixes the page indexes: the article view is index 0 and the
		// comment list index 1, and every setCurrentItem(1) elsewhere relies on that.
		List<View> views = new ArrayList<View>();

		// 创建显示文章内容的滚动视图
		this.articleDeatilScrollView = new ImgTextContentDeatilView(context);
		this.articleDeatilScrollView.setData(this.article);
		this.articleDeatilScrollView.setActivity(this);
		views.add(articleDeatilScrollView);

		// 加入评论列表
		this.commentListView = new CommentListView(context);
		this.commentListView.setArticle(article);
		// Comments are requested as soon as the page is built; CommentPublishHandler calls
		// loadData again after each successful post.
		this.commentListView.loadData();
		views.add(commentListView);

		ImgTextContentDetailPagerAdapter articleDetailPagerAdapter = new ImgTextContentDetailPagerAdapter(
				views);

		ImageView footbarCommentIv = (ImageView) findViewById(R.id.news_detail_footbar_comment);
		// The badge wraps the same footer comment icon that initView later binds as
		// footbarCommentListBtn, and both open page 1.
		this.commentBv = new BadgeView(this, footbarCommentIv);
		this.commentBv.setBackgroundResource(R.drawable.widget_count_bg2);
		this.commentBv.setIncludeFontPadding(false);
		this.commentBv.setGravity(Gravity.CENTER);
		this.commentBv.setTextSize(8f);
		this.commentBv.setTextColor(Color.WHITE);
		// Shows the count from the intent's article until updateCommentCount or a successful post
		// replaces it.
		this.commentBv.setText(article.getCommentCountStr());
		this.commentBv.show();

		aticleDetailViewPager.setAdapter(articleDetailPagerAdapter);
		aticleDetailViewPager
				.setOnPageChangeListener(new ArticleDetailPageChangeListener());
		aticleDetailViewPager.setCurrentItem(0);
	}

	// 页面上元素 初始化
	private void initView(Context context) {
		// 底部操作栏元素 初始化
		this.mFootViewSwitcher = (ViewSwitcher) findViewById(R.id.news_detail_foot_viewswitcher);
		this.mFootPubcomment = (Button) findViewById(R.id.news_detail_foot_pubcomment);
		this.mFootEditebox = (LinearLayout) findViewById(R.id.write_coment_box);
		this.replayCommontTv = (TextView) findViewById(R.id.replay_commont_tv);
		this.mFootEditer = (EditText) findViewById(R.id.news_detail_foot_editer);
		this.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 点击评论框按钮时 转换为编辑文本框
		this.mFootEditebox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting needs a real login: when there is no account, or the account's loginId
				// is "anonym", the user is sent to LoginActivity instead of the editor.
				Account currentAccount = ((LiNewsAppMain) getApplication()).getAccount();
				if(currentAccount == null || "anonym".equals(currentAccount.loginId)){
					UIHelper.ToastMessage(v.getContext(), "请先登录，才能发表评论！");
					Intent intent = new Intent(ImgTextContentDeailActivity.this , LoginActivity.class);
					ImgTextContentDeailActivity.this.startActivity(intent);
				}else{
					// showNext moves the footer from the bar to the editor, and the pager switches
					// to the comments page.
					mFootViewSwitcher.showNext();
					aticleDetailViewPager.setCurrentItem(1);
					mFootEditer.setVisibility(View.VISIBLE);
					// Taking focus fires the focus listener below, which raises the soft keyboard.
					mFootEditer.requestFocus();
					mFootEditer.requestFocusFromTouch();
				}
			}
		});
		// Repeats the login check and editor opening of the comment box above, started from the
		// reply text instead.
		this.replayCommontTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Account currentAccount = ((LiNewsAppMain) getApplication()).getAccount();
				if(currentAccount == null || "anonym".equals(currentAccount.loginId)){
					UIHelper.ToastMessage(v.getContext(), "请先登录，才能发表评论！");
					Intent intent = new Intent(ImgTextContentDeailActivity.this , LoginActivity.class);
					ImgTextContentDeailActivity.this.startActivity(intent);
				}else{
					mFootViewSwitcher.showNext();
					aticleDetailViewPager.setCurrentItem(1);
					mFootEditer.setVisibility(View.VISIBLE);
					mFootEditer.requestFocus();
					mFootEditer.requestFocusFromTouch();
				}
			}
		});
		// 焦点变化时 控制 输入框对应的输入法
		this.mFootEditer.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		// 输入框按键事件
		this.mFootEditer.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果点击的是系统回退按钮
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 并且 当前 处于 输入状态
					if (mFootViewSwitcher.getDisplayedChild() == 1) {
						// Undoes the opening steps: the bar is shown again, focus is dropped
						// (which hides the keyboard through the focus listener), and the editor is
						// hidden.
						mFootViewSwitcher.setDisplayedChild(0);
						mFootEditer.clearFocus();
						mFootEditer.setVisibility(View.GONE);
					}
					// The back key is consumed whether or not the editor was open, so while the
					// editor has focus back never reaches onBackPressed.
					return true;
				}
				return false;
			}
		});
		// 点击 发表评论 按钮
		this.mFootPubcomment.setOnClickListener(new OnClickListener() {
			public void onClick(final View view) {
				String commentText = mFootEditer.getText().toString();
				// An empty comment is rejected before any dialog is shown or thread started.
				if (StringUtils.isEmpty(commentText)) {
					UIHelper.ToastMessage(view.getContext(), "请输入评论内容");
					return;
				}
				// Indeterminate and cancelable; CommentPublishHandler dismisses it whatever the
				// result.
				mProgress = ProgressDialog.show(view.getContext(), null,
						"评论发表中···", true, true);
				// The handler is created here on the UI thread, so its handleMessage runs there
				// and may touch views; the background thread only posts the server response to it.
				Handler handler = new CommentPublishHandler();
				Account currentAccount = ((LiNewsAppMain) getApplication()).getAccount();
				// The account is read once and passed to the thread, which takes the comment's
				// member id and name from it.
				new CommentPublishThread(handler,currentAccount).start();
			}
		});

		// 点击 评论按钮
		footbarCommentListBtn = (ImageView) findViewById(R.id.news_detail_footbar_comment);
		footbarCommentListBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aticleDetailViewPager.setCurrentItem(1);
			}
		});

		// 点击 收藏按钮
		footbarFavoriteBtn = (ImageView) findViewById(R.id.news_detail_footbar_favorite);
		
		// Favorite state is read from the local database once, when the screen is built, and kept
		// on the article; the click listener then toggles both the flag and the stored row.
		if(favoriteDao.get(article.getId())!=null){
			article.setFavorite(true);
			footbarFavoriteBtn.setImageResource(R.drawable.widget_bar_favorite2);
		}else{
			article.setFavorite(false);
			footbarFavoriteBtn.setImageResource(R.drawable.widget_bar_favorite);
		}
		footbarFavoriteBtn.setOnClickListener(new FavoriteBtnClickListener());
		
		// 点击 分享按钮
		this.footbarShareBtn = (ImageView) findViewById(R.id.news_detail_footbar_share);
		this.footbarShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the share editor (not silent) with no fixed platform, so the user picks
				// one.
				showShare(false, null);
			}
		});

		// 点击 字体大小按钮
		this.footbarFontSizeBtn = (ImageView) findViewById(R.id.widget_bar_font_size);
		this.footbarFontSizeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Config config = PreferenceConfig.getPreferenceConfig(
						getApplication());
				config.loadConfig();
				// The stored value is an index into the font_size array, defaulting to 1, and
				// preselects that dialog item.
				int index = config.getInt("pref_font_size", 1);
				final String[] fontSizeArray = ImgTextContentDeailActivity.this
						.getResources().getStringArray(R.array.font_size);
				new AlertDialog.Builder(ImgTextContentDeailActivity.this,R.style.Dialog).setTitle("字体设置")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(fontSizeArray, index,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {


										Config config = PreferenceConfig
												.getPreferenceConfig(getApplication());
										config.loadConfig();
										// which is the chosen index: it is saved for later screens
										// and also passed to the detail view so the new size
										// applies at once.
										config.setInt("pref_font_size", which);

										dialog.dismiss();

										ImgTextContentDeailActivity.this.articleDeatilScrollView.changeFontSize(which);
									}
								}).show();
			}
		});

		commentBv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				aticleDetailViewPager.setCurrentItem(1);
			}
		});
	}

	/**
	 * From the comment page, back returns to the article page; only on page 0 does it close the
	 * activity.
	 */
	public void onBackPressed() {
		if (aticleDetailViewPager.getCurrentItem() == 1) {
			aticleDetailViewPager.setCurrentItem(0);
		} else {
			this.finish();
			super.onBackPressed();
		}
	}
	
	/**
	 * Takes the loaded article from the detail view, keeping the favourite state read in initView,
	 * and shows its comment count on the badge.
	 */
	public void updateCommentCount(Article loadedArticle){
		loadedArticle.setFavorite(article.isFavorite());
		// From here on, favorite toggling, the comment thread and the post count increment all use
		// the loaded copy.
		article = loadedArticle;
		commentBv.setText(loadedArticle.getCommentCountStr());
	}
	
	@Override
	public void onDestroy(){
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	private class ArticleDetailPageChangeListener implements
			OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {

		}
	}

	
	
	// 评论发表处理器
	private class CommentPublishHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (mProgress != null)
				mProgress.dismiss();
			// Only what == 1 is handled, which is the value CommentPublishThread always sends.
			if (msg.what == 1) {
				CommonResponse commonResponse = (CommonResponse) msg.obj;
				if (commonResponse.getSuccess()) {
					// On success the footer is reset the same way the back key does it, and the
					// text is cleared so the next post starts empty.
					mFootViewSwitcher.setDisplayedChild(0);
					mFootEditer.clearFocus();
					mFootEditer.setText("");
					mFootEditer.setVisibility(View.GONE);
					UIHelper.ToastMessage(LiNewsAppMain.instance().getBaseContext() , "发表评论成功！");
					commentListView.loadData();
					// The count carried by article goes up by one for each post, not a fresh
					// server count. With a count of 5 the badge becomes "6", then "7".
					article.setCommentCount(article.getCommentCount() + 1);
					commentBv.setText(article.getCommentCountStr());
				} else {
					// On failure the editor stays open with its text, so the user can retry.
					UIHelper.ToastMessage(LiNewsAppMain.instance().getBaseContext() , "发表评论失败！请稍后重试！");
				}
			}
		}
	}
	
	// 真正的评论发表线程
	private class CommentPublishThread extends Thread {
		private Handler handler = null;
		private Account currentAccount = null;

		public CommentPublishThread(Handler handler , Account currentAccount) {
			this.handler = handler;
			this.currentAccount = currentAccount;
		}

		@Override
		public void run() {
			Message msg = new Message();
			
			// 提交服务器完成保存
			Comment comment = new Comment();
			// The comment is built from the current article's id and type, the editor text, and
			// the passed account's loginId and name.
			comment.setContentId(article.getId());
			comment.setContent(mFootEditer.getText().toString());
			comment.setMemberId(currentAccount.loginId);
			comment.setMemberName(currentAccount.name);
			comment.setContentType(article.getType());
			CommonResponse commonResponse = apiClient.submitComment(comment);
	
			// what is always 1, success or not; the handler tells the two apart through
			// CommonResponse.getSuccess.
			msg.what = 1;
			msg.obj = commonResponse;
			handler.sendMessage(msg);
		}
	}

	private class FavoriteBtnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Removal builds a Favorite carrying only the content and channel ids; saving copies
			// title, author, description, origin, date, title image and type as well.
			if (article.isFavorite()) {
				Favorite favorite = new Favorite();
				favorite.setContentId(article.getId());
				favorite.setChannelId(article.getChannelId());
				favoriteDao.remove(favorite);
				article.setFavorite(false);
				footbarFavoriteBtn.setImageResource(R.drawable.widget_bar_favorite);
			} else {
				Favorite favorite = new Favorite();					
				favorite.setContentId(article.getId());
				favorite.setChannelId(article.getChannelId());
				favorite.setTitle(article.getTitle());					
				favorite.setAuthor(article.getAuthor());
				
				favorite.setDescription(article.getDescription());					
				favorite.setOrigin(article.getOrigin());
				favorite.setOriginUrl(article.getOriginUrl());					
				favorite.setReleaseDate(article.getReleaseDate());
				favorite.setTitleImg(article.getTitleImg());				
				
				favorite.setContentType(article.getType());
				
				favoriteDao.save(favorite);
				// Flag and icon change only after the DAO call, so the icon follows the stored
				// state of this screen.
				article.setFavorite(true);
				footbarFavoriteBtn.setImageResource(R.drawable.widget_bar_favorite2);
			}
		}


	}

	// 分享功能
		private void showShare(boolean silent, String platform) {
			OnekeyShare oks = new OnekeyShare();
			// Share content comes from the detail view's article, not from this activity's field.
			Article articleDetail = articleDeatilScrollView.getArticle();
			
			// 定义ShareSDK分享图标及名称
			oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
			
			// 标题
			oks.setTitle(articleDetail.getTitle());
			// 分享链接
			oks.setTitleUrl(getString(R.string.share_title_url)); 
			// 分享文本
			oks.setText(articleDetail.getDescription());
			
			
			// 分享此内容的网站名称
			oks.setSite("青海通");
			// 分享此内容的网站地址
			oks.setSiteUrl(getString(R.string.share_title_url));
			
			// 图片的本地路径
			String localTitleImg = articleDetail.getLocalTitleImg();
			// The local image path and the remote URL are each set when not blank, so both may be
			// passed together.
			if(StringUtils.isNotBlank(localTitleImg)){
				oks.setImagePath(localTitleImg);
			}
			
			// 图片的网络路径
			String titleImgUrl = articleDetail.getTitleImg();
			if(StringUtils.isNotBlank(titleImgUrl)){
				oks.setImageUrl(titleImgUrl);
			}
			
			// 分享的链接地址
			oks.setUrl(getString(R.string.share_title_url));
			// 对这条分享的评论
			oks.setComment("很好！");	
			// 获取位置信息
			LocationClient locationClient = ((LiNewsAppMain)getApplication()).getLocationClient();
			// Without a location fix yet the share goes out without place and coordinates.
			BDLocation location = locationClient.getLastKnownLocation();
			if (location != null) {
				String cityName = location.getCity();
				String street =location.getStreet();
				oks.setVenueName(cityName);
				oks.setVenueDescription(street);
				// 设置纬度
				float latitude = Float.parseFloat(Double.toString(location.getLatitude()));
				oks.setLatitude(latitude);
				// 设置经度
				float longitude = Float.parseFloat(Double.toString(location.getLongitude()));
				oks.setLongitude(longitude);
			}
			// 是否直接分享(true则直接分享)
			oks.setSilent(silent);
			// 指定分享平台，和silent一起使用可以直接分享到指定的平台
			if (platform != null) {
				// A named platform, together with silent set to true, shares straight to that
				// platform; this screen's only caller passes null.
				oks.setPlatform(platform);
			}

			oks.show(this);
		}
		
}
