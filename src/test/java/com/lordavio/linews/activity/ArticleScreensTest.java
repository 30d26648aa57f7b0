/*
 * Tests of the article, photo, topic, comment and image-viewer screens, run under Robolectric
 * against the replacement server. setUp clears the app's static singletons and initialises the new
 * application, and each test then reaches a screen either through the main screen's news list or
 * by starting it with the intent the app builds. Work on the app's threads is awaited with
 * AppRun.until, and results are read from the WebView shadow's loaded HTML and scripts, list rows
 * rebuilt from their adapters, toasts, started intents and the local database. The helpers at the
 * end are shared by all tests.
 */
package com.lordavio.linews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.adapter.CommentListAdapter;
import com.lordavio.linews.dao.AccountDao;
import com.lordavio.linews.dao.FavoriteDao;
import com.lordavio.linews.dao.ReadInfoDao;
import com.lordavio.linews.listener.OnWebViewListener;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.ArticleSearchCondition;
import com.lordavio.linews.model.Comment;
import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.model.Special;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.service.PushMessageService;
import com.lordavio.linews.view.BadgeView;
import com.lordavio.linews.view.CommentListView;
import com.lordavio.linews.view.ImgTextContentListView;
import com.lordavio.linews.view.ImgTextContentWebView;
import com.lordavio.utils.MD5Util;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;
import com.lordavio.view.touchgallery.GalleryWidget.GalleryViewPager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {

	private String server;
	private Application app;

	@Before
	public void setUp() {
		// Reset comes first so every singleton is rebuilt for this test's new application and
		// files.
		AppRun.reset();
		server = AppRun.server();
		app = RuntimeEnvironment.getApplication();
		// The app has been started on this phone before: its startup (the splash) stored the device.
		((LiNewsAppMain) app).init();
	}

	@Test
	public void textArticleRendersFromTheTemplateWithCachedImagesAndIsMarkedRead() {
		Activity detail = openFromNewsList("高原夏季旅游季启动");
		assertTrue(detail instanceof ImgTextContentDeailActivity);
		// page waits for the article's HTML to be loaded into the WebView and returns it.
		Document html = Jsoup.parse(page(detail));
		assertEquals("高原夏季旅游季启动", html.select("h1").text());
		// The first two spans of the info line are the source and the release time; further spans
		// are ignored.
		assertEquals(Arrays.asList("高原日报", "2024-06-10 02:30"), html.select(".info span").eachText().subList(0, 2));
		assertEquals("高原夏季旅游季启动。本报记者现场报道。", html.getElementById("summaryDiv").text());
		assertTrue(html.getElementById("content").text().startsWith("高原夏季旅游季启动，相关部门介绍了具体情况。"));

		// The cache file the app should write for the article's first image, named as in
		// cachePath.
		String cached = cachePath(server + "/qhtm/img/p3.png");
		ShadowWebView web = web(detail);
		OnWebViewListener bridge = (OnWebViewListener) web.getJavascriptInterface("LiNews");
		// The bridge reports the cached file for image 0 only once it has been downloaded.
		AppRun.until("the image in the cache", () -> cached.equals(bridge.getImage(0)));
		String replaced = web.getLastLoadedUrl();
		// Either no script has been loaded, or the last one is exactly the replacement of img0
		// with the cached file.
		assertTrue(replaced, replaced == null || replaced.equals("javascript:replaceImage('img0','" + cached + "',0)"));
		assertTrue(ReadInfoDao.instance().hasRead("a02"));

		// A link in the article opens in the browser, not in the page that has the LiNews bridge.
		ImgTextContentWebView view = AppRun.find(decor(detail), ImgTextContentWebView.class);
		// Returning true means the WebView does not load the link itself; the browser intent is
		// checked next.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/page.html"));
		Intent browser = AppRun.started("the browser");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/page.html", browser.getDataString());

		// An image link with a quote in its query still gives a well-formed script string.
		Article quoted = new Article();
		quoted.setTitle("引号图片");
		quoted.setReleaseDate(new Date());
		// The single quote in the query would end a JavaScript string early if it reached the
		// script as it is.
		quoted.setContent("<p><img src=\"" + server + "/qhtm/img/p4.png?by=Tom's\"></p>");
		view.show(quoted);
		// Waits until the last script is the one for this image.
		AppRun.until("the quoted image replaced", () -> String.valueOf(web.getLastLoadedUrl()).contains("Tom"));
		String script = web.getLastLoadedUrl();
		// Cuts the path out between the fixed prefix and suffix; any quote left in it would break
		// the script.
		String path = script.substring("javascript:replaceImage('img0','".length(), script.length() - "',0)".length());
		assertFalse(script, path.contains("'"));
	}

	@Test
	public void commentsPageListsTheServersCommentsPagesAndRefreshesOnlyNewOnes() {
		Activity detail = openFromNewsList("城东区新建三所学校");
		detail.findViewById(R.id.news_detail_footbar_comment).performClick();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.aticleDetailViewPager);
		// The comments page is fully in view when the pager has scrolled by one page width. drawn
		// always returns true, so only the scroll test decides; drawing each poll moves the
		// pager's scroll on.
		AppRun.until("the comments page in view", () -> drawn(detail) && pager.getScrollX() == pager.getWidth());
		GPullToRefreshListView pull = AppRun.find(AppRun.find(decor(detail), CommentListView.class), GPullToRefreshListView.class);
		ListView list = pull.getRefreshableView();
		// A first page holds 10 comments, newest first.
		AppRun.until("the first page of comments", () -> rows(list, R.id.contentTV).size() == 10);
		assertEquals("第12条评论", rows(list, R.id.contentTV).get(0));
		assertEquals("读者12", rows(list, R.id.memberName).get(0));

		// Pulling up loads the next page: all 12 comments, with the oldest last.
		AppRun.pull(detail, pull, false);
		assertEquals(12, rows(list, R.id.contentTV).size());
		assertEquals("第1条评论", rows(list, R.id.contentTV).get(11));

		String text = "刷新看到的评论" + System.nanoTime();
		Comment other = new Comment();
		other.setContentId("a04");
		other.setMemberId("reader");
		other.setMemberName("读者");
		other.setContent(text);
		// Posted through the API directly, as another reader would, so only a refresh can show it.
		assertTrue(ApiClientImpl.getInstance().submitComment(other).getSuccess());
		AppRun.pull(detail, pull, true);
		assertEquals(text, rows(list, R.id.contentTV).get(0));
		AppRun.pull(detail, pull, true);
		// A second pull down adds nothing new: 12 plus the one posted gives 13, with no repeats.
		assertEquals(13, rows(list, R.id.contentTV).size());

		// A row reused for a comment without a head image no longer shows the previous avatar.
		Comment withAvatar = new Comment();
		withAvatar.setMemberHeadImg(server + "/qhtm/img/p2.png");
		withAvatar.setSubmitTime(new Date());
		Comment without = new Comment();
		without.setSubmitTime(new Date());
		// A two-row adapter to check a reused row view.
		CommentListAdapter adapter = new CommentListAdapter(detail, Arrays.asList(withAvatar, without));
		View row = adapter.getView(0, null, list);
		ImageView avatar = (ImageView) row.findViewById(R.id.memberAvatar);
		AppRun.until("the avatar", () -> showsTheImage(avatar));
		// Passing the first row back as the convertView makes the adapter reuse it for the comment
		// without a head image.
		adapter.getView(1, row, list);
		assertNull(avatar.getDrawable());
	}

	@Test
	public void loggedInCommentIsPostedListedAndRaisesTheBadge() {
		login();
		Activity detail = openFromNewsList("门源油菜花迎来花期");
		page(detail);
		TextView badge = AppRun.find(decor(detail), BadgeView.class);
		// The badge is assumed to show a plain number of comments.
		int before = Integer.parseInt(badge.getText().toString());

		// The time suffix keeps this comment apart from any posted to the same server by earlier
		// runs.
		String text = postComment(detail, "油菜花真美" + System.nanoTime());
		AppRun.until("the post", () -> "发表评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = AppRun.find(AppRun.find(decor(detail), CommentListView.class), ListView.class);
		AppRun.until("the comment listed", () -> rows(list, R.id.contentTV).contains(text));
		assertEquals(String.valueOf(before + 1), badge.getText().toString());
	}

	@Test
	public void commentWritingIsRefusedAnonymouslyEmptyAndWhenTheServerRefuses() {
		// No account is stored, so the reader is anonymous.
		Activity detail = AppRun.start(intent(ImgTextContentDeailActivity.class, listed("000101", "a07")));
		page(detail);
		detail.findViewById(R.id.write_coment_box).performClick();
		assertEquals("请先登录，才能发表评论！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), AppRun.started("the login screen").getComponent().getClassName());

		login();
		// Empty text is refused at once, with no wait, before any request is made.
		postComment(detail, "");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.news_detail_foot_editer)).setText("   ");
		detail.findViewById(R.id.news_detail_foot_pubcomment).performClick();
		// Blank text passes the local check; the refusal toast comes after the server answers, so
		// it is awaited.
		AppRun.until("the refusal", () -> "发表评论失败！请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void favouriteButtonStoresTheArticleLocally_openedAgainOneTapRemovesIt() {
		Article article = listed("000101", "a08");
		Activity detail = AppRun.start(intent(ImgTextContentDeailActivity.class, article));
		page(detail);
		ImageView button = (ImageView) detail.findViewById(R.id.news_detail_footbar_favorite);
		// Opens the same database, by the app's name, that the screen writes.
		FavoriteDao favorites = new FavoriteDao(DbUtils.create(app, LiNewsAppMain.APP_NAME));
		assertEquals(R.drawable.widget_bar_favorite, icon(button));
		button.performClick();
		// Read without waiting, so the click stores the favourite at once.
		Favorite stored = favorites.get("a08");
		assertEquals("西宁火车站新增班次", stored.getTitle());
		assertEquals("000101", stored.getChannelId());
		assertEquals("1", stored.getContentType());
		assertEquals(R.drawable.widget_bar_favorite2, icon(button));

		// A second screen for the same article reads the stored favourite and starts with the
		// filled icon.
		Activity again = AppRun.start(intent(ImgTextContentDeailActivity.class, article));
		page(again);
		button = (ImageView) again.findViewById(R.id.news_detail_footbar_favorite);
		assertEquals(R.drawable.widget_bar_favorite2, icon(button));
		button.performClick();
		assertNull(favorites.get("a08"));
		assertEquals(R.drawable.widget_bar_favorite, icon(button));
	}

	@Test
	public void shareOpensTheChooserWithTheTitleAndLink() {
		Activity detail = AppRun.start(intent(ImgTextContentDeailActivity.class, listed("000101", "a10")));
		page(detail);
		detail.findViewById(R.id.news_detail_footbar_share).performClick();
		Intent chooser = AppRun.started("the share chooser");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("乐都区举办农民运动会", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
		// The SEND intent travels inside the chooser intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("乐都区举办农民运动会", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.share_title_url)));
	}

	@Test
	public void fontSizeChoiceIsStoredAndUsedByThePage() {
		Activity detail = AppRun.start(intent(ImgTextContentDeailActivity.class, listed("000101", "a01")));
		page(detail);
		OnWebViewListener bridge = (OnWebViewListener) web(detail).getJavascriptInterface("LiNews");
		// Waiting for the image and then idling lets its replacement script load before the font
		// choice, so the last loaded URL checked below is the font script.
		AppRun.until("the image in the cache", () -> !bridge.getImage(0).isEmpty());
		AppRun.idle(100);
		detail.findViewById(R.id.widget_bar_font_size).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 3 is both the stored size and the argument of the script.
		shadowOf(dialog).clickOnItem(3);
		assertFalse(dialog.isShowing());
		assertEquals(3, PreferenceConfig.getPreferenceConfig(app).getInt("pref_font_size", 1));
		assertEquals("javascript:changefont(3)", web(detail).getLastLoadedUrl());

		// A newly opened page applies the stored size in its HTML.
		String next = page(AppRun.start(intent(ImgTextContentDeailActivity.class, listed("000101", "a02"))));
		assertTrue(next, next.contains("changefont(3)"));
	}

	@Test
	public void photoArticleShowsAPageAnImageThenComments_longPressOpensTheViewer() {
		Activity photo = openFromNewsList("海东樱桃喜获丰收图集");
		assertTrue(photo instanceof ImgContentDeailActivity);
		ViewPager pager = (ViewPager) photo.findViewById(R.id.imagesViewPager);
		AppRun.until("the pages", () -> pager.getAdapter() != null);
		// Three image pages and then the comments page; the counters read 1/3 to 3/3.
		assertEquals(4, pager.getAdapter().getCount());
		assertCaption(shown(pager, 0), "1/3", "海东樱桃喜获丰收图集（图1）");
		View second = shown(pager, 1);
		assertCaption(second, "2/3", "海东樱桃喜获丰收图集（图2）");
		assertTrue(shown(pager, 3) instanceof CommentListView);

		List<String> files = new ArrayList<String>();
		// The expected cache files, in image order.
		for (String image : new String[] { "p2", "p3", "p4" }) {
			files.add(cachePath(server + "/qhtm/img/" + image + ".png"));
		}
		// A file longer than 0 bytes counts as downloaded.
		AppRun.until("the images downloaded", () -> files.stream().allMatch(f -> new File(f).length() > 0));
		ImageView image = (ImageView) second.findViewById(R.id.imageIv);
		AppRun.until("the image shown", () -> showsTheImage(image));
		// A long press on the second image opens the viewer at index 1, given as the string "1",
		// with the cached files.
		image.performLongClick();
		Intent show = AppRun.started("the image viewer");
		assertEquals("1", show.getStringExtra("currentIndex"));
		assertEquals(files, show.getStringArrayListExtra("images"));
		Activity viewer = AppRun.start(show);
		GalleryViewPager gallery = (GalleryViewPager) viewer.findViewById(R.id.imagePager);
		assertEquals(1, gallery.getCurrentItem());
		// The viewer has one page per file, without the comments page. Each file is small enough
		// for FilePagerAdapter to decode at sample size 1 on the test screen, so the full 200 x
		// 120 bitmap shows.
		assertEquals(3, gallery.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(showsTheImage((ImageView) shown(gallery, i)));
		}
	}

	@Test
	public void topicArticleOpensTheTopicWithTitleImageLeadInAndArticlesThatOpen() {
		Activity topic = openFromNewsList("青海湖环湖赛开赛");
		assertTrue(topic instanceof SpecialActivity);
		assertEquals("青海湖环湖赛", ((TextView) topic.findViewById(R.id.title_text)).getText().toString());
		TextView lead = (TextView) topic.findViewById(R.id.specialBlurbTv);
		// All whitespace is removed before comparing, so spaces and line breaks in the lead-in
		// don't matter.
		AppRun.until("the lead-in", () -> lead.getText().toString().replaceAll("\\s", "").startsWith("【导语】：一年一度的环湖赛在青海湖畔举行"));
		ImageView titleImage = (ImageView) topic.findViewById(R.id.specialTitleImgTv);
		int width = ((LiNewsAppMain) app).getTerminalInfo().getScreenWidth();
		// The title image is scaled to exactly the screen width.
		AppRun.until("the title image", () -> titleImage.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) titleImage.getDrawable()).getBitmap().getWidth() == width);
		ListView list = ((GPullToRefreshListView) topic.findViewById(R.id.specialArticlePrlv)).getRefreshableView();
		AppRun.until("the articles", () -> rows(list, R.id.article_item_title).size() == 4);
		assertEquals(Arrays.asList("青海湖环湖赛开赛", "环湖赛第二赛段结果", "环湖赛沿途风光", "环湖赛志愿者故事"),
				rows(list, R.id.article_item_title));

		Activity article = tap(list, "环湖赛沿途风光");
		assertEquals("环湖赛沿途风光", Jsoup.parse(page(article)).select("h1").text());
	}

	@Test
	public void aLongTopicLoadsItsNextPageOnPullingUp_anArticleWithoutSourceOrSummaryOpens() {
		// A topic built from its id and name alone, as the intent carries it.
		Special special = new Special();
		special.setId("s2");
		special.setName("高原车手访谈");
		Intent intent = new Intent(app, SpecialActivity.class);
		intent.putExtra("special", special);
		Activity topic = AppRun.start(intent);
		GPullToRefreshListView pull = (GPullToRefreshListView) topic.findViewById(R.id.specialArticlePrlv);
		ListView list = pull.getRefreshableView();
		AppRun.until("the first page", () -> rows(list, R.id.article_item_title).size() == 10);
		// Pulling up adds the second page: 10 plus 2 rows.
		AppRun.pull(topic, pull, false);
		List<String> titles = rows(list, R.id.article_item_title);
		assertEquals(12, titles.size());
		assertEquals("车手访谈（十二）", titles.get(11));

		Document html = Jsoup.parse(page(tap(list, "车手访谈（十二）")));
		assertEquals("车手访谈（十二）", html.select("h1").text());
		assertEquals("车手访谈第十二期。", html.getElementById("content").text());
		// An article with no summary gets no summary block at all.
		assertNull(html.getElementById("summaryDiv"));
	}

	@Test
	public void pushNotificationOpensTheArticle() {
		login();
		Robolectric.buildService(PushMessageService.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.until("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// Starts the notification's saved intent as a tap on it would.
		Activity detail = AppRun.start(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(detail instanceof ImgTextContentDeailActivity);
		assertTrue(page(detail).contains("<h1>西宁地铁规划公布</h1>"));
	}

	@Test
	public void openedFromMyFavouritesWithIdAndTitleItLoadsAndTakesAComment() {
		login();
		// Only the id and title, as a stored favourite carries them; the rest is loaded from the
		// server.
		Article favourite = new Article();
		favourite.setId("a15");
		favourite.setTitle("海北草原生态监测");
		Activity detail = AppRun.start(intent(ImgTextContentDeailActivity.class, favourite));
		assertTrue(page(detail).contains("<span>高原日报</span>"));
		TextView badge = AppRun.find(decor(detail), BadgeView.class);
		int before = Integer.parseInt(badge.getText().toString());

		postComment(detail, "草原很美" + System.nanoTime());
		AppRun.until("the post", () -> "发表评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(before + 1), badge.getText().toString());
	}

	@Test
	public void openedFromMyCommentsWithOnlyTheIdThePhotoArticleLoads() {
		Article commented = new Article();
		commented.setId("a21");
		Activity photo = AppRun.start(intent(ImgContentDeailActivity.class, commented));
		ViewPager pager = (ViewPager) photo.findViewById(R.id.imagesViewPager);
		AppRun.until("the pages", () -> pager.getAdapter() != null);
		// Two image pages and the comments page.
		assertEquals(3, pager.getAdapter().getCount());
		assertCaption(shown(pager, 0), "1/2", "湟水河治理工程完工图集（图1）");

		// Sharing needs no location fix (none is set here).
		photo.findViewById(R.id.news_detail_footbar_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, AppRun.started("the share chooser").getAction());
	}

	@Test
	public void anArticleTheServerNoLongerHasShowsTheRetryMessage() {
		Article gone = new Article();
		gone.setId("a999");
		gone.setTitle("已删除的文章");
		Activity detail = AppRun.start(intent(ImgTextContentDeailActivity.class, gone));
		AppRun.until("the load to fail", () -> AppRun.screen(detail).contains("点击屏幕，重新获取内容！"));
		// A failed load shows the retry text and loads no HTML.
		assertNull(web(detail).getLastLoadDataWithBaseURL());

		// As a photo article it has no image list: the pages are hidden, and the screen stays up.
		Activity photo = AppRun.start(intent(ImgContentDeailActivity.class, gone));
		View pager = photo.findViewById(R.id.imagesViewPager);
		AppRun.until("the pages hidden", () -> pager.getVisibility() == View.GONE);
	}

	// The main screen as the launcher reaches it; its first tab is 精选 (000101).
	private static Activity mainScreen() {
		AppRun.launch();
		Activity screen = AppRun.next("the screen after the splash");
		if (!(screen instanceof MainActivity)) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			((Button) screen.findViewById(R.id.startBtn)).performClick();
			screen = AppRun.next("the main screen");
		}
		return screen;
	}

	private static Activity openFromNewsList(String title) {
		ImgTextContentListView news = AppRun.find(decor(mainScreen()), ImgTextContentListView.class);
		return tap(AppRun.find(news, ListView.class), title);
	}

	/** Taps the list row showing the title, and starts the screen it opens. */
	private static Activity tap(ListView list, String title) {
		AppRun.until(title + " listed", () -> list.getAdapter() != null && rows(list, R.id.article_item_title).contains(title));
		// rows skips header rows, which have no title view, so the header count is added to turn
		// the index among titles into an adapter position; headers are taken to come first.
		int position = list.getHeaderViewsCount() + rows(list, R.id.article_item_title).indexOf(title);
		// Clicks a freshly built row view for that position, as the list would on a tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return AppRun.next("the screen of " + title);
	}

	/** The text of the given view in each row of the list, in order. */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Each row is built anew with no convertView, so rows outside the visible area are read
		// too; rows without the text view are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = row == null ? null : (TextView) row.findViewById(textId);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Opens the comment box, types the text and taps publish; returns the text so the caller can
	 * look it up.
	 */
	private static String postComment(Activity detail, String text) {
		detail.findViewById(R.id.write_coment_box).performClick();
		((EditText) detail.findViewById(R.id.news_detail_foot_editer)).setText(text);
		detail.findViewById(R.id.news_detail_foot_pubcomment).performClick();
		return text;
	}

	/** Logs in as LoginActivity leaves it: the account stored and its login id in the preferences. */
	private void login() {
		Account account = new Account();
		// Time-based ids keep each test's account new on the shared server.
		account.setId("m" + System.nanoTime());
		account.loginId = "reader" + System.nanoTime();
		account.name = "读者";
		new AccountDao(DbUtils.create(app, LiNewsAppMain.APP_NAME)).save(account);
		PreferenceConfig.getPreferenceConfig(app).setString("pref_loinId", account.loginId);
	}

	/** The article as the news list of the channel has it from the server. */
	private static Article listed(String channelId, String id) {
		ArticleSearchCondition condition = new ArticleSearchCondition();
		condition.setChannelId(channelId);
		// A synchronous call on the test thread, returning the channel's first list page.
		for (Object article : ApiClientImpl.getInstance().loadArticleList(condition).getData()) {
			if (id.equals(((Article) article).getId())) {
				return (Article) article;
			}
		}
		throw new AssertionError(id + " not listed");
	}

	/** The intent the news list, My favourites and My comments build for an article. */
	private Intent intent(Class<? extends Activity> screen, Article article) {
		Intent intent = new Intent(app, screen);
		Bundle bundle = new Bundle();
		// Put under the key "article", where the screens read it.
		bundle.putSerializable("article", article);
		intent.putExtras(bundle);
		return intent;
	}

	/** Waits for the article page and returns its HTML. */
	private static String page(Activity detail) {
		ShadowWebView web = web(detail);
		// The page is loaded with loadDataWithBaseURL, whose last call stays null until then.
		AppRun.until("the article page", () -> web.getLastLoadDataWithBaseURL() != null);
		return web.getLastLoadDataWithBaseURL().data;
	}

	private static ShadowWebView web(Activity detail) {
		return shadowOf((WebView) AppRun.find(decor(detail), ImgTextContentWebView.class));
	}

	private static String cachePath(String url) {
		// The hash of the whole URL followed by the extension from its last dot: a URL ending in
		// p3.png gives the hash plus ".png".
		return LiNewsAppMain.DEFAULT_IMG_CACHE_PATH + MD5Util.md5(url) + url.substring(url.lastIndexOf('.'));
	}

	private static int icon(ImageView view) {
		// The resource id the shown drawable was created from, which identifies the icon state.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Turns the pager to the page and returns the page in view. */
	private static View shown(ViewPager pager, int index) {
		// Turns the page without animation, then idles so the pager lays it out.
		pager.setCurrentItem(index, false);
		AppRun.idle(50);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Child order need not match page order, so the page in view is the child whose left
			// edge equals the scroll position.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page in view");
	}

	/** Whether the view shows one of the server's images (200 x 120), not a placeholder. */
	private static boolean showsTheImage(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getWidth() == 200 && bitmap.getHeight() == 120;
	}

	private static void assertCaption(View page, String counter, String caption) {
		String text = ((TextView) page.findViewById(R.id.imgContentTextTv)).getText().toString();
		// The counter must start the text; the caption may come anywhere after it.
		assertTrue(text, text.startsWith(counter) && text.contains(caption));
	}

	/** Draws the window as the screen does each frame, which moves a scrolling pager on. */
	private static boolean drawn(Activity activity) {
		View window = decor(activity);
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		return true;
	}

	private static View decor(Activity activity) {
		return activity.getWindow().getDecorView();
	}

}
