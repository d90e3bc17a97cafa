/*
 * Runs a three-screen password recovery flow: mobile number, then the verification code, then the
 * new password. Each request goes through the one YbMessageHandler from getMessageHandler, and its
 * replies come back on mHandler. A GETCHECKCODE reply with perrcode 0 or 3 builds the code screen,
 * and the code screen's next button builds the password screen. Both screens replace the hosting
 * activity's whole content view. The fields mobile, checkcode and user carry input from one screen
 * to the next, so the final FINDPWD request sends values gathered on all three screens. A FINDPWD
 * reply shows the server message and opens the login fragment.
 */
package com.dormezo.reader.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbUser;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.HeadView;
import com.dormezo.util.Helper;

import org.json.JSONException;

//找回密码
public class YbFindPwdFragment extends Fragment{

	private String checkcode;
	private String password;
	private String conf_password;
	private View v;
	LayoutInflater inflater;
	ViewGroup container;
	HeadView headView;
	private String mobile;	
	private LayoutInflater lInflater; 
	private YbUser user = new YbUser();
	public YbMessageHandler messageHandler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getLayoutInflater();
	    // The later screens are built from click and message callbacks after onCreateView has
	    // returned, so an inflater tied to the activity is kept here for them.
	    lInflater = LayoutInflater.from(getActivity());
		return input_mobile(inflater,container);
	}
	
	private View input_mobile(LayoutInflater inflater,ViewGroup container){
		
		v = inflater.inflate(R.layout.yb_activity_findpwd_mobile,container,false);
		final EditText mobileEt = (EditText)v.findViewById(R.id.fpwd_mobile);
		Button next = (Button)v.findViewById(R.id.fpwd_mobile_next);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
		
				mobile = mobileEt.getText().toString();
				// A number that fails Helper.validMobile is never stored in user and never sent;
				// the user only sees a toast.
				if(Helper.validMobile(mobile)){
					try {
						user.setMobile(mobile);
						// The mobile screen stays up until the reply reaches mHandler, which
						// decides whether to move on to the code screen.
						getMessageHandler().sendGetCheckCodeMsg(mobile, 2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
					Helper.toast(getActivity(), "请正确填写号码!");
				
			}
		});		
		return v;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	private void input_code(final LayoutInflater inflater,final ViewGroup container){
		//输入验证码
		
		v = lInflater.inflate(R.layout.yb_activity_findpwd_code, null);
		// This replaces the hosting activity's entire content, not just this fragment's view, so
		// the mobile screen is no longer shown.
		getActivity().setContentView(v);
		headView = (HeadView) v.findViewById(R.id.topuser);
		headView.setVisibility(View.VISIBLE);
		headView.left.setVisibility(View.GONE);
		headView.setBackgroundResource(R.color.light_red);
		headView.title.setText("输入验证码");
		final EditText codeEt = (EditText)v.findViewById(R.id.fpwd_code);
		final Button next = (Button)v.findViewById(R.id.fpwd_code_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkcode = codeEt.getText().toString();
				// Any non-empty code moves on to the password screen; the code is only checked
				// later, when the server answers the reset request.
				if(checkcode.length() !=0){
					input_psw(inflater,container);
				}else
					Helper.toast(getActivity(),"请输入验证码！");
			}
		});
		next.setEnabled(false);
		codeEt.addTextChangedListener(new TextWatcher() {
			int location=0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				// This reads the cursor position before the edit, so emptying the field or typing
				// at its start disables the button.
				location = codeEt.getSelectionStart();
				if(location==0){
					next.setEnabled(false);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				location = codeEt.getSelectionStart();
				// The cursor position is used, not the text length. Typing "123456" puts the
				// cursor at 6 and enables the button. Moving the cursor back to 3 and typing a
				// character leaves it at 4, so the button is disabled.
				if(location==6)
					next.setEnabled(true);
				else
					next.setEnabled(false);
			}
		});
		
		final TextView t_view1 = (TextView) v.findViewById(R.id.fpwd_count1);
		final TextView t_view2 = (TextView) v.findViewById(R.id.fpwd_count2);
		t_view1.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				try {
					// Both resend labels do the same thing: request a new code for the stored
					// mobile number and lock both labels again.
					getMessageHandler().sendGetCheckCodeMsg(mobile, 2);
					timer(60000, t_view1, t_view2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		t_view2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					getMessageHandler().sendGetCheckCodeMsg(mobile, 2);
					timer(60000, t_view1, t_view2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The first code was just sent, so both resend labels start locked until the countdown
		// below finishes.
		t_view1.setClickable(false);
		t_view2.setClickable(false);
		timer(60000,t_view1,t_view2);
    }
	
	private void timer(int num,final TextView view1,final TextView view2) {

		// The countdown lasts 120 seconds and ticks once a second. Each tick keeps both labels
		// unclickable and shows the seconds left, for example 119 then 118.
		CountDownTimer cdt = new CountDownTimer(120000L, 1000L) {
	
			@Override
			public void onTick(long millisUntilFinished) {
				view1.setClickable(false);
				view2.setClickable(false);
				view1.setText(millisUntilFinished / 1000 + "秒后可");	
			}

			@Override
			public void onFinish() {
				// Only when the countdown finishes do both labels become clickable again.
				view1.setText("点击");	
				view1.setClickable(true);	
				view2.setClickable(true);
			}

			

		};
		cdt.start();

	}
	
	private void input_psw(LayoutInflater inflater,ViewGroup container){
		//设置新密码
		v = lInflater.inflate(R.layout.yb_activity_findpwd_pwd,container,false);
		getActivity().setContentView(v);
		headView = (HeadView) v.findViewById(R.id.topuser);
		headView.setVisibility(View.VISIBLE);
		headView.left.setVisibility(View.GONE);
		headView.setBackgroundResource(R.color.light_red);
		headView.title.setText("设置新密码");
		final EditText pswEt = (EditText)v.findViewById(R.id.fpwd_psw);
		final EditText cpwdEt = (EditText)v.findViewById(R.id.fpwd_cpwd);
		final Button commit = (Button)v.findViewById(R.id.fpwd_commit);
		commit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				password = pswEt.getText().toString();
				conf_password = cpwdEt.getText().toString();		
				// The length check comes before the match check. "abc" with "abc" is rejected as
				// too short, and "abcdef" with "abcdeg" is rejected as a mismatch.
				if(password.length() >=6){
					if(password.equals(conf_password)){
						user.setNickname(conf_password);
						user.setPassword(password);
						user.setAccount(user.getMobile());
						try {
							
							// The request carries the user object, now holding mobile, account and
							// password, together with the checkcode kept from the code screen.
							getMessageHandler().sendFindPwdMsg(user, checkcode);	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else
						Helper.toast(getActivity(), "两次密码不一致！");
				}	
				else 
					Helper.toast(getActivity(),"新密码不能小于6位！");
			}
		});
		commit.setEnabled(false);
		// The watcher sits on the confirm field but reads the cursor of the first password field.
		// Commit becomes enabled when the confirm text changes while that cursor is at position 6
		// or later.
		cpwdEt.addTextChangedListener(new TextWatcher() {
			int location=0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				location = pswEt.getSelectionStart();
				if(location==0){
					commit.setEnabled(false);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				location = pswEt.getSelectionStart();
				if(location>=6)
					commit.setEnabled(true);
				else
					commit.setEnabled(false);
							
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// a reply after the screen was left finds no activity to show it in
			if (getActivity() == null)
				return;
			// A reply whose obj is "error" or "exception" gets one generic toast and is never
			// parsed, whatever its what code.
			if(msg.obj.equals("error")||msg.obj.equals("exception")){
				Helper.toast(getActivity(),"服务器闹情绪了，休息一下吧！");
			}else {
			switch (msg.what) {
			
			case YbMessageHandler.GETCHECKCODE:
				//接受到请求验证码时的情况
				YbMessageHandler.LoginResp checkmsg = getMessageHandler().parseCheckcodeResp(msg);
				// Codes 0 (sent) and 3 (already sent) both open the code screen, so the user can
				// still enter a code sent earlier. Codes 1 and 1000 only show a toast and leave
				// the mobile screen up.
				if(checkmsg.perrcode==0){
					Helper.toast(getActivity(),"验证码发送成功!");	
					input_code(inflater, container);
				}else if(checkmsg.perrcode==1){
					Helper.toast(getActivity(), "验证码发送失败!");	
				}else if(checkmsg.perrcode==3){
					Helper.toast(getActivity(), "已经发送，请超时后再试!");	
					input_code(inflater, container);
				}else if(checkmsg.perrcode==1000){
					Helper.toast(getActivity(), "会话超时，请重新登录!");
				}
				break;
			case YbMessageHandler.FINDPWD:
				YbMessageHandler.LoginResp resp = messageHandler.parseResetResp(msg);
				Helper.toast(getActivity(),resp.perrmsg);	
				// The login fragment opens whatever text the reset reply carried, because perrmsg
				// is shown without checking for success.
				Intent intent = new Intent(getActivity(), YbFragControlActivity.class);
				intent.putExtra("flg", YbFragmentId.LOGIN);
				startActivity(intent);
				break;
			default:
				break;
				
			}
			super.handleMessage(msg);
		}
		}
	};
	
	/**
	 * The handler is created lazily and then kept, so all requests from this fragment share one
	 * instance whose replies go to mHandler.
	 */
	YbMessageHandler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new YbMessageHandler(mHandler);
		}
		return messageHandler;
	}
	

}
