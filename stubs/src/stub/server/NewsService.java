/*
 * Stand-in for the app's news server, its services: a small working replacement written from the client's
 * calls (ApiClientImpl). Channels, regions, articles, topics, members, comments, stocks, hot words and push
 * messages come from server/data.json; what the client submits is kept in memory.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

class NewsService {
	private final String base;
	private final JSONObject data;
	private final List<JSONObject> articles = new ArrayList<JSONObject>();
	/** Newest first. */
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> members = new LinkedHashMap<String, JSONObject>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private final Map<String, Map<String, JSONObject>> favorites = new HashMap<String, Map<String, JSONObject>>();
	private final Set<String> pushed = new HashSet<String>();
	final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	final List<JSONObject> accessInfos = new ArrayList<JSONObject>();
	final List<JSONObject> exceptions = new ArrayList<JSONObject>();
	/** Mails sent by getPasswd: to, loginId, passwd. */
	final List<JSONObject> mails = new ArrayList<JSONObject>();
	private int seq;

	NewsService(String base) {
		this.base = base;
		try (InputStream in = NewsService.class.getResourceAsStream("/server/data.json")) {
			data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Object o : data.getJSONArray("articles")) {
			articles.add((JSONObject) o);
		}
		articles.sort((a, b) -> b.getString("releaseDate").compareTo(a.getString("releaseDate")));
		for (Object o : data.getJSONArray("comments")) {
			comments.add((JSONObject) o);
		}
		comments.sort((a, b) -> b.getString("submitTime").compareTo(a.getString("submitTime")));
		for (Object o : data.getJSONArray("members")) {
			members.put(((JSONObject) o).getString("loginId"), (JSONObject) o);
		}
	}

	static JSONObject reply(boolean success, String message, Object data, List<?> datas, int totalCount) {
		JSONObject r = new JSONObject(true);
		r.put("success", success);
		r.put("message", message);
		r.put("data", data);
		r.put("datas", datas == null ? new ArrayList<Object>() : datas);
		r.put("totalCount", totalCount);
		return r;
	}

	private static JSONObject ok(String message, Object data) {
		return reply(true, message, data, null, 0);
	}

	private static JSONObject fail(String message) {
		return reply(false, message, null, null, 0);
	}

	synchronized JSONObject call(String service, String method, JSONObject p) {
		switch (service + "." + method) {
		case "remoteClientVersionService.checkVersion": {
			JSONObject v = data.getJSONObject("clientVersion");
			boolean older = compareVersions(p.getString("clientVersion"), v.getString("version")) < 0;
			JSONObject d = new JSONObject();
			d.put("updateURL", older ? url(v.getString("apk")) : "");
			return ok(older ? "有新版本" : "已是最新版本", d);
		}
		case "remoteAccessInfoService.submitAccessInfo":
			return record(accessInfos, p);
		case "remoteExceptionService.submitException":
			return record(exceptions, p);
		case "remoteFeedbackService.submitFeedback":
			return record(feedbacks, p);
		case "remoteMemberFavoritesService.synchronizeFavorite": {
			Map<String, JSONObject> mine = favorites.computeIfAbsent(p.getString("memberId"), k -> new LinkedHashMap<String, JSONObject>());
			JSONArray list = p.getJSONArray("favorites");
			for (int i = 0; list != null && i < list.size(); i++) {
				mine.put(list.getJSONObject(i).getString("contentId"), list.getJSONObject(i));
			}
			return ok("收藏同步成功", null);
		}
		case "remoteChannelService.checkUpdate":
			return checkUpdate(p, "channelVersion");
		case "remoteRegionService.checkUpdate":
			return checkUpdate(p, "regionVersion");
		case "remoteChannelService.getChildNodes": {
			String parent = p.getString("parentId");
			return list(data.getJSONArray("channels"), c -> parent != null && c.getString("id").startsWith(parent)
					&& !c.getString("id").equals(parent), c -> c);
		}
		case "remoteRegionService.getChildNodes":
			return list(data.getJSONArray("regions"), r -> r.getString("parentId").equals(p.getString("parentId")), this::region);
		case "remoteImgtextContentService.search":
			return page(articles(p), p, "releaseDate", this::article);
		case "remoteImgtextContentService.searchTopNews": {
			List<JSONObject> top = new ArrayList<JSONObject>();
			for (JSONObject a : articles(p)) {
				if (!blank(a.getString("topImage"))) {
					top.add(a);
				}
			}
			return page(top, p, "releaseDate", this::article);
		}
		case "remoteImgtextContentService.searchDetail": {
			JSONObject a = find(articles, p.getString("id"));
			return a == null ? ok("文章不存在", new JSONObject()) : ok("", article(a));
		}
		case "remoteImgtextContentService.fullTextSearch": {
			String channel = p.getString("channelId");
			String[] words = blank(p.getString("keywords")) ? new String[0] : p.getString("keywords").trim().split("\\s+");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : articles) {
				String text = (a.getString("title") + " " + a.getString("description")).toLowerCase();
				boolean match = channel == null || a.getString("channelId").startsWith(channel);
				for (String w : words) {
					match &= text.contains(w.toLowerCase());
				}
				if (match) {
					found.add(a);
				}
			}
			return page(found, p, "releaseDate", this::article);
		}
		case "remoteSpecialService.getById": {
			JSONObject s = find(data.getJSONArray("specials"), p.getString("specialId"));
			if (s == null) {
				return ok("专题不存在", new JSONObject());
			}
			s = (JSONObject) s.clone();
			s.put("titleImg", url(s.getString("titleImg")));
			return ok("", s);
		}
		case "remoteCommentService.search": {
			String key = p.getString("contentId") != null ? "contentId" : "memberId";
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject c : comments) {
				if (c.getString(key).equals(p.getString(key))) {
					found.add(c);
				}
			}
			return page(found, p, "submitTime", this::comment);
		}
		case "remoteCommentService.submitComment":
			return submitComment(p);
		case "remoteMemberService.isExist":
			if (blank(p.getString("loginId"))) {
				return fail("请输入用户名");
			}
			return members.containsKey(p.getString("loginId")) ? fail("该用户名已被注册") : ok("该用户名可以使用", null);
		case "remoteMemberService.register":
			return register(p);
		case "remoteMemberService.login": {
			JSONObject m = members.get(p.getString("loginId"));
			String passwd = p.getString("passwd");
			if (m == null || passwd == null || !m.getString("passwd").equalsIgnoreCase(passwd)) {
				return fail("用户名或密码错误");
			}
			JSONObject account = account(m);
			account.put("passwd", passwd);
			return ok("登录成功", account);
		}
		case "remoteMemberService.getPasswd": {
			JSONObject m = members.get(p.getString("loginId"));
			if (m == null) {
				return fail("用户不存在");
			}
			if (blank(p.getString("email")) || !p.getString("email").trim().equalsIgnoreCase(m.getString("email"))) {
				return fail("邮箱与注册邮箱不一致");
			}
			String passwd = String.format("%06d", new Random().nextInt(1000000));
			m.put("passwd", md5(passwd));
			JSONObject mail = new JSONObject(true);
			mail.put("to", m.getString("email"));
			mail.put("loginId", m.getString("loginId"));
			mail.put("passwd", passwd);
			mails.add(mail);
			return ok("新密码已发送到您的邮箱", null);
		}
		case "remoteMemberService.changePasswd": {
			JSONObject m = members.get(p.getString("loginId"));
			if (m == null) {
				return fail("用户不存在");
			}
			if (blank(p.getString("passwd"))) {
				return fail("密码不能为空");
			}
			m.put("passwd", md5(p.getString("passwd").trim()));
			return ok("密码修改成功", account(m));
		}
		case "remoteMemberService.update": {
			JSONObject m = members.get(p.getString("loginId"));
			if (m == null) {
				return fail("用户不存在");
			}
			for (String k : new String[] { "email", "name", "mobilephone", "city" }) {
				if (p.get(k) != null) {
					m.put(k, p.getString(k));
				}
			}
			return ok("个人信息修改成功", account(m));
		}
		case "remoteIndexImgService.getSplashImage": {
			JSONObject d = new JSONObject();
			d.put("img", url(data.getString("splashImg")));
			return ok("", d);
		}
		case "remoteStockService.getStockInfo":
			return list(data.getJSONArray("stocks"), s -> true, s -> s);
		case "remoteHotwordsService.search": {
			JSONArray words = data.getJSONArray("hotWords");
			int from = Math.min(Math.max(p.getIntValue("startIndex"), 0), words.size());
			return reply(true, "", null, words.subList(from, Math.min(from + 10, words.size())), words.size());
		}
		case "remotePushMessageService.getPushMessages": {
			List<Object> out = new ArrayList<Object>();
			for (Object id : data.getJSONArray("pushMessages")) {
				JSONObject a = find(articles, (String) id);
				if (a != null && pushed.add(id + "|" + p.getString("terminalId") + "|" + p.getString("loginId"))) {
					out.add(article(a));
				}
			}
			return reply(true, "", null, out, out.size());
		}
		default:
			return fail("unknown service");
		}
	}

	synchronized JSONObject uploadAvatar(String loginId, byte[] image) {
		JSONObject m = members.get(loginId);
		if (m == null) {
			return fail("用户不存在");
		}
		if (image == null || image.length == 0) {
			return fail("没有收到头像图片");
		}
		String path = "avatar/" + m.getString("id") + "-" + (++seq) + ".png";
		avatars.put(path, image);
		m.put("headImg", path);
		return ok("头像更新成功", account(m));
	}

	/** Uploaded avatars and the update apk; null for anything else (served from the classpath). */
	synchronized byte[] file(String path) {
		if (path.equals(data.getJSONObject("clientVersion").getString("apk"))) {
			return ("placeholder apk of client version " + data.getJSONObject("clientVersion").getString("version"))
					.getBytes(StandardCharsets.UTF_8);
		}
		return avatars.get(path);
	}

	private JSONObject record(List<JSONObject> store, JSONObject p) {
		p.put("receivedTime", format(new Date()));
		store.add(p);
		return ok("提交成功", null);
	}

	private JSONObject checkUpdate(JSONObject p, String key) {
		JSONObject d = new JSONObject(true);
		d.put("needUpdate", p.getIntValue("version") != data.getIntValue(key));
		d.put("version", data.getIntValue(key));
		return ok("", d);
	}

	/** Articles of a topic, or of a channel subtree and region (id prefixes); newest first. */
	private List<JSONObject> articles(JSONObject p) {
		String special = p.getString("specialId");
		String channel = p.getString("channelId");
		String region = p.getString("regionId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : articles) {
			boolean match = special != null ? special.equals(a.getString("specialId"))
					: channel != null && a.getString("channelId").startsWith(channel)
							&& (region == null || (a.getString("regionId") != null && a.getString("regionId").startsWith(region)));
			if (match) {
				out.add(a);
			}
		}
		return out;
	}

	/** One page of the rows strictly newer than startTime; totalCount counts all rows. */
	private JSONObject page(List<JSONObject> rows, JSONObject p, String dateKey, Function<JSONObject, JSONObject> out) {
		Date since = p.getDate("startTime");
		List<JSONObject> matched = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (since == null || row.getDate(dateKey).after(since)) {
				matched.add(row);
			}
		}
		int size = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : 10;
		int from = Math.min(Math.max(p.getIntValue("pageNumber"), 0) * size, matched.size());
		List<JSONObject> datas = new ArrayList<JSONObject>();
		for (JSONObject row : matched.subList(from, Math.min(from + size, matched.size()))) {
			datas.add(out.apply(row));
		}
		return reply(true, "", null, datas, rows.size());
	}

	private JSONObject list(JSONArray rows, Predicate<JSONObject> filter, Function<JSONObject, JSONObject> out) {
		List<JSONObject> datas = new ArrayList<JSONObject>();
		for (Object o : rows) {
			if (filter.test((JSONObject) o)) {
				datas.add(out.apply((JSONObject) o));
			}
		}
		return reply(true, "", null, datas, datas.size());
	}

	private JSONObject submitComment(JSONObject p) {
		String memberId = p.getString("memberId");
		JSONObject a = find(articles, p.getString("contentId"));
		if (blank(memberId) || "anonym".equals(memberId)) {
			return fail("请先登录");
		}
		if (a == null || blank(p.getString("content"))) {
			return fail("评论内容或文章无效");
		}
		JSONObject m = members.get(memberId);
		JSONObject c = new JSONObject(true);
		c.put("id", "c" + (comments.size() + 1));
		c.put("contentId", a.getString("id"));
		c.put("content", p.getString("content"));
		c.put("memberId", memberId);
		String name = p.getString("memberName");
		c.put("memberName", !blank(name) ? name : m != null ? m.getString("name") : memberId);
		c.put("submitIp", p.getString("submitIp"));
		c.put("submitTime", format(new Date()));
		comments.add(0, c);
		return ok("发表评论成功", comment(c));
	}

	private JSONObject register(JSONObject p) {
		String loginId = p.getString("loginId");
		String passwd = p.getString("passwd");
		if (blank(loginId) || blank(passwd)) {
			return fail("用户名和密码不能为空");
		}
		if (members.containsKey(loginId.trim())) {
			return fail("该用户名已被注册");
		}
		JSONObject m = new JSONObject(true);
		m.put("id", "m" + (members.size() + 1));
		m.put("loginId", loginId.trim());
		m.put("passwd", md5(passwd.trim()));
		m.put("name", loginId.trim());
		m.put("email", p.getString("email"));
		m.put("mobilephone", p.getString("mobilephone"));
		m.put("city", p.getString("city"));
		m.put("headImg", "");
		m.put("gender", "");
		members.put(m.getString("loginId"), m);
		return ok("注册成功，请完善个人信息", account(m));
	}

	private JSONObject account(JSONObject m) {
		JSONObject a = (JSONObject) m.clone();
		a.put("headImg", url(m.getString("headImg")));
		return a;
	}

	private JSONObject article(JSONObject a) {
		JSONObject out = (JSONObject) a.clone();
		out.put("titleImg", url(a.getString("titleImg")));
		out.put("topImage", url(a.getString("topImage")));
		out.put("content", html(a.getString("content")));
		JSONArray images = new JSONArray();
		JSONArray infos = a.getJSONArray("imagesInfos");
		for (int i = 0; infos != null && i < infos.size(); i++) {
			JSONObject info = (JSONObject) infos.getJSONObject(i).clone();
			info.put("image", url(info.getString("image")));
			images.add(info);
		}
		out.put("imagesInfos", images);
		out.put("imageCount", images.size());
		int count = 0;
		for (JSONObject c : comments) {
			if (c.getString("contentId").equals(a.getString("id"))) {
				count++;
			}
		}
		out.put("commentCount", count);
		out.put("commentCountStr", String.valueOf(count));
		JSONObject special = find(data.getJSONArray("specials"), a.getString("specialId"));
		out.put("specialName", special == null ? "" : special.getString("name"));
		return out;
	}

	private JSONObject comment(JSONObject c) {
		JSONObject out = (JSONObject) c.clone();
		JSONObject m = members.get(c.getString("memberId"));
		out.put("memberHeadImg", m == null ? "" : url(m.getString("headImg")));
		JSONObject a = find(articles, c.getString("contentId"));
		if (a != null) {
			out.put("contentTitle", a.getString("title"));
			out.put("contentType", a.getString("type"));
		}
		return out;
	}

	private JSONObject region(JSONObject r) {
		JSONObject out = (JSONObject) r.clone();
		out.put("detailContent", html(r.getString("detailContent")));
		return out;
	}

	private static JSONObject find(List<?> rows, String id) {
		for (Object o : rows) {
			if (id != null && id.equals(((JSONObject) o).getString("id"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Absolute URL of a file name relative to the server ("img/p1.png"). */
	private String url(String name) {
		return blank(name) || name.startsWith("http") ? (name == null ? "" : name) : base + "/qhtm/" + name;
	}

	private String html(String html) {
		return html == null ? null : html.replaceAll("src=\"(?!https?:)([^\"]+)\"", "src=\"" + base + "/qhtm/$1\"");
	}

	/** Compares dotted versions ("1.0" < "1.0.1" < "1.2"); a blank version is never older. */
	static int compareVersions(String a, String b) {
		if (blank(a) || blank(b)) {
			return 0;
		}
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String s) {
		String digits = s.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
