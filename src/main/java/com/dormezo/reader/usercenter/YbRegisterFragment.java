/*
 * Registers an account from a name, password and mobile form. The commit button checks the name
 * with Helper.StringFilter, requires a password of at least six characters and a valid mobile,
 * then sends the request through a lazily created YbMessageHandler bound to mHandler. On a
 * successful RIGISTER reply, mHandler clears the shelf if a different, non-empty account was
 * stored before. It then saves the new account as the logged-in user and opens the main activity.
 * A link switches to mobile sign-up through the host activity, which onAttach requires to
 * implement YbFragmenInterface.
 */
package com.dormezo.reader.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormezo.reader.Interface.YbFragmenInterface;
import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbUser;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbMainFgActivity;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

public class YbRegisterFragment extends Fragment {

	EditText accountEt;
	EditText passwordEt;
	EditText mobileEt;
	private YbFragmenInterface fgInterface;
	
	public YbMessageHandler messageHandler = null;
	
	@SuppressLint("HandlerLeak") 
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// a reply after the screen was left finds no activity to show it in
			if (getActivity() == null)
				return;
	
			switch (msg.what) {
			case YbMessageHandler.RIGISTER:
				YbMessageHandler.LoginResp loginResp = getMessageHandler().parseLoginResp(msg);
				if(loginResp.perrcode==0){
					String account = YbReaderData.getInstance().user.getAccount();
					// The comparison ignores case, so an old account "Reader" and a new one
					// "reader" count as the same and keep the shelf. A null or empty previous
					// account never clears it.
					if(account!=null && !account.equalsIgnoreCase(loginResp.account.getAccount())){
						if(account.length()>0){
							YbReaderData.getInstance().shelfData.clearShelf();
						}
					}
					
					Helper.toast(getActivity(), "恭喜你！注册成功！");
					YbReaderData.getInstance().user = loginResp.account;
					YbReaderData.getInstance().user.setLoginStatus(1);
					YbReaderData.getInstance().user.save(getActivity());
					Intent intent = new Intent(getActivity(), YbMainFgActivity.class);
					YbRegisterFragment.this.startActivity(intent);
				}else if(loginResp.perrcode==1){
					Helper.toast(getActivity(), "用户已存在");
				}else if(loginResp.perrcode==2){
					Helper.toast(getActivity(), "注册失败");
				}else if(loginResp.perrcode==5){
					Helper.toast(getActivity(), "该手机号码已经注册帐号");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.yb_fragment_register, container, false);
		Button commit = (Button) v.findViewById(R.id.fg_reg_commit);
		accountEt = (EditText) v.findViewById(R.id.fg_accountET);
		passwordEt = (EditText) v.findViewById(R.id.fg_passwordET);
		mobileEt = (EditText) v.findViewById(R.id.fg_mobileET);
		commit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String account = accountEt.getText().toString();
						String password = passwordEt.getText().toString();
						String mobile = mobileEt.getText().toString();
						// The checks run in order and stop at the first failure, so each tap shows
						// at most one message.
						if(!Helper.StringFilter(account,2)){
							Helper.toast(getActivity(), "用户名只能由下划线、数字、字母和汉字组成");
							return;
						}
						if (password.length() < 6) {
							Helper.toast(getActivity(), "密码长度不能小于6！");
							return;
						}
						if (Helper.validMobile(mobile) == false) {
							Helper.toast(getActivity(), "请填写正确的手机号码");
							return;
						}
						// A fresh user object is built on each tap, so nothing from an earlier
						// attempt carries over.
						YbUser user = new YbUser();
						user.setAccount(account);
						user.setPassword(password);
						user.setMobile(mobile);
						try {
							// Any exception while sending is only printed, and the user sees no
							// message.
							getMessageHandler().sendGetRegisterMsg_2("account", user);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		TextView regbymobile = (TextView)v.findViewById(R.id.fg_regbymobile);
		regbymobile.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// fgInterface is set in onAttach, which runs before onCreateView, so it is already
				// in place when the link is tapped.
				fgInterface.changeFragment(YbFragmentId.REGSTERBTMOBILE);
			}
		});
		return v;
	}
	YbMessageHandler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new YbMessageHandler(mHandler);
		}
		
		return messageHandler;
	}
	@Override
	public void onAttach(Activity activity) { 
	        super.onAttach(activity);
	        try {
	        	 // The host activity must implement YbFragmenInterface, or attaching fails with a
	        	 // ClassCastException.
	        	 fgInterface = (YbFragmenInterface) activity;  
	            } 
	            catch (ClassCastException e) { 
	            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener"); 
	            } 
	
		}
}
