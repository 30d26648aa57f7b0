/*
 * Shows a splash screen, loads a cached or downloaded index image, and asks the server whether
 * access is allowed before syncing local data. onResume runs that access check on a background
 * thread and posts the result to accessEnableValidatehandler. That handler either calls
 * mainProcess or shows a restart button that repeats the check. mainProcess, on a worker thread,
 * uploads access and crash info, syncs favorites, and refreshes the stored channel and region
 * lists when their versions are outdated. It then tells DataProcessHandler whether local channels
 * exist, which either offers network settings or, after a delay, opens the guide or main screen.
 * The network observer registered in onCreate reruns mainProcess on each reconnect until that
 * handler receives message 1.
 */
package com.lordavio.linews.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppManager;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.ChannelDao;
import com.lordavio.linews.dao.RegionDao;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.model.Region;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.log.LogUtil;
import com.lordavio.netstate.NetChangeObserver;
import com.lordavio.netstate.NetWorkUtil;
import com.lordavio.netstate.NetworkStateReceiver;
import com.lordavio.utils.FileUtils;
import com.lordavio.utils.ImageUtils;
import com.lordavio.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

public class SplashActivity extends BaseActivity {

	/**
	 * Delay in milliseconds, 1000, between DataProcessHandler receiving message 1 and leaving the
	 * splash screen.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	private Config preferenceConfig = null;
	private SplashNetChangeObserver splashNetChangeObserver = null;

	private ApiClientImpl apiClient = ApiClientImpl.getInstance();

	private ImgLoadHandler imgLoadHandler = null;
	private DataProcessHandler dataProcessHandler = null;

	private Button restartBtn = null;
	private ImageView indexImgIv = null;

	private BitmapUtils bitmapUtils = null;
	private ChannelDao channelDao = null;
	private RegionDao regionDao = null;
	private Dialog alertDialog = null;

	private LocationClient locClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "开始启动闪屏界面.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		LiNewsAppMain.instance().init();
		preferenceConfig = PreferenceConfig
				.getPreferenceConfig(this.getApplication());
		// loadConfig runs before getBoolean below reads pref_first_run.
		preferenceConfig.loadConfig();

		restartBtn = (Button) findViewById(R.id.btnRestart);

		splashNetChangeObserver = new SplashNetChangeObserver();
		// Stays registered until DataProcessHandler gets message 1, so every reconnect before then
		// starts mainProcess again.
		NetworkStateReceiver.registerObserver(splashNetChangeObserver);

		boolean isFirstRun = preferenceConfig.getBoolean(
				"pref_first_run", true);

		DbUtils dbUtils = DbUtils.create(getApplicationContext(),
				LiNewsAppMain.APP_NAME);
		// The flag defaults to true when the key is absent, so a fresh install creates the
		// Favorite table; a DbException is only logged and startup continues.
		if (isFirstRun) {
			try {
				dbUtils.createTableIfNotExist(Favorite.class);
			} catch (DbException e) {
				LogUtil.e(TAG, "", e);
			}
		}
		channelDao = new ChannelDao(dbUtils);
		regionDao = new RegionDao(dbUtils);
		bitmapUtils = new BitmapUtils(getBaseContext(),
				LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.splash);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.splash);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		indexImgIv = (ImageView) findViewById(R.id.indexImgIv);
		// The image request starts now and runs alongside the access check started in onResume.
		loadImage();

		locClient = ((LiNewsAppMain) this.getApplication()).getLocationClient();
		// Options are applied to the shared client before start() is called.
		setLocationOption();
		locClient.start();

	}

	@Override
	public void onBackPressed() {
		// Back is passed to AppManager.AppExit instead of the default finish of this screen.
		AppManager.getAppManager().AppExit(this);
	}

	@Override
	protected void onResume() {
		// The check blocks on the network, so it runs off the main thread; message 0 means allowed
		// and 1 means denied. Every resume repeats it, including a return from the settings
		// screen.
		new Thread() {
			@Override
			public void run() {
				final boolean accessEnable = apiClient.accessEnableValidate();
				if (accessEnable) {
					accessEnableValidatehandler.sendEmptyMessage(0);
				} else {
					accessEnableValidatehandler.sendEmptyMessage(1);
				}
			}

		}.start();
		super.onResume();
	}

	/**
	 * 配置LocationClient类
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setServiceName("com.baidu.location.service_v3.3");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		option.setScanSpan(0);
		option.setPriority(2);
		option.setPoiNumber(10);
		option.disableCache(true); // 禁止启用缓存定位
		locClient.setLocOption(option);
	}

	/**
	 * Can run several times, from the access handler and from each onConnect; each call replaces
	 * dataProcessHandler and starts a separate worker.
	 */
	private void mainProcess() {
		// 隐藏restartBtn
		restartBtn.setVisibility(View.INVISIBLE);
		dataProcessHandler = new DataProcessHandler();
		new Thread(new Runnable() {
			List<Channel> channels = null;
			List<Region> regions = null;

			@Override
			public void run() {
				JSONObject data = null;
				// Steps run in order on this worker: access info, pending crash log, favorites,
				// channel sync, region sync, then the readiness check.
				apiClient.submitAccessInfo();
				boolean errorFileExist = FileUtils
						.checkFilePathExists(LiNewsAppMain.DEFAULT_CRASH_CACHE_PATH);
				// A crash log from an earlier run is sent when not blank and deleted in either
				// case, so the same file is not read on the next start.
				if (errorFileExist) {
					String msg = FileUtils
							.read(LiNewsAppMain.DEFAULT_CRASH_CACHE_PATH);
					if (StringUtils.isNotBlank(msg)) {
						apiClient.submitException(msg);
					}
					FileUtils.deleteFileWithPath(LiNewsAppMain.DEFAULT_CRASH_CACHE_PATH);
				}

				apiClient.synchronizeFavorite();

				// With no stored version the server is asked with -1, so a first run compares
				// against -1.
				Integer channelVersion = preferenceConfig.getInt(
						"pref_channel_version", -1);
				data = apiClient.checkChannelUpdate(channelVersion);
				LogUtil.d(TAG, String.valueOf(data));
				// A null response, a missing needUpdate key or a false value skips the update and
				// keeps the stored channels.
				if (data!=null && data.containsKey("needUpdate") && data.getBoolean("needUpdate")) {
					channels = apiClient.loadChannelList("00");
					if (channels != null && !channels.isEmpty()) {
						// 数据库中更新栏目信息
						channelDao.deleteByParentId("00");
						for (Channel channel : channels) {
							channelDao.save(channel);
						}
						// The version is saved only with the list, so a failed or empty download
						// is tried again by the next sync.
						preferenceConfig.setInt("pref_channel_version",
								data.getIntValue("version"));
					}
				}

				Integer regionVersion = preferenceConfig.getInt(
						"pref_region_version", -1);
				data = apiClient.checkRegionUpdate(regionVersion);
				LogUtil.d(TAG, String.valueOf(data));
				if (data!=null && data.containsKey("needUpdate") && data.getBoolean("needUpdate")) {
					regions = apiClient.loadRegionList("63");
					if (regions != null && !regions.isEmpty()) {
						// 数据库中更新地区信息
						regionDao.deleteAllRegion();
						// After deleteAllRegion the invalid region is saved first, ahead of every
						// downloaded region.
						regionDao.save(Region.getInvalidRegion()); // 手动添加选择下拉框中的 选择...
						for (Region region : regions) {
							regionDao.save(region);
						}
						// As with channels, the version is stored only after a non-empty list was
						// saved.
						preferenceConfig.setInt("pref_region_version",
								data.getIntValue("version"));
					}

				}
				// Readiness depends on channels under "0001" in the local database, not on this
				// sync, so data saved by an earlier run is enough to continue offline.
				channels = channelDao.getByParentId("0001");
				Message message = null;
				if (channels != null && !channels.isEmpty()) {
					message = dataProcessHandler.obtainMessage(1);
					message.sendToTarget();
				} else if (!NetWorkUtil.isNetworkConnected(SplashActivity.this
						.getApplicationContext())) {
					message = dataProcessHandler.obtainMessage(0);
					message.sendToTarget();
				}
			}

		}).start();
	}

