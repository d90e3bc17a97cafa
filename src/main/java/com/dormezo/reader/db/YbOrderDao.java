/*
 * Writes and reads order line items in the SQLite table leorder, mapping YbOderDetail objects to
 * rows and back through getOrder. Inserts are plain with no duplicate check, and the batch add
 * wraps them in one transaction. Lookups go by goods name, by order id or over the whole table.
 */
package com.dormezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormezo.reader.bean.YbOderDetail;

import java.util.ArrayList;
import java.util.List;

public class YbOrderDao {
	private SQLiteDatabase db;

	public YbOrderDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void add(List<YbOderDetail> chapters) {
		// All inserts commit together; an exception in any addOrderDetail leaves
		// setTransactionSuccessful uncalled, so endTransaction rolls back the whole batch.
		db.beginTransaction();	
		try {
			for (YbOderDetail chapter : chapters) {
				addOrderDetail(chapter);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void addOrderDetail(YbOderDetail book) {
		ContentValues values = new ContentValues();
		values.put("orderId", book.orderId);
		values.put("category", book.category);
		values.put("goodsName", book.goodsName);
		values.put("unit", book.unit);
		values.put("number", book.number);
		values.put("price", book.price);
		values.put("discountPrice",
				book.discountPrice);
		db.insert("leorder", null, values);
	}


	public YbOderDetail getProductByName(String name) {
		YbOderDetail product = null;
		
		// Only the first row with this goodsName is mapped; null comes back when none matches.
		Cursor c = db.rawQuery("select *  from " + "leorder"
				+ " where " + "goodsName" + "=?",
				new String[] { name.toString() });
		while (c.moveToNext()) {
			product = getOrder(c);
			break;
		}
		c.close();
		return product;
	}

	public List<YbOderDetail> getOrderDetailList() {
		ArrayList<YbOderDetail> lstOrderDetail = new ArrayList<YbOderDetail>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			YbOderDetail order = getOrder(c);
			lstOrderDetail.add(order);
		}

		c.close();

		return lstOrderDetail;
	}
	
	public List<YbOderDetail> getOrderDetailByOrderId(String orderid) {
		ArrayList<YbOderDetail> lstOrderDetail = new ArrayList<YbOderDetail>();
		Cursor c = db.rawQuery("select * from " + "leorder"
				+ " where "+"orderId"+"=? order by goodsName asc", new String[]{orderid.toString()});

		while (c.moveToNext()) {
			YbOderDetail order = getOrder(c);
			lstOrderDetail.add(order);
		}

		c.close();

		return lstOrderDetail;
	}

	public YbOderDetail getOrder(Cursor c) {

		YbOderDetail book = new YbOderDetail();
		// orderId is an INTEGER column but is read as a string; SQLite converts the stored value
		// on read.
		book.orderId = c.getString(c.getColumnIndex("orderId"));
		book.category = c
				.getString((c.getColumnIndex(("category"))));
		book.goodsName = c.getString(c
				.getColumnIndex(("goodsName")));

		book.price = c.getInt(c.getColumnIndex("price"));

		book.number = c.getInt(c
				.getColumnIndex("number"));

		book.discountPrice = c
				.getInt(c.getColumnIndex("discountPrice"));

		book.unit = c.getString((c.getColumnIndex(("unit"))));
		return book;
	}

	public void updateOrder(YbOderDetail book) {
		ContentValues values = new ContentValues();
		values.put("orderId", book.orderId);
		values.put("category", book.category);
		values.put("goodsName", book.goodsName);
		values.put("unit", book.unit);
		values.put("number", book.number);
		values.put("price", book.price);
		values.put("discountPrice",
				book.discountPrice);
		// Rows are matched by goodsName only, so every row with that name, in any order, gets
		// these values, including orderId.
		db.update("leorder", values, "goodsName" + " = ?",
				new String[] { book.getGoodsName()+"" });
	}

	public Cursor queryTheCursor() {
		// The caller owns the returned cursor and must close it, as getOrderDetailList does.
		return db.rawQuery("SELECT * FROM leorder", null);
	}

	public void closeDB() {
		// Closes the handle passed to the constructor; later calls on this instance, and any other
		// holder of that handle, can no longer use it.
		db.close();
	}

}
