/*
 * Robolectric tests of startup from the launcher: the first-run sync with the server, the retry
 * and network-settings paths, a later start that skips syncing, and the guide pager. setUp points
 * ApiClientImpl's static MAIN_API_URL at a local HttpServer relay. The relay parses each
 * form-encoded request into a JSONObject, records it in requests, and either forwards the body to
 * the address the client held before or answers with a refusal. Tests steer the relay through
 * three volatile fields, which can refuse the version check, fail the channel download, or hold
 * the version check until the test changes the network. tearDown restores the saved address and
 * stops the relay.
 */
package com.lordavio.linews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.AccountDao;
import com.lordavio.linews.dao.ChannelDao;
import com.lordavio.linews.dao.FavoriteDao;
import com.lordavio.linews.dao.RegionDao;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.remote.ApiClientImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The app's startup from the launcher. The app talks to the server through a recording relay in
 * front of the replacement server, so the tests see what the app sends and can have the server
 * refuse access.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Relay threads add to this list while the test thread reads it in request(), which a
	 * copy-on-write list allows without locking.
	 */
	private final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
	/**
	 * Written by the test thread and read on relay threads; volatile makes each change visible to
	 * the next request.
	 */
	private volatile boolean refuseAccess;
	private volatile boolean failChannels;
	/**
	 * When set, the relay blocks each checkVersion request until the latch is counted down or 20
	 * seconds pass.
	 */
	private volatile CountDownLatch holdAccess;
	private HttpServer relay;
	private Field apiUrl;
	/**
	 * The address the client held before redirection; the relay forwards to it and tearDown puts
	 * it back.
	 */
	private String serverApiUrl;
	private Context app;
	private DbUtils db;
	private Config prefs;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		AppRun.server();
		app = RuntimeEnvironment.getApplication();
		db = DbUtils.create(app, LiNewsAppMain.APP_NAME);
		prefs = PreferenceConfig.getPreferenceConfig(app);
		apiUrl = ApiClientImpl.class.getDeclaredField("MAIN_API_URL");
		// Lets the reflective get and set below work whatever the field's access modifier.
		apiUrl.setAccessible(true);
		// The client sets the server's address when it is made; the app then keeps this one.
		ApiClientImpl.getInstance();
		serverApiUrl = (String) apiUrl.get(null);
		// Port 0 lets the system pick a free loopback port, which is read back when the address is
		// set.
		relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		relay.createContext("/", ex -> {
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			JSONObject request = new JSONObject();
			// Splits the body on '&' and each pair on its first '=', decoding both halves, and a
			// pair with no '=' maps to null. For example, "method=checkVersion&params=%7B%7D"
			// becomes {method: "checkVersion", params: "{}"}.
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				request.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : null);
			}
			requests.add(request);
			// Only the version check is held, so the test can act after the app has sent it but
			// before any answer arrives.
			if (holdAccess != null && "checkVersion".equals(request.getString("method"))) {
				try {
					holdAccess.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			byte[] reply;
			// && binds tighter than ||. A refusal is sent either when refuseAccess is set and the
			// method is checkVersion, or when failChannels is set and the request is
			// remoteChannelService's getChildNodes.
			if (refuseAccess && "checkVersion".equals(request.getString("method"))
					|| failChannels && "remoteChannelService".equals(request.getString("service"))
							&& "getChildNodes".equals(request.getString("method"))) {
				// The refusal still goes out with status 200; the failure exists only as success
				// false in the JSON body.
				reply = "{\"success\":false,\"message\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
			} else {
				// Forwards the same body and Content-Type to the saved address and passes its
				// reply bytes back unchanged.
				HttpURLConnection c = (HttpURLConnection) new URL(serverApiUrl).openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
				try (InputStream in = c.getInputStream()) {
					reply = in.readAllBytes();
				}
			}
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		// A cached pool starts new threads as needed, so a held version check does not block other
		// requests. The threads are daemons so they never keep the JVM alive.
		relay.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "relay");
			t.setDaemon(true);
			return t;
		}));
		relay.start();
		// The context on "/" accepts any path, so this single address receives every call the
		// client makes.
		apiUrl.set(null, "http://127.0.0.1:" + relay.getAddress().getPort() + "/qhtm/remote/index.do");
	}

	@After
	public void tearDown() throws Exception {
		// The field is static and outlives this test instance, so it is restored before the next
		// test builds its relay.
		apiUrl.set(null, serverApiUrl);
		relay.stop(0);
	}

	@Test
	public void firstStartSyncsEverythingShowsTheServersImageAndOpensTheGuide() throws Exception {
		// Seeds a logged-in account, an unsynced favorite and a crash file, so the first start has
		// something to send in each of those syncs.
		Account member = new Account();
		member.setId("m1");
		member.setLoginId("test");
		new AccountDao(db).save(member);
		prefs.setString("pref_loinId", "test");
		Favorite favorite = new Favorite();
		favorite.setChannelId("000101");
		favorite.setContentId("start-" + System.nanoTime());
		new FavoriteDao(db).save(favorite);
		File crash = crashFile("java.lang.IllegalStateException: boom");

		ImageView image = (ImageView) AppRun.launch().findViewById(R.id.indexImgIv);
		AppRun.until("the version of the region list", () -> prefs.getInt("pref_region_version", -1) == 1);
		// Taken once the region version is stored; the guide must start no sooner than 950 ms
		// after this point.
		long synced = SystemClock.uptimeMillis();
		Intent guide = AppRun.started("the guide");

		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(SystemClock.uptimeMillis() - synced >= 950);
		assertEquals(1, prefs.getInt("pref_channel_version", -1));
		assertEquals(4, new ChannelDao(db).getByParentId("0001").size());
		assertEquals(4, new RegionDao(db).getAllRegion().size());
		// request() parses the params string, so keys nested inside it can be checked.
		assertTrue(request("submitAccessInfo").getJSONObject("params").containsKey("resolution"));
		assertEquals("java.lang.IllegalStateException: boom",
				request("submitException").getJSONObject("params").getString("message"));
		// The crash file is deleted once its text has been reported.
		assertFalse(crash.exists());
		assertEquals("1", new FavoriteDao(db).get(favorite.getContentId()).getIssyn());
		// The splash image is replaced by the server's 200x120 image, which is also cached on disk
		// as p5.png.
		AppRun.until("the server's splash image", () -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 200);
		assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
		assertTrue(new File(LiNewsAppMain.DEFAULT_IMG_CACHE_PATH + "p5.png").exists());
	}

	@Test
	public void refusedAccessOffersARetryThatGoesOnOnceTheServerSaysYes() {
		refuseAccess = true;
		Activity splash = AppRun.launch();
		View retry = splash.findViewById(R.id.btnRestart);
		AppRun.until("the retry button", () -> retry.getVisibility() == View.VISIBLE);
		assertEquals("网络连接失败，请检查后再试.", ShadowToast.getTextOfLatestToast());
		// After the idle, submitAccessInfo must still be missing, since a refused check stops
		// startup before that call.
		AppRun.idle(500);
		assertNull(request("submitAccessInfo"));

		refuseAccess = false;
		// With the refusal lifted, one click must go straight to the guide and hide the button as
		// INVISIBLE rather than GONE.
		retry.performClick();
		assertEquals(GuideActivity.class.getName(), AppRun.started("the guide").getComponent().getClassName());
		assertEquals(View.INVISIBLE, retry.getVisibility());
		assertEquals(4, new ChannelDao(db).getByParentId("0001").size());
	}

	@Test
	public void aFailedChannelDownloadIsFetchedAgainByTheNextStart() {
		failChannels = true;
		AppRun.launch();
		AppRun.until("the version of the region list", () -> prefs.getInt("pref_region_version", -1) == 1);
		// The failed download leaves the channel version at its default -1, which is what makes
		// the next start fetch channels again.
		assertEquals(-1, prefs.getInt("pref_channel_version", -1));

		failChannels = false;
		AppRun.launch();
		assertEquals(GuideActivity.class.getName(), AppRun.started("the guide").getComponent().getClassName());
		assertEquals(4, new ChannelDao(db).getByParentId("0001").size());
	}

	@Test
	public void noChannelsAndNoNetworkOffersTheNetworkSettings() {
		// The latch holds checkVersion on a relay thread, so the network can be dropped after the
		// request is sent and before the app reads the answer.
		holdAccess = new CountDownLatch(1);
		AppRun.launch();
		AppRun.until("the access check", () -> request("checkVersion") != null);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		holdAccess.countDown();
		AppRun.until("the dialog", () -> ShadowDialog.getLatestDialog() != null);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// With no channels stored and no network, the app offers network settings and skips
		// submitAccessInfo; accepting starts Settings.ACTION_SETTINGS.
		assertEquals("初次使用请在联网环境下运行,现在设置网络？", shadowOf(dialog).getMessage().toString());
		assertNull(request("submitAccessInfo"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_SETTINGS, AppRun.started("the settings").getAction());
	}

	@Test
	public void laterStartGoesStraightToTheMainScreenKeepingCurrentChannels() throws Exception {
		// Seeds the state of an earlier completed start: first run off, both versions at 1, and
		// one cached child channel under "0001".
		prefs.setBoolean("pref_first_run", false);
		prefs.setInt("pref_channel_version", 1);
		prefs.setInt("pref_region_version", 1);
		new ChannelDao(db).save(new Channel("0001", "资讯"));
		new ChannelDao(db).save(new Channel("000101", "cached"));
		// A crash file holding only spaces must be deleted without a submitException request.
		File crash = crashFile("  ");

		AppRun.launch();
		Activity main = AppRun.next("the main screen");

		assertTrue(main instanceof MainActivity);
		List<Channel> channels = new ChannelDao(db).getByParentId("0001");
		assertEquals(1, channels.size());
		assertEquals("cached", channels.get(0).getTitle());
		assertFalse(crash.exists());
		assertNull(request("submitException"));
		// No regions are fetched on this path, so the region table stays empty.
		assertEquals(0, new RegionDao(db).getAllRegion().size());
	}

	@Test
	public void theGuidePagesByItsDotsAndEndsTheFirstRun() {
		AppRun.launch();
		Activity guide = AppRun.next("the guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.dotLayout);
		View start = guide.findViewById(R.id.btnLayout);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// The dot for page 0 starts marked, and the start button stays hidden until the last of
		// the 4 pages.
		assertMarked(dots, 0);
		assertEquals(View.GONE, start.getVisibility());

		dots.getChildAt(2).performClick();
		AppRun.idle(100);
		assertEquals(2, pager.getCurrentItem());
		assertMarked(dots, 2);
		assertEquals(View.GONE, start.getVisibility());
		dots.getChildAt(3).performClick();
		AppRun.idle(100);
		assertMarked(dots, 3);
		assertEquals(View.VISIBLE, start.getVisibility());
		dots.getChildAt(1).performClick();
		AppRun.idle(100);
		assertMarked(dots, 1);
		assertEquals(View.GONE, start.getVisibility());

		// Moves to the last page before clicking start, which ends the first run and opens the
		// main screen.
		pager.setCurrentItem(3);
		guide.findViewById(R.id.startBtn).performClick();
		assertFalse(prefs.getBoolean("pref_first_run", true));
		assertTrue(AppRun.next("the main screen") instanceof MainActivity);
		assertTrue(guide.isFinishing());
	}

	/**
	 * Asserts that only the dot for page is disabled and that all others are enabled; each message
	 * names the dot's index.
	 */
	private static void assertMarked(LinearLayout dots, int page) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			assertEquals("dot " + i, i != page, dots.getChildAt(i).isEnabled());
		}
	}

	/**
	 * Creates the parent directories and writes text to the crash path, replacing any earlier
	 * content.
	 */
	private static File crashFile(String text) throws Exception {
		File file = new File(LiNewsAppMain.DEFAULT_CRASH_CACHE_PATH);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Returns the first recorded request with the given method, with its params string parsed into
	 * a JSONObject, or null when none was recorded.
	 */
	private JSONObject request(String method) {
		for (JSONObject r : requests) {
			if (method.equals(r.getString("method"))) {
				JSONObject copy = new JSONObject(r);
				copy.put("params", JSON.parseObject(r.getString("params")));
				return copy;
			}
		}
		return null;
	}
}
