/*
 * Shows the orders in LeReaderData.orderlist as an expandable list, with each order's detail rows
 * as its children. When the view is created, createOrder sends one detail request per order
 * through a LeMessageHandler bound to mHandler. Each reply on mHandler is parsed, the
 * order-to-details map is rebuilt from LeReaderData's order data, and a new adapter is set. Until
 * the first reply arrives, no adapter exists and the empty-view text is shown.
 */
package com.dormezo.reader.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dormezo.reader.Interface.LeMessageHandler;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.LeOderDetail;
import com.dormezo.reader.model.LeOrder;
import com.dormezo.reader.yueshu.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LeOrderFragment extends Fragment {

	private View v;
	ExpandableListView myListview;
	ExpandableAdapter expandableAdapter;
	List<LeOrder> gOrder;
	Map<String, List<LeOderDetail>> orderAttrs;
	
	LayoutInflater inflater;
	ViewGroup container;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getLayoutInflater();
		
		v = inflater.inflate(R.layout.shop_info_layout, container, false);

		myListview = (ExpandableListView) v.findViewById(R.id.shop_tests);
		TextView emptyView = (TextView) v.findViewById(R.id.textView_order);
		// The text view stands in for the list while no adapter is set or the adapter has no
		// groups.
		myListview.setEmptyView(emptyView);

		// 列表在订单详情返回后才创建
		createOrder();

		return v;
	}

	/**
	 * Each call builds a new adapter over the current gOrder and orderAttrs and replaces the old
	 * one; the bottom button of a group collapses that group.
	 */
	private void iniView() {
		expandableAdapter = new ExpandableAdapter(getActivity(), gOrder,
				orderAttrs);
		expandableAdapter
				.setOnBottomClickListener(new ExpandableAdapter.OnBottomClickListener() {

					@Override
					public void onButtonClick(int parentposition) {
						myListview.collapseGroup(parentposition);

					}

				});

		myListview.setAdapter(expandableAdapter);
	}

	private List<LeOrder> createOrder() {

		// gOrder is the same list object as LeReaderData.orderlist. With N orders, N requests go
		// out and up to N replies come back later. A JSONException for one order is printed, and
		// the loop moves on to the next order.
		gOrder = LeReaderData.orderlist;
		for (LeOrder order : gOrder) {
			
			try {
				getMessageHandler().sendGetOrderDeatailMsg(order.getOrderId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return gOrder;
	}

	@SuppressLint("UseSparseArrays")
	private Map<String, List<LeOderDetail>> createAttr() {
		orderAttrs = new HashMap<String, List<LeOderDetail>>();

		for (LeOrder order : gOrder) {
			List<LeOderDetail> list = orderAttrs.get(order.getOrderId());
			
			List<LeOderDetail> attrs = LeReaderData.getInstance().orderdata
					.getOrdersByOrderId(order.getOrderId());

			orderAttrs.put(order.getOrderId(), attrs);
		}

		return orderAttrs;
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Parse, then createAttr, then iniView: the map must reflect the newly parsed details
			// before the adapter reads it. With three orders the adapter is rebuilt three times,
			// each time from the details stored so far.
			case 120:

				getMessageHandler().parseOrderDetailMsg(msg);

				createAttr();
				iniView();
				break;		
			}
		}
	};
	public LeMessageHandler messageHandler=null;
	/**
	 * The handler is created on first use and bound to mHandler, so replies to requests sent here
	 * arrive on this fragment's handler.
	 */
	LeMessageHandler getMessageHandler() {
		if (null == messageHandler)
			messageHandler = new LeMessageHandler(mHandler);
		return messageHandler;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}



}
