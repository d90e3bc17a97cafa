/*
 * Downloads one chapter file and, once the download finishes, records the chapter position, saves
 * the book and either hands the reading progress to a listener or opens the chapter itself.
 * startDownload builds the local file path from the last segment of the chapter URL and stores it
 * in the chapter table. It then gives the URL and target file to a LeMessageHandler built around
 * mHandler. Results come back to mHandler as message 11 for a finished chapter and 12 for a
 * network error. The chapter being downloaded is held in a static field, so all instances share
 * the one set by the latest startDownload call.
 */
package com.dormezo.reader.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;
import com.dormezo.reader.Interface.LeMessageHandler;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.List;

public class ChapterDownload {
	
	public int curChapterIndex = 0;
	private static BookChapter bookChapter = null;
	/**
	 * When false, the next finished-download message skips saving and opening the chapter; the
	 * handler then sets it back to true, so a false value suppresses one completion only.
	 */
	public Boolean flag = true;
	
	
	NewChapterListener chapterListener = null;
	public ChapterDownload(Context context, List<BookChapter> lst, LeBook book) {
		this.context=context;
		lstchapter=lst;
		lebook=book;
		
		}
	
	
    private Context context;
	public List<BookChapter> lstchapter;
	public LeBook lebook;

	/******
	 * 内部消息handler 用于处理下载结果
	 *******/
	public Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 章节下载完成
			case 11: {
				// The smooth-reading book is looked up from the shelf by the chapter's book id
				// only while the static value is null; later completions keep this object's lebook
				// as it is.
				if (LeReaderData.smoothReadBook==null){
					
					lebook=LeReaderData.getInstance().shelfData.
							getBookById(bookChapter.getBookId());
					LeReaderData.smoothReadBook=lebook;
					}
				if (flag) {
					
					curChapterIndex=bookChapter.getChapterNum();
					
					if (lebook !=null) {
						LeReaderData.getInstance().shelfData.shelfDao.updateBook(lebook);
						LeReaderData.getInstance().shelfData.refreshBooListCache();
					}

					LeReadProgress readProgress = ChapterController.getLeReadProgress(bookChapter);

					if (chapterListener!=null) {
						chapterListener.chapterReady(readProgress);
					}else{
	                    ChapterController chapterController;
	                    // A chapter number at or past the end of the list is clamped to the list
	                    // size; for example, with 20 chapters and chapter number 25 the controller
	                    // is built with index 20.
	                    if (curChapterIndex >= lstchapter.size() ) {
						   chapterController =
									new ChapterController(lstchapter, lstchapter.size(), lebook);
						}else {
							    chapterController =new ChapterController(lstchapter, curChapterIndex, lebook);
						}

						// A nonzero isFree goes through the purchase check instead of opening
						// directly; both branches cast context to Activity, so without a listener
						// the constructor must have been given an Activity.
						if(bookChapter.isFree !=0){
							chapterController.isBuyChapter((Activity)context, lebook,bookChapter);
						}else {
							chapterController.openbook((Activity) context, lebook.name, readProgress);
						}
					}
				}
				flag = true;
			}
				break;
			// 网络连接错误
			case 12:
				Helper.toast(context, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
				break;

			}
		}
	};


	public void startDownload(BookChapter chapter,NewChapterListener listener) {
		chapterListener=listener;
		bookChapter=chapter;
		String[] arr=null;
		if(chapter.chapterUrl!=null){
			arr=chapter.chapterUrl.split("/");
		}

		if (arr!=null && arr.length>0){
		    // The file name is the last URL segment placed under DataPath, so a URL ending in
		    // "ch12.txt" is saved as DataPath + "ch12.txt"; the path is written to the chapter
		    // table before the download begins.
		    chapter.localChapterfilePath=LeReaderData.getInstance().DataPath+arr[arr.length-1];
			LeReaderData.getInstance().shelfData.chapterDao.upDateChapterLocalPath(bookChapter);
		    LeReaderData.getInstance().shelfData.refreshBooListCache();
		}

		getMessageHandler().downloadUpdateFile(chapter.getChapterUrl(),new File(chapter.localChapterfilePath));
		
}

	private LeMessageHandler messageHandler = null;

	/**
	 * Creates the LeMessageHandler on first use and reuses it for every later download from this
	 * object, so all results reach this object's mHandler.
	 */
	LeMessageHandler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new LeMessageHandler(mHandler);
		}

		return messageHandler;
	}
}
