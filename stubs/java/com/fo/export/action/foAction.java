// Stand-in for the com.fo.export link-action registry of the maker's framework, which no registry serves:
// maps a link's scheme and host to an ActionObject class and makes a fresh one per link.
package com.fo.export.action;

import android.content.Context;
import android.os.Bundle;

import com.fo.export.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

public class foAction {

	public interface ActionObject {
		void initWithUrlAndQueryDic(String url, HashMap<String, String> queryDic);

		boolean perform(Context context, Bundle bundle);
	}

	private static foAction sInstance;
	private final HashMap<String, Class<? extends ActionObject>> mActions = new HashMap<String, Class<? extends ActionObject>>();

	public static synchronized foAction getInstance() {
		if (sInstance == null) {
			sInstance = new foAction();
		}
		return sInstance;
	}

	/** host null: any host of that scheme (a registered host wins over it). */
	public synchronized void registerActionObject(String scheme, String host, Class<? extends ActionObject> cls) {
		mActions.put(scheme.toLowerCase(Locale.US) + "://" + (host == null ? "" : host.toLowerCase(Locale.US)), cls);
	}

	/** A new ActionObject for the link, initialised with its decoded query; null when none is registered. */
	public ActionObject actionObjectWithUrl(String url) {
		int start = url == null ? -1 : url.indexOf("://");
		if (start <= 0) {
			return null;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		String scheme = url.substring(0, start).toLowerCase(Locale.US) + "://";
		Class<? extends ActionObject> cls;
		synchronized (this) {
			cls = mActions.get(scheme + url.substring(start + 3, end).toLowerCase(Locale.US));
			if (cls == null) {
				cls = mActions.get(scheme);
			}
		}
		if (cls == null) {
			return null;
		}
		ActionObject action;
		try {
			action = cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		action.initWithUrlAndQueryDic(url, StringUtils.parseUrl(url));
		return action;
	}
}
