// Stand-in for the com.fo.export string helper of the maker's framework, which no registry serves:
// MD5 hex digest and the decoded query parameters of a URL.
package com.fo.export.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class StringUtils {

	public static String md5(String s) {
		if (s == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The URL's query as a mutable map of decoded names to decoded values (empty when there is none). */
	public static HashMap<String, String> parseUrl(String url) {
		HashMap<String, String> query = new HashMap<String, String>();
		int start = url == null ? -1 : url.indexOf('?');
		if (start < 0) {
			return query;
		}
		int end = url.indexOf('#', start);
		for (String pair : url.substring(start + 1, end < 0 ? url.length() : end).split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return query;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
