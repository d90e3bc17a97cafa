/*
 * Hosts the book-store web page inside a pull-to-refresh WebView and routes what the page asks for
 * into native screens. The page's script reaches native code through a bridge object built with
 * mHandler. mHandler dispatches by message code to open or read books, launch the login or top-up
 * screen, or reload the store home. The static urlStore follows the last page that started,
 * finished or failed. The retry view and onResume reload that address, so a failed or login-gated
 * page can be resumed.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormezo.pulltorefresh.library.PullToRefreshWebView;
import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbJavaScriptHandler;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.ColorProgressView;
import com.dormezo.selfview.HeadView;
import com.dormezo.util.Helper;

/**
 * Acts as the header listener, so the header's left button drives WebView back navigation.
 */
public class YbBookStoreFragment extends Fragment implements HeadView.OnHeadViewListener {

    /**
     * Assigned in onCreateView; onPageFinished calls it to end the pull-to-refresh animation.
     */
    PullToRefreshWebView mPullRefreshWebView;

    /**
     * Static and replaced on every onCreateView, so it points at the WebView of the newest view
     * created.
     */
    public static WebView mWebView; //定义webview组件
    /**
     * Starts as the configured store URL when the class is loaded. The WebView callbacks overwrite
     * it, so it always holds the last page seen, including one that failed.
     */
    public static String urlStore = YbReaderData.getInstance().bookStoreUrl;

    public YbMessageHandler messageHandler = null;
    /**
     * True while network images are blocked; onProgressChanged clears it at 100% so images are
     * unblocked only once. Nothing shown sets it back to true, so later pages load images at once.
     */
    boolean blockLoadingNetworkImage = false;
    /**
     * Holds the single instance handed out by getInstance.
     */
    private static YbBookStoreFragment self;

    public ColorProgressView loadingView;
    public HeadView headView;

    /**
     * Set when a bridge message sends the user to the login or top-up screen; onResume reloads
     * urlStore when the user comes back logged in.
     */
    boolean bJsJump = false;

