/*
 * Stands in for the app backend's actions (parameter "t" of /ww5/get.php and /ww5/post.php): each
 * one reads or changes the Store and answers the envelope {status, info, eight counters, data} with
 * data in the shape the app's parsers read. Called by BackendServer under the Store's lock.
 */
package backend;

import backend.Store.Follow;
import backend.Store.Mark;
import backend.Store.Mdd;
import backend.Store.Poi;
import backend.Store.Post;
import backend.Store.Reply;
import backend.Store.Sms;
import backend.Store.Sub;
import backend.Store.Topic;
import backend.Store.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class Api {

	private static final Set<String> LOGIN = Set.of("login", "register", "auth_login");
	private static final int PAGE = 10;
	private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private final Store s;
	private final String base;
	private Map<String, String> p;
	private Map<String, byte[]> files;
	private User me;

	/** A refused action: the envelope carries this status and info and no data. */
	private static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String info) {
			super(info);
			this.status = status;
		}
	}

	private record Row(long time, Map<String, Object> json) {
	}

	Api(Store s, String base) {
		this.s = s;
		this.base = base;
	}

	Map<String, Object> call(Map<String, String> params, Map<String, byte[]> uploads) {
		p = params;
		files = uploads;
		String t = param("t");
		Map<String, Object> env = new LinkedHashMap<>();
		Object data = null;
		int status = 1;
		String info = "成功";
		try {
			String token = param("oauth_token");
			me = token.isEmpty() ? null : s.userByToken(token);
			if (me == null && !token.isEmpty() && !LOGIN.contains(t)) {
				throw new Fail(-6, "登录已失效，请重新登录");
			}
			data = run(t);
		} catch (Fail f) {
			status = f.status;
			info = f.getMessage();
		}
		env.put("status", status);
		env.put("info", info);
		counters(env);
		if (data != null) {
			env.put("data", data);
		}
		return env;
	}

	private Object run(String t) {
		switch (t) {
		// account
		case "login": return login();
		case "register": return register();
		case "auth_login": return authLogin();
		case "get_user_profile": return profile();
		case "get_mileage": return mileage();
		case "update_logo": return updateLogo();
		case "update_home_img": return updateHomeImg();
		case "update_lbs": return updateLbs();
		case "update_token": return updateToken();
		case "get_lastest_version": return o("id", s.version.id, "v", s.version.v, "msg", s.version.msg,
				"url", s.version.url.startsWith("/") ? base + s.version.url : s.version.url, "force", s.version.force);
		// feeds
		case "get_explore": return explore();
		case "get_friends_weng": return friendsWeng();
		case "get_mdd_weng": return mddWeng();
		case "get_lbs_weng": return lbsWeng();
		case "get_cover": return wengPage(sorted(posts(x -> true), (a, b) -> Integer.compare(favs(b).size(), favs(a).size())));
		case "get_subs": return subs();
		case "get_mdd_index": return mddIndex();
		case "get_user_rank": return userRank();
		case "get_activity_list": return activityList();
		// topics
		case "get_topic_weng": return topicWeng();
		case "get_topic_weng_tops": return topicWengTops();
		case "get_topic_user_tops": return topicUserTops();
		// posts
		case "get_weng_detail": return o("weng", weng(post("wengid")));
		case "get_reply": return cursor(replies(post("wengid").wengid), (int) num("num", 30), "reply", this::reply);
		case "reply_weng": return replyWeng();
		case "del_reply": return delReply();
		case "fav_weng": return mark(s.likes, "fav_num");
		case "col_weng": return mark(s.collections, "col_num");
		case "del_weng": return delWeng();
		case "update_weng": return updateWeng();
		case "publish_weng": return publishWeng();
		case "get_fav_user_list": return offset(favs(post("wengid").wengid), "fav_users", m -> favUser(s.user(m.uid)));
		case "get_watermark": return watermarks();
		case "get_user_journey_detail": return journey();
		case "get_collection": return collection();
		// destinations
		case "sub_mdd": return subMdd(true);
		case "unsub_mdd": return subMdd(false);
		case "get_sub_mdds": return subMdds();
		case "get_suggest_mdd": return suggestMdd();
		// people and places
		case "get_poi": return poi();
		case "get_follows_user": return people(true);
		case "get_fans_user": return people(false);
		case "get_nearby_user": return nearbyUser();
		case "get_sina_weibo_user": return weiboUser();
		case "search_user": return searchUser();
		case "add_follow": return follow(s.follows, true);
		case "del_follow": return follow(s.follows, false);
		case "add_blacklist": return follow(s.blacklist, true);
		case "del_blacklist": return follow(s.blacklist, false);
		// messages
		case "get_msg": return msg();
		case "get_sms": return sms();
		case "get_msg_detail": return msgDetail();
		case "get_sms_detail": return smsDetail();
		case "send_sms":
		case "send_img": return sendSms(t.equals("send_img"));
		case "clear_sms": return clearSms();
		default: throw new Fail(0, "未知的操作: " + t);
		}
	}

	// ---------------------------------------------------------------- account

	private Object login() {
		User u = s.userByEmail(param("x_auth_username"));
		if (u == null || param("x_auth_username").isEmpty() || !u.password.equals(param("x_auth_password"))) {
			throw new Fail(0, "邮箱或密码错误");
		}
		return account(u);
	}

	private Object register() {
		String name = param("name"), email = param("x_auth_username"), pwd = param("x_auth_password");
		if (name.isEmpty() || email.isEmpty() || pwd.isEmpty()) {
			throw new Fail(0, "请填写昵称、邮箱和密码");
		}
		if (s.userByEmail(email) != null) {
			throw new Fail(0, "该邮箱已注册");
		}
		User u = newUser(name);
		u.email = email;
		u.password = pwd;
		return account(u);
	}

	private Object authLogin() {
		String source = param("type") + ":" + param("source_id");
		if (param("source_id").isEmpty()) {
			throw new Fail(0, "授权失败");
		}
		for (User u : s.users) {
			if (u.source.equals(source)) {
				return account(u);
			}
		}
		String id = param("source_id");
		User u = newUser("旅行者" + id.substring(Math.max(0, id.length() - 4)));
		u.source = source;
		return account(u);
	}

	private User newUser(String name) {
		User u = new User();
		for (User o : s.users) {
			u.uid = Math.max(u.uid, o.uid + 1);
		}
		u.uname = name;
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.secret = UUID.randomUUID().toString().replace("-", "");
		s.users.add(u);
		return u;
	}

	private Map<String, Object> account(User u) {
		return o("uid", u.uid, "uname", u.uname, "header", url(u.ulogo), "gender", u.ugender, "token", u.token,
				"token_secret", u.secret);
	}

	/** The user's visits (runs of posts in one destination, newest first) with their first photos. */
	private Object profile() {
		User u = who("nowuid");
		List<Post> all = sorted(posts(x -> x.uid == u.uid), Comparator.comparingLong((Post x) -> x.ptime).reversed());
		List<List<Post>> visits = new ArrayList<>();
		for (Post x : all) {
			if (visits.isEmpty() || visits.get(visits.size() - 1).get(0).mddid != x.mddid) {
				visits.add(new ArrayList<>());
			}
			visits.get(visits.size() - 1).add(x);
		}
		Map<String, Object> data = cursor(visits, PAGE, "data", v -> {
			Mdd m = s.mdds.get(v.get(0).mddid);
			List<Object> pics = new ArrayList<>();
			for (Post x : v.subList(0, Math.min(PAGE, v.size()))) {
				pics.add(picWeng(x));
			}
			return o("mddid", v.get(0).mddid, "uid", u.uid, "mddname", m == null ? "" : m.name, "cmddid", s.country(v.get(0).mddid),
					"num", v.size(), "next_start", pics.size(), "start_ptime", full(v.get(v.size() - 1).ptime),
					"end_ptime", full(v.get(0).ptime), "wengs", pics);
		});
		data.put("userinfo", userInfo(u));
		return data;
	}

	private Object mileage() {
		User u = who("uid");
		List<Post> all = posts(x -> x.uid == u.uid);
		Set<String> countries = new LinkedHashSet<>();
		for (Post x : sorted(all, Comparator.comparingLong(x -> x.ptime))) {
			if (s.country(x.mddid) != 0) {
				countries.add("" + s.country(x.mddid));
			}
		}
		List<Object> wengs = new ArrayList<>();
		for (Post x : all) {
			wengs.add(weng(x));
		}
		return o("distance", distance(u), "countries", new ArrayList<>(countries), "weng", wengs);
	}

	private Object updateLogo() {
		User u = needMe();
		if (files.get("imagefile") != null) {
			u.ulogo = saveImage(files.get("imagefile"))[0];
		}
		if (param("gender").equals("0") || param("gender").equals("1")) {
			u.ugender = Integer.parseInt(param("gender"));
		}
		if (!param("name").isEmpty()) {
			u.uname = param("name");
		}
		if (p.containsKey("intro")) {
			u.intro = param("intro");
		}
		return o("ulogo", url(u.ulogo), "uname", u.uname, "ugender", u.ugender, "intro", u.intro);
	}

	private Object updateHomeImg() {
		User u = needMe();
		if (files.get("imagefile") == null) {
			throw new Fail(0, "没有收到图片");
		}
		u.userimg = saveImage(files.get("imagefile"))[0];
		return o("userimg", url(u.userimg));
	}

	private Object updateLbs() {
		if (me != null && p.containsKey("lat")) {
			me.lat = dbl("lat");
			me.lng = dbl("lng");
		}
		return null;
	}

	/** The push ids of the user's device; a call without them (the plain token refresh) changes nothing. */
	private Object updateToken() {
		if (me != null && p.containsKey("channel_id")) {
			me.pushUserId = param("user_id");
			me.pushChannelId = param("channel_id");
		}
		return null;
	}

	// ---------------------------------------------------------------- feeds

	private Object explore() {
		long area = area();
		if (area == 0 && me != null && num("next_start", 0) <= 0) {
			me.selSeen = s.now();
		}
		Map<String, Object> data = wengPage(posts(x -> x.sel && (area == 0 || x.mddid == area)));
		for (Store.Ad a : s.ads) {
			if (a.place.equals("explore") && area == 0 && num("next_start", 0) <= 0) {
				data.put("ad", o("id", a.id, "title", a.title, "description", a.description, "run_interface", "", "type", a.type,
						"show_type", a.showType, "t_id", a.topic, "url", link(a), "urlpic", url(a.pic), "icon", url(a.icon),
						"show_del", a.showDel, "del", 0));
			}
		}
		return data;
	}

	private Object friendsWeng() {
		User u = needMe();
		u.friendsSeen = s.now();
		return wengPage(posts(x -> s.follows(u.uid, x.uid)));
	}

	private Object mddWeng() {
		long area = area();
		int subscribed = 0;
		for (Sub b : s.subs) {
			if (me != null && b.uid == me.uid && b.mddid == area) {
				subscribed = 1;
				b.seen = s.now();
			}
		}
		Map<String, Object> data = wengPage(posts(x -> x.mddid == area));
		data.put("mdd", o("subscribed", subscribed));
		return data;
	}

	private Object lbsWeng() {
		double lat = dbl("lat"), lng = dbl("lng");
		List<Post> near = sorted(posts(x -> x.lat != 0 || x.lng != 0),
				Comparator.comparingDouble(x -> Store.km(lat, lng, x.lat, x.lng)));
		return cursor(near, PAGE, "weng", x -> {
			Map<String, Object> w = weng(x);
			w.put("distance", distanceText(Store.km(lat, lng, x.lat, x.lng)));
			return w;
		});
	}

	private Object subs() {
		User u = needMe();
		List<Sub> mine = sorted(filter(s.subs, b -> b.uid == u.uid && s.mdds.containsKey(b.mddid)),
				Comparator.comparingLong((Sub b) -> b.time).reversed());
		return cursor(mine, PAGE, "data", b -> mdd(s.mdds.get(b.mddid), unread(b)));
	}

	private Object mddIndex() {
		if (me != null) {
			me.actSeen = s.now(); // the gallery shows the events: the world tab's new-events badge clears
		}
		List<Mdd> hot = filter(new ArrayList<>(s.mdds.values()), m -> !posts(x -> x.mddid == m.mddid).isEmpty());
		hot = sorted(hot, (a, b) -> posts(x -> x.mddid == b.mddid).size() - posts(x -> x.mddid == a.mddid).size());
		Map<String, Object> data = cursor(hot, PAGE, "hot_mdd_list", m -> mdd(m, 0));
		List<Object> ads = new ArrayList<>();
		for (Store.Ad a : s.ads) {
			if (a.place.equals("index")) {
				Topic t = topicById(a.topic);
				ads.add(o("id", a.id, "title", a.title, "sub_title", a.description, "description", a.description,
						"topic", t == null ? "" : t.name, "url", link(a), "urlpic", url(a.pic), "banner_pic", url(a.pic), "ext", "",
						"type", a.type, "show_type", a.showType, "show_del", a.showDel, "t_id", a.topic, "icon", url(a.icon), "status", 1));
			}
		}
		data.put("ads", ads);
		return data;
	}

	/** This week's rankings: users by likes received and by photos posted. */
	private Object userRank() {
		LocalDate today = LocalDate.now(Store.ZONE);
		LocalDate from = today.with(TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY)), to = from.plusDays(6);
		List<Object> ranks = new ArrayList<>();
		String[][] kinds = { { "人气榜", "获得 %d 个赞" }, { "勤奋榜", "发布 %d 张照片" } };
		for (int k = 0; k < kinds.length; k++) {
			final int kind = k;
			Function<User, Integer> score = u -> kind == 0 ? likesOf(u) : posts(x -> x.uid == u.uid).size();
			List<User> top = sorted(filter(s.users, u -> score.apply(u) > 0), (a, b) -> score.apply(b) - score.apply(a));
			List<Object> users = new ArrayList<>();
			for (User u : top) {
				users.add(o("uid", u.uid, "uname", u.uname, "ulogo", url(u.ulogo), "intro", u.intro,
						"ext", o("content", String.format(kinds[k][1], score.apply(u)), "isfriend", isFriend(u))));
			}
			ranks.add(o("title", kinds[k][0], "type", k + 1, "priority", k + 1, "icon", url("icon.png"), "ctime", DAY.format(from),
					"mtime", DAY.format(today), "users", users));
		}
		return o("next_start", 0, "next_page", 0, "info", o("date", o("startDate", date(from), "endDate", date(to))), "ranks", ranks);
	}

	private Object activityList() {
		if (me != null) {
			me.actSeen = s.now();
		}
		List<Topic> events = sorted(filter(s.topics, t -> t.event), Comparator.comparingLong((Topic t) -> t.time).reversed());
		return cursor(events, PAGE, "topic_list", t -> o("title", t.title, "sub_title", t.subTitle, "stime", day(t.start),
				"url", topicLink(t), "urlpic", url(t.pic), "description", t.description));
	}

	// ---------------------------------------------------------------- topics

	private Object topicWeng() {
		Topic t = topic();
		Map<String, Object> data = wengPage(tagged(t.name));
		if (t.event) {
			List<Object> ext = new ArrayList<>();
			for (Store.Ext e : t.ext) {
				ext.add(o("name", e.name, "type", e.type));
			}
			data.put("activity", o("id", t.id, "title", t.title, "sub_title", t.subTitle, "description", t.description,
					"stime", day(t.start), "etime", "" + t.end / 1000, "topic", t.name, "ukey", "", "url", topicLink(t),
					"urlpic", url(t.pic), "ctime", full(t.time), "uid", 0, "banner_pic", url(t.banner), "share_url", topicPage(t),
					"i_etime", "" + t.end / 1000, "ext", ext));
		}
		return data;
	}

	private Object topicWengTops() {
		List<Post> top = sorted(tagged(topic().name), (a, b) -> favs(b.wengid).size() - favs(a.wengid).size());
		return cursor(top, PAGE, "weng", x -> {
			Map<String, Object> w = weng(x);
			w.put("ext", o("fav_num", favs(x.wengid).size(), "rank", "" + (top.indexOf(x) + 1)));
			return w;
		});
	}

	private Object topicUserTops() {
		List<Post> tagged = tagged(topic().name);
		Map<User, Integer> score = new LinkedHashMap<>();
		for (Post x : tagged) {
			score.merge(s.user(x.uid), favs(x.wengid).size(), Integer::sum);
		}
		List<User> top = sorted(new ArrayList<>(score.keySet()), (a, b) -> score.get(b) - score.get(a));
		Map<String, Object> data = cursor(top, PAGE, "userinfo", u -> {
			Map<String, Object> j = userInfo(u);
			j.put("ext", o("fav_num", score.get(u), "rank", "" + (top.indexOf(u) + 1)));
			return j;
		});
		return data;
	}

	// ---------------------------------------------------------------- posts

	private Object replyWeng() {
		User u = needMe();
		Post x = post("wengid");
		if (param("content").isEmpty()) {
			throw new Fail(0, "评论内容不能为空");
		}
		Reply r = new Reply();
		r.id = s.newId();
		r.wengid = x.wengid;
		r.uid = u.uid;
		r.touid = num("touid", 0);
		r.content = param("content");
		r.at = param("at");
		r.time = s.now();
		s.replies.add(r);
		return o("reply", reply(r));
	}

	private Object delReply() {
		User u = needMe();
		for (Reply r : s.replies) {
			if (r.id == num("id", 0)) {
				Post x = s.post(r.wengid);
				if (r.uid != u.uid && (x == null || x.uid != u.uid)) {
					throw new Fail(0, "只能删除自己的回复");
				}
				s.replies.remove(r);
				return null;
			}
		}
		throw new Fail(0, "回复不存在");
	}

	/** fav_weng and col_weng: ar "+" adds the like or collection, "-" takes it back. */
	private Object mark(List<Mark> list, String key) {
		User u = needMe();
		Post x = post("wengid");
		Mark m = Store.mark(list, u.uid, x.wengid);
		if (param("ar").equals("-")) {
			list.remove(m);
		} else if (m == null) {
			m = new Mark();
			m.uid = u.uid;
			m.wengid = x.wengid;
			m.time = s.now();
			list.add(m);
		}
		return o(key, filter(list, k -> k.wengid == x.wengid).size(), "ar", param("ar").equals("-") ? "-" : "+");
	}

	private Object delWeng() {
		Post x = own(post("wengid"));
		s.posts.remove(x);
		s.replies.removeIf(r -> r.wengid == x.wengid);
		s.likes.removeIf(m -> m.wengid == x.wengid);
		s.collections.removeIf(m -> m.wengid == x.wengid);
		return null;
	}

	private Object updateWeng() {
		Post x = own(post("wengid"));
		fill(x);
		return o("weng", weng(x));
	}

	private Object publishWeng() {
		User u = needMe();
		if (files.get("file") == null) {
			throw new Fail(0, "没有收到照片");
		}
		Post x = new Post();
		x.wengid = s.newId();
		x.uid = u.uid;
		x.time = s.now();
		x.ptime = x.time;
		x.water = param("water");
		fill(x);
		s.posts.add(x);
		return o("weng", List.of(weng(x)));
	}

	/** Takes the text, place, time and photo of a publish or an edit. */
	private void fill(Post x) {
		if (p.containsKey("weng")) {
			x.text = param("weng");
		}
		if (!param("lat").isEmpty() && !param("lng").isEmpty()) {
			x.lat = dbl("lat");
			x.lng = dbl("lng");
		}
		long ptime = num("ptime", 0);
		if (ptime > 0) {
			x.ptime = ptime > 100000000000L ? ptime : ptime * 1000;
		}
		if (files.get("file") != null) {
			String[] img = saveImage(files.get("file"));
			x.photo = img[0];
			x.w = Integer.parseInt(img[1]);
			x.h = Integer.parseInt(img[2]);
		}
		Poi poi = s.poi(num("poiid", 0));
		x.poiid = poi == null ? 0 : poi.id;
		if (poi != null) {
			x.mddid = poi.mddid;
			if (x.lat == 0 && x.lng == 0) {
				x.lat = poi.lat;
				x.lng = poi.lng;
			}
		} else {
			Mdd m = x.lat != 0 || x.lng != 0 ? s.nearestMdd(x.lat, x.lng) : null;
			x.mddid = m != null ? m.mddid : x.mddid;
		}
	}

	private Object watermarks() {
		List<Object> list = new ArrayList<>();
		for (Store.Watermark w : s.watermarks) {
			list.add(o("id", w.id, "name", w.name, "cover", url(w.cover), "icon", url(w.icon), "priority", w.priority,
					"etime", "" + w.end / 1000));
		}
		return o("next_start", 0, "next_page", 0, "data", list);
	}

	private Object journey() {
		User u = who("nowuid");
		long mddid = num("mddid", 0), from = time(param("start_ptime")), to = time(param("end_ptime"));
		List<Post> list = sorted(posts(x -> x.uid == u.uid && x.mddid == mddid && x.ptime >= from && x.ptime <= to),
				Comparator.comparingLong((Post x) -> x.ptime).reversed());
		return cursor(list, PAGE, "weng", this::picWeng);
	}

	private Object collection() {
		User u = needMe();
		List<Mark> mine = newest(filter(s.collections, m -> m.uid == u.uid && s.post(m.wengid) != null));
		return offset(mine, "data", m -> {
			Post x = s.post(m.wengid);
			Mdd pm = parentOrSelf(x.mddid);
			int total = filter(mine, k -> parentOrSelf(s.post(k.wengid).mddid) == pm).size();
			return o("wengid", x.wengid, "pmddid", pm == null ? 0 : pm.mddid, "pmddname", pm == null ? "" : pm.name,
					"ctime", full(m.time), "total", total, "url", url(x.photo));
		});
	}

	// ---------------------------------------------------------------- destinations

	private Object subMdd(boolean add) {
		User u = needMe();
		int done = 0;
		for (String id : param("mddids").split(",")) {
			long mddid = id.trim().matches("\\d+") ? Long.parseLong(id.trim()) : 0;
			if (!s.mdds.containsKey(mddid)) {
				continue;
			}
			done++;
			s.subs.removeIf(b -> b.uid == u.uid && b.mddid == mddid);
			if (add) {
				Sub b = new Sub();
				b.uid = u.uid;
				b.mddid = mddid;
				b.time = s.now();
				b.seen = b.time;
				s.subs.add(b);
			}
		}
		if (done == 0) {
			throw new Fail(0, "目的地不存在");
		}
		return null;
	}

	private Object subMdds() {
		User u = needMe();
		List<Sub> mine = sorted(filter(s.subs, b -> b.uid == u.uid && s.mdds.containsKey(b.mddid)),
				Comparator.comparingLong((Sub b) -> b.time).reversed());
		return offset(mine, "data", b -> {
			Mdd m = s.mdds.get(b.mddid), pm = s.mdds.get(m.pmddid);
			List<Post> in = posts(x -> x.mddid == m.mddid);
			return o("mddid", m.mddid, "unread", unread(b), "num", in.size(), "ctime", full(b.time),
					"mtime", in.isEmpty() ? "" : full(in.get(0).time), "mddname", m.name, "pmddid", m.pmddid,
					"pmddname", pm == null ? "" : pm.name);
		});
	}

	private Object suggestMdd() {
		String key = param("key");
		List<Object> list = new ArrayList<>();
		for (Mdd m : s.mdds.values()) {
			if (!key.isEmpty() && m.name.contains(key) && list.size() < num("num", 50)) {
				Mdd pm = s.mdds.get(m.pmddid);
				list.add(o("key", pm == null ? "" : pm.name, "name", m.name));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- people and places

	private Object poi() {
		String q = param("q");
		long type = num("type", -1);
		double lat = dbl("lat"), lng = dbl("lng");
		List<Poi> list = filter(s.pois, x -> !q.isEmpty() ? x.name.contains(q) || x.address.contains(q) : type <= 0 || x.type == type);
		list = sorted(list, Comparator.comparingDouble(x -> Store.km(lat, lng, x.lat, x.lng)));
		return offset(list, "pois", x -> o("id", x.id, "name", x.name, "lat", x.lat, "lng", x.lng, "type", x.type,
				"json", "{\"address\":\"" + x.address + "\"}"));
	}

	/** get_follows_user (whom the user follows) and get_fans_user (who follows the user). */
	private Object people(boolean following) {
		User u = who("nowuid");
		if (!following && u == me && num("start", 0) == 0) {
			u.fansSeen = s.now();
		}
		List<Follow> list = sorted(filter(s.follows, f -> following ? f.from == u.uid : f.to == u.uid),
				Comparator.comparingLong((Follow f) -> f.time).reversed());
		return offset(list, "data", f -> friend(s.user(following ? f.to : f.from), ""));
	}

	private Object nearbyUser() {
		double lat = p.containsKey("lat") && !param("lat").isEmpty() ? dbl("lat") : me != null ? me.lat : 0;
		double lng = p.containsKey("lng") && !param("lng").isEmpty() ? dbl("lng") : me != null ? me.lng : 0;
		List<User> list = sorted(filter(s.users, u -> u != me && (u.lat != 0 || u.lng != 0)),
				Comparator.comparingDouble(u -> Store.km(lat, lng, u.lat, u.lng)));
		return offset(list, "data", u -> friend(u, distanceText(Store.km(lat, lng, u.lat, u.lng))));
	}

	private Object weiboUser() {
		User self = needMe();
		return offset(filter(s.users, u -> u != self && !u.weibo.isEmpty()), "data", u -> friend(u, ""));
	}

	private Object searchUser() {
		String q = param("q").toLowerCase();
		return offset(filter(s.users, u -> !q.isEmpty() && u.uname.toLowerCase().contains(q)), "data", u -> friend(u, ""));
	}

	/** add_/del_follow (touid) and add_/del_blacklist (buid). Blacklisting also ends follows both ways. */
	private Object follow(List<Follow> list, boolean add) {
		User u = needMe();
		User other = s.user(num(list == s.follows ? "touid" : "buid", 0));
		if (other == null || other == u) {
			throw new Fail(0, "失败");
		}
		list.removeIf(f -> f.from == u.uid && f.to == other.uid);
		if (add) {
			Follow f = new Follow();
			f.from = u.uid;
			f.to = other.uid;
			f.time = s.now();
			list.add(f);
			if (list == s.blacklist) {
				s.follows.removeIf(k -> k.from == u.uid && k.to == other.uid || k.from == other.uid && k.to == u.uid);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- messages

	/** The message tab: likes and collections of the user's posts by others, then system notices. */
	private Object msg() {
		User u = needMe();
		List<Object> rows = new ArrayList<>();
		Object[][] kinds = { { 7, "赞", s.likes, u.likesSeen, "nld", "赞了你的照片", "还没有人赞过你的照片" },
				{ 9, "收藏", s.collections, u.colsSeen, "nfd", "收藏了你的照片", "还没有人收藏过你的照片" } };
		for (Object[] k : kinds) {
			@SuppressWarnings("unchecked")
			List<Mark> marks = newest(filter((List<Mark>) k[2], m -> onMine(m)));
			Mark last = marks.isEmpty() ? null : marks.get(0);
			User from = last == null ? null : s.user(last.uid);
			rows.add(message((int) k[0], from, last == null ? 0 : last.wengid, last == null ? 0 : last.time, (String) k[1],
					from == null ? (String) k[6] : from.uname + " " + k[5], "wengweng://?ac=Navigator&sc=" + k[4], "",
					filter(marks, m -> m.time > (long) k[3]).size()));
		}
		for (Store.Notice n : sorted(filter(s.notices, n -> n.to == 0 || n.to == u.uid),
				Comparator.comparingLong((Store.Notice n) -> n.time).reversed())) {
			rows.add(message(1, null, 0, n.time, "系统通知", n.content, "", "", 0));
		}
		return offset(rows, "data", r -> r);
	}

	/** Conversations, newest first, with the count of unread messages from each partner. */
	private Object sms() {
		User u = needMe();
		Map<Long, Sms> last = new LinkedHashMap<>();
		for (Sms m : sorted(chat(u, 0), Comparator.comparingLong((Sms m) -> m.time).reversed())) {
			last.putIfAbsent(m.from == u.uid ? m.to : m.from, m);
		}
		return offset(new ArrayList<>(last.entrySet()), "data", e -> {
			User other = s.user(e.getKey());
			Sms m = e.getValue();
			int unread = filter(chat(u, other.uid), k -> k.to == u.uid && !k.read).size();
			return message(0, other, 0, m.time, other.uname, m.flag == 0 ? m.content : "[图片]",
					"wengweng://?ac=Navigator&sc=nmd&touid=" + other.uid, "", unread);
		});
	}

	/** msgid 7: likes, 9: collections of the user's posts; none: replies to the user and new followers. */
	private Object msgDetail() {
		User u = needMe();
		String msgid = param("msgid");
		List<Row> rows = new ArrayList<>();
		if (msgid.equals("7") || msgid.equals("9")) {
			boolean like = msgid.equals("7");
			for (Mark m : filter(like ? s.likes : s.collections, this::onMine)) {
				Post x = s.post(m.wengid);
				rows.add(new Row(m.time, message(like ? 7 : 9, s.user(m.uid), x.wengid, m.time, s.user(m.uid).uname,
						like ? "赞了你的照片" : "收藏了你的照片", profileLink(m.uid), mddName(x), 0)));
			}
			if (like) {
				u.likesSeen = s.now();
			} else {
				u.colsSeen = s.now();
			}
		} else {
			for (Reply r : filter(s.replies, this::toMe)) {
				Post x = s.post(r.wengid);
				rows.add(new Row(r.time, message(8, s.user(r.uid), r.wengid, r.time, s.user(r.uid).uname,
						(r.touid == u.uid ? "回复了你：" : "评论了你的照片：") + r.content, profileLink(r.uid), mddName(x), 0)));
			}
			for (Follow f : filter(s.follows, f -> f.to == u.uid)) {
				rows.add(new Row(f.time, message(10, s.user(f.from), 0, f.time, s.user(f.from).uname, "关注了你",
						profileLink(f.from), "", 0)));
			}
			u.noticeSeen = s.now();
		}
		return offset(sorted(rows, Comparator.comparingLong(Row::time).reversed()), "data", Row::json);
	}

	/** One chat, newest first, 20 a page; maxtime/mintime are message ids bounding the page. */
	private Object smsDetail() {
		User u = needMe();
		User other = person("touid");
		List<Sms> all = sorted(chat(u, other.uid), Comparator.comparingLong((Sms m) -> m.id).reversed());
		long max = num("maxtime", 0), min = num("mintime", 0);
		List<Sms> left = filter(all, m -> (max <= 0 || m.id < max) && (min <= 0 || m.id > min));
		List<Sms> page = left.subList(0, Math.min(20, left.size()));
		for (Sms m : all) {
			m.read |= m.to == u.uid;
		}
		List<Object> items = new ArrayList<>();
		for (Sms m : page) {
			items.add(chatItem(m));
		}
		return o("hasmore", left.size() > page.size() ? 1 : 0, "isfriend", isFriend(other),
				"maxtime", page.isEmpty() ? param("maxtime") : "" + page.get(page.size() - 1).id,
				"mintime", page.isEmpty() ? param("mintime") : "" + page.get(0).id, "username", other.uname, "data", items);
	}

	private Object sendSms(boolean image) {
		User u = needMe();
		User other = person("touid");
		if (s.blocks(other.uid, u.uid)) {
			throw new Fail(-1, "对方已拒收你的私信");
		}
		Sms m = new Sms();
		m.id = s.newId();
		m.from = u.uid;
		m.to = other.uid;
		m.time = s.now();
		m.content = param("content");
		if (image) {
			if (files.get("imagefile") == null) {
				throw new Fail(0, "没有收到图片");
			}
			String[] img = saveImage(files.get("imagefile"));
			m.photo = img[0];
			m.w = Integer.parseInt(img[1]);
			m.h = Integer.parseInt(img[2]);
			m.flag = param("original").equals("1") ? 2 : 1;
		} else if (m.content.isEmpty()) {
			throw new Fail(0, "私信内容不能为空");
		}
		s.sms.add(m);
		return chatItem(m);
	}

	private Object clearSms() {
		User u = needMe();
		long other = num("fromuid", 0);
		for (Sms m : chat(u, other)) {
			s.cleared.merge(u.uid + ":" + other, m.id, Math::max);
		}
		return null;
	}

	// ---------------------------------------------------------------- counters

	private void counters(Map<String, Object> env) {
		int fans = 0, msg = 0, notice = 0, sms = 0, newweng = 0, sel = 0, act = 0, sub = 0;
		if (me != null) {
			for (Follow f : s.follows) {
				fans += f.to == me.uid && f.time > me.fansSeen ? 1 : 0;
				notice += f.to == me.uid && f.time > me.noticeSeen ? 1 : 0;
			}
			msg = filter(s.likes, m -> onMine(m) && m.time > me.likesSeen).size()
					+ filter(s.collections, m -> onMine(m) && m.time > me.colsSeen).size();
			notice += filter(s.replies, r -> toMe(r) && r.time > me.noticeSeen).size();
			sms = filter(chat(me, 0), m -> m.to == me.uid && !m.read).size();
			newweng = posts(x -> x.time > me.friendsSeen && s.follows(me.uid, x.uid)).size();
			sel = posts(x -> x.sel && x.time > me.selSeen).size();
			act = filter(s.topics, t -> t.event && t.time > me.actSeen).size();
			for (Sub b : s.subs) {
				sub += b.uid == me.uid ? unread(b) : 0;
			}
		}
		env.put("fanscount", fans);
		env.put("msgcount", msg);
		env.put("noticecount", notice);
		env.put("smscount", sms);
		env.put("newweng", newweng);
		env.put("newselection", sel);
		env.put("newact", act);
		env.put("newsub", sub);
	}

	// ---------------------------------------------------------------- JSON shapes

	private Map<String, Object> weng(Post x) {
		Mdd m = s.mdds.get(x.mddid), pm = m == null ? null : s.mdds.get(m.pmddid);
		Poi poi = s.poi(x.poiid);
		List<Mark> favs = favs(x.wengid);
		List<Object> favUsers = new ArrayList<>(), reply = new ArrayList<>();
		for (Mark f : favs.subList(0, Math.min(10, favs.size()))) {
			favUsers.add(userInfo(s.user(f.uid)));
		}
		List<Reply> replies = replies(x.wengid);
		for (Reply r : replies.subList(0, Math.min(3, replies.size()))) {
			reply.add(reply(r));
		}
		List<String> tags = new ArrayList<>();
		for (Matcher t = Pattern.compile("#([^#\\s]+)#").matcher(x.text); t.find();) {
			tags.add(t.group(1));
		}
		int atPoi = poi == null ? 0 : posts(k -> k.poiid == poi.id).size();
		return o("wengid", x.wengid, "uid", x.uid, "weng", x.text, "ctime", full(x.time), "mtime", full(x.time),
				"ptime", SHORT.format(Instant.ofEpochMilli(x.ptime).atZone(Store.ZONE)), "optime", x.ptime / 1000,
				"content", x.photo == null ? List.of() : List.of(image(x.photo, x.w, x.h)), "lat", x.lat, "lng", x.lng, "gps_lat", x.lat, "gps_lng", x.lng,
				"mddid", x.mddid, "mddname", m == null ? "" : m.name, "pmddid", pm == null ? 0 : pm.mddid,
				"pmddname", pm == null ? "" : pm.name, "poiid", x.poiid, "poiname", poi == null ? "" : poi.name,
				"poinum", atPoi, "lbs_weng_num", atPoi, "tag", tags, "reply", reply, "fav_num", favs.size(),
				"reply_num", replies.size(), "col_num", filter(s.collections, k -> k.wengid == x.wengid).size(),
				"is_fav", me != null && Store.mark(s.likes, me.uid, x.wengid) != null ? 1 : 0,
				"is_col", me != null && Store.mark(s.collections, me.uid, x.wengid) != null ? 1 : 0, "is_sel", x.sel ? 1 : 0,
				"userinfo", userInfo(s.user(x.uid)), "fav_users", favUsers, "distance", "",
				"user_mdd_weng_num", posts(k -> k.uid == x.uid && k.mddid == x.mddid).size(),
				"share_url", base + "/weng/detail.php?id=" + x.wengid);
	}

	private Map<String, Object> userInfo(User u) {
		return o("uid", u.uid, "uname", u.uname, "ulogo", url(u.ulogo), "ugender", u.ugender, "intro", u.intro,
				"isfriend", isFriend(u), "isblack", me != null && s.blocks(me.uid, u.uid) ? 1 : 0,
				"fansnum", filter(s.follows, f -> f.to == u.uid).size(), "follownum", filter(s.follows, f -> f.from == u.uid).size(),
				"mileage", o("distance", distance(u)), "userimg", url(u.userimg));
	}

	private Map<String, Object> reply(Reply r) {
		return o("id", r.id, "wengid", r.wengid, "uid", r.uid, "content", r.content, "ctime", full(r.time),
				"userinfo", userInfo(s.user(r.uid)));
	}

	private Map<String, Object> image(String photo, int w, int h) {
		return o("purl", url(photo), "turl", url(photo), "w", "" + w, "h", "" + h);
	}

	private Map<String, Object> picWeng(Post x) {
		return o("wengid", x.wengid, "pic", image(x.photo, x.w, x.h));
	}

	private Map<String, Object> mdd(Mdd m, long unread) {
		Mdd pm = s.mdds.get(m.pmddid);
		List<Post> in = posts(x -> x.mddid == m.mddid);
		List<Object> pics = new ArrayList<>();
		for (Post x : in.subList(0, Math.min(8, in.size()))) {
			pics.add(picWeng(x));
		}
		return o("mddid", m.mddid, "mddname", m.name, "pmddname", pm == null ? "" : pm.name, "weng", pics, "unread", unread,
				"weng_mtime", in.isEmpty() ? "" : SHORT.format(Instant.ofEpochMilli(in.get(0).time).atZone(Store.ZONE)));
	}

	private Map<String, Object> favUser(User u) {
		List<Post> mine = posts(x -> x.uid == u.uid);
		Mdd m = mine.isEmpty() ? null : s.mdds.get(mine.get(0).mddid);
		return o("uid", u.uid, "uname", u.uname, "ulogo", url(u.ulogo), "ugender", u.ugender, "intro", u.intro,
				"mddid", m == null ? 0 : m.mddid, "mddname", m == null ? "" : m.name);
	}

	private Map<String, Object> friend(User u, String distance) {
		List<Post> mine = posts(x -> x.uid == u.uid);
		Set<String> places = new LinkedHashSet<>();
		for (Post x : mine) {
			places.add(mddName(x));
		}
		places.remove("");
		List<String> names = new ArrayList<>(places);
		return o("uid", u.uid, "uname", u.uname, "ulogo", url(u.ulogo), "ugender", u.ugender, "intro", u.intro,
				"footnum", names.size(), "hasios", 1, "footprint", String.join(" ", names.subList(0, Math.min(3, names.size()))),
				"screen_name", u.weibo, "mdd", names.isEmpty() ? "" : names.get(0), "isfriend", isFriend(u),
				"listen", me != null && s.follows(u.uid, me.uid) ? 1 : 0, "mtime", mine.isEmpty() ? "" : full(mine.get(0).time),
				"distance", distance);
	}

	private Map<String, Object> message(int msgid, User from, long wengid, long time, String title, String content,
			String iconurl, String info, int num) {
		Post x = s.post(wengid);
		return o("url", x == null ? "" : url(x.photo), "fromuid", from == null ? 0 : from.uid,
				"fromugender", from == null ? 0 : from.ugender, "msgid", msgid, "wengid", wengid, "num", num,
				"ctime", time == 0 ? "" : SHORT.format(Instant.ofEpochMilli(time).atZone(Store.ZONE)), "bigicon", 0,
				"icon", url(from == null ? "icon.png" : from.ulogo), "title", title, "iconurl", iconurl, "content", content,
				"info", info);
	}

	private Map<String, Object> chatItem(Sms m) {
		User from = s.user(m.from);
		Map<String, Object> j = o("flag", m.flag, "id", "" + m.id, "ctime", full(m.time), "fromuid", "" + m.from,
				"fromuname", from.uname, "ulogo", url(from.ulogo), "touid", "" + m.to, "content", m.content,
				"display_ctime", SHORT.format(Instant.ofEpochMilli(m.time).atZone(Store.ZONE)));
		if (m.flag != 0) {
			j.put("img", o("worg", url(m.photo), "w640", url(m.photo), "w75", url(m.photo)));
			j.put("wh", o("w", "" + m.w, "h", "" + m.h));
		}
		return j;
	}

	// ---------------------------------------------------------------- helpers

	private String param(String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private long num(String key, long def) {
		try {
			return Long.parseLong(param(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private double dbl(String key) {
		try {
			double d = Double.parseDouble(param(key));
			return Double.isFinite(d) ? d : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private User needMe() {
		if (me == null) {
			throw new Fail(-1, "请先登录");
		}
		return me;
	}

	/** The user named by a uid parameter; absent or "0" = the caller. */
	private User who(String key) {
		return num(key, 0) == 0 ? needMe() : person(key);
	}

	private User person(String key) {
		User u = s.user(num(key, 0));
		if (u == null) {
			throw new Fail(0, "用户不存在");
		}
		return u;
	}

	private Post post(String key) {
		Post x = s.post(num(key, 0));
		if (x == null) {
			throw new Fail(0, "这条嗡嗡已被删除");
		}
		return x;
	}

	private Post own(Post x) {
		if (needMe().uid != x.uid) {
			throw new Fail(0, "只能修改自己的嗡嗡");
		}
		return x;
	}

	/** The destination named by mddid (when above 0) or else by mddname; 0 = none. */
	private long area() {
		if (num("mddid", 0) > 0) {
			return num("mddid", 0);
		}
		Mdd m = s.mddByName(param("mddname"));
		return m == null ? 0 : m.mddid;
	}

	private Topic topic() {
		String v = param("topic").replace("#", "");
		for (Topic t : s.topics) {
			if (t.name.equals(v) || ("" + t.id).equals(v)) {
				return t;
			}
		}
		Topic t = new Topic();
		t.name = v;
		return t;
	}

	private Topic topicById(long id) {
		for (Topic t : s.topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	private String link(Store.Ad a) {
		Topic t = topicById(a.topic);
		return t != null ? topicLink(t) : a.url;
	}

	private String topicLink(Topic t) {
		return "wengweng://topic?topic=" + enc(t.name) + "&title=" + enc(t.title) + "&url=" + enc(topicPage(t));
	}

	private String topicPage(Topic t) {
		return base + "/ww5/topicweng.php?topic=" + t.id;
	}

	private static String profileLink(long uid) {
		return "wengweng://?ac=Navigator&sc=wfp&uid=" + uid;
	}

	private static String enc(String v) {
		return URLEncoder.encode(v, StandardCharsets.UTF_8);
	}

	private String url(String file) {
		return file == null || file.isEmpty() ? "" : base + "/cdn.example/" + file;
	}

	/** Keeps an uploaded image; answers its file name, width and height. */
	private String[] saveImage(byte[] bytes) {
		boolean png = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
		String name = "u" + s.newId() + (png ? ".png" : ".jpg");
		s.files.put(name, bytes);
		int w = 640, h = 640;
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
			if (img != null) {
				w = img.getWidth();
				h = img.getHeight();
			}
		} catch (Exception e) {
			// not an image ImageIO reads: keep the default size
		}
		return new String[] { name, "" + w, "" + h };
	}

	/** Posts matching keep, newest first. */
	private List<Post> posts(Predicate<Post> keep) {
		return sorted(filter(s.posts, keep), Comparator.comparingLong((Post x) -> x.time).reversed());
	}

	private List<Post> tagged(String name) {
		return posts(x -> x.text.contains("#" + name + "#"));
	}

	private List<Mark> favs(long wengid) {
		return newest(filter(s.likes, m -> m.wengid == wengid));
	}

	private List<Mark> favs(Post x) {
		return favs(x.wengid);
	}

	private List<Reply> replies(long wengid) {
		return sorted(filter(s.replies, r -> r.wengid == wengid), Comparator.comparingLong((Reply r) -> r.time).reversed());
	}

	private static List<Mark> newest(List<Mark> list) {
		return sorted(list, Comparator.comparingLong((Mark m) -> m.time).reversed());
	}

	/** Messages between u and other (0 = anyone) that u has not cleared. */
	private List<Sms> chat(User u, long other) {
		return filter(s.sms, m -> (m.from == u.uid && (other == 0 || m.to == other) || m.to == u.uid && (other == 0 || m.from == other))
				&& m.id > s.cleared.getOrDefault(u.uid + ":" + (m.from == u.uid ? m.to : m.from), 0L));
	}

	/** A like or collection that someone else made on one of the caller's posts. */
	private boolean onMine(Mark m) {
		Post x = s.post(m.wengid);
		return x != null && x.uid == me.uid && m.uid != me.uid;
	}

	/** A reply by someone else on the caller's post or addressed to the caller. */
	private boolean toMe(Reply r) {
		Post x = s.post(r.wengid);
		return r.uid != me.uid && (r.touid == me.uid || x != null && x.uid == me.uid);
	}

	private int isFriend(User u) {
		return me != null && s.follows(me.uid, u.uid) ? 1 : 0;
	}

	private int likesOf(User u) {
		return filter(s.likes, m -> s.post(m.wengid) != null && s.post(m.wengid).uid == u.uid).size();
	}

	private long unread(Sub b) {
		return posts(x -> x.mddid == b.mddid && x.time > b.seen).size();
	}

	private String mddName(Post x) {
		Mdd m = x == null ? null : s.mdds.get(x.mddid);
		return m == null ? "" : m.name;
	}

	private Mdd parentOrSelf(long mddid) {
		Mdd m = s.mdds.get(mddid);
		return m != null && s.mdds.containsKey(m.pmddid) ? s.mdds.get(m.pmddid) : m;
	}

	/** Kilometres along the user's posts in photo-time order. */
	private long distance(User u) {
		double km = 0;
		Post last = null;
		for (Post x : sorted(posts(k -> k.uid == u.uid && (k.lat != 0 || k.lng != 0)), Comparator.comparingLong(k -> k.ptime))) {
			km += last == null ? 0 : Store.km(last.lat, last.lng, x.lat, x.lng);
			last = x;
		}
		return Math.round(km);
	}

	private static String distanceText(double km) {
		return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
	}

	private static String full(long ms) {
		return Store.FULL.format(Instant.ofEpochMilli(ms).atZone(Store.ZONE));
	}

	private static String day(long ms) {
		return DAY.format(Instant.ofEpochMilli(ms).atZone(Store.ZONE));
	}

	private static long time(String text) {
		try {
			return java.time.LocalDateTime.parse(text, Store.FULL).atZone(Store.ZONE).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static Map<String, Object> date(LocalDate d) {
		return o("day", d.getDayOfMonth(), "month", d.getMonthValue(), "year", d.getYear());
	}

	/** A cursor page: next_start is the offset of the next page, next_page 1 while more remain. */
	private <T> Map<String, Object> cursor(List<T> all, int size, String key, Function<T, Object> json) {
		int start = (int) Math.max(0, num("next_start", 0));
		List<Object> page = new ArrayList<>();
		for (int i = start; i < Math.min(all.size(), start + size); i++) {
			page.add(json.apply(all.get(i)));
		}
		int next = start + page.size();
		return o("next_start", next, "next_page", next < all.size() ? 1 : 0, key, page);
	}

	private Map<String, Object> wengPage(List<Post> all) {
		return cursor(all, PAGE, "weng", this::weng);
	}

	/** An offset page: start and num in, total and the rows out. */
	private <T> Map<String, Object> offset(List<T> all, String key, Function<T, Object> json) {
		int start = (int) Math.max(0, num("start", 0)), n = (int) Math.max(1, num("num", 20));
		List<Object> page = new ArrayList<>();
		for (int i = start; i < Math.min(all.size(), start + n); i++) {
			page.add(json.apply(all.get(i)));
		}
		return o("total", all.size(), key, page);
	}

	private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
		List<T> out = new ArrayList<>();
		for (T t : list) {
			if (keep.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	private static <T> List<T> sorted(List<T> list, Comparator<? super T> order) {
		List<T> out = new ArrayList<>(list);
		out.sort(order);
		return out;
	}

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
