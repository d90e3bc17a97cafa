package com.dormezo.reader.bean;

import com.dormezo.reader.data.YbReaderData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍实体类: the fields of one leshelf row (YbShelfDao) and of a book in the server's lists.
 */
public class YbBook implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 推荐书籍列表 */
	public static List<YbBook> lstrecommendBook = new ArrayList<YbBook>();
	/** 搜索结果列表 */
	public static List<YbBook> lstsearchbook = new ArrayList<YbBook>();

	public int bookId;
	public int classify;
	public int typeId;
	public int loadtag;
	public int beginchargechapter;
	public int isEnd;
	public int price;
	public int charIndex;
	public int curPageIndex;
	public int elementIndex;
	public int paragraphIndex;
	public int totalPageCount;
	public int mediaProgress;
	public String name;
	public String introduce;
	public String lastreadchapter;
	public String author;
	public String path;
	public String imagePath;
	public String thumbnail;
	public String curProgress;
	public String localBookfile;
	public String localCoverfile;
	public String bookFile;
	public long recentTime;
	/** 书籍状态（0删除，1添加，-1已同步） */
	private int status;

	public YbBook() {
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getClassify() {
		return classify;
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}

	public int getLoadtag() {
		return loadtag;
	}

	public void setBeginchargechapter(int beginchargechapter) {
		this.beginchargechapter = beginchargechapter;
	}

	public int getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(int isEnd) {
		this.isEnd = isEnd;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCharIndex() {
		return charIndex;
	}

	public void setCharIndex(int charIndex) {
		this.charIndex = charIndex;
	}

	public int getCurPageIndex() {
		return curPageIndex;
	}

	public void setCurPageIndex(int curPageIndex) {
		this.curPageIndex = curPageIndex;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLastreadchapter(String lastreadchapter) {
		this.lastreadchapter = lastreadchapter;
	}

	public String getAuthor() {
		return author;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getCurProgress() {
		return curProgress;
	}

	public void setCurProgress(String curProgress) {
		this.curProgress = curProgress;
	}

	public String getLocalBookfile() {
		return localBookfile;
	}

	public void setLocalBookfile(String localBookfile) {
		this.localBookfile = localBookfile;
	}

	public long getRecentTime() {
		return recentTime;
	}

	public void setRecentTime(long recentTime) {
		this.recentTime = recentTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The chapters of a book stored in the chapterlist table, in stored order.
	 */
	public List<YbBookChapter> getChapterList(int bookId) {
		return YbReaderData.getInstance().shelfData.getChapterDao().getChapterListByBookId(bookId);
	}

	/**
	 * Deletes the downloaded chapter files of this book.
	 */
	public void deleteBookData() {
		for (YbBookChapter chapter : getChapterList(bookId)) {
			if (chapter.localChapterfilePath != null)
				new File(chapter.localChapterfilePath).delete();
		}
	}

	/**
	 * True when the book's local file is there, or when it has chapters and every one of them
	 * has been downloaded.
	 */
	public boolean isDownloaded() {
		if (localBookfile != null && new File(localBookfile).exists())
			return true;
		List<YbBookChapter> chapters = getChapterList(bookId);
		if (chapters.isEmpty())
			return false;
		for (YbBookChapter chapter : chapters) {
			if (!chapter.getLocalChapterfile())
				return false;
		}
		return true;
	}
}
