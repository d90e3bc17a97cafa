/*
 * Shows the user's consumption records as a timeline list. onCreateView inflates the layout, wires
 * an empty-state text view to the list and hands RowTimeAdapter the row maps that getList builds
 * from the static YbReaderData.consumelist.
 */
package com.dormezo.reader.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.bean.YbConsume;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists consumption records from YbReaderData.consumelist. The list is rebuilt each time the view
 * is created.
 */
public class YbConsumeFragment extends Fragment {

	private View v;
	ListView myListview;
     ViewGroup container;
     LayoutInflater inflater;
    private RowTimeAdapter mTimeAxisAdapter;
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     	getActivity().getLayoutInflater();
         v = inflater.inflate(R.layout.yb_fragment_consume, container, false); 
 		
 		  myListview = (ListView) v.findViewById(R.id.listView_consume);
 		  TextView emptyview = (TextView) v.findViewById(R.id.textView_consume);
 		  // The list shows the text view instead of rows whenever the adapter has none, which is
 		  // the case when consumelist is empty.
 		  myListview.setEmptyView(emptyview);
 		  mTimeAxisAdapter = new RowTimeAdapter(
 		  getActivity(), getList());
 		  myListview.setAdapter(mTimeAxisAdapter);
 		  return v;
     }
     
     /**
      * Builds row maps for RowTimeAdapter with the keys content, time, money, status and daoju.
      */
     public List<HashMap<String, Object>> getList() {
         // 显示内容
         List<HashMap<String, Object>> listChild = new ArrayList<HashMap<String, Object>>();
         // Reads the static list directly, so consumelist must be non-null before the view is
         // created or size() throws.
         List<YbConsume> consumeList = YbReaderData.consumelist;
         
         for (int i = 0; i < consumeList.size(); i++) {
         	HashMap<String, Object> map = new HashMap<String, Object>();
 			YbConsume consume = consumeList.get(i);
 			map.put("content", consume.getDescription());
 			
 			String time = consume.getExchangeTime();
 			// The stored exchange time string is parsed by Helper.strToDate and then reformatted
 			// by Helper.changeTime for display.
 			Date date = Helper.strToDate(time);  
 			
 			
            map.put("time", Helper.changeTime(date));
 			// The coin amount is turned into text with a fixed unit suffix appended.
 			map.put("money", consume.getCoin()+"阅书币");
 			// Every row gets the same fixed status text, because the record supplies no status of
 			// its own here.
 			map.put("status", "已支付");
 			map.put("daoju", consume.getDaoju());
 			listChild.add(map);        
         }

         return listChild;
     }
}
