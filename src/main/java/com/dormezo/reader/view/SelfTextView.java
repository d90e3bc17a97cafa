/*
 * Draws a single-line, centred label whose text and rounded border share the colour given to the
 * constructor; TextView draws the text, and onDraw then strokes the border over it.
 */
package com.dormezo.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A one-line keyword label of the search page's word cloud, framed by a rounded border in its own
 * colour.
 */
public class SelfTextView extends TextView {

	private Paint borderPaint;
	private RectF borderRect = new RectF();

	public SelfTextView(Context context, int color) {
		super(context);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(color);
		setTextColor(color);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
		// The padding is in raw pixels and is not scaled by screen density.
		setPadding(20, 10, 20, 10);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the outline, so insetting by half its width (1 px for a width
		// of 2) keeps the whole line inside the view.
		float inset = borderPaint.getStrokeWidth() / 2;
		borderRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// A radius of half the height makes both ends fully round.
		float radius = getHeight() / 2f;
		canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
	}
}
