/*
 * Shows a book's chapter list, pages more chapters in from a remote reading API, and opens a
 * chapter in the text reader, downloading it first when no local file is recorded for it. API
 * replies arrive on mHandler by message code (chapter page, chapter content, bind status, token,
 * pages to show), and handler updates the list once a page has been stored. Pull-to-refresh and
 * load-more start a thread that asks getData for the next page; the parsed page reaches the list
 * through mHandler code 1130, then handler code 101. The book, the list, the open chapter and
 * currentPosition are static and shared with the reader callbacks, which step currentPosition
 * through the list.
 */
package com.dormezo.reader.woread;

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
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.main.LeWebConnect;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.AutoListView;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the chapter list of a book
 */
public class WoChapterActivity extends Activity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener,LePluginBase,LePluginCallback{

	private WoChapterAdapter chapterAdapter;
	private AutoListView mediaListView;
	/**
	 * Latest page parsed by mHandler code 1130; handler code 101 appends it to chapterlist.
	 */
	private static List<BookChapter> newlist = new ArrayList<BookChapter>();
	private static LeBook book;
	/**
	 * The same list object the adapter holds, so it is changed in place rather than replaced.
	 */
	private static List<BookChapter> chapterlist;
	/**
	 * 1-based position of the chapter being read; its chapterlist index is currentPosition - 1.
	 */
	public static int currentPosition = 0;
	/**
	 * Page asked for by getData, stored as the book's load tag once that page arrives.
	 */
	private static int nextPage;
	/**
	 * Chapter being opened or read; mHandler codes 1126, 1124 and 1127 and the reader callbacks
	 * all act on it.
	 */
	private static BookChapter wochapter;
	public static WoChapterActivity self;
	public WoReadApi leReaderApi = null;
	/**
	 * Set just before a chapter download so that code 1126 hands the chapter to the running reader
	 * instead of opening a new one.
	 */
	NewChapterListener chapterListener = null;

