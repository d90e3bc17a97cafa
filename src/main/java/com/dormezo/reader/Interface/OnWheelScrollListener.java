/*
 * Listener told when a WheelView's scrolling starts and again when it finishes.
 */
package com.dormezo.reader.Interface;

import com.dormezo.reader.view.WheelView;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
