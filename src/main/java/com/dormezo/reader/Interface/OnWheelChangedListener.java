package com.dormezo.reader.Interface;

import com.dormezo.reader.view.WheelView;

public interface OnWheelChangedListener {
	/**
	 * Both the previous and the new value are passed, so listeners need not track the wheel's
	 * state themselves.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
