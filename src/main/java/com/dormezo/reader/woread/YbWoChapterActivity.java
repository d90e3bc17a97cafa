/*
 * Shows a book's chapter list and also serves as the chapter source for the text reader.
 * ChapterList fills the list from stored chapters. Pulling down or reaching the end runs loadData,
 * whose worker thread asks YbWoReadApi for the next page of 15 chapters. The API answers on
 * mHandler, which stores the page and posts message 101 to handler so the page is appended on
 * screen. Tapping a row calls getChapterAndOpen, which either opens a stored chapter file at once
 * or requests the text online; mHandler handles the token, binding, purchase and content replies.
 * openbook registers this activity as the TxtReader callback, so the reader later calls
 * notifyProgress, getNextChapter and getPreChapter, which step through chapterlist using the
 * static currentPosition and wochapter.
 */
package com.dormezo.reader.woread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrevel.lereader.LePluginBase;
import com.renrevel.lereader.LePluginCallback;
import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;
import com.renrevel.textreader.TxtReader;
import com.renrevel.textreader.activity.SlidingsActivity;
import com.umeng.analytics.MobclickAgent;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.data.YbShelfData;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.AutoListView;
import com.dormezo.util.AESEncryptor;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class YbWoChapterActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener ,LePluginBase,LePluginCallback {
	private AutoListView mediaListView;
	/**
	 * Static, so the list, book, current chapter and position outlive the activity instance and
	 * stay visible to the reader callbacks. chapterlist is the same list object the adapter shows,
	 * so handler changes it in place with clear and addAll.
	 */
	private static List<YbBookChapter> chapterlist;
	/**
	 * Last page parsed by mHandler; handler case 101 appends it to chapterlist.
	 */
	private static List<YbBookChapter> newlist = new ArrayList<YbBookChapter>();
	private static YbBook book ;
	public static int currentPosition =0;
	/**
	 * Page asked for by getData, read again by mHandler when the reply arrives so it can be saved
	 * as the book's load tag.
	 */
	private static  int chapterPage;
	private  YbWoChapterAdapter chapterAdapter;
	public static YbWoChapterActivity self;
	public YbWoReadApi leReaderApi= null;
	private static YbBookChapter wochapter;
	/**
	 * Set by getChapterAndOpen; when not null, downloaded chapter text goes to this listener
	 * instead of opening a new reader.
	 */
	NewChapterListener chapterListener = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yb_fragment_chapter);
		ChapterList();
	}
	public void ChapterList() {
		// Without a "bundle" extra nothing is bound and the list stays empty.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle!=null) {
			book =(YbBook) bundle.getSerializable("book");
			if (book==null) {
				// Without a serialized book, the book of the chapter last saved in
				// YbReaderData.wochapter is used, which mHandler stores before a purchase request.
				book = YbReaderData.getInstance().shelfData.getBookById(YbReaderData.wochapter.bookId);
			}
			TextView bookname  = (TextView) findViewById(R.id.bookname);
			bookname.setText(book.getName());
			chapterlist =  book.getChapterList(book.bookId);
			mediaListView = (AutoListView) findViewById(R.id.medialist);
			chapterAdapter = new YbWoChapterAdapter(this, chapterlist, book.getLocalBookfile(), mediaListView);
			mediaListView.setOnRefreshListener(this);
			mediaListView.setOnLoadListener(this);
			mediaListView.setAdapter(chapterAdapter);
			mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The click position runs one ahead of the list index, so tapping position 3
					// opens chapterlist[2]; currentPosition keeps the raw position for
					// getNextChapter and getPreChapter.
					wochapter = chapterlist.get(position-1);
					YbWoChapterActivity.currentPosition = position;
					getChapterAndOpen(wochapter , null);							
				}
			});
		} 
	}
	@Override
	public void onLoad() {
		loadData(1);
	}
	@Override
	public void onRefresh() {
		loadData(0);
	}
	/**
	 * what is 0 for refresh and 1 for load more; it becomes the message code after a 700 ms pause
	 * on a new thread.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// handler was created on the main thread, so this message is handled there and may
				// touch views.
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = getData();
				handler.sendMessage(msg);
			}
		}).start();
	}
		/**
		 * Runs on the worker thread. The load tag holds the last page fetched, so the next page is
		 * tag+1, with 15 chapters per page. totalPageCount holds the book's chapter count, so 47
		 * chapters are pages 1 to 4. The chapters arrive later as message 1130.
		 */
		public List<YbBookChapter> getData() {		
			chapterPage = YbReaderData.getInstance().shelfData.shelfDao.getLoadTag(book);
			List<YbBookChapter> temps;
			chapterPage++;
			if ((chapterPage - 1) * 15 < book.totalPageCount) {
				try {
					getWoMessageHandler().GetChapterList(String.valueOf(book.bookId), String.valueOf(chapterPage) , "15");
				} catch (Exception e) {
					e.printStackTrace();
				}
				temps= chapterlist;
			} else 
				temps = null;
			return temps;
		}
		private Handler handler = new Handler() {
			
			public void handleMessage(Message msg) {
				// Case 0 reloads the stored chapters, case 101 appends the last fetched page, and
				// case 1 only ends the loading footer.
				switch (msg.what) {
				case 0:
					mediaListView.onRefreshComplete();
					chapterlist.clear();
					chapterlist.addAll(book.getChapterList(book.bookId));
					break;

				case 1:
					mediaListView.onLoadComplete();
					break;
				case 101:
					// Message 1 may already have closed the loading footer, so it is closed only
					// if still loading.
					if (mediaListView.isLoading) 
						mediaListView.onLoadComplete();
					chapterlist.addAll(newlist);
					break;
				default:
					break;
				}
				// Runs for every message code, so the list size and views stay in step with
				// chapterlist.
				mediaListView.setResultSize(chapterlist.size());
				chapterAdapter.notifyDataSetChanged();
			}
		};
		/**
		 * Creates the API once and routes all its replies to mHandler; every request in this class
		 * goes through it.
		 */
		YbWoReadApi getWoMessageHandler() {
			if (leReaderApi == null) {
				leReaderApi = new YbWoReadApi(null);
				leReaderApi.setHandler(mHandler);
			}
			return leReaderApi;
		}
		public Handler  mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case YbWoReadApi.GETWOCHAPTERLIST: // 章节列表返回
						try {
							List<YbBookChapter> chapterlist = getWoMessageHandler().parseWoChapterList(book.getBookId() , msg);
							// chapterPage still holds the page getData asked for, so storing it as
							// loadtag makes the next getData ask for the page after it.
							book.loadtag = chapterPage;
							YbReaderData.getInstance().shelfData.shelfDao.updateTag(book);
							newlist=chapterlist;
							YbReaderData.getInstance().shelfData.getChapterDao().addChapterToDB(chapterlist);
							YbReaderData.getInstance().shelfData.refreshBooListCache();
							// Tag, memory list, database and cache are all updated before message
							// 101 appends the page on screen.
							handler.obtainMessage(101).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case YbWoReadApi.GETAccessToken: // 获取token
						try {
							getWoMessageHandler().parseAccessToken(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Helper.toast(YbWoChapterActivity.this, "请选择您要读取的章节");
						break;
					case YbWoReadApi.GETBuyBook: // 授权回调url
						String url = (String) msg.obj;
						Intent intent = new Intent(YbWoChapterActivity.this, YbWoWebConnect.class);
						intent.putExtra("url", url);
						intent.putExtra("chapter", wochapter);
						// The activity is started from the application context, which needs
						// FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);
						break;
					case YbWoReadApi.GETPhoneBindStatus: // 绑定状态返回
						try {
							// A bound phone leads to a purchase request for wochapter; otherwise a
							// bind request is sent, whose reply comes back as GETPhoneBind with a
							// page URL.
							if (getWoMessageHandler().parseBindStatus(msg))
							{
								// Stored so ChapterList can find the book again when the activity
								// is reopened without one.
								YbReaderData.wochapter = wochapter;
								getWoMessageHandler().GETBuyBook(String.valueOf(wochapter.getBookId()), String.valueOf(wochapter.getChapterId()),
										String.valueOf(wochapter.getVolumeallindex()), String.valueOf(wochapter.getChapterNum()),
										"http://m.reader.example/index?model=mfront_book&action=buyBook");
							}
							else
								getWoMessageHandler().GETPhoneBind();
						} catch (JSONException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case YbWoReadApi.GETPhoneBind: // 打开网页
						String strurl = (String) msg.obj;
						Intent bindIntent = new Intent(YbWoChapterActivity.this, YbWebConnect.class);
						bindIntent.putExtra("url", strurl);
						bindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(bindIntent);
						break;
					case YbWoReadApi.GETContentText: // 章节内容返回
						try {
							// A response without "innercode" reads it as "". A response that is
							// not JSON is dropped in the catch block.
							JSONObject joResp = new JSONObject((String) msg.obj);
							if (joResp.has("code")) {
								String code = joResp.getString("code");
								String innercode=joResp.optString("innercode");
								// Code "0000" saves and opens the chapter; "9999" with innercode
								// "1008" starts the purchase of the same chapter; any other code
								// does nothing.
								if (code != null) {
									if (code.equals("0000")) {
										// This local book hides the static field; openbook later
										// works on the static one.
										YbBook  book = YbReaderData.getInstance().shelfData.getBookById(wochapter.bookId);
										String bookpath = YbReaderData.getInstance().shelfData.makedir(book.getName());
										// Chapter text is written to <book dir>/<chapter
										// name>.txt. That same path is stored on the chapter and
										// the book; the reader gets its readable copy.
										getWoMessageHandler().parseChapterContent(YbWoChapterActivity.this, bookpath+ "/", wochapter.getChapterName(), msg); 
										wochapter.setLocalChapterfilePath(bookpath + "/" + wochapter.getChapterName() + ".txt");								
										File fl = readable(bookpath +"/"+ wochapter.getChapterName()+".txt");
										book.setLocalBookfile(bookpath + "/" + wochapter.getChapterName() + ".txt");
										book.setLastreadchapter( bookpath + "/" + wochapter.getChapterName() + ".txt");
										YbReaderData.getInstance().shelfData.shelfDao.updateBook(book);													
										YbReaderData.getInstance().shelfData.chapterDao.upDateChapterLocalPath(wochapter);
										YbReaderData.getInstance().shelfData.setLastBook(book.getBookId()+"");
										final LeReadProgress readProgress = new LeReadProgress();
										YbReaderData.getInstance().shelfData.lastReadProgress = readProgress;
										readProgress.setFile(fl);
										readProgress.setChapterName(wochapter.getChapterName());
										readProgress.setCurProgress("0");
										// A listener from getNextChapter or getPreChapter receives
										// the progress, starting at "0"; without one a new reader
										// is opened.
										if(chapterListener != null){
											chapterListener.chapterReady(readProgress);
										}else{
												openbook(YbWoChapterActivity.this , wochapter.getChapterName() , readProgress );
											}
									}else if(code.equals("9999") && innercode.equals("1008")){
										try {
											YbReaderData.wochapter = wochapter;
											getWoMessageHandler().GETBuyBook(String.valueOf(wochapter.getBookId()), String.valueOf(wochapter.getChapterId()),
													String.valueOf(wochapter.getVolumeallindex()), String.valueOf(wochapter.getChapterNum()),
													"http://m.reader.example/index?model=mfront_book&action=buyBook");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}
			};
		};
		/**
		 * Each call first asks YbWoReadController for a token, then decides by the stored chapter
		 * record whether to read from disk or request the text online.
		 */
		public void getChapterAndOpen(YbBookChapter chapter, NewChapterListener listener){
			YbWoReadController.getInstance().getToken(this);
			YbBook book = YbReaderData.getInstance().shelfData.getBookById(chapter.bookId);
			YbBookChapter chapter_native = YbReaderData.getInstance().shelfData.chapterDao.getChapterByid(chapter.getChapterId() );
			if(chapter_native.localChapterfilePath == null){
				try {
					if(Helper.isNetworkConnected(YbWoChapterActivity.this))
					{
						// The listener is kept only when a request is actually sent, for use when
						// the GETContentText reply arrives.
						chapterListener = listener;
						getWoMessageHandler().GETContentText(chapter);
					}else{
						Toast.makeText(getApplicationContext() , "请检查网络连接！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				LeReadProgress readprogress =  new LeReadProgress();
				File  fl = readable(chapter_native.localChapterfilePath);
				book.setLocalBookfile(chapter_native.localChapterfilePath);
				book.setLastreadchapter(chapter_native.localChapterfilePath);
				YbReaderData.getInstance().shelfData.shelfDao.updateBook(book);
				readprogress.file = fl;
				readprogress.chapterName = chapter_native.chapterName;
				readprogress.curProgress = chapter_native.getProgress();
				YbReaderData.getInstance().shelfData.lastReadProgress = readprogress;
				// Chapter numbers start at 1 and charIndex at 0, so chapter 5 gives 4.
				book.setCharIndex(chapter_native.getChapterNum() - 1);
				YbReaderData.getInstance().shelfData.setLastBook(chapter_native.bookId+"");
				YbReaderData.getInstance().shelfData.shelfDao.update(book);
				openbook(YbWoChapterActivity.this , book.name , readprogress );
			}
		}
		/**
		 * Called by TxtReader once openbook has registered this activity; copies the reader's
		 * position into wochapter and its book and saves both.
		 */
		@Override
		public void notifyProgress(String filename, LeReadProgress readProgress) {
			YbReaderData.getInstance().shelfData.lastReadProgress = readProgress;
			YbBook book = YbReaderData.getInstance().shelfData.getBookById(wochapter.bookId);
			// curPageIndex receives the 1-based chapter number, unlike charIndex, which elsewhere
			// gets chapterNum - 1.
			book.setCurPageIndex(wochapter.getChapterNum());
			wochapter.progress = readProgress.curProgress;
			YbReaderData.getInstance().shelfData.shelfDao.updateBook(book);
			YbReaderData.getInstance().shelfData.chapterDao.updateChapter(wochapter);		
		}
		@Override
		public LeReadProgress getNextChapter(NewChapterListener listener) {
			final LeReadProgress progress = new LeReadProgress();
			// currentPosition is 1-based (list header offset)
			if (currentPosition < chapterlist.size()) {
				currentPosition++;
				// With 15 chapters and currentPosition 14, it becomes 15 and opens
				// chapterlist[14]; at 15 the else branch runs.
				wochapter = chapterlist.get(currentPosition-1);
				if (wochapter.localChapterfilePath != null) {
					File file = readable(wochapter.localChapterfilePath);
					progress.file = file;
					progress.chapterName = wochapter.getChapterName();
					progress.curProgress = wochapter.getProgress();
					book = YbReaderData.getInstance().shelfData.getBookById(wochapter.getBookId());
					book.setCharIndex(wochapter.getChapterNum() - 1);
					YbReaderData.getInstance().shelfData.shelfDao.updateBook(book);
					progress.isChapterEnd = false;
					if(listener!=null){
						listener.chapterReady(progress);}
				} else{		
					// The returned progress then has no file; the chapter arrives later through
					// listener.chapterReady from mHandler.
					getChapterAndOpen(wochapter , listener);
				}
			} else {
				Helper.toast(this ,"已经是最后一章了");
				progress.isChapterEnd = true;
				// Past the last chapter the reader screen is closed and isChapterEnd is set.
				SlidingsActivity.self.finish();
			}
			return progress;
		}
		@Override
		public LeReadProgress getPreChapter(NewChapterListener listener) {
			final LeReadProgress progress = new LeReadProgress();

			// currentPosition 2 becomes 1 and opens chapterlist[0]; at 1 the reader is closed.
			if ((currentPosition) - 1 > 0) {
				currentPosition--;
				wochapter = chapterlist.get(currentPosition-1);
				if(wochapter != null){
					if (wochapter.localChapterfilePath != null) {
						File  file = readable(wochapter.localChapterfilePath);
						progress.file = file;
						progress.chapterName= wochapter.getChapterName();
						progress.isChapterEnd = false;
						progress.curProgress = wochapter.getProgress();
						// The listener gets the chapter before the book is looked up, so a missing
						// book only triggers a fresh getChapterAndOpen.
						if(listener!=null)
							listener.chapterReady(progress);
						book = YbReaderData.getInstance().shelfData.getBookById(wochapter.getBookId());
						if(book == null){		
							getChapterAndOpen(wochapter , listener);
						}else{
							book.setCharIndex(wochapter.getChapterNum() - 1);
							YbReaderData.getInstance().shelfData.shelfDao.updateBook(book);
						}
					} else{		
						getChapterAndOpen(wochapter , listener);
					}
				}
			} else {
				Helper.toast(this ,"已经是第一章了" );
				SlidingsActivity.self.finish();;
			}
			return progress;
		}
		@Override
		public void openbook(Activity fromActivity, String fileName, LeReadProgress readProgress) {
			// The callback is set before opening so the reader's progress and chapter calls reach
			// this activity.
			TxtReader.getInstance().setCallback(this);
			TxtReader.getInstance().openbook(fromActivity, fileName, readProgress);
			// Uses the static book and wochapter fields, not the caller's locals.
			book.setCharIndex(wochapter.getChapterNum() - 1);
			YbShelfData.readingBook  = book;
			YbReaderData.getInstance().shelfData.shelfDao.updateBook(book);
			YbReaderData.getInstance().shelfData.setLastBook(wochapter.getBookId()+"");
		}
		@Override
		public void getDirectoryChapter(NewChapterListener listener) {
		}
		/**
		 * Wo chapters are stored encrypted (YbWoReadApi.parseChapterContent); the reader gets their
		 * readable copy.
		 */
		static File readable(String path) {
			// Each call passes a fixed key string and the stored path to AESEncryptor.readingCopy;
			// the returned File is what the reader opens.
			return AESEncryptor.readingCopy("YOUR_AES_KEY", path);
		}
		@Override
		protected void onPause() {
			super.onPause();
			// Paired with onResume so MobclickAgent records each visible session of this screen.
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
}
