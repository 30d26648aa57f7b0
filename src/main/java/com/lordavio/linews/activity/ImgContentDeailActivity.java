/*
 * Shows a picture-gallery article: onCreate takes the summary Article from the intent, records the
 * read and fetches the full article on a worker thread. LoadArticleDeailDataHandler receives that
 * result on the main thread, then builds the ViewPager pages, wires the footer bar, sets the
 * comment badge and closes the loading dialog, in that order. Each image page shows a cached file
 * or downloads it first, and the last page is the comment list. The footer opens a comment editor,
 * publishes comments through CommentPublishThread and CommentPublishHandler, toggles a local
 * favorite, shares, and stores a font-size choice. The footer handlers all read the shared article
 * field and jump to the comment page.
 */
package com.lordavio.linews.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.lordavio.linews.adapter.ImgContentDetailPagerAdapter;
import com.lordavio.linews.dao.FavoriteDao;
import com.lordavio.linews.dao.ReadInfoDao;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.Comment;
import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.model.ImageInfo;
import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.linews.view.BadgeView;
import com.lordavio.linews.view.CommentListView;
import com.lordavio.linews.view.LoadingDialog;
import com.lordavio.log.LogUtil;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.FileUtils;
import com.lordavio.utils.MD5Util;
import com.lordavio.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 图文类型文章明细展示
 *
 */
public class ImgContentDeailActivity extends BaseActivity {
	
	/**
	 * Starts as the summary passed in the intent and is replaced by the loaded detail when the
	 * load returns one; the footer handlers, the share and the comment thread all read it.
	 */
	private Article article = null;
	
	/**
	 * Shared client used from the worker threads, both to load the detail and to submit comments.
	 */
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();
	
	private ViewPager imagesViewPager = null;
	
	/**
	 * 评论视图
	 */
	private CommentListView commentListView = null;
	
	/**
	 * 喜欢和评论相关组件
	 */
	private ViewSwitcher mFootViewSwitcher;
	/**
	 * Footer views are looked up in initView; the ViewSwitcher's child 0 is the toolbar and child
	 * 1 is the comment editor.
	 */
	private LinearLayout mFootEditebox;
	private TextView replayCommontTv;
	private EditText mFootEditer;
	private BadgeView commentBv;
	private ProgressDialog mProgress;
	private Button mFootPubcomment;
	private InputMethodManager imm;
	
	/**
	 * 评论
	 */
	private ImageView footbarCommentListBtn;
	
	/**
	 * Created in onCreate; initView queries it by article id to set the initial favorite icon.
	 */
	private FavoriteDao favoriteDao = null;
	
	/**
	 * 收藏按钮
	 */
	private ImageView footbarFavoriteBtn;
	
	/**
	 * 分享按钮
	 */
	private ImageView footbarShareBtn;
	
	/**
	 * 设置字体按钮
	 */
	private ImageView footbarFontSizeBtn;
	
	private LoadingDialog loadingDialog = null;
	
	/**
	 * Created at the start of initViewPager, before any download starts, because
	 * DownloadImageCallBack.onSuccess displays through it.
	 */
	private BitmapUtils bitmapUtils = null;
	
	/**
	 * 需要显示的全部图片
	 */
	private ArrayList<String> images = new ArrayList<String> ();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A window feature has to be requested before setContentView, and setFeatureInt only after
		// the content is set, or the custom title is not applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题
		setContentView(R.layout.activity_imgcontent_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.imgtextcontent_detail_title);// 设置自定义
		
