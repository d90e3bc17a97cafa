/*
 * A mutable year, month and day triple for one calendar cell, built empty or from three ints.
 * Nothing checks the values, so a day past the month's end is stored as given.
 */
package com.dormezo.reader.bean;

/**
 * @Description:日历中的一天 (sign-in calendar); month is 1-12
 */
public class YbCustomDate {
	public int year;
	public int month;
	public int day;

	public YbCustomDate() {
	}

	public YbCustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

}
