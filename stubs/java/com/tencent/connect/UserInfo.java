package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's profile request (com.tencent.connect.UserInfo): reports the
 * nickname of the identity the token was signed in with (see com.tencent.tauth.Tencent), or an
 * error when the token holds no sign-in.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new UiError(100030, "not signed in", null));
			return;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("nickname", token.getNickname() == null ? "" : token.getNickname());
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(response);
	}
}
