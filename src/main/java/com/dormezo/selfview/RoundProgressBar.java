/*
 * Draws one stroked circle in roundColor with stroke width roundWidth. Both values come from the
 * RoundProgressBar attributes when the view is built from XML, and keep their defaults otherwise.
 */
package com.dormezo.selfview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dormezo.reader.yueshu.R;

/**
 * 圆环进度条：画一个圆环（roundColor），颜色与环宽取自 RoundProgressBar 属性。
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor = Color.LTGRAY;
	private float roundWidth = 5;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, roundColor);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, roundWidth);
		// Recycling hands the attribute array back for reuse, so it must not be read after this.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is reduced by half the stroke so the ring stays inside the view; 100×100 with
		// a width of 10 gives a radius of 45, so the stroke runs from 40 to 50.
		float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2f;
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
