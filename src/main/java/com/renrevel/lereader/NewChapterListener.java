/*
 * Receives the progress of a newly fetched chapter once it is ready.
 */
package com.renrevel.lereader;

/**
 *
 * 获取新的章节
 */
public abstract class NewChapterListener {
	public abstract void chapterReady(LeReadProgress newReadProgress);
}
