/*
 * Host-supplied hooks a plugin calls to fetch adjacent or directory chapters and report progress.
 */
package com.renrevel.lereader;

/**
 * 插件回调函数
 */
public interface LePluginCallback {
	LeReadProgress getNextChapter(NewChapterListener listener);
	LeReadProgress getPreChapter(NewChapterListener listener);
	void notifyProgress(String bookName,LeReadProgress readProgress);
	void getDirectoryChapter(NewChapterListener listener);
}
