/*
 * Maintains the reader's bookshelf. Books live in a shelf table reached through ShelfDao, and
 * shelfBookList holds an in-memory copy sorted by recent time. The refreshCache flag marks that
 * copy as stale. Add and delete calls write to the DAO and set the flag, and the next read through
 * refreshBooListCache reloads the list and sorts it. The reading and adding flows store the
 * activity and book in fields, then send requests whose replies arrive on mHandler, which uses
 * those fields to open chapters, start downloads or show the chapter list. Shelf sync sends the
 * stored anchor with entries for shelf and deleted books, and stores the anchor that comes back.
 */
package com.dormezo.reader.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renrevel.lereader.LeReadProgress;
import com.dormezo.reader.Interface.BookSupplyerId;
import com.dormezo.reader.Interface.FragmentId;
import com.dormezo.reader.Interface.LeFragControlActivity;
import com.dormezo.reader.Interface.LeMessageHandler;
import com.dormezo.reader.main.LeMainFgActivity;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.util.FileUtils;
import com.dormezo.reader.view.CustomDialog;
import com.dormezo.reader.woread.WoChapterActivity;
import com.dormezo.reader.woread.WoReadApi;
import com.dormezo.reader.woread.WoReadController;
import com.dormezo.util.Helper;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * 本类用来维护书架相关的信息。
 */
public class LeShelfData {
	public int curChapterIndex = 0; // 目前是第几章

	/**
	 * Set by reply 122 to the first chapter of the response before it is opened or downloaded.
	 */
	public BookChapter bookChapter;

	/**
	 * Written only by updateProgress; nothing shown here reads it.
	 */
	public LeReadProgress lastReadProgress;

	/**
	 * Static, so every LeShelfData instance shares the one placeholder that getAddActionBook
	 * builds.
	 */
	static LeBook addActionBook = null;// 添加书toadd

	/**
	 * Starts true, so the first read through refreshBooListCache loads from the database.
	 */
	public boolean refreshCache = true; // 书架字典改变了，刷新书籍数组。

	/**
	 * Replaced as a whole on each reload, newest recent time first; callers holding the old
	 * reference keep the stale list.
	 */
	public List<LeBook> shelfBookList = new ArrayList<LeBook>();//加载书架数据，排序一遍之后，把书支数据更新到缓存

	/**
	 * book and acitivity are overwritten by ReadBookNow, addBookToShelfFrom and SampleReadOnline,
	 * and mHandler reads them when a reply arrives, so a reply is handled with the values from the
	 * latest call.
	 */
	public LeBook book;
	public Activity acitivity;
	/**
	 * Static cache behind getChapterListByBookId, shared by all instances.
	 */
	private static List<BookChapter> chapterlist;
    public  String anchor ;
   /**
    * A separately constructed instance that offLineReadfromsearchBook compares with the passed
    * activity by reference.
    */
   LeMainFgActivity lemain=new LeMainFgActivity();
	/**
	 * 重新读雕哦数据库。如果刷新缓存是real,则读数据库
	 */
	public void refreshBooListCache() {
		// The flag is cleared before loading because sort() calls refreshBooListCache again; with
		// the flag already false, that nested call returns at once instead of recursing.
		if (refreshCache) {
			refreshCache = false;
			this.shelfBookList = shelfDao.getBookShelfList();
			sort();
		}
	}

	public void loadData() {
		// Forces a database reload whatever the flag held.
		refreshCache = true;
		refreshBooListCache();
		refreshCache = false;
	}

	/**
	 * 排序
	 */
	public void sort() {
		// Reloads first if stale, which already sorts; the sort below then runs again on the
		// current list.
		refreshBooListCache();
		Collections.sort(shelfBookList, new ComparatorBook());
	}

	public void addBook(LeBook book) {
		// Only marks the cache stale, so the new book shows up on the next read, not immediately.
		book.setStatus(1);
		shelfDao.addBook(book);
		refreshCache = true;
	}

	public void addBookAndSync(LeBook book) {
		book.setStatus(1);
		shelfDao.addBook(book);
		refreshCache = true;
		// Reloads now so the sync below sees the new book; null and 0 mean no caller is notified
		// of the reply.
		refreshBooListCache();
		if (LeReaderData.getInstance().user.isLogin()) {
			syncShelfBook(null, 0);
		}
	}

