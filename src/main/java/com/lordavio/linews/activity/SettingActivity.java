/*
 * Runs the settings screen: it binds toggles and a spinner to preference keys, shows and clears
 * the disk cache, clears saved search words, opens about, feedback and share screens, and checks
 * for app updates. The update path crosses threads: a click starts CheckVersionThread, which asks
 * the API and posts a coded Message to CheckVersionHandler on the UI thread. On confirm,
 * updateVersion builds the download dialog and starts an xUtils download whose
 * DownloadRequestCallBack drives the progress bar and then opens the APK. The download dialog,
 * progress views, isDownloading flag and download handle are fields shared by updateVersion, the
 * dialog's cancel listener and the callback.
 */
package com.lordavio.linews.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.HotWordsDao;
import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.linews.receiver.PushUtils;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.log.LogUtil;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.FileUtils;
import com.lordavio.utils.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Activity holding the preference key constants; the setting keys are read and written through
 * preferenceConfig in onCreate.
 */
public class SettingActivity extends BaseActivity {
    /**
     * 第一次运行
     */
    public static final String FIRST_RUN_KEY = "pref_first_run";

	/**
	 * 密码
	 */
	public static final String PASSWD_KEY = "pref_passwd";

	/**
	 * 记住密码
	 */
	public static final String REMEMBER_PASSWD_KEY = "pref_remember_passwd";

	/**
	 * 是否开启离线阅读功能
	 */
	public static final String WORD_MODEL_KEY = "pref_word_model";

	/**
	 * 字体大小
	 */
	public static final String FONT_SIZE_KEY = "pref_font_size";

	/**
	 * 夜间模式
	 */
	public static final String NIGHT_MODEL_KEY = "pref_night_model";

	/**
	 * 新闻推送
	 */
	public static final String MESSAGE_PUSH_KEY = "pref_message_push";

	/**
	 * 地区版本ID
	 */
	public static final String REGION_VERSION_KEY = "pref_region_version";

	/**
	 * 频道版本
	 */
	public static final String CHANNEL_VERSION_KEY = "pref_channel_version";

	/**
	 * 默认地区
	 */
	public static final String REGION_KEY = "pref_region_id";
	
	/**
	 * 登录用户ID
	 */
	public static final String LOGIN_ID_KEY = "pref_loinId";
	
	/**
	 * 首选项配置
	 */
	private Config preferenceConfig = null;

	/**
	 * 清除缓存提示内容
	 */
	private TextView clearTempDescTv = null;

	/**
	 * 版本检查Handler
	 */
	private CheckVersionHandler checkVersionHandler = null;

	/**
	 * 进度条
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * 访问网络接口
	 */
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();
	
	/**
	 * 下载进度条
	 */
	private ProgressBar downloadPb = null;
	
	/**
	 * Percentage label in the download dialog; set in showProgressDialog and rewritten on every
	 * onLoading call.
	 */
	private TextView progressTv = null;
	
	/**
	 * 是否正在下载
	 */
	private boolean isDownloading = false;
	
	/**
	 * 下载任务句柄，用于取消下载
	 */
	private HttpHandler<?> handler; 
	
	/**
	 * Download dialog; it is dismissed on success or failure, and cancelling it stops a running
	 * download.
	 */
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView; the
		// title layout is installed with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("设置");
		title.getPaint().setFakeBoldText(true);
		//返回
		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		//配置文件
		preferenceConfig = PreferenceConfig.getPreferenceConfig(getApplication());
		
		//加载配置信息
		preferenceConfig.loadConfig();
		
