/*
 * Decides how one YbBook is opened and hands its chapter list to YbChapterData. openbook routes by
 * classify first, then by the sign of bookId, then by network state. The network path is
 * asynchronous, and mHandler finishes the work when the server answers or fails. bchapterList is
 * static, so it always holds the last opened book's chapters.
 */
package com.dormezo.reader.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renrevel.lereader.LeReadProgress;
import com.dormezo.reader.Interface.YbBookSupplyerId;
import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.woread.YbWoChapterActivity;
import com.dormezo.util.Helper;

import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍数据类: opens one book. Server books get their chapter list from the server
 * (getchapterlist, message 122; the stored list when offline or on an error) and open the
 * chapter the book's charIndex points at through YbChapterData; local books (negative bookId)
 * open their file as the single chapter; Wo books (classify 4) open their chapter screen.
 */
public class YbBookData {

	/** 当前书籍的章节列表 */
	public static List<YbBookChapter> bchapterList = new ArrayList<YbBookChapter>();

	/**
	 * context must be an Activity for the server and local paths, since both cast it.
	 */
	public Context context;
	public YbBook book;
	private YbMessageHandler messageHandler;

	public YbBookData(Context context, YbBook book) {
		this.context = context;
		this.book = book;
	}

	/**
	 * 打开书籍
	 */
	public void openbook() {
		// The Wo check comes first, so a Wo book with a negative bookId still opens its chapter
		// screen.
		if (book.classify == YbBookSupplyerId.WOREAD) {
			openWoBook();
		} else if (book.bookId < 0) {
			openLocalBook();
		} else if (Helper.isNetworkConnected(context)) {
			try {
				// This only sends the request. The chapters open later in mHandler, so nothing
				// after this call may assume they are open.
				getMessageHandler().sendGetReadChapter(book);
			} catch (JSONException e) {
				e.printStackTrace();
				// If the request cannot be built, the chapters already stored for the book are
				// used instead.
				openChapters(storedChapters());
			}
		} else {
			openChapters(storedChapters());
		}
	}

	/**
	 * 同步书籍进度: the book now reads chapter curIndex (0-based) at the chapter's progress.
	 */
	public YbBook syncBookProgress(int curIndex, YbBookChapter chapter) {
		// Updates the book field in place and returns it, so the returned value and the field are
		// the same object.
		book.charIndex = curIndex;
		book.lastreadchapter = chapter.getChapterName();
		book.curProgress = chapter.getProgress();
		book.recentTime = System.currentTimeMillis();
		return book;
	}

	private List<YbBookChapter> storedChapters() {
		return YbReaderData.getInstance().shelfData.chapterDao.getChapterListByBookId(book.bookId);
	}

	private void openChapters(List<YbBookChapter> chapterlist) {
		// An empty list stops here with a toast and leaves bchapterList and chapterData unchanged.
		if (chapterlist.size() == 0) {
			Helper.toast(context, "获取章节失败，请稍后重试！");
			return;
		}
		// bchapterList is replaced before the reader opens, so it already holds this book's
		// chapters while openChapter runs.
		bchapterList = chapterlist;
		YbReaderData.getInstance().chapterData = YbChapterData.getInstance();
		YbReaderData.getInstance().chapterData.openChapter((Activity) context, book, chapterlist);
	}

	/** A local book is one chapter: its own file, opened as it is. */
	private void openLocalBook() {
		List<YbBookChapter> chapterlist = storedChapters();
		// The first open of a local book stores a one-row chapter list that uses the bookId as
		// chapterId and chapter number 1. Later opens reuse that stored row and its saved
		// progress.
		if (chapterlist.size() == 0) {
			YbBookChapter chapter = new YbBookChapter();
			chapter.bookId = book.bookId;
			chapter.chapterId = book.bookId;
			chapter.chapterNum = 1;
			chapter.chapterName = book.name;
			chapter.localChapterfilePath = book.localBookfile;
			chapterlist.add(chapter);
			YbReaderData.getInstance().shelfData.chapterDao.addChapterToDB(chapterlist);
		}
		bchapterList = chapterlist;
		YbChapterData chapterData = YbChapterData.getInstance();
		YbReaderData.getInstance().chapterData = chapterData;
		// The static chapter state is filled before openbook, with index 0 because the single
		// chapter is the whole book.
		YbChapterData.cbook = book;
		YbChapterData.cchapterList = chapterlist;
		YbChapterData.curIndex = 0;
		YbChapterData.cbookChapter = chapterlist.get(0);
		LeReadProgress readProgress = new LeReadProgress();
		readProgress.setFile(new File(book.localBookfile));
		readProgress.setChapterName(YbChapterData.cbookChapter.getChapterName());
		readProgress.setCurProgress(YbChapterData.cbookChapter.getProgress());
		chapterData.openbook((Activity) context, book.name, readProgress);
	}

	/** Wo books are read through their chapter screen, which needs a login. */
	private void openWoBook() {
		if (YbReaderData.getInstance().user.isLogin()) {
			if (storedChapters().size() == 0) {
				Helper.toast(context, "您已删除，请重新添加到书架！");
			} else {
				Intent intent = new Intent(context, YbWoChapterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", book);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		} else {
			Helper.toast(context, "要先登录哦");
			// Without a login, the host activity opens on its login page instead of the book.
			Intent intent = new Intent(context, YbFragControlActivity.class);
			intent.putExtra("flg", YbFragmentId.LOGIN);
			context.startActivity(intent);
		}
	}

	private YbMessageHandler getMessageHandler() {
		// Created once per YbBookData and bound to this object's mHandler, so replies return to
		// this book.
		if (messageHandler == null)
			messageHandler = new YbMessageHandler(mHandler);
		return messageHandler;
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YbMessageHandler.GETYBCHAPTERLIST:// 取得章节返回
				try {
					// parseChapter stores the chapters not stored yet
					getMessageHandler().parseChapter(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// the stored rows keep the download paths and progress of the chapters
				openChapters(storedChapters());
				break;
			case YbMessageHandler.GetMsgError:// 网络错误
				// A network error still opens whatever chapters are stored; if there are none, the
				// empty-list toast shows.
				openChapters(storedChapters());
				break;
			}
			super.handleMessage(msg);
		}
	};
}
