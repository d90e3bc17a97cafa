/*
 * Static helpers for short-lived UI feedback. showWaitDialog builds, shows and returns a
 * cancelable dialog with a spinning image and a white message. The caller keeps that reference to
 * close it later with dismissDialog, which ignores null so it can be called whether or not a
 * dialog was made. showToast shows a short toast.
 */
package com.dormezo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormezo.reader.yueshu.R;

public class DialogUtil {
	public static Dialog showWaitDialog(Context activity,String msg) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.loading_layout, null);
		// Only this LinearLayout becomes the dialog content, not the inflated root v.
		LinearLayout layout = (LinearLayout) v.findViewById(com.buykj.paylib.R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				activity, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setTextColor(Color.WHITE);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(activity, R.style.loading_dialog2);
		// Back may close it before dismissDialog runs; dismissing an already closed dialog does
		// nothing.
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The dialog is already showing when returned, so callers must not call show again.
		loadingDialog.show();
		return loadingDialog;
	}
	public static void dismissDialog(Dialog dialog) {
		if(null!=dialog)dialog.dismiss();
	}
	public static void showToast(Activity ac,String content){
		Toast.makeText(ac, content, Toast.LENGTH_SHORT).show();
	}

}
