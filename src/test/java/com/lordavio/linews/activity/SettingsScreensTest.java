/*
 * Robolectric tests that open the settings, feedback, web and search screens, mostly through the
 * main screen's right menu. They check stored preferences, database rows, toasts, dialogs, started
 * intents and the requests the stub NewsServer records. setUp makes the server available, resets
 * app state and clears PushManager.isStarted, so the push assertions reflect only what happens
 * inside each test. The helpers at the end find a menu cell by its text, read preferences after a
 * fresh load, count the files in a cache directory and collect the words from a list adapter.
 */
package com.lordavio.linews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.DbUtils;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.HotWordsDao;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.HotWords;
import com.lordavio.utils.FileUtils;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Application context from Robolectric, used to build intents, read string resources and open
	 * the same database name the app uses.
	 */
	private Context app;

	@Before
	public void setUp() {
		AppRun.server();
		AppRun.reset();
		app = RuntimeEnvironment.getApplication();
		// Without this reset, a true value left by an earlier test would let the first push
		// assertion below pass by itself.
		PushManager.isStarted = false;
	}

	@Test
	public void settingsSwitchesAreStoredAndThePushSwitchStartsAndStopsPush() {
		Activity settings = fromRightMenu(AppRun.main(), "设置");
		// Push is expected to be running once the settings screen is up; the third click below
		// turns it off.
		assertTrue(PushManager.isStarted);
		toggle(settings, R.id.wordModelTb).performClick();
		toggle(settings, R.id.nightModelTb).performClick();
		toggle(settings, R.id.messagePushTb).performClick();
		assertFalse(PushManager.isStarted);
		// Each default passed to a getter below is the opposite of the expected value, so a
		// missing key fails the check. For example, getBoolean("pref_message_push", true) returns
		// true when nothing was written, and assertFalse then fails.
		Config prefs = prefs();
		assertTrue(prefs.getBoolean("pref_word_model", false));
		assertTrue(prefs.getBoolean("pref_night_model", false));
		assertFalse(prefs.getBoolean("pref_message_push", true));

		// A new settings activity must build its toggles from storage, because it shares no views
		// with the first one.
		Activity again = AppRun.start(new Intent(app, SettingActivity.class));
		assertTrue(toggle(again, R.id.wordModelTb).isChecked());
		assertTrue(toggle(again, R.id.nightModelTb).isChecked());
		assertFalse(toggle(again, R.id.messagePushTb).isChecked());
		// Turning push back on from the second instance must restart push and write true; the read
		// uses default false so a missing key fails.
		toggle(again, R.id.messagePushTb).performClick();
		assertTrue(PushManager.isStarted);
		assertTrue(prefs().getBoolean("pref_message_push", false));
	}

	@Test
	public void theFontSizeChoiceIsStored() {
		Activity settings = fromRightMenu(AppRun.main(), "设置");
		Spinner spinner = (Spinner) settings.findViewById(R.id.fontSizeSpinner);
		// Position 1 is the expected initial choice, matching the default 1 used when
		// pref_font_size is read back.
		assertEquals(1, spinner.getSelectedItemPosition());
		spinner.setSelection(3);
		// setSelection does not call the selection listener at once, so a short idle lets it run
		// before the preference is read.
		AppRun.idle(50);
		assertEquals(3, prefs().getInt("pref_font_size", 1));
		Spinner again = (Spinner) AppRun.start(new Intent(app, SettingActivity.class)).findViewById(R.id.fontSizeSpinner);
		assertEquals(3, again.getSelectedItemPosition());
	}

	@Test
	public void clearingTheCacheEmptiesTheImageAndRequestCachesAndShowsTheNewSize() {
		Activity main = AppRun.main();
		// Both caches must hold files before the clear, or the zero counts afterwards would prove
		// nothing.
		AppRun.until("cached images and answers", () -> count(LiNewsAppMain.DEFAULT_IMG_CACHE_PATH) > 0
				&& count(LiNewsAppMain.DEFAULT_REQ_CACHE_PATH) > 0);
		Activity settings = fromRightMenu(main, "设置");
		TextView size = (TextView) settings.findViewById(R.id.clearTempDescTv);
		// The label text is also the failure message, so a failing run shows what the label
		// actually said.
		assertFalse(size.getText().toString(), size.getText().toString().equals("当前缓存：0B"));
		// Counts, label and toast are checked right after the click without idling, so the clear
		// is expected to finish inside the click.
		settings.findViewById(R.id.clearTempLayout).performClick();
		assertEquals(0, count(LiNewsAppMain.DEFAULT_IMG_CACHE_PATH));
		assertEquals(0, count(LiNewsAppMain.DEFAULT_REQ_CACHE_PATH));
		assertEquals("当前缓存：0B", size.getText().toString());
		assertEquals("缓存清理成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearingTheHistoryEmptiesTheStoredSearchWords() {
		Activity settings = fromRightMenu(AppRun.main(), "设置");
		// Opens the database name the app uses, so the rows saved here are the ones the
		// clear-history action must delete.
		HotWordsDao dao = new HotWordsDao(DbUtils.create(app, LiNewsAppMain.APP_NAME));
		dao.save(word("环湖赛"));
		dao.save(word("青海湖"));
		assertEquals(2, dao.getAll().size());
		settings.findViewById(R.id.clearHistoryLayout).performClick();
		assertTrue(dao.getAll().isEmpty());
		assertEquals("历史检索关键字清理成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendOpensTheShareChooser() {
		Activity settings = fromRightMenu(AppRun.main(), "设置");
		settings.findViewById(R.id.recommendLayout).performClick();
		// The chooser wraps the real share intent in EXTRA_INTENT; its title is the app name
		// followed by a fixed suffix.
		Intent chooser = AppRun.started("the share chooser");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.app_name) + "推荐", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(app.getString(R.string.recommend_content), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void versionUpdateOffersTheServersNewerVersionAndDownloadsIt() {
		// Lowers the installed version name in Robolectric's package info below the server's, so
		// both the main screen and settings are expected to offer an update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		Activity main = AppRun.main();
		AppRun.until("the main screen's own offer", () -> ShadowDialog.getLatestDialog() != null);
		// Kept so the wait below can tell the settings offer apart from the main screen's earlier
		// one.
		Dialog mainOffer = ShadowDialog.getLatestDialog();
		Activity settings = fromRightMenu(main, "设置");
		settings.findViewById(R.id.versionUpdateLayout).performClick();
		// Waits for an AlertDialog that is not the main screen's offer and that carries the update
		// question as its message.
		AppRun.until("the offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog() != mainOffer
				&& "有新版本，现在下载更新吗?".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// Accepting the offer must download the package and start a VIEW intent for it with the
		// package-archive MIME type.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = AppRun.started("the installer");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file must sit under the app's cache root and hold the server's
		// placeholder text for version 1.0.
		assertTrue(apk.getPath(), apk.getPath().startsWith(LiNewsAppMain.DEFAULT_CACHE_ROOT));
		assertEquals("placeholder apk of client version 1.0", FileUtils.read(apk.getPath()).trim());
	}

	@Test
	public void versionUpdateSaysTheAppIsTheNewest() {
		// The installed version name is left unchanged here, so the check is expected to answer
		// with a toast instead of an offer.
		Activity settings = fromRightMenu(AppRun.main(), "设置");
		settings.findViewById(R.id.versionUpdateLayout).performClick();
		AppRun.until("the answer", () -> "您使用的已经是最新版本，无需更新。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutShowsTheAppsVersion() {
		Activity settings = fromRightMenu(AppRun.main(), "设置");
		settings.findViewById(R.id.aboutLayout).performClick();
		Activity about = AppRun.next("the about screen");
		assertTrue(about instanceof AboutActivity);
		// The screen text doubles as the failure message.
		assertTrue(AppRun.screen(about), AppRun.screen(about).contains("版本号：1.0"));
	}

	@Test
	public void feedbackFromSettingsIsSentWithTheDevicesDetails() {
		Activity settings = fromRightMenu(AppRun.main(), "设置");
		settings.findViewById(R.id.feedbackLayout).performClick();
		Activity feedback = AppRun.next("the feedback screen");
		assertTrue(feedback instanceof FeedbackActivity);
		// The nanoTime suffix makes this text unique, so the loop below finds this submission
		// among others already recorded by the stub server.
		String text = "字体太小 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.feedbackContentEt)).setText(text);
		((EditText) feedback.findViewById(R.id.contactEt)).setText("reader@example.com");
		feedback.findViewById(R.id.submitBtn).performClick();
		AppRun.until("the answer", () -> "反馈信息提交成功！谢谢您的宝贵建议。".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog, shown while submitting, must be closed by the time success is
		// toasted, and the content field is cleared.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", ((EditText) feedback.findViewById(R.id.feedbackContentEt)).getText().toString());

		JSONObject sent = null;
		for (JSONObject f : NewsServer.received("feedbacks")) {
			// Keeps the last record whose content matches; records that do not match leave sent
			// unchanged.
			sent = text.equals(f.getString("content")) ? f : sent;
		}
		assertNotNull(sent);
		assertEquals("reader@example.com", sent.getString("contact"));
		assertEquals("android", sent.getString("clientOS"));
		assertEquals("1.0", sent.getString("clientVersion"));
		assertEquals(android.os.Build.VERSION.RELEASE, sent.getString("osVersion"));
		assertEquals(android.os.Build.MODEL, sent.getString("mobilephoneModel"));
		// The resolution is sent as two digit runs joined by '*', for example 480*800.
		assertTrue(sent.getString("resolution"), sent.getString("resolution").matches("\\d+\\*\\d+"));

		// The content was cleared after the successful send, so back finishes the screen with no
		// warning, unlike in the offline test.
		feedback.onBackPressed();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackRefusesAnEmptyText() {
		Activity feedback = AppRun.start(new Intent(app, FeedbackActivity.class));
		// Taken before the click; an unchanged count afterwards shows nothing was sent.
		int before = NewsServer.received("feedbacks").size();
		((EditText) feedback.findViewById(R.id.contactEt)).setText("reader@example.com");
		feedback.findViewById(R.id.submitBtn).performClick();
		// A fixed idle gives any asynchronous send time to reach the server, so the unchanged
		// count below means something.
		AppRun.idle(300);
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		// Empty content is refused before any progress dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(before, NewsServer.received("feedbacks").size());
	}

	@Test
	public void theWebPageWithoutExtrasShowsItsDefaults() {
		// Started with no extras, so the title falls back to the app name and a fixed default page
		// is loaded.
		Activity web = AppRun.start(new Intent(app, WebViewActivity.class));
		assertEquals(app.getString(R.string.app_name), ((TextView) web.findViewById(R.id.title_text)).getText().toString());
		assertEquals("http://m.weizhang8.cn/", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void searchFromTheRightMenuShowsHotWordsAndPagedResultsThatOpenTheirArticle() {
		Activity search = fromRightMenu(AppRun.main(), "信息搜索");
		GridView hot = (GridView) search.findViewById(R.id.hotWordsGv);
		// The server's hot-word list has 10 entries, and the cell at index 0 must be the first
		// word.
		AppRun.until("the hot words", () -> hot.getAdapter().getCount() == 10);
		assertEquals("环湖赛", hot.getAdapter().getItem(0));

		((EditText) search.findViewById(R.id.keywordEt)).setText("记者");
		search.findViewById(R.id.searchBtn).performClick();
		GPullToRefreshListView results = (GPullToRefreshListView) search.findViewById(R.id.resultLv);
		ListView list = results.getRefreshableView();
		// 2 + 10 counts two non-result rows carried by the list's adapter plus one page of 10
		// results; the second page raises the results to 20.
		AppRun.until("the first page", () -> list.getAdapter().getCount() == 2 + 10);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.wordsLayout).getVisibility());

		// This pull is expected to append the next page of 10 rather than replace the first.
		AppRun.pull(search, results, false);
		AppRun.until("the second page", () -> list.getAdapter().getCount() == 2 + 20);

		// The row is built fresh through getView and clicked; the article in the started intent
		// must have its title inside that row's text.
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 1);
		Intent open = AppRun.started("the article");
		Article opened = (Article) open.getSerializableExtra("article");
		assertTrue(text(row).contains(opened.getTitle()));
		// The target screen depends on the article type: "1" opens ImgTextContentDeailActivity and
		// any other value opens ImgContentDeailActivity.
		assertEquals("1".equals(opened.getType()) ? ImgTextContentDeailActivity.class.getName()
				: ImgContentDeailActivity.class.getName(), open.getComponent().getClassName());
		// The searched keyword must be saved to history, and it is the first word getAll returns.
		assertEquals("记者", new HotWordsDao(DbUtils.create(app, LiNewsAppMain.APP_NAME)).getAll().get(0).getWord());
	}

	@Test
	public void searchHistoryIsFilteredAsTypedAndClearedOneByOne() {
		HotWordsDao dao = new HotWordsDao(DbUtils.create(app, LiNewsAppMain.APP_NAME));
		// Two of the three saved words contain the character typed below, and the third does not.
		for (String w : new String[] { "环湖赛", "青海湖", "西宁" }) {
			dao.save(word(w));
		}
		Activity search = fromRightMenu(AppRun.main(), "信息搜索");
		ListView history = (ListView) search.findViewById(R.id.historyLv);
		assertEquals(3, history.getAdapter().getCount());
		((EditText) search.findViewById(R.id.keywordEt)).setText("湖");
		// The filtered count is waited for rather than read at once, since filtering may finish
		// later.
		AppRun.until("the filtered words", () -> history.getAdapter().getCount() == 2);
		List<String> shown = words(history);
		assertTrue(shown.toString(), shown.contains("环湖赛") && shown.contains("青海湖"));

		// Each delete button removes its word from both the filtered list and the database.
		// Traced: the first click takes the list from 2 to 1 and storage from 3 to 2, the second
		// takes them to 0 and 1, and only the unmatched word remains.
		history.getAdapter().getView(0, null, history).findViewById(R.id.historyWordClear).performClick();
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(2, dao.getAll().size());
		history.getAdapter().getView(0, null, history).findViewById(R.id.historyWordClear).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(1, dao.getAll().size());
		assertEquals("西宁", dao.getAll().get(0).getWord());
	}

	@Test
	public void searchRefusesAnEmptyKeyword() {
		Activity search = fromRightMenu(AppRun.main(), "信息搜索");
		((EditText) search.findViewById(R.id.keywordEt)).setText("  ");
		search.findViewById(R.id.searchBtn).performClick();
		assertEquals("请输入搜索关键字！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.resultLv).getVisibility());
		List<HotWords> history = new HotWordsDao(DbUtils.create(app, LiNewsAppMain.APP_NAME)).getAll();
		// An empty history may come back as null or as an empty list, and both are accepted.
		assertTrue(history == null || history.isEmpty());
	}

	@Test
	public void offlineTheVersionCheckAndTheFeedbackSayTheyFailedAndUnsentTextIsKept() {
		Activity settings = fromRightMenu(AppRun.main(), "设置");
		// Drops the active network only after the settings screen is open, so both actions below
		// run offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		settings.findViewById(R.id.versionUpdateLayout).performClick();
		AppRun.until("the failed check", () -> "版本检查失败！请稍后重试。".equals(ShadowToast.getTextOfLatestToast()));

		settings.findViewById(R.id.feedbackLayout).performClick();
		Activity feedback = AppRun.next("the feedback screen");
		((EditText) feedback.findViewById(R.id.feedbackContentEt)).setText("离线反馈");
		feedback.findViewById(R.id.submitBtn).performClick();
		AppRun.until("the failed submit", () -> "反馈信息提交失败！请稍后重试。".equals(ShadowToast.getTextOfLatestToast()));
		// A failed send keeps the typed text, and pressing back then asks for confirmation instead
		// of finishing.
		assertEquals("离线反馈", ((EditText) feedback.findViewById(R.id.feedbackContentEt)).getText().toString());
		feedback.onBackPressed();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("反馈信息还未提交，您确定要返回吗?", shadowOf(warning).getMessage().toString());
		assertFalse(feedback.isFinishing());
	}


	/**
	 * Looks up the cell whose text contains label in the grid of the fragment in menu_frame_two,
	 * clicks it with the same index as both position and id, and returns the next activity that
	 * starts.
	 */
	private static Activity fromRightMenu(Activity main, String label) {
		View menu = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.menu_frame_two).getView();
		GridView grid = (GridView) menu.findViewById(R.id.userMenu);
		int position = position(grid, label);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return AppRun.next(label);
	}

	/**
	 * Returns the first cell whose text contains label, so a label that is part of an earlier
	 * cell's text picks that earlier cell. No match fails the test with the label in the message.
	 */
	private static int position(GridView grid, String label) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (text(grid.getAdapter().getView(i, null, grid)).contains(label)) {
				return i;
			}
		}
		throw new AssertionError("no " + label);
	}

	/**
	 * Gathers the text of a view tree depth-first, adding a newline after each child. A group
	 * holding a title view and a date view gives "title\ndate\n". Subclasses of TextView such as
	 * buttons and edit fields count as text, and other leaf views give an empty string.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		// The instanceof test in the loop condition ends the loop at once for a view that is not a
		// group.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
		}
		return text.toString();
	}

	/**
	 * Calls loadConfig on each use, so every check reads after a fresh load rather than relying on
	 * an earlier one.
	 */
	private Config prefs() {
		Config prefs = PreferenceConfig.getPreferenceConfig(app);
		prefs.loadConfig();
		return prefs;
	}

	private static ToggleButton toggle(Activity activity, int id) {
		return (ToggleButton) activity.findViewById(id);
	}

	private static HotWords word(String text) {
		HotWords word = new HotWords();
		word.setWord(text);
		return word;
	}

	private static int count(String dir) {
		// File.list returns null for a missing directory, which counts as 0, so a cache that was
		// never created reads as empty.
		String[] files = new File(dir).list();
		return files == null ? 0 : files.length;
	}

	private static List<String> words(ListView list) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The cast requires the history adapter to hold plain strings as items.
			words.add((String) list.getAdapter().getItem(i));
		}
		return words;
	}
}
