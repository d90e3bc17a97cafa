/*
 * Defines the data side of a three-page pager. The position moves only in computeNext and
 * computePrevious, so the getters must give stable results between those calls.
 */
package com.renrevel.textreader.libsliding;

import android.view.View;

/**
 * SlidingLayout的数据源。SlidingLayout保持上一页、当前页、下一页三个View：
 * getCurrent/getNext/getPrevious只取数据不移动位置，滑动完成后SlidingLayout调用
 * computeNext/computePrevious移动位置，再按新位置重建三个View。
 */
public abstract class SlidingAdapter<T> {

	/**
	 * 把数据填入View。
	 *
	 * @param contentView 可复用的旧View，可能为null
	 * @param data 要显示的数据，可能为null
	 * @return 显示data的View
	 */
	public abstract View getView(View contentView, T data);

	public abstract T getCurrent();

	public abstract T getNext();

	public abstract T getPrevious();

	/**
	 * The layout calls getNext and builds a next page only when this is true.
	 */
	public abstract boolean hasNext();

	public abstract boolean hasPrevious();

	/** 向后滑动完成后调用 */
	public abstract void computeNext();

	/** 向前滑动完成后调用 */
	public abstract void computePrevious();
}
