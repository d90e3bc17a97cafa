/*
 * Shows the help page, whose feedback entry opens the feedback screen.
 */
package com.dormezo.reader.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.yueshu.R;

//个人中心界面中帮助页面的fragment
public class YbHelpFragment extends Fragment {

	private View v;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getLayoutInflater();
		v = inflater.inflate(R.layout.yb_fragment_help, container,false);
		v.findViewById(R.id.yb_help_feedback).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getActivity(),YbFragControlActivity.class);
				// The flg extra tells YbFragControlActivity to show the feedback fragment; the
				// same activity is opened with other ids elsewhere, for example the login fragment
				// after a password reset.
				it.putExtra("flg", YbFragmentId.FEEDBACK);
				startActivity(it);
				
			}
		});
		
		return v;
	}
	
	
}
