/*
 * Starts a payment in one of two ways. pay asks PayUtils whether local payment is available. If it
 * is, postData goes to LocalPayer with the handler and activity; otherwise a WebPayThread posts to
 * the domain's woAppWebPay.do path. sLock is the monitor that AiPayActivity.finish notifies.
 */
package com.jalnovia.whf.sdk;

import android.app.Activity;
import android.os.Handler;

public class AiPayTask {

    Activity mContext;

    Handler mHandler;

    /**
     * 服务器接口地址
     */

    private String domain = "https://203.0.113.10:8080/aipay_web/";

    /**
     * Static, so every task and every AiPayActivity share one monitor.
     */
    protected static final Object sLock = new Object();

    public AiPayTask(Activity activity, Handler handler){
        mContext = activity;
        // A null handler is replaced by a new Handler tied to the calling thread's looper, so the
        // constructor must run on a thread that has one.
        if (handler != null) {
            mHandler = handler;
        } else {
            mHandler = new Handler();
        }

    }

    /**
     * 调用本地支付
     *
     */
    public void localPay(String postData) {
        new LocalPayer().pay(postData, mHandler, mContext);

    }

    /**
     * 调用支付接口
     *
     * @param postData 商品相关信息
     */
    public void pay(String postData) {
            if (com.jalnovia.whf.sdk.util.PayUtils.isLocalPayAvailable(mContext)) {
                localPay(postData);
            } else {
                webPay(postData, domain + "web/woAppWebPay.do");
            }

    }

    /**
     * 进行web支付
     *
     * @param postData 商品相关信息
     * @param url      支付的url地址
     */
    public void webPay(String postData, String url) {
        // Runs on its own thread, so webPay returns without waiting for the payment.
        new WebPayThread(this, postData, url).start();
    }

}
