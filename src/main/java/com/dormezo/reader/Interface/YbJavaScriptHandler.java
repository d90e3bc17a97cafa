/*
 * Bridges script in an Android WebView to the app: getters answer synchronously from YbReaderData,
 * while sendMessage parses a JSON command and hands the work to the Handler as a message. Bridge
 * methods run on a WebView thread rather than the main thread, so posting through mHandler moves
 * the work onto the Handler's own thread. Book and login commands are first copied into a YbBook
 * or YbUser bean; other commands forward the parsed JSONObject itself.
 */
package com.dormezo.reader.Interface;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbUser;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.util.TelePhoneTool;

import org.json.JSONException;
import org.json.JSONObject;

public class YbJavaScriptHandler {
	Handler mHandler;
	Activity activity;
	public YbJavaScriptHandler(Handler handler, Activity activity) {
		mHandler = handler;
		this.activity = activity;
	}
	
	@JavascriptInterface
	public String getLoginAccount(){
		// Returns an empty string, never null, when no user is logged in.
		return (YbReaderData.getInstance().user.isLogin()) ? YbReaderData.getInstance().user.getAccount()
				:"";
	}
	
	@JavascriptInterface
	public String getProvidersName(){
		return new TelePhoneTool().getProvidersName(activity);
	}
	
	/**
	 * Dispatches on the integer cmd field: 1, 2 and 3 post YbBook objects as 203, 202 and 204; 4,
	 * 5, 10, 11 and 404 post the raw JSON as 1002, 1001, 211, 212 and 404; 100 posts a YbUser as
	 * 301. Unknown commands, a missing cmd and malformed JSON post nothing.
	 */
	@JavascriptInterface
    public void sendMessage(String msg) {
		try {
			JSONObject joResp = new JSONObject(msg);
	        if (joResp != null && joResp.has("cmd")) {
	        	int cmd = joResp.getInt("cmd");
	        	switch(cmd) {
	        	case 1:
	        		HandleReadBookEvt(joResp);
	        		break;
	        	case 2:
	        		HandleQuiklyReadBookEvt(joResp);
	        		break;
	        	case 3:
	        		HandleClickCatalogueBook(joResp);
	        		break;
	        	case 4:
	        		mHandler.obtainMessage(1002, joResp).sendToTarget();
	        		break;
	        	case 5:
	        		mHandler.obtainMessage(1001, joResp).sendToTarget();
	        		break;
	        	case 10:
	        		mHandler.obtainMessage(211, joResp).sendToTarget();
	        		break;
	        	case 11:
	        		mHandler.obtainMessage(212, joResp).sendToTarget();
	        		break;
	        	case 100:
	        		handleUserLogin(joResp);
	        		break;
	        	case 404:
					mHandler.obtainMessage(404, joResp).sendToTarget();
	        		break;
	        	default:
	        		break;
	        	}
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	//点击目录章节
	private void HandleClickCatalogueBook(JSONObject joResp) {
		// Only keys that are present are copied, so absent ones keep YbBook's defaults; a value of
		// the wrong type raises JSONException and stops copying there, yet the partly filled book
		// is still posted.
		YbBook book = new YbBook();
		try {
			if (joResp.has("bookid")) {
				book.setBookId(joResp.getInt("bookid"));
			}
			if (joResp.has("bookname")) {
				book.setName(joResp.getString("bookname"));
			}
			if (joResp.has("img")) {
				book.setThumbnail(joResp.getString("img"));
			}
			if (joResp.has("bookurl")) {
				book.setPath(joResp.getString("bookurl"));
			}
			if (joResp.has("classify")) {
				book.setClassify(joResp.getInt("classify"));
			}
			if (joResp.has("chapterNum")) {
				// Unlike the read commands, this one takes chapterNum and ignores beginChapter and
				// totalChapter.
				book.setCharIndex(joResp.getInt("chapterNum"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandler.obtainMessage(204, book).sendToTarget();
	}
	
	//拼接点击阅读
	private void HandleReadBookEvt(JSONObject joResp) {
		YbBook book = new YbBook();
		try {
			if (joResp.has("bookid")) {
				book.setBookId(joResp.getInt("bookid"));
			}
			if (joResp.has("bookname")) {
				book.setName(joResp.getString("bookname"));
			}
			if (joResp.has("img")) {
				book.setThumbnail(joResp.getString("img"));
			}
			if (joResp.has("beginChapter")) {
				book.setBeginchargechapter(joResp.getInt("beginChapter"));
			}
			if (joResp.has("bookurl")) {
				book.setPath(joResp.getString("bookurl"));
			}
			if (joResp.has("classify")) {
				book.setClassify(joResp.getInt("classify"));
			}
			if (joResp.has("totalChapter")) {
				book.setTotalPageCount(joResp.getInt("totalChapter"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandler.obtainMessage(203, book).sendToTarget();
	}
	
	//拼接快读
	private void HandleQuiklyReadBookEvt(JSONObject joResp) {
		// Same fields as HandleReadBookEvt plus isEnd, posted as 202 rather than 203.
		YbBook book = new YbBook();
		try {
			if (joResp.has("isEnd")) {
				book.setIsEnd(joResp.getInt("isEnd"));
			}
			if (joResp.has("bookid")) {
				book.setBookId(joResp.getInt("bookid"));
			}
			if (joResp.has("bookname")) {
				book.setName(joResp.getString("bookname"));
			}
			if (joResp.has("img")) {
				book.setThumbnail(joResp.getString("img"));
			}
			if (joResp.has("beginChapter")) {
				int beginchapter = joResp.getInt("beginChapter");
				book.setBeginchargechapter(beginchapter);
			}
			if (joResp.has("bookurl")) {
				book.setPath(joResp.getString("bookurl"));
			}
			if (joResp.has("classify")) {
				book.setClassify(joResp.getInt("classify"));
			}
			if (joResp.has("totalChapter")) {
				book.setTotalPageCount(joResp.getInt("totalChapter"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandler.obtainMessage(202, book).sendToTarget();
	}
	
	private void handleUserLogin(JSONObject joResp) {
		// Builds the user from userid, account and status and posts it as 301; this method itself
		// does not touch YbReaderData.
		YbUser user = new YbUser();
		try {
			if (joResp.has("userid")) {
				user.setUserid(joResp.getInt("userid"));
			}
			if (joResp.has("account")) {
				user.setAccount(joResp.getString("account"));
			}
			if (joResp.has("status")) {
				user.setLoginStatus(joResp.getInt("status"));
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		mHandler.obtainMessage(301, user).sendToTarget();
	}
	
	@JavascriptInterface
	public boolean isAddToShelf(int bookId){
		// True when the shelf holds a book with this ID, downloaded or not.
		YbBook shelfbook = YbReaderData.getInstance().shelfData.getBookById(bookId);
		if(shelfbook!=null){
			return true;
		}else{
			return false;
		}
		
	}
	
	@JavascriptInterface
	public boolean isDownloaded(int bookId){
		YbBook book = YbReaderData.getInstance().shelfData.getBookById(bookId);
		// Needs both a shelf entry and the downloaded flag; a book not on the shelf gives false.
		return book != null && book.isDownloaded();
	}
	
}
