package com.ralrebex.mikecrm.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in its own preferences file, so a later share skips the sign-in.
 */
public class AccessTokenStore {

	private static final String PREFS_NAME = "weibo_token";

	public static void saveToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putString("refresh_token", token.getRefreshToken())
				.putLong("expires_time", token.getExpiresTime())
				.commit();
	}

	/**
	 * Never null: without a saved token this gives an empty one, which is not a valid session.
	 */
	public static Oauth2AccessToken loadToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			token.setUid(prefs.getString("uid", ""));
			token.setToken(prefs.getString("access_token", ""));
			token.setRefreshToken(prefs.getString("refresh_token", ""));
			token.setExpiresTime(prefs.getLong("expires_time", 0));
		}
		return token;
	}
}
