/*
 * Holds one chapter's pages in order and the index of the page on screen. The neighbour getters
 * return null past either end, so callers check for null or use isFirstPage and isLastPage before
 * moving. BookPageFactory changes curPageIndex directly, without clamping.
 */
package com.renrevel.textreader.tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前章节的分页结果和阅读位置。
 */
public class BookModel {
	private List<BookPage> pages = new ArrayList<BookPage>();
	/** 当前页下标 */
	public int curPageIndex = 0;

	public void addPage(BookPage page) {
		pages.add(page);
	}

	public int getPageCount() {
		return pages.size();
	}

	public int getCurPageIndex() {
		return curPageIndex;
	}

	/**
	 * 跳到指定页，超出范围时取首页或末页。
	 */
	public void setCurPage(int index) {
		// With no pages both checks apply: the index becomes -1 and then 0.
		if (index > pages.size() - 1) {
			index = pages.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		curPageIndex = index;
	}

	public boolean isFirstPage() {
		return curPageIndex <= 0;
	}

	public boolean isLastPage() {
		// Also true for an empty model, which stops forward turns.
		return curPageIndex >= pages.size() - 1;
	}

	public BookPage getCurPage() {
		return getPage(curPageIndex);
	}

	/** 下一页，不移动当前位置 */
	public BookPage getNextPage() {
		return getPage(curPageIndex + 1);
	}

	/** 上一页，不移动当前位置 */
	public BookPage getPrePage() {
		return getPage(curPageIndex - 1);
	}

	private BookPage getPage(int index) {
		// Out-of-range indices give null rather than an exception.
		if (index < 0 || index >= pages.size()) {
			return null;
		}
		return pages.get(index);
	}

	public void clearAll() {
		pages.clear();
		curPageIndex = 0;
	}
}
