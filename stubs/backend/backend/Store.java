/*
 * Stands in for the app backend's database: users, destinations, places, posts ("weng") with their
 * photos, replies, likes, collections, follows, subscriptions, private messages, topics, ads,
 * watermarks and the version record, held in memory and seeded from stubs/data/seed.json and the
 * images beside it. Times are epoch milliseconds. Lock this object while reading or changing it
 * from outside the server.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public static class User {
		public long uid;
		public String email = "", password = "", uname = "", ulogo = "avatar0.png", intro = "", userimg = "";
		public int ugender;
		public String token, secret, weibo = "", source = "";
		public double lat, lng;
		/** The push binding the app last reported (update_token); empty after log-out. */
		public String pushUserId = "", pushChannelId = "";
		/** Times up to which the user has seen new fans, likes, collections, notices, friends' posts, picks, events. */
		public long fansSeen, likesSeen, colsSeen, noticeSeen, friendsSeen, selSeen, actSeen;
	}

	public static class Mdd {
		public long mddid, pmddid;
		public String name;
		public double lat, lng;
	}

	public static class Poi {
		public long id, mddid;
		public String name, address = "";
		public int type;
		public double lat, lng;
	}

	public static class Post {
		public long wengid, uid, mddid, poiid, time, ptime;
		public String text = "", photo, water = "";
		public int w, h;
		public double lat, lng;
		public boolean sel;
	}

	public static class Reply {
		public long id, wengid, uid, touid, time;
		public String content;
		/** The mentioned users' uids, comma-separated ("" for none). */
		public String at = "";
	}

	/** A like or a collection. */
	public static class Mark {
		public long uid, wengid, time;
	}

	/** A follow (from follows to) or a blacklist entry (from blocks to). */
	public static class Follow {
		public long from, to, time;
	}

	public static class Sub {
		public long uid, mddid, time, seen;
	}

	public static class Sms {
		public long id, from, to, time;
		public String content = "", photo;
		public int flag, w, h;
		public boolean read;
	}

	/** A system notice; to 0 = every user. */
	public static class Notice {
		public long to, time;
		public String content;
	}

	public static class Topic {
		public long id, start, end, time;
		public String name, title = "", subTitle = "", description = "", banner = "", pic = "";
		public boolean event;
		/** Extra ranking tabs of an event: type 1 = posts by likes, 2 = users by likes. */
		public List<Ext> ext = new ArrayList<>();
	}

	public static class Ext {
		public String name;
		public int type;
	}

	public static class Ad {
		public long id, topic;
		public String place, title = "", description = "", url = "", pic = "", icon = "";
		public int type, showType, showDel;
	}

	public static class Watermark {
		public long id, priority, end;
		public String name, cover, icon;
	}

	public static class Version {
		public long id;
		public String v, msg, url;
		public int force;
	}

	public final List<User> users = new ArrayList<>();
	public final Map<Long, Mdd> mdds = new LinkedHashMap<>();
	public final List<Poi> pois = new ArrayList<>();
	public final List<Post> posts = new ArrayList<>();
	public final List<Reply> replies = new ArrayList<>();
	public final List<Mark> likes = new ArrayList<>();
	public final List<Mark> collections = new ArrayList<>();
	public final List<Follow> follows = new ArrayList<>();
	public final List<Follow> blacklist = new ArrayList<>();
	public final List<Sub> subs = new ArrayList<>();
	public final List<Sms> sms = new ArrayList<>();
	public final List<Notice> notices = new ArrayList<>();
	public final List<Topic> topics = new ArrayList<>();
	public final List<Ad> ads = new ArrayList<>();
	public final List<Watermark> watermarks = new ArrayList<>();
	public Version version;
	/** Images served under cdn.example, by file name. */
	public final Map<String, byte[]> files = new HashMap<>();
	/** Chat history a user cleared: "uid:partner" → last message id hidden. */
	final Map<String, Long> cleared = new HashMap<>();

	private long lastTime, lastId = 100000;
	static final ZoneId ZONE = ZoneId.systemDefault();
	static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** Loads the seed from dir (seed.json and the images beside it). */
	Store(File dir) throws IOException {
		long start = System.currentTimeMillis();
		TypeAdapter<Long> time = new TypeAdapter<Long>() {
			@Override
			public void write(JsonWriter out, Long v) throws IOException {
				out.value(v);
			}

			@Override
			public Long read(JsonReader in) throws IOException {
				if (in.peek() != JsonToken.STRING) {
					return in.nextLong();
				}
				String s = in.nextString();
				if (s.matches("[+-]\\d+d")) {
					return start + Long.parseLong(s.substring(0, s.length() - 1).replace("+", "")) * 86400000L;
				}
				return s.contains("-") ? LocalDateTime.parse(s, FULL).atZone(ZONE).toInstant().toEpochMilli() : Long.parseLong(s);
			}
		};
		Gson gson = new GsonBuilder().registerTypeAdapter(long.class, time).registerTypeAdapter(Long.class, time).create();
		JsonObject seed = gson.fromJson(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
				StandardCharsets.UTF_8), JsonObject.class);
		users.addAll(list(gson, seed, "users", User.class));
		for (JsonElement e : seed.getAsJsonArray("mdds")) {
			JsonArray a = e.getAsJsonArray();
			Mdd m = new Mdd();
			m.mddid = a.get(0).getAsLong();
			m.name = a.get(1).getAsString();
			m.pmddid = a.get(2).getAsLong();
			if (a.size() > 3) {
				m.lat = a.get(3).getAsDouble();
				m.lng = a.get(4).getAsDouble();
			}
			mdds.put(m.mddid, m);
		}
		pois.addAll(list(gson, seed, "pois", Poi.class));
		posts.addAll(list(gson, seed, "posts", Post.class));
		replies.addAll(list(gson, seed, "replies", Reply.class));
		likes.addAll(list(gson, seed, "likes", Mark.class));
		collections.addAll(list(gson, seed, "collections", Mark.class));
		follows.addAll(list(gson, seed, "follows", Follow.class));
		subs.addAll(list(gson, seed, "subs", Sub.class));
		sms.addAll(list(gson, seed, "sms", Sms.class));
		notices.addAll(list(gson, seed, "notices", Notice.class));
		topics.addAll(list(gson, seed, "topics", Topic.class));
		ads.addAll(list(gson, seed, "ads", Ad.class));
		watermarks.addAll(list(gson, seed, "watermarks", Watermark.class));
		version = gson.fromJson(seed.get("version"), Version.class);
		File[] images = dir.listFiles((d, n) -> n.endsWith(".png") || n.endsWith(".jpg"));
		for (File f : images) {
			files.put(f.getName(), Files.readAllBytes(f.toPath()));
		}
		lastTime = start;
	}

	private static <T> List<T> list(Gson gson, JsonObject seed, String key, Class<T> cls) {
		return gson.fromJson(seed.get(key), TypeToken.getParameterized(List.class, cls).getType());
	}

	/** The current time in ms, strictly increasing, so that later events always sort after earlier ones. */
	long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	long newId() {
		return ++lastId;
	}

	public User user(long uid) {
		for (User u : users) {
			if (u.uid == uid) {
				return u;
			}
		}
		return null;
	}

	public User userByEmail(String email) {
		for (User u : users) {
			if (u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	User userByToken(String token) {
		for (User u : users) {
			if (token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	public Post post(long wengid) {
		for (Post p : posts) {
			if (p.wengid == wengid) {
				return p;
			}
		}
		return null;
	}

	Poi poi(long id) {
		for (Poi p : pois) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	Mdd mddByName(String name) {
		for (Mdd m : mdds.values()) {
			if (m.name.equals(name)) {
				return m;
			}
		}
		return null;
	}

	/** The top ancestor (the country) of a destination, or 0. */
	long country(long mddid) {
		Mdd m = mdds.get(mddid);
		while (m != null && m.pmddid != 0 && mdds.containsKey(m.pmddid)) {
			m = mdds.get(m.pmddid);
		}
		return m == null ? 0 : m.mddid;
	}

	/** The located destination nearest to a point, or null. */
	Mdd nearestMdd(double lat, double lng) {
		Mdd best = null;
		for (Mdd m : mdds.values()) {
			if ((m.lat != 0 || m.lng != 0) && (best == null || km(lat, lng, m.lat, m.lng) < km(lat, lng, best.lat, best.lng))) {
				best = m;
			}
		}
		return best;
	}

	boolean follows(long from, long to) {
		return has(follows, from, to);
	}

	boolean blocks(long from, long to) {
		return has(blacklist, from, to);
	}

	private static boolean has(List<Follow> list, long from, long to) {
		for (Follow f : list) {
			if (f.from == from && f.to == to) {
				return true;
			}
		}
		return false;
	}

	static Mark mark(List<Mark> list, long uid, long wengid) {
		for (Mark m : list) {
			if (m.uid == uid && m.wengid == wengid) {
				return m;
			}
		}
		return null;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