	public void clearShelf() {
		// refreshCache is not set here, so shelfBookList keeps its books until another call sets
		// the flag.
		shelfDao.deleteAll();
	}

	/**
	 * 取得章节数据库操作对象，为空时重新创建
	 */
	public ChapterDao getChapterDao() {
		// The field is already built at construction, so this branch runs only after chapterDao
		// has been set to null.
		if (chapterDao == null) {
			chapterDao = new ChapterDao(dbHelper.getSqldb());
		}

		return chapterDao;
	}

	/**
	 * Field initializers run in textual order, so dbHelper is set before the three DAOs below open
	 * it.
	 */
	DBHelper dbHelper = DBHelper.getInstance();
	public ShelfDao shelfDao = new ShelfDao(dbHelper.getSqldb());
	public ConfigDao configDao = new ConfigDao(dbHelper.getSqldb());
	public ChapterDao chapterDao = new ChapterDao(dbHelper.getSqldb());

	public void delBook(LeBook book) {
		// Positive ids get status 0 before the DAO call; the sync passes send entries whose status
		// is 0 as deletions. For id 0 the local file is also removed; a negative id such as the
		// placeholder's -100 returns before the file deletion and before any server call.
		if (book.bookId > 0) {
			book.setStatus(0);
			refreshCache = true;
			shelfDao.deleteBook(book);

			refreshBooListCache();
		} else {
			shelfDao.deleteBook(book);
			if(book.bookId<0){
				return;
			}
			Helper.deleteFile(book.getLocalBookfile());
		}
		// Logged-in users also report the book to the server through deleteBook.
		if (LeReaderData.getInstance().user.isLogin()){
			deleteBook(book);
		}
	}

	public void delBook(int index, LeBook book) {
		// Both branches run the same steps, so the result does not depend on index.
		if (index > 0) {
			shelfDao.delete(book.bookId);
			Helper.deleteFile(book.getLocalBookfile());

		} else {
			shelfDao.delete(book.bookId);
			Helper.deleteFile(book.getLocalBookfile());

		}
		if (LeReaderData.getInstance().user.isLogin())
			syncShelfBook(null, 0);
	}

	/**
	 * 得到书的数量
	 * 
	 * @return int
	 */
	public int getBookCount() {
		refreshBooListCache();
		// One more than the shelf size for the trailing add-book slot: three books give a count of
		// 4.
		return shelfBookList.size() + 1;
	}

	/**
	 * 得到书，根据index在shelfBookList中的位置
	 * 
	 * @param index
	 * @return LeBook
	 */
	public LeBook getBook(int index) {
		refreshBooListCache();
		// The bound is the DAO row count, not the list size: with three books, index 3 returns the
		// placeholder with id -100.
		return index >= shelfDao.getCount() ? getAddActionBook() : shelfBookList
				.get(index);
	}

	public LeBook getBookById(int id) {
		return shelfDao.getBookById(id);
	}

	/**
	 * 判断本书是否存在
	 * 
	 * @param id
	 * @return true or false
	 */
	public boolean ExistBook(int id) {
		return getBookById(id) != null;
	}
	/**
	 * 查找书籍是否存在
	 * 
	 * @param strFile
	 * @return boolean
	 */
	public boolean ExistBook(String strFile) {
		return getBookByFile(strFile) != null;
	}
	

	// ------------------------------------------------------

	/**
	 * 根据url查找book
	 * 
	 * @param strUrl
	 * @return LeBook
	 */
	public LeBook getBookByUrl(String strUrl) {
		return shelfDao.getBookByUrl(strUrl);
	}