		//离线阅读
		ToggleButton wordModelTb = (ToggleButton) findViewById(R.id.wordModelTb);
		// A missing key reads as false, so offline reading starts off.
		wordModelTb.setChecked(preferenceConfig.getBoolean(WORD_MODEL_KEY, false));
		wordModelTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferenceConfig.setBoolean(WORD_MODEL_KEY, isChecked);
				
			}
		});
		
		//字体大小
		Spinner fontSizeSpinner = (Spinner)findViewById(R.id.fontSizeSpinner);
		// The stored value is a spinner position, not a font size; with no stored value position 1
		// is selected.
		int currentFontSizeIndex = preferenceConfig.getInt(FONT_SIZE_KEY, 1);
		fontSizeSpinner.setSelection(currentFontSizeIndex);
		fontSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Any selection, including the one caused by the initial setSelection, is written
				// back as the position.
				preferenceConfig.setInt(FONT_SIZE_KEY, position);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//夜间模式
		ToggleButton nightModelTb = (ToggleButton) findViewById(R.id.nightModelTb);
		nightModelTb.setChecked(preferenceConfig.getBoolean(NIGHT_MODEL_KEY, false));
		nightModelTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferenceConfig.setBoolean(NIGHT_MODEL_KEY, isChecked);
				// The new value is saved before setNightModel() runs.
				setNightModel();
			}
		});
		
		//消息推送
		ToggleButton messagePushTb = (ToggleButton) findViewById(R.id.messagePushTb);
		// Push defaults to on when the key was never written.
		messagePushTb.setChecked(preferenceConfig.getBoolean(MESSAGE_PUSH_KEY, true));
		messagePushTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferenceConfig.setBoolean(MESSAGE_PUSH_KEY, isChecked);
				if(isChecked) {
					// The connection check keeps a bind from being repeated; the API key is read
					// by PushUtils.getMetaValue under the name api_key.
					if (!PushManager.isConnected(getApplicationContext())) {
						//绑定百度云服务
						PushManager.startWork(getApplicationContext(), 
												0, 
												PushUtils.getMetaValue(getApplicationContext(), "api_key"));
					}
				} else {
					if (PushManager.isConnected(getApplicationContext())) {
						PushManager.stopWork(getApplicationContext());
					}
				}
				
			}
		});
		
		//获取当前磁盘缓存
		String cachePath = LiNewsAppMain.DEFAULT_CACHE_ROOT;
		// The size is measured once here and measured again only after a clear.
		long size = FileUtils.getDirSize(new File(cachePath));
		String cacheSizeStr = FileUtils.formatFileSize(size);
		clearTempDescTv = (TextView)findViewById(R.id.clearTempDescTv);
		clearTempDescTv.setText("当前缓存：" + cacheSizeStr);
		
		//清除缓存
		View clearTempLayout = findViewById(R.id.clearTempLayout);
		clearTempLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String cachePath = LiNewsAppMain.DEFAULT_CACHE_ROOT;
				// Each entry directly under the cache root is removed, directories through
				// deleteDirectory and plain files through deleteFile.
				List<String> files = FileUtils.listPath(cachePath);
				for (String file : files) {
					File newPath = new File(file);
					if(newPath.isDirectory()) {
						FileUtils.deleteDirectory(file);
					} else {
						FileUtils.deleteFile(file);
					}
				}
				// The wipe also removes the image, request and avatar cache directories, so they
				// are created again for later writes.
				FileUtils.createPath(LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
				FileUtils.createPath(LiNewsAppMain.DEFAULT_REQ_CACHE_PATH);
				FileUtils.createPath(LiNewsAppMain.DEFAULT_AVATAR_IMG_CACHE_PATH);
				
				// The new size counts the recreated empty directories, so the label may not read
				// exactly zero.
				long size = FileUtils.getDirSize(new File(cachePath));
				String cacheSizeStr = FileUtils.formatFileSize(size);
				UIHelper.ToastMessage(getApplicationContext(), "缓存清理成功！");
				clearTempDescTv.setText("当前缓存：" + cacheSizeStr); 
			}
		});
		
		//清除历史搜索
		View clearHistoryLayout = findViewById(R.id.clearHistoryLayout);
		clearHistoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A DbUtils handle on the database named APP_NAME is opened on each click and all
				// stored hot words are deleted.
				HotWordsDao hotWordsDao = new HotWordsDao(DbUtils.create(getApplicationContext(), 
																			LiNewsAppMain.APP_NAME));
				hotWordsDao.deleteAllHotWords();
				UIHelper.ToastMessage(getApplicationContext(), "历史检索关键字清理成功！");
			}
		});
		
		//关于
		View aboutLayout = findViewById(R.id.aboutLayout);
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showAbout(SettingActivity.this);
			}
		});
		
		//反馈
		View feedbackLayout = findViewById(R.id.feedbackLayout);
		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showFeedBack(SettingActivity.this);
			}
		});
		
		//推荐
		View recommendLayout = findViewById(R.id.recommendLayout);
		recommendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plain-text ACTION_SEND wrapped in a chooser titled with the app name plus "推荐",
				// so the user picks the sharing app.
				Intent intent = new Intent(Intent.ACTION_SEND); // 启动分享发送的属性 
				intent.setType("text/plain"); // 分享发送的数据类型 
				String recommendContent = getResources().getString(R.string.recommend_content);
				intent.putExtra(Intent.EXTRA_TEXT, recommendContent);
				String appName = getResources().getString(R.string.app_name);
				Intent dlgIntent = Intent.createChooser(intent, appName + "推荐");
				startActivity(dlgIntent);
			}
		});
		
		//版本更新
		View versionUpdateLayout = findViewById(R.id.versionUpdateLayout);
		versionUpdateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is indeterminate and cancelable; the handler is created here on the
				// UI thread before the thread starts, because run() reads checkVersionHandler and
				// the no-argument Handler binds to the current thread's looper.
				progressDialog = ProgressDialog.show(SettingActivity.this, "", "版本检查中...", 
                        true, true);
                checkVersionHandler = new CheckVersionHandler(SettingActivity.this, progressDialog);
                CheckVersionThread checkVersionThread = new CheckVersionThread();
                checkVersionThread.start(); 
				
			}
		});
		
	}
	
	/**
	 * 
	 * <p>描述：更新最新版本<p>
	 * @param downloadUrl 下载地址
	 */
	private void updateVersion(String downloadUrl) {

		//启动下载
		showProgressDialog();
		// showProgressDialog must run first: the callback writes to downloadPb, progressTv and
		// alertDialog, which it creates.
		HttpUtils httpUtils = new HttpUtils();
		RequestCallBack<File> requestCallBack = new DownloadRequestCallBack(LiNewsAppMain.APP_NAME);
		String filePath = LiNewsAppMain.DEFAULT_CACHE_ROOT;
		// The target name is the cache root plus the current time plus APP_NAME plus ".apk"; with
		// root "/c/", time 1000 and name "A" it gives "/c/1000A.apk".
		String fileName = filePath + System.currentTimeMillis() + LiNewsAppMain.APP_NAME + ".apk";
		// The two true flags are xUtils' autoResume and autoRename; the returned handle is kept so
		// the dialog's cancel listener can stop the transfer.
		handler = httpUtils.download(downloadUrl, fileName, true, true, requestCallBack);
		isDownloading = true;
		
	}
	
	private void showProgressDialog() {
		View layout = getLayoutInflater().inflate(R.layout.download_dialog, null);
		TerminalInfo terminalInfo = ((LiNewsAppMain)getApplication()).getTerminalInfo();
		// The dialog is at least 90% of the screen width, e.g. 1080 pixels gives 972.
		layout.setMinimumWidth(Double.valueOf(terminalInfo.getScreenWidth() * 0.9).intValue());
		
		downloadPb = (ProgressBar)layout.findViewById(R.id.downloadPb);
		progressTv = (TextView)layout.findViewById(R.id.progressTv);
		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(SettingActivity.this,
				R.style.Dialog)).create();
		alertDialog.setTitle("版本升级");
		alertDialog.setView(layout);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// The transfer is stopped only while the flag says a download is in progress.
				if(isDownloading) {
					handler.stop();
				}
				
			}
		});
        alertDialog.show();
	}
	
	
	/**
	 * 检查版本线程
	 *
	 */
	private class CheckVersionThread extends Thread {
		@Override
		public void run() {
			// The network call runs on this background thread, not on the UI thread.
			CommonResponse commonResponse = apiClient.checkVersion();
			Message message = null; 
			// Message codes are 0 for a new version with its URL in obj, 1 for no update and 2 for
			// a failed check; handleMessage switches on these numbers.
			if(commonResponse.getSuccess()) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>)commonResponse.getData();
				// A missing, empty or blank updateURL is treated as no new version.
				if(map.get("updateURL") != null && StringUtils.isNotBlank(map.get("updateURL"))) {
					//发现新版本
                    message = checkVersionHandler.obtainMessage(0);
                    String downloadUrl = map.get("updateURL");
                    message.obj = downloadUrl;
				} else {
					//无新版本
					message = checkVersionHandler.obtainMessage(1);
					message.obj = "您使用的已经是最新版本，无需更新。";
				}
			} else {
				//检查版本错误
				message = checkVersionHandler.obtainMessage(2);
				message.obj = "版本检查失败！请稍后重试。";
			}
			//发送消息
            message.sendToTarget(); 
		}
	}
	
	/**
	 * 检查版本Handler类
	 *
	 */
	private class CheckVersionHandler extends Handler{
		/**
		 * Context used to build the confirm dialog and toasts; it is the activity passed in at
		 * click time.
		 */
		private final Context context;
		private final ProgressDialog progressDialog;
		
		public CheckVersionHandler(Context context, ProgressDialog progressDialog) {
			super();
			this.context = context;
			this.progressDialog = progressDialog;
		}
		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// The check dialog is dismissed first for every message, whatever its code.
			this.progressDialog.dismiss();
			switch (msg.what) {
				//有最新版本
				case 0:
					final String downloadUrl = (String)msg.obj;
					// Confirming passes the URL captured from msg.obj to updateVersion; the
					// negative button has no listener and only closes the dialog.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context, R.style.Dialog);
			        alertDialog.setMessage("有新版本，现在下载更新吗?");
			        alertDialog.setIcon(R.drawable.ic_launcher);
			        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateVersion(downloadUrl);
						}
					});
			        alertDialog.setNegativeButton("取消", null);
			        alertDialog.show();
					break;
				//无新版本
				case 1:
					// For codes 1 and 2 obj holds the text to show.
					UIHelper.ToastMessage(this.context, msg.obj.toString());
					break;
				//检查失败
				case 2:
					UIHelper.ToastMessage(this.context, msg.obj.toString());
					break;
				// Unknown codes are ignored after the dialog is dismissed.
				default:
					break;
				}
		}
	}
	/**
	 * 下载回调函数
	 *
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		public DownloadRequestCallBack(String tag) {
			// The tag passed in is APP_NAME and is only handed to the superclass.
			super(tag);
		}
		
		@Override
		public void onStart() {
			UIHelper.ToastMessage(SettingActivity.this, "开始下载...");
		}

		/* (non-Javadoc)
		 * @see com.lidroid.xutils.http.callback.RequestCallBack#onLoading(long, long, boolean)
		 */
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Each progress call marks the download as running, so cancel can stop it from the
			// first progress update on.
			isDownloading = true;
				downloadPb.setMax(Long.valueOf(total).intValue());
				downloadPb.setProgress(Long.valueOf(current).intValue());
				// Percent is current times 100 divided by total, e.g. 500 of 2000 gives 25; a
				// total of 0 or less shows 0% instead of dividing by zero.
				int per = total > 0 ? Long.valueOf((current * 100) / total).intValue() : 0;
				LogUtil.d(TAG, per + "%");
				progressTv.setText(per + "%");
		}

		/* (non-Javadoc)
		 * @see com.lidroid.xutils.http.callback.RequestCallBack#onSuccess(com.lidroid.xutils.http.ResponseInfo)
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// On success the dialog closes and the flag clears before the file is checked.
			alertDialog.dismiss();
			isDownloading = false;
			File apkfile = new File(responseInfo.result.getPath());
            if (apkfile.exists()) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                startActivity(i);
            }
		}

		/* (non-Javadoc)
		 * @see com.lidroid.xutils.http.callback.RequestCallBack#onFailure(com.lidroid.xutils.exception.HttpException, java.lang.String)
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure the dialog closes, the flag clears and the user sees a toast; the partial
			// file is left in place.
			alertDialog.dismiss();
			isDownloading = false;
			UIHelper.ToastMessage(SettingActivity.this, "下载失败。");
		}
		
	}
}
