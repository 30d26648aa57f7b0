/*
 * Robolectric tests that run each data-layer DAO, the preference config and the request cache
 * against a real DbUtils database and cache folder, and check what each one stores and reads back.
 * Before every test, setUp calls AppRun.reset(), then opens the database under the app name. Every
 * DAO except ReadInfoDao is built on that one handle. ReadInfoDao comes from its own instance(),
 * and its test reads the table through the shared handle. The helper factories at the end fill in
 * only the fields that a test checks.
 */
package com.lordavio.linews.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lordavio.cache.RequestCache;
import com.lordavio.cache.RequestCacheConfig;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.model.HotWords;
import com.lordavio.linews.model.PageData;
import com.lordavio.linews.model.ReadInfo;
import com.lordavio.linews.model.Region;
import com.lordavio.linews.model.TerminalInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private Context context;
	private DbUtils db;

	@Before
	public void setUp() {
		AppRun.reset();
		context = RuntimeEnvironment.getApplication();
		db = DbUtils.create(context, LiNewsAppMain.APP_NAME);
	}

	@Test
	public void channelsAreReadBackAsTheSectionsSortedSubtree() {
		ChannelDao dao = new ChannelDao(db);
		// Rows go in this order with sort numbers 5, 4, 3, 2, 1, since the postfix sort-- hands
		// out the value before lowering it. So 000101 gets 4 and 000102 gets 3.
		String[][] rows = { { "0001", "资讯" }, { "000101", "精选" }, { "000102", "娱乐" }, { "0002", "财经" }, { "000201", "股票" } };
		int sort = 5;
		for (String[] row : rows) {
			Channel channel = new Channel(row[0], row[1]);
			channel.setSortNo(sort--);
			dao.save(channel);
		}
		// Only the two children of 0001 are expected back, with the lower sort number first:
		// 000102 (3) comes before 000101 (4).
		List<Channel> tabs = dao.getByParentId("0001");
		assertEquals(2, tabs.size());
		assertEquals("000102", tabs.get(0).getId());
		assertEquals("000101", tabs.get(1).getId());

		// A second save of a known channel only refreshes its title.
		dao.save(new Channel("000101", "头条"));
		assertEquals("头条", dao.getByParentId("0001").get(1).getTitle());
		// The order has not changed, so the re-save must not replace the sort number 000101
		// already had.
		assertEquals("000102", dao.getByParentId("0001").get(0).getId());

		// The test expects deletion under the shorter prefix 00 to also remove the children listed
		// under 0001.
		dao.deleteByParentId("00");
		assertTrue(dao.getByParentId("0001").isEmpty());
	}

	@Test
	public void regionsAreReplacedAndListedById() {
		RegionDao dao = new RegionDao(db);
		dao.save(region("6301", "西宁"));
		// This wipes the first save, so the count of 3 below comes only from the three saves that
		// follow.
		dao.deleteAllRegion();
		dao.save(Region.getInvalidRegion());
		dao.save(region("6302", "海东"));
		// 6301 is saved after 6302 but listed before it, so the list is expected in id order: "-1"
		// sorts before "6301" because '-' is lower than '6'.
		dao.save(region("6301", "西宁"));
		List<Region> all = dao.getAllRegion();
		assertEquals(3, all.size());
		assertEquals("-1", all.get(0).getId());
		assertEquals("6301", all.get(1).getId());
		assertEquals("海东", dao.getById("6302").getShortName());
	}

	@Test
	public void favoritesAreSavedOncePagedNewestFirstAndRemoved() {
		FavoriteDao dao = new FavoriteDao(db);
		// Twelve favorites, a0 to a11, all in channel 000101, with add times 1000 to 1011.
		for (int i = 0; i < 12; i++) {
			dao.save(favorite("a" + i, 1000L + i));
		}
		// Saving a0 again must not add a row: the total stays 12. a0 is still last on the second
		// page, so its old add time of 1000 is expected to stay.
		dao.save(favorite("a0", 5000L));
		// Searching channel 0001 finds rows saved under 000101. Pages hold 10, so 12 rows give 10
		// on page 0 and 2 on page 1.
		PageData first = dao.searchByChannelId("0001", 0, null);
		assertEquals(12, first.getTotalCount());
		assertEquals(10, first.getData().size());
		// Newest first: a11, added at 1011, leads page 0.
		assertEquals("a11", ((Favorite) first.getData().get(0)).getContentId());
		PageData second = dao.searchByChannelId("0001", 1, null);
		assertEquals(2, second.getData().size());
		assertEquals("a0", ((Favorite) second.getData().get(1)).getContentId());
		// All 12 favorites are expected to count as not yet synchronized.
		assertEquals(12, dao.searchNoSynchronized().size());

		// remove takes the entity that get returned. After that, a3 is gone, while a4 is still
		// found by the two-argument get (channel id, content id).
		dao.remove(dao.get("a3"));
		assertNull(dao.get("a3"));
		assertNotNull(dao.get("000101", "a4"));
		// Twelve minus the removed a3 leaves 11.
		assertEquals(11, dao.searchByChannelId("0001", 0, null).getTotalCount());

		// The same content id under another channel is a separate favorite. Removing it must leave
		// the 000101 row for a4 in place.
		Favorite elsewhere = favorite("a4", 6000L);
		elsewhere.setChannelId("000102");
		dao.save(elsewhere);
		assertNotNull(dao.get("000102", "a4"));
		dao.remove(elsewhere);
		assertNotNull(dao.get("000101", "a4"));
	}

	@Test
	public void searchWordsAreCountedAndDeleted() {
		HotWordsDao dao = new HotWordsDao(db);
		dao.save(word("医院"));
		dao.save(word("天气"));
		dao.save(word("天气"));
		dao.save(word("天气"));
		// 天气 was saved three times and ends at rate 2; 医院 was saved once and sits at 0. So the
		// first save starts at 0, each repeat adds 1, and the higher rate is listed first.
		List<HotWords> all = dao.getAll();
		assertEquals("天气", all.get(0).getWord());
		assertEquals(2, all.get(0).getSearchRate());
		assertEquals(0, all.get(1).getSearchRate());
		dao.deleteWord("天气");
		assertEquals(1, dao.getAll().size());
		dao.deleteAllHotWords();
		assertTrue(dao.getAll().isEmpty());
	}

	@Test
	public void accountsAreFoundByLoginIdOrAnonymous() {
		AccountDao dao = new AccountDao(db);
		Account account = new Account();
		account.setId("7");
		account.setLoginId("zhang");
		account.setName("张");
		dao.save(account);
		account.setName("张三");
		// Saving the same object again is expected to leave the new name, 张三, as the one found.
		dao.save(account);
		assertEquals("张三", dao.getByLoginId("zhang").getName());
		// An unknown login id gives the anonymous account, compared by login id, rather than null.
		// The same holds after a delete.
		assertEquals(Account.anonym().getLoginId(), dao.getByLoginId("li").getLoginId());
		dao.deleteByLoginId("zhang");
		assertEquals(Account.anonym().getLoginId(), dao.getByLoginId("zhang").getLoginId());
	}

	@Test
	public void readMarksAreKeptAndExpireAfterThirtyDays() throws Exception {
		ReadInfoDao dao = ReadInfoDao.instance();
		dao.logRead("new");
		ReadInfo old = new ReadInfo("old");
		// 31 days is 2,678,400,000 ms, which is beyond the int range. The 31L keeps the product in
		// long arithmetic so it does not overflow. The value is one day past the thirty-day limit.
		old.setReadTime(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
		// The stale mark is written straight to the table, bypassing logRead.
		db.save(old);
		// After the reset, instance() is expected to give a DAO that reloads its marks. It must
		// keep "new", drop "old", and leave exactly one row in the table.
		AppRun.reset();
		ReadInfoDao reloaded = ReadInfoDao.instance();
		assertTrue(reloaded.hasRead("new"));
		assertFalse(reloaded.hasRead("old"));
		assertEquals(1, db.findAll(ReadInfo.class).size());
	}

	@Test
	public void terminalInfoIsSavedAndFound() {
		TerminalInfoDao dao = new TerminalInfoDao(db);
		TerminalInfo info = new TerminalInfo();
		info.setModel("phone");
		dao.save(info);
		// No id was set on the info, yet it is found under "1", so the first saved row is expected
		// to get id 1.
		assertEquals("phone", dao.getById("1").getModel());
		dao.deleteById("1");
		assertNull(dao.getById("1"));
	}

	@Test
	public void preferencesAreKeptAcrossCallsWithTheirDefaults() {
		Config config = PreferenceConfig.getPreferenceConfig(context);
		config.loadConfig();
		// Nothing is stored yet, so the defaults passed in (true and -1) come back.
		assertTrue(config.getBoolean("pref_first_run", true));
		assertEquals(-1, config.getInt("pref_channel_version", -1));
		config.setBoolean("pref_first_run", false);
		config.setString("pref_loinId", "zhang");
		// A fresh config from getPreferenceConfig reads these values back after loadConfig, so
		// close() is expected to have persisted them.
		config.close();
		Config again = PreferenceConfig.getPreferenceConfig(context);
		again.loadConfig();
		assertFalse(again.getBoolean("pref_first_run", true));
		assertEquals("zhang", again.getString("pref_loinId", ""));
		again.remove("pref_loinId");
		assertEquals("", again.getString("pref_loinId", ""));
	}

	@Test
	public void cachedResponseIsFoundBeforeItsExpiryAndNotAfter() throws Exception {
		RequestCache cache = cache(60000);
		cache.put("k", "answer");
		assertEquals("answer", cache.get("k"));
		// A new cache over the same folder finds it on disk.
		assertEquals("answer", cache(60000).get("k"));
		// After 30 ms, a cache over the same folder with a 10 ms expiry must treat the entry as
		// too old, since 30 is more than 10.
		Thread.sleep(30);
		assertNull(cache(10).get("k"));
		assertNull(cache.get("missing"));
	}

	/**
	 * Builds a disk-only cache in the request folder under the app's cache dir, with 1 MB sizes
	 * and the given expiry. With the memory cache off, lookups depend on disk, which is how a new
	 * instance can see entries an earlier one wrote.
	 */
	private RequestCache cache(long expiry) {
		RequestCacheConfig config = new RequestCacheConfig(context, context.getCacheDir() + "/request/");
		config.setDiskCacheEnabled(true);
		config.setMemoryCacheEnabled(false);
		config.setDiskCacheSize(1024 * 1024);
		config.setMemoryCacheSize(1024 * 1024);
		config.setDefaultCacheExpiry(expiry);
		RequestCache cache = new RequestCache(config);
		cache.initMemoryCache();
		cache.initDiskCache();
		return cache;
	}

	private static Region region(String id, String name) {
		Region region = new Region();
		region.setId(id);
		region.setName(name);
		region.setShortName(name);
		return region;
	}

	private static Favorite favorite(String contentId, long addTime) {
		Favorite favorite = new Favorite();
		favorite.setChannelId("000101");
		favorite.setContentId(contentId);
		favorite.setAddTime(addTime);
		return favorite;
	}

	private static HotWords word(String text) {
		HotWords word = new HotWords();
		word.setWord(text);
		return word;
	}
}
