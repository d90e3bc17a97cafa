/*
 * Converts a 0..255 seek bar value to the 0..1 brightness of the given activity's window and
 * applies it.
 */
package com.renrevel.textreader.tool;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 阅读界面亮度调节：只改变当前窗口的亮度，不改系统设置。
 */
public class BrightnessTools {

	/**
	 * @param progress 亮度滚动条的值，0..255
	 */
	public static void setBrightness(Activity activity, int progress) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// 亮度为0时屏幕全黑，最低保留1
		lp.screenBrightness = Math.max(progress, 1) / 255f;
		activity.getWindow().setAttributes(lp);
	}
}
