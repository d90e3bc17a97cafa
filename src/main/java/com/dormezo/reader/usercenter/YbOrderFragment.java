/*
 * Order list page: inflates the shop info layout, binds a YbOrderFragmetAdapter built from the
 * host activity to its list, and shows textView_order in place of the list whenever that adapter
 * has no rows.
 */
package com.dormezo.reader.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormezo.reader.adapter.YbOrderFragmetAdapter;
import com.dormezo.reader.bean.YbOrder;
import com.dormezo.reader.yueshu.R;

import java.util.List;

/**
 *  我的订单
 */
public class YbOrderFragment extends Fragment {
	ViewGroup container;
	LayoutInflater inflater;
	private View v;
	ListView myListview;
	List<YbOrder> gOrder;
	
	public YbOrderFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getLayoutInflater();
		v = inflater.inflate(R.layout.yb_shop_info_layout, container, false);
		myListview = (ListView) v.findViewById(R.id.shop_tests);
		//set empty view
		TextView emptyView = (TextView) v.findViewById(R.id.textView_order);
		// The ListView hides itself and shows emptyView whenever the adapter count is zero.
		myListview.setEmptyView(emptyView);
		// onCreateView runs after onAttach, so getActivity is non-null here.
		YbOrderFragmetAdapter maAdapter = new YbOrderFragmetAdapter(getActivity());
		myListview.setAdapter(maAdapter);				
		return v;
				
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
		
}
