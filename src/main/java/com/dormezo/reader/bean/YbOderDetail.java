/*
 * One line of an order: goods name, unit, quantity and prices in public fields. YbOrderData
 * matches details by goodsName.
 */
package com.dormezo.reader.bean;

/**
 * @Description:订单明细实体类 (getorderDetail reply, leorder table)
 */
public class YbOderDetail {
	public String orderId;
	public String category;
	public String goodsName;
	public String unit;
	public int number;
	/**
	 * price and discountPrice are ints with no stated unit. category and discountPrice have no
	 * accessors and are reached through the public fields.
	 */
	public int price;
	public int discountPrice;

	public YbOderDetail() {
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

}
