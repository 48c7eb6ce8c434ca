/*
 * Stand-in for the sign-in SDK's com.calterio.uniloginsdk.model.UniLoginAccountModelItem: the
 * account a log-in answered, read from the backend's data object
 * {uid, uname, header, gender, token, token_secret}.
 */
package com.calterio.uniloginsdk.model;

import org.json.JSONObject;

public class UniLoginAccountModelItem {

	private final String uid;
	private final String uname;
	private final String header;
	private final int gender;
	private final String token;
	private final String tokenSecret;

	public UniLoginAccountModelItem(JSONObject data) {
		uid = data.optString("uid");
		uname = data.optString("uname");
		header = data.optString("header");
		gender = data.optInt("gender");
		token = data.optString("token");
		tokenSecret = data.optString("token_secret");
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getHeader() {
		return header;
	}

	public int getGender() {
		return gender;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
