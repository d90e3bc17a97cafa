/*
 * Stores and reads order line items in the leorder table of the database passed in. Rows are built
 * from LeOderDetail fields, and getOrder turns each cursor row back into an object for every query
 * method. add writes a whole list inside one transaction, while each other method runs as a single
 * statement.
 */
package com.dormezo.reader.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormezo.reader.model.LeOderDetail;

import java.util.ArrayList;
import java.util.List;

public class OrderDao {
	private SQLiteDatabase db;

	public OrderDao(SQLiteDatabase db) {
		this.db = db;
	}

	/** 添加订单内容 * */
	public void add(List<LeOderDetail> books) {
		db.beginTransaction(); // 开始事务
		try {
			// If anything in the loop throws, setTransactionSuccessful is skipped and
			// endTransaction rolls back every row written so far from this list.
			for (LeOderDetail book : books) {
				addOrderDetail(book);
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
	}

	public void addOrderDetail(LeOderDetail book) {
		ContentValues values = new ContentValues();
		values.put("orderId", book.orderId);
		values.put("category", book.category);
		values.put("goodsName", book.goodsName);
		values.put("unit", book.unit);
		values.put("number", book.number);
		values.put("price", book.price);
		values.put("discountPrice", book.discountPrice);

		db.insert("leorder", null, values);

	}

	public LeOderDetail getProductByName(String name) {
		LeOderDetail product = null;
		Cursor c = db.rawQuery("select *  from leorder where goodsName=?",
				new String[] { name.toString() });
		// Only the first matching row is read; the result stays null when no row has that goods
		// name.
		if (c.moveToNext()) {
			product = getOrder(c);
		}
		c.close();
		return product;
	}

	public List<LeOderDetail> getOrderDetailList() {
		ArrayList<LeOderDetail> lstOrderDetail = new ArrayList<LeOderDetail>();
		LeOderDetail order;

		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			order = getOrder(c);

			lstOrderDetail.add(order);
		}
		c.close();
		return lstOrderDetail;
	}

	public List<LeOderDetail> getOrderDetailByOrderId(String orderid) {
		ArrayList<LeOderDetail> lstOrderDetail = new ArrayList<LeOderDetail>();
		LeOderDetail order;

		// Rows come back sorted by goods name in ascending order.
		Cursor c = db.rawQuery(
				"select * from leorder where orderId=? order by goodsName asc",
				new String[] { orderid.toString() });

		while (c.moveToNext()) {
			order = getOrder(c);

			lstOrderDetail.add(order);
		}
		c.close();
		return lstOrderDetail;
	}

	public LeOderDetail getOrder(Cursor c) {
		LeOderDetail book = new LeOderDetail();

		// orderId is read as a string although the column is INTEGER; SQLite converts the stored
		// value to text.
		book.orderId = c.getString(c.getColumnIndex("orderId"));
		book.category = c.getString(c.getColumnIndex("category"));
		book.goodsName = c.getString(c.getColumnIndex("goodsName"));
		book.price = c.getInt(c.getColumnIndex("price"));
		book.number = c.getInt(c.getColumnIndex("number"));
		book.discountPrice = c.getInt(c.getColumnIndex("discountPrice"));
		book.unit=c.getString(c.getColumnIndex("unit"));
			
		return book;
	}

	public void updateOrder(LeOderDetail book) {
		ContentValues values = new ContentValues();
		values.put("orderId", book.orderId);
		values.put("category", book.category);
		values.put("goodsName", book.goodsName);
		values.put("unit", book.unit);
		values.put("number", book.number);
		values.put("price", book.price);
		values.put("discountPrice", book.discountPrice);

		// Rows are matched by goods name alone, so every row with that name, in any order,
		// receives the same values, orderId included.
		db.update("leorder", values, "goodsName = ?",
				new String[] { book.getGoodsName() + "" });

	}

	public Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM leorder", null);
	}

	public void closeDB() {
		// 释放资源
		db.close();
	}

}
