/*
 * Lets the user pay for a chapter with coins. onCreate takes the book from YbShelfData.readingBook
 * and the chapter from YbChapterData.cbookChapter, shows the price and name, and requests the
 * user's balance. Replies go through YbMessageHandler to mHandler, which shows the balance, either
 * reports a purchase result to YbChapterData.callback or opens the top-up screen, and stores and
 * opens a received chapter list. The catalogue button leaves for the chapter list that suits the
 * book's classify value.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.bean.YbFund;
import com.dormezo.reader.data.YbBookData;
import com.dormezo.reader.data.YbChapterData;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.data.YbShelfData;
import com.dormezo.reader.util.YbFileUtils;
import com.dormezo.reader.woread.YbWoChapterActivity;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YbPayActivity extends Activity {
	public YbBook book ;
	public YbBookChapter bookChapter;

	YbFund fund;

	// 阅书币余额
	TextView pay_balance;
	// 章节价值
	TextView pay_chapterPrice;

	// 章节Name
	TextView pay_chapterName;
	/**
	 * Fallback price from the price extra, shown only when no current chapter is set.
	 */
	int price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置视图
		setContentView(R.layout.yb_pay_activity);

		// 隐藏alertdialog ，让其消失
		if (YbFileUtils.dialog != null) {
			YbFileUtils.dialog.dismiss();
		}

		// 获取数据

		Intent intent = getIntent();
		// Callers must supply extras, because the bundle is read for price without a null check.
		Bundle bundle = intent.getExtras();

		// 书籍对象
		book = YbShelfData.readingBook;

		// 章节对象
		bookChapter = YbChapterData.cbookChapter;
		
		price = bundle.getInt("price");
		// 章节价值
		pay_chapterPrice = (TextView) findViewById(R.id.pay_chapterPrice);

		// A chapter's own price wins over the extra: with chapterPrice 20 and extra 15 the screen
		// shows 20.
		if(bookChapter !=null) {
			pay_chapterPrice.setText(bookChapter.chapterPrice
					+ "阅书币");
		}
		else{
			pay_chapterPrice.setText(price + "阅书币");
		}

		// 章节名称
		pay_chapterName = (TextView) findViewById(R.id.pay_chapterName);

		if (bookChapter != null) {
			pay_chapterName.setText(bookChapter.chapterName);
		}

		// 阅书币余额
		pay_balance = (TextView) findViewById(R.id.pay_balance);

		try {

			// The balance arrives later in mHandler; the label stays empty until then.
			getMessageHandler().sendGetFundMsg(
					YbReaderData.getInstance().user.getUserid());

		} catch (JSONException e2) {

			e2.printStackTrace();
		}

		// 使用阅书币支付
		findViewById(R.id.pay_bookchapter_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						payByYb();

					}
				});

		// 返回键
		findViewById(R.id.pay_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();

					}
				});

		findViewById(R.id.pay_catalogue).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// Books with classify 4 go to YbWoChapterActivity with the book serialized
						// in a bundle; others open the chapter list by name. In both cases this
						// screen finishes.
						if (book.classify != 4) {
							Intent noteList = new Intent(YbPayActivity.this,
									YbBookChapterActvity.class);

							noteList.putExtra("bookname",YbShelfData.readingBook.getName());

							startActivity(noteList);
						} else {
							Intent woIntent = new Intent(YbPayActivity.this,
									YbWoChapterActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("book", book);
							woIntent.putExtra("bundle", bundle);
							woIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(woIntent);
						}
						finish();
					}

				});

	}

	public YbMessageHandler messageHandler = null;

	/**
	 * Created on first use and bound to mHandler, so the balance, purchase and chapter replies all
	 * come back there.
	 */
	YbMessageHandler getMessageHandler() {

		if (messageHandler == null) {
			messageHandler = new YbMessageHandler(mHandler);
		}

		return messageHandler;
	}

	/*
	 * 
	 * 处理网络返回结果的消息队列
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message must carry a non-null obj; the error and exception strings
			// short-circuit to a toast before msg.what is looked at.
			if (msg.obj.equals("error")) {
				Helper.toast(YbPayActivity.this, "服务器闹情绪了，休息一下吧！");
			} else if (msg.obj.equals("exception")) {
				Helper.toast(YbPayActivity.this, "服务器闹情绪了，休息一下吧！");
			} else {
				switch (msg.what) {
				// Balance reply: it is parsed into fund and the coin count is shown.
				case 114:
					fund = getMessageHandler().parseFoudMsg(msg);
					pay_balance.setText(fund.getCoin() + "阅书币");

					break;
				// The server message is always toasted. Only the insufficient-balance text opens
				// the flg 26 screen and keeps this one open; any other message is reported to the
				// callback as result 1 and this screen closes.
				case 127:
					try {
						JSONObject joResp = new JSONObject((String) msg.obj);
						if (joResp.has("presp")) {
							JSONObject joMsg = joResp.getJSONObject("presp");
							if (joMsg != null) {
								if (joMsg.has("message")) {
									String message = joMsg
											.getString("message");
									Helper.toast(YbPayActivity.this, message);
									if (message.equals("余额不足")) {
										Intent intent = new Intent(
												YbPayActivity.this,
												YbFragControlActivity.class);
										intent.putExtra("flg", 26);
										startActivity(intent);
									} else {
										
										// 通知支付结果
										YbChapterData.callback.notifyYbBookPayResult(1);

										finish();
									}
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				// Each chapter is saved through chapterDao before the list is stored in YbBookData
				// and opened.
				case 122:

					List<YbBookChapter> chapterList = null;

					try {
						chapterList = getMessageHandler().parseChapter(msg);
					} catch (JSONException e1) {

						e1.printStackTrace();
						break; // an unreadable reply opens nothing
					}
					for (int i = 0; i < chapterList.size(); i++) {
						YbReaderData.getInstance().shelfData.chapterDao
								.updateChapter(chapterList.get(i));
					}
					
					
					// 保存章节列表并打开章节
					YbBookData.bchapterList = chapterList;
					YbReaderData.getInstance().chapterData.openChapter(
							YbPayActivity.this, book, YbBookData.bchapterList);
					break;

				default:
					break;
				}
				
				super.handleMessage(msg);
				
			}
		}
	};

	// 使用阅书币购买当前章节
	public void payByYb() {

		try {

			getMessageHandler().sendBuyChapter(book,
					bookChapter,
					YbReaderData.getInstance().user.getUserid());

		} catch (JSONException e1) {

			e1.printStackTrace();
		}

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
