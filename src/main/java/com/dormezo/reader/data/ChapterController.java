/*
 * Drives chapter-by-chapter reading of a book on top of the TxtReader singleton. The static entry
 * points openRecentBook and openChapter pick a chapter from the stored list, build a
 * LeReadProgress and create a controller that opens it; TxtReader then calls back into
 * notifyProgress, getNextChapter and getPreChapter. curIndex is a 1-based chapter position, so the
 * current chapter is chapterList.get(curIndex - 1) and the next one is chapterList.get(curIndex).
 * Chapters without a local file are fetched through ChapterDownload. Paid chapters go through
 * isBuyChapter, whose server reply arrives in mHandler and either opens PayActivity or reopens the
 * chapter through openChapter.
 */
package com.dormezo.reader.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renrevel.lereader.LePluginBase;
import com.renrevel.lereader.LePluginCallback;
import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;
import com.renrevel.textreader.TxtReader;
import com.renrevel.textreader.activity.SlidingsActivity;
import com.dormezo.reader.Interface.BookSupplyerId;
import com.dormezo.reader.Interface.FragmentId;
import com.dormezo.reader.Interface.LeFragControlActivity;
import com.dormezo.reader.Interface.LeMessageHandler;
import com.dormezo.reader.Interface.PayActivity;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.woread.WoChapterActivity;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterController implements LePluginBase, LePluginCallback {

	/**
	 * 1-based position of the chapter being read; navigation moves it by one and reads the element
	 * at curIndex - 1.
	 */
	public int curIndex;
	public BookChapter bookChapter;
	public List<BookChapter> chapterList;
	public Activity fromActivity;
	public LeBook book;

	NewChapterListener chapterListener = null;
	public LeMessageHandler messageHandler = null;
	/**
	 * Expects curIndex between 1 and chapterList.size(); for example curIndex 3 selects the
	 * element at index 2, while 0 or an empty list makes List.get throw.
	 */
	public ChapterController(List<BookChapter> chapterList, int curIndex,
			LeBook book) {
		this.book = book;
		this.chapterList = chapterList;
		this.curIndex = curIndex;
		bookChapter = chapterList.get(curIndex - 1);
	}

	@Override
	public void openBook(Activity fromActivity,
			LeReadProgress leReadProgress) {

		this.fromActivity = fromActivity;
		// Registers this controller before opening so that TxtReader's progress and chapter-change
		// callbacks reach this instance.
		TxtReader.getInstance().setCallback(this);
		TxtReader.getInstance().openBook(fromActivity, leReadProgress);
	}

	@Override
	public void openbook(Activity fromActivity, String fileName,
			LeReadProgress leReadProgress) {
		this.fromActivity = fromActivity;
		TxtReader.getInstance().setCallback(this);
		TxtReader.getInstance().openbook(fromActivity, fileName, leReadProgress);

		// Looks the book up on the shelf by the chapter's book id (this local shadows the field),
		// stores curIndex as its charIndex and makes it the last-read book, which is the value
		// openRecentBook reads back to resume.
		LeBook book = LeReaderData.getInstance().shelfData
				.getBookById(bookChapter.getBookId());
		if (book != null) {
			book.setCharIndex(curIndex);
			LeReaderData.getInstance().shelfData.setLastBook(""
					+ bookChapter.getBookId());
			LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
		}
	}

	@Override
	public void notifyProgress(String filename, LeReadProgress readProgress) {
		// Persists the reader's paragraph, element and overall progress into the current chapter
		// row, then records the progress as the shelf's last read progress.
		bookChapter.chapterProgress = readProgress.paragraphIndex;
		bookChapter.chapterElementProgress = readProgress.elementIndex;
		bookChapter.setProgress(readProgress.curProgress);
		LeReaderData.getInstance().shelfData.chapterDao
				.updateChapter(bookChapter);
		LeReaderData.getInstance().shelfData.lastReadProgress = readProgress;

		LeReaderData.getInstance().shelfData.refreshBooListCache();
		// Reloads the list from the database so the next-chapter check below sees local paths
		// written by earlier downloads.
		if (book != null) {
			chapterList = LeReaderData.getInstance().shelfData.chapterDao
					.getChapterListByBookId(book.getBookId());
		}

		// Prefetch of the following chapter: with 5 chapters and curIndex 4, chapterList.get(4) is
		// the fifth one; if it has no local file a download is started with no listener, so
		// nothing is opened when it finishes.
		if (curIndex <= chapterList.size() - 1) {
			BookChapter chapter = chapterList.get(curIndex);
			// When the stored row has no URL, the same position in the shared
			// LeReaderData.chapterList is used instead.
			if (chapter.getChapterUrl() == null) {
				chapter = LeReaderData.chapterList.get(curIndex);
			}
			if (chapter.localChapterfilePath == null) {
				ChapterDownload download = new ChapterDownload(fromActivity,
						chapterList, book);
				download.flag = false;
				download.startDownload(chapter, null);
			}
		}
	}

	@Override
	public LeReadProgress getNextChapter(NewChapterListener listener) {
		LeReadProgress leReadProgressNext = new LeReadProgress();
		// Moves forward only while curIndex is below the size of the shared list; otherwise a
		// toast is shown and an empty progress is returned.
		if (curIndex < LeReaderData.chapterList.size()) {
			curIndex += 1;
			BookChapter chapter = chapterList.get(curIndex - 1);

			bookChapter = chapter;
			// A nonzero isFree routes to the purchase check; the returned progress stays empty and
			// the chapter is opened later from mHandler.
			if (bookChapter.isFree != 0) {
				isBuyChapter(fromActivity, book, bookChapter);
			} else {
				if (chapter != null) {
					leReadProgressNext.elementIndex = chapter.chapterElementProgress;
					leReadProgressNext.paragraphIndex = chapter.chapterProgress;
					// charIndex carries the chapter number here, unlike getPreChapter, which
					// leaves it unset.
					leReadProgressNext.charIndex = chapter.getChapterNum();

					// With a local file the progress is filled in and, when the book is on the
					// shelf, its charIndex is saved and the listener is told at once; in the other
					// cases ChapterDownload is given the listener instead.
					if (chapter.localChapterfilePath != null) {
						File file = new File(chapter.localChapterfilePath);

						leReadProgressNext.setFile(file);
						leReadProgressNext.setChapterName(chapter
								.getChapterName());
						book = LeReaderData.getInstance().shelfData
								.getBookById(chapter.getBookId());

						if (book == null) {
							ChapterDownload download = new ChapterDownload(LeReaderData
									.getInstance().context, chapterList, book);
							download.startDownload(chapter, listener);
						} else {
							book.setCharIndex(chapter.getChapterNum());
							LeReaderData.getInstance().shelfData.shelfDao
									.updateBook(book);
							leReadProgressNext.isChapterEnd = false;
							if (listener != null) {
								listener.chapterReady(leReadProgressNext);
							}
						}
					} else {
						ChapterDownload download = new ChapterDownload(LeReaderData
								.getInstance().context, chapterList, book);
						download.startDownload(chapter, listener);
					}
				}
			}

		} else {
			Helper.toast(fromActivity, "已经是最后一页了");
		}
		return leReadProgressNext;
	}

	@Override
	public LeReadProgress getPreChapter(NewChapterListener listener) {
		LeReadProgress leReadProgressPre = new LeReadProgress();

		// Steps back only when curIndex is above 1, that is, when not on the first chapter.
		if (curIndex - 1 > 0) {
			curIndex -= 1;
			BookChapter chapter = chapterList.get(curIndex - 1);
			// A row without a URL switches the controller's list to the shared
			// LeReaderData.chapterList, and the chapter is fetched again from the same position.
			if (chapter.getChapterUrl() == null) {
				chapterList = LeReaderData.chapterList;
			}
			chapter = chapterList.get(curIndex - 1);
			bookChapter = chapter;
			if (bookChapter.isFree != 0) {
				isBuyChapter(fromActivity, book, bookChapter);
			} else {
				if (chapter != null) {
					leReadProgressPre.elementIndex = chapter.chapterElementProgress;
					leReadProgressPre.paragraphIndex = chapter.chapterProgress;

					if (chapter.localChapterfilePath != null) {
						File file = new File(chapter.localChapterfilePath);

						leReadProgressPre.setFile(file);
						leReadProgressPre.setChapterName(chapter
								.getChapterName());
						book = LeReaderData.getInstance().shelfData
								.getBookById(chapter.getBookId());

						if (book == null) {
							ChapterDownload download = new ChapterDownload(LeReaderData
									.getInstance().context, chapterList, book);
							download.startDownload(chapter, listener);
						} else {
							book.setCharIndex(chapter.getChapterNum());
							LeReaderData.getInstance().shelfData.shelfDao
									.updateBook(book);
							if (listener != null) {
								listener.chapterReady(leReadProgressPre);
							}
						}
					} else {
						ChapterDownload download = new ChapterDownload(LeReaderData
								.getInstance().context, chapterList, book);
						download.startDownload(chapter, listener);
					}
				}
			}

		} else {
			Helper.toast(fromActivity, "已经是第一页了");
		}
		return leReadProgressPre;
	}

	/**
	 * 目前阅读中
	 */
	public static void openRecentBook(Activity context, LeBook book) {
		// Books of any classify other than WOREAD are resumed from stored chapters; WOREAD books
		// open WoChapterActivity for a logged-in user or send the user to the login fragment.
		if (book.classify != BookSupplyerId.WOREAD) {
			// 首先把原本从数据库中读取的book信息保存
			LeReaderData.smoothReadBook = book;
			List<BookChapter> chapterlist = LeReaderData.getInstance().shelfData.chapterDao
					.getChapterListByBookId(book.bookId);
			LeReaderData.chapterList = chapterlist;
			// Writing the list back does not duplicate rows, because addChapterToDB skips chapter
			// ids that already exist.
			LeReaderData.getInstance().shelfData.chapterDao
					.addChapterToDB(chapterlist);
			LeReaderData.getInstance().shelfData.loadData();
			// charIndex 0 means no chapter was ever opened for this book.
			if (book.getCharIndex() == 0) {
				Helper.toast(context, "您当前没有正在阅读的书籍哦,快来选书阅读吧！");
			} else {
				BookChapter bookChapter;
				// A negative book id with no stored chapters is treated as one local file: a
				// synthetic chapter numbered 1 pointing at localBookfile is created and stored.
				if (book.bookId < 0 && chapterlist.size() == 0) {
					bookChapter = new BookChapter();
					bookChapter.localChapterfilePath = book.localBookfile;
					bookChapter.chapterNum = 1;
					bookChapter.bookId = book.bookId;
					chapterlist.add(bookChapter);
					LeReaderData.chapterList = chapterlist;
					LeReaderData.getInstance().shelfData.chapterDao
							.addChapterToDB(chapterlist);
					LeReaderData.getInstance().shelfData.loadData();
				} else {
					// 章节序号从1开始，超出列表时取最后一章
					if (chapterlist.size() <= book.getCharIndex() - 1)
						bookChapter = chapterlist.get(chapterlist.size() - 1);
					else
						bookChapter = chapterlist.get(book.getCharIndex() - 1);
				}

				LeReadProgress leReadProgress = new LeReadProgress();
				leReadProgress.setChapterName(bookChapter.getChapterName());
				leReadProgress.setCurProgress(bookChapter.getProgress());
				// Without a local file nothing is opened; only the toast is shown.
				if (bookChapter.getLocalChapterfilePath() == null) {
					Helper.toast(context, "您当前没有正在阅读的书籍哦,快来选书阅读吧！");
				} else {
					leReadProgress.setFile(new File(bookChapter
							.getLocalChapterfilePath()));
					ChapterController chapterController;
					// This mirrors the clamp above. With 5 chapters and charIndex 6 or more, the
					// chapter is index 4 and the controller starts at 5.
					if (chapterlist.size() <= book.getCharIndex() - 1)
						chapterController = new ChapterController(chapterlist,
								chapterlist.size(), book);
					else
						chapterController = new ChapterController(chapterlist,
								book.getCharIndex(), book);

					/** 读 */
					chapterController.openbook(context, book.name,
							leReadProgress);
				}
			}
		} else {
			// Any exception from the lookup or the activity start is caught and only printed.
			try {
				List<BookChapter> lstChapter = LeReaderData.getInstance().shelfData.chapterDao
						.getChapterListByBookId(book.bookId);
				if (LeReaderData.getInstance().user.isLogin()) {
					if (lstChapter.size() == 0) {
						Helper.toast(context, "您已删除，请重新添加到书架！");
					} else {
						Intent intent = new Intent(context,
								WoChapterActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("book", book);
						intent.putExtra("bundle", bundle);
						context.startActivity(intent);
					}
				} else {
					Helper.toast(context, "要先登录哦");
					Intent intent = new Intent(context,
							LeFragControlActivity.class);
					intent.putExtra("flg", FragmentId.LOGIN);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Uses the local file when there is one and otherwise treats the chapter URL string as a file
	 * path; only the overall progress is copied, not paragraph or element progress.
	 */
	public static LeReadProgress getLeReadProgress(BookChapter bookChapter) {
		LeReadProgress leReadProgress = new LeReadProgress();
		File file;
		if (bookChapter.getLocalChapterfilePath() == null)
			file = new File(bookChapter.getChapterUrl());
		else
			file = new File(bookChapter.getLocalChapterfilePath());

		leReadProgress.setFile(file);
		leReadProgress.setChapterName(bookChapter.getChapterName());

		leReadProgress.setCurProgress(bookChapter.progress);

		return leReadProgress;
	}

	public static void openChapter(Activity activity,
			List<BookChapter> chapterlist, LeBook book) {
		LeReaderData.getInstance().shelfData.chapterDao
				.addChapterToDB(chapterlist);
		LeReaderData.getInstance().shelfData.loadData();
		BookChapter bookChapter;

		// charIndex 0 opens the first chapter; otherwise charIndex is used as a 1-based chapter
		// number without clamping, so a charIndex beyond the list size throws.
		if (book.getCharIndex() == 0)
			bookChapter = chapterlist.get(0);
		else
			bookChapter = chapterlist.get(book.getCharIndex() - 1);

		if (bookChapter.localChapterfilePath == null) {
			// With no network and no local file the call returns without opening anything or
			// telling the user.
			if (Helper.isNetworkConnected(activity)) {
				ChapterDownload download = new ChapterDownload(activity,
						chapterlist, book);
				download.startDownload(bookChapter, null);

			}

		} else {
			LeReadProgress leReadProgress = getLeReadProgress(bookChapter);
			ChapterController chapterController;
			if (book.getCharIndex() == 0)
				chapterController = new ChapterController(chapterlist, 1, book);
			else
				chapterController = new ChapterController(chapterlist,
						book.getCharIndex(), book);

			/**读*/
			chapterController.openbook(activity, book.name, leReadProgress);

		}
	}

	/**
	 * For a logged-in user it asks the server through LeMessageHandler whether this chapter is
	 * bought, with the answer arriving in mHandler; otherwise it opens LeFragControlActivity with
	 * flg 1 and shows a toast.
	 */
	public void isBuyChapter(Activity activity, LeBook book,
			BookChapter bookChapter) {
		this.fromActivity = activity;
		if (LeReaderData.getInstance().user.isLogin()) {

			try {
				getMessageHandler().IsChapterBuyed(book, bookChapter,
						LeReaderData.getInstance().user.getUserid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(activity, LeFragControlActivity.class);
			intent.putExtra("flg", 1);
			activity.startActivity(intent);
			Helper.toast(activity, "请先登陆");
		}
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * controller.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message code 128 is the only one handled: its obj is a JSON string whose
			// presp.message is compared against a fixed text.
			case 128:
				try {
					JSONObject joResp = new JSONObject((String) msg.obj);
					if (joResp.has("presp")) {
						JSONObject jsonArr2 = joResp.getJSONObject("presp");
						if (jsonArr2 != null) {
							if (jsonArr2.has("message")) {
								// On a match the pay screen is opened with the user id, book and
								// chapter, and SlidingsActivity.activity is finished; any other
								// message sets this chapter as the book's charIndex and opens it
								// through openChapter, which builds a new controller.
								if (jsonArr2.getString("message").equals("不存在")) {

									Intent intent = new Intent(fromActivity,
											PayActivity.class);

									intent.putExtra("userid", LeReaderData
											.getInstance().user.getUserid());
									intent.putExtra("book", book);
									intent.putExtra("bookchapter", bookChapter);
									fromActivity.startActivity(intent);
									
									SlidingsActivity.activity.finish();
									

								} else {
									book.setCharIndex(bookChapter.getChapterNum());
									ChapterController.openChapter(fromActivity,
											chapterList, book); 
								}
							}

						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Created on first use so that every purchase check shares one LeMessageHandler bound to
	 * mHandler.
	 */
	LeMessageHandler getMessageHandler() {
		if (messageHandler == null)
			messageHandler = new LeMessageHandler(mHandler);
		return messageHandler;
	}

}
