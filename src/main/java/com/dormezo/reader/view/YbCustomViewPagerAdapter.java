/*
 * Maps an effectively endless range of page positions onto a small array of views, using the
 * position modulo the array length, so the pager can keep scrolling while only those views exist.
 */
package com.dormezo.reader.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * An endless pager over a few views: page n shows views[n % views.length], so the views are used
 * again and again as the pages move on.
 */
public class YbCustomViewPagerAdapter<T extends View> extends PagerAdapter {

	private T[] views;

	public YbCustomViewPagerAdapter(T[] views) {
		this.views = views;
	}

	public T[] getAllItems() {
		return views;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE pages make the pager effectively endless.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, position 7 shows views[1].
		T view = views[position % views.length];
		// A view can have only one parent, so it is removed from wherever it still sits before
		// being added here.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With more views than live pages, the view of a page being dropped is on no other page.
		container.removeView((View) object);
	}
}
