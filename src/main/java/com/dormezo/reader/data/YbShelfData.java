/*
 * Manages the local bookshelf. It wraps shelf, config and chapter DAOs that share one database,
 * and keeps shelfBookList as a cached copy of the shelf sorted newest-read first; the refreshCache
 * flag marks that copy as stale so the next read reloads it. Shelf state is sent to a server
 * through YbMessageHandler together with a stored anchor, and the reply arrives in mHandler.
 * mHandler stores the new anchor, marks synced books and inserts books that exist only on the
 * server. Chapter lists for WOREAD books are requested through YbWoReadApi, and their reply also
 * lands in mHandler, which reads the book and acitivity fields set by the method that sent the
 * request.
 */
package com.dormezo.reader.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renrevel.lereader.LeReadProgress;
import com.dormezo.reader.Interface.YbBookSupplyerId;
import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.db.YbChapterDao;
import com.dormezo.reader.db.YbConfigDao;
import com.dormezo.reader.db.YbDBHelper;
import com.dormezo.reader.db.YbShelfDao;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.main.YbMainFgActivity;
import com.dormezo.reader.woread.YbWoChapterActivity;
import com.dormezo.reader.woread.YbWoReadApi;
import com.dormezo.reader.woread.YbWoReadController;
import com.dormezo.util.Helper;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/*
 * 本地书籍操作封装类
 */
public class YbShelfData {
	/**
	 * Placeholder shared by all instances that getBook returns for the slot after the last stored
	 * book; it is created on first use.
	 */
	static YbBook addActionBook = null;
	public int curChapterIndex = 0;
	public YbBook book;
	public YbBookChapter bookChapter;
	public LeReadProgress lastReadProgress;
	/**
	 * Static, so it is shared across instances; openBook sets it, and offLineReadfromsearchBook
	 * clears it when it adds a new book.
	 */
	public static YbBook readingBook;
	public String anchor;
	public Activity acitivity;

	/**
	 * True means shelfBookList no longer matches the database; it starts true so the first read
	 * loads the list.
	 */
	public boolean refreshCache = true;
	public List<YbBook> shelfBookList = new ArrayList<YbBook>();

	public void refreshBooListCache() {
		// The flag is cleared before sort() because sort calls this method again; clearing it
		// first turns that nested call into a no-op instead of an endless reload loop.
		if (refreshCache) {
			refreshCache = false;
			shelfBookList = shelfDao.getBookShelfList();
			sort();
		}
	}

	/**
	 * Forces a reload whatever the flag says.
	 */
	public void loadData() {
		refreshCache=true;
		refreshBooListCache();
		refreshCache=false;
	}

	// 书籍排序（按阅读时间排列）
	public void sort() {
		// When the list is stale, this call reloads it before sorting; when reached from
		// refreshBooListCache, the flag is already false and the call does nothing.
		refreshBooListCache();
		// 书架书籍排序
		Collections.sort(shelfBookList, new ComparatorBook());
	}

	// 阅读指定书籍
	public void openBook(Context context, YbBook book) {
		this.setReadingBook(book);
		// Each call replaces the global bookData with a new YbBookData for this book.
		YbReaderData.getInstance().bookData = new YbBookData(context, book);
		YbReaderData.getInstance().bookData.openbook();
	}

	public void setReadingBook(YbBook book) {
		readingBook = book;
	}

	// 添加指定书籍到书架
	public void addBook(YbBook book) {
		// The setting of refreshCache makes the next read reload the list, so the new row shows
		// up.
		book.setStatus(1); // 书籍状态（0删除，1添加）
		shelfDao.addBook(book);
		refreshCache = true;
	}
	
	public void addBookAndSync(YbBook book) {
		addBook(book);
		refreshBooListCache();
		// A null handler means nobody is notified when the sync reply is handled.
		if (YbReaderData.getInstance().user.isLogin())
			syncShelfBook(null, 0);
	}

	// 清空书架
	public void clearShelf() {
		shelfDao.deleteAll();
	}

