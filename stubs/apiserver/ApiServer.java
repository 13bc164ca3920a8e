/*
 * A plain stand-in for the app's REST server (Config.api_url), written from the app's calls in
 * src/main/java; it is not the real service. It keeps everything in memory and does the work the
 * callers expect: accounts, QQ binding, questions (帮帮) with pictures and their resized copies,
 * answers and adoption, follows, feedback, and the counts the screens show.
 * Pure JDK: com.sun.net.httpserver for HTTP, javax.imageio for pictures, a tiny JSON writer.
 * Paths are under <base>/api/ ; pictures are served at <base>/images/<name>.jpg .
 * Use: ApiServer.start(0).apiUrl(), or `java apiserver.ApiServer [port]`.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Each request is logged, then its query string and form body are decoded into one parameter map,
 * where a key repeated in the body overrides the query's value. Paths under /images/ return stored
 * bytes, and paths under /api/ go to handle. Both of these are synchronized on the server, so the
 * data maps and counters change one request at a time. Results come back as JSON with code "00"
 * and errors as a code with a message. A missing field gives code "01", or 400 on two routes. A
 * bad %-escape gives 400, an unknown path 404, and any other runtime failure 500.
 */
public class ApiServer {

	private static final int PAGE_SIZE = 10;
	/** resized copies fit into this width, keeping the aspect */
	private static final int RESIZED_WIDTH = 300;
	/** the first entry of grade_all / subject_all: matches any */
	private static final String ALL = "全部";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** the user fields users/register may set */
	private static final String[] PROFILE = { "userName", "slogins", "sex", "brith", "qq", "schoolName",
			"gradeName", "address" };

	private final HttpServer mServer;
	private final ExecutorService mPool;
	private final String mHost;

	// 数据 (all guarded by this)
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private final Map<String, Help> mHelps = new LinkedHashMap<String, Help>();
	private final Map<String, Answer> mAnswers = new LinkedHashMap<String, Answer>();
	private final List<Map<String, Object>> mFeedbacks = new ArrayList<Map<String, Object>>();
	/** {userId, fid}: userId follows fid; oldest first */
	private final List<String[]> mFollows = new ArrayList<String[]>();
	private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
	private int mUserSeq, mHelpSeq, mAnswerSeq, mFeedbackSeq, mImageSeq;
	/** Each request's method and URI, query string included, as a server's access log keeps them. */
	private final List<String> mAccessLog = Collections.synchronizedList(new ArrayList<String>());

	static class User {
		String id, pssword, openId = "";
		/** the bean's String fields by JSON name, in bean order */
		final Map<String, String> info = new LinkedHashMap<String, String>();

		String get(String key) {
			return info.get(key);
		}
	}

	/** what questions and answers share */
	static class Post {
		String id, userId, contents, createtime, imageUrl = "", resizedImageUrl = "";
		int resizedImageWidth, resizedImageHeight;
	}

	static class Help extends Post {
		String gradeName, subjectName, status = "0";
		int plnum, unread;
	}

