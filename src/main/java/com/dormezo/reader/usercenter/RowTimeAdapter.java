/*
 * Adapts a list of row maps to consume-item views. It reuses the row view it is given and fills
 * the view's four text fields from each map.
 */
package com.dormezo.reader.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormezo.reader.yueshu.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the consumption record (layout yb_consume_item). Each row map holds "content", "time",
 * "money", "status" and "daoju"; a prop name, when there is one, follows the content.
 */
public class RowTimeAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;

	public RowTimeAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is passed in. A recycled row has all
			// four texts overwritten, so no old values remain.
			convertView = LayoutInflater.from(context).inflate(R.layout.yb_consume_item, parent, false);
		}
		// time, money and status are cast to String, so each must be a String or null.
		HashMap<String, Object> map = list.get(position);
		String content = (String) map.get("content");
		Object daoju = map.get("daoju");
		if (daoju != null && daoju.toString().length() > 0) {
			// With content "Reward" and daoju "Flower", the row shows "Reward Flower"; a null
			// content shows the daoju name alone.
			content = (content == null ? "" : content + " ") + daoju;
		}
		((TextView) convertView.findViewById(R.id.consume_content)).setText(content);
		((TextView) convertView.findViewById(R.id.consume_time)).setText((String) map.get("time"));
		((TextView) convertView.findViewById(R.id.consume_money)).setText((String) map.get("money"));
		((TextView) convertView.findViewById(R.id.consume_status)).setText((String) map.get("status"));
		return convertView;
	}
}
