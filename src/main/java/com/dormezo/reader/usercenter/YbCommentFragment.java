/*
 * Lists the user's comments on a time axis. onCreateView sets the empty view and builds a
 * TimeAxisAdapter from getList. getList turns each YbComment in the static
 * YbReaderData.commentlist into a map of content, date parts and book name. The list is read only
 * once, so comments added later appear only when the view is rebuilt.
 */
package com.dormezo.reader.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormezo.adapter.TimeAxisAdapter;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.bean.YbComment;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class YbCommentFragment extends Fragment {

	private View v;
	ListView myListview;
    ViewGroup container;
    LayoutInflater inflater;
    TimeAxisAdapter mTimeAxisAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	getActivity().getLayoutInflater();
        v = inflater.inflate(R.layout.yb_fragment_comment, container, false); 
		
		  myListview = (ListView) v.findViewById(R.id.listView_comment);
		  TextView emptyview = (TextView) v.findViewById(R.id.textView_comment);
		  // The empty view shows whenever commentlist has no entries.
		  myListview.setEmptyView(emptyview);
		  mTimeAxisAdapter = new TimeAxisAdapter(
		  getActivity(), getList());
		  myListview.setAdapter(mTimeAxisAdapter);
		  return v;
    }
    
    /**
     * Builds one row map per comment in YbReaderData.commentlist, with the keys content, year,
     * month, day and title that TimeAxisAdapter reads.
     */
    public List<HashMap<String, Object>> getList() {
        // 显示内容
        List<HashMap<String, Object>> listChild = new ArrayList<HashMap<String, Object>>();
        List<YbComment> commentList = YbReaderData.commentlist;
        
        for (int i = 0; i < commentList.size(); i++) {
        	HashMap<String, Object> map = new HashMap<String, Object>();
			YbComment comment = commentList.get(i);
			map.put("content", comment.getCcontent());
			
			//将时间字符串转换为date格式   
			String time = comment.getAddTime();
			// The result is used without a null check, so every addTime string must parse through
			// Helper.strToDate.
			Date date = Helper.strToDate(time);  
			//将date转换成long型  
			long ntime = date.getTime();
			//计算年月日
			Time t=new Time();
		    // Time splits the millisecond value into calendar fields, and only year, month and
		    // monthDay are kept.
		    t.set(ntime);
			int year = t.year;
			// Time.month is zero-based, so a comment from March stores 2.
			int month = t.month; 
			// monthDay runs from 1 to 31, unlike the zero-based month.
			int day = t.monthDay; 
			
            map.put("year", year);
            map.put("month", month);
            map.put("day", day);
			map.put("title", comment.getBookName());
            listChild.add(map);        
        }

        return listChild;
    }
}
