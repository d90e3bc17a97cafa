/*
 * An Activity that shows a web page in a pull-to-refresh WebView and reacts to calls from that
 * page's JavaScript. The page reaches mHandler through a YbJavaScriptHandler registered as
 * "LeHandler". mHandler reads a result code from the current page URL and, depending on the
 * message, closes the screen, opens YbFragControlActivity, marks the shared chapter and saves it,
 * or asks YbWoReadApi for the chapter text. When that text arrives, it is written to a .txt file
 * under the book's directory, the book and chapter records are updated, and TxtReader opens the
 * file with this Activity as its progress callback.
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

import com.renrevel.lereader.LePluginBase;
import com.renrevel.lereader.LePluginCallback;
import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;
import com.renrevel.textreader.TxtReader;
import com.umeng.analytics.MobclickAgent;
import com.dormezo.pulltorefresh.library.PullToRefreshWebView;
import com.dormezo.reader.Interface.YbJavaScriptHandler;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.ColorProgressView;
import com.dormezo.util.Helper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class YbWebConnect extends Activity implements  LePluginBase,
LePluginCallback{

	public static WebView mWebView;
	private static String url;
	public ColorProgressView loadingView;
	PullToRefreshWebView mPullRefreshWebView;
	@Override
	@SuppressLint({ "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yb_web);
		// The URL is kept in a static field, so it is shared by every instance of this Activity.
		url = (String) getIntent().getSerializableExtra("url");
		
	    loadingView = (ColorProgressView) findViewById(R.id.wo_WebLoadProgress);
	    
	    mPullRefreshWebView = (PullToRefreshWebView)findViewById(R.id.WebView_wo);
	    mWebView = mPullRefreshWebView.getRefreshableView();
	    
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		/**
		 * 使用localStorage则必须打开
		 */
		mWebView.getSettings().setDomStorageEnabled(true);
		
		// 自定义的java代码 
		mWebView.addJavascriptInterface(new YbJavaScriptHandler(mHandler,this), "LeHandler");

		// Page load progress (0 to 100) is forwarded to the progress view while it exists.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (loadingView != null)
					loadingView.setLoadProgress(progress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 显示进度条
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
					// Before each page load, the progress view is reset to a range of 0 to 100 at
					// value 1, so progress from an earlier page does not show.
					loadingView.setRange(0, 100);
					loadingView.setLoadProgress(1);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 隐藏进度条
				if (loadingView != null)
					loadingView.setVisibility(View.INVISIBLE);
				mPullRefreshWebView.onRefreshComplete();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error replaces the page with the bundled 404 asset page.
				view.loadUrl("file:///android_asset/404.html");
			}
		});

		loadUrl();
	}

	public void loadUrl() {
		// A page is loaded only if the URL starts with YbWoReadApi.urlRoot followed by "/". Any
		// other URL leaves the WebView empty.
		if (mWebView != null && url != null && url.startsWith(YbWoReadApi.urlRoot + "/"))
			mWebView.loadUrl(url);
	}

	 /**
	  * Returns the value of the third query parameter, or null if there is no "?", fewer than
	  * three parameters, or no "=". For example, "...?a=1&b=2&c=0000" gives "0000".
	  */
	 public  String ParseUrl(String url){
		 String mcode = null;
		 if(url.indexOf("?")!=-1){
			 String param = url.substring(url.indexOf("?") + 1);
			 
			 String[] params = param.split("&");
			 String[] pair = params.length > 2 ? params[2].split("=") : new String[0];
			 mcode = pair.length > 1 ? pair[1] : null;
		 }
		return mcode;
	 }
	
	 public YbWoReadApi leReaderApi = null;
		public boolean dataReady = false;
	 /**
	  * Runs on the main thread. Every message first reads the WebView's current URL and takes the
	  * code from it, so this code decides the branch for messages 211 and 212.
	  */
	 public	Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				String url = mWebView.getUrl();
				String code = ParseUrl(url);
				switch (msg.what) {
				// With code "0000" the screen closes. Any other code opens YbFragControlActivity
				// with flg set to 1.
				case 211:
					 if("0000".equals(code)){
						   finish();
					 }else{
						 Intent intent = new Intent(YbWebConnect.this,YbFragControlActivity.class);
		            	 intent.putExtra("flg", 1);
		            	 startActivity(intent);
					 }
					break;
					// With code "0000", the shared YbReaderData.wochapter gets isFree set to 1 and
					// is saved. Otherwise the chapter is stored in the chapter field and its text
					// is requested, and the reply comes back as GETContentText.
					case 212:
						if("0000".equals(code)){
							    finish();
						        YbReaderData.wochapter.isFree =1;
						        YbReaderData.getInstance().shelfData.chapterDao.updateChapter(YbReaderData.wochapter);
						    }else{
						    	try {
									chapter = YbReaderData.wochapter;
									getMessageHandler().GETContentText(YbReaderData.wochapter);
								} catch (Exception e) {
									e.printStackTrace();
								}
						    }
					break;
				// This case relies on chapter having been set by an earlier 212 message. The
				// response must be JSON text with "code" and "message" fields, and only "0000"
				// saves and opens the chapter; any other code shows the message as a toast.
				case YbWoReadApi.GETContentText:
					JSONObject joResp;
					try {
						joResp = new JSONObject((String)msg.obj);
						if (joResp.has("code")) {
							
							String respCode = joResp.getString("code");
							String message = joResp.getString("message");
							if(respCode != null){
								
								if(respCode.equals("0000")){
									 
							         YbBook book = YbReaderData.getInstance().shelfData	
								                   .getBookById(chapter.bookId);
							         //内容存储到本地
							         String bookpath = YbReaderData.getInstance().shelfData.makedir(book.getName());
						             // The chapter text is written to bookpath/chapterName.txt.
						             // The same path is then stored as the chapter's local file
						             // and as both the book's local file and last-read chapter.
						             getMessageHandler().parseChapterContent(YbWebConnect.this,bookpath+"/", chapter.getChapterName(), msg);
						             //将地址放入book表里面
						             chapter.setLocalChapterfilePath(bookpath+"/"+chapter.getChapterName()+".txt");
						             File fl = new  File(bookpath+"/"+chapter.getChapterName()+".txt");
						             book.setLocalBookfile(bookpath+"/"+chapter.getChapterName()+".txt");
						             book.setLastreadchapter(bookpath+"/"+chapter.getChapterName()+".txt");
						             YbReaderData.getInstance().shelfData.shelfDao.updateBook(book);
						             YbReaderData.getInstance().shelfData.chapterDao.upDateChapterLocalPath(chapter);
						             // A new read progress that points only at the chapter file
						             // and name becomes the shelf's lastReadProgress before the
						             // reader opens, so the reader starts from that file.
						             LeReadProgress readProgress= new LeReadProgress();
						        	 YbReaderData.getInstance().shelfData.lastReadProgress =readProgress;
						        		   readProgress.setFile(fl);
						        		   readProgress.setChapterName(chapter.getChapterName());
						        	dataReady = true;          
							        openbook(YbWebConnect.this, chapter.getChapterName(), readProgress); 
								}else{
									if(!respCode.equals("0000")){
										 Helper.toast(YbWebConnect.this, message);}
									}
						    }
							
						}
				     }catch (JSONException e) {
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
		 * 得到leReaderApi，并绑定mHandler
		 */
		YbWoReadApi getMessageHandler() {
			// Creates the API object on first use and binds it to mHandler, so its replies come
			// back into the switch above.
			if (leReaderApi == null) {
				leReaderApi = new YbWoReadApi(null);
				leReaderApi.setHandler(mHandler);
			}
			return leReaderApi;
		}
		/**
		 * Set only by the else branch of message 212. The GETContentText case and notifyProgress
		 * both read it.
		 */
		private YbBookChapter chapter;
		/**
		 * Called by TxtReader while reading. It saves the progress for the chapter held in chapter
		 * and stores that chapter's number as the book's page index.
		 */
		@Override
		public void notifyProgress(String filename, LeReadProgress readProgress) {
			YbReaderData.getInstance().shelfData.lastReadProgress =readProgress;
			YbBook book = YbReaderData.getInstance().shelfData.getBookById(chapter.bookId);
			book.setCurPageIndex(chapter.getChapterNum());
			chapter.progress=readProgress.curProgress;
			
			YbReaderData.getInstance().shelfData.shelfDao.updateBook(book);
			YbReaderData.getInstance().shelfData.chapterDao.updateChapter(chapter);
			
		}
		/**
		 * These three navigation callbacks do nothing and return null.
		 */
		public void getDirectoryChapter(NewChapterListener listener) {
			
		}
		public LeReadProgress getNextChapter(NewChapterListener listener) {
			return null;
		}
		public LeReadProgress getPreChapter(NewChapterListener listener) {
			return null;
		}
		@Override
		public void openbook(Activity fromActivity, String fileName,
				LeReadProgress readProgress) {
			// The callback is registered before the book opens, so progress reports reach
			// notifyProgress. The fromActivity argument is ignored and this Activity is passed
			// instead.
			TxtReader.getInstance().setCallback(this);
			TxtReader.getInstance().openbook(this, fileName, readProgress);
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
