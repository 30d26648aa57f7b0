/*
 * Drives the member screens through Robolectric against the server AppRun provides: login,
 * registration, forgotten password, my info with its avatar, info and password edits, account
 * binding, logout, favourites, my comments, and the anonymous menu. Each test reaches its screen
 * the way a user would, by clicking the main screen's account header or user-menu grid and taking
 * the next started activity from AppRun. It then checks toasts, started intents, the local
 * database through the DAOs, the preference config, and the server through ApiClientImpl. A test
 * that needs a member registers it on the server with a login id built from System.nanoTime, so
 * its data stays apart from other tests and from the data file's test account.
 */
package com.lordavio.linews.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.AccountDao;
import com.lordavio.linews.dao.FavoriteDao;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.Comment;
import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.utils.StringUtils;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

	/**
	 * Password of every member newMember registers; six characters is enough for the register
	 * form, which refuses "abc" in the refusal test.
	 */
	private static final String PASSWD = "abcdef";
	/**
	 * Row view ids that rows() reads: favourite rows show their title in TITLE and comment rows
	 * their text in TEXT.
	 */
	private static final int TITLE = R.id.article_item_title;
	private static final int TEXT = R.id.contentTV;

	@Before
	public void setUp() {
		AppRun.server();
		AppRun.reset();
	}

	@Test
	public void loginStoresTheAccountAndOpensTheMainScreenWithTheUsersName() {
		// A fresh run is anonymous, so the account header opens the login screen here.
		Activity login = account(AppRun.main());
		type(login, R.id.loginIdExt, "test");
		type(login, R.id.passwdExt, "123456");
		click(login, R.id.loginBtn);
		Activity main = AppRun.next("main screen after login");

		assertEquals("test", ((TextView) main.findViewById(R.id.memberNameTv)).getText().toString());
		// The form sends only id and password, so this name must have come from the server's
		// answer and been stored in the local account table.
		assertEquals("测试用户", accounts().getByLoginId("test").getName());
		Config prefs = prefs();
		assertEquals("test", prefs.getString("pref_loinId", ""));
		// The preferences keep the MD5 of the password, not the typed text.
		assertEquals(StringUtils.MD5Encryption("123456"), prefs.getString("pref_passwd", ""));
		assertTrue(prefs.getBoolean("pref_remember_passwd", false));
		// The login screen finishes itself once it has opened the main screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersAnswerToAWrongPassword() {
		Activity login = account(AppRun.main());
		// With both fields empty the login id check wins, so its toast is the one shown.
		click(login, R.id.loginBtn);
		assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginIdExt, "test");
		click(login, R.id.loginBtn);
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.passwdExt, "654321");
		click(login, R.id.loginBtn);
		// A wrong password does reach the server, and the toast carries its answer, so the test
		// polls until that text appears.
		AppRun.until("login answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A refused login stores no login id.
		assertEquals("", prefs().getString("pref_loinId", ""));
	}

	@Test
	public void registerChecksTheLoginIdWithTheServerWhenItsFieldLosesFocus() {
		Activity register = register();
		EditText loginId = (EditText) register.findViewById(R.id.loginIdExt);
		loginId.setText("test");
		// Focus has to be on the id field first so that moving it to the email field counts as the
		// id field losing focus.
		loginId.requestFocus();
		register.findViewById(R.id.emailExt).requestFocus();
		AppRun.until("taken answer", () -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		// When the id is taken, focus is put back on the id field.
		assertTrue(loginId.hasFocus());

		// The nanoTime suffix gives an id that no earlier run registered.
		loginId.setText("free" + System.nanoTime());
		register.findViewById(R.id.emailExt).requestFocus();
		AppRun.until("free answer", () -> "该用户名可以使用".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerWithAValidFormOpensMyInfoOfTheNewAccount() {
		Activity register = register();
		// One unique string serves as the login id and as the local part of the email.
		String id = "r" + System.nanoTime();
		fill(register, id, id + "@example.com", PASSWD, PASSWD);
		click(register, R.id.submitBtn);
		Activity info = AppRun.next("my info after registering");

		assertEquals(UserInfoActivity.class, info.getClass());
		// The trailing newline demands a whole screen line, so the email line, which starts with
		// the same id, cannot satisfy this check.
		assertTrue(AppRun.screen(info).contains(id + "\n"));
		assertTrue(AppRun.screen(info).contains(id + "@example.com"));
		assertEquals("注册成功，请完善个人信息", ShadowToast.getTextOfLatestToast());
		// isFree is now false: the server reports the id as taken.
		assertFalse(isFree(id));
	}

	@Test
	public void registerRefusesABadEmailAShortPasswordAndMismatchedPasswords() {
		Activity register = register();
		String id = "r" + System.nanoTime();
		// Each row holds email, password, confirmation and the expected toast; each breaks exactly
		// one rule while the id stays valid.
		String[][] forms = { { id + "@example", PASSWD, PASSWD, "请输入正确的邮箱地址！" },
				{ id + "@example.com", "abc", "abc", "密码位数不能少于6位!" },
				{ id + "@example.com", PASSWD, PASSWD + "g", "两次输入的密码不一致!" } };
		for (String[] form : forms) {
			fill(register, id, form[0], form[1], form[2]);
			click(register, R.id.submitBtn);
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}
		// Idling gives any request or screen start that slipped through the time to show up before
		// the checks below.
		AppRun.idle(300);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// None of the three forms reached the server's register call, so the id stays free.
		assertTrue(isFree(id));
	}

	@Test
	public void theAgreementLinkOpensTheAgreement() {
		Activity register = register();
		click(register, R.id.agreementTv);
		Activity agreement = AppRun.next("agreement");
		assertEquals(AgreementActivity.class, agreement.getClass());
		assertTrue(AppRun.screen(agreement).contains("用户协议"));
	}

	@Test
	public void forgottenPasswordSendsTheLoginIdAndEmailAndReturnsToLogin() {
		// A fresh member with PASSWD, so the last check can show that the mailed reset replaced
		// it.
		String id = newMember();
		Activity login = account(AppRun.main());
		click(login, R.id.getPasswdTxt);
		Activity getPasswd = AppRun.next("forgotten password");
		type(getPasswd, R.id.loginIdExt, id);
		type(getPasswd, R.id.emailExt, id + "@example");
		click(getPasswd, R.id.submitBtn);
		// The incomplete address the register test refuses is refused here as well, with this
		// screen's own wording.
		assertEquals("请输入正确的邮件地址！", ShadowToast.getTextOfLatestToast());

		type(getPasswd, R.id.emailExt, id + "@example.com");
		// Touch events are used instead of performClick, because performClick runs the click
		// listener even on a disabled view.
		tap(getPasswd.findViewById(R.id.submitBtn));
		// A second tap before the answer sends no second request.
		tap(getPasswd.findViewById(R.id.submitBtn));
		// Only the started intent is checked, by its class name.
		Intent next = AppRun.started("login after the password is sent");
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("新密码已发送到您的邮箱", ShadowToast.getTextOfLatestToast());
		assertTrue(getPasswd.isFinishing());
		// Idling gives a second request time to produce a second started login screen, which the
		// next line rules out.
		AppRun.idle(300);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The server replaced the password, so PASSWD no longer logs in.
		assertFalse(api().login(credentials(id, PASSWD)).getSuccess());
	}

	@Test
	public void myInfoListsTheAccountsRows() {
		String id = newMember();
		// Once logged in, the account header opens my info instead of login.
		Activity info = account(loggedIn(id));
		String screen = AppRun.screen(info);
		for (String text : new String[] { "我的信息", "账号", id, "手机号", "13900000000", "电子邮件", id + "@example.com",
				"修改信息", "修改密码", "账号绑定" }) {
			// Each label and value must be a whole screen line; the text is the assertion message,
			// so a failure names what is missing.
			assertTrue(text, screen.contains(text + "\n"));
		}
	}

	@Test
	public void theAvatarIsReplacedFromAPictureCroppedUploadedShownAndSaved() throws Exception {
		String id = newMember();
		Activity info = account(loggedIn(id));
		click(info, R.id.avatarIv);
		// Item 0 of the avatar dialog is the one that starts a GET_CONTENT image pick.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A test image from the server resources is copied into app storage, so the pick result
		// and the crop request refer to a real file.
		File picture = new File(info.getFilesDir(), "picture.png");
		try (InputStream in = getClass().getResourceAsStream("/server/img/p1.png")) {
			Files.copy(in, picture.toPath());
		}
		// The picker is answered with the file's uri, and the screen must then ask for a crop of
		// that same uri.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picture), crop.getData());

		// The crop result carries a 320 by 320 bitmap in the "data" extra; that width is checked
		// on the shown drawable below.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picture.getPath()), 320, 320, true);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload is asynchronous, so the test polls for the success toast.
		AppRun.until("upload answer", () -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));

		// The local account now holds the avatar URL the server returned.
		String headImg = accounts().getByLoginId(id).getHeadImg();
		assertTrue(headImg, headImg.contains("/avatar/"));
		// The avatar cache holds exactly one file, and its bytes must match what the server serves
		// at that URL.
		File[] saved = new File(LiNewsAppMain.DEFAULT_AVATAR_IMG_CACHE_PATH).listFiles();
		assertEquals(1, saved.length);
		try (InputStream in = new URL(headImg).openStream()) {
			assertArrayEquals(Files.readAllBytes(saved[0].toPath()), in.readAllBytes());
		}
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) info.findViewById(R.id.avatarIv)).getDrawable();
		assertEquals(320, shown.getBitmap().getWidth());
		// The application's in-memory account gets the same URL as the database row.
		assertEquals(headImg, ((LiNewsAppMain) info.getApplication()).getAccount().getHeadImg());
	}

	@Test
	public void editInfoSavesNameMobileAndEmailOnTheServerAndLocally() {
		String id = newMember();
		Activity info = account(loggedIn(id));
		// Rows of the info table are clicked by their title text through row().
		row(info, "修改信息");
		Activity edit = AppRun.next("edit info");
		// The edit form opens already filled with the account's current email.
		assertEquals(id + "@example.com", ((EditText) edit.findViewById(R.id.emailExt)).getText().toString());
		type(edit, R.id.nameExt, "王小明");
		type(edit, R.id.moblieNumberExt, "13711112222");
		type(edit, R.id.emailExt, "wang" + id + "@example.com");
		click(edit, R.id.submitBtn);
		AppRun.until("update answer", () -> "个人信息修改成功".equals(ShadowToast.getTextOfLatestToast()));

		Account local = accounts().getByLoginId(id);
		assertEquals("王小明", local.getName());
		assertEquals("13711112222", local.getMobilephone());
		assertEquals("wang" + id + "@example.com", local.getEmail());
		// A fresh login returns the server's copy of the account as JSON, which must carry all
		// three new values.
		Account remote = JSON.parseObject(api().login(credentials(id, PASSWD)).getDataString(), Account.class);
		assertEquals("王小明", remote.getName());
		assertEquals("13711112222", remote.getMobilephone());
		assertEquals("wang" + id + "@example.com", remote.getEmail());

		// Back on my info, as the phone resumes it.
		new Instrumentation().callActivityOnResume(info);
		// After the resume, my info shows the edited values.
		String screen = AppRun.screen(info);
		for (String text : new String[] { "王小明", "13711112222", "wang" + id + "@example.com" }) {
			assertTrue(text, screen.contains(text + "\n"));
		}
	}

	@Test
	public void changePasswordChecksTheOldOneAndSavesTheNewOne() {
		String id = newMember();
		Activity info = account(loggedIn(id));
		row(info, "修改密码");
		Activity change = AppRun.next("change password");
		// An old password one letter off PASSWD is refused with a toast, and the screen stays
		// open.
		type(change, R.id.oldPasswordExt, "abcdeg");
		type(change, R.id.newsPasswordExt, "uvwxyz");
		type(change, R.id.reNewsPasswordExt, "uvwxyz");
		click(change, R.id.submitBtn);
		assertEquals("旧密码输入不正确!", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());

		type(change, R.id.oldPasswordExt, PASSWD);
		click(change, R.id.submitBtn);
		// The screen finishes on the server's success answer, so the test polls for that.
		AppRun.until("password changed", change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The new password is saved as MD5 in both the preferences and the local account.
		assertEquals(StringUtils.MD5Encryption("uvwxyz"), prefs().getString("pref_passwd", ""));
		assertEquals(StringUtils.MD5Encryption("uvwxyz"), accounts().getByLoginId(id).getPasswd());
		// The server now accepts only the new password.
		assertTrue(api().login(credentials(id, "uvwxyz")).getSuccess());
		assertFalse(api().login(credentials(id, PASSWD)).getSuccess());
	}

	@Test
	public void accountBindingOpensForTheAccount() {
		String id = newMember();
		Activity info = account(loggedIn(id));
		row(info, "账号绑定");
		Activity binding = AppRun.next("account binding");
		assertEquals(MyAccountActivity.class, binding.getClass());
		String screen = AppRun.screen(binding);
		assertTrue(screen, screen.contains("账号绑定\n") && screen.contains(id));
	}

	@Test
	public void logoutForgetsTheAccountAndReturnsToLogin() {
		String id = newMember();
		Activity info = account(loggedIn(id));
		// Logout opens login and finishes my info.
		click(info, R.id.logoutBtn);
		Activity login = AppRun.next("login after logout");
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(info.isFinishing());
		// Looking the member up by its id now yields an account whose login id is "anonym", and
		// the saved password is empty.
		assertEquals("anonym", accounts().getByLoginId(id).getLoginId());
		assertEquals("", prefs().getString("pref_passwd", ""));
		assertEquals("anonym", ((LiNewsAppMain) login.getApplication()).getAccount().getLoginId());
	}

	@Test
	public void myFavouritesListsTheStoredOnesNewestFirstPageByPageAndOpensTheTappedOne() {
		// Fifteen favourites make a first page of ten and a second page of five.
		storeFavourites(15);
		// Menu item 0 opens the favourites, which needs no login.
		Activity favourites = menu(AppRun.main(), 0);
		GPullToRefreshListView list = find(favourites, GPullToRefreshListView.class);
		AppRun.until("first page", () -> rows(list, TITLE).size() == 10);
		// Newest first: favourite 15 was added last, so it heads the page and favourite 6 closes
		// it.
		assertEquals("收藏15", rows(list, TITLE).get(0));
		assertEquals("收藏6", rows(list, TITLE).get(9));

		// Passing false pulls up for the next page; the comments test passes true to refresh from
		// the top.
		AppRun.pull(favourites, list, false);
		AppRun.until("second page", () -> rows(list, TITLE).size() == 15);
		assertEquals("收藏5", rows(list, TITLE).get(10));
		assertEquals("收藏1", rows(list, TITLE).get(14));

		// Position 2 counts the list's one header row, so it is the second favourite, "收藏14",
		// whose article is a14.
		list.getRefreshableView().performItemClick(null, 2, 0);
		Intent open = AppRun.started("article");
		assertEquals(ImgTextContentDeailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("a14", ((Article) open.getSerializableExtra("article")).getId());
	}

	@Test
	public void removeModeDeletesTheListedFavourites() {
		// Twelve favourites: ten on the first page and two left over.
		storeFavourites(12);
		Activity favourites = menu(AppRun.main(), 0);
		GPullToRefreshListView list = find(favourites, GPullToRefreshListView.class);
		AppRun.until("first page", () -> rows(list, TITLE).size() == 10);
		// Remove mode asks for confirmation; its positive button deletes the ten listed
		// favourites.
		click(favourites, R.id.removeBtn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until("the rest", () -> rows(list, TITLE).size() == 2);
		assertEquals("收藏2", rows(list, TITLE).get(0));
		// Saved under channel 000101, the two that are left are still counted by a search on
		// channel 0001.
		assertEquals(2, new FavoriteDao(db()).searchByChannelId("0001", 0, null).getTotalCount());
	}

	@Test
	public void myCommentsListsTheUsersCommentsRefreshesPagesAndOpensTheArticle() {
		String id = newMember();
		Activity main = loggedIn(id);
		// Comments 1 to 11 and 13 go to a01, and only comment 12 goes to a05, so the top rows open
		// different articles.
		for (int i = 1; i <= 12; i++) {
			comment(id, i == 12 ? "a05" : "a01", "评论" + i);
		}
		Activity comments = menu(main, 1);
		GPullToRefreshListView list = find(comments, GPullToRefreshListView.class);
		AppRun.until("first page", () -> rows(list, TEXT).size() == 10);
		assertEquals("评论12", rows(list, TEXT).get(0));
		assertEquals("评论3", rows(list, TEXT).get(9));
		// Each row also shows its article's title after a prefix.
		assertTrue(AppRun.screen(comments).contains("【原文】西宁地铁规划公布"));

		// The server keeps submit times to the second, and a refresh asks for later ones only.
		AppRun.idle(1100);
		comment(id, "a01", "评论13");
		AppRun.pull(comments, list, true);
		// The refresh adds only comment 13 on top, giving eleven rows with comment 3 still last.
		AppRun.until("refresh", () -> rows(list, TEXT).size() == 11);
		assertEquals("评论13", rows(list, TEXT).get(0));
		assertEquals("评论3", rows(list, TEXT).get(10));

		// The next page follows the shown comments, though the refresh moved the server's pages.
		AppRun.pull(comments, list, false);
		// Waiting for at least 13 and then asserting exactly 13 proves the next page brought no
		// repeat of a shown comment.
		AppRun.until("second page", () -> rows(list, TEXT).size() >= 13);
		assertEquals(13, rows(list, TEXT).size());
		assertEquals("评论2", rows(list, TEXT).get(11));
		assertEquals("评论1", rows(list, TEXT).get(12));

		// With the header row, position 2 is comment 12 on a05, which opens the gallery screen,
		// and position 1 is comment 13 on a01.
		list.getRefreshableView().performItemClick(null, 2, 0);
		Intent open = AppRun.started("gallery article");
		assertEquals(ImgContentDeailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("a05", ((Article) open.getSerializableExtra("article")).getId());
		list.getRefreshableView().performItemClick(null, 1, 0);
		open = AppRun.started("article");
		assertEquals(ImgTextContentDeailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("a01", ((Article) open.getSerializableExtra("article")).getId());

		// The data file's comments of the member test show their article and open it too.
		click(account(AppRun.main()), R.id.logoutBtn);
		AppRun.started("login after logout");
		GPullToRefreshListView own = find(menu(loggedIn("test", "123456"), 1), GPullToRefreshListView.class);
		// The data file's comment is found by its text, since its place in the list is not fixed.
		AppRun.until("the data file's comments", () -> rows(own, TEXT).contains("好消息！"));
		int row = rows(own, TEXT).indexOf("好消息！");
		assertEquals("【原文】西宁地铁规划公布", rows(own, R.id.contentTitleTV).get(row));
		// Adding 1 skips the header row to get the click position.
		own.getRefreshableView().performItemClick(null, row + 1, 0);
		open = AppRun.started("the data file comment's article");
		assertEquals(ImgTextContentDeailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("a01", ((Article) open.getSerializableExtra("article")).getId());
	}

	@Test
	public void anonymouslyTheMenuRefusesMyComments() {
		Activity main = AppRun.main();
		// An anonymous header shows the login prompt in place of a name.
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.memberNameTv)).getText().toString());
		GridView grid = (GridView) main.findViewById(R.id.userMenu);
		// Item 1 is my comments, which is refused with a toast while anonymous.
		grid.performItemClick(null, 1, 1);
		AppRun.idle(300);
		assertEquals("请您先登录,再查看自己的评论信息！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}


	/** The right menu's header: the login screen when anonymous, else my info. */
	private static Activity account(Activity main) {
		// Clicking the header opens login or my info, whichever fits the current state.
		main.findViewById(R.id.accountLayout).performClick();
		return AppRun.next("account screen");
	}

	/**
	 * The position also serves as the item id passed to performItemClick.
	 */
	private static Activity menu(Activity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.userMenu);
		grid.performItemClick(null, position, position);
		return AppRun.next("menu item " + position);
	}

	private static Activity loggedIn(String id) {
		return loggedIn(id, PASSWD);
	}

	/**
	 * Logs in through the login screen and returns the main screen it opens.
	 */
	private static Activity loggedIn(String id, String passwd) {
		Activity login = account(AppRun.main());
		type(login, R.id.loginIdExt, id);
		type(login, R.id.passwdExt, passwd);
		click(login, R.id.loginBtn);
		return AppRun.next("main screen after login");
	}

	private static Activity register() {
		Activity login = account(AppRun.main());
		click(login, R.id.registerBtn);
		return AppRun.next("register");
	}

	private static void fill(Activity register, String id, String email, String passwd, String confirm) {
		type(register, R.id.loginIdExt, id);
		type(register, R.id.emailExt, email);
		type(register, R.id.passwdExt, passwd);
		type(register, R.id.passwd_confirmExt, confirm);
	}

	/** Registers a member on the server with a unique login id and returns it. */
	private static String newMember() {
		// The "m" prefix keeps these ids apart from the "r" ids that the registration tests submit
		// through the form.
		String id = "m" + System.nanoTime();
		Account account = new Account();
		account.setLoginId(id);
		account.setEmail(id + "@example.com");
		account.setMobilephone("13900000000");
		account.setPasswd(PASSWD);
		assertTrue(api().register(account).getSuccess());
		return id;
	}

	/**
	 * Success from isExist means the id is still unregistered: it is true before registering and
	 * false after.
	 */
	private static boolean isFree(String id) {
		Account account = new Account();
		account.setLoginId(id);
		return api().isExist(account).getSuccess();
	}

	private static Account credentials(String id, String passwd) {
		Account account = new Account();
		account.setLoginId(id);
		// Login requests carry the MD5 of the password, as the app stores it.
		account.setPasswd(StringUtils.MD5Encryption(passwd));
		return account;
	}

	private static void comment(String id, String articleId, String text) {
		Comment comment = new Comment();
		comment.setMemberId(id);
		comment.setContentId(articleId);
		comment.setContent(text);
		// The test fails at once if the server refuses the comment.
		assertTrue(api().submitComment(comment).getSuccess());
	}

	/** Favourites as the article screens store them, of articles a01.., added one after another. */
	private static void storeFavourites(int count) {
		FavoriteDao dao = new FavoriteDao(db());
		long now = System.currentTimeMillis();
		for (int i = 1; i <= count; i++) {
			Favorite favorite = new Favorite();
			// Article ids are zero-padded to two digits: 1 gives a01 and 15 gives a15.
			favorite.setContentId(String.format("a%02d", i));
			favorite.setChannelId("000101");
			favorite.setTitle("收藏" + i);
			favorite.setContentType("1");
			// Favourites are one second apart within the last minute: favourite i gets now − 60000
			// + i·1000 ms, so 15 is at now − 45000 and is the newest.
			favorite.setAddTime(now - 60000 + i * 1000);
			dao.save(favorite);
		}
	}

	private static ApiClientImpl api() {
		return ApiClientImpl.getInstance();
	}

	private static DbUtils db() {
		// Opens the database under the app's name, which the screens use as well.
		return DbUtils.create(RuntimeEnvironment.getApplication(), LiNewsAppMain.APP_NAME);
	}

	private static AccountDao accounts() {
		return new AccountDao(db());
	}

	private static Config prefs() {
		Config config = PreferenceConfig.getPreferenceConfig(RuntimeEnvironment.getApplication());
		// The config is loaded before reading, so it shows what the screens saved.
		config.loadConfig();
		return config;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// A short idle lets work posted by the click run before the test checks the screen.
		AppRun.idle(50);
	}

	/** Taps the view with a finger, as the user does: a disabled view takes the tap without a click. */
	private static void tap(View view) {
		// Both events share one timestamp; the down followed by the up makes a tap at point 1,1.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(t, t, action, 1, 1, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// A view posts its click rather than running it inside the up event, so the main looper
		// must run for the click to happen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the table row with this title. */
	private static void row(Activity activity, String title) {
		List<TextView> found = new ArrayList<TextView>();
		collect(activity.getWindow().getDecorView(), TextView.class, found);
		for (TextView view : found) {
			if (title.equals(view.getText().toString())) {
				((View) view.getParent()).performClick();
				AppRun.idle(50);
				return;
			}
		}
		// Fails the test with the title when no label matches it.
		throw new AssertionError("no row " + title);
	}

	private static <T extends View> T find(Activity activity, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(activity.getWindow().getDecorView(), type, found);
		// Fails when the screen has no view of the type; otherwise it returns the first found.
		assertFalse(found.isEmpty());
		return found.get(0);
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// Depth first with the parent before its children, so the outermost match comes first.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** The texts the list's rows show in the given view, in order. */
	private static List<String> rows(GPullToRefreshListView list, int textId) {
		ListView view = list.getRefreshableView();
		List<String> texts = new ArrayList<String>();
		// Header and footer views are skipped, and each row is built fresh from the adapter, so
		// rows that are off screen are read too.
		for (int i = view.getHeaderViewsCount(); i < view.getCount() - view.getFooterViewsCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			// A row without a TextView for textId throws here.
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}
}
