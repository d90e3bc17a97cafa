/*
 * Reads the SIM operator code and turns it into a display name. Three known prefix groups map to
 * fixed names, and any other code falls back to the name the SIM reports.
 */
package com.dormezo.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Telephone information: the name of the SIM's network operator.
 */
public class TelePhoneTool {

	/**
	 * 运营商名称: "中国移动", "中国联通" or "中国电信" from the SIM operator code, the operator's own
	 * name for any other code, and "" without a SIM.
	 */
	public String getProvidersName(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = tm == null ? null : tm.getSimOperator();
		// If there is no telephony service or the code is empty, as with no SIM, the result is an
		// empty string.
		if (simOperator == null || simOperator.length() == 0)
			return "";
		// startsWith also matches codes that have extra digits after these.
		if (simOperator.startsWith("46000") || simOperator.startsWith("46002") || simOperator.startsWith("46007"))
			return "中国移动";
		if (simOperator.startsWith("46001") || simOperator.startsWith("46006"))
			return "中国联通";
		if (simOperator.startsWith("46003") || simOperator.startsWith("46005") || simOperator.startsWith("46011"))
			return "中国电信";
		return tm.getSimOperatorName();
	}
}
