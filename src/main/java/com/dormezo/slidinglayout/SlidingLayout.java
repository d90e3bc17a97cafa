/*
 * Uses its own visibility as the open state of a menu overlay: GONE is closed and VISIBLE is open.
 * Opening makes it visible and slides the first child in from one full child width to the left.
 * Closing just hides it, with no animation. A call that would not change the state returns at
 * once.
 */
package com.dormezo.slidinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 左侧滑菜单：盖在主界面上的一层，第一个子View是菜单本身。
 * scrollToLeftLayout() 把菜单从左边滑出来，scrollToRightLayout() 收起菜单回到右边的主界面。
 * 初始为收起状态。菜单以外的部分点击由使用者通过 setOnClickListener 处理。
 */
public class SlidingLayout extends FrameLayout {

	/** 滑动动画时长 */
	private static final int SCROLL_DURATION = 300;

	public SlidingLayout(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	/** 滑到左边：显示菜单 */
	public void scrollToLeftLayout() {
		if (getVisibility() == View.VISIBLE)
			return;
		setVisibility(View.VISIBLE);
		if (getChildCount() > 0) {
			// Moves from -1 to 0 times the child's own width horizontally, with no vertical
			// movement.
			Animation slideIn = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			slideIn.setDuration(SCROLL_DURATION);
			getChildAt(0).startAnimation(slideIn);
		}
	}

	/** 滑到右边：收起菜单，显示主界面 */
	public void scrollToRightLayout() {
		if (getVisibility() != View.VISIBLE)
			return;
		setVisibility(View.GONE);
	}
}
