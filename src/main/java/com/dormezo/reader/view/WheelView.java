/*
 * Keeps the wheel's position as currentItem plus a pixel remainder, scrollingOffset, and onDraw
 * renders both. Drags from the GestureDetector feed doScroll directly. A fling and the final snap
 * each run a Scroller, whose positions animationHandler turns into doScroll deltas, one message
 * per frame. A fling animation ends by calling justify, and the justify animation ends in
 * finishScrolling, which zeroes the offset and fires the scrolling-finished listeners. Changing
 * listeners hear every change of currentItem, whether it comes from code or from scrolling.
 */
package com.dormezo.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dormezo.reader.Interface.OnWheelChangedListener;
import com.dormezo.reader.Interface.OnWheelScrollListener;
import com.dormezo.reader.adapter.WheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel over a WheelAdapter. The current item sits in the middle band, darker
 * than its neighbours; dragging or flinging turns the wheel, and when it stops it snaps to the
 * nearest item. In cyclic mode the item after the last is the first again.
 */
public class WheelView extends View {

	/** Text size of the items in pixels; it may be changed before the wheel is shown. */
	public int TEXT_SIZE = 24;

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int ITEMS_TEXT_COLOR = 0xFF888888;
	private static final int VALUE_TEXT_COLOR = 0xFF000000;
	private static final int CENTER_COLOR = 0x300080FF;
	private static final int[] SHADOWS_COLORS = new int[] { 0xFF777777, 0x00AAAAAA, 0x00AAAAAA };
	private static final int PADDING = 10;
	/**
	 * Length in milliseconds of the snap animation that justify starts.
	 */
	private static final int SCROLLING_DURATION = 400;
	/**
	 * Pixel distance under which an animation counts as arrived and a leftover offset counts as
	 * already at rest.
	 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	/**
	 * These are the what codes of animationHandler messages. When the scroller stops,
	 * MESSAGE_SCROLL leads on to justify and MESSAGE_JUSTIFY leads to finishScrolling.
	 */
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint centerPaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	/** How far the items are moved from their resting place, in pixels; positive is downwards. */
	private int scrollingOffset;
	/**
	 * Set by the first drag and cleared by finishScrolling, so scrolling listeners hear started
	 * and finished once each per gesture. onDown also uses it to catch an animation that is still
	 * running.
	 */
	private boolean isScrollingPerformed;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Last Y read from the scroller. Fling and justify both start the scroller at 0 and reset this
	 * to 0, so the first delta is measured from there.
	 */
	private int lastScrollY;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press off, a finger that is held still and then moved keeps producing onScroll
		// calls instead of a long-press.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());

		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		centerPaint = new Paint();
		centerPaint.setColor(CENTER_COLOR);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// Layout is requested because the measured width depends on the adapter's maximum length.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item. Out of range, a cyclic wheel wraps the index round and any
	 * other wheel ignores it.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Java's % keeps the sign of the dividend. With 10 items, index -1 gives -1 and then
			// 9, and index 12 gives 2.
			index %= count;
			if (index < 0) {
				index += count;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners get the old and the new index, and they run before the redraw is
			// requested.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// The height is the text size plus two thirds of it plus 2 px: with TEXT_SIZE 24 each row
		// is 24 + 16 + 2 = 42 px.
		return TEXT_SIZE + TEXT_SIZE * 2 / 3 + 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		valuePaint.setTextSize(TEXT_SIZE);
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// Leaves room for maxLength digit-wide characters plus four paddings: with maxLength 4 and
		// a '0' 13 px wide, the width is 52 + 40 = 92 px.
		int width = (int) Math.ceil(Math.max(maxLength, 1) * valuePaint.measureText("0")) + 4 * PADDING;
		width = Math.max(width, getSuggestedMinimumWidth());
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}

