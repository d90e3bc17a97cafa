/*
 * Static values shared by pagination and drawing. adjustConfig must run before either reads the
 * margins, and a font size that is already set survives later calls.
 */
package com.renrevel.textreader.tool;

import android.content.Context;

/**
 * 阅读器排版参数：字号、边距、行高，分页(BookPageFactory)与绘制(AlignTextView)共用。
 */
public class Config {
	/** 正文字号(px)，0表示尚未设置 */
	public static int fontSize = 0;
	/** 左右边距(px) */
	public static int marginWidth;
	/** 上下边距(px) */
	public static int marginHeight;

	/**
	 * 按屏幕密度设置边距，字号未设置时给出默认字号。
	 */
	public static void adjustConfig(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		if (fontSize <= 0) {
			// Example: density 2.0 gives 36 px.
			fontSize = (int) (18 * density);
		}
		marginWidth = (int) (12 * density);
		marginHeight = (int) (16 * density);
	}

	/**
	 * 行高：字号加半个字号的行距。
	 */
	public static int lineHeight(float textSize) {
		// Example: 36 gives 54; any fraction is dropped.
		return (int) (textSize * 3 / 2);
	}
}
