/*
 * Walks a new user through mobile sign-up in three screens: phone number, SMS code, then password
 * and nickname. Every request goes through one lazily created YbMessageHandler bound to mHandler.
 * mHandler moves on to the code screen when a code was sent, and on a successful registration it
 * stores the returned account as the logged-in user and opens the main activity. onCreateView
 * returns the first screen, and each later screen replaces the whole activity content view. The
 * shared user field collects the entered values step by step.
 */
package com.dormezo.reader.usercenter;

import android.annotation.SuppressLint;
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

import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbUser;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbMainFgActivity;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.HeadView;
import com.dormezo.util.Helper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 通过手机注册
 *
 */
public class YbRegisterByMobileFragment extends Fragment{
	ViewGroup container;
	LayoutInflater inflater;
	private View v;
	
	private LayoutInflater layoufInflater;
	private String mobile;
	private String password;
	private String nkname;
	private String regtype="mobile";
	/**
	 * Gathers the mobile, code, nickname, password and account across the screens, and is sent as
	 * a whole at the last step.
	 */
	private YbUser user = new YbUser();
	
	public YbMessageHandler messageHandler = null;
	
	@SuppressLint("HandlerLeak") 
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// a reply after the screen was left finds no activity to show it in
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case YbMessageHandler.GETCHECKCODE:
				YbMessageHandler.LoginResp checkmsg = getMessageHandler().parseCheckcodeResp(msg);
				// Code 0 opens the code screen, and codes 1 and 2 only show a toast. Any other
				// code leaves the number screen showing, with no message.
				if(checkmsg.perrcode==0){
					Helper.toast(getActivity(), "验证码发送成功！");
					input_code(inflater, container);
				}else if(checkmsg.perrcode==1){
					Helper.toast(getActivity(), "号码已存在！");
				}else if (checkmsg.perrcode==2){
					Helper.toast(getActivity(), "已经发送，请超时后再试！");
				}
				break;
			case YbMessageHandler.RIGISTERBYMOB:
				YbMessageHandler.LoginResp loginResp = getMessageHandler().parseLoginResp(msg);
				if(loginResp.perrcode==0){
					Helper.toast(getActivity(), "恭喜你！注册成功！");
					// The account from the reply replaces the global user, is marked logged in
					// with status 1, and is saved before the main activity starts.
					YbReaderData.getInstance().user = loginResp.account;
					YbReaderData.getInstance().user.setLoginStatus(1);
					YbReaderData.getInstance().user.save(getActivity());
					Intent intent = new Intent(getActivity(),YbMainFgActivity.class);
					YbRegisterByMobileFragment.this.startActivity(intent);
				}else{
					Helper.toast(getActivity(), loginResp.perrmsg);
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
		
		getActivity().getLayoutInflater();
		// Kept for the later screens, which are inflated without a parent and set as the
		// activity's content.
		layoufInflater = LayoutInflater.from(getActivity());
		return input_mobile(inflater, container, true);
	}
	
