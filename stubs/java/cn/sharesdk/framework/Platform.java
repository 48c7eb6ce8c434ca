/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform: one share / log-in platform. No
 * platform client or server is reachable here, so each call is answered on a worker thread, as the
 * SDK answers, through the PlatformActionListener:
 * - authorize(): the platform's account (see PlatformDb) gets a new token, then onComplete;
 * - showUser(null): authorizes first when needed, then onComplete with the user's id and nickname;
 * - share(params): onComplete when the params hold something to share, else onError.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.name = name;
		this.db = new PlatformDb(this.context, name);
	}

	public String getName() {
		return name;
	}

	/** This platform's own ShareParams, the type a ShareContentCustomizeCallback casts to. */
	public abstract ShareParams newShareParams();

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows no log-in page and never calls onCancel, unlike the SDK, whose authorization the user
	 * may cancel.
	 */
	public void authorize() {
		answer(new Runnable() {
			@Override
			public void run() {
				db.authorize();
				complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
			}
		});
	}

	/** account null = the authorized user. */
	public void showUser(final String account) {
		answer(new Runnable() {
			@Override
			public void run() {
				if (!db.isValid()) {
					db.authorize();
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", account == null ? db.getUserId() : account);
				if (account == null) {
					res.put("nickname", db.getUserName());
				}
				complete(ACTION_USER_INFOR, res);
			}
		});
	}

	public void share(final ShareParams params) {
		answer(new Runnable() {
			@Override
			public void run() {
				if (params != null && params.hasContent()) {
					complete(ACTION_SHARE, new HashMap<String, Object>());
				} else if (listener != null) {
					listener.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
				}
			}
		});
	}

	private void complete(int action, HashMap<String, Object> res) {
		if (listener != null) {
			listener.onComplete(this, action, res);
		}
	}

	private void answer(Runnable work) {
		new Thread(work, "ShareSDK-" + getName()).start();
	}

	/**
	 * The share fields the platforms have in common (the app fills on each platform those it
	 * takes); a platform's own ShareParams adds only what that platform alone has.
	 */
	public static class ShareParams {
		public String title;
		public String text;
		public String url;
		public String titleUrl;
		public String imageUrl;

		/** Whether any of the text, title, link or image fields is set. */
		protected boolean hasContent() {
			return any(title, text, url, titleUrl, imageUrl);
		}

		protected static boolean any(String... values) {
			for (String value : values) {
				if (!TextUtils.isEmpty(value)) {
					return true;
				}
			}
			return false;
		}
	}
}
