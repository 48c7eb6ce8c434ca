/*
 * Stand-in for the sign-in SDK's com.calterio.uniloginsdk.UniLogin. The app keeps the signed-in
 * account itself (LoginUserInfo); the stand-in holds no session, so there is nothing to log out.
 */
package com.calterio.uniloginsdk;

public class UniLogin {

	public static void Logout() {
	}
}