	/**
	 * With flg true the form is inflated against container and returned to the fragment. With flg
	 * false it is inflated without a parent and installed as the activity's content view.
	 */
	private View input_mobile(LayoutInflater inflater, ViewGroup container, boolean flg){
		if (flg){
			v = inflater.inflate(R.layout.yb_activity_register_mobile,container, false);
		}else{
			v =  layoufInflater.inflate(R.layout.yb_activity_register_mobile, null);
			getActivity().setContentView(v);
		}
		final EditText mobileEt=(EditText)v.findViewById(R.id.reg_mobile);
		final Button next=(Button)v.findViewById(R.id.reg_mobile_next);
		next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				next.setTextColor(getResources().getColor(R.color.light_red));
				mobile=mobileEt.getText().toString();
				// The mobile is stored in user before the code request, so later steps and the
				// resend labels can reuse it.
				if(mobile!=""&&Helper.validMobile(mobile)){
					try {
						user.setMobile(mobile);
						getMessageHandler().sendGetCheckCodeMsg(mobile, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This toast appears right after the request is sent. The reply's own toast
					// arrives later through mHandler.
					Helper.toast(getActivity(), "已请求，请耐心等待查收短信验证码");
				}
				else{
					Helper.toast(getActivity(), "号码输入错误!");
				}
			}
		});
		// Starts disabled, and only the watcher below enables it.
		next.setEnabled(false);
		mobileEt.addTextChangedListener(new TextWatcher(){
			int location=0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 获取光标的位置
				location = mobileEt.getSelectionStart();
				if(location==0) {
					next.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 获取光标的位置
				location = mobileEt.getSelectionStart();
				// Uses the cursor offset, not the text length: next is enabled only when the
				// cursor sits at offset 11 after an edit, for example after typing an eleventh
				// digit at the end.
				if(location==11) {
					next.setEnabled(true);
				}else{
					next.setEnabled(false);
				}
			}

		});
        return v;
	}

	private void input_code(final LayoutInflater inflater, final ViewGroup container){
		// 输入验证码
		v = layoufInflater.inflate(R.layout.yb_activity_register_code, null);
		getActivity().setContentView(v);
		// 标题
		HeadView headView = (HeadView)v.findViewById(R.id.topuser);
		headView.setVisibility(View.VISIBLE);
		headView.left.setVisibility(View.GONE);
		headView.setBackgroundResource(R.color.light_red);
		headView.title.setText("输入验证码");
		//验证码输入框
		final EditText codeEt=(EditText)v.findViewById(R.id.reg_code);
        // 下一步
		final Button next=(Button)v.findViewById(R.id.reg_code_next);
		next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 验证是否为6位
				String code=codeEt.getText().toString();
				// Only the length is checked here, so any six characters pass. The code is sent to
				// the server only with the final registration request.
				if("".equals(code) || code.length()!=6){
					Helper.toast(getActivity(), "请正确输入6位数字验证码！");
				}
				else{
					user.setCode(code);
					input_psw(inflater, container);
				}
			}
		});
		
		TextView t_view1=(TextView)v.findViewById(R.id.reg_count1);
		TextView t_view2=(TextView)v.findViewById(R.id.reg_count2);
		
		// Tapping either countdown label requests a new code for the stored mobile and restarts
		// the countdown.
		t_view1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					getMessageHandler().sendGetCheckCodeMsg(mobile, 1);
					timer(60000,t_view1,t_view2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		t_view2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					getMessageHandler().sendGetCheckCodeMsg(mobile, 1);
					timer(60000,t_view1,t_view2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Both labels start unclickable and the first countdown begins at once, because a code was
		// just sent.
		t_view1.setClickable(false);
		t_view2.setClickable(false);
		timer(60000,t_view1,t_view2);
	}

	private void timer(int num, final TextView view1,final TextView view2){

		// The duration is num * 2 milliseconds, so the 60000 passed in gives 120000 ms. Each
		// one-second tick shows the remaining seconds, from about 120 down, and onFinish makes
		// both labels clickable again. Every call starts its own independent timer.
		CountDownTimer cdt = new CountDownTimer(num * 2, 1000) {  

		    public void onTick(long millisUntilFinished) {  
		    	view1.setClickable(false);
                view2.setClickable(false);
		        view1.setText(millisUntilFinished / 1000+"秒后可");  
		    }  

		    public void onFinish() {  
		        view1.setText("点击");
		        view1.setClickable(true);
		        view2.setClickable(true);
		    }  
		};  
		cdt.start();

	}
    
	private void input_psw(final LayoutInflater inflater, final ViewGroup container){
		//输入密码
		v = layoufInflater.inflate(R.layout.yb_activity_register_psw, null);
		getActivity().setContentView(v);
		//标题
		HeadView headView = (HeadView)v.findViewById(R.id.topuser);
		headView.setVisibility(View.VISIBLE);
		headView.left.setVisibility(View.GONE);
		headView.setBackgroundResource(R.color.light_red);
		headView.title.setText("输入密码");
		//登录密码
		final EditText pswEt=(EditText)v.findViewById(R.id.reg_psw);
		final EditText nknameEt=(EditText)v.findViewById(R.id.reg_nkname);
		//提交注册
		final Button commit = (Button)v.findViewById(R.id.reg_commit_2);
		commit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//获取输入框中的密码和昵称
				password=pswEt.getText().toString();
				nkname=nknameEt.getText().toString();
				//验证用户是否填写昵称
				if ("".equals(nkname)){
					nkname = user.getMobile();
					user.setNickname(nkname);
					nknameEt.setText(nkname);
				}
				user.setNickname(nkname);
				user.setPassword(password);
				// The account name is the mobile number.
				user.setAccount(user.getMobile());
				//发送注册消息
				try {
					// Sends the collected user with regtype "mobile". Nothing here waits for the
					// reply.
					getMessageHandler().sendGetRegisterMsg_1(regtype, user);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	
		pswEt.addTextChangedListener(new TextWatcher(){
			int location=0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 获取光标的位置
				location = pswEt.getSelectionStart();
				if(location==0) {
					commit.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 获取光标的位置
				location = pswEt.getSelectionStart();
				// As with the mobile field, the cursor offset stands in for length: commit is
				// enabled when the cursor ends at offset 6 or later, for example after typing a
				// sixth character.
				if(location >= 6) {
					commit.setEnabled(true);
				}else{
					commit.setEnabled(false);
				}
			}

		});
		
	}
	/**
	 * Created on first use and bound to mHandler, so every request from this fragment shares one
	 * instance.
	 */
	YbMessageHandler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new YbMessageHandler(mHandler);
		}
		
		return messageHandler;
	}
}