	private void loadImage() {
		// 启动线程向服务器请求首页图片地址.
		imgLoadHandler = new ImgLoadHandler();
		// The index image URL is fetched off the main thread and handed to ImgLoadHandler as
		// message 0; it may be blank.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = imgLoadHandler.obtainMessage(0);
				String imgUrl = apiClient.getIndexImg();
				message.obj = imgUrl;
				message.sendToTarget();
			}
		}).start();
	}

	private class ImgLoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String imageUrl = (String) msg.obj; // 获取服务器返回的图片地址.
				if (StringUtils.isNotBlank(imageUrl)) {
					HttpUtils httpUtils = new HttpUtils();
					String filePath = LiNewsAppMain.DEFAULT_IMG_CACHE_PATH;
					// The cache file is named after the URL's file name, so a URL whose file was
					// downloaded before is shown from disk without a request.
					String fileFullPath = filePath + FileUtils.getFileName(imageUrl);
					if (FileUtils.isFileExist(fileFullPath)) {
						Bitmap bitmap = ImageUtils
								.getBitmapByPath(fileFullPath);
						Drawable drawable = ImageUtils
								.bitmapToDrawable(bitmap);
						indexImgIv.setImageDrawable(drawable);
						indexImgIv.invalidate();
					} else {
						// A successful download is decoded and shown; onFailure does nothing, so
						// the view keeps its current image.
						httpUtils.download(imageUrl, fileFullPath,
								new RequestCallBack<File>() {
							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								Bitmap bitmap = ImageUtils
										.getBitmapByPath(responseInfo.result
												.getAbsolutePath());
								Drawable drawable = ImageUtils
										.bitmapToDrawable(bitmap);
								indexImgIv.setImageDrawable(drawable);
								indexImgIv.invalidate();

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message 0 starts mainProcess. Message 1 shows the restart button, whose click repeats the
	 * same check on a new thread and posts back here, so retries continue until access is granted.
	 */
	private Handler accessEnableValidatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0: {
					mainProcess();
					break;
				}
				case 1: {
					restartBtn.setVisibility(View.VISIBLE);
					// setOnClickListener replaces the previous listener, so repeated failures
					// leave one listener on the button.
					restartBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							new Thread() {
								@Override
								public void run() {
									final boolean accessEnable = apiClient
											.accessEnableValidate();
									if (accessEnable) {
										accessEnableValidatehandler
												.sendEmptyMessage(0);
									} else {
										accessEnableValidatehandler
												.sendEmptyMessage(1);
									}
								}
							}.start();
						}

					});
					UIHelper.ToastMessage(SplashActivity.this,
							"网络连接失败，请检查后再试.");
					break;
				}
			}
		}
	};

	private class DataProcessHandler extends Handler {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 未联网,需要初始化,提示
				alertDialog = new AlertDialog.Builder(SplashActivity.this, R.style.Dialog).setTitle("提示")
						.setMessage("初次使用请在联网环境下运行,现在设置网络？")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// SDK_INT greater than 10 means API level 11 and above.
								if (Build.VERSION.SDK_INT> 10) { 
									// android 3.0以上
									startActivity(new Intent(Settings.ACTION_SETTINGS));
								} else{ 
									// android 3.0 以下
									startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
								}
							}
						}) .setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).create();
				alertDialog.show();
				break;
			case 1:
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				// Removing the observer here stops later reconnects from rerunning mainProcess
				// once navigation has been decided.
				NetworkStateReceiver
					.removeRegisterObserver(splashNetChangeObserver);

				// This Handler is created while handling a message on the main thread, so the
				// runnable runs there after SPLASH_DISPLAY_LENGHT milliseconds.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 判断是不是首次运行,读取SharedPreferences中的内容
						boolean isFirstRun = preferenceConfig.getBoolean(
								"pref_first_run", true);
						if (isFirstRun) {
							// 前往功能使用说明界面.
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.setClass(SplashActivity.this,GuideActivity.class);
							SplashActivity.this.startActivity(intent);
							// finish() after startActivity takes the splash screen off the back
							// stack.
							SplashActivity.this.finish();
						} else {
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.setClass(SplashActivity.this, MainActivity.class);
							SplashActivity.this.startActivity(intent);
							SplashActivity.this.finish();
						}
					}
				}, SPLASH_DISPLAY_LENGHT);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * onConnect reruns the whole sync; onDisConnect only shows a toast.
	 */
	private class SplashNetChangeObserver extends NetChangeObserver {
		@Override
		public void onConnect(NetWorkUtil.NetType netType) {
			super.onConnect(netType);
			mainProcess();
		}

		@Override
		public void onDisConnect() {
			super.onDisConnect();
			UIHelper.ToastMessage(getApplicationContext(), "没有网络连接.");
		}
	}
}
