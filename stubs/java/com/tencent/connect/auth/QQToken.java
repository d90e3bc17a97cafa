package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ SDK's token holder (com.tencent.connect.auth.QQToken): the app id
 * and, after a sign-in, the openid, access token and the signed-in user's nickname.
 */
public class QQToken {
	private String appId;
	private String openId;
	private String accessToken;
	private String nickname;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null;
	}
}
