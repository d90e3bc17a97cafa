/*
 * Inflates the profile layout and copies six values from the shared user into its text views.
 * Gender is mapped from a code to a label, and the other five are shown as stored. The page only
 * displays values and sends no requests.
 */
package com.dormezo.reader.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.yueshu.R;

/**
 * Read-only profile page, filled once from the shared user object when the view is created.
 * Changes to the user appear only after the view is recreated.
 */
public class YbCheckInfoFragment extends Fragment {
	
	public YbMessageHandler messageHandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.yb_fragment_checkinfo, container, false);
        
        TextView new_account = (TextView) v.findViewById(R.id.fg_new_account);
        TextView new_nickname = (TextView) v.findViewById(R.id.fg_new_nickname);
        TextView new_realname = (TextView) v.findViewById(R.id.fg_new_realname);
        TextView new_email = (TextView) v.findViewById(R.id.fg_new_email);
        TextView new_gender = (TextView) v.findViewById(R.id.fg_new_gender);
        TextView new_mobile = (TextView) v.findViewById(R.id.fg_new_mobile);
        
        // Each value is read from YbReaderData.getInstance().user at this moment. YbUser's strings
        // default to empty, so an unset value shows a blank line.
        new_account.setText(YbReaderData.getInstance().user.getAccount());
        new_nickname.setText(YbReaderData.getInstance().user.getNickname());
        new_realname.setText(YbReaderData.getInstance().user.getName());
        new_email.setText(YbReaderData.getInstance().user.getEmail());
        new_mobile.setText(YbReaderData.getInstance().user.getMobile());
        
       
        
        // Gender code 1 shows male and 2 shows female. Any other value, such as 0, shows "未填写".
        if (YbReaderData.getInstance().user.getGender() == 1) {
        	new_gender.setText("男");
		}else if(YbReaderData.getInstance().user.getGender() == 2){
			new_gender.setText("女");
		}else{
			new_gender.setText("未填写");
		}
        
        
        return v;
    }
}
