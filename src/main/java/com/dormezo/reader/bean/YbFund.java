/*
 * Holds a coin balance, a number and a list of YbDaoju entries, each reached through a plain
 * getter and setter.
 */
package com.dormezo.reader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:资产实体类 (getFund reply: coin balance and the props held)
 */
public class YbFund {
	public int coin;
	public int number;
	/**
	 * daojulist starts as an empty list, so getDaojulist returns non-null until setDaojulist
	 * replaces it, which may store null.
	 */
	public List<YbDaoju> daojulist = new ArrayList<YbDaoju>();

	public YbFund() {
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public List<YbDaoju> getDaojulist() {
		return daojulist;
	}

	public void setDaojulist(List<YbDaoju> daojulist) {
		this.daojulist = daojulist;
	}
}
