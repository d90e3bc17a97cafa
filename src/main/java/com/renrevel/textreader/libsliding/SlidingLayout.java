/*
 * Holds up to three page views built from the adapter and lets a Slider handle touches and the
 * page-turn animation. When a turn ends, the Slider calls onSlideFinished, which moves the adapter
 * and rebuilds all three views through resetViews. That rebuild reuses the old views and then
 * resets the Slider. Taps that the Slider decides are not drags come back through performTap.
 * setAdapter must be given a non-null adapter before any slide, because resetViews and
 * onSlideFinished use it directly.
 */
package com.renrevel.textreader.libsliding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renrevel.textreader.libsliding.slider.Slider;

/**
 * 滑动翻页容器。按SlidingAdapter保持上一页、当前页、下一页三个View，
 * 拖动和翻页动画交给Slider，点击(未拖动的触摸)交给OnTapListener。
 */
public class SlidingLayout extends FrameLayout {
	@SuppressWarnings("rawtypes")
	private SlidingAdapter mAdapter;
	private Slider mSlider;
	private OnTapListener mOnTapListener;
	private View mPreviousView, mCurrentView, mNextView;

	public SlidingLayout(Context context) {
		super(context);
	}

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnTapListener {
		void onSingleTap(MotionEvent event);
	}

	public void setOnTapListener(OnTapListener listener) {
		mOnTapListener = listener;
	}

	/**
	 * 设置数据源并按它重建三个页面。
	 */
	@SuppressWarnings("rawtypes")
	public void setAdapter(SlidingAdapter adapter) {
		mAdapter = adapter;
		resetViews();
	}

	@SuppressWarnings("rawtypes")
	public SlidingAdapter getAdapter() {
		return mAdapter;
	}

	public void setSlider(Slider slider) {
		if (mSlider != null) {
			// The previous slider is cancelled before the new one is attached through init.
			mSlider.cancel();
		}
		mSlider = slider;
		slider.init(this);
	}

	public void slideNext() {
		// Ignored until both the slider and the adapter are set.
		if (mSlider != null && mAdapter != null) {
			mSlider.slideNext();
		}
	}

	public void slidePrevious() {
		if (mSlider != null && mAdapter != null) {
			mSlider.slidePrevious();
		}
	}

	public View getPreviousView() {
		return mPreviousView;
	}

	public View getCurrentView() {
		return mCurrentView;
	}

	public View getNextView() {
		return mNextView;
	}

	/**
	 * 滑动动画结束：移动数据源的位置，再按新位置重建页面。
	 */
	public void onSlideFinished(boolean toNext) {
		if (toNext) {
			mAdapter.computeNext();
		} else {
			mAdapter.computePrevious();
		}
		resetViews();
	}

	/**
	 * 把未形成拖动的触摸作为点击交给OnTapListener。
	 */
	public void performTap(MotionEvent event) {
		if (mOnTapListener != null) {
			mOnTapListener.onSingleTap(event);
		}
	}

	@SuppressWarnings("unchecked")
	private void resetViews() {
		// The old views go to getView for reuse, each in the same role it had before.
		View oldPrevious = mPreviousView, oldCurrent = mCurrentView, oldNext = mNextView;
		// Views are detached first so they can be added again, because a view that still has a
		// parent cannot be added.
		removeAllViews();
		mCurrentView = mAdapter.getView(oldCurrent, mAdapter.getCurrent());
		mNextView = mAdapter.hasNext() ? mAdapter.getView(oldNext, mAdapter.getNext()) : null;
		mPreviousView = mAdapter.hasPrevious() ? mAdapter.getView(oldPrevious, mAdapter.getPrevious()) : null;
		// 后加入的在上层：下一页在最底，上一页在最上
		if (mNextView != null) {
			addView(mNextView);
		}
		addView(mCurrentView);
		if (mPreviousView != null) {
			addView(mPreviousView);
		}
		if (mSlider != null) {
			// The slider is reset only after the new views are in place.
			mSlider.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mSlider != null && mAdapter != null) {
			// With both set, the slider alone decides whether the event is consumed.
			return mSlider.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSlider != null) {
			// The slider is reset whenever the layout size changes.
			mSlider.reset();
		}
	}
}
