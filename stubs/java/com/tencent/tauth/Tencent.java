package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's entry class (com.tencent.tauth.Tencent), which cannot be had
 * here. It is a sign-in service with no QQ behind it: login reports the sign-in cancelled
 * (onCancel) unless a test's own call to {@link #setSignedInUser} has given it an identity; then
 * login reports onComplete with a JSONObject holding openid and access_token, and
 * {@link com.tencent.connect.UserInfo} reports that identity's nickname.
 */
public class Tencent {
	private static String sOpenId;
	private static String sAccessToken;
	private static String sNickname;

	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	/** A test's own call: the QQ user that later sign-ins report. */
	public static void setSignedInUser(String openId, String accessToken, String nickname) {
		sOpenId = openId;
		sAccessToken = accessToken;
		sNickname = nickname;
	}

	/** A test's own call: sign-ins report cancelled again. */
	public static void clearSignedInUser() {
		setSignedInUser(null, null, null);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (sOpenId == null || sAccessToken == null) {
			listener.onCancel();
			return -1;
		}
		qqToken.setOpenId(sOpenId);
		qqToken.setAccessToken(sAccessToken);
		qqToken.setNickname(sNickname);
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", sOpenId);
			response.put("access_token", sAccessToken);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return -1;
		}
		listener.onComplete(response);
		return 0;
	}

	public QQToken getQQToken() {
		return qqToken;
	}
}
