/*
 * Hosts a WebView page under YbWoReadApi.urlRoot and connects it to the text reader. Page scripts
 * reach mHandler through YbJavaScriptHandler. The handler reads a code from the current page URL
 * and, depending on the message, saves fetched chapter text and opens it in TxtReader, requests a
 * purchase, closes after login or purchase, or starts another instance of this activity for a buy
 * page. State is shared through static fields and YbReaderData.wochapter, the chapter being read;
 * the chapter callbacks replace wochapter before asking for new content. openbook registers this
 * object as TxtReader's callback, so progress and chapter-change events come back here.
 */
package com.dormezo.reader.woread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renrevel.lereader.LePluginBase;
import com.renrevel.lereader.LePluginCallback;
import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;
import com.renrevel.textreader.TxtReader;
import com.renrevel.textreader.activity.SlidingsActivity;
import com.dormezo.pulltorefresh.library.PullToRefreshWebView;
import com.dormezo.reader.Interface.YbJavaScriptHandler;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.data.YbShelfData;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.ColorProgressView;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YbWoWebConnect extends Activity implements LePluginBase,
		LePluginCallback {
	public YbWoReadApi leReaderApi = null;
	PullToRefreshWebView mPullRefreshWebView;
	/**
	 * Static, so every new instance overwrites it, and mHandler reads the URL of the most recently
	 * created WebView.
	 */
	public static WebView mWebView;
	/**
	 * Also static and overwritten by each onCreate.
	 */
	private static String url;
	public  boolean dataReady = false;
	public ColorProgressView loadingView;// 加载其他网页时的进度条
	YbBook book;
	YbBookChapter lechapter;
	/**
	 * Holds a 1-based chapter number, reloaded from wochapter.getChapterNum() before each step.
	 */
	public static int currentPosition = 0;//用于章节间的跳转
	private static List<YbBookChapter> chapterlist;
    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yb_web);
		
		// May be null when the extra is absent; loadUrl then loads nothing.
		url = (String) getIntent().getSerializableExtra("url");
		loadingView = (ColorProgressView) findViewById(R.id.wo_WebLoadProgress);
        mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.WebView_wo);
        
		mWebView = mPullRefreshWebView.getRefreshableView();
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);// 可用JS
		mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
		// Page scripts call the object under the name "LeHandler"; it gets mHandler so its results
		// arrive as messages below.
		mWebView.addJavascriptInterface(new YbJavaScriptHandler(mHandler,this),
				"LeHandler");
		mWebView.setWebChromeClient(new WebChromeClient() {
			// Loading网页组件的进度
			public void onProgressChanged(WebView view, int progress) {
				if (loadingView != null) {
					loadingView.setLoadProgress(progress);
				}
			}
		});
		// 很重要，设置WebViewClient属性，设置网页跳转在当前webview中，否则跳转网页时会自动打开内置浏览器
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 页面开始加载，进度条就从0开始
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
					// WebChromeClient reports progress from 0 to 100, so the bar uses the same
					// range.
					loadingView.setRange(0, 100);
					loadingView.setLoadProgress(1);
				}

				super.onPageStarted(view, url, favicon);
			}

			// Loading整个网页完成的回调接口
			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadingView != null) {
					loadingView.setVisibility(View.INVISIBLE);
				}
				// Stops the pull-to-refresh indicator on every finished page, even when the load
				// was not started by a pull.
				mPullRefreshWebView.onRefreshComplete();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the failed page with the bundled 404 asset, which itself goes through
				// onPageStarted and onPageFinished.
				view.loadUrl("file:///android_asset/404.html");
			}

		});
		loadUrl();

	}

	public void loadUrl() {
		// Only URLs below urlRoot plus a slash are loaded; any other URL leaves the WebView empty.
		if (mWebView != null && url != null && url.startsWith(YbWoReadApi.urlRoot + "/")) {
			mWebView.loadUrl(url);
		}
	}
	/**
	 * Returns the value of the third query parameter, whatever its name. Example:
	 * "p?a=1&b=2&code=0000" splits into three pairs and yields "0000". It returns null when there
	 * is no "?", fewer than three parameters, or no "=" in the third one.
	 */
	public String ParseUrl(String url) {
		String mcode = null;
		if (url.indexOf("?") != -1) {
			String rest = url.substring(url.indexOf("?") + 1);
			String[] params = rest.split("&");
			String param = params.length > 2 ? params[2] : "";
			String[] pair = param.split("=");
			mcode = pair.length > 1 ? pair[1] : null;
		
		}
		return mcode;
	}

	// 获取message的handler
	YbWoReadApi getMessageHandler() {
		// Created once and wired to mHandler, so API results are posted back to this activity.
		if (leReaderApi == null) {
			leReaderApi = new YbWoReadApi(null);
			leReaderApi.setHandler(mHandler);
		}
		return leReaderApi;
	}
	
	/**
	 * JS接口 处理JS的方法（web加载的Activity，在LoadUrl的时候必须将JavaScriptHandler加到界面上）
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The parsed code is only used by the login (211) and purchase (212) results.
			String url = mWebView.getUrl();
			String code = ParseUrl(url);
			switch (msg.what) {
			case YbWoReadApi.GETContentText: // JS 接口返回给handler的msg

				try {
					// 将内容信息加入数据库
					JSONObject joResp = new JSONObject((String) msg.obj);
					if (joResp.has("code")) {
						String respCode = joResp.getString("code");
						// optString gives "" when the field is absent, so the innercode comparison
						// below never sees null.
						String innercode = joResp.optString("innercode");
						joResp.getString("message");
						if (respCode != null) {
							// On success the chapter is saved as bookpath/chapterName.txt. That
							// same path is recorded as the chapter's local file, the book's local
							// file and its last-read chapter. Example: "/x/Book" and "Ch1" give
							// "/x/Book/Ch1.txt".
							if (respCode.equals("0000")) {
								YbBook book = YbReaderData.getInstance().shelfData
										.getBookById(YbReaderData.wochapter.bookId);
								String bookpath = YbReaderData.getInstance().shelfData
										.makedir(book.getName());
								getMessageHandler().parseChapterContent(
										YbWoWebConnect.this, bookpath + "/",
										YbReaderData.wochapter.getChapterName(),msg);// 保存到本地
								YbReaderData.wochapter
										.setLocalChapterfilePath(bookpath
												+ "/"
												+ YbReaderData.wochapter.getChapterName()
												+ ".txt");
								File file = YbWoChapterActivity.readable(bookpath + "/"
												+ YbReaderData.wochapter.getChapterName()
												+ ".txt");
								book.setLocalBookfile(bookpath
										+ "/"
										+ YbReaderData.wochapter.getChapterName()
										+ ".txt");
								book.setLastreadchapter(bookpath + "/"
										+ YbReaderData.wochapter.getChapterName()
										+ ".txt");
								YbReaderData.getInstance().shelfData.shelfDao
										.updateBook(book);
								YbReaderData.getInstance().shelfData.chapterDao.upDateChapterLocalPath(YbReaderData.wochapter);
								
								// The progress is shared through shelfData.lastReadProgress. It
								// carries the saved file and the chapter's stored progress into
								// openbook.
								LeReadProgress readProgress = new LeReadProgress();
								YbReaderData.getInstance().shelfData.lastReadProgress = readProgress;
								readProgress.setFile(file);
								readProgress.setChapterName(YbReaderData.wochapter
										.getChapterName());
								readProgress
										.setCurProgress(YbReaderData.wochapter
												.getProgress());
								dataReady = true;
								YbWoWebConnect.this.openbook(
										YbWoWebConnect.this, book.name,
										readProgress);	
							} else if (respCode.equals("9999")&&innercode.equals("1008")){
								try {
									// 读取内容的同时请求购买书籍
							getMessageHandler().GETBuyBook(YbReaderData.wochapter.getBookId()+"", YbReaderData.wochapter.getChapterId()+"", YbReaderData.wochapter.getVolumeallindex()+"", YbReaderData.wochapter.getChapterNum()+"", "http://m.novelstore.example/index?model=mfront_book&action=buyBook");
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

			// Purchase result: content is requested again in both cases, and the page is closed
			// only when the code is "0000".
			case 212:
				if ("0000".equals(code)) {
					try {
						getMessageHandler().GETContentText(YbReaderData.wochapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();// 购买成功后获取内容并关闭界面
				} else {
				    try {
						getMessageHandler().GETContentText(YbReaderData.wochapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Login result: success closes the page; otherwise the user is sent to
			// YbFragControlActivity with flg 1.
			case 211:
				if ("0000".equals(code)) {
					finish();// 登录成功关闭界面
				} else {
					Helper.toast(YbWoWebConnect.this, "请重新登录");
					Intent intent = new Intent(YbWoWebConnect.this,
							YbFragControlActivity.class);
					intent.putExtra("flg", 1);
					startActivity(intent);
				}
				break;
			case YbWoReadApi.GETBuyBook:// 打开新的 activity
				String targetUrl = (String) msg.obj;
				Intent intent = new Intent(YbWoWebConnect.this,
						YbWoWebConnect.class);
				intent.putExtra("url", targetUrl);
				// Required because the activity is started from the application context rather
				// than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void notifyProgress(String filename, LeReadProgress readProgress) {
		// Called by the reader. It stores the progress, sets the book's page index to the chapter
		// number and the chapter's progress, and then saves both through the DAOs.
		YbReaderData.getInstance().shelfData.lastReadProgress = readProgress;
		book = YbReaderData.getInstance().shelfData.getBookById(YbReaderData.wochapter.bookId);
		book.setCurPageIndex(YbReaderData.wochapter.getChapterNum());//更新阅读进度。
		YbReaderData.wochapter.setProgress(readProgress.curProgress);
		YbReaderData.getInstance().shelfData.shelfDao
				.updateBook(book);
        YbReaderData.getInstance().shelfData.chapterDao.updateChapter(YbReaderData.wochapter);
		
	}

	@Override
	public void getDirectoryChapter(NewChapterListener listener) {
	}

	@Override
	public LeReadProgress getNextChapter(NewChapterListener listener) {
		
		// Returned empty unless the end is reached. The chapter text arrives later through a
		// GETContentText message, which saves it and calls openbook. The book field must already
		// be set by openbook or notifyProgress.
		LeReadProgress progress = new LeReadProgress();
	    currentPosition = YbReaderData.wochapter.getChapterNum();//获取到当前书本的章节位置 
		chapterlist = book.getChapterList(book.bookId);
		// Chapter n sits at list index n-1, so the next chapter is at index n. Example: chapter 4
		// of 10 becomes 5 and reads index 4. At chapter 10 of 10 the progress is flagged as the
		// end and the reading screen is closed.
		if (currentPosition < chapterlist.size()) { 
		      currentPosition = currentPosition+1;
			YbBookChapter lechapter = chapterlist.get(currentPosition-1);
	        YbReaderData.wochapter = lechapter;
	        try {
				// Without a network only a toast is shown, but wochapter already points to the new
				// chapter.
				if (Helper.isNetworkConnected(this)) {
					getMessageHandler().GETContentText(lechapter);
				}else{
					Toast.makeText(getApplicationContext(), "请检查网络连接！", Toast.LENGTH_SHORT).show();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
		{
		  Helper.toast(this, "已经是最后一章了");
		  progress.isChapterEnd = true;
		  SlidingsActivity.self.finish();
		}
		return progress;
	}

	@Override
	public LeReadProgress getPreChapter(NewChapterListener listener) {
		LeReadProgress progress = new LeReadProgress();
		currentPosition = YbReaderData.wochapter.getChapterNum();
		chapterlist= book.getChapterList(book.bookId);
		// Moves back only from chapter 2 or higher. Example: chapter 3 becomes 2 and reads index
		// 1. At chapter 1 the progress is flagged as the end and the reader closes.
		if (currentPosition-1 > 0) { 
      	  currentPosition = currentPosition-1;
			YbBookChapter lechapter = chapterlist.get(currentPosition-1);
            YbReaderData.wochapter = lechapter;
            try {
				if (Helper.isNetworkConnected(this)) {
					getMessageHandler().GETContentText(lechapter);
				}else{
					Toast.makeText(
							getApplicationContext(),
							"请检查网络连接！",
							Toast.LENGTH_SHORT).show();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
		{
			Helper.toast(this, "已经是第一章了");
			progress.isChapterEnd = true;
		    SlidingsActivity.self.finish();
		}
		return progress;
	}
	
	
	@Override
	public void openbook(Activity fromActivity, String fileName, LeReadProgress readProgress) {
		// The callback is registered before opening, so the reader's progress and chapter requests
		// reach this activity.
		TxtReader.getInstance().setCallback(this);
		TxtReader.getInstance().openbook(fromActivity, fileName, readProgress);//同步章节内容之后在开启书本
		book =  YbReaderData.getInstance().shelfData.getBookById(YbReaderData.wochapter.bookId);
		YbShelfData.readingBook = book;
		if (book!=null) {
			// Stores the chapter as a 0-based index, chapter number minus one, and marks this book
			// as the last one opened.
			book.setCharIndex(YbReaderData.wochapter.getChapterNum() - 1);
			YbReaderData.getInstance().shelfData.shelfDao.updateBook(book);
			YbReaderData.getInstance().shelfData.setLastBook(YbReaderData.wochapter.getBookId()+"");
		}
	}
}
