/*
 * Builds signed request parameters. generateURLParams copies the caller's params and adds the
 * OAuth fields. It then builds the signature base string from the method, the normalized URL and
 * the sorted encoded pairs, and stores the Base64 HMAC-SHA1 of that string under oauth_signature.
 * encode is the single percent-encoder used for names, values, the URL and the key.
 */
package com.calterio.wengweng.common.authorize;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0a (xAuth) request signing with HMAC-SHA1.
 */
public class XAuthSign {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns the given params plus the oauth_* fields and oauth_signature over the method, the URL
     * without its query and all parameters, sorted. A null value is signed as "".
     */
    public static HashMap<String, String> generateURLParams(String httpMethod, String url,
            HashMap<String, String> params, String consumerKey, String consumerSecret,
            String accessToken, String tokenSecret) {
        // The caller's map is copied, so it is left unchanged.
        HashMap<String, String> result = new HashMap<String, String>(params);
        result.put("oauth_consumer_key", consumerKey);
        // Random bits plus the clock, in hex, so the nonce changes between calls even within one
        // timestamp second.
        result.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.nanoTime()));
        result.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        result.put("oauth_signature_method", "HMAC-SHA1");
        result.put("oauth_version", "1.0");
        // Without an access token, oauth_token is left out. A null tokenSecret encodes to empty,
        // so the key then ends in "&".
        if (!TextUtils.isEmpty(accessToken)) {
            result.put("oauth_token", accessToken);
        }

        URI uri = URI.create(url);
        // sorted by encoded name (names are unique)
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : result.entrySet()) {
            sorted.put(encode(e.getKey()), encode(e.getValue()));
        }
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            pairs.append(pairs.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        // The scheme and host are lowercased and the query is dropped. An empty path becomes "/",
        // and a port written in the URL is kept, even a default one.
        String port = uri.getPort() == -1 ? "" : ":" + uri.getPort();
        String path = TextUtils.isEmpty(uri.getRawPath()) ? "/" : uri.getRawPath();
        String baseUrl = uri.getScheme().toLowerCase() + "://" + uri.getHost().toLowerCase() + port + path;
        // The pairs are encoded a second time here. Example: with pairs a=1&b=x%20y and method
        // get, the tail becomes a%3D1%26b%3Dx%2520y after GET and the encoded URL.
        String base = httpMethod.toUpperCase() + "&" + encode(baseUrl) + "&" + encode(pairs.toString());
        String key = encode(consumerSecret) + "&" + encode(tokenSecret);

        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] signature = mac.doFinal(base.getBytes("UTF-8"));
            result.put("oauth_signature", Base64.encodeToString(signature, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // UTF-8 and HmacSHA1 are standard on every Java platform, so these checked exceptions
            // are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** RFC 3986 percent-encoding, as OAuth wants it. */
    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // URLEncoder produces form encoding, and the replacements bring it to RFC 3986.
            // Example: "a b*~" first becomes a+b*%7E, then a%20b%2A~.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
