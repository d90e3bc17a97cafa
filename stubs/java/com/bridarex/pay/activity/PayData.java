package com.bridarex.pay.activity;

import java.io.Serializable;

/**
 * Stand-in for the pay SDK's order record (com.bridarex.pay.activity.PayData): what Bypay hands
 * to PayTypeActivity under the extra "paydata".
 */
public class PayData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String goodid, goodname, gooddesc, orderId, orderDate, userId, userName, appId, channelId;
	private double goodprice;

	public String getGoodid() { return goodid; }
	public void setGoodid(String goodid) { this.goodid = goodid; }
	public String getGoodname() { return goodname; }
	public void setGoodname(String goodname) { this.goodname = goodname; }
	public String getGooddesc() { return gooddesc; }
	public void setGooddesc(String gooddesc) { this.gooddesc = gooddesc; }
	public double getGoodprice() { return goodprice; }
	public void setGoodprice(double goodprice) { this.goodprice = goodprice; }
	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public String getOrderDate() { return orderDate; }
	public void setOrderDate(String orderDate) { this.orderDate = orderDate; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public String getChannelId() { return channelId; }
	public void setChannelId(String channelId) { this.channelId = channelId; }
}