	/**
	 * 查找对应的book数据
	 * 
	 * @param strFile
	 *            按文件路径查找
	 * @return LeBook
	 */
	public LeBook getBookByFile(String strFile) {
		// A null path returns null without querying the DAO.
		return (strFile != null) ? shelfDao.getBookByFile(strFile) : null;
	}

	
	public LeBook getBookByName(String name) {
		return (name != null) ? shelfDao.getBookByName(name) : null;
	}
	/**
	 * 立即阅读
	 * 
	 * @param activity
	 * @param book
	 *            void
	 */
	public void ReadBookNow(Activity activity, LeBook book) {
		// Stored so the reply handler can open chapters for this book in this activity.
		this.book=book;
		acitivity = activity;
		if (book.classify != BookSupplyerId.WOREAD) {//判断是否为沃易读的书籍
			LeBook shelfBook = getBookById(book.getBookId());

			// A new book is added and synced; smoothReadBook is cleared and readable chapters are
			// requested, and reply 121 opens them.
			if (shelfBook == null) {
				addBookAndSync(book);// 添加进书架
				LeReaderData.smoothReadBook = null;
				try {
					getMessageHandler().sendGetReadChapter(book);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}else{
			Helper.toast(activity, "该书已架入书架！！！");// 已经添加进书架
			// Uses the singleton's shelfData DAO, not this instance's field; an empty list
			// triggers a request for readable chapters.
			List<BookChapter> chapterlist = LeReaderData.getInstance().shelfData.chapterDao.getChapterListByBookId(book.getBookId());
			if (chapterlist.size() != 0) {
				ChapterController.openChapter(activity, chapterlist, book);
			} else {
				try {
					getMessageHandler().sendGetReadChapter(book);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return;
			}
		}else{//沃易读书籍
			acitivity = activity;
			// A WOREAD book already on the shelf just switches the main screen to tab 0.
			if (getBookById(book.getBookId()) != null) {// 判断该书是否已经添加进书架
				LeReaderData.getInstance().BackMainTabIndex=0;
				LeMainFgActivity.self.SwitchTabFrom(0);
				
			} else {
				try {

					if (LeReaderData.getInstance().user.isLogin()) {
						
						// The chapter list request goes out before the book is added, and its
						// reply (code 1130) opens WoChapterActivity for the book stored in the
						// field.
						WoReadController.getInstance().getToken(activity);
						getWoMessageHandler().GetChapterList(book.bookId+"", "1", "15");
						
						addBookAndSync(book);// 添加进书架
						String strPrompt = "图书" + "《" + book.getName() + "》"
								+ "已经成功添加到书架";
						Helper.toast(activity, strPrompt);
						return;
					
					} else {
						Helper.toast(activity, "要先登录哦");
						Intent intent = new Intent(activity,
								LeFragControlActivity.class);
						intent.putExtra("flg", FragmentId.LOGIN);
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 从线上搜索书籍进入 离线阅读
	 */
	public void offLineReadfromsearchBook(Activity getactivity, LeBook book) {
		// The search result's path is looked up as a shelf URL.
		LeBook Book = getBookByUrl(book.getPath());

		if (Book != null) {

			// When the book is found and the activity is the lemain instance, nothing happens.
			if (getactivity != lemain) {
				Intent intent = new Intent(getactivity, LeMainFgActivity.class);
					LeReaderData.getInstance().BackMainTabIndex = 0;//0为应该打开的书架界面
					
					LeMainFgActivity.self.setReadingBookUrl(book.path);

				getactivity.startActivity(intent);
			}

		} else {

			// A missing book is added and synced before the main activity is started on the shelf
			// tab with its URL.
			addBookAndSync(book);
			LeReaderData.smoothReadBook = null;
			Intent intent = new Intent(getactivity, LeMainFgActivity.class);
			LeReaderData.getInstance().BackMainTabIndex = 0;//0为应该打开的书架界面
			LeMainFgActivity.self.setReadingBookUrl(book.path);

			getactivity.startActivity(intent);

		}
	}
	/**
	 * 将该书籍添加入书架，并且同步到服务器
	 * 
	 * @param activity
	 * @param book
	 *            void
	 */
	public void addBookToShelfFrom(Activity activity, LeBook book) {
		this.book=book;
		acitivity=activity;
		LeBook shelfbook = getBookById(book.getBookId());

		// A book already on the shelf only switches to tab 0; for classify 1 the shelf copy's path
		// is also passed as the reading URL.
		if (shelfbook != null) {//判断该书是否已经添加进了书架
			LeReaderData.getInstance().BackMainTabIndex = 0;//0为应该打开的书架界面
			if(book.classify==1){
				LeMainFgActivity.self.setReadingBookUrl(shelfbook.getPath());
				}
			
			LeMainFgActivity.self.SwitchTabFrom(0);
		} else {

			AlertDialog.Builder alert = new AlertDialog.Builder(activity);

			alert
					.setTitle("")
					.setMessage("添加《" + book.getName() + "》到书架吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Classify 1 books are added directly and the main screen is
									// refreshed through onResume; any other classify goes through
									// the login-gated WoRead flow.
									if(book.classify==1){
									addBookAndSync(book);// 添加进书架
									dialog.dismiss();
									String strPrompt = "图书" + "《" + book.getName() + "》"
											+ "已经成功添加到书架";
									Toast.makeText(activity, strPrompt, Toast.LENGTH_LONG).show();
									LeReaderData.getInstance().BackMainTabIndex=0;
									LeMainFgActivity.self.onResume();
									}else{
									try {

										if (LeReaderData.getInstance().user.isLogin()) {
										WoReadController.getInstance().getToken(activity);
										getWoMessageHandler().GetChapterList(book.bookId+"", "1", "15");
										addBookAndSync(book);// 添加进书架
										dialog.dismiss();
										String strPrompt = "图书" + "《" + book.getName() + "》"
												+ "已经成功添加到书架";
										Toast.makeText(activity, strPrompt, Toast.LENGTH_LONG).show();
									} else {
										Helper.toast(activity, "要先登录哦");
										Intent intent = new Intent(activity,
												LeFragControlActivity.class);
										intent.putExtra("flg", FragmentId.LOGIN);
										activity.startActivity(intent);
									}
									} catch (Exception e) {
										
										e.printStackTrace();
									}}
									
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
			alert.create();
			// The builder is not cancelable and show() builds the dialog shown, so only the two
			// buttons close it.
			alert.setCancelable(false);
			alert.show();

		}

	}
	WoReadApi getWoMessageHandler() {
		// Created lazily and wired to mHandler, so WoRead replies arrive at case 1130.
		if (leReaderApi == null) {
			leReaderApi = new WoReadApi(null);
			leReaderApi.setHandler(mHandler);

		}
		return leReaderApi;
	}

	public WoReadApi leReaderApi=null;
	/**
	 * 阅读书籍。书已在书架中时询问是否继续阅读：继续则打开本地章节，或下载、请求章节；
	 * 否则重新请求可读章节。书不在书架中时直接向服务器请求可读章节。
	 * 
	 * @param activity
	 * @param book
	 */
	public void SampleReadOnline(Activity activity, LeBook book) {
		acitivity = activity;
		LeBook shelfBook = getBookById(book.bookId);
		this.book = book;

		if (shelfBook != null) {
			// From here on the shelf copy is used, so saved progress such as charIndex applies.
			this.book = shelfBook;
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					activity);
			customBuilder.setMessage("该书以架入书架，是否继续阅读");
			customBuilder
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
							// The "no" branch uses the book argument, not the shelf copy, and asks
							// again for readable chapters.
							LeReaderData.smoothReadBook = book;
							try {
								getMessageHandler().sendGetReadChapter(book);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			customBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					List<BookChapter> chapterlist = LeReaderData.getInstance().shelfData.chapterDao.getChapterListByBookId(shelfBook.getBookId());
					// With no local chapters, a chapter request is sent only when the network is
					// up; otherwise only a toast is shown.
					if (chapterlist.size() == 0) {
						try {
							if (Helper.isNetworkConnected(activity)) {
								FileUtils.getNetWork(activity);
								getMessageHandler().sendGetChapter(book);

							} else {

								Helper.toast(activity, "请检查网络！！！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// The local list is published globally, written back to the database and
						// the shelf reloaded before a chapter is chosen.
						LeReaderData.chapterList = chapterlist;
						LeReaderData.getInstance().shelfData.chapterDao.addChapterToDB(chapterlist);
						LeReaderData.getInstance().shelfData.loadData();
						BookChapter bookchapter;
						// charIndex is treated as 1-based: charIndex 3 selects chapterlist.get(2)
						// and starts the controller at 3; 0 selects the first chapter and starts
						// at 1.
						if (shelfBook.getCharIndex() == 0) {
							bookchapter = chapterlist.get(0);

						} else {
							bookchapter = chapterlist.get(shelfBook
									.getCharIndex() - 1);
						}

						if (bookchapter.getChapterUrl() == null) {// 章节还没有地址，重新请求可读章节
							LeReaderData.smoothReadBook = book;
							try {
								getMessageHandler().sendGetReadChapter(book);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						else {
							if (bookchapter.localChapterfilePath == null) {// 本章未缓存，先下载

								if (Helper.isNetworkConnected(activity)) {

									ChapterDownload chapterd = new ChapterDownload(
											activity, chapterlist, shelfBook);
									chapterd.startDownload(bookchapter, null);// 下载

								} else {
									Helper.toast(activity, "请检查网络！！！");
								}

							} else {

								LeReadProgress readProgress = ChapterController
										.getLeReadProgress(bookchapter);
								ChapterController chapterController;
								if (shelfBook.getCharIndex() == 0) {
									chapterController = new ChapterController(
											chapterlist, 1, shelfBook);
								} else {
									chapterController = new ChapterController(
											chapterlist,
											shelfBook.getCharIndex(), shelfBook);
								}
								// A chapter with nonzero isFree goes through the purchase check;
								// otherwise the book opens at the saved progress.
								if (bookchapter.isFree != 0) {
									chapterController.isBuyChapter(activity,
											book, bookchapter);

								} else {
									chapterController.openbook(activity,
											shelfBook.name, readProgress);
								}

							}
						}
					 }
				 }
			 });
			Dialog dialog = customBuilder.create();
			dialog.show();

		} else {
			// A book not on the shelf is read without being added; smoothReadBook keeps it for the
			// reply.
			LeReaderData.smoothReadBook = book;
			try {
				getMessageHandler().sendGetReadChapter(book);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 获得上一个阅读的书籍
	 * 
	 * @return String
	 */
	public String getLastBook() {
		return configDao.getlastbook();
	}

	/**
	 * 设置最后阅读的书籍
	 * 
	 * @param lastBook
	 *            void
	 */
	public void setLastBook(String lastBook) {
		configDao.setlastbook(lastBook);
	}

	// ------------------------------------------------------

	// 得到添加书籍操作。不能比id重，所以置id置为-100
	/**
	 * 得到添加书籍
	 * 
	 * @return LeBook
	 */
	public static LeBook getAddActionBook() {
		// Created once and reused; the negative id makes delBook return before any file or server
		// step.
		if (addActionBook == null) {
			addActionBook = new LeBook();
			addActionBook.setBookId(-100);
		}
		return addActionBook;
	}

	/**
	 * 删除图书，同时从数据库中删除
	 * 
	 * @param book
	 */
	public void removeBook(LeBook book) {
		// The book must be on the shelf, since the looked-up row is used directly to delete its
		// data before the row itself is deleted.
		LeBook bk = shelfDao.getBookById(book.getBookId());

		bk.deleteBookData();
		shelfDao.delete(book.getBookId());
	}

	private LeMessageHandler messageHandler = null;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 107:// 同步书架返回
				// Sync replies are ignored once the user has logged out.
				if (!LeReaderData.getInstance().user.isLogin()) {
					break;
				}
				String strOut = (String) msg.obj;
				System.out.println("Sync Resp:" + strOut);
				LeMessageHandler.ShelfResp resp = getMessageHandler()
						.parseSyncBookShelfMsg(msg);
				List<LeMessageHandler.BookReq> lstResult = resp.results;
				List<LeBook> listServerBook = resp.booklist;
				String anchor=  resp.anchor;
				// The returned anchor is stored and sent with the next sync or delete request.
				configDao.updateanchor(anchor);
                	// For each result entry with status 1 whose book is local, the book's status
                	// becomes -1; syncShelfBook only sends books with status 0 or more, so these
                	// drop out of later requests.
                	for (int i = 0; i < lstResult.size(); ++i) {
                		LeMessageHandler.BookReq breq = lstResult.get(i);
                		LeBook book = getBookById(breq.bookid);
						if (book != null) {
							if (breq.status == 1) {
								book.setStatus(-1);
							LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
						}
						}
					}
					//如果服务器有本地没有，则在本地增加相应内容
						for (int i = 0; i < listServerBook.size(); ++i) {
							LeBook bk = listServerBook.get(i);
							if (!ExistBook(bk.getBookId())) {
								bk.setStatus(-1);
								shelfDao.addBook(bk);
							}
						}
						// Sorting only when the server sent books; the flag set next still forces
						// a reload on the following read.
						if (listServerBook.size() > 0) {
							LeShelfData.this.sort();
						}
						refreshCache = true;
						// Notifies the handler given to the latest syncShelfBook call, using that
						// call's command code.
						if (mReceivedHandler != null) {
							mReceivedHandler.obtainMessage(mRespCmd).sendToTarget();
						}
				break;
				
			case 121:// 取得可读章节返回
				List<BookChapter> chapterlist = null;
				try {
					 chapterlist = getMessageHandler().parseChapter(msg);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// On a parse failure the method returns, skipping super.handleMessage.
					return;
				}
				for(int i=0;i<chapterlist.size();i++){
					LeReaderData.getInstance().shelfData.chapterDao.updateChapter(chapterlist.get(i));
				}
				
				// Chapters are updated one by one first; an empty reply opens nothing.
				if(chapterlist.size()==0){return;}
				LeReaderData.chapterList = chapterlist;
				// Opens with the activity and book stored by the latest read call.
				ChapterController.openChapter(acitivity,
						LeReaderData.chapterList,book);
				

				break;	
		case 122:// 取得章节返回
	
			try {
				List<BookChapter> chapterlist1 = getMessageHandler().parseChapter(msg);
				for(int i=0;i<chapterlist1.size();i++){
					LeReaderData.getInstance().shelfData.chapterDao.updateChapter(chapterlist1.get(i));
				}
				if(chapterlist1.size()==0){return;}
				LeReaderData.chapterList = chapterlist1;
				LeReaderData.getInstance().shelfData.chapterDao.addChapterToDB(chapterlist1);
				LeReaderData.getInstance().shelfData.loadData();
				// Always opens the first chapter of the response, so the controller starts at
				// chapter number 1.
				bookChapter  =  chapterlist1.get(0);
				// A chapter with a local file opens at its saved progress; otherwise it is
				// downloaded.
				if (bookChapter.localChapterfilePath!=null) {// 本地已有章节文件，直接打开
					LeReadProgress readProgress = ChapterController
							.getLeReadProgress(bookChapter);
					ChapterController chapterController = new ChapterController(
							chapterlist1, 1, book);
					chapterController.openbook(acitivity, book.name,
							readProgress);
					
				} else {// 本地没有章节文件，联网下载
					// Without a network nothing is shown, unlike SampleReadOnline, which shows a
					// toast.
					if (Helper.isNetworkConnected(acitivity)) {
					ChapterDownload chapterd = new ChapterDownload(acitivity, chapterlist1, book);
					chapterd.startDownload(bookChapter, null);// 下载
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		

			break;
		case 1130:// 沃易读章节目录返回
			try {
				// Parsed under the stored book's id and saved; the screen starts only if the list
				// is non-empty, with the book serialized under "book" inside the "bundle" extra.
				List<BookChapter> list = getWoMessageHandler()
						.parseWoChapterList(book.getBookId(), msg);
				LeReaderData.getInstance().shelfData.chapterDao.addChapterToDB(list);
				if(list.size()>0){
				Intent intent  = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", book);
				intent.putExtra("bundle", bundle);
				intent.setClass(acitivity, WoChapterActivity.class)	;
				acitivity.startActivity(intent);
				}
				} catch (JSONException e) {
				e.printStackTrace();
				
				}
			
			break;
			
		}

			// Reached only by cases that end with break, and by unmatched codes.
			super.handleMessage(msg);
		}
	};

	/**
	 * Created once with mHandler, so every request sent through it replies to the switch above.
	 */
	public LeMessageHandler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new LeMessageHandler(mHandler);

		}
		return messageHandler;
	}

	// 同步书架
	private Handler mReceivedHandler = null;
	private int mRespCmd = 0;

	public void syncShelfBook(Handler focusHandler, int cmd) {

		// Reloads first so the request reflects the database, not a stale list.
		loadData();
		this.mReceivedHandler = focusHandler;
		this.mRespCmd = cmd;

		try {
			int userid = LeReaderData.getInstance().user.getUserid();
			List<LeMessageHandler.BookReq> lstBookReq = new ArrayList<LeMessageHandler.BookReq>();

			for (int i = 0; i < shelfBookList.size(); ++i) {
				LeBook book = shelfBookList.get(i);

				// Only books with status 0 or more and a positive id are sent, which excludes the
				// placeholder (-100) and books marked -1 by a sync reply.
				if (book.getStatus() >= 0 && book.getBookId() > 0) {

					LeMessageHandler.BookReq bookreq = new LeMessageHandler.BookReq();
					bookreq.bookid = book.bookId;
					bookreq.status = book.getStatus();
					bookreq.paragraphIndex = book.paragraphIndex;
					bookreq.charIndex = book.charIndex;
					try {
						// The recent time is sent as yyyyMMddHHmmss text; on a ParseException the
						// field stays unset and the entry is still sent.
						bookreq.recentTime = Helper.longToString(
								book.getRecentTime(), "yyyyMMddHHmmss");
					} catch (ParseException e) {

						e.printStackTrace();
					}
					bookreq.curPageIndex = book.curPageIndex;
					bookreq.totalPageCount = book.totalPageCount;
					bookreq.elementIndex = book.elementIndex;
					
					bookreq.booklist = book.getChapterList(book.bookId);

					lstBookReq.add(bookreq);
				}
			}

			// Deleted books go as bare id-and-status entries, again only with status 0 and a
			// positive id.
			for (int i = 0; i < shelfDao.getBookDeleteList().size(); ++i) {
				LeBook book = shelfDao.getBookDeleteList().get(i);

				if (book.getStatus() == 0 && book.getBookId() > 0) {

					LeMessageHandler.BookReq bookreq = new LeMessageHandler.BookReq();
					bookreq.bookid = book.bookId;
					bookreq.status = book.getStatus();

					lstBookReq.add(bookreq);
				}
			}
			anchor=configDao.getanchor();
			getMessageHandler().sendSyncBookShelfMsg(userid,anchor, lstBookReq);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	// 服务器删除书籍
		public void deleteBook(LeBook book) {

			try {
				int userid = LeReaderData.getInstance().user.getUserid();
				List<LeMessageHandler.BookReq> lstBookReq = new ArrayList<LeMessageHandler.BookReq>();
					if (book.getStatus() >= 0 && book.getBookId() > 0) {
							LeMessageHandler.BookReq bookreq = new LeMessageHandler.BookReq();
							bookreq.bookid = book.bookId;
							bookreq.status = book.getStatus();
							bookreq.paragraphIndex = book.paragraphIndex;
							bookreq.charIndex = book.charIndex;
							try {
								bookreq.recentTime = Helper.longToString(
										book.getRecentTime(), "yyyyMMddHHmmss");
							} catch (ParseException e) {
		
								e.printStackTrace();
							}
							bookreq.curPageIndex = book.curPageIndex;
							bookreq.totalPageCount = book.totalPageCount;
							bookreq.elementIndex = book.elementIndex;
					
							bookreq.booklist = book.getChapterList(book.bookId);
		
							lstBookReq.add(bookreq);
						}
				
				for (int i = 0; i < shelfDao.getBookDeleteList().size(); ++i) {
					LeBook deleted = shelfDao.getBookDeleteList().get(i);
					if (deleted.getStatus() == 0 && deleted.getBookId() > 0) {
						LeMessageHandler.BookReq bookreq = new LeMessageHandler.BookReq();
						bookreq.bookid = deleted.bookId;
						bookreq.status = deleted.getStatus();//此处更新书籍的status	
						lstBookReq.add(bookreq);
					}
				}
				
				anchor=configDao.getanchor();
				getMessageHandler().sendSyncBookShelfMsg(userid,anchor, lstBookReq);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	/**
	 * Orders by recent time, newest first: 200 sorts before 100, and equal times return 0;
	 * comparing rather than subtracting keeps the result in int range.
	 */
	public class ComparatorBook implements Comparator<Object> {

		@Override
		public int compare(Object arg0, Object arg1) {
			LeBook book0 = (LeBook) arg0;
			LeBook book1 = (LeBook) arg1;
			return book0.getRecentTime() < book1.getRecentTime() ? 1
					: (book0.getRecentTime() > book1.getRecentTime() ? -1 : 0);
		}
	}

	//更新上次阅读进度
	public void updateProgress(LeReadProgress readProgress) {
		lastReadProgress = readProgress;
	}

	public List<BookChapter> getChapterListByBookId(int bookid) {
		// A negative id skips the query and returns the previous static list, which is null if
		// none has been loaded.
		if (bookid >= 0) {
			List<BookChapter> chapter = chapterDao
					.getChapterListByBookId(bookid);

			chapterlist = chapter;
		}
		return chapterlist;
	}
	
	public String  makedir(String bookname){
		// DataPath and the name are joined directly; mkdirs also creates missing parents, and the
		// path is returned whether or not creation succeeded.
		String path = LeReaderData.getInstance().DataPath + bookname;
		File fileSaveDir = new File(path);
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		return path;
	}

}
