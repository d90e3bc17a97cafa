package com.dormezo.reader.Interface;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.dormezo.reader.view.YbCalendarView;
import com.dormezo.reader.view.YbCustomViewPagerAdapter;

import java.util.Calendar;

/**
 * Turns the sign-in calendar pager into months: the page the pager starts on shows the current
 * month, each page to the right one month later. When a page is selected its view and the views of
 * both neighbour pages are set to their months, so a swipe always shows the right month.
 */
public class YbCalendarViewPagerLisenter implements OnPageChangeListener {

	/** The page YbMySingInFragment opens the pager on. */
	public static final int START_PAGE = 498;

	private YbCalendarView[] views;
	private int mCurrIndex = START_PAGE;
	/** Year and month (1-12) of the page mCurrIndex. */
	private int year;
	private int month;

	public YbCalendarViewPagerLisenter(YbCustomViewPagerAdapter<YbCalendarView> viewPagerAdapter) {
		this.views = viewPagerAdapter.getAllItems();
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		showAround(mCurrIndex);
	}

	@Override
	public void onPageSelected(int position) {
		int months = year * 12 + (month - 1) + (position - mCurrIndex);
		year = months / 12;
		month = months % 12 + 1;
		mCurrIndex = position;
		showAround(position);
	}

	private void showAround(int position) {
		int months = year * 12 + (month - 1);
		for (int d = -1; d <= 1; d++) {
			int m = months + d;
			views[((position + d) % views.length + views.length) % views.length].showMonth(m / 12, m % 12 + 1);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
