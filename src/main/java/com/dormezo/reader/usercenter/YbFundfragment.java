/*
 * Shows the current user's amount, coin and item count, read from the shared YbReaderData user,
 * with a list of that user's items below. Values are read once when the view is created, so later
 * changes to the user appear only when the view is built again.
 */
package com.dormezo.reader.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbDaoju;
import com.dormezo.reader.bean.YbUser;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.yueshu.R;

import java.util.List;

public class YbFundfragment extends Fragment {
	
	LayoutInflater inflater;
	ViewGroup container;
	private View v;
	public YbMessageHandler messageHandler = null;	
	private ListView myListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getLayoutInflater();
		v = inflater.inflate(R.layout.yb_fragment_property, container,false);
		YbUser user =YbReaderData.getInstance().user;
		TextView amountTextView = (TextView)v.findViewById(R.id.amount);	
		// Appending "" makes the argument a String, so setText never takes a numeric value as a
		// resource id.
		amountTextView.setText(user.getAmount()+"");
		TextView coinTextView = (TextView)v.findViewById(R.id.coin);
		coinTextView.setText(user.getCoin()+"");
		TextView daojuTextView = (TextView)v.findViewById(R.id.daoju);
		daojuTextView.setText(user.getNumber()+"");
		
		myListView = (ListView) v.findViewById(R.id.list_daoju);		
		DaojuAdapter daojuAdapter = new DaojuAdapter();		
		myListView.setAdapter(daojuAdapter);
		
		return v;
	}
	
	
	
	//道具列表的adapter
	class DaojuAdapter extends BaseAdapter{

		//确定要使用的list
		private  List<YbDaoju> list = YbReaderData.getInstance().user.daojulist; 
		/**
		 * The list field points to the user's daojulist, read once when the adapter is built; a
		 * null list gives zero rows, so no row is ever requested.
		 */
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int arg0) {
			 
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			 
			return arg0;
		}

		@Override
		public View getView(int arg0, View contentView, ViewGroup arg2) {
			// A recycled row view is reused and only a new one is inflated, so the loaded views
			// are filled again for each position.
			if(contentView ==null){
				contentView =LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.yb_daoju_item, null);
			}
			if(contentView != null){
				TextView item_Iname = (TextView) contentView.findViewById(R.id.daoju_name);
				TextView item_Inum = (TextView) contentView.findViewById(R.id.daoju_num);
				ImageView item_Iimage = (ImageView) contentView.findViewById(R.id.daoju_image);
				item_Iname.setText(list.get(arg0).getDjname());
				// Every row gets the same drawable, whatever the item is; only the name and count
				// change from row to row.
				item_Iimage.setBackgroundResource(R.drawable.yb_daoju_meigui);
				item_Inum.setText(list.get(arg0).getDjnumber()+"");
				
			}
			return contentView;
		}
		
	}
}
