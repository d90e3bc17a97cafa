/*
 * Shows the page named by the "url" intent extra in a pull-to-refresh WebView, with a progress bar
 * and a JavaScript bridge called "LeHandler", and serves as TxtReader's plugin callback. Bridge
 * messages 211 and 212 and WoReadApi reply 1126 all reach mHandler, which first takes a code from
 * the current page URL. For 212 with a code other than "0000", the static wochapter's content is
 * requested; the 1126 reply then writes the chapter file, updates the book and chapter records and
 * opens the file in TxtReader. Only the 212 path assigns chapter, so 1126 and notifyProgress
 * depend on it running first.
 */
package com.dormezo.reader.main;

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

import com.renrevel.lereader.LePluginBase;
import com.renrevel.lereader.LePluginCallback;
import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;
import com.renrevel.textreader.TxtReader;
import com.umeng.analytics.MobclickAgent;
import com.dormezo.pulltorefresh.library.PullToRefreshWebView;
import com.dormezo.reader.Interface.JavaScriptHandler;
import com.dormezo.reader.Interface.FragmentId;
import com.dormezo.reader.Interface.LeFragControlActivity;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.woread.WoReadApi;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.ColorProgressView;
import com.dormezo.util.Helper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LeWebConnect extends Activity implements LePluginBase,LePluginCallback{
	/**
	 * Static, so each onCreate replaces the view that every instance sees.
	 */
	public  static WebView mWebView;
	private static String url;
	private BookChapter chapter;
	public ColorProgressView loadingView;
	PullToRefreshWebView mPullRefreshWebView;
	public WoReadApi leReaderApi = null;
	/**
	 * Set true only after a chapter has been opened; nothing here reads it.
	 */
	public boolean dataReady = false;
	 @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.web);
		url =(String) getIntent()
				.getSerializableExtra("url");
		loadingView = (ColorProgressView) findViewById(R.id.wo_WebLoadProgress);
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.WebView_wo);
		mWebView = mPullRefreshWebView.getRefreshableView();
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true); 
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Page script calls go through the bridge and come back as messages on mHandler.
		mWebView.addJavascriptInterface(new JavaScriptHandler(mHandler, this),
				"LeHandler");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (loadingView != null) {
					loadingView.setLoadProgress(newProgress);
				}
			};
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
					// Every page load restarts the bar at 1 on a 0 to 100 range.
					loadingView.setRange(0, 100);
					loadingView.setLoadProgress(1);
				}
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				if (loadingView != null) {
					loadingView.setVisibility(View.INVISIBLE);
				}
				// Ends any pull-to-refresh in progress once the page is done.
				mPullRefreshWebView.onRefreshComplete();
			};

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error replaces the page with the bundled 404 asset.
				view.loadUrl("file:///android_asset/404.html");
			}
		});

		loadUrl();
	}

	public void loadUrl() {
		if (mWebView != null) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * 解析url参数
	 * 
	 * @param url
	 * @return String
	 */
	public String ParseUrl(String url) {
		// Returns null when the URL has no "?". Example: "a?x=1&y=2&code=0000" becomes
		// "?x=1&y=2&code=0000" and splits into three pieces; the third piece, "code=0000", gives
		// "0000". The value comes from the third piece whatever its key is.
		String mcode = null;
		if (url.indexOf("?") != -1) {

			String[] ob = url.substring(1).split("&");
			ob = ob[2].split("=");
			mcode = ob[1];

		}
		return mcode;
	}

	public Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// The code comes from the page currently shown when the message arrives, not from the
			// message itself.
			String url = mWebView.getUrl();
			String code = ParseUrl(url);
			switch (msg.what) {
			case 211:
			// "0000" closes this screen; any other code opens the login screen.
			if(code.equals("0000")){
				finish();	
				}else{
				Intent intent = new Intent(LeWebConnect.this,
			    	 LeFragControlActivity.class);
			    intent.putExtra("flg", FragmentId.LOGIN);
			    startActivity(intent);		
				}
				break;
			case 212:
			// "0000" closes the screen and saves wochapter as free (isFree=1). Otherwise the
			// chapter is remembered and its content is requested, and the reply comes back as
			// 1126.
			if(code.equals("0000")){
				finish();
				LeReaderData.wochapter.isFree=1;
				LeReaderData.getInstance().shelfData.chapterDao
						.updateChapter(LeReaderData.wochapter);
				}else{
				try {
					chapter = LeReaderData.wochapter;
					getMessageHandler().GETContentText(LeReaderData.wochapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			break;
			case 1126:
				try {
					// The reply carries code, innercode and message; innercode is read but not
					// used.
					JSONObject joResp = new JSONObject((String) msg.obj);// 方法接受到的数据的解析
					String mcode = "";
					String message = null;
					if (joResp.has("code")) {
						mcode = joResp.getString("code");
						String innercode = joResp
								.getString("innercode");
						message = joResp.getString("message");
						if (mcode != null) {
							if (mcode.equals("0000")) {
								LeBook book = LeReaderData.getInstance().shelfData
										.getBookById(chapter.bookId);
								// makedir gives the directory named after the book's title.
								String bookpath = LeReaderData.getInstance().shelfData
										.makedir(book.getName()); // 书籍所在目录
								getMessageHandler().parseChapterContent(
										LeWebConnect.this, bookpath + "/",
										chapter.getChapterName(), msg);
								// One path, bookpath/chapterName.txt, is stored as the chapter's
								// local file, the book's local file and its last-read chapter.
								chapter.setLocalChapterfilePath(bookpath 
										+ "/" + chapter.getChapterName()
										+ ".txt");
								
								File bookFile = new File(bookpath 
										+ "/" + chapter.getChapterName()
										+ ".txt");
								
								book.setLocalBookfile(bookpath
										+ "/" + chapter.getChapterName()
										+ ".txt");
								book.setLastreadchapter(bookpath
										+ "/" + chapter.getChapterName()
										+ ".txt");
								LeReaderData.getInstance().shelfData.shelfDao
										.updateBook(book);
								LeReaderData.getInstance().shelfData.chapterDao
										.upDateChapterLocalPath(chapter);
								LeReadProgress readProgress = new LeReadProgress();
								// A fresh progress holding only the file and chapter name becomes
								// the shelf's last progress before the book is opened.
								LeReaderData.getInstance().shelfData.lastReadProgress=readProgress;
								readProgress.setFile(bookFile);
								readProgress.setChapterName(chapter.getChapterName());
								dataReady=true;
								openBook(LeWebConnect.this, readProgress);
							} else if (!mcode.equals("0000")) {
								// Any code other than "0000" shows the server's message text.
								Helper.toast(LeWebConnect.this, message);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
			}
		};
		/**
		 * Created once, with a null argument, then pointed at mHandler so its replies land in case
		 * 1126.
		 */
		WoReadApi getMessageHandler() {
			if (leReaderApi == null) {
				leReaderApi = new WoReadApi(null);
				leReaderApi.setHandler(mHandler);
			}
			return leReaderApi;
		}

		@Override
		public void openBook(Activity fromActivity, LeReadProgress readProgress) {
			// The callback is set before opening so that TxtReader reports progress back through
			// notifyProgress.
			TxtReader.getInstance().setCallback(this); 
			TxtReader.getInstance().openBook(fromActivity,  readProgress);
		}
		@Override
	    public LeReadProgress getNextChapter(NewChapterListener nextListener) {
			return null;
		}

		@Override
		public LeReadProgress getPreChapter(NewChapterListener nextListener) {
			return null;
		}

		@Override
		public void notifyProgress(String filename, LeReadProgress readProgress) {		 
			// Saves the progress, stores the chapter number as the book's page index and the
			// paragraph index as the chapter's progress, then persists both.
			LeReaderData.getInstance().shelfData.lastReadProgress = readProgress;
			LeBook book=LeReaderData.getInstance().shelfData.getBookById(chapter.bookId);
			book.setCurPageIndex(chapter.getChapterNum());
			chapter.chapterProgress=readProgress.paragraphIndex;
			LeReaderData.getInstance().shelfData.shelfDao
					.updateBook(book);
			LeReaderData.getInstance().shelfData.chapterDao
					.upDateChapterProgress(chapter.chapterProgress,chapter);
		}
		 @Override
		public void openbook(Activity fromActivity, String fileName,
				LeReadProgress readProgress) {
			TxtReader.getInstance().setCallback(this); 
			// fromActivity and fileName are ignored; the book opens from this activity with the
			// given progress.
			TxtReader.getInstance().openBook(this,  readProgress);
			}
		 
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}

}