		// 标题赋值
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getResources().getString(R.string.app_name));//设置标题文字
		title.getPaint().setFakeBoldText(true);// 字体加粗
		
		// Opens the app's local database, named after the app, for favorites.
		this.favoriteDao = new FavoriteDao (DbUtils.create(getApplicationContext(), LiNewsAppMain.APP_NAME));
		
		// 返回前页事件
		ImageButton gobackBtn =(ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// 获取内容ViewPager
		this.imagesViewPager = (ViewPager) findViewById(R.id.imagesViewPager);
		
		// The intent must carry a Serializable Article under "article"; loadArticleDeailData uses
		// its id straight away.
		this.article = (Article) getIntent().getExtras().getSerializable("article");
		
		
		// The handler is bound to the main looper, so the load result is handled only after
		// onCreate returns, which means ShareSDK is initialised before the share button is wired.
		loadArticleDeailData();
		
		ShareSDK.initSDK(this);
	}
	
	/**
	 * Builds one page per ImageInfo in list order and then appends the comment list as the last
	 * page, so the comment page's index equals the number of image pages.
	 */
	private void initViewPager (Context context) {
		// 创建BitmapUtils工具并配置默认的加载图片
        this.bitmapUtils = new BitmapUtils(context, LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
        this.bitmapUtils.configDefaultLoadingImage(R.drawable.default_bg2);
        this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_bg2);
        // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory at the cost of
        // transparency.
        this.bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

       // 加载动画
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Pops each loaded image in by scaling it from zero to full size around its centre over
        // 300 ms.
        animation.setDuration(300);
        TerminalInfo terminalInfo = ((LiNewsAppMain) getApplication()).getTerminalInfo();
        this.bitmapUtils.configDefaultImageLoadAnimation(animation);
        // Bounds decoding to a square 90% of the screen width, e.g. 1080 px wide gives at most 972
        // x 972.
        int maxWidth = Double.valueOf(terminalInfo.getScreenWidth() * 0.9).intValue();
        int maxHeight = maxWidth;
        this.bitmapUtils.configDefaultBitmapMaxSize(maxWidth, maxHeight);
		
		List<View> pagerViews = new ArrayList<View>();
		
		// An article without an image list gets only the comment page (the pager is then hidden).
		List<ImageInfo> imagesInfos = this.article.getImagesInfos() != null ? this.article.getImagesInfos() : new ArrayList<ImageInfo>();
		
		LayoutInflater lf = getLayoutInflater();
		
		// One HttpUtils instance with a 3000 ms timeout serves every download started in the loop.
		HttpUtils httpUtils = new HttpUtils(3000);
		
		LinearLayout.LayoutParams flp = null;
		
		String imageUrl = null;
		
		String filePath = LiNewsAppMain.DEFAULT_IMG_CACHE_PATH;
		
		String fileName = null;
		
		// Counts pages from 0; it names each download callback and is the index handed to the
		// full-screen viewer.
		Integer imageIndex = 0;
		
		TextView imgContentTextTv = null;
		
		StringBuilder description = null;
		
		// Every image frame gets a fixed height of 60% of the screen, e.g. 1920 px tall gives 1152
		// px.
		int imgLayoutHeight = Double.valueOf(terminalInfo.getScreenHeight() * 0.6).intValue();
		

		for (ImageInfo imageInfo : imagesInfos) {
			
			imageUrl = imageInfo.getImage();
			
			View imageInfoView = lf.inflate(R.layout.imgcontent_content, null);
			
			FrameLayout imgDetailLayout = (FrameLayout) imageInfoView.findViewById(R.id.imgDetailLayout);
			flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgLayoutHeight);
			flp.setMargins(0, 0, 0, 0);
			imgDetailLayout.setLayoutParams(flp);
			
			ImageView imageIv = (ImageView) imageInfoView.findViewById(R.id.imageIv);
			
			// The cached file name is the image URL's MD5 plus the URL's own extension, so the
			// same URL always maps to the same file and an existing file skips the download. The
			// extension is taken from the last '.' after the last '/', and is empty without one.
			int extIndex = imageUrl.lastIndexOf('.') > imageUrl.lastIndexOf('/') ? imageUrl.lastIndexOf('.') : imageUrl.length();
			// For ".../pics/a.jpg" the name ends in ".jpg"; for ".../v1.2/pic" the last '.' comes
			// before the last '/', so the suffix is empty.
			fileName = filePath + MD5Util.md5(imageUrl) + imageUrl.substring(extIndex);
			
			//没有下载图片,先下载,等下载完在显示
			
			if(!FileUtils.checkFilePathExists(fileName)) {
				// Callback tags run "img0", "img1", ... in page order.
				DownloadImageCallBack callBack = new DownloadImageCallBack(imageIv, "img"+imageIndex,  imageIndex);
				// Downloads go to the cache path asynchronously; the page shows the image only
				// when onSuccess runs.
				httpUtils.download(imageUrl, fileName,true,true, callBack);
			}else{
				//已经下载了就直接显示
				bitmapUtils.display(imageIv, fileName);
			}

			// Paths are added in page order even while their downloads are pending, so position i
			// in the list matches image page i.
			this.images.add(fileName);
			
			// Copied into a final String so the listener can capture it; it travels as a String
			// extra, not an int.
			final String imgIndex = String.valueOf(imageIndex); 
			
			imageIv.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					Intent intent = new Intent(context, ImageShowActivity.class);
					intent.putExtra("currentIndex", imgIndex);
					// Passes the field itself, which holds every page's path by the time the user
					// can long-press.
					intent.putStringArrayListExtra("images", images);
					context.startActivity(intent);
					return false;
				}
			});
			
			
			imgContentTextTv = (TextView) imageInfoView.findViewById(R.id.imgContentTextTv);
			
			// sortNo is zero-based, so sortNo 0 with 5 images gives a bold "1/5" prefix.
			description = new StringBuilder("<b>"+(imageInfo.getSortNo()+1)+"/");
			
			description.append(article.getImageCount());
			description.append("</b>    ");
			
			// An image without its own caption is labelled with the article title.
			if(StringUtils.isNullOrEmpty(imageInfo.getDescription())) {
				description.append(this.article.getTitle());
			}else{
				description.append(imageInfo.getDescription());
			}
			description.append("<br/><br/>");
			
			imgContentTextTv.setText(Html.fromHtml(description.toString()));
			// Lets a caption longer than its TextView scroll inside it.
			imgContentTextTv.setMovementMethod(ScrollingMovementMethod.getInstance());
			
			LogUtil.d(TAG, "fileName="+fileName);
			
			pagerViews.add(imageInfoView);
			
			imageIndex++;
		}
		
		// 评论列表展示
		commentListView = new CommentListView(context);
		commentListView.setArticle(article);
		commentListView.loadData();
		
		pagerViews.add(commentListView);
		
		ImgContentDetailPagerAdapter pagerAdapter = new ImgContentDetailPagerAdapter(pagerViews);
		imagesViewPager.setAdapter(pagerAdapter);
		imagesViewPager.setOnPageChangeListener(new ImagesDetailPageChangeListener());
	}
	
	private class ImagesDetailPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			
		}
		
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there; what 0 comes from the loader, and a
	 * null obj means the detail was not found.
	 */
	private class LoadArticleDeailDataHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				if (msg.obj != null) {
					// On a null result the summary article from the intent stays in place, so the
					// later steps still have its id and title.
					article=(Article)msg.obj;
					if(article.getImagesInfos() != null) {
						imagesViewPager.setVisibility(View.VISIBLE);
					}else{
						// Hidden, but initViewPager still fills the pager below.
						imagesViewPager.setVisibility(View.GONE);
					}
					
				}else{
					imagesViewPager.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			
			//加载ViewPager
			initViewPager(ImgContentDeailActivity.this);
			
			//评论,喜欢等初始化
			initView(ImgContentDeailActivity.this);
			
			updateCommentCount(article);
			
			// 取消动画
			loadingDialog.dismiss();
		}	
	}
	
	/**
	 * Assigned in loadArticleDeailData before the worker thread starts, so the thread never sees
	 * null.
	 */
	private LoadArticleDeailDataHandler loadHandler = null;
	
	/**
	 * Wires the footer bar; it runs only after the load, so every handler here sees the final
	 * article.
	 */
	private void initView(Context context) {
		this.mFootViewSwitcher=(ViewSwitcher) this.findViewById(R.id.news_detail_foot_viewswitcher);
		mFootPubcomment=(Button) this.findViewById(R.id.news_detail_foot_pubcomment);
		mFootEditebox=(LinearLayout) this.findViewById(R.id.write_coment_box);
		replayCommontTv = (TextView) this.findViewById(R.id.replay_commont_tv);
		mFootEditer=(EditText) this.findViewById(R.id.news_detail_foot_editer);
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This box and replayCommontTv run the same check: only a non-anonymous account may open
		// the editor; anyone else gets a toast and the login screen.
		mFootEditebox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Account currentAccount = ((LiNewsAppMain)getApplication()).getAccount();
				// 非匿名登陆，才能评论
				if(currentAccount != null && !"anonym".equals(currentAccount.loginId)) {
					
					// With two children, showNext moves from the toolbar (0) to the editor (1),
					// and the pager jumps to the comment page.
					mFootViewSwitcher.showNext();		//切换底部bar为tooBar
					imagesViewPager.setCurrentItem(article.getImageCount());
					mFootEditer.setVisibility(View.VISIBLE);
					mFootEditer.requestFocus();
					mFootEditer.requestFocusFromTouch();
				}else {
	                UIHelper.ToastMessage(v.getContext(), "请先登录，才能发表评论！");
					Intent intent = new Intent(ImgContentDeailActivity.this, LoginActivity.class);
					startActivity(intent);
	            }
			}
		});
		
		replayCommontTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Account currentAccount = ((LiNewsAppMain)getApplication()).getAccount();
				// 非匿名登陆，才能评论
				if(currentAccount != null && !"anonym".equals(currentAccount.loginId)) {
					
					mFootViewSwitcher.showNext();		//切换底部bar为tooBar
					imagesViewPager.setCurrentItem(article.getImageCount());
					mFootEditer.setVisibility(View.VISIBLE);
					mFootEditer.requestFocus();
					mFootEditer.requestFocusFromTouch();
				}else {
	                UIHelper.ToastMessage(v.getContext(), "请先登录，才能发表评论！");
					Intent intent = new Intent(ImgContentDeailActivity.this, LoginActivity.class);
					startActivity(intent);
	            }
			}
		});
		//输入框获得焦点时显示软键盘，失去焦点时隐藏
		mFootEditer.setOnFocusChangeListener(new OnFocusChangeListener(){
	        	@Override
	        	public void onFocusChange(View v, boolean hasFocus) {
	        	if(hasFocus)
	        		imm.showSoftInput(v, 0);		//显示软键盘
	        	else
	        		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  //隐藏软键盘
	        	}
	        });

		// Any back key event reaching the editor is consumed; if the editor is showing, the footer
		// returns to the toolbar and the editor is hidden.
		mFootEditer.setOnKeyListener(new OnKeyListener(){
	        	@Override
	        	public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	boolean ret = false;
	        	if(keyCode==KeyEvent.KEYCODE_BACK){
	        		if(mFootViewSwitcher.getDisplayedChild()==1){
	        			mFootViewSwitcher.setDisplayedChild(0);
	        			mFootEditer.clearFocus();
	        			mFootEditer.setVisibility(View.GONE);
	        		}
	        		ret = true;
	        	}
	        	return ret;
	        	}
	        });

		mFootPubcomment.setOnClickListener(new OnClickListener(){
	            @Override
	            public void onClick(View view) {
	        		String contents=mFootEditer.getText().toString();
	        		// Empty input only shows a toast; otherwise a cancelable, indeterminate
	        		// progress dialog opens and the submit runs off the main thread.
	        		if(StringUtils.isEmpty(contents)){
	        			UIHelper.ToastMessage(view.getContext(),"请输入评论内容");
	        		}else{
	        			mProgress = ProgressDialog.show (view.getContext(),null,"评论发表中···",true,true);
	        			
	        	        // Created on the main thread, so the thread's result message is handled
	        	        // there.
	        	        Handler handler = new CommentPublishHandler();
	        	        Account currentAccount = ((LiNewsAppMain)getApplication()).getAccount();
	        	        // The thread dereferences the account's loginId and name, and the editor
	        	        // is only opened through the login-checked listeners above.
	        	        new CommentPublishThread(handler,currentAccount).start();
	        		}
	            }
	        });
		
		// footbar点击事件
		// 跳转到评论列表
		this.footbarCommentListBtn = (ImageView) this.findViewById(R.id.news_detail_footbar_comment);
		this.footbarCommentListBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				imagesViewPager.setCurrentItem(article.getImageCount());
			}
		});
		
		// 收藏
		this.footbarFavoriteBtn = (ImageView) this.findViewById(R.id.news_detail_footbar_favorite);
		// The database, not the loaded article, decides the favorite flag and icon.
		if (this.favoriteDao.get(this.article.getId()) != null){
			this.article.setFavorite(true);
			this.footbarFavoriteBtn.setImageResource(R.drawable.widget_bar_favorite2);
		}else{
			this.article.setFavorite(false);
			this.footbarFavoriteBtn.setImageResource(R.drawable.widget_bar_favorite);
		}
		this.footbarFavoriteBtn.setOnClickListener(new FavoriteBtnClickListener());
		
		// 分享
		this.footbarShareBtn = (ImageView) this.findViewById(R.id.news_detail_footbar_share);
		this.footbarShareBtn.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				
				showShare(false, null);
			}
		});
		
		
		// 设置字体大小
		this.footbarFontSizeBtn = (ImageView) this.findViewById(R.id.widget_bar_font_size);
		this.footbarFontSizeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Config preferenceConfig = PreferenceConfig.getPreferenceConfig(getApplication());
				preferenceConfig.loadConfig();
				// Index into R.array.font_size, 1 when nothing is stored yet; it preselects the
				// dialog's choice.
				int currentFontSizeIndex = preferenceConfig.getInt("pref_font_size", 1);
				
				String[] fontSizeArray = getResources().getStringArray(R.array.font_size);
				
	            new AlertDialog.Builder(ImgContentDeailActivity.this, R.style.Dialog).setTitle("字体设置").setIcon(
	                    android.R.drawable.ic_dialog_info).setSingleChoiceItems(
	                    fontSizeArray, currentFontSizeIndex, 
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	    						Config preferenceConfig = PreferenceConfig.getPreferenceConfig(getApplication());
	    						preferenceConfig.loadConfig();
	    						// Only the chosen index is stored; the dialog closes on the first
	    						// selection.
	    						preferenceConfig.setInt("pref_font_size", which);
	                            dialog.dismiss();
	                        }
	                    }
	                
	                ).show();
			}
		});
		
		//评论数
		ImageView footbarCommentIv = (ImageView) this.findViewById(R.id.news_detail_footbar_comment);
		// The badge is attached to the same footer comment view as footbarCommentListBtn.
		commentBv=new BadgeView(this, footbarCommentIv);
		commentBv.setBackgroundResource(R.drawable.widget_count_bg2);
		commentBv.setIncludeFontPadding(false);
		commentBv.setGravity(Gravity.CENTER);
		commentBv.setTextSize(8);	
		commentBv.setTextColor(Color.WHITE);
		commentBv.setText(this.article.getCommentCountStr());
		commentBv.show();

		commentBv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the badge also opens the comment page.
				imagesViewPager.setCurrentItem(article.getImageCount());
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		// Paired with initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	/**
	 * 更新评论数量
	 * @param article
	 */
	private void updateCommentCount (Article article) {
		// Needs commentBv, so it must run after initView.
		commentBv.setText(article.getCommentCountStr());
	}
	
	private class CommentPublishHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			// Closed before the result is checked, so it goes away on both success and failure.
			if(mProgress!=null)
				mProgress.dismiss();

			// The publish thread only ever sends what = 1.
			if(msg.what ==1){
				CommonResponse res= (CommonResponse)msg.obj;
				if (res.getSuccess()){
					// On success the footer returns to the toolbar and the editor is cleared and
					// hidden.
					mFootViewSwitcher.setDisplayedChild(0);
					mFootEditer.clearFocus();
					mFootEditer.setText("");
					mFootEditer.setVisibility(View.GONE);
					
					UIHelper.ToastMessage(LiNewsAppMain.instance().getBaseContext(), "发表评论成功！");
					
					//reload comment list 						
					commentListView.loadData();
					
					//更新评论数量
					article.setCommentCount(article.getCommentCount()+1);
					commentBv.setText(article.getCommentCountStr());
				}else{
					UIHelper.ToastMessage(LiNewsAppMain.instance().getBaseContext(), "发表评论失败！请稍后重试！");
				}

			}

		}
		

	}
	
	/**
	 * 新开一个线程用于提交评论信息，完成后由handler发送消息通知界面
	 *
	 */
	private class CommentPublishThread extends Thread {
		
		private Handler handler = null;
		
		private Account currentAccount = null;
		
		public CommentPublishThread (Handler handler,Account currentAccount) {
			this.handler = handler;
			this.currentAccount = currentAccount;
		}

		/**
		 * Builds the Comment from the article and the editor text as it reads when the thread
		 * runs, makes the blocking submit call and posts the response to the handler as what = 1.
		 */
		@Override
		public void run() {
			Message msg=new Message();
			//组装提交数据
			Comment comment = new Comment ();
			comment.setContentId(article.getId());
			comment.setContent(mFootEditer.getText().toString());
			comment.setMemberId(currentAccount.loginId);
			comment.setMemberName(currentAccount.name);
			comment.setContentType(article.getType());
			CommonResponse res=apiClient.submitComment(comment);
			msg.what=1;
			msg.obj=res;
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Shows the loading dialog, records the read and starts the detail request; the handler closes
	 * the dialog when the result arrives.
	 */
	private void loadArticleDeailData () {
		
		this.loadingDialog = new LoadingDialog(this);//用于显示加载滚动条
		this.loadingDialog.show();
		
		// 记录阅读日志
		ReadInfoDao.instance().logRead(article.getId());
		
		// Must exist before the thread below starts, since the thread posts through it.
		this.loadHandler = new LoadArticleDeailDataHandler();
		
		new Thread(new Runnable() {
			public void run() {
				
				// Blocking network call on the worker thread; the id check below calls getId on
				// the returned object.
				Article articleDetail = apiClient.loadArticleDeatil(article.getId());
				
				Message message = loadHandler.obtainMessage(0);
				// A detail with an empty id counts as "not found" and is sent as null.
				if (StringUtils.isNullOrEmpty(articleDetail.getId())) {
					message.obj = null;
				}else{
					message.obj = articleDetail;
				}
				// Delivers the message to loadHandler on the main thread.
				message.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Toggles on article.isFavorite, which initView set from the database.
	 */
	private class FavoriteBtnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			// 已收藏，取消收藏
			if (article.isFavorite()){
				// 设置收藏的数据
				Favorite favorite = new Favorite ();
				favorite.setContentId(article.getId());
				favorite.setChannelId(article.getChannelId());
				// Removal sets only the content id and channel id on the Favorite.
				favoriteDao.remove(favorite);
				article.setFavorite(false);
				footbarFavoriteBtn.setImageResource(R.drawable.widget_bar_favorite);
				return;
			}
			
			// 设置收藏的数据
			Favorite favorite = new Favorite ();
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
			
			// Stores a copy of the article's display fields, so the saved entry carries its own
			// title, image and dates.
			favoriteDao.save(favorite);
			
			article.setFavorite(true);
			
			footbarFavoriteBtn.setImageResource(R.drawable.widget_bar_favorite2);
		}
		
	}
	
	/**
	 * Called with silent false and a null platform, so no platform is set on the share.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// 标题
		oks.setTitle(article.getTitle());
		// 标题的网络链接
		oks.setTitleUrl(getString(R.string.share_title_url));
		// 分享文本
		oks.setText(article.getDescription());
		//分享本地图片
		String localTitleImg = article.getLocalTitleImg();
		// The local image path and the image URL are each set only when non-blank; both can be
		// set.
		if(StringUtils.isNotBlank(localTitleImg)){
			oks.setImagePath(localTitleImg);
		}
		//分享网络图片
		String titleImgUrl = article.getTitleImg();
		if(StringUtils.isNotBlank(titleImgUrl)){
			oks.setImageUrl(titleImgUrl);
		}
		
		// 分享链接
		oks.setUrl(getString(R.string.share_title_url));
		// 对这条分享的评论
		oks.setComment("很好！");
		// 分享此内容的网站名称
		oks.setSite("青海通");
		// 分享此内容的网站地址
		oks.setSiteUrl(getString(R.string.share_title_url));
		
		// 位置信息
		LocationClient locationClient = ((LiNewsAppMain) getApplication()).getLocationClient();
		// Without a location fix yet the share goes out without place and coordinates.
		BDLocation location = locationClient.getLastKnownLocation();
		if (location != null) {
			String cityName = location.getCity();
			String street = location.getStreet();

			oks.setVenueName(cityName);
			oks.setVenueDescription(street);
			// 纬度
			float latitude =  Float.parseFloat(Double.toString(location.getLatitude()));
			oks.setLatitude(latitude);
			// 经度
			float longitude = Float.parseFloat(Double.toString(location.getLongitude()));
			oks.setLongitude(longitude);
		}

		// 是否直接分享（true则直接分享）
		oks.setSilent(silent);
		// A null platform leaves the target platform unset.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		
		oks.show(this);
	}
	
	/**
	 * Shows a downloaded image in the ImageView of the page that started it; onStart, onLoading
	 * and onFailure do nothing.
	 */
	private class DownloadImageCallBack extends RequestCallBack<File> {
		
		private ImageView imageIv;
		
		private String imgId;
		
		private int index;
		
		public DownloadImageCallBack(ImageView imageIv, String imgId,  int index) {
			// The "imgN" id is passed to the superclass as the request's user tag.
			super(imgId);
			this.imgId = imgId;
			this.index = index;
			this.imageIv = imageIv;
		}

		@Override
		public void onStart() {
			//目前照片不用显示进度
		}
		
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// Displays from the path given in the response, not from the name the loop computed.
			String fileFullName = responseInfo.result.getPath();
			bitmapUtils.display(imageIv, fileFullName);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}

	}
}