	static class Answer extends Post {
		String helpId;
		int status;
	}

	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply json(Object value) {
			StringBuilder sb = new StringBuilder();
			writeJson(sb, value);
			return new Reply(200, "application/json; charset=utf-8",
					sb.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** a request lacks a field it needs */
	static class Missing extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String field;

		Missing(String field) {
			super(field, null, false, false);
			this.field = field;
		}
	}

	// ---------------------------------------------------------------- life cycle

	private ApiServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mServer = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		String address = loopback.getHostAddress();
		mHost = (loopback instanceof Inet6Address ? "[" + address + "]" : address) + ":"
				+ mServer.getAddress().getPort();
		mPool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "api-server");
				t.setDaemon(true);
				return t;
			}
		});
		mServer.setExecutor(mPool);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free one. */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** e.g. "http://127.0.0.1:PORT/api/" */
	public String apiUrl() {
		return "http://" + mHost + "/api/";
	}

	public List<String> accessLog() {
		synchronized (mAccessLog) {
			return new ArrayList<String>(mAccessLog);
		}
	}

	public void stop() {
		mServer.stop(0);
		mPool.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		ApiServer server = start(port);
		System.out.println("api: " + server.apiUrl());
		// the server's dispatcher thread keeps the process running
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		mAccessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
		try {
			Reply reply;
			try {
				Map<String, String> params = new HashMap<String, String>();
				byte[] body = ex.getRequestBody().readAllBytes();
				try {
					parseForm(ex.getRequestURI().getRawQuery(), params);
					parseForm(new String(body, StandardCharsets.UTF_8), params);
				} catch (IllegalArgumentException e) {
					params = null; // a broken %-escape
				}
				String host = ex.getRequestHeaders().getFirst("Host");
				String base = "http://" + (host != null && !host.isEmpty() ? host : mHost) + "/";
				String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
				if (path.endsWith("/") && path.length() > 1) {
					path = path.substring(0, path.length() - 1);
				}
				reply = null;
				if (params == null) {
					reply = Reply.text(400, "bad parameters");
				} else if (path.startsWith("/images/")) {
					reply = image(path.substring("/images/".length()));
				} else if (path.startsWith("/api/")) {
					reply = handle(path.substring("/api/".length()), params, base);
				}
				if (reply == null) {
					reply = Reply.text(404, "not found");
				}
			} catch (RuntimeException e) {
				reply = Reply.text(500, "server error: " + e);
			}
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private synchronized Reply image(String name) {
		byte[] bytes = mImages.get(name);
		return bytes == null ? null : new Reply(200, "image/jpeg", bytes);
	}

	private synchronized Reply handle(String path, Map<String, String> p, String base) {
		try {
			switch (path) {
			case "users/login": return login(p);
			case "users/sms": return register(p);
			case "users/verifyRegisterByQQ": return verifyQQ(p);
			case "users/registerByQQ": return registerByQQ(p);
			case "users/getId": return userPage(p);
			case "users/register": return saveProfile(p);
			case "users/upload": return uploadAvatar(p, base);
			case "help/queryUid": return listHelps(p, false);
			case "help/querys": return listHelps(p, true);
			case "help/upload": return uploadPicture(p, base);
			case "help/sethelp": return postHelp(p, base);
			case "help/setok": return adopt(p);
			case "answer/quranswer": return listAnswers(p);
			case "answer/sethelp": return postAnswer(p, base);
			case "uid/relate": return relate(p);
			case "uid/payAttent": return follow(p, true);
			case "uid/cancelAttent": return follow(p, false);
			case "uid/queryname": return searchUsers(p);
			case "uid/queryAttent": return followList(p, true);
			case "uid/queryBeAbout": return followList(p, false);
			case "require/queryUid": return listFeedback(p);
			case "require/setreq": return postFeedback(p);
			default: return null;
			}
		} catch (Missing m) {
			if (path.equals("uid/relate") || path.equals("help/upload")) {
				return Reply.text(400, "missing " + m.field);
			}
			return message("01", "缺少参数 " + m.field);
		}
	}

	// ---------------------------------------------------------------- accounts

	private Reply login(Map<String, String> p) {
		String name = need(p, "loingName");
		String pwd = need(p, "pssword");
		User u = byLoginName(name);
		if (u == null || !u.pssword.equals(pwd)) {
			return message("01", "用户名或密码错误");
		}
		return ok(listOf(userJson(u)));
	}

	private Reply register(Map<String, String> p) {
		String name = need(p, "loingName");
		String pwd = need(p, "pssword");
		if (byLoginName(name) != null) {
			return message("02", "用户名已存在");
		}
		return ok(listOf(userJson(newUser(name, pwd))));
	}

	private Reply verifyQQ(Map<String, String> p) {
		String openId = need(p, "openId");
		for (User u : mUsers.values()) {
			if (u.openId.equals(openId)) {
				return ok(listOf(userJson(u)));
			}
		}
		return message("01", "该QQ未绑定账号");
	}

	private Reply registerByQQ(Map<String, String> p) {
		String openId = need(p, "openId");
		String name = need(p, "loingName");
		String pwd = need(p, "pssword");
		if (byLoginName(name) != null) {
			return message("02", "用户名已存在");
		}
		for (User other : mUsers.values()) {
			if (other.openId.equals(openId)) {
				other.openId = ""; // the openid moves to the new account
			}
		}
		User u = newUser(name, pwd);
		u.openId = openId;
		for (String key : new String[] { "sex", "imageUrl", "userName" }) {
			if (!isEmpty(p.get(key))) {
				u.info.put(key, p.get(key));
			}
		}
		return ok(userJson(u));
	}

	private Reply userPage(Map<String, String> p) {
		User u = mUsers.get(need(p, "Id"));
		if (u == null) {
			return message("01", "用户不存在");
		}
		List<Object> helps = new ArrayList<Object>();
		for (Help h : newestFirst(mHelps.values())) {
			if (h.userId.equals(u.id)) {
				helps.add(h);
			}
		}
		List<Object> page = new ArrayList<Object>();
		for (Object h : page(helps, p)) {
			page.add(helpJson((Help) h));
		}
		return Reply.json(obj("code", "00", "user", userJson(u), "help", obj("result", page)));
	}

	private Reply saveProfile(Map<String, String> p) {
		User u = mUsers.get(need(p, "Id"));
		if (u == null) {
			return message("01", "用户不存在");
		}
		for (String key : PROFILE) {
			if (p.containsKey(key)) {
				u.info.put(key, p.get(key));
			}
		}
		return message("00", "保存成功");
	}

	private Reply uploadAvatar(Map<String, String> p, String base) {
		User u = mUsers.get(need(p, "Id"));
		String data = need(p, "imageUrl");
		if (u == null) {
			return message("01", "用户不存在");
		}
		byte[] bytes = decodeBase64(data);
		if (bytes == null) {
			return message("01", "图片数据无效");
		}
		String url = storePicture(bytes, base);
		u.info.put("imageUrl", url);
		return ok(url);
	}

	private User newUser(String name, String pwd) {
		User u = new User();
		u.id = String.valueOf(++mUserSeq);
		u.pssword = pwd;
		for (String key : new String[] { "loingName", "userName", "imageUrl", "themeImage", "sex", "brith", "qq",
				"schoolName", "gradeName", "address", "slogins", "wenwen" }) {
			u.info.put(key, "");
		}
		u.info.put("loingName", name);
		u.info.put("userName", name);
		u.info.put("wenwen", String.valueOf(10000 + mUserSeq));
		mUsers.put(u.id, u);
		return u;
	}

	private User byLoginName(String name) {
		for (User u : mUsers.values()) {
			if (u.get("loingName").equals(name)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- questions and answers

	private Reply listHelps(Map<String, String> p, boolean filter) {
		String grade = filter ? need(p, "gradeName") : ALL;
		String subject = filter ? need(p, "subjectName") : ALL;
		List<Object> found = new ArrayList<Object>();
		for (Help h : newestFirst(mHelps.values())) {
			if ((grade.equals(ALL) || grade.equals(h.gradeName))
					&& (subject.equals(ALL) || subject.equals(h.subjectName))) {
				found.add(h);
			}
		}
		List<Object> result = new ArrayList<Object>();
		for (Object h : page(found, p)) {
			result.add(helpJson((Help) h));
		}
		return ok(result);
	}

	private Reply uploadPicture(Map<String, String> p, String base) {
		byte[] bytes = decodeBase64(need(p, "imageUrl"));
		if (bytes == null) {
			return Reply.text(400, "bad image data");
		}
		return Reply.text(200, storePicture(bytes, base));
	}

	private Reply postHelp(Map<String, String> p, String base) {
		String userId = need(p, "userId");
		String subject = need(p, "SubjectName");
		String grade = need(p, "GradeName");
		String contents = need(p, "Contents");
		String imageUrl = need(p, "imageUrl");
		if (!mUsers.containsKey(userId)) {
			return message("01", "用户不存在");
		}
		Help h = new Help();
		h.id = String.valueOf(++mHelpSeq);
		h.userId = userId;
		h.subjectName = subject;
		h.gradeName = grade;
		h.contents = contents;
		h.createtime = now();
		setPicture(h, imageUrl, base);
		mHelps.put(h.id, h);
		return ok("ok");
	}

	private Reply adopt(Map<String, String> p) {
		Help h = mHelps.get(need(p, "Id"));
		Answer a = mAnswers.get(need(p, "Ids"));
		String userId = need(p, "userId");
		if (h == null) {
			return message("01", "问题不存在");
		}
		if (!h.userId.equals(userId)) {
			return message("01", "只有提问者可以采纳");
		}
		if (!h.status.equals("0")) {
			return message("01", "该问题已采纳过回答");
		}
		if (a == null || !a.helpId.equals(h.id)) {
			return message("01", "该回答不属于这个问题");
		}
		h.status = "1";
		a.status = 1;
		return ok("ok");
	}

	private Reply listAnswers(Map<String, String> p) {
		Help h = mHelps.get(need(p, "helpId"));
		if (h == null) {
			return message("01", "问题不存在");
		}
		List<Object> found = new ArrayList<Object>();
		for (Answer a : mAnswers.values()) { // oldest first
			if (a.helpId.equals(h.id)) {
				found.add(a);
			}
		}
		List<Object> result = new ArrayList<Object>();
		for (Object a : page(found, p)) {
			result.add(answerJson((Answer) a));
		}
		h.unread = 0;
		return ok(result);
	}

	private Reply postAnswer(Map<String, String> p, String base) {
		Help h = mHelps.get(need(p, "helpId"));
		String userId = need(p, "userId");
		String contents = need(p, "Contents");
		if (h == null) {
			return message("01", "问题不存在");
		}
		if (!mUsers.containsKey(userId)) {
			return message("01", "用户不存在");
		}
		Answer a = new Answer();
		a.id = String.valueOf(++mAnswerSeq);
		a.helpId = h.id;
		a.userId = userId;
		a.contents = contents;
		a.createtime = now();
		if (!isEmpty(p.get("imageUrl"))) {
			setPicture(a, p.get("imageUrl"), base);
		}
		mAnswers.put(a.id, a);
		h.plnum++;
		h.unread++;
		return ok("ok");
	}

	// ---------------------------------------------------------------- follows

	private Reply relate(Map<String, String> p) {
		String me = need(p, "userId");
		String other = need(p, "ouserId");
		int r = (findFollow(me, other) >= 0 ? 1 : 0) + (findFollow(other, me) >= 0 ? 2 : 0);
		return Reply.text(200, String.valueOf(r));
	}

	private Reply follow(Map<String, String> p, boolean on) {
		String me = need(p, "userId");
		String other = need(p, "fid");
		if (!mUsers.containsKey(me) || !mUsers.containsKey(other)) {
			return message("01", "用户不存在");
		}
		int at = findFollow(me, other);
		if (on) {
			if (me.equals(other)) {
				return message("01", "不能关注自己");
			}
			if (at < 0) {
				mFollows.add(new String[] { me, other });
			}
		} else if (at >= 0) {
			mFollows.remove(at);
		}
		return ok("ok");
	}

	/** mine: the people userId follows; else userId's fans. Newest follow first. */
	private Reply followList(Map<String, String> p, boolean mine) {
		String me = need(p, "userId");
		List<Object> found = new ArrayList<Object>();
		for (int i = mFollows.size() - 1; i >= 0; i--) {
			String[] f = mFollows.get(i);
			if (f[mine ? 0 : 1].equals(me)) {
				found.add(mUsers.get(f[mine ? 1 : 0]));
			}
		}
		List<Object> result = new ArrayList<Object>();
		for (Object u : page(found, p)) {
			result.add(userJson((User) u));
		}
		return ok(result);
	}

	private Reply searchUsers(Map<String, String> p) {
		String part = need(p, "loingName").toLowerCase(Locale.ROOT);
		List<Object> result = new ArrayList<Object>();
		for (User u : mUsers.values()) {
			if (u.get("loingName").toLowerCase(Locale.ROOT).contains(part)) {
				result.add(userJson(u));
			}
		}
		return ok(result);
	}

	private int findFollow(String from, String to) {
		for (int i = 0; i < mFollows.size(); i++) {
			if (mFollows.get(i)[0].equals(from) && mFollows.get(i)[1].equals(to)) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- feedback

	private Reply listFeedback(Map<String, String> p) {
		List<Object> all = new ArrayList<Object>(mFeedbacks);
		Collections.reverse(all);
		return ok(page(all, p));
	}

	private Reply postFeedback(Map<String, String> p) {
		String title = need(p, "title");
		String contents = need(p, "Contents");
		User u = mUsers.get(need(p, "userId"));
		if (u == null) {
			return message("01", "用户不存在");
		}
		String userName = isEmpty(p.get("userName")) ? u.get("userName") : p.get("userName");
		mFeedbacks.add(obj("id", String.valueOf(++mFeedbackSeq), "title", title, "contents", contents,
				"userId", u.id, "userName", userName, "createtime", now()));
		return ok("ok");
	}

	// ---------------------------------------------------------------- pictures

	private String storePicture(byte[] bytes, String base) {
		String name = "p" + (++mImageSeq) + ".jpg";
		mImages.put(name, bytes);
		return base + "images/" + name;
	}

	/** Sets the picture and its resized copy (made only from pictures this server stores). */
	private void setPicture(Post post, String imageUrl, String base) {
		post.imageUrl = imageUrl;
		post.resizedImageUrl = imageUrl;
		post.resizedImageWidth = 1; // unknown size: 1, so nobody divides by zero
		post.resizedImageHeight = 1;
		int at = imageUrl.lastIndexOf("/images/");
		byte[] bytes = at < 0 ? null : mImages.get(imageUrl.substring(at + "/images/".length()));
		if (bytes == null) {
			return;
		}
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
			if (src == null) {
				return;
			}
			int w = Math.min(RESIZED_WIDTH, src.getWidth());
			int h = Math.max(1, Math.round((float) src.getHeight() * w / src.getWidth()));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(dst, "jpg", out)) {
				return;
			}
			post.resizedImageUrl = storePicture(out.toByteArray(), base);
			post.resizedImageWidth = w;
			post.resizedImageHeight = h;
		} catch (IOException e) {
			// not a picture: keep the original as its own resized copy
		}
	}

	private static byte[] decodeBase64(String text) {
		try {
			// a '+' that came through a form unencoded reads as a space
			byte[] bytes = Base64.getMimeDecoder().decode(text.replace(' ', '+'));
			return bytes.length == 0 ? null : bytes;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- beans as JSON

	private Map<String, Object> userJson(User u) {
		int twnum = 0, twnumed = 0, cnnum = 0, cnumed = 0;
		for (Help h : mHelps.values()) {
			if (h.userId.equals(u.id)) {
				twnum++;
				twnumed += h.status.equals("1") ? 1 : 0;
			}
		}
		for (Answer a : mAnswers.values()) {
			if (a.userId.equals(u.id)) {
				cnnum++;
				cnumed += a.status;
			}
		}
		Map<String, Object> m = obj("id", u.id);
		m.putAll(u.info);
		m.putAll(obj("twnum", twnum, "twnumed", twnumed, "cnnum", cnnum, "cnumed", cnumed));
		return m;
	}

	/** the asker's or answerer's current name, avatar, sex (and sign) */
	private Map<String, Object> postJson(Post post, String... ownerKeys) {
		User u = mUsers.get(post.userId);
		Map<String, Object> m = obj("id", post.id, "userId", post.userId, "userName", u.get("userName"),
				"userImage", u.get("imageUrl"), "sex", u.get("sex"));
		for (String key : ownerKeys) {
			m.put(key, u.get(key));
		}
		return m;
	}

	private Map<String, Object> helpJson(Help h) {
		Map<String, Object> m = postJson(h, "slogins");
		m.putAll(obj("gradeName", h.gradeName, "subjectName", h.subjectName, "contents", h.contents,
				"imageUrl", h.imageUrl, "resizedImageUrl", h.resizedImageUrl, "createtime", h.createtime,
				"status", h.status, "resizedImageWidth", h.resizedImageWidth,
				"resizedImageHeight", h.resizedImageHeight, "plnum", h.plnum, "unread", h.unread));
		return m;
	}

	private Map<String, Object> answerJson(Answer a) {
		Map<String, Object> m = postJson(a);
		m.put("helpId", a.helpId);
		m.putAll(obj("contents", a.contents, "imageUrl", a.imageUrl, "resizedImageUrl", a.resizedImageUrl,
				"createtime", a.createtime, "resizedImageWidth", a.resizedImageWidth,
				"resizedImageHeight", a.resizedImageHeight, "status", a.status));
		return m;
	}

	// ---------------------------------------------------------------- helpers

	private static String need(Map<String, String> p, String key) {
		String value = p.get(key);
		if (isEmpty(value)) {
			throw new Missing(key);
		}
		return value;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** page currentPage (from 1; absent or bad: 1) of a list, PAGE_SIZE rows */
	private static List<Object> page(List<Object> all, Map<String, String> p) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(p.get("currentPage").trim()));
		} catch (RuntimeException e) {
			// keep 1
		}
		long from = (long) (page - 1) * PAGE_SIZE;
		if (from >= all.size()) {
			return new ArrayList<Object>();
		}
		return new ArrayList<Object>(all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE)));
	}

	private static <T> List<T> newestFirst(Iterable<T> items) {
		List<T> list = new ArrayList<T>();
		for (Iterator<T> it = items.iterator(); it.hasNext();) {
			list.add(0, it.next());
		}
		return list;
	}

	private static Reply ok(Object result) {
		return Reply.json(obj("code", "00", "result", result));
	}

	private static Reply message(String code, String msg) {
		return Reply.json(obj("code", code, "msg", msg));
	}

	private static List<Object> listOf(Object item) {
		List<Object> list = new ArrayList<Object>();
		list.add(item);
		return list;
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** the tiny JSON writer: Map, List, Number, Boolean, null, anything else as a string */
	private static void writeJson(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object item : (List<?>) v) {
				sb.append(sep);
				writeJson(sb, item);
				sep = ",";
			}
			sb.append(']');
		} else {
			writeString(sb, v.toString());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
