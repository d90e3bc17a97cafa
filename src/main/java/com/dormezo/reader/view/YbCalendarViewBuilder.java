/*
 * Creates the calendar views that the month pager shows, all sharing one callback; each call
 * replaces the array kept in calendarViews.
 */
package com.dormezo.reader.view;

import android.content.Context;

/**
 * Makes the pages of the sign-in calendar pager.
 */
public class YbCalendarViewBuilder {

	private YbCalendarView[] calendarViews;

	/** count calendar views, each showing the current month and reporting to callBack. */
	public YbCalendarView[] createMassCalendarViews(Context context, int count, YbCalendarView.CallBack callBack) {
		calendarViews = new YbCalendarView[count];
		for (int i = 0; i < count; i++) {
			calendarViews[i] = new YbCalendarView(context, callBack);
		}
		return calendarViews;
	}
}
