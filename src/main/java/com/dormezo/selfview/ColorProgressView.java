/*
 * Fills a bar from the left edge in proportion to where mProgress lies between mMin and mMax.
 * setLoadProgress stores the value and asks for a redraw.
 */
package com.dormezo.selfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条：在 [min, max] 范围内按当前进度画一条彩色横条。
 */
public class ColorProgressView extends View {

	int mProgress = 0;
	int mMin = 0;
	int mMax = 100;

	private final Paint mPaint = new Paint();

	public ColorProgressView(Context context) {
		super(context);
		mPaint.setColor(Color.rgb(0xE8, 0x4C, 0x3D));
	}

	public ColorProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(0xE8, 0x4C, 0x3D));
	}

	public void setRange(int nMin, int nMax) {
		mMin = nMin;
		mMax = nMax;
	}

	public void setLoadProgress(int nProgress) {
		mProgress = nProgress;
		// postInvalidate may be called off the UI thread, so progress can be reported from any
		// thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a range of 0 to 100 with progress 40 gives 0.4, so a 500 px wide view fills
		// 200 px.
		float fProgress = (float) (mProgress - mMin) / (float) (mMax - mMin);
		canvas.drawRect(0, 0, getWidth() * fProgress, getHeight(), mPaint);
	}
}
