package com.dormezo.adapter;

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
 * Rows of a time line (layout time_item): the date of each entry beside its title and content.
 * Each row map holds "year", "month" (0-11, as android.text.format.Time gives it), "day",
 * "title" and "content".
 */
public class TimeAxisAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;

	public TimeAxisAdapter(Context context, List<HashMap<String, Object>> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.time_item, parent, false);
		}
		HashMap<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_year)).setText(map.get("year") + "年");
		((TextView) convertView.findViewById(R.id.tv_month)).setText(((Integer) map.get("month") + 1) + "月");
		((TextView) convertView.findViewById(R.id.tv_day)).setText(map.get("day") + "日");
		((TextView) convertView.findViewById(R.id.title)).setText((String) map.get("title"));
		((TextView) convertView.findViewById(R.id.tv_content)).setText((String) map.get("content"));
		return convertView;
	}
}
