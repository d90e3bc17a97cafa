/*
 * Lists orders from the static YbReaderData.orderlist, showing each order's add time, book name
 * and value. It reads that list on every call, so changes show once the list view redraws. getItem
 * returns the position, not the order.
 */
package com.dormezo.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.yueshu.R;

/**
 * 牛人订单
 * 
 * 
 */
public class YbOrderFragmetAdapter extends BaseAdapter {
	LayoutInflater layoutInflater;
	Context context;

	public YbOrderFragmetAdapter(Context contex) {
		this.context = contex;
	}

	@Override
	public int getCount() {
		return YbReaderData.orderlist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		View layout;
		// A recycled row is reused, and all three fields are set again on every bind.
		if (view == null) {
			layout = LayoutInflater
					.from(context.getApplicationContext())
					.inflate(R.layout.yb_shop_product_item_layout, null);
		} else {
			layout = view;
		}

		TextView product_name = (TextView) layout
				.findViewById(R.id.shop_product_name);
		product_name
				.setText(YbReaderData.orderlist.get(position).getAddTime());
		TextView product_book = (TextView) layout
				.findViewById(R.id.shop_productbook);
		product_book.setText(YbReaderData.orderlist.get(position)
				.getBookName());
		TextView product_price = (TextView) layout
				.findViewById(R.id.shop_productprice);
		product_price.setText(YbReaderData.orderlist.get(position)
				.getOrderValue()
				+ "");
		return layout;
	}

}
