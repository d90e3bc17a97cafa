/*
 * A loading dialog that shows a message under a frame animation set as the image's background and
 * is not closed by touches outside it.
 */
package com.dormezo.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormezo.reader.yueshu.R;

/**
 * 加载中对话框（R.layout.yb_loading_layout）：播放帧动画 animResId，下面显示提示文字。
 */
public class CustomProgressDialog extends Dialog {

	private ImageView mImageView;

	public CustomProgressDialog(Context context, String strMessage, int animResId) {
		super(context, R.style.loading_dialog2);
		setContentView(R.layout.yb_loading_layout);
		setCanceledOnTouchOutside(false);
		TextView tvMsg = (TextView) findViewById(R.id.tipTextView);
		tvMsg.setText(strMessage);
		mImageView = (ImageView) findViewById(R.id.img);
		mImageView.setBackgroundResource(animResId);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Starts the animation only once the window has focus, when the view is attached. The cast
		// requires animResId to be an animation-list drawable.
		if (hasFocus) {
			((AnimationDrawable) mImageView.getBackground()).start();
		}
	}
}
