/*
 * Drives the sign-in sequence with YbWoReadApi and routes its replies. getToken starts a token
 * check, and the shared handler then chains calls by reply type. An invalid token triggers a new
 * token request, and a valid or newly fetched token leads to a bind check. An unbound phone
 * triggers the bind request, whose returned URL opens YbWoWebConnect. Chapter-list replies are
 * parsed against the book saved by getChapterList.
 */
package com.dormezo.reader.woread;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;

import org.json.JSONException;

public class YbWoReadController {
	
	public static boolean isusable = false;
	public  YbWoReadApi leReaderApi = null;
	private Activity activity;
	
	
	/**
	 * Creates the API object on first use with a null URL, since each request builds its own
	 * client, and attaches mHandler once so every reply returns to this controller.
	 */
	YbWoReadApi getWoMessageHandler() {
		if(leReaderApi==null){
			leReaderApi = new YbWoReadApi(null);
			leReaderApi.setHandler(mHandler);
		}
		return leReaderApi;
	}
	
	/**
	 * Stores the activity that the GETPhoneBind case later uses to open the bind page, so this
	 * must run before such a reply arrives; request errors are only printed.
	 */
	public void getToken(Activity at){
		activity=at;
		try {
			getWoMessageHandler().GETLastAccessTokenStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static YbWoReadController self;

	public static YbWoReadController getInstance() {
		if (self == null)
			self = new YbWoReadController();

		return self;
	}
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs the
	 * controller, so all replies are handled on that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YbWoReadApi.GETAccessToken:
				try {
					getWoMessageHandler().parseAccessToken(msg);
					getWoMessageHandler().GETPhoneBindStatus();
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case YbWoReadApi.GETLastAccessTokenStatus:
				try {
					boolean flg = getWoMessageHandler().parseAccessTokenStatus(msg);
					if(!flg){
						//获取Token
						getWoMessageHandler().GETLastAccessToken(YbReaderData.getInstance().user);
					}else
					{
						//沃阅读手机绑定
						getWoMessageHandler().GETPhoneBindStatus();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case YbWoReadApi.GETPhoneBind:
				// 打开绑定页面
				String url = (String) msg.obj;
				Intent intent = new Intent(activity,YbWoWebConnect.class);
				intent.putExtra("url", url);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				break;
			case YbWoReadApi.GETPhoneBindStatus:
				
				try {
					boolean tag  = getWoMessageHandler().parseBindStatus(msg);
					if(!tag){
						getWoMessageHandler().GETPhoneBind();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case YbWoReadApi.GETWOCHAPTERLIST:
				try {
					// Uses the static book saved by getChapterList, so a reply is matched to the
					// most recently requested book.
					getWoMessageHandler().parseWoChapterList(book.getBookId(), msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;


			default:
				
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	

	private static YbBook book;
	/**
	 * The book id and page number are sent as strings, and the book's beginchargechapter is sent
	 * as page_count.
	 */
	public void getChapterList(YbBook book,int pagenum,Handler mHandler)
	{
		YbWoReadController.book = book;
			try {
					getWoMessageHandler().GetChapterList(book.bookId+"",pagenum+"",book.beginchargechapter+"");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
