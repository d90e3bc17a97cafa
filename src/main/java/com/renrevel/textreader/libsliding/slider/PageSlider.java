/*
 * Side-by-side turn. The three pages stay edge to edge and all shift by offset, so previous sits
 * one width to the left and next one width to the right.
 */
package com.renrevel.textreader.libsliding.slider;

import android.view.View;

/**
 * 平移式翻页：三页左右相接，一起移动。
 */
public class PageSlider extends Slider {

	@Override
	protected void layoutPages(View previous, View current, View next, float offset, int width) {
		if (previous != null) {
			previous.setTranslationX(offset - width);
		}
		current.setTranslationX(offset);
		if (next != null) {
			next.setTranslationX(offset + width);
		}
	}
}
