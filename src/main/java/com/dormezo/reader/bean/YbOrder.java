/*
 * One order summary with every value kept as a String, orderValue and both times included, so
 * amounts and times need parsing before any arithmetic or sorting.
 */
package com.dormezo.reader.bean;

/**
 * @Description:订单实体类 (getorder reply)
 */
public class YbOrder {
	public String orderId;
	public String orderValue;
	public String bookName;
	public String status;
	/**
	 * completeTime has no accessor and is read or written through the public field; orderValue has
	 * only a getter.
	 */
	public String completeTime;
	public String addTime;

	public YbOrder() {
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderValue() {
		return orderValue;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
