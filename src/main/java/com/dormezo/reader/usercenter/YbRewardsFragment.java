/*
 * Shows the rewards held in YbReaderData.rewardlist as a list, with a text view standing in when
 * the list is empty. RewardsAdapter reads straight from that shared list and fills one row per
 * entry with the author, the count with its unit, and the time.
 */
package com.dormezo.reader.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormezo.reader.bean.YbRewards;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.yueshu.R;

import java.util.List;

public class YbRewardsFragment extends Fragment {
	ViewGroup container;
	LayoutInflater inflater;
	private View v;
	ListView myListview;
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getLayoutInflater();
		v = Inflater.inflate(R.layout.yb_fragment_rewards,container,false);
		myListview = (ListView) v.findViewById(R.id.listView_rewards);
		TextView emptyView = (TextView) v.findViewById(R.id.textView_rewards);
		// The ListView shows this view instead of rows whenever the adapter reports zero items.
		myListview.setEmptyView(emptyView);
		
		
		RewardsAdapter rewardAdapter = new RewardsAdapter();
		myListview.setAdapter(rewardAdapter);
		return v;
	}
	
	class RewardsAdapter extends BaseAdapter{
		/**
		 * Holds the list object the static field pointed to when the adapter was built; a later
		 * reassignment of that field does not reach this adapter.
		 */
		List<YbRewards> list = YbReaderData.rewardlist;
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

			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// Recycled rows are reused; new ones are inflated with no parent.
			if(contentView==null){
				contentView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.yb_rewards_item, null);
			}
			TextView content = (TextView) contentView.findViewById(R.id.rewards_description);
			System.out.println(content);
			TextView author = (TextView) contentView.findViewById(R.id.rewards_authorname);
			TextView count = (TextView) contentView.findViewById(R.id.reward_count);
			TextView time = (TextView) contentView.findViewById(R.id.rewards_time);
			content.setBackgroundResource(R.drawable.yb_daoju_meigui);
			
			author.setText(list.get(position).getAuthorName());
			// Number and unit are joined with no space, so a number of 5 with a unit u shows as
			// 5u.
			count.setText(String.valueOf(list.get(position).getNumber())+list.get(position).getUnit());
			time.setText(list.get(position).getRewardsTime());
			return contentView;
		}
		
	}

}
