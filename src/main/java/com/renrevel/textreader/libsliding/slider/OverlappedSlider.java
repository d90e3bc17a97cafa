/*
 * Cover-style turn. Going forward, the current page slides left off a next page that stays still.
 * Going back, the previous page covers the current page from the left.
 */
package com.renrevel.textreader.libsliding.slider;

import android.view.View;

/**
 * 覆盖式翻页：向后翻时当前页移出，露出压在下面的下一页；向前翻时上一页从左边盖到当前页上。
 */
public class OverlappedSlider extends Slider {

	@Override
	protected void layoutPages(View previous, View current, View next, float offset, int width) {
		if (previous != null) {
			// Example: with width 1080 and offset 300, previous sits at -780, so its right 300 px
			// show over the current page.
			previous.setTranslationX(offset > 0 ? offset - width : -width);
		}
		current.setTranslationX(offset < 0 ? offset : 0);
		if (next != null) {
			next.setTranslationX(0);
		}
	}
}