		// By default this is 5 rows, 5 * 42 = 210 px with TEXT_SIZE 24.
		int height = Math.max(visibleItems * getItemHeight(), getSuggestedMinimumHeight());
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		int count = getItemsCount();
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);

		// The highlight band is drawn first, so the item text lies on top of it.
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, centerPaint);

		if (count > 0) {
			Paint.FontMetrics fm = valuePaint.getFontMetrics();
			float baselineShift = -(fm.ascent + fm.descent) / 2;
			// One extra row is drawn on each side of the visible ones, so rows sliding in from the
			// edges during a scroll appear too; with 5 visible items, i runs from -3 to 3.
			int half = visibleItems / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index %= count;
					if (index < 0) {
						index += count;
					}
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				// Row i sits i item heights from the centre, moved by the scroll remainder.
				// baselineShift puts the middle of the glyphs, rather than the baseline, on that
				// line.
				float y = center + i * itemHeight + scrollingOffset + baselineShift;
				canvas.drawText(text, getWidth() / 2, y, i == 0 ? valuePaint : itemsPaint);
			}
		}

		// The fades are drawn last, over the items, and each covers a third of the height.
		int shadowHeight = getHeight() / 3;
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel still consumes touches but never scrolls.
		if (getItemsCount() == 0) {
			return true;
		}
		// GestureDetector returns true on ACTION_UP when it handled a fling, and the fling
		// animation then snaps at its end. Otherwise the wheel snaps here.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels. Each whole item height passed makes the next item current;
	 * a wheel that is not cyclic stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;

		// Integer division truncates toward zero, so steps counts the whole items passed in either
		// direction. With 42 px rows, currentItem 3 and an offset grown to 50, steps is 1 and pos
		// becomes 2.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos %= count;
			if (pos < 0) {
				pos += count;
			}
		} else if (pos < 0) {
			// Past the first item, the move is cut so it ends on item 0: currentItem 1 with offset
			// 100 gives steps 2 and pos -1, which are cut to steps 1 and pos 0.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}

		// The offset is copied before setCurrentItem runs the change listeners, and the remainder
		// is worked out from this copy.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		// Only the part beyond the whole items is kept: 50 - 1 * 42 = 8 px in the example above.
		scrollingOffset = offset - steps * itemHeight;
		if (!isCyclic) {
			// At either end the wheel can be pulled at most half an item further.
			if (pos == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			} else if (pos == count - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
	}

	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a fling or snap stops the scroller and drops pending frames, so the
			// finger takes over from where the items are.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				clearMessages();
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous Y minus the current one, so it is negated to make a
			// downward drag a positive offset.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// A wheel that is not cyclic can be flung at most the height of all its items in
			// either direction. A cyclic wheel gets half of Integer.MAX_VALUE, which makes the
			// bound effectively unreachable.
			int limit = isCyclic ? Integer.MAX_VALUE / 2 : getItemsCount() * getItemHeight();
			// The scroller starts at 0 with half the finger's speed, in the opposite sign;
			// animationHandler negates it again when it turns positions into deltas.
			scroller.fling(0, 0, 0, (int) -velocityY / 2, 0, 0, -limit, limit);
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// delta is the previous position minus the current one, so over a whole animation the
			// deltas add up to minus the scroller's total distance.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// Within MIN_DELTA_FOR_SCROLLING of the target, the scroller is stopped instead of
			// waiting out its last frames.
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			// While the scroller runs, the same what is sent again with no delay, so the next
			// frame is computed as soon as the queue reaches it.
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessage(msg.what);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	/** Turns the wheel to rest on the nearest item. */
	private void justify() {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		lastScrollY = 0;
		int offset = scrollingOffset;
		// Past half an item, the wheel snaps to the neighbour instead, unless a wheel that is not
		// cyclic is at that end. With 42 px rows, an offset of 30 becomes -12: the scroller runs
		// from 0 to -12, and doScroll gets +12 in total. The offset then reaches 42, and the
		// previous item becomes current with nothing left over. An offset of 10 just scrolls back
		// by 10.
		if (offset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			offset -= itemHeight;
		} else if (offset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			offset += itemHeight;
		}
		// An offset of at most 1 px is not animated, and the wheel is finished at once.
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			isScrollingPerformed = false;
		}
		// The offset is cleared even when no scroll was under way, so the item rests exactly in
		// the band.
		scrollingOffset = 0;
		invalidate();
	}
}
