/*
 * Object exposed to a WebView's JavaScript so pages can query login and shelf state and post JSON
 * commands back to the app. sendMessage reads the integer "cmd" field and does one of two things:
 * it forwards the whole JSONObject under a fixed message code, or it builds a LeBook or LeUser
 * from the known keys and forwards that. @JavascriptInterface methods run on a WebView background
 * thread, so all UI work is left to the Handler.
 */
package com.dormezo.reader.Interface;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.model.LeUser;
import com.dormezo.util.TelePhoneTool;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptHandler {
	/**
	 * Receives every message sent from here, so its handleMessage must know codes 1001, 1002, 211,
	 * 212, 202, 203, 301 and 404.
	 */
	Handler mHandler;
	Activity activity;

	public JavaScriptHandler(Handler mhandle,Activity activity) {
		mHandler = mhandle;
		this.activity=activity;
	}

	/**
	 * Returns an empty string rather than null when nobody is logged in.
	 */
	@JavascriptInterface
	public String getLoginAccount() {
		if (LeReaderData.getInstance().user.isLogin() == true) {			
			return LeReaderData.getInstance().user.getAccount();
		}
		else
		{
			return "";
		}
	}

	@JavascriptInterface
	public String getProvidersName() {
		return new TelePhoneTool().getProvidersName(activity);
	}

	/**
	 * Text that is not valid JSON is dropped after its stack trace is printed. A missing "cmd" or
	 * an unlisted value does nothing. Example: {"cmd":4} reaches the handler as message 1002, with
	 * the JSONObject as obj.
	 */
	@JavascriptInterface
	public void sendMessage(String msg) {
		try {
			JSONObject joResp = new JSONObject(msg);
			if (joResp == null
					|| joResp.has("cmd") == false) {
				return;
			}
			int cmd = joResp.getInt("cmd");
			switch (cmd) {
			case 5:
				mHandler.obtainMessage(1001, joResp)
						.sendToTarget();
				break;
			case 4:
				mHandler.obtainMessage(1002, joResp)
						.sendToTarget();
				break;
			case 10:
				mHandler.obtainMessage(211, joResp)
						.sendToTarget();
				break;
			case 11:
				mHandler.obtainMessage(212, joResp)
						.sendToTarget();
				break;
			// Commands 1, 2 and 100 are parsed into model objects instead of passing the raw JSON
			// on.
			case 1:
				HandleReadBookEvt(joResp);
				break;
			case 2:
				HandleQuiklyReadBookEvt(joResp);
				break;
			case 100:
				handleUserLogin(joResp);
				break;
			case 404:
				mHandler.obtainMessage(404)
						.sendToTarget();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only the keys that are present into a new LeBook. A value of the wrong type stops
	 * parsing at that key, yet the partly filled book is still sent as message 203.
	 */
	private void HandleReadBookEvt(JSONObject joResp) {
		LeBook book = new LeBook();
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
		mHandler.obtainMessage(203, book)
				.sendToTarget();
	}

	/**
	 * Same as HandleReadBookEvt, but it also reads "isEnd" and sends message 202.
	 */
	private void HandleQuiklyReadBookEvt(JSONObject joResp) {
		LeBook book = new LeBook();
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
		mHandler.obtainMessage(202, book)
				.sendToTarget();
	}

	/**
	 * Sends a LeUser as message 301 even when some keys are missing or fail to parse.
	 */
	private void handleUserLogin(JSONObject joResp) {
		LeUser user = new LeUser();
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
		mHandler.obtainMessage(301, user)
				.sendToTarget();
	}

	/**
	 * True when the shelf holds a book with this id, whether or not it has been downloaded.
	 */
	@JavascriptInterface
	public boolean isAddToShelf(int bookId) 
	{
		return LeReaderData.getInstance().shelfData.getBookById(bookId)!=null? true :false;
	}
	@JavascriptInterface
	public boolean isDownloaded(int bookId)
	{
		LeBook book=LeReaderData.getInstance().shelfData.getBookById(bookId);
		return book != null && book.isDownloaded();
	}
}
