/*
 * Static helpers: toastMessage posts a toast to the activity's UI thread, and dismissDialog closes
 * the stored dialog if it is showing.
 */
package com.dormezo.thirdsdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

/**
 * 第三方登录/分享回调里用的小工具：在界面线程弹提示，关闭等待框。
 */
public class Util {

	/** 正在显示的等待框 */
	private static Dialog mProgressDialog;

	public static void toastMessage(final Activity activity, final String message) {
		// runOnUiThread lets callers on background threads show the toast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The reference is dropped even when the dialog was not showing.
		mProgressDialog = null;
	}
}
