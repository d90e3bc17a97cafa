/*
 * Downloads one chapter file and, once the download completes, either hands the decrypted chapter
 * to a waiting listener or opens it in the reader through a new YbChapterData. startDownload
 * derives the local path from the last segment of the chapter URL. It saves that path to the
 * chapter table and refreshes the shelf cache before asking YbMessageHandler to download, and the
 * result comes back to mHandler. The chapter being downloaded sits in a static field, so the most
 * recent startDownload on any instance decides which chapter a completion message refers to.
 */
package com.dormezo.reader.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.util.AESEncryptor;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.List;

/**
 * 此类是TXT阅读器章节下载类
 * 
 */
public class YbChapterDownload {

	private Context context;

	/** 当前章节编号 */
	public int curChapterIndex = 0;

	/** 是否下载标示 */
	public Boolean flag = true;

	public YbBook lebook;

	/** 当前下载的章节对象 */
	private static YbBookChapter bookChapter;

	public List<YbBookChapter> lstchapter;

	/**
	 * 构造方法
	 */
	public YbChapterDownload(Context ctx, List<YbBookChapter> lst, YbBook book) {
		
		this.context = ctx;
		this.lstchapter = lst;
		this.lebook = book;
	}

	private YbMessageHandler messageHandler = null;

	NewChapterListener chapterListener = null;

	/**
	 * 下载
	 */
	public void startDownload(final YbBookChapter chapter,
			final NewChapterListener listener) {

		chapterListener = listener;

		bookChapter = chapter;

		// For example, a chapterUrl ending in "/c3.txt" gives the path DataPath + "c3.txt". If
		// chapterUrl is null, the download target is whatever localChapterfilePath already held,
		// so that must not be null either.
		String[] ar = null;
		if (chapter.chapterUrl != null)
			ar = chapter.chapterUrl.split("/");

		if ((ar != null) && (ar.length > 0)) {
			chapter.localChapterfilePath = YbReaderData.getInstance().DataPath
					+ ar[ar.length - 1];
			YbReaderData.getInstance().shelfData.chapterDao
					.upDateChapterLocalPath(bookChapter);
			YbReaderData.getInstance().shelfData.refreshBooListCache();
		}
		getMessageHandler().downloadUpdateFile(YbReaderData.seed,
				chapter.getChapterUrl(), new File(chapter.localChapterfilePath));

	}

	/**
	 * messagehandler
	 */
	/* package */YbMessageHandler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new YbMessageHandler(mHandler);
		}
		return messageHandler;
	}

	/**
	 * 下载信息处理
	 */
	@SuppressLint("NewApi")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// A message whose obj is the string "error" or "exception" only shows the server
			// toast, whatever its what value.
			if (!"error".equals(msg.obj) && !"exception".equals(msg.obj)) {
				switch (msg.what) {
				case YbMessageHandler.DownComplete://响应rc_downloadSuccess
					// When no book is marked as being read, the book is looked up by the chapter's
					// book id, lebook is kept if the lookup fails, and the result becomes the
					// reading book.
					if (YbShelfData.readingBook == null) {
						YbBook lbook = YbReaderData.getInstance().shelfData
								.getBookById(bookChapter.getBookId());
						if (lbook != null) {
							lebook = lbook;
						}
						YbShelfData.readingBook = lebook;
					}

					if (flag) {

						try {

							curChapterIndex = bookChapter.getChapterNum();

							if (lebook != null) {

								YbReaderData.getInstance().shelfData.shelfDao
										.updateBook(lebook);

								YbReaderData.getInstance().shelfData
										.refreshBooListCache();
							}

							YbChapterData chapterController ;

							LeReadProgress leReadProgress = null;
							// With a listener, the decrypted chapter goes straight to it, with no
							// purchase check.
							if (chapterListener != null) {
								// 把下载好的章节解密后交给阅读器
								AESEncryptor.getStr2(YbReaderData.seed,
										bookChapter.localChapterfilePath);
								leReadProgress = new LeReadProgress();
								leReadProgress.setFile(new File(AESEncryptor.path));
								leReadProgress.setChapterName(bookChapter.getChapterName());
								leReadProgress.setCurProgress(bookChapter.progress);
								chapterListener
										.chapterReady(leReadProgress);
							} else {
								// The index is clamped to the list size. With 8 chapters, a
								// chapter number of 9 becomes 8. Each new YbChapterData rewrites
								// the shared reading state.
								if(curChapterIndex >= lstchapter.size()){
									 chapterController = new YbChapterData(lstchapter, lstchapter.size(),
											 lebook);
								}else{
									 chapterController = new YbChapterData(lstchapter, curChapterIndex,
											 lebook);
								}

								// A paid chapter goes to the purchase check with context cast to
								// Activity, so this instance must have been built with an
								// Activity. A free chapter is decrypted and opened through
								// openbook.
								if (bookChapter.isFree != 0) {// 判断当前章节是否免费
																// 如果收费验证当前收费章节的收费情况
									chapterController
											.isBuyChapter(
													(Activity) context,
													lebook,
													bookChapter);// 判断章节是否已购买,

								} else  {
									try {

										AESEncryptor.getStr2(
												YbReaderData.seed,
												bookChapter.localChapterfilePath);
										LeReadProgress leReadProgress2 = new LeReadProgress();
										File file;

										if (bookChapter.getLocalChapterfilePath() == null) {
											file = new File(
													bookChapter
															.getChapterUrl());
										} else {
											file = new File(AESEncryptor.path);
										}
										leReadProgress2.setFile(file);
										leReadProgress2
												.setChapterName(bookChapter
														.getChapterName());
										leReadProgress2
												.setCurProgress(bookChapter.progress);
										chapterController.openbook(
												(Activity) context,
												lebook.name,
												leReadProgress2
														);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					flag = true;
					break;
				case YbMessageHandler.DownError://响应rc_downloadFaild
					// 下载失败
					Helper.toast(context, "网络连接错误");
					break;

				}

			} else {
				Helper.toast(context, "服务器失闹情绪了，休息一下吧！");
			}
		}
	};

}
