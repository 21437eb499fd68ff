// Stand-in for the Weibo SDK's access token: read from the sign-in result's Bundle
// (uid, access_token, expires_in in seconds, refresh_token); valid while not expired.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken{

	private String uid = "";
	private String token = "";
	private String refreshToken = "";
	private long expiresTime = 0;

	public static Oauth2AccessToken parseAccessToken(Bundle bundle){
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if(bundle != null){
			accessToken.setUid(bundle.getString("uid", ""));
			accessToken.setToken(bundle.getString("access_token", ""));
			accessToken.setRefreshToken(bundle.getString("refresh_token", ""));
			try{
				accessToken.setExpiresTime(System.currentTimeMillis()
						+ Long.parseLong(bundle.getString("expires_in", "0")) * 1000);
			}catch(NumberFormatException e){
				accessToken.setExpiresTime(0);
			}
		}
		return accessToken;
	}

	public boolean isSessionValid(){
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid(){
		return uid;
	}

	public void setUid(String uid){
		this.uid = uid;
	}

	public String getToken(){
		return token;
	}

	public void setToken(String token){
		this.token = token;
	}

	public String getRefreshToken(){
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken){
		this.refreshToken = refreshToken;
	}

	public long getExpiresTime(){
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime){
		this.expiresTime = expiresTime;
	}
}
