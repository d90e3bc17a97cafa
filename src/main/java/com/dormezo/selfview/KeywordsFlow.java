/*
 * Shows up to MAX keywords as TextViews, one per row, each at a random horizontal offset.
 * feedKeyword gives each word a random text size and a random fraction kept in its tag. onLayout
 * turns that fraction into the left position, so a word keeps its place across relayouts.
 */
package com.dormezo.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * 关键词飘散显示：feedKeyword() 加入的关键词各占一行，在行内随机横向位置显示，最多 MAX 个。
 */
public class KeywordsFlow extends FrameLayout {

	public static final int MAX = 10;

	private final Random random = new Random();

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 加入一个关键词，已满 MAX 个时不加入并返回 false */
	public boolean feedKeyword(String keyword) {
		if (getChildCount() >= MAX)
			return false;
		TextView txt = new TextView(getContext());
		txt.setText(keyword);
		// Gives a size from 14 to 21 sp.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(8));
		// A fraction from 0 to 1, fixed when the word is added and read back in onLayout.
		txt.setTag(Float.valueOf(random.nextFloat()));
		addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0)
			return;
		int width = r - l;
		// For example, a 500 px tall view gives rows of 50 px, and keyword 3 is centred vertically
		// in the band from 150 to 200.
		int rowHeight = (b - t) / MAX;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			float pos = (Float) child.getTag();
			// The free width is clamped at 0, so a word wider than the view starts at the left
			// edge.
			int left = (int) (Math.max(0, width - cw) * pos);
			int top = i * rowHeight + Math.max(0, rowHeight - ch) / 2;
			child.layout(left, top, left + cw, top + ch);
		}
	}
}
