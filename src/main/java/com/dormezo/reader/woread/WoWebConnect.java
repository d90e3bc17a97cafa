/*
 * Shows a single web page in a pull-to-refresh WebView and turns messages from that page and from
 * WoReadApi into reader actions. Page scripts and the API both post to mHandler, which reads a
 * status code from the current page URL, then closes the screen, retries chapter download, writes
 * a downloaded chapter to a text file, starts a purchase, or opens another page. Once a chapter is
 * saved, it is opened in TxtReader with this activity as the callback. TxtReader then reports
 * reading progress and asks for the next or previous chapter, which triggers a new download. State
 * is shared through the static fields here and LeReaderData.wochapter, the chapter currently being
 * handled.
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
import com.dormezo.reader.Interface.JavaScriptHandler;
import com.dormezo.reader.Interface.LeFragControlActivity;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.ColorProgressView;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the web activity and the TxtReader callback, so the chapter methods below run
 * against whichever instance registered last.
 */
public class WoWebConnect extends Activity implements LePluginBase, LePluginCallback {

    PullToRefreshWebView mPullRefreshWebView;
    public ColorProgressView loadingView;
    /**
     * Static, so every new instance (see message 1127) replaces it, and handleMessage on any
     * instance reads the URL of the most recent WebView.
     */
    public static WebView mWebView;
    /**
     * Static and overwritten in each onCreate, so only the last instance's address is kept.
     */
    private static String url;
    /**
     * Holds the 1-based chapter number being moved to; it is recomputed from
     * LeReaderData.wochapter on every chapter change.
     */
    public static int currentPosition = 0;
    private static List<BookChapter> chapterlist;
    /**
     * Created lazily by getMessageHandler; read it through that method so it is never null.
     */
    public WoReadApi leReaderApi = null;
    public boolean dataReady = false;
    BookChapter lechapter;
    LeBook book;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.web);
        // Read as a serializable extra; if it is missing, url is null and loadUrl loads nothing.
        url = (String) this.getIntent().getSerializableExtra("url");
        loadingView = (ColorProgressView) findViewById(R.id.wo_WebLoadProgress);
        mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.WebView_wo);

        // The inner WebView is configured here, while the wrapper keeps the pull gesture and its
        // refresh indicator.
        mWebView = mPullRefreshWebView.getRefreshableView();
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Page scripts reach a JavaScriptHandler under the name LeHandler, and it is given
        // mHandler, so their messages arrive in the switch below.
        mWebView.addJavascriptInterface(new JavaScriptHandler(mHandler, this), "LeHandler");

        // WebView progress runs 0 to 100, matching the range set on loadingView when a page
        // starts.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (loadingView != null) {
                    loadingView.setLoadProgress(newProgress);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setRange(0, 100);
                    // Starts the bar at 1 instead of 0 so it shows at once, before the first
                    // progress callback.
                    loadingView.setLoadProgress(1);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                // Ends the pull-to-refresh spinner on every finished page, whether or not the user
                // pulled.
                mPullRefreshWebView.onRefreshComplete();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error swaps in the bundled asset page, and that page's own finish then
                // hides the bar.
                view.loadUrl("file:///android_asset/404.html");
            }
        });
        loadUrl();
    }

    public void loadUrl() {
        // Only addresses under WoReadApi.urlRoot followed by a slash are loaded. The root alone,
        // or a host that merely starts with the same text, leaves the view empty.
        if (mWebView != null && url != null && url.startsWith(WoReadApi.urlRoot + "/")) {

            mWebView.loadUrl(url);
        }
    }

    // 取第三个查询参数的值作为返回码
    public String ParseUrl(String url) {


        // The parameter's name is ignored; only its position counts. For "p.html?a=1&b=2&c=0000"
        // the rest splits into "a=1", "b=2", "c=0000", and the result is "0000". Fewer than three
        // parameters, or a third with no "=", gives null. A trailing fragment stays attached, so
        // "c=0000#x" gives "0000#x".
        String mcode = null;
        if (url.indexOf("?") != -1) {

            String rest = url.substring(url.indexOf("?") + 1);
            String[] params = rest.split("&");
            String[] pair = params.length > 2 ? params[2].split("=") : new String[0];
            mcode = pair.length > 1 ? pair[1] : null;

        }


        return mcode;

    }

    /**
     * Built with the no-argument constructor during construction on the UI thread, so messages are
     * handled on that thread's looper.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The code is taken from the page URL for every message, even for 1126 and 1127, which
            // do not use it.
            String wourl = mWebView.getUrl();
            String code = ParseUrl(wourl);
            switch (msg.what) {
                case 211://登录页


                    // A matching code closes this screen. Any other code keeps it open and also
                    // starts LeFragControlActivity with flg set to 1.
                    if ("0000".equals(code)) {
                        //登录成功后 关闭登录界面
                        finish();

                    } else {
                        Helper.toast(WoWebConnect.this, "请重新登录");
                        Intent intent = new Intent(WoWebConnect.this, LeFragControlActivity.class);
                        intent.putExtra("flg", 1);
                        startActivity(intent);
                    }
                    break;
                // Both branches ask again for the content of LeReaderData.wochapter. The code only
                // decides whether this screen closes afterwards.
                case 212://获取书内容
                    if ("0000".equals(code)) {
                        try {

                            getMessageHandler().GETContentText(LeReaderData.wochapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        finish();
                    } else {

                        try {
                            getMessageHandler().GETContentText(LeReaderData.wochapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        //登录后尝试重新刷新一次

                    }
                    break;
                // msg.obj must be a JSON string. If it is not valid JSON, or lacks a "message"
                // key, the JSONException is caught and nothing happens.
                case 1126://章节内容返回，需购买时购书


                    try {
                        JSONObject joResp = new JSONObject((String) msg.obj);
                        if (joResp.has("code")) {
                            String resultCode = joResp.getString("code");
                            // optString returns an empty string when the key is missing, so the
                            // equals check below cannot hit null.
                            String innercode = joResp.optString("innercode");
                            String msgString = joResp.getString("message");

                            if (resultCode != null) {

                                if (resultCode.equals("0000")) {

                                    // The book comes from the shelf by the current chapter's
                                    // bookId, and its folder is named after the book.
                                    LeBook book = LeReaderData.getInstance().shelfData.getBookById(LeReaderData.wochapter.bookId);
                                    String bookpath = LeReaderData.getInstance().shelfData.makedir(book.getName());
                                    // Writes the chapter text to <bookdir>/<chapterName>.txt. The
                                    // same path is then stored on the chapter and the book, and
                                    // both are persisted.
                                    getMessageHandler().parseChapterContent(WoWebConnect.this, bookpath + "/",

                                            LeReaderData.wochapter.getChapterName(), msg);

                                    LeReaderData.wochapter.setLocalChapterfilePath(bookpath + "/" + LeReaderData.wochapter.getChapterName() + ".txt");

                                    File file = new File(bookpath + "/" + LeReaderData.wochapter.getChapterName() + ".txt");
                                    book.setLocalBookfile(bookpath + "/" + LeReaderData.wochapter.getChapterName() + ".txt");

                                    book.setLastreadchapter(bookpath + "/" + LeReaderData.wochapter.getChapterName() + ".txt");
                                    LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
                                    LeReaderData.getInstance().shelfData.chapterDao.upDateChapterLocalPath(LeReaderData.wochapter);

                                    // Becomes the shelf's last read progress and resumes at the
                                    // chapter's saved progress, so reopening continues where
                                    // reading stopped.
                                    LeReadProgress readProgress = new LeReadProgress();
                                    LeReaderData.getInstance().shelfData.lastReadProgress = readProgress;
                                    readProgress.setFile(file);
                                    readProgress.setChapterName(LeReaderData.wochapter.getChapterName());

                                    readProgress.setCurProgress(LeReaderData.wochapter.getProgress());

                                    dataReady = true;

                                    openbook(WoWebConnect.this, book.name, readProgress);


                                } else if (resultCode.equals("9999") && innercode.equals("1008")) {

                                    // Only the pair 9999 with innercode 1008 starts a purchase.
                                    // Ids and numbers go in as strings built by concatenation, and
                                    // other codes are ignored.
                                    try {
                                        getMessageHandler().GETBuyBook(LeReaderData.wochapter.getBookId() + "", LeReaderData.wochapter.getChapterId() + "",
                                                LeReaderData.wochapter.getVolumeallindex() + "", LeReaderData.wochapter.getChapterNum() + "",
                                                "http://m.bookstore.example/index?model=mfront_book&action=buyBook");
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

                case 1127: {
                    String targetUrl = (String) msg.obj;
                    Intent intent = new Intent(WoWebConnect.this, WoWebConnect.class);
                    intent.putExtra("url", targetUrl);
                    // The activity is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK. The new instance loads targetUrl only if it passes
                    // the prefix check in loadUrl.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Creates the API once per activity and gives it mHandler, so its replies are handled in the
     * switch above.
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
        // The callback is set before opening so the reader's progress and chapter requests reach
        // this instance.
        TxtReader.getInstance().setCallback(this);
        TxtReader.getInstance().openBook(fromActivity, readProgress);

        // The chapter number is stored as the book's char index and the book is marked as last
        // read; a book missing from the shelf is skipped.
        book = LeReaderData.getInstance().shelfData.getBookById(LeReaderData.wochapter.bookId);
        if (book != null) {
            book.setCharIndex(LeReaderData.wochapter.getChapterNum());
            LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
            LeReaderData.getInstance().shelfData.setLastBook(LeReaderData.wochapter.getBookId() + "");

        }

    }

    /**
     * Stores the reader's paragraph index as the chapter's progress, which message 1126 later uses
     * to resume.
     */
    @Override
    public void notifyProgress(String filename, LeReadProgress leReadProgress) {
        LeReaderData.getInstance().shelfData.lastReadProgress = leReadProgress;
        book = LeReaderData.getInstance().shelfData.getBookById(LeReaderData.wochapter.bookId);


        book.setCurPageIndex(LeReaderData.wochapter.getChapterNum());
        LeReaderData.wochapter.chapterProgress = leReadProgress.paragraphIndex;
        LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
        LeReaderData.getInstance().shelfData.chapterDao.upDateChapterProgress(LeReaderData.wochapter.chapterProgress, LeReaderData.wochapter);

    }

    /**
     * Needs the book field set by openBook, openbook or notifyProgress. The returned progress is
     * empty unless the end is reached, because the content arrives later through message 1126.
     */
    @Override
    public LeReadProgress getNextChapter(NewChapterListener callback) {
        LeReadProgress readProgress = new LeReadProgress();
        currentPosition = LeReaderData.wochapter.getChapterNum();
        chapterlist = book.getChapterList(book.bookId);
        // Chapter numbers are 1-based. With chapter 3 of 10, currentPosition becomes 4 and index 3
        // is fetched. When the number equals the list size, this is the last chapter.
        if (currentPosition < chapterlist.size()) {
            currentPosition = currentPosition + 1;
            BookChapter lechapter = chapterlist.get(currentPosition - 1);
            LeReaderData.wochapter = lechapter;

            try {
                if (Helper.isNetworkConnected(this)) {
                    getMessageHandler().GETContentText(lechapter);
                } else {
                    Toast.makeText(getApplicationContext(), "请检查网络连接！", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            // At the end, the flag is set and the reader activity is closed.
            Helper.toast(this, "已经是最后一章了");
            readProgress.isChapterEnd = true;
            SlidingsActivity.activity.finish();
        }
        return readProgress;
    }

    @Override
    public LeReadProgress getPreChapter(NewChapterListener callback) {
        LeReadProgress readProgress = new LeReadProgress();
        currentPosition = LeReaderData.wochapter.getChapterNum();
        chapterlist = book.getChapterList(book.bookId);
        // With chapter 3, currentPosition becomes 2 and index 1 is fetched. Chapter 1, or any
        // number below 2, counts as the first chapter.
        if (currentPosition - 1 > 0) {
            currentPosition = currentPosition - 1;

            BookChapter lechapter = chapterlist.get(currentPosition - 1);
            LeReaderData.wochapter = lechapter;

            try {
                if (Helper.isNetworkConnected(this)) {
                    getMessageHandler().GETContentText(lechapter);
                } else {
                    Toast.makeText(getApplicationContext(), "请检查网络连接！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }


        } else {
            Helper.toast(this, "已经是第一章了");
            readProgress.isChapterEnd = true;
            SlidingsActivity.activity.finish();
        }

        return readProgress;
    }

    /**
     * Same as openBook, but opens by file name and also records the book as
     * LeReaderData.smoothReadBook, which stays null when the shelf has no such book.
     */
    @Override
    public void openbook(Activity fromActivity, String fileName,
                         LeReadProgress readProgress) {
        TxtReader.getInstance().setCallback(this);
        TxtReader.getInstance().openbook(fromActivity, fileName, readProgress);
        book = LeReaderData.getInstance().shelfData.getBookById(LeReaderData.wochapter.bookId);
        LeReaderData.smoothReadBook = book;
        if (book != null) {
            book.setCharIndex(LeReaderData.wochapter.getChapterNum());
            LeReaderData.getInstance().shelfData.shelfDao.updateBook(book);
            LeReaderData.getInstance().shelfData.setLastBook(LeReaderData.wochapter.getBookId() + "");
        }

    }

}
