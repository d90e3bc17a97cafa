/*
 * Listener told when a WheelView's value changes, given both old and new values.
 */
package com.dormezo.reader.Interface;

import com.dormezo.reader.view.WheelView;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
