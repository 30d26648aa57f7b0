package com.lordavio.linews.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.dao.AccountDao;
import com.lordavio.linews.dao.FavoriteDao;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.ArticleSearchCondition;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.model.Comment;
import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.model.Feedback;
import com.lordavio.linews.model.HotWords;
import com.lordavio.linews.model.ImageInfo;
import com.lordavio.linews.model.PageData;
import com.lordavio.linews.model.Region;
import com.lordavio.linews.model.Special;
import com.lordavio.linews.model.StockInfo;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ApiClientImplTest {

	private Context context;
	private ApiClientImpl api;

	@Before
	public void setUp() {
		AppRun.reset();
		AppRun.server();
		context = RuntimeEnvironment.getApplication();
		LiNewsAppMain.instance().init();
		api = ApiClientImpl.getInstance();
	}

	@Test
	public void accessCheckAndReportsReachTheServer() throws Exception {
		assertTrue(api.accessEnableValidate());
		CommonResponse current = api.checkVersion();
		assertTrue(current.getSuccess());
		assertTrue(StringUtils.isNullOrEmpty(updateUrl(current)));

		((LiNewsAppMain) LiNewsAppMain.instance()).getTerminalInfo().setAppVersion("0.9");
		String url = updateUrl(api.checkVersion());
		assertTrue(url, url.startsWith(AppRun.server() + "/"));
		assertEquals(200, get(url).getResponseCode());

		assertTrue(api.submitAccessInfo().getSuccess());
		api.submitException("java.lang.IllegalStateException: test");
		Feedback feedback = new Feedback();
		feedback.setContent("列表加载慢");
		feedback.setContact("13900000000");
		assertTrue(api.submitFeedback(feedback).getSuccess());
	}

	@Test
	public void channelAndRegionTreesFollowTheirVersions() {
		JSONObject channels = api.checkChannelUpdate(-1);
		assertTrue(channels.getBooleanValue("needUpdate"));
		assertFalse(api.checkChannelUpdate(channels.getInteger("version")).getBooleanValue("needUpdate"));
		List<String> ids = new ArrayList<String>();
		for (Channel channel : api.loadChannelList("00")) {
			ids.add(channel.getId());
		}
		assertTrue(ids.containsAll(List.of("0001", "000101", "000104", "0002", "000201", "0010")));
		assertFalse(ids.contains("00"));

		JSONObject regions = api.checkRegionUpdate(-1);
		assertTrue(regions.getBooleanValue("needUpdate"));
		assertFalse(api.checkRegionUpdate(regions.getInteger("version")).getBooleanValue("needUpdate"));
		List<Region> top = api.loadRegionList("63");
		assertEquals(3, top.size());
		assertEquals("6301", top.get(0).getId());
		assertEquals("西宁", top.get(0).getShortName());
		List<Region> xining = api.loadRegionList("6301");
		assertEquals(2, xining.size());
		assertTrue(xining.get(0).getId().length() >= 9);
		assertTrue(xining.get(0).getDetailContent().contains("src=\"" + AppRun.server()));
	}

	@Test
	public void articleListIsPagedByTenNewestFirstAndFiltered() {
		PageData first = api.loadArticleList(condition("0001", 0, null, null));
		PageData second = api.loadArticleList(condition("0001", 10, null, null));
		PageData third = api.loadArticleList(condition("0001", 20, null, null));
		assertEquals(28, first.getTotalCount());
		assertEquals(10, first.getData().size());
		assertEquals(10, second.getData().size());
		assertEquals(8, third.getData().size());
		List<Article> all = new ArrayList<Article>();
		for (PageData page : new PageData[] { first, second, third }) {
			for (Object o : page.getData()) {
				all.add((Article) o);
			}
		}
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < all.size(); i++) {
			ids.add(all.get(i).getId());
			assertTrue(i == 0 || !all.get(i).getReleaseDate().after(all.get(i - 1).getReleaseDate()));
		}
		assertEquals(28, ids.size());

		Date since = all.get(2).getReleaseDate();
		PageData newer = api.loadArticleList(condition("0001", 0, since, null));
		assertEquals(2, newer.getData().size());
		assertEquals(all.get(0).getId(), ((Article) newer.getData().get(0)).getId());
		assertEquals(28, newer.getTotalCount());

		assertEquals(10, api.loadArticleList(condition("000101", 0, null, "6301")).getTotalCount());
		assertEquals(4, api.loadArticleList(condition("000101", 0, null, "630200002")).getTotalCount());
		assertEquals(23, api.loadArticleList(condition("000101", 0, null, "63")).getTotalCount());
		assertEquals(23, api.loadArticleList(condition("000101", 0, null, "-1")).getTotalCount());
	}

	@Test
	public void topNewsIsTheNewestWithAPictureAndOnlyNewerOnRefresh() throws Exception {
		List<Article> top = api.loadTopArticleList(condition("0001", 0, null, null));
		assertEquals("西宁地铁规划公布", top.get(0).getTitle());
		assertEquals(200, get(top.get(0).getTopImage()).getResponseCode());
		List<Article> newer = api.loadTopArticleList(condition("0001", 0, top.get(0).getReleaseDate(), null));
		assertNotNull(newer);
		assertTrue(newer.isEmpty());
	}

	@Test
	public void articleDetailCarriesWhatBothDetailScreensShow() {
		final Article article = api.loadArticleDeatil("a01");
		assertEquals("1", article.getType());
		assertEquals("000101", article.getChannelId());
		assertTrue(article.getContent().length() > 0);
		assertTrue(article.getCommentCount() >= 3);
		assertEquals(article.getCommentCount().toString(), article.getCommentCountStr());
		AppRun.until("title image download", () -> article.getLocalTitleImg() != null);
		assertTrue(new File(article.getLocalTitleImg()).length() > 0);

		Article gallery = api.loadArticleDeatil("a05");
		assertEquals("2", gallery.getType());
		assertEquals(3, gallery.getImageCount().intValue());
		assertEquals(3, gallery.getImagesInfos().size());
		ImageInfo last = gallery.getImagesInfos().get(2);
		assertEquals(2, last.getSortNo());
		assertTrue(last.getImage().startsWith(AppRun.server()) && last.getImage().endsWith(".png"));

		Article missing = api.loadArticleDeatil("no-such-article");
		assertTrue(StringUtils.isNullOrEmpty(missing.getId()));
	}

	@Test
	public void fullTextSearchMatchesTitleOrSummaryNewestFirst() {
		PageData found = api.fullTextSearch("0001", "环湖赛", 0);
		assertEquals(4, found.getTotalCount());
		assertEquals("青海湖环湖赛开赛", ((Article) found.getData().get(0)).getTitle());
		for (Object o : found.getData()) {
			assertTrue(((Article) o).getTitle().contains("环湖赛"));
		}
		assertEquals(0, api.fullTextSearch("0002", "环湖赛", 0).getTotalCount());
	}

	@Test
	public void topicDetailAndItsArticles() throws Exception {
		Special special = api.loadSpecialDeatil("s1");
		assertEquals("青海湖环湖赛", special.getName());
		assertTrue(special.getDescription().length() > 0);
		assertEquals(200, get(special.getTitleImg()).getResponseCode());

		ArticleSearchCondition condition = new ArticleSearchCondition();
		condition.setSpecialId("s1");
		condition.setStartIndex(0);
		PageData page = api.loadSpecialArticleList(condition);
		assertEquals(4, page.getTotalCount());
		Article newest = (Article) page.getData().get(0);
		assertEquals("青海湖环湖赛开赛", newest.getTitle());
		assertEquals("s1", newest.getSpecialId());
		assertEquals("青海湖环湖赛", newest.getSpecialName());
	}

	@Test
	public void commentsAreListedNewestFirstAndPostedByMembersOnly() {
		Account me = signIn();
		int before = api.loadArticleDeatil("a02").getCommentCount();
		String text = "评论" + System.nanoTime();

		Comment anonymous = comment("anonym", null, text);
		assertFalse(api.submitComment(anonymous).getSuccess());
		assertTrue(api.submitComment(comment(me.getLoginId(), me.getName(), text)).getSuccess());

		PageData list = api.loadCommentList("000101", "a02", null, 0);
		assertEquals(before + 1, list.getTotalCount());
		Comment newest = (Comment) list.getData().get(0);
		assertEquals(text, newest.getContent());
		assertEquals(me.getName(), newest.getMemberName());
		assertEquals(before + 1, api.loadArticleDeatil("a02").getCommentCount().intValue());
		assertTrue(api.loadCommentList(null, "a02", newest.getSubmitTime(), 0).getData().isEmpty());

		PageData old = api.loadCommentList(null, "a01", null, 0);
		for (int i = 1; i < old.getData().size(); i++) {
			assertFalse(((Comment) old.getData().get(i)).getSubmitTime()
					.after(((Comment) old.getData().get(i - 1)).getSubmitTime()));
		}

		PageData mine = api.searchMyComments(null, 0);
		assertEquals(1, mine.getTotalCount());
		Comment my = (Comment) mine.getData().get(0);
		assertEquals("a02", my.getContentId());
		assertEquals("高原夏季旅游季启动", my.getContentTitle());
		assertEquals("1", my.getContentType());
	}

	@Test
	public void memberRegistersLogsInUpdatesAndChangesPassword() {
		String id = "u" + System.nanoTime();
		assertTrue(api.isExist(account(id, null)).getSuccess());
		CommonResponse registered = api.register(account(id, "secret1"));
		assertTrue(registered.getMessage(), registered.getSuccess());
		Account created = JSONArray.parseObject(registered.getDataString(), Account.class);
		assertFalse(StringUtils.isNullOrEmpty(created.getId()));
		assertEquals(id, created.getLoginId());
		CommonResponse taken = api.isExist(account(id, null));
		assertFalse(taken.getSuccess());
		assertEquals("该用户名已被注册", taken.getMessage());
		assertFalse(api.register(account(id, "other12")).getSuccess());

		String hash = StringUtils.MD5Encryption("secret1");
		CommonResponse login = api.login(account(id, hash));
		assertTrue(login.getSuccess());
		assertEquals(hash, JSONArray.parseObject(login.getDataString(), Account.class).getPasswd());
		CommonResponse wrong = api.login(account(id, StringUtils.MD5Encryption("secret2")));
		assertFalse(wrong.getSuccess());
		assertFalse(StringUtils.isNullOrEmpty(wrong.getMessage()));

		Account info = account(id, null);
		info.setName("小王");
		info.setEmail(id + "@mail.example");
		Account updated = JSONArray.parseObject(api.updateUserInfo(info).getDataString(), Account.class);
		assertEquals("小王", updated.getName());
		assertEquals(hash, updated.getPasswd());

		Account changed = JSONArray.parseObject(api.changePasswd(account(id, "newpass1")).getDataString(), Account.class);
		assertEquals(StringUtils.MD5Encryption("newpass1"), changed.getPasswd());
		assertFalse(api.login(account(id, hash)).getSuccess());
		assertTrue(api.login(account(id, changed.getPasswd())).getSuccess());

		Account lost = account(id, null);
		lost.setEmail("other@mail.example");
		assertFalse(api.getPasswd(lost).getSuccess());
		lost.setEmail(id + "@mail.example");
		assertTrue(api.getPasswd(lost).getSuccess());
		assertFalse(api.login(account(id, changed.getPasswd())).getSuccess());
	}

	@Test
	public void favoritesAreMarkedSynchronisedOnlyForAMember() {
		FavoriteDao dao = new FavoriteDao(DbUtils.create(context, LiNewsAppMain.APP_NAME));
		for (String id : new String[] { "a01", "a05" }) {
			Favorite favorite = new Favorite();
			favorite.setChannelId("000101");
			favorite.setContentId(id);
			favorite.setReleaseDate(new Date());
			dao.save(favorite);
		}
		api.synchronizeFavorite();
		assertEquals(2, dao.searchNoSynchronized().size());

		signIn();
		api.synchronizeFavorite();
		assertTrue(dao.searchNoSynchronized().isEmpty());
		assertEquals("1", dao.get("a05").getIssyn());
	}

	@Test
	public void hotWordsStocksSplashImageAndPushMessages() throws Exception {
		PageData words = api.loadHotwordsList(0);
		assertEquals(12, words.getTotalCount());
		assertEquals(10, words.getData().size());
		assertEquals("环湖赛", ((HotWords) words.getData().get(0)).getWord());
		assertEquals(2, api.loadHotwordsList(10).getData().size());

		List<StockInfo> stocks = api.getStockInfo();
		assertEquals(3, stocks.size());
		assertEquals("上证指数", stocks.get(0).getStockName());
		assertEquals(-0.52f, stocks.get(0).getRate(), 0.001f);

		String splash = api.getIndexImg();
		assertEquals("image/png", get(splash).getContentType());

		signIn();
		List<Article> pushed = api.loadPushMessages();
		assertEquals(1, pushed.size());
		assertEquals("西宁地铁规划公布", pushed.get(0).getTitle());
		assertTrue(api.loadPushMessages().isEmpty());
	}

	@Test
	public void serverDownAnswersFromTheCacheOrWithTheServiceMessage() throws Exception {
		List<Region> live = api.loadRegionList("6302");
		assertEquals(2, live.size());
		Field url = ApiClientImpl.class.getDeclaredField("MAIN_API_URL");
		url.setAccessible(true);
		Object original = url.get(null);
		url.set(null, "http://127.0.0.1:1/qhtm/remote/index.do");
		try {
			List<Region> cached = api.loadRegionList("6302");
			assertEquals(2, cached.size());
			assertEquals(live.get(1).getName(), cached.get(1).getName());
			CommonResponse down = api.isExist(account("u" + System.nanoTime(), null));
			assertFalse(down.getSuccess());
			assertEquals("服务访问异常，确认网络连接是否正常！", down.getMessage());
			assertTrue(api.loadArticleList(condition("0005", 0, null, null)).getData().isEmpty());
		} finally {
			url.set(null, original);
		}
	}

	/** Registers a new member and stores it as LoginActivity does after a login. */
	private Account signIn() {
		String id = "u" + System.nanoTime();
		assertTrue(api.register(account(id, "secret1")).getSuccess());
		CommonResponse login = api.login(account(id, StringUtils.MD5Encryption("secret1")));
		Account me = JSONArray.parseObject(login.getDataString(), Account.class);
		new AccountDao(DbUtils.create(context, LiNewsAppMain.APP_NAME)).save(me);
		Config config = PreferenceConfig.getPreferenceConfig(context);
		config.loadConfig();
		config.setString("pref_loinId", me.getLoginId());
		config.close();
		return me;
	}

	private static Account account(String loginId, String passwd) {
		Account account = new Account();
		account.setLoginId(loginId);
		account.setPasswd(passwd);
		account.setEmail(loginId + "@mail.example");
		account.setMobilephone("13900000000");
		return account;
	}

	private static Comment comment(String memberId, String memberName, String text) {
		Comment comment = new Comment();
		comment.setContentId("a02");
		comment.setContent(text);
		comment.setMemberId(memberId);
		comment.setMemberName(memberName);
		return comment;
	}

	private static ArticleSearchCondition condition(String channelId, int startIndex, Date startTime, String regionId) {
		ArticleSearchCondition condition = new ArticleSearchCondition();
		condition.setChannelId(channelId);
		condition.setStartIndex(startIndex);
		condition.setStartTime(startTime);
		condition.setRegionId(regionId);
		return condition;
	}

	@SuppressWarnings("unchecked")
	private static String updateUrl(CommonResponse response) {
		return ((java.util.Map<String, String>) response.getData()).get("updateURL");
	}

	private static HttpURLConnection get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.getResponseCode();
		return connection;
	}
}
