/*
 * Runs the app's main screen, with left and right sliding menus, a region picker, a night-mode
 * overlay, a network status banner and an update flow. onCreate builds the sliding menu, which
 * creates mainMenuFragment, and starts a version check. onResume then reloads the regions, binds
 * the views, applies night mode and registers the network observer. The update path runs from
 * CheckVersionThread to CheckVersionHandler, then to updateVersion and DownloadRequestCallBack.
 * That path shares the handler, isDownloading, downLoadAlertDialog and the progress views, so the
 * dialog must exist before any download callback fires.
 */
package com.lordavio.linews.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppManager;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.adapter.RegionListAdapter;
import com.lordavio.linews.dao.RegionDao;
import com.lordavio.linews.model.Region;
import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.log.LogUtil;
import com.lordavio.netstate.NetChangeObserver;
import com.lordavio.netstate.NetWorkUtil;
import com.lordavio.netstate.NetworkStateReceiver;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.StringUtils;
import com.lordavio.view.slidingmenu.SlidingMenu;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseSlidingActivity {
	/** 上次按返回键的时间 */
	private long mBackTime = -1;

	protected MainMenuFragment mainMenuFragment;
	/** 侧滑菜单 */
	private SlidingMenu slidingMenu = null;
	/** 首页菜单按钮 */
	private ImageButton mainMenuBtn = null;
	/** 用户信息按钮 */
	private ImageButton accountMenuBtn = null;
	/** 网络状态 */
	private LinearLayout netStatusLl = null;

	private Config preferenceConfig = null;

	private int currentMainMenuId = 0;

	/** 地区按钮 */
	private LinearLayout regionLayout = null;
	/** 地区 */
	private TextView regionTv;
	/** 地区内容 */
	private PopupWindow regionWindow;
	/** 地区Dao */
	private RegionDao regionDao = null;
	/** 地区列表 */
	private List<Region> regions = null;

	// 纯夜间模式
	private TextView nightModelTv = null;

	private WindowManager mWindowManager;

	/**
	 * Singleton client used only by CheckVersionThread for the update query.
	 */
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();

	/** 版本检测更新 */
	private CheckVersionHandler checkVersionHandler = null;

	private AlertDialog downLoadAlertDialog;

	/** 下载进度 */
	private ProgressBar downloadPb = null;

	/** 下载进度显示文字 */
	private TextView progressTv = null;

	/** 下载句柄 */
	private HttpHandler<?> handler;

	/** 是否正在下载 true，正在下载、false，未下载 */
	private boolean isDownloading = false;

	/** 网络监听 */
	private MainNetChangeObserver mainNetChangeObserver = new MainNetChangeObserver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before onResume, because initView dereferences the mainMenuFragment that
		// it assigns.
		initSlidingMenu(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// Built on the main thread before the thread starts, so the thread's messages are handled
		// on the UI thread and the field is never null when it reads it.
		checkVersionHandler = new CheckVersionHandler(this);

		CheckVersionThread checkVersionThread = new CheckVersionThread();
		// The network check runs off the UI thread, once per activity creation.
		checkVersionThread.start();
	}



	/**
	 * When the preference is on, it adds a full-screen black overlay at 0x99 alpha to the window
	 * manager. Any earlier overlay is removed first, so repeated onResume calls do not stack
	 * views. When the preference is off, the overlay is only made transparent and stays attached
	 * until onDestroy.
	 */
	public void setNightModel() {
		// 读取配置，设置晚上模式
		preferenceConfig = PreferenceConfig.getPreferenceConfig(this);
		preferenceConfig.loadConfig();
		boolean isNightModel = preferenceConfig.getBoolean("pref_night_model",
				false);

		if (isNightModel) {
			// Not focusable and not touchable, so input passes through the overlay to the
			// activity.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			// 放在底下
			lp.gravity = Gravity.BOTTOM;
			lp.y = 10;

			if (nightModelTv != null) {
				mWindowManager.removeViewImmediate(nightModelTv);
			}

			nightModelTv = new TextView(this);
			nightModelTv.setBackgroundColor(0x99000000);
			mWindowManager.addView(nightModelTv, lp);
		} else {
			if (nightModelTv != null) {
				nightModelTv.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The overlay belongs to the window manager, not the activity layout, so it must be
		// removed by hand here.
		if (nightModelTv != null) {
			// 销毁WindowManager中的nightModelTv
			mWindowManager.removeView(nightModelTv);
		}
		NetworkStateReceiver.removeRegisterObserver(mainNetChangeObserver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The regions are reread on every resume, so initView and the popup both see the current
		// database contents.
		regionDao = new RegionDao(DbUtils.create(
				getApplicationContext(), LiNewsAppMain.APP_NAME));
		regions = regionDao.getAllRegion();

		initView();

		// 设置晚上模式
		setNightModel();

		// 添加网络监听广播
		// The activity's one observer is registered again on every onResume, which adds it only
		// once, and unregistered in onDestroy.
		NetworkStateReceiver.registerObserver(mainNetChangeObserver);
	}

	/**
	 * regionLayout is assigned in initView, so this works only after the first onResume.
	 */
	public void setRegionVisibility(int visiblity) {
		regionLayout.setVisibility(visiblity);
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		mainMenuFragment.setMainActivity(this);
		// 首页菜单
		mainMenuBtn = (ImageButton) findViewById(R.id.home_menu_btn);
		accountMenuBtn = (ImageButton) findViewById(R.id.account_menu_btn);
		netStatusLl = (LinearLayout) findViewById(R.id.netStatusLl);

		regionLayout = (LinearLayout) findViewById(R.id.regionLayout);
		regionTv = (TextView) findViewById(R.id.regionTv);

		// 读取配置，设置地区信息
		preferenceConfig = PreferenceConfig.getPreferenceConfig(this);
		preferenceConfig.loadConfig();
		// The default "-1" passes isNotBlank, so the lookup always runs. An id with no matching
		// region shows the "all" label.
		String regionId = preferenceConfig.getString("pref_region_id", "-1");
		if (StringUtils.isNotBlank(regionId)) {
			Region region = regionDao.getById(regionId);
			if (region != null) {
				regionTv.setText(region.getShortName());
			} else {
				regionTv.setText("全部");
			}
		}

		mainMenuBtn.setOnClickListener(new OnClickListener() { // 左菜单

					@Override
					public void onClick(View v) {
						showMenu();
					}
				});

		accountMenuBtn.setOnClickListener(new OnClickListener() { // 右菜单

					@Override
					public void onClick(View v) {
						showSecondaryMenu();
					}
				});

		netStatusLl.setOnClickListener(new OnClickListener() { // 网络状态点击

					@Override
					public void onClick(View v) {
						/* 判断手机系统的版本！如果API大于10 就是3.0+ */
						if (Build.VERSION.SDK_INT > 10) {
							startActivity(new Intent(
									Settings.ACTION_SETTINGS));
						} else {
							startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				});

		// 设置显示地区按钮
		regionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegionWindow();
			}
		});

	}

	/**
	 * 显示地区提示框
	 */
	public void showRegionWindow() {
		// The popup and its list are rebuilt on every click, using the regions list loaded in
		// onResume.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.region_dialog, null);
		ListView regionLv = (ListView) layout.findViewById(R.id.regionLv);

		RegionListAdapter adapter = new RegionListAdapter(this);
		adapter.setRegionList(regions);
		regionLv.setAdapter(adapter);

		TerminalInfo terminalInfo = ((LiNewsAppMain) getApplication())
				.getTerminalInfo();

		regionWindow = new PopupWindow(this);
		// The popup is sized from the screen. For example, 1080x1920 gives 1080/4 = 270 wide and
		// 1920*0.45 = 864 high.
		regionWindow.setWidth(terminalInfo.getScreenWidth() * 1 / 4);
		regionWindow.setHeight(Double.valueOf(
				terminalInfo.getScreenHeight() * 0.45).intValue());
		// 点击其他地方消失
		regionWindow.setOutsideTouchable(true);
		// 获取焦点
		regionWindow.setFocusable(true);
		regionWindow.setAnimationStyle(R.anim.fade_out);
		// 设置PopupWindow的View
		regionWindow.setContentView(layout);

		// 显示PopupWindow
		regionWindow
				.showAsDropDown(findViewById(R.id.regionLayout), 0, 0);

		// This config instance is captured by the item listener below, which writes the chosen
		// region id to it.
		preferenceConfig = PreferenceConfig.getPreferenceConfig(this);
		preferenceConfig.loadConfig();

		regionLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// position indexes regions directly, because it is the same list handed to the
				// adapter.
				regionTv.setText(regions.get(position).getShortName());
				// 隐藏PopupWindow
				regionWindow.dismiss();
				// 配置文件记录选中的地区
				preferenceConfig.setString("pref_region_id", regions.get(position).getId());
				// 如果存在新闻页，则调用onResume刷新
				if (mainMenuFragment.getFragments().get("news") != null) {
					((Fragment) mainMenuFragment.getFragments()
							.get("news")).onResume();
				}
				regionWindow = null;
			}
		});
	}

	/**
	 * 初始化侧滑菜单
	 * 
	 * @param savedInstanceState
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		// set the Behind View
		setBehindContentView(R.layout.main_menu_frame);
		// A fresh fragment is created only on first creation; on recreation the restored one is
		// reused so the menu is not added twice.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mainMenuFragment = new MainMenuFragment();
			t.replace(R.id.menu_frame, mainMenuFragment);
			t.commit();
		} else {
			mainMenuFragment = (MainMenuFragment) this
					.getSupportFragmentManager().findFragmentById(
							R.id.menu_frame);
		}
		// customize the SlidingMenu
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setMenu(R.layout.main_menu_frame,
				SlidingMenu.LEFT);
		slidingMenu.setShadowDrawable(null, SlidingMenu.LEFT);
		slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width_left,
				SlidingMenu.LEFT);

		slidingMenu.setMenu(R.layout.user_menu_frame,
				SlidingMenu.RIGHT);
		slidingMenu.setShadowDrawable(null, SlidingMenu.RIGHT);
		slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width_right,
				SlidingMenu.RIGHT);
		slidingMenu.setFadeDegree(0.00f);

		// 设置触摸模式
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// set the Above View
		Fragment newsFragment = new ImgTextContenttFragment();
		mainMenuFragment.getFragments().put("news", newsFragment);
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, newsFragment).commit();

		// set the Behind View
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame_two, new UserMenuFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the right-hand menu and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!getSlidingMenu().isSecondaryMenuShowing()) {
				showSecondaryMenu();
			} else {
				showContent();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() { // 双击返回键 推出应用
		long nowTime = System.currentTimeMillis();
		// Presses at 10000 and 11500 ms differ by 1500, so the app exits. Presses at 10000 and
		// 12500 differ by 2500, so the toast shows again and the timer resets.
		if ((nowTime - mBackTime) >= 2000) {
			mBackTime = nowTime;// 记录当前按键时间
			String appName = getResources().getString(R.string.app_name);
			Toast.makeText(getApplicationContext(), "再按一次退出" + appName, Toast.LENGTH_SHORT)
					.show();// 提示用户再按一次推出程序
		} else { // 关闭应用
			AppManager.getAppManager().AppExit(this);
		}
	}

	public int getCurrentMainMenuId() {
		return currentMainMenuId;
	}

	public void setCurrentMainMenuId(int currentMainMenuId) {
		this.currentMainMenuId = currentMainMenuId;
	}

	/**
	 * 更新版本
	 * 
	 * @param downloadUrl
	 */
	private void updateVersion(String downloadUrl) {
		// The dialog is created first because DownloadRequestCallBack writes into downloadPb and
		// progressTv.
		showProgressDialog();
		HttpUtils httpUtils = new HttpUtils();

		DownloadRequestCallBack requestCallBack = new DownloadRequestCallBack(
				LiNewsAppMain.APP_NAME);
		String cachePath = LiNewsAppMain.DEFAULT_CACHE_ROOT;
		// The timestamp prefix gives each download a new path under the cache root.
		String fileName = cachePath + System.currentTimeMillis()
				+ LiNewsAppMain.APP_NAME + ".apk";
		handler = httpUtils.download(downloadUrl, fileName,
				true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
				true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
				requestCallBack);
		isDownloading = true;
	}

	/**
	 * 显示下载对话框
	 * 
	 * @Title: showProgressDialog
	 */
	private void showProgressDialog() {

		View layout = getLayoutInflater().inflate(R.layout.download_dialog,
				null);

		TerminalInfo terminalInfo = ((LiNewsAppMain) getApplication())
				.getTerminalInfo();

		// The dialog content is at least 90 percent of the screen width.
		layout.setMinimumWidth(Double.valueOf(
				terminalInfo.getScreenWidth() * 0.9).intValue());

		downloadPb = (ProgressBar) layout.findViewById(R.id.downloadPb);
		progressTv = (TextView) layout.findViewById(R.id.progressTv);

		downLoadAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.Dialog)).create();
		downLoadAlertDialog.setTitle("版本升级");
		downLoadAlertDialog.setView(layout);

		// Cancelling the dialog stops the transfer only when a download is marked as running.
		downLoadAlertDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 停止下载
				if (isDownloading) {
					handler.stop();
				}
			}
		});
		downLoadAlertDialog.show();
	}

	/**
	 * 版本通知
	 * 
	 */
	private class CheckVersionThread extends Thread {
		@Override
		public void run() {
			// Success with a non-blank updateURL sends code 0 with the URL. Success without one
			// sends code 1. Failure sends code 2. Each branch carries a message string.
			CommonResponse checkVersionResp = apiClient.checkVersion();
			Message message;
			if (checkVersionResp.getSuccess()) {
				Map<String, String> version = (Map<String, String>) checkVersionResp
						.getData();
				// The null check comes first, so isNotBlank never sees a missing key.
				if (version.get("updateURL") != null
						&& StringUtils.isNotBlank(version.get("updateURL"))) {
					message = checkVersionHandler.obtainMessage(0);
					message.obj = version.get("updateURL");
				} else {
					message = checkVersionHandler.obtainMessage(1);
					message.obj = "您使用的已经是最新版本，无需更新。";
				}
			} else {
				message = checkVersionHandler.obtainMessage(2);
				message.obj = "版本检查失败！请稍后重试。";
			}
			// The message is delivered to CheckVersionHandler on the main thread.
			message.sendToTarget();
		}
	}

	/**
	 * 版本检测处理
	 * 
	 */
	private class CheckVersionHandler extends Handler {
		private final Context context;

		public CheckVersionHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only code 0 has a case; codes 1 and 2 match no case in this switch.
			switch (msg.what) {
			case 0:
				final String downloadUrl = (String) msg.obj;

				// context is the activity, which the dialog needs as its window owner.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						context, R.style.Dialog);
				alertDialog.setMessage("有新版本，现在下载更新吗?");
				alertDialog.setIcon(R.drawable.ic_launcher);

				alertDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming starts updateVersion with the URL captured from the
								// message.
								updateVersion(downloadUrl);
							}
						});

				alertDialog.setNegativeButton("取消", null);
				alertDialog.show();
				break;
			}
		}
	}

	/**
	 * 版本下载回调
	 * 
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		public DownloadRequestCallBack(String appName) {
			super(appName);
		}

		@Override
		public void onStart() {
			UIHelper.ToastMessage(MainActivity.this, "开始下载...");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The flag is already true from updateVersion, so cancelling the dialog before the first
			// progress callback stops the download too.
			isDownloading = true;
			// The byte counts are narrowed to int for the progress bar's range.
			downloadPb.setMax(Long.valueOf(total).intValue());
			downloadPb.setProgress(Long.valueOf(current).intValue());
			// Percentage is computed in long before narrowing, e.g. current 512000 of total
			// 2048000 gives 25. An unknown total of 0 shows 0.
			int progress = total > 0 ? Long.valueOf(current * 100 / total).intValue() : 0;
			LogUtil.d(TAG, progress + "%");
			progressTv.setText(progress + "%");
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// The dialog is dismissed and the flag cleared before the file check, so a later
			// cancel cannot stop a finished handler.
			downLoadAlertDialog.dismiss();
			isDownloading = false;
			File apkfile = new File(responseInfo.result.getPath());
			// The APK is kept only when matchesInstalledPackage accepts it. A rejected file is
			// deleted and a failure toast is shown.
			if (apkfile.exists() && !matchesInstalledPackage(apkfile)) {
				apkfile.delete();
				UIHelper.ToastMessage(MainActivity.this, "下载失败。");
			} else if (apkfile.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A file URI with the package-archive MIME type hands the APK to the system
				// installer. NEW_TASK is added to the intent.
				intent.setDataAndType(
						Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The dialog is closed and the flag cleared, so a later cancel does nothing.
			downLoadAlertDialog.dismiss();
			isDownloading = false;
			UIHelper.ToastMessage(MainActivity.this, "下载失败。");
		}

		/**
		 * This returns false when the archive cannot be parsed, carries no signatures, has a
		 * different package name, or the installed package is not found. Otherwise it compares
		 * both signature arrays element by element with Arrays.equals.
		 */
		private boolean matchesInstalledPackage(File apkFile) {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(
					apkFile.getPath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			try {
				PackageInfo installedInfo = pm.getPackageInfo(
						getPackageName(), PackageManager.GET_SIGNATURES);
				return Arrays.equals(installedInfo.signatures,
						archiveInfo.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	/** 网络监听 */
	private class MainNetChangeObserver extends NetChangeObserver {
		@Override
		public void onConnect(NetWorkUtil.NetType type) {
			super.onConnect(type);
			// Connecting hides the offline banner, and disconnecting in onDisConnect below shows
			// it again. Tapping the banner opens settings.
			netStatusLl.setVisibility(View.GONE);
		}

		@Override
		public void onDisConnect() {
			super.onDisConnect();
			netStatusLl.setVisibility(View.VISIBLE);
		}
	}
}
