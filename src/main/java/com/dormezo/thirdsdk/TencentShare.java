/*
 * Shares the content held in the static fields of ShareTo to QQ or to Qzone through the Tencent
 * SDK. QAuth has to run first, because both share methods call the static mTencent that only it
 * creates. Each share builds a Bundle from the same ShareTo values and hands the SDK a new
 * BaseUiListener. That listener does nothing when a share completes, and shows a toast and
 * dismisses the dialog through Util when it fails or is cancelled.
 */
package com.dormezo.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class TencentShare {
	public static String mAppid;
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private static QQAuth mQQAuth;
	private static Tencent mTencent;
	private Activity activity;
	private QzoneShare mQzoneShare;
	private Context context;
	public TencentShare(Activity activity) {
		this.activity = activity;
	}
	/**
	 * Both SDK instances are static, so a call from any TencentShare replaces them for every other
	 * instance.
	 */
	public void QAuth() {
		mAppid = APP_ID;
		// 通过APPID构造实例
		mQQAuth = QQAuth.createInstance(mAppid, activity);
		// 创建Tencent实例
		mTencent = Tencent.createInstance(APP_ID, activity);
	}
	public void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", ShareTo.mTitle);
		params.putString("summary", ShareTo.mMessage);
		params.putString("targetUrl", ShareTo.mTargetUrl);
		params.putString("imageUrl", ShareTo.mImageUrl);
		params.putString("appName", ShareTo.mAppName);
		params.putString("cflag", "");
		// The image goes in as a single URL string here, while shareToQzone wraps it in a list.
		mTencent.shareToQQ(activity, params, new BaseUiListener());
	}
	public void shareToQQzone() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", ShareTo.mTitle);
		params.putString("summary", ShareTo.mMessage);
		params.putString("targetUrl", ShareTo.mTargetUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(ShareTo.mImageUrl);
		// Qzone expects a list of image URLs; this one holds just the single ShareTo image.
		params.putStringArrayList("imageUrl", imageUrls);
		params.putInt("cflag", 1);
		mTencent.shareToQzone(activity, params, new BaseUiListener());
	}
	public class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// Expects the SDK to pass a JSONObject; any other response type would fail the cast.
			doComplete((JSONObject) response);
		}
		/**
		 * Empty hook that subclasses can override to read the completed share's result.
		 */
		protected void doComplete(JSONObject values) {
		}
		@Override
		public void onError(UiError e) {
			Util.toastMessage(activity,
					"onError: " + e.errorDetail);
			Util.dismissDialog();
		}
		@Override
		public void onCancel() {
			Util.toastMessage(activity, "onCancel: ");
			// Dismisses the dialog the same way as onError, so a pending dialog closes whichever
			// way the share ends.
			Util.dismissDialog();
		}
	}
}
