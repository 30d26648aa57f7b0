/*
 * Robolectric tests that start the app through AppRun and check its push handling: the polling
 * service, the notification it posts, the crash handler and the push switch. setUp starts the test
 * server, resets app state and clears PushManager.isStarted. It also saves the platform's default
 * uncaught-exception handler and removes it, so each test sees only the handler the app installs;
 * tearDown puts the saved one back. Polls are counted from log lines tagged PushMessageService
 * while the main looper's clock is advanced.
 */
package com.lordavio.linews.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.activity.ImgTextContentDeailActivity;
import com.lordavio.linews.model.Article;
import com.lordavio.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stub.server.NewsServer;

/** Push messages and crash reports, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {

	private Context app;
	private Thread.UncaughtExceptionHandler platformHandler;

	@Before
	public void setUp() {
		AppRun.server();
		AppRun.reset();
		app = RuntimeEnvironment.getApplication();
		// This flag is a static field, so it would otherwise carry over from an earlier test.
		PushManager.isStarted = false;
		platformHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(platformHandler);
	}

	@Test
	public void pushMessagesArePostedOncePerNewMessageOpenTheirArticleAndArePolledByOneLoopUntilDestroy() throws PendingIntent.CanceledException {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("4600" + System.nanoTime());
		AppRun.main();
		// Robolectric only records started services, so the test builds the service itself from
		// the intent that AppRun.main() sent.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushMessageService.class.getName(), start.getComponent().getClassName());
		ServiceController<PushMessageService> service = Robolectric.buildService(PushMessageService.class, start).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.until("the push message", () -> !shadowOf(manager).getAllNotifications().isEmpty());
		// After the first notification appears, two more minutes of looper time plus an idle let
		// any repeat polls run. The single notification then shows the same message was not posted
		// twice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		AppRun.idle(1000);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("西宁地铁规划公布", shadowOf(posted.get(0)).getContentTitle().toString());

		// Sending the content intent is expected to open the article screen, with an Article extra
		// whose id is a01.
		posted.get(0).contentIntent.send();
		Activity detail = AppRun.next("the article");
		assertTrue(detail instanceof ImgTextContentDeailActivity);
		assertEquals("a01", ((Article) detail.getIntent().getSerializableExtra("article")).getId());

		// A second start command must not add a second loop: three minutes after the log is
		// cleared give exactly 2 polls.
		service.startCommand(0, 2);
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals(2, polls());
		// After destroy, four minutes of looper time must bring no poll at all.
		service.destroy();
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertEquals(0, polls());
	}

	private static long polls() {
		// Counts only entries under this tag whose message is exactly the poll line.
		return ShadowLog.getLogsForTag("PushMessageService").stream().filter(l -> l.msg.equals("获取推送消息.")).count();
	}

	@Test
	public void aCrashIsWrittenToTheCrashFileAndUploadedAndDeletedByTheNextStart() throws InterruptedException {
		AppRun.main();
		// A message unique to this run lets both the crash file and the upload be matched to this
		// crash.
		String message = "crash " + System.nanoTime();
		// The exception escapes a plain thread, so it reaches the default handler the app set in
		// main. join waits until that handler has run.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		crashing.start();
		crashing.join();
		String report = FileUtils.read(LiNewsAppMain.DEFAULT_CRASH_CACHE_PATH);
		assertTrue(report, report.contains(message));

		// The next start is expected to upload the crash file and then delete it.
		AppRun.launch();
		AppRun.until("the crash file removed", () -> !new File(LiNewsAppMain.DEFAULT_CRASH_CACHE_PATH).exists());
		// The start runs to its end, so none of its work is left running into the next test.
		AppRun.next("the main screen");
		boolean uploaded = false;
		// Scans every exception the server received; any one containing the message counts.
		for (JSONObject e : NewsServer.received("exceptions")) {
			uploaded |= e.getString("message").contains(message);
		}
		assertTrue(uploaded);
	}

	@Test
	public void withPushSwitchedOffNeitherPushNorThePollingServiceIsStarted() {
		// The switch is stored before the app starts, so the start finds push turned off.
		PreferenceConfig.getPreferenceConfig(app).setBoolean("pref_message_push", false);
		AppRun.main();
		assertFalse(PushManager.isStarted);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

}
