// Stand-in for the app's server, for local runs and tests: the app's real server is not available.
// This file holds the state (in memory, started from seed.json) and one handler per API path.
// Every reply is {state, msg, data}; list replies always carry data.list.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Api {
	/** The key the app's share code names; the server setting defaults to it. */
	static final String DEFAULT_SHARE_KEY = "YOUR_SHARE_HASH_KEY";
	static final String LOGIN = "请先登录";
	private static final Set<String> LISTS = Set.of("/ajax/area", "/ajax/bank", "/main/index", "/user/article",
			"/task/list", "/user/task", "/task/info", "/finance/list", "/finance/withdrawlist");

	private final String shareKey;
	private final SecureRandom rnd = new SecureRandom();
	private final Map<String, byte[]> files = new HashMap<>();
	// seed settings
	private final JSONArray provinces, banks, banners;
	private final String about, newestMsg, download, minAmount;
	private String newest;
	// state
	private final Map<String, JSONObject> users = new LinkedHashMap<>(), articles = new LinkedHashMap<>(),
			tasks = new LinkedHashMap<>(), joins = new LinkedHashMap<>(), cards = new HashMap<>(), codes = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>(), lastCodes = new HashMap<>();
	private final List<JSONObject> signs = new ArrayList<>(), shares = new ArrayList<>(), finance = new ArrayList<>(),
			withdrawals = new ArrayList<>(), feedback = new ArrayList<>();
	private int vidSeq, fileSeq, picSeq;

	Api(String shareKey) throws Exception {
		this.shareKey = shareKey;
		JSONObject s = new JSONObject(new String(StubServer.class.getResourceAsStream("seed.json").readAllBytes(),
				StandardCharsets.UTF_8));
		provinces = s.getJSONArray("provinces");
		banks = s.getJSONArray("banks");
		banners = s.getJSONArray("banners");
		about = s.getString("about");
		JSONObject v = s.getJSONObject("version");
		newest = v.getString("newest");
		newestMsg = v.getString("msg");
		download = v.getString("url");
		minAmount = s.getString("min_amount");
		JSONArray ph = s.getJSONArray("placeholders");
		for (int i = 0; i < ph.length(); i++) {
			JSONObject p = ph.getJSONObject(i);
			files.put(p.getString("name"), StubServer.png(p.getInt("w"), p.getInt("h"),
					Integer.parseInt(p.getString("color").substring(1), 16)));
		}
		load(s.getJSONArray("users"), "uid", users);
		load(s.getJSONArray("tasks"), "tasks_id", tasks);
		load(s.getJSONArray("joins"), "join_id", joins);
		each(s.getJSONArray("finance"), finance::add);
		each(s.getJSONArray("withdrawals"), withdrawals::add);
	}

	// ---- helpers ----

	static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONObject reply(int state, String msg, JSONObject data) {
		try {
			return o("state", state, "msg", msg, "data", data);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject ok(JSONObject data) {
		return reply(1, "", data);
	}

	private static JSONObject ok() {
		return ok(new JSONObject());
	}

	private static JSONObject fail(String msg) {
		return reply(0, msg, new JSONObject());
	}

	private interface Each {
		void on(JSONObject o) throws Exception;
	}

	private static void each(JSONArray a, Each f) throws Exception {
		for (int i = 0; a != null && i < a.length(); i++) f.on(a.getJSONObject(i));
	}

	private static void load(JSONArray a, String key, Map<String, JSONObject> into) throws Exception {
		each(a, x -> into.put(x.getString(key), x));
	}

	private static JSONObject find(JSONArray a, String key, String value) throws Exception {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.getJSONObject(i).optString(key).equals(value) && !value.isEmpty()) return a.getJSONObject(i);
		return null;
	}

	private static JSONObject copy(JSONObject j) {
		try {
			return new JSONObject(j.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static String newId(Map<String, JSONObject> m) {
		int max = 0;
		for (String k : m.keySet()) max = Math.max(max, Integer.parseInt(k));
		return String.valueOf(max + 1);
	}

	/** Items matching, newest (highest id) first. */
	private static List<JSONObject> newest(Iterable<JSONObject> items, String idKey, Predicate<JSONObject> keep) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject x : items) if (keep.test(x)) out.add(x);
		if (idKey == null) Collections.reverse(out);
		else out.sort((a, b) -> Integer.parseInt(b.optString(idKey)) - Integer.parseInt(a.optString(idKey)));
		return out;
	}

	/** Page `page` (from 1) of 10. */
	private static List<JSONObject> page(List<JSONObject> all, StubServer.Req r) {
		int page = Math.max(1, toInt(r.p("page"), 1));
		int from = Math.min(all.size(), (page - 1) * 10);
		return all.subList(from, Math.min(all.size(), from + 10));
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static String today() {
		return LocalDate.now().toString();
	}

	private static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static String typeOf(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String fileUrl(StubServer.Req r, String name) {
		return name.isEmpty() ? "" : r.base + "/files/" + name;
	}

	private String store(StubServer.Upload f, String prefix) {
		String fn = f.filename.toLowerCase();
		String ext = fn.endsWith(".png") ? ".png" : fn.endsWith(".gif") ? ".gif" : ".jpg";
		String name = prefix + "_" + (++fileSeq) + ext;
		files.put(name, f.bytes);
		return name;
	}

	private JSONObject auth(StubServer.Req r) {
		String uid = sessions.get(r.p("token"));
		return uid == null ? null : users.get(uid);
	}

	private static boolean member(JSONObject u) {
		return u.optInt("type") == 1;
	}

	private JSONObject userByMobile(String mobile) {
		for (JSONObject u : users.values()) if (u.optString("mobile").equals(mobile) && !mobile.isEmpty()) return u;
		return null;
	}

	private String newSession(String uid) {
		byte[] b = new byte[16];
		rnd.nextBytes(b);
		StringBuilder t = new StringBuilder();
		for (byte x : b) t.append(String.format("%02x", x));
		sessions.put(t.toString(), uid);
		return t.toString();
	}

	private boolean codeOk(String vid, String code, String mobile) {
		JSONObject c = codes.get(vid);
		return c != null && !code.isEmpty() && c.optString("code").equals(code.trim()) && c.optString("mobile").equals(mobile);
	}

	private boolean hashOk(StubServer.Req r) throws Exception {
		String h = md5(r.p("id") + r.p("shareid") + r.p("time") + shareKey + r.p("token"));
		return !r.p("hash").isEmpty() && h.equals(r.p("hash"));
	}

	// ---- routing ----

	synchronized JSONObject handle(String path, StubServer.Req r) throws Exception {
		JSONObject me = auth(r);
		JSONObject reply = switch (path) {
			case "/ajax/send" -> send(r, me);
			case "/reg/doreg" -> register(r);
			case "/login/dologin" -> login(r);
			case "/help/findpass" -> findpass(r);
			case "/ajax/area" -> area(r);
			case "/ajax/bank" -> bankList();
			case "/main/index" -> banners();
			case "/help/about" -> ok(o("info", o("content", about)));
			case "/help/checkversion" -> checkversion(r);
			default -> {
				if (!known(path)) yield null;
				if (me == null) yield fail(LOGIN);
				yield MEMBER_PATHS.contains(path) ? (member(me) ? memberOnly(path, r, me) : fail("仅限任务会员"))
						: loggedIn(path, r, me);
			}
		};
		if (reply == null) return null;
		JSONObject data = reply.getJSONObject("data");
		if (LISTS.contains(path) && !data.has("list")) data.put("list", new JSONArray());
		if (path.equals("/article/edit") && !data.has("flist")) data.put("flist", new JSONArray());
		return reply;
	}

	private static final Set<String> USER_PATHS = Set.of("/user/changepwd", "/user/info", "/user/edit",
			"/user/signature", "/user/upload", "/user/area", "/user/issign", "/user/sign", "/article/pub",
			"/user/article", "/article/info", "/article/del", "/article/setcont", "/article/update", "/article/edit",
			"/article/upload", "/article/pic", "/article/piccont", "/article/post", "/article/success", "/help/fankui");
	private static final Set<String> MEMBER_PATHS = Set.of("/task/list", "/user/task", "/task/info", "/task/join",
			"/task/success", "/finance/list", "/finance/withdrawlist", "/finance/withdraw", "/user/bankdo",
			"/finance/withdrawdo");

	private static boolean known(String path) {
		return USER_PATHS.contains(path) || MEMBER_PATHS.contains(path);
	}

	private JSONObject loggedIn(String path, StubServer.Req r, JSONObject me) throws Exception {
		switch (path) {
			case "/user/changepwd": return changepwd(r, me);
			case "/user/info": return userInfo(r, me);
			case "/user/edit": return userEdit(r, me);
			case "/user/signature": me.put("intro", r.p("cont").trim()); return ok();
			case "/user/upload": return avatar(r, me);
			case "/user/area": return userArea(r, me);
			case "/user/issign": return issign(me);
			case "/user/sign": return sign(me);
			case "/help/fankui": return fankui(r, me);
			case "/article/pub": return articlePub(r, me);
			case "/user/article": return userArticles(r, me);
			case "/article/info": return articleInfo(r);
			case "/article/success": return articleSuccess(r, me);
		}
		JSONObject a = articles.get(r.p("id"));
		if (a == null || !a.optString("uid").equals(me.optString("uid"))) return fail("文章不存在或无权操作");
		switch (path) {
			case "/article/del": articles.remove(r.p("id")); return ok();
			case "/article/setcont": a.put("content", r.p("cont")); return ok();
			case "/article/update": return articleUpdate(r, a);
			case "/article/edit": return articleEdit(r, a);
			case "/article/upload": return articleUpload(r, a);
			case "/article/pic": return articlePic(r, a);
			case "/article/piccont": return articlePicCont(r, a);
			default: return articlePost(r, a); // /article/post
		}
	}

	private JSONObject memberOnly(String path, StubServer.Req r, JSONObject me) throws Exception {
		switch (path) {
			case "/task/list": return taskList(r);
			case "/user/task": return userTasks(r, me);
			case "/task/info": return taskInfo(r, me);
			case "/task/join": return taskJoin(r, me);
			case "/task/success": return taskSuccess(r, me);
			case "/finance/list": return financeList(r, me);
			case "/finance/withdrawlist": return withdrawList(r, me);
			case "/finance/withdraw": return withdrawInfo(me);
			case "/user/bankdo": return bankdo(r, me);
			default: return withdrawdo(r, me); // /finance/withdrawdo
		}
	}

	// ---- account ----

	private JSONObject send(StubServer.Req r, JSONObject me) throws Exception {
		String mobile = r.p("mobile").trim();
		if (!r.p("token").isEmpty()) {
			if (me == null) return fail(LOGIN);
			if (mobile.isEmpty()) mobile = me.optString("mobile");
		}
		if (!mobile.matches("\\d{11}")) return fail("请输入正确的手机号码");
		if (r.p("codetype").equals("1") && userByMobile(mobile) != null) return fail("该手机号已注册");
		String code = String.format("%06d", rnd.nextInt(1000000));
		String vid = String.valueOf(++vidSeq);
		codes.put(vid, o("mobile", mobile, "code", code));
		lastCodes.put(mobile, code);
		// The code is only printed here and kept in lastCodes for tests. No text message is sent.
		System.out.println("SMS " + mobile + " " + code);
		return ok(o("vid", vid));
	}

	private JSONObject register(StubServer.Req r) throws Exception {
		String nick = r.p("nickname").trim(), account = r.p("account").trim(), pw = r.p("password");
		if (nick.isEmpty()) return fail("昵称不能为空");
		if (pw.isEmpty()) return fail("密码不能为空");
		if (!pw.equals(r.p("rpassword"))) return fail("两次输入的密码不一致");
		if (!codeOk(r.p("vid"), r.p("code"), account)) return fail("验证码错误");
		if (userByMobile(account) != null) return fail("该手机号已注册");
		codes.remove(r.p("vid"));
		String uid = newId(users);
		users.put(uid, o("uid", uid, "nickname", nick, "mobile", account, "password", pw, "type", 0, "email", "",
				"intro", "", "pic", "", "province_id", "", "city_id", "", "town_id", "", "cityname", "",
				"recordymd", today(), "amount", "0.00"));
		return ok(o("uid", uid, "nickname", nick, "token", newSession(uid)));
	}

	private JSONObject login(StubServer.Req r) throws Exception {
		if (r.p("account").trim().isEmpty() || r.p("password").isEmpty()) return fail("请输入账号和密码");
		JSONObject u = userByMobile(r.p("account").trim());
		if (u == null || !u.optString("password").equals(r.p("password"))) return fail("账号或密码错误");
		String uid = u.optString("uid");
		return ok(o("uid", uid, "nickname", u.optString("nickname"), "token", newSession(uid),
				"type", String.valueOf(u.optInt("type")), "url", fileUrl(r, u.optString("pic"))));
	}

	private JSONObject findpass(StubServer.Req r) throws Exception {
		String mobile = r.p("mobile").trim(), pw = r.p("password");
		if (pw.isEmpty()) return fail("密码不能为空");
		if (!pw.equals(r.p("rpassword"))) return fail("两次输入的密码不一致");
		if (!codeOk(r.p("vid"), r.p("key"), mobile)) return fail("验证码错误");
		JSONObject u = userByMobile(mobile);
		if (u == null) return fail("该手机号未注册");
		codes.remove(r.p("vid"));
		u.put("password", pw);
		return ok();
	}

	private JSONObject changepwd(StubServer.Req r, JSONObject me) throws Exception {
		if (!me.optString("password").equals(r.p("oldpassword"))) return fail("原密码错误");
		String pw = r.p("password");
		if (pw.isEmpty()) return fail("新密码不能为空");
		if (!pw.equals(r.p("rpassword"))) return fail("两次输入的密码不一致");
		me.put("password", pw);
		String uid = me.optString("uid");
		sessions.values().removeIf(uid::equals);
		return ok();
	}

	// ---- profile ----

	private JSONObject userInfo(StubServer.Req r, JSONObject me) throws Exception {
		JSONObject in = o("mobile", me.optString("mobile"), "email", me.optString("email"), "intro", me.optString("intro"),
				"pic", fileUrl(r, me.optString("pic")), "cityname", me.optString("cityname"),
				"recordymd", me.optString("recordymd"), "amount", me.optString("amount"),
				"province_id", me.optString("province_id"), "city_id", me.optString("city_id"),
				"town_id", me.optString("town_id"));
		return ok(o("info", o("nickname", me.optString("nickname"), "type", String.valueOf(me.optInt("type")),
				"min_amount", minAmount, "info", in)));
	}

	private JSONObject userEdit(StubServer.Req r, JSONObject me) throws Exception {
		String nick = r.p("nickname").trim(), email = r.p("email").trim();
		if (nick.isEmpty()) return fail("昵称不能为空");
		me.put("nickname", nick);
		me.put("email", email);
		return ok();
	}

	private JSONObject avatar(StubServer.Req r, JSONObject me) throws Exception {
		StubServer.Upload f = r.files.get("pic");
		if (f == null || f.bytes.length == 0) return fail("请选择图片");
		String name = store(f, "avatar" + me.optString("uid"));
		me.put("pic", name);
		return ok(o("url", fileUrl(r, name)));
	}

	private JSONObject userArea(StubServer.Req r, JSONObject me) throws Exception {
		JSONObject p = find(provinces, "province_id", r.p("provinceid"));
		JSONObject c = p == null ? null : find(p.optJSONArray("cities"), "city_id", r.p("cityid"));
		JSONObject t = c == null ? null : find(c.optJSONArray("towns"), "town_id", r.p("townid"));
		if (t == null) return fail("请选择完整的地区");
		me.put("province_id", p.optString("province_id"));
		me.put("city_id", c.optString("city_id"));
		me.put("town_id", t.optString("town_id"));
		me.put("cityname", p.optString("name") + c.optString("name") + t.optString("name"));
		return ok();
	}

	private JSONObject area(StubServer.Req r) throws Exception {
		int type = toInt(r.p("type"), -1);
		String id = r.p("id");
		JSONArray src = null;
		String key = type == 0 ? "province_id" : type == 1 ? "city_id" : "town_id";
		if (type == 0) src = provinces;
		else if (type == 1) {
			JSONObject p = find(provinces, "sid", id);
			if (p != null) src = p.optJSONArray("cities");
		} else if (type == 2) {
			for (int i = 0; i < provinces.length() && src == null; i++) {
				JSONObject c = find(provinces.getJSONObject(i).optJSONArray("cities"), "sid", id);
				if (c != null) src = c.optJSONArray("towns");
			}
		}
		if (src == null) return fail("地区参数错误");
		JSONArray list = new JSONArray();
		for (int i = 0; i < src.length(); i++) {
			JSONObject x = src.getJSONObject(i);
			list.put(o("name", x.optString("name"), "sid", x.optString("sid"), key, x.optString(key)));
		}
		return ok(o("type", type, "list", list));
	}

	private JSONObject issign(JSONObject me) throws Exception {
		int num = 0, today = 0;
		for (JSONObject s : signs) {
			if (!s.optString("uid").equals(me.optString("uid"))) continue;
			num++;
			if (s.optString("ymd").equals(today())) today = 1;
		}
		return ok(o("issign", today, "num", num));
	}

	private JSONObject sign(JSONObject me) throws Exception {
		if (issign(me).getJSONObject("data").getInt("issign") == 1) return fail("今天已经签到过了");
		signs.add(o("uid", me.optString("uid"), "ymd", today()));
		return ok(o("num", issign(me).getJSONObject("data").getInt("num")));
	}

	private JSONObject banners() throws Exception {
		JSONArray list = new JSONArray();
		each(banners, b -> list.put(o("pic", b.optString("pic"), "title", b.optString("title"))));
		return ok(o("list", list));
	}

	// ---- articles ----

	private JSONObject articlePub(StubServer.Req r, JSONObject me) throws Exception {
		String title = r.p("title").trim(), desc = r.p("description").trim();
		if (title.isEmpty()) return fail("标题不能为空");
		String id = newId(articles);
		articles.put(id, o("article_id", id, "uid", me.optString("uid"), "title", title, "description", desc,
				"content", "", "addymd", today(), "view_num", 0, "share_num", 0, "pics", new JSONArray()));
		return ok(o("info", o("article_id", id, "title", title, "description", desc, "addymd", today(),
				"nickname", me.optString("nickname"))));
	}

	private JSONObject userArticles(StubServer.Req r, JSONObject me) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject a : page(newest(articles.values(), "article_id",
				x -> x.optString("uid").equals(me.optString("uid"))), r)) {
			JSONArray pics = a.getJSONArray("pics");
			list.put(o("article_id", a.optString("article_id"), "title", a.optString("title"),
					"view_num", a.optInt("view_num"), "addymd", a.optString("addymd"),
					"pic", pics.length() > 0 ? fileUrl(r, pics.getJSONObject(0).optString("file")) : ""));
		}
		return ok(o("list", list));
	}

	private JSONObject articleInfo(StubServer.Req r) throws Exception {
		JSONObject a = articles.get(r.p("id"));
		if (a == null) return fail("文章不存在");
		JSONArray pics = a.getJSONArray("pics");
		return ok(o("info", o("title", a.optString("title"), "description", a.optString("description"),
				"content", a.optString("content"), "ispic", pics.length() > 0 ? 1 : 0,
				"pic", pics.length() > 0 ? fileUrl(r, pics.getJSONObject(0).optString("file")) : "",
				"url", r.base + "/a/" + a.optString("article_id"))));
	}

	private JSONObject articleUpdate(StubServer.Req r, JSONObject a) throws Exception {
		if (r.p("title").trim().isEmpty()) return fail("标题不能为空");
		a.put("title", r.p("title").trim());
		a.put("description", r.p("description").trim());
		return ok();
	}

	private JSONObject articleEdit(StubServer.Req r, JSONObject a) throws Exception {
		JSONArray flist = new JSONArray();
		each(a.getJSONArray("pics"), p -> flist.put(picJson(r, a, p)));
		JSONObject owner = users.get(a.optString("uid"));
		return ok(o("info", o("title", a.optString("title"), "description", a.optString("description"),
				"addymd", a.optString("addymd"), "nickname", owner == null ? "" : owner.optString("nickname")),
				"flist", flist));
	}

	private JSONObject picJson(StubServer.Req r, JSONObject a, JSONObject p) throws Exception {
		return o("file_id", p.optString("file_id"), "article_id", a.optString("article_id"),
				"description", p.optString("description"), "url", fileUrl(r, p.optString("file")));
	}

	private JSONObject articleUpload(StubServer.Req r, JSONObject a) throws Exception {
		StubServer.Upload f = r.files.get("pic");
		if (f == null || f.bytes.length == 0) return fail("请选择图片");
		JSONObject p = o("file_id", String.valueOf(++picSeq), "file", store(f, "a" + a.optString("article_id")),
				"description", "");
		a.getJSONArray("pics").put(p);
		return ok(o("info", picJson(r, a, p)));
	}

	private int picIndex(JSONObject a, String fid) throws Exception {
		JSONArray pics = a.getJSONArray("pics");
		for (int i = 0; i < pics.length(); i++) if (pics.getJSONObject(i).optString("file_id").equals(fid)) return i;
		return -1;
	}

	private JSONObject articlePic(StubServer.Req r, JSONObject a) throws Exception {
		int i = picIndex(a, r.p("fid"));
		if (i < 0) return fail("图片不存在");
		JSONArray pics = a.getJSONArray("pics");
		if (r.p("type").equals("1")) {
			JSONArray keep = new JSONArray();
			for (int k = 0; k < pics.length(); k++) if (k != i) keep.put(pics.get(k));
			a.put("pics", keep);
			return ok();
		}
		if (!r.p("type").equals("2")) return fail("参数错误");
		StubServer.Upload f = r.files.get("pic");
		if (f == null || f.bytes.length == 0) return fail("请选择图片");
		pics.getJSONObject(i).put("file", store(f, "a" + a.optString("article_id")));
		return ok();
	}

	private JSONObject articlePicCont(StubServer.Req r, JSONObject a) throws Exception {
		int i = picIndex(a, r.p("fid"));
		if (i < 0) return fail("图片不存在");
		a.getJSONArray("pics").getJSONObject(i).put("description", r.p("cont").trim());
		return ok();
	}

	private JSONObject articlePost(StubServer.Req r, JSONObject a) throws Exception {
		each(a.getJSONArray("pics"), p -> {
			String key = "desc_" + p.optString("file_id");
			if (r.params.containsKey(key)) p.put("description", r.p(key).trim());
		});
		return ok();
	}

	private JSONObject articleSuccess(StubServer.Req r, JSONObject me) throws Exception {
		JSONObject a = articles.get(r.p("id"));
		if (a == null) return fail("文章不存在");
		if (!hashOk(r)) return fail("校验失败");
		shares.add(o("kind", "article", "id", r.p("id"), "uid", me.optString("uid"), "shareid", r.p("shareid"),
				"time", r.p("time"), "addymd", today()));
		a.put("share_num", a.optInt("share_num") + 1);
		return ok();
	}

	// ---- tasks ----

	private JSONObject taskRow(JSONObject t) throws Exception {
		BigDecimal min = null, max = null;
		JSONArray tiers = t.getJSONArray("tiers");
		for (int i = 0; i < tiers.length(); i++) {
			BigDecimal p = new BigDecimal(tiers.getJSONObject(i).getString("price"));
			min = min == null || p.compareTo(min) < 0 ? p : min;
			max = max == null || p.compareTo(max) > 0 ? p : max;
		}
		return o("tasks_id", t.optString("tasks_id"), "title", t.optString("title"),
				"minamount", min == null ? "0.00" : money(min), "maxamount", max == null ? "0.00" : money(max),
				"cityname", t.optString("cityname"), "startymd", t.optString("startymd"),
				"endymd", t.optString("endymd"), "status", t.optInt("status"));
	}

	private JSONObject taskList(StubServer.Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject t : page(newest(tasks.values(), "tasks_id", x -> x.optInt("status") != 0), r)) list.put(taskRow(t));
		return ok(o("list", list));
	}

	private JSONObject userTasks(StubServer.Req r, JSONObject me) throws Exception {
		boolean done = r.p("type").equals("1");
		JSONArray list = new JSONArray();
		for (JSONObject j : page(newest(joins.values(), "join_id", x -> x.optString("uid").equals(me.optString("uid"))
				&& (x.optInt("status") == 3) == done && tasks.containsKey(x.optString("tasks_id"))), r))
			list.put(taskRow(tasks.get(j.optString("tasks_id"))));
		return ok(o("list", list));
	}

	private JSONObject joinOf(String uid, String taskId) {
		for (JSONObject j : joins.values())
			if (j.optString("uid").equals(uid) && j.optString("tasks_id").equals(taskId)) return j;
		return null;
	}

	private JSONObject taskInfo(StubServer.Req r, JSONObject me) throws Exception {
		JSONObject t = tasks.get(r.p("id"));
		if (t == null) return fail("任务不存在");
		String id = t.optString("tasks_id");
		int joinNum = 0, ipnum = 0;
		for (JSONObject j : joins.values()) {
			if (!j.optString("tasks_id").equals(id)) continue;
			joinNum++;
			if (j.optInt("status") == 1 || j.optInt("status") == 2) ipnum++;
		}
		JSONObject art = t.getJSONObject("article");
		JSONObject data = o("info", o("title", t.optString("title"), "status", t.optInt("status"),
				"view_num", t.optInt("view_num"), "endymd", t.optString("endymd"),
				"description", t.optString("description"), "pic", fileUrl(r, t.optString("pic")),
				"join_num", joinNum, "ipnum", ipnum, "weixin", t.optString("weixin")),
				"article", o("url", r.base + "/t/" + id, "title", art.optString("title"),
						"description", art.optString("description")),
				"list", t.getJSONArray("tiers"));
		JSONObject j = joinOf(me.optString("uid"), id);
		if (j != null) data.put("join", o("status", j.optInt("status"), "join_id", j.optString("join_id"),
				"url", r.base + "/t/" + id + "?join=" + j.optString("join_id")));
		return ok(data);
	}

	private JSONObject taskJoin(StubServer.Req r, JSONObject me) throws Exception {
		String wx = r.p("wx").trim();
		if (wx.isEmpty()) return fail("请填写微信号");
		JSONObject t = tasks.get(r.p("id"));
		if (t == null) return fail("任务不存在");
		if (t.optInt("status") != 1) return fail("任务不在进行中");
		if (joinOf(me.optString("uid"), r.p("id")) != null) return fail("您已报名该任务");
		String jid = newId(joins);
		joins.put(jid, o("join_id", jid, "tasks_id", r.p("id"), "uid", me.optString("uid"), "wx", wx, "status", 0,
				"addymd", today(), "view_num", 0));
		return ok();
	}

	private JSONObject taskSuccess(StubServer.Req r, JSONObject me) throws Exception {
		JSONObject j = joins.get(r.p("id"));
		if (j == null || !j.optString("uid").equals(me.optString("uid"))) return fail("报名记录不存在");
		if (!hashOk(r)) return fail("校验失败");
		if (j.optInt("status") != 1) return fail("当前状态不能提交分享");
		j.put("status", 2);
		shares.add(o("kind", "task", "id", r.p("id"), "uid", me.optString("uid"), "shareid", r.p("shareid"),
				"time", r.p("time"), "addymd", today()));
		return ok();
	}

	// ---- money ----

	private JSONObject financeList(StubServer.Req r, JSONObject me) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject f : page(newest(finance, null, x -> x.optString("uid").equals(me.optString("uid"))), r))
			list.put(o("title", f.optString("title"), "amount", f.optString("amount"), "balance", f.optString("balance"),
					"create_ymd", f.optString("create_ymd")));
		return ok(o("list", list));
	}

	private JSONObject withdrawList(StubServer.Req r, JSONObject me) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject w : page(newest(withdrawals, null, x -> x.optString("uid").equals(me.optString("uid"))), r))
			list.put(o("amount", w.optString("amount"), "status", w.optString("status"), "addymd", w.optString("addymd")));
		return ok(o("list", list));
	}

	private JSONObject withdrawInfo(JSONObject me) throws Exception {
		JSONObject c = cards.get(me.optString("uid"));
		return ok(o("info", c == null ? "" : o("bank_id", c.optString("bank_id"), "truename", c.optString("truename"),
				"banknum", c.optString("banknum"), "bankname", c.optString("bankname"))));
	}

	private JSONObject bankList() throws Exception {
		JSONArray list = new JSONArray();
		each(banks, b -> list.put(o("bank_id", b.optString("bank_id"), "name", b.optString("name"))));
		return ok(o("list", list));
	}

	private JSONObject bankdo(StubServer.Req r, JSONObject me) throws Exception {
		String name = r.p("truename").trim(), num = r.p("banknum").trim(), bank = r.p("bankname").trim();
		if (name.isEmpty()) return fail("请填写真实姓名");
		if (num.isEmpty()) return fail("请填写银行卡号");
		if (bank.isEmpty()) return fail("请选择银行");
		if (!codeOk(r.p("vid"), r.p("key"), me.optString("mobile"))) return fail("验证码错误");
		codes.remove(r.p("vid"));
		JSONObject b = find(banks, "name", bank);
		cards.put(me.optString("uid"), o("bank_id", b == null ? "" : b.optString("bank_id"), "truename", name,
				"banknum", num, "bankname", bank, "province_id", r.p("provinceid"), "city_id", r.p("cityid"),
				"town_id", r.p("townid"), "addymd", today()));
		return ok();
	}

	private JSONObject withdrawdo(StubServer.Req r, JSONObject me) throws Exception {
		JSONObject card = cards.get(me.optString("uid"));
		if (card == null) return fail("请先绑定银行卡");
		if (!codeOk(r.p("vid"), r.p("key"), me.optString("mobile"))) return fail("验证码错误");
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.p("amount").trim());
		} catch (NumberFormatException e) {
			return fail("请输入正确的提现金额");
		}
		BigDecimal balance = new BigDecimal(me.optString("amount", "0"));
		if (amount.signum() <= 0 || amount.compareTo(new BigDecimal(minAmount)) < 0)
			return fail("提现金额不能低于" + minAmount + "元");
		if (amount.compareTo(balance) > 0) return fail("余额不足");
		codes.remove(r.p("vid"));
		String left = money(balance.subtract(amount));
		me.put("amount", left);
		String uid = me.optString("uid");
		withdrawals.add(o("uid", uid, "amount", money(amount), "status", "1", "addymd", today(),
				"bank_id", card.optString("bank_id"), "banknum", card.optString("banknum")));
		finance.add(o("uid", uid, "title", "提现", "amount", "-" + money(amount), "balance", left, "create_ymd", today()));
		return ok();
	}

	// ---- help ----

	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? toInt(x[i], 0) : 0, q = i < y.length ? toInt(y[i], 0) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	private JSONObject checkversion(StubServer.Req r) throws Exception {
		if (compareVersions(r.p("verstion"), newest) < 0) {
			String url = download.startsWith("http") ? download : r.base + "/" + download;
			return reply(2, newestMsg, o("url", url, "version", newest));
		}
		return ok(o("version", newest));
	}

	private JSONObject fankui(StubServer.Req r, JSONObject me) throws Exception {
		String cont = r.p("cont").trim();
		if (cont.isEmpty()) return fail("请填写反馈内容");
		feedback.add(o("uid", me.optString("uid"), "cont", cont, "addymd", today()));
		return ok();
	}

	// ---- files and public pages ----

	synchronized byte[] file(String name) {
		return files.get(name);
	}

	synchronized String articlePage(String id, String base) throws Exception {
		JSONObject a = articles.get(id);
		if (a == null) return null;
		a.put("view_num", a.optInt("view_num") + 1);
		StringBuilder body = new StringBuilder("<p>").append(esc(a.optString("content"))).append("</p>");
		JSONArray pics = a.getJSONArray("pics");
		for (int i = 0; i < pics.length(); i++) {
			JSONObject p = pics.getJSONObject(i);
			body.append("<p><img src=\"").append(base).append("/files/").append(esc(p.optString("file")))
					.append("\"/><br/>").append(esc(p.optString("description"))).append("</p>");
		}
		return page(a.optString("title"), a.optString("description"), body.toString(), a.optInt("view_num"));
	}

	synchronized String taskPage(String id, String joinId, String base) throws Exception {
		JSONObject t = tasks.get(id);
		if (t == null) return null;
		t.put("view_num", t.optInt("view_num") + 1);
		JSONObject j = joins.get(joinId);
		if (j != null && j.optString("tasks_id").equals(id)) j.put("view_num", j.optInt("view_num") + 1);
		JSONObject art = t.getJSONObject("article");
		String body = "<p><img src=\"" + base + "/files/" + esc(t.optString("pic")) + "\"/></p><p>"
				+ esc(art.optString("content")) + "</p>";
		return page(art.optString("title"), art.optString("description"), body, t.optInt("view_num"));
	}

	private static String page(String title, String desc, String body, int views) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p><em>" + esc(desc) + "</em></p>" + body + "<p>浏览：" + views + "</p></body></html>";
	}

	// ---- read-outs for tests ----

	synchronized void setNewest(String version) {
		newest = version;
	}

	synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	synchronized JSONObject user(String mobile) {
		JSONObject u = userByMobile(mobile);
		if (u == null) return null;
		JSONObject c = copy(u);
		JSONObject card = cards.get(u.optString("uid"));
		try {
			if (card != null) c.put("card", copy(card));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return c;
	}

	synchronized JSONArray articles(String mobile) {
		return owned(articles.values(), mobile);
	}

	synchronized JSONArray joins(String mobile) {
		return owned(joins.values(), mobile);
	}

	synchronized JSONArray feedback() {
		JSONArray out = new JSONArray();
		for (JSONObject f : feedback) out.put(copy(f));
		return out;
	}

	private JSONArray owned(Iterable<JSONObject> items, String mobile) {
		JSONObject u = userByMobile(mobile);
		JSONArray out = new JSONArray();
		for (JSONObject x : items) if (u != null && x.optString("uid").equals(u.optString("uid"))) out.put(copy(x));
		return out;
	}
}
