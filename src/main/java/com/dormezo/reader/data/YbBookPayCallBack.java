/*
 * A one-method interface that the pay screen calls once with the outcome.
 */
package com.dormezo.reader.data;

/**
 * Told by the pay screen how buying the chapter ended; payResult 1 means bought.
 */
public interface YbBookPayCallBack {
	void notifyYbBookPayResult(int payResult);
}
