/*
 * Background service that polls for push articles and turns each one into a system notification.
 * onStart schedules mTasks on delayHandler; each run starts a worker thread that calls
 * loadPushMessages, then reschedules itself two minutes later. A non-empty result is handed to
 * messageHandler, created in onCreate, which posts one notification per article. onDestroy cancels
 * the pending poll and starts the service again.
 */
package com.lordavio.linews.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lordavio.linews.R;
import com.lordavio.linews.activity.ImgContentDeailActivity;
import com.lordavio.linews.activity.ImgTextContentDeailActivity;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.remote.ApiClientImpl;

import java.util.List;

public class PushMessageService extends Service {
	private static final String TAG = "PushMessageService";
	/**
	 * Polling interval: 1000 * 120 ms = 120000 ms, which is two minutes.
	 */
	private static final int cycle = 1000 * 120; // 消息检测的时间间隔
	private static final int HAS_MESSAGE = 1;

	private Handler delayHandler = new Handler();
	private Handler messageHandler;
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();
	/**
	 * Grows by one per notification and serves as both the notification id and the PendingIntent
	 * request code, so each article gets its own notification instead of replacing the previous
	 * one.
	 */
	private int notificationCount = 0;

	public class LocalBinder extends Binder {
		public PushMessageService getService() {
			return PushMessageService.this;
		}
	}

	/**
	 * 取得最新的消息数据
	 */
	private void beginLoadPushMessage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Article> articles = apiClient.loadPushMessages();
				// A null or empty result produces no message, so nothing is shown for that poll.
				if (articles != null && !articles.isEmpty()) {
					Message message = messageHandler.obtainMessage(HAS_MESSAGE);
					message.obj = articles;
					messageHandler.handleMessage(message);
				}
			}
		}).start();
	}

	/**
	 * 消息处理器初始化
	 */
	private void initMessageHandler() {
		// 定义处理消息的Handler对象
		messageHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			// 处理消息
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HAS_MESSAGE:
					List<Article> articles = (List<Article>) msg.obj;
					for (Article article : articles) {
						notificationMessage(article);
					}
					break;
				}
			}
		};
	}

	private void notificationMessage(Article article) {
		notificationCount++;
		// 创建通知
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, article.getTitle(), System.currentTimeMillis());

		// 设置点击消息后自动删除消息
		notification.flags = notification.FLAG_AUTO_CANCEL;

		// 设置声音
		notification.defaults |= Notification.DEFAULT_SOUND;

		// 设置指示灯
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		notification.audioStreamType = Notification.STREAM_DEFAULT;

		Intent notificationIntent = null;
		// Type "1" routes to ImgTextContentDeailActivity; any other value, null included, routes
		// to ImgContentDeailActivity.
		if ("1".equals(article.getType())) {
			notificationIntent = new Intent(this, ImgTextContentDeailActivity.class);

		} else {
			notificationIntent = new Intent(this, ImgContentDeailActivity.class);
		}

		Bundle bundle = new Bundle();
		// The article travels to the detail screen as a Serializable extra under the "article"
		// key.
		bundle.putSerializable("article", article);
		notificationIntent.putExtras(bundle);
		// NEW_TASK is required to start an activity from a service context; CLEAR_TOP closes
		// activities above an existing instance of the target screen.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, notificationCount, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, article.getTitle(), article.getDescription(), contentIntent);
		// 发送该通知
		manager.notify(notificationCount, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("TopNewsService", "onStartCommand");
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "============> PushMessageService.onCreate");
		// The message handler must exist before the first poll runs, and that poll is only
		// scheduled later, in onStart.
		initMessageHandler();
		super.onCreate();

	}

	private Runnable mTasks = new Runnable() {
		public void run() {
			Log.i(TAG, "获取推送消息.");
			beginLoadPushMessage();
			// Rescheduling right after starting the worker keeps a fixed two-minute cadence,
			// however long the request takes.
			delayHandler.postDelayed(this, cycle);
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "============> PushMessageService.onStart");
		// The first poll runs one second after start. A repeated start replaces the pending poll,
		// so one polling loop runs.
		delayHandler.removeCallbacks(mTasks);
		delayHandler.postDelayed(mTasks, 1 * 1000);
		super.onStart(intent, startId);

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "============> PushMessageService.onBind");
		return null;
	}

	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "============> PushMessageService.onUnbind");
		return false;
	}

	public void onRebind(Intent intent) {
		Log.i(TAG, "============> PushMessageService.onRebind");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "============> PushMessageService.onDestroy");
		// Removing the pending poll stops the loop before the restart below schedules a fresh one
		// through onStart.
		delayHandler.removeCallbacks(mTasks);
		Intent restartIntent = new Intent();
		restartIntent.setClass(this, PushMessageService.class); // 销毁时重新启动Service
		this.startService(restartIntent);
	}
}
