/*
 * Contract a reader plugin implements to open a book.
 */
package com.renrevel.lereader;

import android.app.Activity;

/**
 * 插件基类
 */
public interface LePluginBase {
	void openbook(Activity context,String fileName,LeReadProgress readProgress);
}
