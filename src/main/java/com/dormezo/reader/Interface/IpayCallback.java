/*
 * Callback that receives a payment outcome as a single integer result id.
 */
package com.dormezo.reader.Interface;

public interface IpayCallback {
	public void notifyPayResult(int payresultId);
}
