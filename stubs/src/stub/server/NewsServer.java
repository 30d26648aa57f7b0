/*
 * Stand-in for the app's news server: a small working replacement written from the client's calls
 * (ApiClientImpl), over the JDK's HttpServer and fastjson. It answers the RPC endpoint, the avatar upload
 * and GETs of the images and the update apk it links to; its data is read from server/data.json.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class NewsServer {
	static final String PROPERTY = "linews.server";

	private static NewsService running;

	private final NewsService service;

	private NewsServer(NewsService service) {
		this.service = service;
	}

	/** Starts the server on a free loopback port once per JVM and returns its base address. */
	public static synchronized String ensureRunning() {
		String url = System.getProperty(PROPERTY);
		if (url == null) {
			try {
				url = start(0, true);
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty(PROPERTY, url);
		}
		return url;
	}

	/** Copies of the feedbacks or crash reports ("exceptions") the running server has received. */
	public static List<JSONObject> received(String what) {
		synchronized (running) {
			return new ArrayList<JSONObject>("exceptions".equals(what) ? running.exceptions : running.feedbacks);
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, false);
		System.setProperty(PROPERTY, url);
		System.out.println("News server running at " + url);
	}

	/** A daemon server (its dispatcher thread started from a daemon thread) does not keep the JVM alive. */
	private static String start(int port, boolean daemon) throws IOException, InterruptedException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		running = new NewsService(base);
		NewsServer server = new NewsServer(running);
		http.createContext("/qhtm/remote/index.do", server::rpc);
		http.createContext("/qhtm/remote/uploadAvatar.do", server::upload);
		http.createContext("/qhtm/", server::file);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "news-server");
			t.setDaemon(true);
			return t;
		}));
		Thread starter = new Thread(http::start);
		starter.setDaemon(daemon);
		starter.start();
		starter.join();
		return base;
	}

	private void rpc(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? null : decode(pair.substring(eq + 1)));
		}
		String params = form.get("params");
		JSONObject p = params == null || params.trim().isEmpty() ? new JSONObject() : JSON.parseObject(params);
		JSONObject reply;
		try {
			reply = service.call(form.get("service"), form.get("method"), p);
		} catch (RuntimeException e) {
			reply = NewsService.reply(false, "服务器内部错误：" + e, null, null, 0);
		}
		sendJson(ex, reply);
	}

	private void upload(HttpExchange ex) throws IOException {
		String loginId = null;
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("loginId=")) {
				loginId = decode(pair.substring(8));
			}
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] file = type == null || !type.contains("boundary=") ? null
				: filePart(readAll(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
		sendJson(ex, service.uploadAvatar(loginId, file));
	}

	private void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/qhtm/".length());
		byte[] bytes = service.file(path);
		if (bytes == null) {
			InputStream in = NewsServer.class.getResourceAsStream("/server/" + path);
			bytes = in == null ? null : readAll(in);
		}
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
		send(ex, bytes);
	}

	/** Returns the content of the multipart part named "file". */
	private static byte[] filePart(byte[] body, String boundary) {
		boundary = boundary.split(";")[0].replace("\"", "").trim();
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int end = start < 0 ? -1 : indexOf(body, delim, start + 4);
			if (end < 0) {
				return null;
			}
			if (new String(body, pos, start - pos, StandardCharsets.UTF_8).contains("name=\"file\"")) {
				return Arrays.copyOfRange(body, start + 4, end);
			}
			pos = end + 2;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}

	private static void sendJson(HttpExchange ex, JSONObject reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		send(ex, JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
