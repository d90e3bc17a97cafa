/*
 * One recharge record: the coins credited, the amount paid, its ids, several times as strings, and
 * type, status and contact fields.
 */
package com.dormezo.reader.bean;

/**
 * @Description:充值记录实体类 (getRechargeDetail reply); amount is in fen
 */
public class YbPayHistory {
	public int coin;
	/**
	 * Because amount is in fen, divide by 100 to show yuan: 1000 becomes 10.00.
	 */
	public double amount;
	/**
	 * The id fields, goodsId and the other times have no accessors and are reached through the
	 * public fields.
	 */
	public int rechargeId;
	public int rechargeOrderId;
	public int goodsId;
	public String orderName;
	public String createTime;
	public String exchangeTime;
	public String rechargeTime;
	public String type;
	public String status;
	public String email;
	public String phone;
	public String contact;

	public YbPayHistory() {
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getExchangeTime() {
		return exchangeTime;
	}

	public void setExchangeTime(String exchangeTime) {
		this.exchangeTime = exchangeTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
