/*
 * Lets one listener serve several seek bars by telling them apart by view id.
 */
package com.renrevel.textreader.widget;

/**
 * 阅读器菜单中滚动条的监听器，只传递滚动条的id，进度由接收方从滚动条本身读取。
 */
public interface OnSeekBarChangeListener {
	void onStopTracking(int viewId);

	void onProgressChanged(int viewId);

	void onStartTrackingTouch(int viewId);
}
