/*
 * Singleton entry point for starting a payment. ini stores the context, mode and screen value, and
 * setBasicInfo stores the user and app identifiers. startPay copies those fields and the product
 * details into one shared PayData, then opens PayTypeActivity or calls it directly. startPay needs
 * ini to have run first, because it uses the stored context.
 */
package com.bridarex.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridarex.pay.activity.PayData;
import com.bridarex.pay.activity.PayTypeActivity;
import com.bridarex.tool.Tool;

public class Bypay {
	private Context context;
	private int type, Screen;
	private static Bypay self;
	private String userId, appId,channelId, username;
	public static int SCREEN_LANDSCAPE = 1;
	public static int SCREEN_PORTRAIT = 2;

	PayData payData = new PayData();

	public BypayCallback callback;

	/**
	 * Created on first call; every caller then shares this one instance and its fields.
	 */
	public static Bypay getInstance() {
		if (self == null) {self = new Bypay(); }
		return self;
	}

	public void ini(Context context, int type, int screen) {
		this.context = context;
		this.type = type;
		this.Screen = screen;
	}

	public void setBasicInfo(String userName, String userID,String appID,String channelID) {
		this.username = userName;
		this.userId = userID;
		this.appId = appID;
		this.channelId = channelID;
	}

	public void startPay(double proPrice, String proName,
			String proDesc, String proID, String orderID,
			String orderDate, BypayCallback callback) {
		this.callback = callback;

		payData.setGoodid(proID);
		payData.setGoodname(proName);
		payData.setGooddesc(proDesc);
		payData.setGoodprice(proPrice);
		// The order id is built from userId with an "A" prefix; the orderID and orderDate
		// arguments are not used.
		payData.setOrderId("A"+Tool.getOrderId(userId));
		payData.setOrderDate(Tool.getCurrentTime());
		payData.setUserId(userId);
		payData.setUserName(username);
		payData.setAppId(appId);
		payData.setChannelId(channelId);
		// When type is 1, no activity is started and PayByTyRead runs at once on a new
		// PayTypeActivity object; any other type sends the PayData and screen value in a Bundle.
		if (this.type != 1) {
			Intent intent = new Intent(this.context, PayTypeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("paydata", payData);
			bundle.putInt("screen", this.Screen);
			intent.putExtras(bundle);
			this.context.startActivity(intent);
		} else {
			PayTypeActivity payTypeActivity = new PayTypeActivity();
			payTypeActivity.PayByTyRead("", "ok", this.context);
		}
	}
}
