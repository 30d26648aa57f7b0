package com.lordavio.linews.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.ArticleSearchCondition;
import com.lordavio.linews.model.Region;
import com.lordavio.remote.CommonResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientImplTest {

	private ApiClientImpl api;

	@Before
	public void setUp() {
		AppRun.reset();
		AppRun.server();
		LiNewsAppMain.instance().init();
		api = ApiClientImpl.getInstance();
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
			CommonResponse down = api.isExist(account("u" + System.nanoTime()));
			assertFalse(down.getSuccess());
			assertEquals("服务访问异常，确认网络连接是否正常！", down.getMessage());
			assertTrue(api.loadArticleList(condition("0005")).getData().isEmpty());
		} finally {
			url.set(null, original);
		}
	}

	private static Account account(String loginId) {
		Account account = new Account();
		account.setLoginId(loginId);
		return account;
	}

	private static ArticleSearchCondition condition(String channelId) {
		ArticleSearchCondition condition = new ArticleSearchCondition();
		condition.setChannelId(channelId);
		condition.setStartIndex(0);
		return condition;
	}
}
