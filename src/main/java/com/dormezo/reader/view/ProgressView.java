/*
 * Draws a horizontal progress bar from two nine-patch drawables: a background stretched over the
 * whole view and a foreground stretched from the left edge to a width taken from the current
 * progress within the min to max range. setLoadProgress stores the value and requests a redraw,
 * while setRange only stores the bounds and waits for the next draw.
 */
package com.dormezo.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dormezo.reader.yueshu.R;

public class ProgressView extends View
{
	int mProgress = 0;
	int mMin = 0;
	int mMax = 100;
	NinePatchDrawable mProgressBg = null;
	NinePatchDrawable mProgressIV = null;

	public ProgressView(Context context)
	{
		super(context);

		mProgressBg = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.yb_loading_progress_black);
		mProgressIV = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.yb_loading_progress_red);
	}
	
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mProgressBg = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.yb_loading_progress_black);
		mProgressIV = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.yb_loading_progress_red);
	}

	public void setRange(int nMin, int nMax)
	{
		mMin = nMin;
		mMax = nMax;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Fraction of the range covered; progress outside the range is not clamped, so the
		// fraction can fall below 0 or rise above 1.
		float fProgress = ((float)(mProgress - mMin) / (float)(mMax - mMin));
		// The foreground is 48 px wide at the minimum and fills the view at the maximum, e.g.
		// width 248 and progress 50 of 0..100 gives 48 + 200 * 0.5 = 148.
		int nProgressX = (int) (48 + (getWidth() - 48) * fProgress);
		Rect rectBg = new Rect(0, 0, getWidth(), getHeight());
		Rect rectDst = new Rect(0, 0, nProgressX, getHeight());
		mProgressBg.setBounds(rectBg);
		mProgressIV.setBounds(rectDst);
		mProgressBg.draw(canvas);
		mProgressIV.draw(canvas);
	}

	public void setLoadProgress( int nProgress )
	{
		mProgress = nProgress;
		// postInvalidate can be called from any thread; the redraw itself runs on the UI thread.
		this.postInvalidate();
	}
	
	public int getProgress()
	{
		return mProgress;
	}
	
	public int getMax(){
		return mMax;
	}
}