	public YbShelfDao shelfDao;
	public YbConfigDao configDao;
	public YbChapterDao chapterDao;
	YbDBHelper dbHelper;

	/**
	 * All three DAOs share the one database returned by the helper singleton.
	 */
	public YbShelfData() {
		dbHelper = YbDBHelper.getInstance();
		shelfDao = new YbShelfDao(dbHelper.getSqldb());
		configDao = new YbConfigDao(dbHelper.getSqldb());
		chapterDao = new YbChapterDao(dbHelper.getSqldb());
	}

	public YbChapterDao getChapterDao() {
		if (chapterDao == null)
			chapterDao = new YbChapterDao(dbHelper.getSqldb());
		return chapterDao;
	}

	// 删除书籍
	public void delBook(YbBook book) {
		// Books with a positive id are stored with status 0 and the list is reloaded; books with
		// an id of 0 or less also have their local file removed. When the user is logged in,
		// deleteBook then reports the book to the server.
		if (book.bookId > 0) {
			book.setStatus(0);
			refreshCache = true;
			shelfDao.deleteBook(book);
			refreshBooListCache();
		} else {
			shelfDao.deleteBook(book);
			Helper.deleteFile(book.getLocalBookfile());
		}
		if (YbReaderData.getInstance().user.isLogin()) {
			deleteBook(book);
		}
	}

	// 删除书籍
	public void delBook(int position, YbBook book) {
		// The row is removed by id and the local file deleted whatever the value of position, and
		// the whole shelf is resynced when the user is logged in.
		if (position > 0) {
			shelfDao.delete(book.bookId);
			Helper.deleteFile(book.getLocalBookfile());
		} else {
			shelfDao.delete(book.bookId);
			Helper.deleteFile(book.getLocalBookfile());
		}
		if (YbReaderData.getInstance().user.isLogin()) {
			syncShelfBook(null, 0);
		}
	}

	// 获得书籍的数量
	public int getBookCount() {
		refreshBooListCache();
		// The extra slot is for the add-action placeholder: with 3 stored books the count is 4.
		return shelfBookList.size() + 1;
	}

	// 获得指定书籍
	public YbBook getBook(int index) {
		// Each call forces a reload. An index at or past the DAO row count gives the placeholder;
		// with 3 books, index 3 returns it.
		refreshCache = true;
		refreshBooListCache();
		if (index >= shelfDao.getCount()) {
			return getAddActionBook();
		}
		return shelfBookList.get(index);
	}

	// 具体某本书
	public YbBook getBookById(int id) {
		return shelfDao.getBookById(id);
	}

	// 本地是否已存在指定id的书
	public boolean ExistBook(int id) {
		// Queries the database directly, not the cached list.
		return getBookById(id) != null;
	}

	// 在指定路径是否已下载
	public boolean ExistBook(String strFile) {
		return getBookByFile(strFile) != null;
	}

	public YbBook getBookByUrl(String strUrl) {
		return shelfDao.getBookByUrl(strUrl);
	}

	// 根据指定路径获得书
	public YbBook getBookByFile(String strFile) {
		if (strFile != null)
			return shelfDao.getBookByFile(strFile);
		return null;
	}

	public YbBook getBookByName(String path) {
		if (path != null)
			return shelfDao.getBookByName(path);
		return null;
	}


	public class ComparatorBook implements Comparator {
		public int compare(Object arg0, Object arg1) {
			YbBook book0 = (YbBook) arg0;
			YbBook book1 = (YbBook) arg1;
			// Orders by recentTime from newest to oldest: for books read at 200 and 100,
			// compare(100-book, 200-book) returns 1, so the 200 book comes first, and equal times
			// return 0.
			return (book0.getRecentTime() < book1.getRecentTime()) ? 1
					: ((book0.getRecentTime() > book1.getRecentTime()) ? -1 : 0);
		}
	}
	
