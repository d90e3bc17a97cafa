/*
 * Shows the price of a locked chapter and lets the user either buy it or back out to the reader.
 * The book and chapter arrive as intent extras. Buying sends a request through a lazily created
 * LeMessageHandler, whose replies come back to mHandler on the main thread. Reply 127 is the
 * purchase result: a balance-shortage message opens LeFragControlActivity with flg 26, and any
 * other message reloads the book's chapters from the DAO and either opens the reader or, when none
 * are stored, requests them from the server. Reply 121 carries that chapter list, which is saved
 * and opened. Both buttons and both replies overwrite the static LeReaderData.chapterList.
 */
package com.dormezo.reader.Interface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dormezo.reader.data.ChapterController;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.util.FileUtils;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
    /**
     * The starting intent must carry "bookchapter", because onCreate reads its price straight
     * away.
     */
    public BookChapter bookChapter;
    public LeBook book;
    /**
     * Created on first use by getMessageHandler, so code should call that method rather than read
     * this field.
     */
    public LeMessageHandler messageHandler = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras are read with an untyped get and cast, so they must have been stored as a
        // LeBook and a BookChapter.
        this.book = (LeBook) bundle.get("book");
        this.bookChapter = (BookChapter) bundle.get("bookchapter");
        TextView textView = (TextView) findViewById(R.id.textView_buyChapter);
        textView.setText("该章节需要" + this.bookChapter.price + "阅书币");
        findViewById(R.id.pay_bookchapter_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The request carries the current user's id, and the screen stays open until
                    // reply 127 arrives on mHandler.
                    PayActivity.this.getMessageHandler().sendBuyChapter(PayActivity.this.book, PayActivity.this.bookChapter, LeReaderData.getInstance().user.getUserid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.cancel_bookchapter_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel reloads the book's stored chapters, publishes them in the shared static
                // list and opens the reader without changing the book's index, then closes this
                // screen.
                LeReaderData.chapterList = LeReaderData.getInstance().shelfData.chapterDao.getChapterListByBookId(PayActivity.this.book.getBookId());
                ChapterController.openChapter(PayActivity.this, LeReaderData.chapterList, PayActivity.this.book);
                PayActivity.this.finish();
            }
        });
    }

    /**
     * Binding the handler to mHandler routes every server reply for this activity to one Handler,
     * and repeated calls return the same instance.
     */
    LeMessageHandler getMessageHandler() {
        if (this.messageHandler == null) {
            this.messageHandler = new LeMessageHandler(this.mHandler);
        }
        return this.messageHandler;
    }

    /**
     * As a field initializer, mHandler exists before onCreate runs and so before any request can
     * be sent.
     */
    @SuppressLint({"HandlerLeak"})
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            List<BookChapter> chapterlist;
            int i;
            List<BookChapter> chapterlist2 = null;
            switch (msg.what) {
                case 127:
                    try {
                        JSONObject joResp = new JSONObject((String) msg.obj);
                        JSONObject jsonArr2;
                        String message;
                        // A reply without "presp" or without a "message" returns silently and
                        // leaves this screen open.
                        if (joResp.has("presp")) {
                            jsonArr2 = joResp.getJSONObject("presp");
                            if (jsonArr2 != null && jsonArr2.has("message")) {
                                message = jsonArr2.getString("message");
                                Helper.toast(PayActivity.this, message);
                                if (message.equals("余额不足")) {
                                    // not enough balance: go to the recharge page and keep this screen open
                                    Intent intent = new Intent(PayActivity.this, LeFragControlActivity.class);
                                    intent.putExtra("flg", 26);
                                    PayActivity.this.startActivity(intent);
                                    return;
                                } else {
                                    chapterlist = LeReaderData.getInstance().shelfData.chapterDao.getChapterListByBookId(PayActivity.this.book.getBookId());
                                    LeReaderData.chapterList = chapterlist;
                                    // An empty list means no chapters are stored locally, so they
                                    // are fetched, and the reader is then opened from reply 121
                                    // instead of here.
                                    if (chapterlist.size() == 0) {
                                        try {
                                            if (Helper.isNetworkConnected(PayActivity.this)) {
                                                FileUtils.getNetWork(PayActivity.this);
                                                PayActivity.this.getMessageHandler().sendGetChapter(PayActivity.this.book);
                                            } else {
                                                Helper.toast(PayActivity.this, "请检查网络！！！");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (chapterlist.size() > 0) {
                                        // The book records the purchased chapter's number as its
                                        // index before the reader is opened.
                                        PayActivity.this.book.setCharIndex(PayActivity.this.bookChapter.getChapterNum());
                                        ChapterController.openChapter(PayActivity.this, chapterlist, PayActivity.this.book);
                                    }
                                }
                                // Every purchase reply except the balance shortage closes this
                                // screen, including the case where chapters are still being
                                // fetched.
                                PayActivity.this.finish();
                                return;
                            }
                            return;
                        }
                        return;
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        return;
                    }
                case 121:
                    try {
                        // If parsing fails, chapterlist2 stays null and the reply is dropped.
                        chapterlist2 = PayActivity.this.getMessageHandler().parseChapter(msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (chapterlist2 == null) {
                        return;
                    }
                    // Each chapter is written back through updateChapter before the list is
                    // published, so the DAO and LeReaderData.chapterList hold the same chapters.
                    for (i = 0; i < chapterlist2.size(); i++) {
                        LeReaderData.getInstance().shelfData.chapterDao.updateChapter(chapterlist2.get(i));
                    }
                    LeReaderData.chapterList = chapterlist2;
                    ChapterController.openChapter(PayActivity.this, chapterlist2, PayActivity.this.book);
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
        }
    };

    protected void onPause() {
        super.onPause();
        // The Umeng analytics pause and resume calls are paired with the activity lifecycle so
        // that the session is tracked.
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
