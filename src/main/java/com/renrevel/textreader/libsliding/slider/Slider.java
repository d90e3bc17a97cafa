/*
 * Turns pages by touch or by call. A press starts tracking, and a move past the touch slop becomes
 * a drag whose clamped distance is mOffset. On release the pages animate either to a full width,
 * which turns the page, or back to zero. Every change of mOffset goes through apply, which shows
 * only the neighbour on the revealed side and lets the subclass place the three views. A turn
 * completes only when its animator ends without being cancelled; SlidingLayout.onSlideFinished is
 * then told the direction. init must run first, because mLayout is read throughout.
 */
package com.renrevel.textreader.libsliding.slider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.renrevel.textreader.libsliding.SlidingLayout;

/**
 * 翻页方式的基类：处理拖动、点击和翻页动画，页面的摆放由子类决定。
 * offset为当前拖动距离(px)：小于0向下一页，大于0向上一页，范围-width..width。
 */
public abstract class Slider {
	/**
	 * Milliseconds for an animation over one full page width; shorter distances get a proportional
	 * share.
	 */
	private static final int DURATION = 300;

	protected SlidingLayout mLayout;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	/**
	 * True from a press received while no animation runs until release or cancel; moves and
	 * releases outside tracking are swallowed.
	 */
	private boolean mTracking;
	/**
	 * Set once the finger has moved beyond the touch slop; while it is false, a release counts as
	 * a tap.
	 */
	private boolean mDragging;
	private float mDownX;
	/**
	 * Last offset applied to the pages; every animation starts from it.
	 */
	private float mOffset;
	private ValueAnimator mAnimator;
	private VelocityTracker mVelocityTracker;

	public void init(SlidingLayout layout) {
		mLayout = layout;
		ViewConfiguration vc = ViewConfiguration.get(layout.getContext());
		mTouchSlop = vc.getScaledTouchSlop();
		// A short drag still turns the page only if the fling is four times the platform minimum.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
		reset();
	}

	/**
	 * 摆放三个页面。
	 */
	protected abstract void layoutPages(View previous, View current, View next, float offset, int width);

	/**
	 * 停止动画和拖动，页面回到原位。
	 */
	public void reset() {
		// Stopping the animator first keeps its end callback from turning a page after the reset.
		cancel();
		mTracking = false;
		mDragging = false;
		mOffset = 0;
		apply();
	}

	public void cancel() {
		if (mAnimator != null) {
			// mAnimator is cleared before cancel because ValueAnimator.cancel calls onAnimationEnd
			// right away. That listener only finishes a turn while its animator is still the
			// current one, so a cancelled animation never turns a page.
			ValueAnimator animator = mAnimator;
			mAnimator = null;
			animator.cancel();
		}
	}

	public void slideNext() {
		// Ignored while an animation runs or a finger drags, and when there is no page in that
		// direction.
		if (mAnimator == null && !mDragging && mLayout.getAdapter().hasNext()) {
			// Direction 1 makes the finished animation ask the layout to move to the next page.
			animateTo(-mLayout.getWidth(), 1);
		}
	}

	public void slidePrevious() {
		if (mAnimator == null && !mDragging && mLayout.getAdapter().hasPrevious()) {
			animateTo(mLayout.getWidth(), -1);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 动画进行中不接受新的触摸
			mTracking = mAnimator == null;
			mDragging = false;
			mDownX = event.getX();
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			// The tracker is reused across gestures, so old samples are dropped at every press.
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return true;
			}
			mVelocityTracker.addMovement(event);
			float dx = event.getX() - mDownX;
			// Nothing moves until the finger travels more than the slop in either direction, so a
			// small jitter stays a tap.
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// dx is measured from the press point, not from the last move, so the page follows
				// the finger exactly.
				mOffset = limit(dx);
				apply();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mTracking) {
				return true;
			}
			mTracking = false;
			if (!mDragging) {
				// A release without a drag is handed to the layout as a tap, and no animation
				// starts.
				mLayout.performTap(event);
				return true;
			}
			mDragging = false;
			mVelocityTracker.addMovement(event);
			// Velocity in pixels per second, the same unit as the fling threshold taken from
			// ViewConfiguration.
			mVelocityTracker.computeCurrentVelocity(1000);
			float vx = mVelocityTracker.getXVelocity();
			int width = mLayout.getWidth();
			// A turn needs a quarter width or a fast fling in the drag direction. With width 1080
			// the quarter is 270, so a 300 px left drag turns forward, while a 200 px drag turns
			// only if the leftward velocity beats the threshold.
			if (mOffset < 0 && (mOffset < -width / 4 || vx < -mMinFlingVelocity)) {
				animateTo(-width, 1);
			} else if (mOffset > 0 && (mOffset > width / 4 || vx > mMinFlingVelocity)) {
				animateTo(width, -1);
			} else {
				// Anything else springs back to zero, including a fast fling against the drag
				// direction.
				animateTo(0, 0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag springs back; a cancelled press without a drag leaves the pages as
			// they are.
			if (mTracking && mDragging) {
				animateTo(0, 0);
			}
			mTracking = false;
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	/**
	 * 没有下一页/上一页时不能向那个方向拖动。
	 */
	private float limit(float dx) {
		// Returning 0 keeps the page still instead of exposing a side that has no page.
		if (dx < 0 && !mLayout.getAdapter().hasNext()) {
			return 0;
		}
		if (dx > 0 && !mLayout.getAdapter().hasPrevious()) {
			return 0;
		}
		int width = mLayout.getWidth();
		// Clamps to one page width; for example, width 1080 and dx -1500 give -1080.
		return Math.max(-width, Math.min(width, dx));
	}

	/**
	 * 动画移动到target，direction为1时完成后翻到下一页，-1翻到上一页，0只是复位。
	 */
	private void animateTo(float target, final int direction) {
		cancel();
		// Already at the target, for example after a drag clamped to the full width, so the turn
		// finishes at once without an animator.
		if (mOffset == target) {
			finish(direction);
			return;
		}
		final ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target);
		// At least 1, so a layout of zero width cannot divide by zero.
		int width = Math.max(mLayout.getWidth(), 1);
		// Duration scales with distance: width 1080 and 540 px left give 150 ms. The +1 keeps it
		// above zero.
		animator.setDuration((long) (DURATION * Math.min(1f, Math.abs(target - mOffset) / width)) + 1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Updates from an animator that has since been replaced or cancelled are dropped.
				if (mAnimator == animator) {
					mOffset = (Float) animation.getAnimatedValue();
					apply();
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// 被cancel()停止的动画不再翻页
				if (mAnimator == animator) {
					mAnimator = null;
					finish(direction);
				}
			}
		});
		// Assigned before start, so callbacks fired during start already pass the identity check.
		mAnimator = animator;
		animator.start();
	}

	private void finish(int direction) {
		if (direction == 0) {
			mOffset = 0;
			apply();
		} else {
			// true means the next page and false the previous; mOffset is not changed here.
			mLayout.onSlideFinished(direction > 0);
		}
	}

	private void apply() {
		// Nothing to place before init or while there is no current page view.
		if (mLayout == null || mLayout.getCurrentView() == null) {
			return;
		}
		View previous = mLayout.getPreviousView();
		View next = mLayout.getNextView();
		if (previous != null) {
			// The neighbour on the side that is not being revealed is hidden, so it cannot show
			// under the current page.
			previous.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (next != null) {
			next.setVisibility(mOffset < 0 ? View.VISIBLE : View.INVISIBLE);
		}
		layoutPages(previous, mLayout.getCurrentView(), next, mOffset, mLayout.getWidth());
	}
}