	  /**
	   * Runs on the main thread. Code 0 reloads the stored chapters on pull-to-refresh, 1 only ends
	   * the load-more spinner, and 101 appends a freshly parsed page. Every code then updates the
	   * result size and refreshes the adapter.
	   */
	  private Handler handler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			  switch(msg.what){
			    case 0: {
				  mediaListView.onRefreshComplete();
				  // Cleared and refilled rather than reassigned, because the adapter keeps a
				  // reference to this list.
				  chapterlist.clear();
				  chapterlist.addAll(book.getChapterList(book.bookId));
				  break;
				}
		       case 1:{
			     mediaListView.onLoadComplete();
			     break;
			 	 }
				 case 101:{
					 // A page can also arrive after a refresh, when no load-more spinner is
					 // showing.
					 if(mediaListView.isLoading){
						 mediaListView.onLoadComplete();
					 }
					 chapterlist.addAll(newlist);
					 break;
				}
		      default:break;
		      }
		      mediaListView.setResultSize(chapterlist.size());
		      chapterAdapter.notifyDataSetChanged();
		  }
	  };

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  setContentView(R.layout.le_fragment_chapter);

     ChapterList();
 }

 /**
  * show chapter list
  */
  public void ChapterList(){
	  
	  // When the intent has no "bundle" extra, no views are bound and no listeners are set.
	  Bundle bundle = getIntent().getBundleExtra("bundle");
	  if (bundle != null) {
		  book = (LeBook) bundle.getSerializable("book");
		  if (book == null)
		  {
			  // Falls back to the book of the chapter saved in LeReaderData before a purchase
			  // request.
			  book = LeReaderData.getInstance().shelfData.getBookById(LeReaderData.wochapter.bookId);
		  }
		  TextView bookname = (TextView) findViewById(R.id.bookname);
		  bookname.setText(book.getName());
		  chapterlist = book.getChapterList(book.bookId);
		  mediaListView = (AutoListView) findViewById(R.id.medialist);

		  //set item adapter
		  chapterAdapter = new WoChapterAdapter(this, chapterlist,
				  book.getLocalBookfile(), mediaListView);

		  mediaListView.setOnRefreshListener(this);
		  mediaListView.setOnLoadListener(this);
		  mediaListView.setAdapter(chapterAdapter);

		  mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view,
									  int position, long id) {
				  // the list has a header row, so item positions start at 1
				  wochapter = chapterlist.get(position-1);
				  // Tapping the first chapter row gives position 1, list index 0 and
				  // currentPosition 1.
				  currentPosition = position;
				  
				  getChapterAndOpen(wochapter,null);
			  }
		  });
       }

  }
  
  
  @Override
  public void onLoad() {
   // Codes 1 and 0 pick the matching branch in handler.
   loadData(1);
  }

  @Override
  public void onRefresh() {
   loadData(0);
  }
  
  /**
   * new Thread loading data
   * @param what
   */
  private void loadData(final int what) {
   new Thread(new Runnable() {
    @Override
    public void run() {
     try {
         // The page request and the database read in getData run on this background thread, 700 ms
         // after the gesture.
         Thread.sleep(700);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }
     Message msg = handler.obtainMessage();
     msg.what = what;
     msg.obj = getData();
     handler.sendMessage(msg);
    }
   }).start();
  }


  /**
   * get chapter list data
   * @return
   */
  public List<BookChapter> getData() {

	  // The load tag is the last page already stored for this book.
	  nextPage = LeReaderData.getInstance().shelfData.shelfDao
			  .getLoadTag(book);

	  nextPage++;
	  // totalPageCount holds the chapter count, 15 to a page, e.g. 40 chapters are pages 1 to 3.
	  // When no request is made, null is returned.
	  if((nextPage-1)*15<book.totalPageCount){
		  try {
			  // The reply comes back asynchronously as mHandler code 1130; chapterlist is returned
			  // whether or not the request succeeds.
			  getWoMessageHandler().GetChapterList(book.bookId + "", nextPage + "", "15");
			  }
		   catch (Exception e) {
			  e.printStackTrace();
		  }
		  return chapterlist;
	  }
	  return null;
  }
  
  /*
	 * initialize leReaderApi
	 */
	WoReadApi getWoMessageHandler() {
    // Created once and bound to mHandler, so every API reply from this activity lands there.
    if (leReaderApi == null) {
		leReaderApi = new WoReadApi(null);
		leReaderApi.setHandler(mHandler);
	   }
    return leReaderApi;
   }

  @Override
  protected void onPause() {
   super.onPause();
   // MobclickAgent expects onPause and onResume to be reported in pairs for its session counts.
   MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
   super.onResume();
   MobclickAgent.onResume(this);
  }
  

  public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1130: {
				try {
					List<BookChapter> chapterlist = getWoMessageHandler().parseWoChapterList(book.getBookId(),msg);
					// Recording the page just received makes the next getData call ask for the
					// page after it.
					book.loadtag = nextPage;
					LeReaderData.getInstance().shelfData.shelfDao.updateTag(book);
					newlist = chapterlist;
					LeReaderData.getInstance().shelfData.getChapterDao().addChapterToDB(chapterlist);
					LeReaderData.getInstance().shelfData.refreshBooListCache();

					// The list update is left to handler, which appends newlist and ends the
					// load-more spinner.
					handler.obtainMessage(101).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

			case 1126: {
				JSONObject joResp = null;
				try {
					// msg.obj must be a JSON string. A missing "innercode" reads as "".
					joResp = new JSONObject((String) msg.obj);
					if (joResp.has("code")) {
						String code = joResp.getString("code");
						String innercode = joResp.optString("innercode");
						// On "0000" the chapter text is written to <book dir>/<chapter name>.txt,
						// that path is recorded on the chapter and the book, and a progress at "0"
						// is built for it.
						if (code != null && code.equals("0000")) {
							LeBook book = LeReaderData.getInstance().shelfData.getBookById(wochapter.bookId);
							String bookpath = LeReaderData.getInstance().shelfData.makedir(book.getName());
							getWoMessageHandler().parseChapterContent(WoChapterActivity.this,bookpath+"/",wochapter.getChapterName(),msg);
							wochapter.setLocalChapterfilePath(bookpath+"/"+wochapter.getChapterName()+".txt");
							File fl = new File(bookpath+"/"+wochapter.getChapterName()+".txt");
							book.setLocalBookfile(bookpath+"/"+wochapter.getChapterName()+".txt");
							book.setLastreadchapter(bookpath+"/"+wochapter.getChapterName()+".txt");
							LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
							LeReaderData.getInstance().shelfData.chapterDao.upDateChapterLocalPath(wochapter);
							LeReaderData.getInstance().shelfData.setLastBook(book.getBookId()+"");
							LeReadProgress readProgress = new LeReadProgress();
							LeReaderData.getInstance().shelfData.lastReadProgress = readProgress;

							readProgress.setFile(fl);
							readProgress.setChapterName(wochapter.getChapterName());
							readProgress.setCurProgress("0");
							// A listener passed in from getNextChapter or getPreChapter means a
							// reader is already open and only needs the new chapter.
							if (chapterListener != null)
								chapterListener.chapterReady(readProgress);
							else
								openbook(WoChapterActivity.this, wochapter.getChapterName(), readProgress);
						}
						else if(code != null && code.equals("9999") && innercode.equals("1008")){
							try {
								// The chapter is kept in LeReaderData so that ChapterList can find
								// its book again after the purchase page.
								LeReaderData.wochapter = wochapter;
								getWoMessageHandler().GETBuyBook(wochapter.getBookId() + "",
										wochapter.getChapterId() + "",
										wochapter.getVolumeallindex() + "",
										wochapter.getChapterNum() + "",
										"http://m.bookshop.example/index?model=mfront_book&action=buyBook");
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

			case 1124:
				try {
					Boolean bindResult = getWoMessageHandler().parseBindStatus(msg);


					// A bound account goes straight to the purchase request, otherwise phone
					// binding is requested first.
					if (bindResult) {
						LeReaderData.wochapter = wochapter;
						getWoMessageHandler().GETBuyBook(wochapter.getBookId() + "",
								wochapter.getChapterId() + "",
								wochapter.getVolumeallindex() + "",
								wochapter.getChapterNum() + "","http://m.bookshop.example/index?model=mfront_book&action=buyBook");
					} else {
						getWoMessageHandler().GETPhoneBind();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 1121:
				try {
					getWoMessageHandler().parseAccessToken(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Shown once the token is stored, prompting the user to pick a chapter.
				Helper.toast(WoChapterActivity.this, "请选择您要读取的章节");
				break;

			case 1123:
				String strurl = (String) msg.obj;
				Intent intent = new Intent(WoChapterActivity.this, LeWebConnect.class);
				intent.putExtra("url", strurl);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
				// application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;
				case 1127: {
					String url = (String) msg.obj;
					Intent orderIntent = new Intent(WoChapterActivity.this, WoWebConnect.class);
					orderIntent.putExtra("url", url);
					// The chapter travels with the order page so it can be opened after the order.
					orderIntent.putExtra("chapter", wochapter);
					orderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(orderIntent);
				}
				break;
			}
		}
	};
	
	
	/**
	 * when click on chapter list,if the chapter is'not download,then send 
	 * request download chapter ,otherwise read chapter local
	 * @param chapter
	 * @param listener
	 */
	  public void getChapterAndOpen(BookChapter chapter,NewChapterListener listener){

		  // Requests a token before the chapter lookup and any download.
		  WoReadController.getInstance().getToken(this);
      LeBook book = LeReaderData.getInstance().shelfData.getBookById(chapter.bookId);

	   BookChapter chapter_native = LeReaderData.getInstance().shelfData.chapterDao
					.getChapterByid(chapter.getChapterId());
			// The stored database record decides, not the passed chapter: only a record without a
			// local path triggers a download.
			if(chapter_native.localChapterfilePath == null){

				try {
					if(Helper.isNetworkConnected(this)){
						// Kept only when a request is actually sent; mHandler code 1126 reads it
						// when the text arrives.
						chapterListener = listener;
					getWoMessageHandler().GETContentText(chapter);
					}else{
						Toast.makeText(getApplicationContext(),"请检查网络连接！",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else{
							
				//direct open book and display chapter list
				LeReadProgress readprogress = new LeReadProgress();
				File fl = new File(chapter_native.localChapterfilePath);
				book.setLocalBookfile(chapter_native.localChapterfilePath);
				book.setLastreadchapter(chapter_native.localChapterfilePath);
				LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
				//set read progress
				readprogress.file = fl;
				readprogress.chapterName = chapter_native.chapterName;
				readprogress.curProgress = chapter_native.getProgress();
				LeReaderData.getInstance().shelfData.lastReadProgress = readprogress;
				// The book's char index holds the chapter number, so the shelf can reopen this
				// chapter.
				book.setCharIndex(chapter_native.getChapterNum());
				LeReaderData.getInstance().shelfData.setLastBook(chapter_native.bookId+"");
				LeReaderData.getInstance().shelfData.shelfDao.update(book);
				openbook(this, book.name, readprogress);
			}

  }

	/**
	 *  plug-in callback for update read progress when stop reading
	 * 	@param filename book's path
	 * 	@param readProgress the read progress info to save
	 */
	@Override
	public void notifyProgress(String filename, LeReadProgress readProgress) {
		// Called by the reader when it stops; the progress is stored on wochapter and written to
		// the chapter and book tables.
		LeReaderData.getInstance().shelfData.lastReadProgress = readProgress;

		LeBook book = LeReaderData.getInstance().shelfData.getBookById(wochapter.bookId);
		book.setCurPageIndex(wochapter.getChapterNum());
		wochapter.chapterProgress = readProgress.paragraphIndex;
		wochapter.progress = readProgress.curProgress;
		LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
		LeReaderData.getInstance().shelfData.chapterDao.upDateChapterProgress(wochapter.chapterProgress, wochapter);		
	
	}
	
	@Override
	public LeReadProgress getNextChapter(NewChapterListener listener) {

		LeReadProgress progress = new LeReadProgress();
		// With 40 chapters, currentPosition 39 moves to 40 and reads index 39; at 40 the user is
		// told it is the last chapter and the reader activity is closed.
		if(currentPosition < chapterlist.size()){
			currentPosition++;

			wochapter = chapterlist.get(currentPosition-1);
			if(wochapter.localChapterfilePath!=null){

				progress.elementIndex = wochapter.getChapterElementProgress();
				progress.paragraphIndex = wochapter.getChapterProgress();

				File file = new File(wochapter.localChapterfilePath);
				progress.file = file;
				progress.chapterName = wochapter.getChapterName();
				progress.curProgress = wochapter
						.getProgress();
				book = LeReaderData.getInstance().shelfData.getBookById(wochapter.getBookId());
				book.setCharIndex(wochapter.getChapterNum());
				LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
				
				progress.isChapterEnd = false;
				if (listener != null) {
					listener.chapterReady(progress);
				}
			}else{
				// Without a local file the returned progress is empty; the chapter reaches the
				// listener later through mHandler code 1126.
				getChapterAndOpen(wochapter, listener);
			}

		} else {
			Helper.toast(this, "已经是最后一章了");
			progress.isChapterEnd = true;
			SlidingsActivity.activity.finish();
		}

		return progress;
	}
	
	@Override
	public LeReadProgress getPreChapter(NewChapterListener listener) {

		
		LeReadProgress progress = new LeReadProgress();
		// currentPosition 2 moves to 1 and reads index 0; at 1 the user is told it is the first
		// chapter and the reader activity is closed.
		if(currentPosition - 1 > 0){
			currentPosition--;  
			wochapter = chapterlist.get(currentPosition-1);
			
			}else{
				Helper.toast(this,"已经是第一章了");
				SlidingsActivity.activity.finish();
				return progress;
			}

			if(wochapter!=null){
				progress.elementIndex = wochapter.getChapterElementProgress();
				progress.paragraphIndex = wochapter.getChapterProgress();

				if(wochapter.localChapterfilePath == null ){

					getChapterAndOpen(wochapter, listener);
				}else {
					
					File file = new File(wochapter.localChapterfilePath);
					progress.file = file;
					progress.chapterName = wochapter.getChapterName();
					progress.isChapterEnd = false;
					progress.curProgress = wochapter
							.getProgress();
					if (listener != null) {
						// The listener is notified before the book record is updated.
						listener.chapterReady(progress);
					}
					book = LeReaderData.getInstance().shelfData.getBookById(wochapter.getBookId());				
					if(book==null ){
						getChapterAndOpen(wochapter, listener);
					}else {
						book.setCharIndex(wochapter.getChapterNum());
						LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
					}
				}

			}

		return progress;
	}

	@Override
	public void openBook(Activity fromActivity, LeReadProgress readProgress) {

		// Registering this activity as callback routes the reader's progress and next or previous
		// chapter requests back here.
		TxtReader.getInstance().setCallback(this);
		TxtReader.getInstance().openBook(this, readProgress);
		
		book.setCharIndex(wochapter.getChapterNum());
		LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
		LeReaderData.getInstance().shelfData.setLastBook(wochapter.getBookId()+"");
					
	}

	@Override
	public void openbook(Activity fromActivity, String fileName,
			LeReadProgress readProgress) {

		TxtReader.getInstance().setCallback(this);
		TxtReader.getInstance().openbook(fromActivity,fileName,readProgress);
		book.setCharIndex(wochapter.getChapterNum());
		// Also keeps the book in LeReaderData.smoothReadBook, which openBook does not do.
		LeReaderData.smoothReadBook = book;
		LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
		LeReaderData.getInstance().shelfData.setLastBook(wochapter.getBookId()+"");
     
	}

}
