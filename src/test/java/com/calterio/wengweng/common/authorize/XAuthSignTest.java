/*
 * Checks the request signing that CommonAuth.auth adds to an HttpDataTask, by building a task
 * through auth and recomputing the signature independently with sign and pct. The logged-in test
 * first saves a session into the application's login info, which auth reads, and then checks the
 * token, the fields and the signature. The logged-out test saves no session, so auth signs with
 * the consumer secret alone.
 */
package com.calterio.wengweng.common.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.common.LoginUserInfo;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Every request is signed (OAuth 1.0 HMAC-SHA1) and carries the session's token, by which the backend knows the user. */
@RunWith(RobolectricTestRunner.class)
public class XAuthSignTest {

	private static final String URL = "http://m.travelapp.example/ww5/post.php";

	@Test
	public void aLoggedInRequestCarriesTheTokenAndASignatureOverItsFields() throws Exception {
		LoginUserInfo me = new LoginUserInfo();
		me.mUid = "10001";
		me.mAccessToken = "tok-lin-5f2a";
		me.mTokenSecret = "sec-lin-91c3";
		WengApplication.getInstance().LOGIN_USER_INFO.saveLoginInfo(me);

		// The value mixes Chinese text, spaces, # and parentheses, so the percent-encoding of
		// several kinds of character is exercised.
		HashMap<String, String> p = auth("weng", "傍晚的鼓浪屿 #海边日落# (#微笑)");
		assertEquals("tok-lin-5f2a", p.get("oauth_token"));
		assertFalse(p.containsKey("x_auth_username"));
		assertEquals("傍晚的鼓浪屿 #海边日落# (#微笑)", p.get("weng"));
		String signature = p.get("oauth_signature");
		assertEquals(sign(p, "YOUR_CONSUMER_SECRET&sec-lin-91c3"), signature);

		// the text is among the signed fields
		p.put("weng", "傍晚的鼓浪屿");
		assertNotEquals(sign(p, "YOUR_CONSUMER_SECRET&sec-lin-91c3"), signature);
	}

	@Test
	public void aLoggedOutRequestSendsEmptyCredentialsAndNoToken() throws Exception {
		HashMap<String, String> p = auth("t", "get_explore");
		assertFalse(p.containsKey("oauth_token"));
		assertEquals("", p.get("x_auth_username"));
		assertEquals("", p.get("x_auth_password"));
		assertEquals("YOUR_CONSUMER_KEY", p.get("oauth_consumer_key"));
		// Without a session, the key is the consumer secret followed by "&" alone, with no token
		// secret after it.
		assertEquals(sign(p, "YOUR_CONSUMER_SECRET&"), p.get("oauth_signature"));
	}

	private static HashMap<String, String> auth(String key, String value) {
		HttpDataTask task = new HttpDataTask();
		task.httpMethod = 1;
		task.requestUrl = URL;
		task.params = new HashMap<String, String>();
		task.params.put(key, value);
		CommonAuth.auth(task);
		return task.params;
	}

	/** RFC 5849 3.4: HMAC-SHA1 of POST & URL & the sorted, percent-encoded fields but the signature. */
	private static String sign(Map<String, String> params, String key) throws Exception {
		TreeMap<String, String> sorted = new TreeMap<>();
		params.forEach((k, v) -> sorted.put(pct(k), pct(v)));
		// The signature itself is left out before the fields are joined, so a map that auth has
		// already signed can be signed again.
		sorted.remove("oauth_signature");
		StringBuilder fields = new StringBuilder();
		// Pairs are joined in the TreeMap's order of encoded keys; for example, b=2 and a=1 give
		// a=1&b=2.
		sorted.forEach((k, v) -> fields.append(fields.length() == 0 ? "" : "&").append(k).append('=').append(v));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// The whole field string is encoded again for the base string, so each & and = inside it
		// becomes %26 and %3D.
		String base = "POST&" + pct(URL) + "&" + pct(fields.toString());
		return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
	}

	private static String pct(String s) {
		// URLEncoder writes form encoding, so its output is turned into strict percent-encoding:
		// "a b*~" first becomes a+b*%7E and then a%20b%2A~.
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
