/*
 * Sets up the application process. onCreate fixes the debug flags, picks a cache root on external
 * storage or in the internal files directory, and derives the image, avatar, request and crash
 * paths from it into static fields. init then opens the database named after APP_NAME, installs
 * the crash handler and rebuilds and saves the device record with id "1". It also starts push when
 * the preference allows, creates the location client and loads the account for the stored login
 * id. init depends on APP_NAME and the crash path, so onCreate must have run first; the getters
 * lazily rebuild the database handle and cached objects when init has not set them.
 */
package com.lordavio.linews;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.lordavio.AppMain;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.exception.CrashHandler;
import com.lordavio.linews.dao.AccountDao;
import com.lordavio.linews.dao.TerminalInfoDao;
import com.lordavio.linews.listener.LocationListenner;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.linews.receiver.PushUtils;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.service.PushMessageService;
import com.lordavio.log.LogUtil;
import com.lordavio.utils.FileUtils;
import com.lordavio.utils.SIMCardInfoUtil;
import com.lordavio.utils.StringUtils;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.TimeZone;

public class LiNewsAppMain extends AppMain
{

	/**
	 * A fixed zone, independent of the device's own time zone setting.
	 */
	public static TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");

	/**
	 * 定位服务
	 */
	public static BDLocation location = null;

	/**
	 * 缓存的路径
	 */
	public static String DEFAULT_CACHE_ROOT = "";
	/**
	 * All cache paths stay empty strings until onCreate fills them.
	 */
	public static String DEFAULT_IMG_CACHE_PATH = "";
	public static String DEFAULT_AVATAR_IMG_CACHE_PATH = "";
	public static String DEFAULT_REQ_CACHE_PATH = "";
	public static String DEFAULT_CRASH_CACHE_PATH = "";

	private DbUtils dbUtils = null;
	private TerminalInfo terminalInfo = null;

	public Account account = new Account();

	public LocationClient locationClient = null;

	@Override
	public void onCreate()
	{
		// Assigned before super.onCreate() so these flags already hold when the base class starts.
		DEBUG = true;
		STRICT_MODE = false;// 严格模式
		super.onCreate();

		// Must be set before the cache root is built, since the external root embeds it, and
		// before init names the database with it.
		APP_NAME = "linews";

		if (FileUtils.externalStorageExists())
		{
			// For an external root of /storage/emulated/0 this gives /storage/emulated/0/linews/.
			DEFAULT_CACHE_ROOT = Environment.getExternalStorageDirectory() + File.separator + APP_NAME + File.separator;
		} else
		{
			// The internal fallback adds no app-name folder because getFilesDir is already
			// specific to this app.
			DEFAULT_CACHE_ROOT = getApplicationContext().getFilesDir() + File.separator;
		}

		DEFAULT_IMG_CACHE_PATH = DEFAULT_CACHE_ROOT + "images" + File.separator;
		DEFAULT_AVATAR_IMG_CACHE_PATH = DEFAULT_CACHE_ROOT + "avatar" + File.separator;
		DEFAULT_REQ_CACHE_PATH = DEFAULT_CACHE_ROOT + "request" + File.separator;
		// Unlike the other paths this names a file, for example <root>crash/error.log, not a
		// directory.
		DEFAULT_CRASH_CACHE_PATH = DEFAULT_CACHE_ROOT + "crash" + File.separator + "error.log";
		appMain = this;
	}

	/*********************************************************************************************************************************************/
	/****************************************************** 应用资源初始化 ******************************************************/
	/*********************************************************************************************************************************************/

