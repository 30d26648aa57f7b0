/*
 * Robolectric tests that drive MainActivity through its screen: news tabs, pull-down and pull-up
 * loading, the left and right side menus, the region picker, night mode, the update offer, the
 * network banner, the back key and taps on articles. Before each test, setUp calls AppRun.server
 * and AppRun.reset, and main() opens the screen and waits for its first list. Private helpers read
 * state back from views. page finds the list of the pager's current page, rows counts its
 * articles, and row and header build row views through the adapter. newsroom puts a local HTTP
 * proxy in front of the API. The proxy drops whichever article id the static withheld field names,
 * and its returned Closeable must be closed to point the client back at the real URL.
 */
package com.lordavio.linews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.ChannelDao;
import com.lordavio.linews.dao.ReadInfoDao;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.model.Special;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.netstate.NetworkStateReceiver;
import com.lordavio.view.PagerSlidingTabStrip;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Application context from Robolectric, set in setUp; used for resources, preferences, the
	 * channel database and broadcasts.
	 */
	private Context app;

	/**
	 * Runs before every test, calling AppRun.server before AppRun.reset and then taking the
	 * application context.
	 */
	@Before
	public void setUp() {
		AppRun.server();
		AppRun.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void newsTabsShowTheServersListsWithTheTopArticleAndReadArticlesGreyed() {
		// Read in an earlier session.
		ReadInfoDao.instance().logRead("a02");
		// The read is logged before main(), so the first list is drawn with a02 already marked
		// read.
		MainActivity main = main();
		// channels reads tab titles from the local database by parent id, and the tab strip must
		// show that same list in that order.
		assertEquals("[精选, 娱乐, 风景, 摄影]", channels("0001").toString());
		assertEquals(channels("0001"), tabs(main));

		GPullToRefreshListView page = page(main);
		// rows counts only the wrapped adapter, so the header views are not included; the first
		// page holds 10 articles.
		assertEquals(10, rows(page));
		// header takes a raw adapter position that counts header views, and position 1 is the
		// top-news header.
		View top = header(page, 1);
		assertEquals("西宁地铁规划公布", text(top, R.id.topNewsTitle));
		ImageView topImg = (ImageView) top.findViewById(R.id.topNewsImg);
		// The top image is expected to be scaled to the full screen width in pixels.
		int width = app.getResources().getDisplayMetrics().widthPixels;
		AppRun.until("the top image", () -> topImg.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) topImg.getDrawable()).getBitmap().getWidth() == width);
		// row(page, 0) is the first article after the header views, which here is also the top
		// article.
		View first = row(page, 0);
		assertEquals("西宁地铁规划公布", text(first, R.id.article_item_title));
		assertEquals("西宁地铁规划公布。本报记者现场报道。", text(first, R.id.article_item_summary));
		assertEquals("2024-06-10 09:30", text(first, R.id.releaseDateTv));
		// Other tests comment on a01 too: the row shows the server's count.
		assertEquals(String.valueOf(ApiClientImpl.getInstance().loadArticleDeatil("a01").getCommentCount()),
				text(first, R.id.article_item_comment_count));
		// Unread titles use black2, while the row read in the earlier session uses text_color4.
		assertEquals(View.VISIBLE, first.findViewById(R.id.article_item_image).getVisibility());
		assertEquals(app.getResources().getColor(R.color.black2),
				((TextView) first.findViewById(R.id.article_item_title)).getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.text_color4),
				((TextView) row(page, 1).findViewById(R.id.article_item_title)).getCurrentTextColor());
		// The fifth row is a multi-image article, with an image count label and a visible
		// right-hand image.
		assertEquals("3图", text(row(page, 4), R.id.article_item_image_count));
		assertEquals(View.VISIBLE, row(page, 4).findViewById(R.id.rightImage).getVisibility());

		// Expected first titles of tabs 1 to 3, in tab order; tab 0 was checked above.
		String[] firsts = { "夏日音乐节阵容公布", "高原湖泊晨景", "草原摄影大赛作品" };
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) main.findViewById(R.id.tabs);
		// Each tab is clicked on the strip, and the wait requires a list object other than tab 0's
		// list whose first title matches.
		for (int i = 1; i < 4; i++) {
			strip.tabsContainer.getChildAt(i).performClick();
			String title = firsts[i - 1];
			AppRun.until(title, () -> page(main) != page && rows(page(main)) > 0 && title.equals(title(page(main), 0)));
		}
		// The server's version is the app's own: no update is offered.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pullingDownLoadsOnlyTheArticlesPublishedSince() throws Exception {
		// withheld is set before the proxy starts, so the first load lacks a01: 9 rows, and the
		// top-news layout is hidden.
		withheld = "a01";
		try (Closeable newsroom = newsroom()) {
			MainActivity main = main();
			GPullToRefreshListView page = page(main);
			assertEquals(9, rows(page));
			assertEquals("高原夏季旅游季启动", title(page, 0));
			View top = header(page, 1);
			assertEquals(View.GONE, top.findViewById(R.id.layout).getVisibility());

			// Clearing withheld lets the next proxied reply include a01. In these tests, pull with
			// true is the refresh from the top and pull with false loads further pages.
			withheld = null;
			AppRun.pull(main, page, true);
			AppRun.until("the new article", () -> rows(page) == 10);
			assertEquals("西宁地铁规划公布", title(page, 0));
			assertEquals("高原夏季旅游季启动", title(page, 1));
			assertEquals("西宁地铁规划公布", text(top, R.id.topNewsTitle));
			assertEquals(View.VISIBLE, top.findViewById(R.id.layout).getVisibility());

			// A second refresh finds nothing newer, so the count stays at 10 and a01 stays first.
			AppRun.pull(main, page, true);
			assertEquals(10, rows(page));
			assertEquals("西宁地铁规划公布", title(page, 0));
			// Nothing newer does not end the list.
			assertNull(footer(page));

			// A tab whose first page comes back empty shows what a later pull brings.
			withheld = "a24";
			((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
			// Waits until the pager shows a different list and the latest dialog has closed,
			// meaning the empty load has finished.
			AppRun.until("the empty tab", () -> page(main) != page && !ShadowDialog.getLatestDialog().isShowing());
			withheld = null;
			AppRun.pull(main, page(main), true);
			AppRun.until("the tab's article", () -> rows(page(main)) == 1);
			assertEquals("夏日音乐节阵容公布", title(page(main), 0));

			// So does an economy tab, which a pull with nothing newer does not end either.
			withheld = "a30";
			// android.R.id.list is the left menu's list; item 1 is the economy section, whose tabs
			// have parent id 0002.
			ListView menu = (ListView) main.findViewById(android.R.id.list);
			main.findViewById(R.id.home_menu_btn).performClick();
			menu.performItemClick(menu.getChildAt(1), 1, 1);
			// Waits for the tab strip to show the economy channels and for the pager to have a
			// current list.
			AppRun.until("the economy tabs", () -> channels("0002").equals(tabs(main)) && page(main) != null);
			((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
			AppRun.until("the empty economy tab", () -> rows(page(main)) == 0 && !ShadowDialog.getLatestDialog().isShowing());
			// The list is kept so that later waits follow this exact list even if page(main)
			// returns another one.
			GPullToRefreshListView economy = page(main);
			withheld = null;
			AppRun.pull(main, economy, true);
			AppRun.until("the economy tab's article", () -> rows(economy) == 1);
			assertEquals("理财产品收益回落", title(economy, 0));
			// A refresh with nothing newer leaves the footer hidden, while a page load with
			// nothing more shows the end text.
			AppRun.pull(main, economy, true);
			assertNull(footer(economy));
			AppRun.pull(main, economy, false);
			assertEquals("没有更多了", footer(economy));
			// Waiting for no loader threads keeps background loads from running into the next
			// test.
			AppRun.until("the loaders' end", () -> loaders() == 0);
		}
	}

	@Test
	public void pullingUpLoadsTheNextPagesUntilTheCountIsReached() {
		MainActivity main = main();
		GPullToRefreshListView page = page(main);
		assertEquals(10, rows(page));
		// Pages load 10 at a time until the total is reached: 10, then 20, then 23, so the last
		// page holds 3.
		AppRun.pull(main, page, false);
		AppRun.until("the second page", () -> rows(page) == 20);
		assertEquals("青海湖环湖赛开赛", title(page, 2));
		assertEquals("平安机场航线加密", title(page, 18));
		AppRun.pull(main, page, false);
		AppRun.until("the last page", () -> rows(page) == 23);
		AppRun.pull(main, page, false);
		// A further page load finds nothing more, so the footer shows the end text and the count
		// stays at 23.
		AppRun.until("the end", () -> "没有更多了".equals(footer(page)));
		assertEquals(23, rows(page));
		AppRun.until("the loaders' end", () -> loaders() == 0);
		// Coming back to the tab reloads its first page, no longer at the end.
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) main.findViewById(R.id.tabs);
		// Leaving for tab 1 and returning to tab 0 reloads the first page: the same list drops
		// from 23 to 10 rows and loses the end footer.
		strip.tabsContainer.getChildAt(1).performClick();
		strip.tabsContainer.getChildAt(0).performClick();
		AppRun.until("the reload", () -> rows(page) == 10);
		assertNull(footer(page));
	}

	@Test
	public void leftMenuSwitchesAmongTheSevenSectionsEachWithItsTabs() {
		MainActivity main = main();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		// For each section: its menu title, the parent id of its channels, and the expected title
		// of the first article.
		String[][] sections = { { "资讯", "0001", "西宁地铁规划公布" }, { "财经", "0002", "沪深两市震荡整理" },
				{ "汽车", "0003", "新能源车型密集上市" }, { "房产", "0004", "西宁新房成交回暖" }, { "健康", "0005", "夏季养生注意防晒" },
				{ "女性", "0006", "夏季穿搭清爽为主" }, { "娱乐", "0010", "歌手西宁演唱会开票" } };
		main.findViewById(R.id.home_menu_btn).performClick();
		// Clicking the section already shown leaves the menu open.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// i % 7 visits items 1 to 6 and then 0, so every click picks a section other than the
		// current one and the loop ends on the first section.
		for (int i = 1; i <= 7; i++) {
			String[] section = sections[i % 7];
			main.findViewById(R.id.home_menu_btn).performClick();
			assertTrue(main.getSlidingMenu().isMenuShowing());
			View item = menu.getChildAt(i % 7);
			assertEquals(section[0], text(item, R.id.row_title));
			menu.performItemClick(item, i % 7, i % 7);
			List<String> tabs = channels(section[1]);
			assertFalse(tabs.isEmpty());
			// The tab strip must match the section's channels from the database, and the menu must
			// then be closed.
			AppRun.until(section[0] + "'s tabs", () -> tabs.equals(tabs(main)));
			assertFalse(main.getSlidingMenu().isMenuShowing());
			AppRun.until(section[0] + "'s list", () -> page(main) != null && rows(page(main)) > 0);
			// The region picker bar is visible only for the first section.
			assertEquals(section[0], "资讯".equals(section[0]) ? View.VISIBLE : View.GONE,
					main.findViewById(R.id.regionLayout).getVisibility());
			assertEquals(section[2], title(page(main), 0));
			if ("财经".equals(section[0])) {
				// In the finance section, adapter position 2 is the stock quote header, filled in
				// after the quotes arrive.
				View stocks = header(page(main), 2);
				AppRun.until("the stock quotes", () -> "上证指数".equals(text(stocks, R.id.stock1Name)));
				assertEquals("深证成指", text(stocks, R.id.stock2Name));
				assertEquals("创业板指", text(stocks, R.id.stock3Name));
				assertEquals("+0.38%", text(stocks, R.id.stock2Rate));
				assertEquals(View.VISIBLE, stocks.findViewById(R.id.stockInfoLayout).getVisibility());
				// A recycled text row is not reused for the photo article, nor the reverse.
				GPullToRefreshListView page = page(main);
				ListView list = page.getRefreshableView();
				int first = list.getHeaderViewsCount();
				View textRow = row(page, 0);
				View photoRow = list.getAdapter().getView(first + 1, textRow, list);
				assertEquals("股市一周图解", text(photoRow, R.id.article_item_title));
				assertEquals("3图", text(photoRow, R.id.article_item_image_count));
				assertEquals("1", list.getAdapter().getView(first, photoRow, list).getTag(R.id.tag_type));
			}
		}
	}

	@Test
	public void swipingPastTheFirstOrLastTabOpensTheSideMenus() {
		MainActivity main = main();
		View pager = main.findViewById(R.id.pager);
		// From 30% of the pager's width, the finger moves right by half the width while on the
		// first tab, which must open the left menu and not the right one.
		swipe(main, pager, 0.3f, 0.5f, 0.5f, 0);
		AppRun.idle(300);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertFalse(main.getSlidingMenu().isSecondaryMenuShowing());
		// showContent closes the menu before the pager moves to its last tab, index 3.
		main.showContent();
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) main.findViewById(R.id.tabs);
		strip.tabsContainer.getChildAt(3).performClick();
		AppRun.idle(1000);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// From 70% of the width, the finger moves left by half the width while on the last tab,
		// which must open the secondary menu.
		swipe(main, pager, 0.7f, 0.5f, -0.5f, 0);
		AppRun.idle(300);
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
	}

	@Test
	public void regionPickerListsTheLocalRegionsAndReloadsTheListForThePickedOne() {
		MainActivity main = main();
		main.findViewById(R.id.regionLayout).performClick();
		// The region list is read from the popup that the shadow application records as its
		// latest.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView regions = (ListView) popup.getContentView().findViewById(R.id.regionLv);
		List<String> names = new ArrayList<String>();
		// Each row is built with a null convertView, so the names are read even for rows the list
		// has not laid out.
		for (int i = 0; i < regions.getAdapter().getCount(); i++) {
			names.add(text(regions.getAdapter().getView(i, null, regions), R.id.regionNameTv));
		}
		assertEquals("[全部, 西宁, 海东, 海北]", names.toString());
		AppRun.idle(100);
		// Item 2 picks the third region, stores its id 6302 in preferences and reloads the list
		// with 9 articles.
		regions.performItemClick(regions.getChildAt(2), 2, 2);
		assertFalse(popup.isShowing());
		assertEquals("海东", ((TextView) main.findViewById(R.id.regionTv)).getText().toString());
		assertEquals("6302", PreferenceConfig.getPreferenceConfig(app).getString("pref_region_id", null));
		GPullToRefreshListView page = page(main);
		AppRun.until("the region's articles", () -> rows(page) == 9);
		assertEquals("青海湖环湖赛开赛", title(page, 0));
		assertEquals("海东高铁站改造", title(page, 8));

		main.findViewById(R.id.regionLayout).performClick();
		ListView again = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.regionLv);
		AppRun.idle(100);
		// Item 0 stores -1 as the region id and reloads the 10 articles of every region.
		again.performItemClick(again.getChildAt(0), 0, 0);
		assertEquals("-1", PreferenceConfig.getPreferenceConfig(app).getString("pref_region_id", null));
		AppRun.until("every region's articles", () -> rows(page) == 10 && "西宁地铁规划公布".equals(title(page, 0)));
	}

	@Test
	public void rightMenuShowsTheAccountAndSwitchesNightModeAndExitAsksThenCloses() {
		MainActivity main = main();
		main.findViewById(R.id.account_menu_btn).performClick();
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		AppRun.idle(100);
		// AppRun.screen is expected to give the menu labels one per line, in grid order.
		String screen = AppRun.screen(main);
		assertTrue(screen, screen.contains("点击登录\n我的收藏\n我的评论\n信息搜索\n夜间模式\n设置\n退出\n"));
		main.findViewById(R.id.accountLayout).performClick();
		assertEquals(LoginActivity.class.getName(), AppRun.started("the login screen").getComponent().getClassName());

		GridView grid = (GridView) main.findViewById(R.id.userMenu);
		// Grid item 3 toggles night mode, stores the preference and relabels itself.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		AppRun.idle(100);
		assertTrue(PreferenceConfig.getPreferenceConfig(app).getBoolean("pref_night_model", false));
		assertEquals("日间模式", text(grid.getChildAt(3), R.id.row_title));
		List<View> overlays = new ArrayList<View>();
		// The night overlay is the single TextView with a ColorDrawable background among the
		// window manager's views.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v instanceof TextView && v.getBackground() instanceof ColorDrawable) {
				overlays.add(v);
			}
		}
		assertEquals(1, overlays.size());
		// The overlay is black with alpha 0x99, or 153 of 255.
		assertEquals(0x99000000, ((ColorDrawable) overlays.get(0).getBackground()).getColor());
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		AppRun.idle(100);
		assertFalse(PreferenceConfig.getPreferenceConfig(app).getBoolean("pref_night_model", true));
		assertEquals("夜间模式", text(grid.getChildAt(3), R.id.row_title));
		// Turning night mode off keeps the same overlay view but makes its color transparent.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlays.get(0).getBackground()).getColor());

		// Grid item 5 asks before exiting. The negative button keeps the activity, and the
		// positive button finishes it and kills the process.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle(20);
		assertFalse(main.isFinishing());
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(20);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndShowsTheDownloadProgress() {
		// Lowering the installed version name below the server's makes the update check offer a
		// download when the screen opens.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		main();
		AppRun.until("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本，现在下载更新吗?", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(20);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(download).getTitle().toString());
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.downloadPb);
		TextView percent = (TextView) download.findViewById(R.id.progressTv);
		// Once the label reads 100%, the bar must have a positive max and be full; the download
		// dialog then closes by itself.
		AppRun.until("the download", () -> "100%".equals(percent.getText().toString()));
		assertTrue(bar.getMax() > 0);
		assertEquals(bar.getMax(), bar.getProgress());
		AppRun.until("the download's end", () -> !download.isShowing());
	}

	@Test
	public void networkLossShowsTheBannerAndItsReturnHidesIt() {
		MainActivity main = main();
		View banner = main.findViewById(R.id.netStatusLl);
		assertEquals(View.GONE, banner.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored after the loss is simulated.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network plus the connectivity broadcast makes the receiver report the loss
		// and show the banner.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.idle(50);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(screenHas(main, "网络不可用，点击设置网络"));
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.idle(50);
		assertEquals(View.GONE, banner.getVisibility());
		// Coming back to the screen keeps its one observer, which goes with the screen.
		List<?> observers = ReflectionHelpers.getStaticField(NetworkStateReceiver.class, "observers");
		int count = observers.size();
		// Pause and resume must not add or remove observers, while destroy must remove exactly
		// one.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		assertEquals(count, observers.size());
		new Instrumentation().callActivityOnDestroy(main);
		assertEquals(count - 1, observers.size());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesOnceShowsTheHint() {
		MainActivity main = main();
		// With the menu open, the first back press only closes it and shows no toast.
		main.findViewById(R.id.home_menu_btn).performClick();
		back(main);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals(0, ShadowToast.shownToastCount());
		back(main);
		assertEquals("再按一次退出LiNews", ShadowToast.getTextOfLatestToast());
		// After 2100 ms, beyond the two-second window, the next press counts as a first press
		// again, showing a second toast without finishing.
		AppRun.idle(2100);
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// A press 1500 ms after that falls inside the window, so the activity finishes and the
		// process is killed.
		AppRun.idle(1500);
		back(main);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void tappingAnArticleOpensItsScreenAndGreysIt() {
		MainActivity main = main();
		GPullToRefreshListView page = page(main);
		ListView list = page.getRefreshableView();
		// Each tap holds the article index, the screen it must open, and the id carried by the
		// intent extra.
		Object[][] taps = { { 0, ImgTextContentDeailActivity.class, "a01" }, { 2, SpecialActivity.class, "s1" },
				{ 4, ImgContentDeailActivity.class, "a05" } };
		for (Object[] tap : taps) {
			// The header count turns an article index into an adapter position. setSelection
			// scrolls the row into view so that getChildAt finds it among the laid-out children.
			int position = list.getHeaderViewsCount() + (Integer) tap[0];
			list.setSelection(position);
			AppRun.idle(100);
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			list.performItemClick(row, position, position);
			Intent intent = AppRun.started("the article's screen");
			assertEquals(((Class<?>) tap[1]).getName(), intent.getComponent().getClassName());
			// Special screens get their item under the "special" key, and the other screens under
			// "article".
			Serializable extra = intent.getSerializableExtra(tap[1] == SpecialActivity.class ? "special" : "article");
			assertEquals(tap[2], extra instanceof Article ? ((Article) extra).getId() : ((Special) extra).getId());
			// After a tap, the row's title is greyed like a read article.
			assertEquals(app.getResources().getColor(R.color.text_color4),
					((TextView) row.findViewById(R.id.article_item_title)).getCurrentTextColor());
		}
	}

	/**
	 * A full back press: key down, then key up, then 20 ms of idle time for the activity to react.
	 */
	private static void back(Activity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRun.idle(20);
	}

	/** The id of an article the server has not published yet, or null. */
	private static volatile String withheld;

	/** Puts a newsroom in front of the server: its answers leave out the withheld article. */
	private static Closeable newsroom() throws Exception {
		// The real API URL is read by reflection, so that the proxy can forward to it and the
		// closer can restore it.
		String server = ReflectionHelpers.getStaticField(ApiClientImpl.class, "MAIN_API_URL");
		// Port 0 takes a free port on the loopback address only.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every request is forwarded with its body and Content-Type, and the JSON reply is parsed.
		// Any entry of its datas array whose id equals withheld is removed; Objects.equals with a
		// null withheld removes nothing.
		http.createContext("/", ex -> {
			HttpURLConnection c = (HttpURLConnection) new URL(server).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			c.getOutputStream().write(ex.getRequestBody().readAllBytes());
			JSONObject reply = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			reply.getJSONArray("datas").removeIf(a -> Objects.equals(withheld, ((JSONObject) a).getString("id")));
			byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
			// The length is taken from the re-encoded body, since removing an entry changes the
			// reply's size.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		// Points the client at the proxy. The returned Closeable stops the proxy and restores the
		// real URL, so it must be closed or later calls would go to a stopped server.
		ReflectionHelpers.setStaticField(ApiClientImpl.class, "MAIN_API_URL",
				"http://127.0.0.1:" + http.getAddress().getPort() + "/qhtm/remote/index.do");
		return () -> {
			http.stop(0);
			ReflectionHelpers.setStaticField(ApiClientImpl.class, "MAIN_API_URL", server);
		};
	}

	/** Moves a finger from a point of the view (shares of its size) by shares of its size. */
	private static void swipe(Activity main, View view, float x, float y, float dx, float dy) {
		// The start point is the view's window position plus shares of its size. For example,
		// width 480 with x 0.3 and dx 0.5 starts at left + 144 and moves 24 px per step to left +
		// 384.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x0 = at[0] + view.getWidth() * x;
		float y0 = at[1] + view.getHeight() * y;
		long t = SystemClock.uptimeMillis();
		touch(main, t, t, MotionEvent.ACTION_DOWN, x0, y0);
		// Ten moves, 16 ms apart, then the finger is lifted at 176 ms, all sharing the same down
		// time.
		for (int i = 1; i <= 10; i++) {
			touch(main, t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + view.getWidth() * dx * i / 10,
					y0 + view.getHeight() * dy * i / 10);
		}
		touch(main, t, t + 176, MotionEvent.ACTION_UP, x0 + view.getWidth() * dx, y0 + view.getHeight() * dy);
	}

	/** The text the list's footer row shows, or null when it shows none. */
	private static String footer(GPullToRefreshListView page) {
		ListView list = page.getRefreshableView();
		// The last adapter position is the footer row, built fresh, and its first TextView is the
		// label.
		TextView label = AppRun.find(list.getAdapter().getView(list.getCount() - 1, null, list), TextView.class);
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
	}

	/** The number of live threads running a list view's loader. */
	private static int loaders() {
		int count = 0;
		// Each thread counts once: the loop breaks at the first frame from the
		// com.lordavio.linews.view package.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.lordavio.linews.view.")) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	private static void touch(Activity main, long down, long time, int action, float x, float y) {
		// The event is recycled after dispatch, so it must not be kept afterwards.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		main.dispatchTouchEvent(event);
		event.recycle();
	}

	private static String title(GPullToRefreshListView page, int index) {
		return text(row(page, index), R.id.article_item_title);
	}

	private static boolean screenHas(Activity main, String text) {
		return AppRun.screen(main).contains(text);
	}

	private List<String> channels(String parent) {
		List<String> titles = new ArrayList<String>();
		// Opens the app's database under LiNewsAppMain.APP_NAME and lists channel titles in the
		// order getByParentId returns them.
		for (Channel c : new ChannelDao(DbUtils.create(app, LiNewsAppMain.APP_NAME)).getByParentId(parent)) {
			titles.add(c.getTitle());
		}
		return titles;
	}

	private MainActivity main() {
		// A phone used by touch: its windows are in touch mode.
		new Instrumentation().setInTouchMode(true);
		// Touch mode is set before the activity starts, and the method returns only once the
		// current page shows at least one article.
		final MainActivity main = (MainActivity) AppRun.main();
		AppRun.until("the first list", () -> page(main) != null && rows(page(main)) > 0);
		return main;
	}

	private static List<String> tabs(Activity main) {
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) main.findViewById(R.id.tabs);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < strip.tabsContainer.getChildCount(); i++) {
			titles.add(((TextView) strip.tabsContainer.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/** The list of the pager's current page. */
	private static GPullToRefreshListView page(Activity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The current page is the child whose left edge equals currentItem × width; item 1 of a
		// 480 px pager starts at 480. The result is null when no child is placed there.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return AppRun.find(child, GPullToRefreshListView.class);
			}
		}
		return null;
	}


	/** The number of articles the list holds. */
	private static int rows(GPullToRefreshListView page) {
		// Counts the wrapped adapter alone, leaving out header and footer views.
		return ((HeaderViewListAdapter) page.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row view of the article at the index, as the list shows it. */
	private static View row(GPullToRefreshListView page, int index) {
		// Shifts the article index past the header views to reach its adapter position.
		return header(page, page.getRefreshableView().getHeaderViewsCount() + index);
	}

	private static View header(GPullToRefreshListView page, int position) {
		// Builds a new view with a null convertView, so it may be a different object from the one
		// on screen.
		return page.getRefreshableView().getAdapter().getView(position, null, page.getRefreshableView());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
