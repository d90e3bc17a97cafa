/*
 * Inflates the title bar layout into itself and finds the left button, the right text and the
 * title. Both buttons use this view as their click listener, and each click goes to the registered
 * OnHeadViewListener with the clicked view's id, so one callback can tell the two buttons apart.
 */
package com.dormezo.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormezo.reader.yueshu.R;

/**
 * 页面顶部标题栏：左按钮(left)、标题(title)、右按钮(right)，内容来自 R.layout.headview。
 * 左右按钮点击时回调 OnHeadViewListener.onButtonClick(被点按钮的id)。
 */
public class HeadView extends RelativeLayout implements View.OnClickListener {

	public View left;
	public TextView right;
	public TextView title;

	private OnHeadViewListener onHeadViewListener;

	public HeadView(Context context) {
		super(context);
		init(context);
	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// attachToRoot true makes the inflated views children of this layout, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.headview, this, true);
		left = findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		title = (TextView) findViewById(R.id.tv_head);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	public void setOnHeadViewListener(OnHeadViewListener onHeadViewListener) {
		this.onHeadViewListener = onHeadViewListener;
	}

	public void showLeftButton() {
		left.setVisibility(View.VISIBLE);
	}

	public void hideLeftButton() {
		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		left.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks that come before a listener is set are dropped.
		if (onHeadViewListener != null) {
			onHeadViewListener.onButtonClick(v.getId());
		}
	}

	public interface OnHeadViewListener {
		public void onButtonClick(int buttonId);
	}
}
