/*
 * Lets the signed-in user change their password by sending the old and new text through a
 * YbMessageHandler and handling the reply. The submit listener checks that both fields are
 * non-empty and gates repeat requests with Helper.Time_interval. The reply lands on mHandler,
 * which on success stores the new password in the shared user from YbReaderData, saves it and
 * opens YbMainFgActivity. onAttach must bind the host as YbFragmenInterface for the login redirect
 * to work.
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

import com.dormezo.reader.Interface.YbFragmenInterface;
import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbMainFgActivity;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import org.json.JSONException;

public class YbResetPwdFragment extends Fragment{	
	private YbFragmenInterface fgInterface;
	private EditText old_pwdEt,new_pwdEt;
	private View v;
	/**
	 * Text from the latest submit; new_pwd is what gets saved when a success reply arrives.
	 */
	private String old_pwd,new_pwd;
	
	public YbMessageHandler messageHandler = null;
	long lastClickTime = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.yb_fragment_resetpwd,container,false);
		old_pwdEt = (EditText) v.findViewById(R.id.old_pswEt);
		new_pwdEt = (EditText) v.findViewById(R.id.new_pswEt);	
		Button psw_commit = (Button) v.findViewById(R.id.psw_commit);
		psw_commit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				old_pwd = old_pwdEt.getText().toString();
				new_pwd = new_pwdEt.getText().toString();
				// The old password is checked first, so with both fields empty only its toast
				// appears.
				if(old_pwd.length() == 0){
					Helper.toast(getActivity(), "旧密码不能为空");				
				}else if(new_pwd.length() ==0){
					Helper.toast(getActivity(), "新密码不能为空");
				}else{
					//判断时间间隔
					// lastClickTime is updated only when a request is actually attempted.
					if(Helper.Time_interval(lastClickTime,2)){
						lastClickTime = System.currentTimeMillis();
						try {
							// Arguments go new password first, then old. No network check is made
							// here, and a JSON error is only printed.
							getMessageHandler().sendResetPwdMsg(new_pwd, old_pwd);
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
				}
			}
		});
		return v;
	}
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msgg) {
			// a reply after the screen was left finds no activity to show it in
			if (getActivity() == null)
				return;
			switch (msgg.what) {
			// The check-code reply is read, but nothing is done with it.
			case YbMessageHandler.GETCHECKCODE: 
				String str = (String) msgg.obj;
				break;
			case YbMessageHandler.RESETPWD:
				String strResp=(String) msgg.obj;
				System.out.println(strResp);				
				YbMessageHandler.LoginResp loginResp = getMessageHandler().parseLoginResp(msgg);
				// With pret 1, perrcode 0 is success, 1 is a general failure and 2 is a wrong old
				// password; any other code shows nothing.
				if(loginResp.pret == 1){
					if(loginResp.perrcode == 0){
						YbReaderData.getInstance().user.setPassword(new_pwd);
						YbReaderData.getInstance().user.save(getActivity());
						Helper.toast(getActivity(), "恭喜你！修改成功！");
						Intent intent = new Intent(getActivity(),YbMainFgActivity.class);
						startActivity(intent);
					}else if(loginResp.perrcode == 1){
						Helper.toast(getActivity(), "修改失败，请稍后再试下吧！");
					}else if(loginResp.perrcode == 2){
						Helper.toast(getActivity(), "原密码错误，请重新输入！");
					}
				}else{
					// Otherwise perrcode 1000 returns to the login screen with the server's
					// message, and all other codes are ignored.
					switch (loginResp.perrcode) {
					case 1000:
						fgInterface.changeFragment(YbFragmentId.LOGIN);
						Helper.toast(getActivity(), loginResp.perrmsg);
						super.handleMessage(msgg);
						return;
					default:
						super.handleMessage(msgg);
						return;					
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msgg);
		}
		
	};
	/**
	 * Created once and tied to mHandler, so replies to this fragment's requests come back here.
	 */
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
			// Attachment fails with a ClassCastException when the host activity does not implement
			// YbFragmenInterface.
			fgInterface = (YbFragmenInterface) activity;   
	   } catch (ClassCastException e) {    
	    throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");    
	   }
	}
}