	@Override
	public void init()
	{
		final Context context = getApplicationContext();
		// One database per app name; getTerminalInfo and getAccount create the same handle when
		// this has not run.
		dbUtils = DbUtils.create(context, APP_NAME);

		// crashhandler处理
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(context);
		crashHandler.setCrashFilePath(DEFAULT_CRASH_CACHE_PATH);
		crashHandler.setApiClient(ApiClientImpl.getInstance());
		// Installed only after the handler has its path and API client, so any uncaught exception
		// from here on goes through a fully configured handler.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		final TerminalInfoDao terminalInfoDao = new TerminalInfoDao(dbUtils);

		// Deleting row "1" first means the lookup below normally misses, so screen size, SDK,
		// model, release and IMSI are gathered fresh on each init.
		terminalInfoDao.deleteById("1");

		// 1 获取设备信息
		TerminalInfo terminal = terminalInfoDao.getById("1");
		// If the row still exists, its stored device fields are kept and only the app version
		// below is refreshed.
		if (terminal == null)
		{
			final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			terminal = new TerminalInfo();
			terminal.setScreenWidth(displayMetrics.widthPixels);
			terminal.setScreenHeight(displayMetrics.heightPixels);
			terminal.setSdkNo(String.valueOf(Build.VERSION.SDK_INT));
			terminal.setModel(Build.MODEL);
			terminal.setVersion(Build.VERSION.RELEASE);

			terminal.setImsi(SIMCardInfoUtil.getIMSI(context));
		}

		// 1.1 获取当前应用版本信息
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				terminal.setAppVersion(pi.versionName);
				terminal.setAppVersionCode(pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			// On failure the version fields keep their previous values, and the record is still
			// saved below.
			LogUtil.e(TAG, "初始化获取版本信息时发生错误，", e);
		}

		terminalInfoDao.save(terminal);
		// Cached so getTerminalInfo can return it without a database read.
		this.terminalInfo = terminal;

		// 2 启动推送消息
		final Config preferenceConfig = PreferenceConfig.getPreferenceConfig(getApplicationContext());
		preferenceConfig.loadConfig();

		// Push is on unless the user turned it off; the "api_key" meta-data value is handed to
		// PushManager.startWork, and the message service is started alongside.
		if (preferenceConfig.getBoolean("pref_message_push", true))
		{
			PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(getApplicationContext(), "api_key"));
			startService(new Intent(context, PushMessageService.class));
		}

		LogUtil.d(TAG, terminalInfo.toString());

		// Created and given a listener but not started here; getLocationClient returns this same
		// instance.
		this.locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new LocationListenner());

		// The key is spelled "pref_loinId" here and in getAccount, and both must match whatever
		// writes it; a blank value selects the anonymous account.
		final String loginId = preferenceConfig.getString("pref_loinId", "");
		if (StringUtils.isNotBlank(loginId))
		{
			account = new AccountDao(dbUtils).getByLoginId(loginId);
		} else
		{
			this.account = Account.anonym();
		}

	}

	public TerminalInfo getTerminalInfo()
	{
		// Covers calls made before init has created the handle.
		if (dbUtils == null)
		{
			dbUtils = DbUtils.create(getApplicationContext(), APP_NAME);
		}
		if (terminalInfo == null)
		{
			// Loaded from row "1" when not cached; the result is null if no such row has been
			// saved.
			terminalInfo = new TerminalInfoDao(dbUtils).getById("1");
		}
		return terminalInfo;
	}

	public LocationClient getLocationClient()
	{
		// Lazily built with the same listener type as init, for callers that run before init.
		if (locationClient == null)
		{
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(new LocationListenner());
		}
		return locationClient;
	}

	/**
	 * The value only lasts until the next getAccount call that finds a stored login id.
	 */
	public void setAccount(Account account)
	{
		this.account = account;
	}

	/**
	 * Reloads preferences on every call. With a login id, the account is re-read from the database
	 * each time, replacing any value from setAccount. Without one, the current account is kept,
	 * and the anonymous account is used only when the field is null.
	 */
	public Account getAccount()
	{
		if (dbUtils == null)
		{
			dbUtils = DbUtils.create(getApplicationContext(), APP_NAME);
		}
		final Config preferenceConfig = PreferenceConfig.getPreferenceConfig(getApplicationContext());
		preferenceConfig.loadConfig();
		final String loginId = preferenceConfig.getString("pref_loinId", "");
		if (StringUtils.isNotBlank(loginId))
		{
			final AccountDao accountDao = new AccountDao(dbUtils);
			this.account = accountDao.getByLoginId(loginId);
		} else if (account == null)
		{
			this.account = Account.anonym();
		}
		return this.account;
	}
}