    /**
     * Receives bridge messages on the main thread. A message whose obj is null is dropped before
     * any other check, including the super call.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.obj != null) {
                // The strings "error" and "exception" in obj mark a failed request and only
                // produce a server-error toast; any other obj is dispatched by what.
                if (msg.obj.equals("error") || msg.obj.equals("exception")) {
                    Helper.toast(getActivity(), "服务器闹情绪了，休息一下吧！");
                } else {
                    switch (msg.what) {
                        case 202:
                            YbBook offlinebook = (YbBook) msg.obj;

                            // If the shelf already holds a book with this id, the shelf's object
                            // replaces the one from the message, so reading starts from the shelf
                            // entry. A book not on the shelf is read as received.
                            YbBook book = YbReaderData.getInstance().shelfData.getBookById(offlinebook.getBookId());
                            if (book != null)
                                offlinebook = book;
                            YbReaderData
                                    .getInstance().shelfData
                                    .ReadBookNow(getActivity(), offlinebook);
                            break;
                        case 203:
                            YbBook wobook = (YbBook) msg.obj;
                            // Classify 4 adds the book to the shelf; any other classify opens an
                            // online sample instead.
                            if (wobook.getClassify() == 4)
                                YbReaderData.getInstance().shelfData
                                        .addBookToShelfFrom(getActivity(), wobook);
                            else
                                YbReaderData
                                        .getInstance().shelfData
                                        .SampleReadOnline(getActivity(), wobook);
                            break;
                        case 204:
                            YbBook sbook = (YbBook) msg.obj;
                            YbReaderData.getInstance().shelfData.openBook(getActivity(), sbook);
                            break;
                        case 1001:
                            // Flag first, so that onResume after the login screen knows to reload
                            // the page that asked for login.
                            bJsJump = true;

                            Helper.toast(getActivity(), "请先登录");
                            Intent intent = new Intent(getActivity(), YbFragControlActivity.class);
                            intent.putExtra("flg", YbFragmentId.LOGIN);
                            startActivity(intent);
                            break;
                        case 1002:
                            // Set here too; onResume still reloads only if the user is logged in
                            // by then.
                            bJsJump = true;

                            Intent intent2 = new Intent(getActivity(), YbFragControlActivity.class);
                            intent2.putExtra("flg", YbFragmentId.TYKJPAY);
                            startActivity(intent2);
                            break;
                        case 404:
                            // Code 404 sends the WebView back to the store home, not to urlStore.
                            loadUrl(YbReaderData.getInstance().bookStoreUrl);
                            break;
                        default:
                            break;
                    }
                    // Reached only for non-null, non-error messages.
                    super.handleMessage(msg);
                }
            }
        }
    };

    /**
     * Kept so the error callback and the retry listener can find the retry view after onCreateView
     * returns.
     */
    private View view;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.yb_fragment_wap, container, false);

        loadingView = (ColorProgressView) view.findViewById(R.id.fg_WebLoadProgress_store);
        headView = (HeadView) view.findViewById(R.id.topstore);
        initHeadView();

        mPullRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.fg_store_connect);
        // The pull-to-refresh wrapper owns the WebView; all settings and clients below go on this
        // inner view.
        mWebView = mPullRefreshWebView.getRefreshableView();

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // Script must be on for the page to call the LeHandler bridge.
        mWebView.getSettings().setJavaScriptEnabled(true); //启用js
        mWebView.getSettings().setDatabaseEnabled(true);
        // Images stay blocked until the first load reaches 100% so text renders first; the flag
        // below records that the block is on.
        mWebView.getSettings().setBlockNetworkImage(true);  //阻止加载网络图片
        blockLoadingNetworkImage = true;
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);//dom存储api
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Registered before the first loadUrl so the store's first page already sees the bridge.
        mWebView.addJavascriptInterface(new YbJavaScriptHandler(mHandler, this.getActivity()), "LeHandler");

        if (mWebView != null) {
            mWebView.setWebViewClient(new WebViewClient() {//覆盖WebView默认通过第三方或者系统浏览器打开网页的行为，使得网页可以在WebView中打开
                // Shows the progress bar at 1 of 0..100 so it is visible before the first progress
                // event.
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setRange(0, 100);
                        loadingView.setLoadProgress(1);
                    }

                    // Recorded at start, so a page that never finishes can still be retried at its
                    // own address.
                    urlStore = url;

                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The header back button is shown only when WebView history allows going back,
                    // which is what onButtonClick then does.
                    if (mWebView.canGoBack()) {
                        headView.showLeftButton();
                    } else {
                        headView.hideLeftButton();
                    }

                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }

                    urlStore = url;

                    // Ends the pull-to-refresh gesture whether the load came from a pull or from
                    // code.
                    mPullRefreshWebView.onRefreshComplete();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    urlStore = failingUrl;
                    // Not loaded again at once (it would fail again, in a loop); a tap on the retry view loads urlStore.
                    YbBookStoreFragment.this.view.findViewById(R.id.yb_store_bg).setVisibility(View.VISIBLE);
                }

            });
            mWebView.setWebChromeClient(new WebChromeClient() { //以此支持js
                // Moves the bar only while it is visible, so events after onPageFinished hides it
                // are ignored.
                public void onProgressChanged(WebView view, int progress) {

                    if (loadingView != null && loadingView.isShown()) {
                        loadingView.setLoadProgress(progress);
                    }

                    // At 100% images are unblocked, and the flag keeps this from running again on
                    // later events.
                    if (progress >= 100 && blockLoadingNetworkImage == true) {
                        mWebView.getSettings().setBlockNetworkImage(false);
                        blockLoadingNetworkImage = false;
                    }
                }

                //覆盖默认的网页alert 对话框
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // Returning true takes over the script's alert. The dialog can't be cancelled,
                    // so the only way out is OK, which calls confirm and lets the script go on.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();

                    return true;
                }

                //覆盖默认的网页confirm 对话框
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    // Likewise takes over confirm: OK passes true back to the page script and
                    // Cancel passes false.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setPositiveButton("确认",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                            .create()
                            .show();

                    return true;
                }
            });

            // First load goes to the configured store URL, not to urlStore.
            loadUrl(YbReaderData.getInstance().bookStoreUrl);
        }
        // The retry view retries urlStore, which may be the failing page rather than the home
        // page.
        view.findViewById(R.id.yb_store_bg).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The load is started even with no network; the check after it only decides
                // whether the retry view stays up.
                mWebView.loadUrl(urlStore);

                if (!Helper.isNetworkConnected(getActivity())) {
                    YbBookStoreFragment.this.view.findViewById(R.id.yb_store_bg).setVisibility(View.VISIBLE);
                } else {
                    YbBookStoreFragment.this.view.findViewById(R.id.yb_store_bg).setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    @SuppressLint("ResourceAsColor")
    private void initHeadView() {
        headView.setVisibility(View.VISIBLE);
        headView.title.setText("书城");
        headView.setBackgroundResource(R.color.light_red);
        headView.setOnHeadViewListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets the retry view from the current network state, whatever page is loaded.
        View storeBg = view.findViewById(R.id.yb_store_bg);
        if (!Helper.isNetworkConnected(getActivity())) {
            storeBg.setVisibility(View.VISIBLE);
        } else {
            storeBg.setVisibility(View.GONE);
        }

        // After a bridge-triggered jump, the gated page is reloaded once the user is logged in and
        // the flag is cleared. If still logged out, the flag stays set and the next resume checks
        // again.
        if (bJsJump) {
            if (YbReaderData.getInstance().user.isLogin()) {
                bJsJump = false;
                mWebView.loadUrl(urlStore);
            }
        }
    }

    /**
     * Does nothing before onCreateView has set mWebView, for example when a 404 message arrives
     * first.
     */
    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Built lazily once and reused; its replies come back through mHandler.
     */
    YbMessageHandler getMessageHandler() {
        if (messageHandler == null)
            messageHandler = new YbMessageHandler(mHandler);

        return messageHandler;
    }

    /**
     * Only the left button is handled; it steps back in WebView history.
     */
    @Override
    public void onButtonClick(int buttonId) {
        if (buttonId == headView.left.getId()) {
            if (mWebView != null) {
                mWebView.goBack();
            }
        }
    }

    /**
     * Creates the fragment on first call and returns that same object after that.
     */
    public static YbBookStoreFragment getInstance() {
        if (self == null)
            self = new YbBookStoreFragment();

        return self;
    }
}
