/*
 * Robolectric test of ApiClientImpl's fallbacks when the remote service fails. setUp resets app
 * state, starts the local server through AppRun.server(), initialises the app, and then takes the
 * client singleton. The test first makes live calls, then points the private static MAIN_API_URL
 * field at a closed port, and later at a server that replies with an empty body. It expects the
 * cached region list, empty article data, or the service-error message.
 */
package com.lordavio.linews.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordavio.linews.AppRun;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.model.ArticleSearchCondition;
import com.lordavio.linews.model.Region;
import com.lordavio.remote.CommonResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
	public void serverDownOrEmptyAnswersFromTheCacheOrWithTheServiceMessage() throws Exception {
		// This live call is expected to leave the region list in the cache that the failing call
		// returns later.
		List<Region> live = api.loadRegionList("6302");
		assertEquals(2, live.size());
		assertTrue(api.checkVersion().getSuccess());
		// Reflection swaps the static endpoint. The finally block restores it, so later tests
		// reach the server again.
		Field url = ApiClientImpl.class.getDeclaredField("MAIN_API_URL");
		url.setAccessible(true);
		Object original = url.get(null);
		// Port 1 on loopback is expected to refuse the connection.
		url.set(null, "http://127.0.0.1:1/qhtm/remote/index.do");
		try {
			List<Region> cached = api.loadRegionList("6302");
			assertEquals(2, cached.size());
			assertEquals(live.get(1).getName(), cached.get(1).getName());
			CommonResponse down = api.checkVersion();
			assertFalse(down.getSuccess());
			assertEquals("服务访问异常，确认网络连接是否正常！", down.getMessage());
			assertTrue(api.loadArticleList(condition("0005")).getData().isEmpty());

			HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			empty.createContext("/", e -> {
				// A length of -1 sends status 200 with no body. checkVersion must then report the
				// same message as it does for a refused connection.
				e.sendResponseHeaders(200, -1);
				e.close();
			});
			empty.start();
			url.set(null, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
			assertEquals("服务访问异常，确认网络连接是否正常！", api.checkVersion().getMessage());
			empty.stop(0);
		} finally {
			url.set(null, original);
		}
	}

	private static ArticleSearchCondition condition(String channelId) {
		ArticleSearchCondition condition = new ArticleSearchCondition();
		condition.setChannelId(channelId);
		condition.setStartIndex(0);
		return condition;
	}
}