	// 立即阅读
	public void ReadBookNow(Activity fromActivity, YbBook book) {
		// mHandler reads these two fields when a chapter-list reply arrives, so they must stay on
		// this book until then.
		this.book = book;
		this.acitivity = fromActivity;
		// Non-WOREAD books are added to the shelf if they are missing and then opened at once;
		// WOREAD books already on the shelf switch the main screen to tab 0.
		if (book.classify != YbBookSupplyerId.WOREAD) {
			YbBook shelfBook = getBookById(book.getBookId());
			if (shelfBook == null) {
				addBookAndSync(book);
			}
			openBook(fromActivity, book);

		} else {
			this.acitivity = fromActivity;
			YbBook shelfBook = getBookById(book.getBookId());
			if (shelfBook != null) {
				// 跳到主界面指定阅读界面
				YbReaderData.getInstance().BackMainTabIndex = 0;
				YbMainFgActivity.self.SwitchTabFrom(0);
			} else {
				try {
					if (YbReaderData.getInstance().user.isLogin()) {
						// The token is fetched before the chapter request, and the book is stored
						// locally right after the request is sent; the reply is handled later by
						// mHandler's GETWOCHAPTERLIST case.
						YbWoReadController.getInstance().getToken(fromActivity);
						this.getWoMessageHandler().GetChapterList("" + book.bookId,"1","15");
						addBookAndSync(book); // add the book to local db
						String strPrompt = "图书《" + book.getName()
								+ "》已经成功添加到书架";
						Helper.toast(fromActivity, strPrompt);
					} else {
						Helper.toast(fromActivity, "要先登录哦");
						Intent intent = new Intent(fromActivity,
								YbFragControlActivity.class);
						intent.putExtra("flg", YbFragmentId.LOGIN);
						fromActivity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 离线阅读
	YbMainFgActivity lemain = new YbMainFgActivity();

	// 离线阅读从离线搜索界面
	public void offLineReadfromsearchBook(Activity fromActivity, YbBook book) {
		// The shelf lookup uses the book's path as its URL key. The check below compares
		// fromActivity by reference with the lemain instance created in this class.
		YbBook shelfBook = getBookByUrl(book.getPath());
		if (shelfBook != null) { // 在书库中找到
			if (fromActivity != lemain) {
				Intent intent = new Intent(fromActivity, YbMainFgActivity.class);
				YbReaderData.getInstance().BackMainTabIndex = 0;
				YbMainFgActivity.self.setReadingBookUrl(book.path);
				fromActivity.startActivity(intent);
			}
		} else { // 在书库中没找到
			addBookAndSync(book);
			// The shared readingBook is cleared before the main screen starts with the new book's
			// path.
			readingBook = null;
			Intent intent = new Intent(fromActivity, YbMainFgActivity.class);
			YbReaderData.getInstance().BackMainTabIndex = 0;
			YbMainFgActivity.self.setReadingBookUrl(book.path);
			fromActivity.startActivity(intent);
		}
	}

	// 将书籍加入书架
	public void addBookToShelfFrom(final Activity fromActivity, final YbBook book) {
		this.book = book;
		this.acitivity = fromActivity;
		YbBook shelfBook = getBookById(book.getBookId());
		// A book already on the shelf skips the dialog; for a local book (classify 1) the reading
		// path is set before tab 0 is shown.
		if (shelfBook != null) {
			YbReaderData.getInstance().BackMainTabIndex = 0;
			// 跳到主界面指定阅读界面
			if (1 == book.classify) { // 本地书籍点击的时候
				YbMainFgActivity.self.setReadingBookUrl(shelfBook.getPath());
			}
			YbMainFgActivity.self.SwitchTabFrom(0);
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(fromActivity);
			alert.setTitle("")
					.setMessage("添加《" + book.getName() + "》到书架吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Non-local books follow the same login, token and
									// chapter-request path as ReadBookNow; local books are added
									// directly, and the main activity is resumed so its list is
									// redrawn.
									if (book.classify != 1) {
										try {
											if (YbReaderData.getInstance().user.isLogin()) {
												YbWoReadController.getInstance().getToken(fromActivity);
												getWoMessageHandler().GetChapterList(""+ book.bookId,"1", "15");
												addBookAndSync(book); // add the book
																// to local db
												dialog.dismiss();
												String strPrompt = "图书《" + book.getName() + "》已经成功添加到书架";
												Toast.makeText(fromActivity, strPrompt, Toast.LENGTH_LONG).show();
											} else {
												Helper.toast(fromActivity, "要先登录哦");
												Intent intent = new Intent(fromActivity, YbFragControlActivity.class);
												intent.putExtra("flg", YbFragmentId.LOGIN);
												fromActivity.startActivity(intent);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										addBookAndSync(book);
										dialog.dismiss();
										String strPrompt = "图书《" + book.getName()
												+ "》已经成功添加到书架";
										Toast.makeText(fromActivity,
												strPrompt, Toast.LENGTH_LONG).show();
										// 刷新例表
										YbReaderData.getInstance().BackMainTabIndex = 0;
										YbMainFgActivity.self.onResume();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 单击事件
									dialog.dismiss();
								}
							});
			alert.create();
			alert.setCancelable(false); // 点击Dialog外不消释Dialog框
			alert.show();
		}
	}

	public YbWoReadApi leReaderApi = null;
	YbWoReadApi getWoMessageHandler() {
		// Created once, with mHandler as its handler so every reply reaches handleMessage; all
		// callers share this instance.
		if (leReaderApi == null) {
			leReaderApi = new YbWoReadApi(null);
			leReaderApi.setHandler(mHandler);
		}
		return leReaderApi;
	}

	// 在线试读
	public void SampleReadOnline(Activity activity, YbBook book) {
		this.acitivity = activity;
		// WOREAD books get no action here.
		if (book.classify != YbBookSupplyerId.WOREAD) {
			YbBook shelfBook = getBookById(book.getBookId());
			if (shelfBook == null) {

				addBookAndSync(book);
				Helper.toast(activity,"加入书架成功！！！");
			} else {
				Helper.toast(activity,"该书已加入书架！！！");
			}
		}
	}

	public void syncYBbookShelf(YbBook book, YbBookChapter bookChapter,
			LeReadProgress readprogress) {
		// The book id is stored as a string in config as the last book read.
		YbReaderData.getInstance().shelfData.setLastBook(bookChapter.getBookId() + "");

		// 修改对应的书籍章节信息
		chapterDao.updateChapter(bookChapter);
		// 修改对应的书籍进度

		shelfDao.updateBook(book);
		this.lastReadProgress = readprogress;

		refreshBooListCache();
	}

	public String getLastBook() {
		return configDao.getlastbook();
	}

	public void setLastBook(String str) {
		configDao.setlastbook(str);
	}

	public static YbBook getAddActionBook() {
		// The same instance is returned on every call; it is created on first use with bookId
		// -100.
		if (addActionBook == null) {
			addActionBook = new YbBook();
			addActionBook.setBookId(-100);
		}
		return addActionBook;
	}

	public void removeBook(YbBook book) {
		YbBook b = shelfDao.getBookById(book.getBookId());
		b.deleteBookData();
		shelfDao.delete(book.getBookId());
	}

	private YbMessageHandler messageHandler = null;

	public YbMessageHandler getMessageHandler() {
		if (messageHandler == null)
			messageHandler = new YbMessageHandler(mHandler);
		return messageHandler;
	}

	/**
	 * handle received message and send message
	 */
	private Handler mReceivedHandler = null;
	/**
	 * Handler and command given to the latest syncShelfBook; after a sync reply is handled, an
	 * empty message with this command is sent to that handler. deleteBook leaves both values
	 * unchanged.
	 */
	private int mRespCmd = 0;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// msg.obj must not be null. Replies whose obj is "error" or "exception" are dropped,
			// and no one is notified.
			if (msg.obj.equals("error") || msg.obj.equals("exception"))
				return;

			switch (msg.what) {
			/************ 书籍列表相关消息 *****************/

			case YbMessageHandler.SyncShelfBook: {
				// A reply that arrives after logout is ignored.
				if (YbReaderData.getInstance().user.isLogin()) {
					String str = (String) msg.obj;
					System.out.println("Sync Resp:" + str);

					// book list got from mybook
					YbMessageHandler.ShelfResp ShelfRes = getMessageHandler()
							.parseSyncBookShelfMsg(msg);
					List<YbMessageHandler.BookReq> lstResult = ShelfRes.results;
					List<YbBook> listServerBook = ShelfRes.booklist;
					// The anchor is saved before the books are processed and is sent back with the
					// next sync request.
					String anchor = ShelfRes.anchor;

					// ONLY store anchor at this time
					configDao.updateanchor(anchor);

					// update/insert local book shelf from sync
					for (int i = 0; i < lstResult.size(); i++) {
						YbMessageHandler.BookReq req = lstResult.get(i);

						// Books the server reports with status 1 are stored as status -1;
						// syncShelfBook only sends books with status 0 or more, so they are not
						// uploaded again.
						YbBook book = getBookById(req.bookid);
						if (book != null && req.status == 1) {
							book.setStatus(-1);
							YbReaderData.getInstance().shelfData.shelfDao
									.updateBook(book);
						}

					}

					for (int i = 0; i < listServerBook.size(); i++) {
						YbBook book = listServerBook.get(i);

						// 新加图书
						if (!ExistBook(book.getBookId())) {
							// Books known only to the server are inserted with status -1, so they
							// too are left out of the next upload.
							book.setStatus(-1);
							shelfDao.addBook(book);
						}
					}
					
					if (listServerBook.size() > 0) {
						sort();
					}

					// Set after the inserts so the next read reloads the list with the new rows.
					refreshCache = true;
					if (mReceivedHandler != null)
						mReceivedHandler.obtainMessage(mRespCmd).sendToTarget();

				}
			}
				break;

			case YbWoReadApi.GETWOCHAPTERLIST: {
				List<YbBookChapter> chapterlist;
				try {
					// Parsing uses the book field, so that field must still hold the book whose
					// chapter list was requested.
					chapterlist = getWoMessageHandler().parseWoChapterList(
							book.getBookId(), msg);
					YbReaderData.getInstance().shelfData.chapterDao.addChapterToDB(chapterlist);
					// page 1 is stored, so the chapter screen's "load more" goes on from page 2
					book.loadtag = 1;
					// Saving the tag with the stored chapters lets the chapter screen continue
					// from the next page.
					shelfDao.updateTag(book);

					// The chapter screen opens only when at least one chapter came back, and it
					// starts from the acitivity field.
					if (chapterlist.size() > 0) {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("book", book);
						intent.putExtra("bundle", mBundle);
						intent.setClass(acitivity, YbWoChapterActivity.class);
						acitivity.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

			}

			// Reached for every message except the dropped error replies.
			super.handleMessage(msg);
		}
	};

	public void syncShelfBook(Handler h, int cmd) {
		// Reloads first, so the request reflects the database and not a stale list.
		loadData();
		mReceivedHandler = h;
		mRespCmd = cmd;

		try {
			int userId = YbReaderData.getInstance().user.getUserid();
			List<YbMessageHandler.BookReq> lstBookReq = new ArrayList<YbMessageHandler.BookReq>();
			YbMessageHandler.BookReq bookReq;

			// Only books with status 0 or more and a positive id are sent with their reading
			// position and chapter list; status -1 books and local-only ids are skipped.
			for (int i = 0; i < shelfBookList.size(); i++) {
				YbBook book = shelfBookList.get(i);
				// 添加新增书籍
				if (book.getStatus() >= 0
						&& book.getBookId() > 0) {
					bookReq = new YbMessageHandler.BookReq();
					bookReq.bookid = book.bookId;
					bookReq.status = book.getStatus();

					// add local read info here for sync
					bookReq.paragraphIndex = book.paragraphIndex;
					bookReq.charIndex = book.charIndex;
					try {
						// Example: the time is sent as 14 digits in the form yyyyMMddHHmmss; on
						// ParseException the field is left unset and the book is still sent.
						bookReq.recentTime = Helper.longToString(
								book.getRecentTime(), "yyyyMMddHHmmss");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					bookReq.curPageIndex = book.curPageIndex;
					bookReq.totalPageCount = book.totalPageCount;
					bookReq.elementIndex = book.elementIndex;
					bookReq.booklist = book.getChapterList(book.bookId);
					lstBookReq.add(bookReq);
				}
			}
			
			// Deleted rows with status 0 and a positive id are appended with only their id and
			// status.
			for (int i = 0; i < shelfDao.getBookDeleteList().size(); i++) {
				YbBook book = shelfDao.getBookDeleteList().get(i);
				if (book.getStatus() == 0 && book.getBookId() > 0) {
					bookReq = new YbMessageHandler.BookReq();
					bookReq.bookid = book.bookId;
					bookReq.status = book.getStatus();
					
					lstBookReq.add(bookReq);
				}
			}

			// The anchor is the one saved by the last handled reply.
			anchor = configDao.getanchor();
			getMessageHandler().sendSyncBookShelfMsg(userId, anchor,
					lstBookReq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same request as syncShelfBook, but for one book plus the DAO's deleted rows,
	 * without reloading the list or replacing mReceivedHandler and mRespCmd.
	 */
	public void deleteBook(YbBook syncBook) {

		try {
			int userId = YbReaderData.getInstance().user.getUserid();
			List<YbMessageHandler.BookReq> lstBookReq = new ArrayList<YbMessageHandler.BookReq>();
			YbMessageHandler.BookReq bookReq;
			YbBook book = syncBook;

			// 添加新增书籍
			if (book.getStatus() >= 0 && book.getBookId() > 0) {
				bookReq = new YbMessageHandler.BookReq();
				bookReq.bookid = book.bookId;
				bookReq.status = book.getStatus();

				// add local read info here for sync
				bookReq.paragraphIndex = book.paragraphIndex;
				bookReq.charIndex = book.charIndex;
				try {
					bookReq.recentTime = Helper.longToString(
							book.getRecentTime(), "yyyyMMddHHmmss");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				bookReq.curPageIndex = book.curPageIndex;
				bookReq.totalPageCount = book.totalPageCount;
				bookReq.elementIndex = book.elementIndex;
				bookReq.booklist = book.getChapterList(book.bookId);
				lstBookReq.add(bookReq);
			}

			for (int i = 0; i < shelfDao.getBookDeleteList().size(); i++) {
				YbBook deleted = shelfDao.getBookDeleteList().get(i);
				if (deleted.getStatus() == 0 && deleted.getBookId() > 0) {
					bookReq = new YbMessageHandler.BookReq();
					bookReq.bookid = deleted.bookId;
					bookReq.status = deleted.getStatus();

					lstBookReq.add(bookReq);
				}
			}

			anchor = configDao.getanchor();
			getMessageHandler().sendSyncBookShelfMsg(userId, anchor,
					lstBookReq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void updateProgress(LeReadProgress progress) {
		this.lastReadProgress = progress;
	}

	// 根据书籍id查找章节
	private static List<YbBookChapter> chapterlist;

	public List<YbBookChapter> getChapterListByBookId(int bookId) {
		// A negative id skips the query, so the call returns the result of the previous call,
		// which is null before any query has run.
		if (bookId >= 0) {
			chapterlist = chapterDao
					.getChapterListByBookId(bookId);
		}
		return chapterlist;
	}

	/***********************************************************************
	 * Method:makedir Description:存储相应的文件夹 Parameters:bookname @to save the nem
	 * folder Return:@path folder path
	 ***********************************************************************/
	public String makedir(String bookname) {
		/* 创建文件夹 */
		String path = YbReaderData.getInstance().DataPath + bookname;
		// Example: bookname "abc" gives DataPath + "abc". Any missing parent folders are created,
		// and the path is returned whether or not mkdirs succeeds.
		File fileSaveDir;
		fileSaveDir = new File(path);
		if (!fileSaveDir.exists())
			fileSaveDir.mkdirs();
		return path;
	}
}
