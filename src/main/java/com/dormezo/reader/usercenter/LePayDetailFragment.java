/*
 * Lists the user's payment history from LeReaderData.paylist, one recharge_item row per entry
 * showing time, amount, status and type. An empty-view text replaces the list when it has no
 * entries. The inner adapter reads the list directly, and nothing here reloads or refreshes it.
 */
package com.dormezo.reader.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.LePayHistory;
import com.dormezo.reader.yueshu.R;

import java.util.List;

public class LePayDetailFragment extends Fragment {

	private View v;
	ListView myListview;
	PayHistoryAdapter payHistoryAdapter;
	LayoutInflater inflater;
	ViewGroup container;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getLayoutInflater();
		
		v = inflater.inflate(R.layout.le_fragment_pay, container, false);

		myListview = (ListView) v.findViewById(R.id.listView_pay);
		TextView emptyView = (TextView) v.findViewById(R.id.textView_pay);
		myListview.setEmptyView(emptyView);
		payHistoryAdapter = new PayHistoryAdapter();
		myListview.setAdapter(payHistoryAdapter);

		return v;
	}



	class PayHistoryAdapter extends BaseAdapter {

		/**
		 * The reference is captured once when the adapter is built. If LeReaderData.paylist is
		 * later pointed at another list, this adapter keeps reading the old one, for both the
		 * count and the rows.
		 */
		private List<LePayHistory> paylist = LeReaderData.paylist;

		@Override
		public int getCount() {
			return paylist.size();
		}

		@Override
		public Object getItem(int position) {
			return paylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// Recycled rows are reused, and a row is inflated only when none is passed in.
			if (contentView == null) {
				contentView = LayoutInflater.from(
						getActivity().getApplicationContext()).inflate(
						R.layout.recharge_item, null);
			}
			if (contentView != null) {
				TextView time = (TextView) contentView.findViewById(R.id.recharge_time);
				TextView money = (TextView) contentView.findViewById(R.id.recharge_money);
				TextView status = (TextView) contentView.findViewById(R.id.recharge_status);
				TextView type = (TextView) contentView.findViewById(R.id.recharge_type);
				time.setText(paylist.get(position).getExchangeTime());
				// Appending an empty string turns the amount into text for setText.
				money.setText(paylist.get(position).getAmount()+"");
				
				String rechargestatus = paylist.get(position).getStatus();
				
				// The failed-review status is shown in light red and every other status in black.
				// Both branches set the colour because a recycled row may still carry the previous
				// row's colour.
				if(rechargestatus.equals("审核失败")){
					status.setTextColor(getResources().getColor(R.color.light_red));
				}else{
					status.setTextColor(getResources().getColor(com.buykj.paylib.R.color.black));
				}
				
				status.setText(rechargestatus+"");
				type.setText(paylist.get(position).getType());
			}
			return contentView;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}



}
