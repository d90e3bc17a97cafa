/*
 * Lists the user's payment history in a ListView, and shows an empty-state text when there are no
 * rows. onCreateView builds the view and attaches an inner adapter. The adapter reads rows
 * straight from the shared YbReaderData.paylist and fills one recharge row per entry with its
 * time, amount, status and type.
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

import com.dormezo.reader.bean.YbPayHistory;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.yueshu.R;

import java.util.List;

public class YbPayDetailFragment extends Fragment{
	 
	   PayHistoryAdapter payHistoryAdapter;
	   
	   ListView myListview;
		LayoutInflater inflater;
		ViewGroup container;
		
		private View v ;
		 
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
			getActivity().getLayoutInflater();
			 v= inflater.inflate(R.layout.yb_fragment_pay,container, false);
			 myListview=(ListView)v.findViewById(R.id.listView_pay);
			 TextView emptyView=(TextView)v.findViewById(R.id.textView_pay);
			 myListview.setEmptyView(emptyView);
			 payHistoryAdapter=new PayHistoryAdapter();
			 myListview.setAdapter(payHistoryAdapter);
			return v;
			}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}
		
		/**
		 * Holds the list object that YbReaderData.paylist pointed to when the adapter was created.
		 * If that static field is later reassigned, this adapter keeps showing the old list.
		 */
		class PayHistoryAdapter extends BaseAdapter{
			private List<YbPayHistory> paylist=YbReaderData.paylist;
			@Override
			public int getCount() {
				// The size is read on every call, so items added to the same list appear once the
				// ListView refreshes.
				return paylist.size();
			}

			@Override
			public Object getItem(int position) {
				return paylist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			@SuppressLint("ResourceAsColor")
			@Override
			public View getView(int position, View contentView, ViewGroup parent) {

				if (contentView == null) {
					
					// A row is inflated only when there is no recycled view to reuse.
					contentView = LayoutInflater.from(YbPayDetailFragment.this.getActivity().getApplicationContext()).inflate(R.layout.yb_recharge_item, null);   // 读取item布局
				} 
				if(contentView!=null){
					TextView time = (TextView)contentView.findViewById(R.id.recharge_time);
					TextView money=(TextView)contentView.findViewById(R.id.recharge_money);
					TextView status=(TextView)contentView.findViewById(R.id.recharge_status);
					TextView type=(TextView)contentView.findViewById(R.id.recharge_type);
					time.setText(paylist.get(position).getExchangeTime());
					// The amount is divided by 100.0 for display, so 1250 shows as "12.5" and 1200
					// as "12.0".
					money.setText(paylist.get(position).getAmount()/100.0+"");
					String rechargestatus=paylist.get(position).getStatus();
					// Only the exact status 审核失败 is drawn in red; every other status is drawn in
					// black.
					if(rechargestatus.equals("审核失败")){
						status.setTextColor(getResources().getColor(R.color.light_red));
					}else
					{
						status.setTextColor(getResources().getColor(com.renrevel.textreader.R.color.black));
					}
					status.setText(rechargestatus+"");
					type.setText(paylist.get(position).getType());
				}
				return contentView;
			}
			
		}

}
