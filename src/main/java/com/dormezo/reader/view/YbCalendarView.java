/*
 * Draws one month as a 7 x 6 grid of cells. It computes the first weekday and the month length
 * from Calendar each time it needs them, and maps a tap back to a day by reversing the same grid
 * arithmetic. The month shown lives in mShowDate and changes only through showMonth. onSizeChanged
 * sets the cell size, which both onDraw and onTouchEvent need, so nothing is drawn or clicked
 * before the view has a size.
 */
package com.dormezo.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dormezo.reader.bean.YbCustomDate;
import com.dormezo.reader.bean.YbSingIn;
import com.dormezo.reader.data.YbReaderData;

import java.util.Calendar;
import java.util.List;

/**
 * One month of the sign-in calendar: a grid of 7 columns (Sunday first) and 6 rows. Days the user
 * signed in on (YbReaderData.singinList, read on every draw) are filled in; today is ringed.
 */
public class YbCalendarView extends View {

	/**
	 * The caller's hooks into size, taps and month changes. callBack may be null, and every call
	 * checks for it.
	 */
	public interface CallBack {
		/** The side of one day cell in pixels, after the view got its size. */
		void onMesureCellHeight(int cellSpace);

		void clickDate(YbCustomDate date);

		/** The month shown changed; date is its first day. */
		void changeDate(YbCustomDate date);
	}

	private static final int TOTAL_COL = 7;
	private static final int TOTAL_ROW = 6;

	private CallBack mCallBack;
	/** The month shown, month 1-12 and day 1. */
	private YbCustomDate mShowDate;
	private int mCellWidth;
	private int mCellHeight;

	private Paint mTextPaint;
	private Paint mSignPaint;
	private Paint mTodayPaint;

	public YbCalendarView(Context context, CallBack callBack) {
		super(context);
		mCallBack = callBack;
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mSignPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSignPaint.setColor(0xFFF57C00);
		mTodayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTodayPaint.setStyle(Paint.Style.STROKE);
		mTodayPaint.setStrokeWidth(3);
		mTodayPaint.setColor(0xFFD32F2F);
		Calendar now = Calendar.getInstance();
		// The view starts on the current month; only later changes made through showMonth are
		// reported.
		mShowDate = new YbCustomDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1);
	}

	/** Shows the given month (1-12) and reports it through changeDate. */
	public void showMonth(int year, int month) {
		// Asking for the month already shown does nothing and fires no changeDate.
		if (year == mShowDate.year && month == mShowDate.month) {
			return;
		}
		mShowDate = new YbCustomDate(year, month, 1);
		invalidate();
		if (mCallBack != null) {
			mCallBack.changeDate(mShowDate);
		}
	}

	/** Whether singinList holds the given day of the month shown. */
	public boolean isSignDay(int day) {
		// The shared list is scanned once for each day drawn, so changes to it show on the next
		// redraw.
		List<YbSingIn> list = YbReaderData.singinList;
		if (list == null) {
			return false;
		}
		for (YbSingIn s : list) {
			if (s.getYear() == mShowDate.year && s.getMonth() == mShowDate.month && s.getDay() == day) {
				return true;
			}
		}
		return false;
	}

	private boolean isToday(int day) {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR) == mShowDate.year && now.get(Calendar.MONTH) + 1 == mShowDate.month
				&& now.get(Calendar.DAY_OF_MONTH) == day;
	}

	/** Column (0 = Sunday) of the first day of the month shown. */
	private int firstDayColumn() {
		Calendar c = Calendar.getInstance();
		// clear() removes the current time fields, so only the year, month and day set here decide
		// the result. Calendar months are 0-based, hence month - 1.
		c.clear();
		c.set(mShowDate.year, mShowDate.month - 1, 1);
		// DAY_OF_WEEK counts Sunday as 1, so the subtraction gives 0 for Sunday through 6 for
		// Saturday.
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int daysInMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mShowDate.year, mShowDate.month - 1, 1);
		// getActualMaximum gives the real length of the month, for example 29 for February of a
		// leap year.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Square cells when the height is free.
			int h = width / TOTAL_COL * TOTAL_ROW;
			// The height is six rows of width/7 each: a width of 700 gives cells of 100 and a
			// height of 600. Under AT_MOST, the parent's limit still caps it.
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(h, height) : h;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCellWidth = w / TOTAL_COL;
		mCellHeight = h / TOTAL_ROW;
		// The cell sizes drop the remainder of the division, so the grid may end a few pixels
		// short of the right and bottom edges.
		mTextPaint.setTextSize(Math.min(mCellWidth, mCellHeight) / 3);
		if (mCallBack != null) {
			mCallBack.onMesureCellHeight(mCellHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until onSizeChanged has run, there is no cell size to draw with.
		if (mCellWidth == 0 || mCellHeight == 0) {
			return;
		}
		int first = firstDayColumn();
		int days = daysInMonth();
		float radius = Math.min(mCellWidth, mCellHeight) * 0.4f;
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		for (int day = 1; day <= days; day++) {
			// Day d sits at grid index first + d - 1. If the 1st is a Wednesday (column 3), the
			// 10th has index 12, which is column 5 of row 1.
			int index = first + day - 1;
			float cx = (index % TOTAL_COL) * mCellWidth + mCellWidth / 2f;
			float cy = (index / TOTAL_COL) * mCellHeight + mCellHeight / 2f;
			boolean signed = isSignDay(day);
			if (signed) {
				canvas.drawCircle(cx, cy, radius, mSignPaint);
			}
			// The ring is drawn after the fill, so today stays visible on a signed day. The number
			// comes last, in white on a fill.
			if (isToday(day)) {
				canvas.drawCircle(cx, cy, radius, mTodayPaint);
			}
			mTextPaint.setColor(signed ? 0xFFFFFFFF : 0xFF333333);
			canvas.drawText(String.valueOf(day), cx, cy + baselineShift, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mCellWidth > 0 && mCellHeight > 0) {
			int col = (int) (event.getX() / mCellWidth);
			int row = (int) (event.getY() / mCellHeight);
			// This reverses the index used in onDraw: column 5 of row 1, with the 1st in column 3,
			// gives 7 + 5 - 3 + 1 = 10.
			int day = row * TOTAL_COL + col - firstDayColumn() + 1;
			// col is checked because a tap in the leftover strip past seven cells gives column 7,
			// for example x = 995 with a width of 1000 and cells of 142. Days before the 1st or
			// after the last day are ignored.
			if (col < TOTAL_COL && day >= 1 && day <= daysInMonth() && mCallBack != null) {
				mCallBack.clickDate(new YbCustomDate(mShowDate.year, mShowDate.month, day));
			}
		}
		// Returning true for every event, the down included, is what lets the view receive the
		// later ACTION_UP.
		return true;
	}
}
