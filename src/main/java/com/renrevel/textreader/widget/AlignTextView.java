/*
 * Draws a BookPage line by line from the top margin, each line one line height below the last.
 * Ordinary lines are stretched to the text width by spacing single characters, while paragraph
 * ends and one-character lines are drawn as they are. The view's own text size and color are used,
 * so the text size must match Config.fontSize for the lines to fit.
 */
package com.renrevel.textreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrevel.textreader.tool.BookPage;
import com.renrevel.textreader.tool.Config;

/**
 * 显示一页文字(BookPage)的TextView，各行两端对齐，段落末行左对齐。
 * 行的拆分由BookPageFactory按同样的字号、边距和行高完成，这里只负责绘制。
 */
public class AlignTextView extends TextView {
	private BookPage page;

	public AlignTextView(Context context) {
		super(context);
	}

	public AlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlignTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param data 要显示的页，为null时显示空白页
	 */
	public void setData(BookPage data) {
		page = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (page == null) {
			return;
		}
		TextPaint paint = getPaint();
		// The paint color is set on every draw, so a changed text color takes effect.
		paint.setColor(getCurrentTextColor());
		float textSize = getTextSize();
		int lineHeight = Config.lineHeight(textSize);
		float width = getWidth() - Config.marginWidth * 2;
		// The first baseline sits one text size below the top margin.
		float y = Config.marginHeight + textSize;
		for (int i = 0; i < page.lines.size(); i++) {
			String line = page.lines.get(i);
			// One-character lines go here because spreading them would divide by zero below.
			if (page.paragraphEnds.get(i) || line.length() < 2) {
				canvas.drawText(line, Config.marginWidth, y, paint);
			} else {
				drawAlignedLine(canvas, line, width, y, paint);
			}
			y += lineHeight;
		}
	}

	/**
	 * 把行宽不足的部分平均分到各字之间，使行尾与右边距对齐。
	 */
	private void drawAlignedLine(Canvas canvas, String line, float width, float y, TextPaint paint) {
		// Example: width 600, text width 570 and 11 characters give 30/10 = 3 px added after each
		// of the first ten.
		float gap = (width - paint.measureText(line)) / (line.length() - 1);
		// A line wider than the space is drawn without extra spacing rather than squeezed.
		if (gap < 0) {
			gap = 0;
		}
		float x = Config.marginWidth;
		for (int i = 0; i < line.length(); i++) {
			// Each character is measured alone, so the total can differ slightly from measureText
			// of the whole line.
			String c = String.valueOf(line.charAt(i));
			canvas.drawText(c, x, y, paint);
			x += paint.measureText(c) + gap;
		}
	}
}
