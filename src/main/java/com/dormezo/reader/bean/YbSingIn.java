/*
 * One sign-in day: the date as year, month and day plus the coins that day gave, all ints set
 * without checks.
 */
package com.dormezo.reader.bean;

/**
 * @Description:签到记录实体类 (one day of the get_sing_in reply)
 */
public class YbSingIn {
	/**
	 * coin is 0 when never set.
	 */
	public int coin;
	public int year;
	public int month;
	public int day;

	public YbSingIn() {
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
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
