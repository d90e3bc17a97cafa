package com.bridarex.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bridarex.pay.Bypay;

/**
 * Stand-in for the pay SDK's payment screen (com.bridarex.pay.activity.PayTypeActivity), which
 * cannot be had here. No money moves: a payment reports unpaid (0) through Bypay's callback,
 * unless a test's own call to {@link #setNextPaymentPaid} said the next payment is paid; then it
 * reports 1. That permission is used up by one payment.
 */
public class PayTypeActivity extends Activity {
	private static boolean sNextPaid;

	/** A test's own call: whether the next payment reports paid. */
	public static synchronized void setNextPaymentPaid(boolean paid) {
		sNextPaid = paid;
	}

	private static synchronized int takeResult() {
		int result = sNextPaid ? 1 : 0;
		sNextPaid = false;
		return result;
	}

	private static void report() {
		int result = takeResult();
		if (Bypay.getInstance().callback != null) {
			Bypay.getInstance().callback.notifyPayResult(result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order ("paydata") and orientation ("screen") extras are carried but not needed here.
		report();
		finish();
	}

	/** The direct payment Bypay starts without this screen (pay type 1). */
	public void PayByTyRead(String payCode, String state, Context context) {
		report();
	}
}
