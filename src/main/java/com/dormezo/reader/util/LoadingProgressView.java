/*
 * Draws a horizontal loading bar from two nine-patch drawables. The black one is stretched over
 * the whole view as the track. The red one is stretched from the left edge to a width derived from
 * mProgress within mMin..mMax. setRange and setLoadProgress only store values, and onDraw
 * recomputes the fill width on every pass.
 */
package com.dormezo.reader.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dormezo.reader.yueshu.R;

public class LoadingProgressView extends View {
	int mProgress = 0;
	int mMin = 0;
	int mMax = 100;

	NinePatchDrawable mProgressBg = null;
	NinePatchDrawable mProgressIV = null;

	public LoadingProgressView(Context context) {
		super(context);
		mProgressBg = (NinePatchDrawable) getContext().getResources().getDrawable(
				R.drawable.yb_loading_progress_black);
		mProgressIV = (NinePatchDrawable) getContext().getResources().getDrawable(
				R.drawable.yb_loading_progress_red);
	}

	public LoadingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mProgressBg = (NinePatchDrawable) getContext().getResources().getDrawable(
				R.drawable.yb_loading_progress_black);
		mProgressIV = (NinePatchDrawable) getContext().getResources().getDrawable(
				R.drawable.yb_loading_progress_red);
	}

	public void setRange(int nMin, int nMax) {
		mMin = nMin;
		mMax = nMax;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Fraction of the range covered; progress 50 in 0..100 gives 0.5.
		float fProgress = (float) (mProgress - mMin) / (mMax - mMin);
		// The fill always starts 48 pixels wide and grows over the remaining width; with width 248
		// and fraction 0.5 this is 200*0.5+48 = 148.
		int nProgressX = (int) ((float) (getWidth() - 48) * fProgress + 48);

		Rect rectBg = new Rect(0, 0, getWidth(), getHeight());
		Rect rectDst = new Rect(0, 0, nProgressX, getHeight());

		mProgressBg.setBounds(rectBg);
		mProgressIV.setBounds(rectDst);
		// The track is drawn first so the fill paints on top of it.
		mProgressBg.draw(canvas);
		mProgressIV.draw(canvas);
	}

	public void setLoadProgress(int nProgress) {
		mProgress = nProgress;

		// postInvalidate may be called off the UI thread, so progress can be fed from a worker
		// thread.
		postInvalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public int getMax() {
		return mMax;
	}
}
