/*
 * Lets the signed-in user edit nickname, real name, email, mobile and gender and submit them to
 * the server. onCreateView fills the form from the user held by YbReaderData and wires up the
 * gender group and the submit button. The click handler validates the input, fills the reusable
 * user object and sends it through the YbMessageHandler that getMessageHandler builds on first
 * use. Replies come back to mHandler, which on success copies the submitted values into the shared
 * user and saves it. onAttach must have bound the host activity as YbFragmenInterface before a
 * reply needs to switch screens.
 */
package com.dormezo.reader.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormezo.reader.Interface.YbFragmenInterface;
import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbUser;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class YbResetInfoFragment extends Fragment{
	private YbFragmenInterface fgInterface;	
	private View v;
	/**
	 * Form values read at the latest submit; mHandler copies them into the shared user once the
	 * server accepts, and each later submit overwrites them.
	 */
	private String email,mobile,nickname,realname;
	/**
	 * Current gender choice, 1 for male and 2 for female, kept in step with the radio group by its
	 * listener.
	 */
	private int gender;
	public YbMessageHandler messageHandler = null;	
	/**
	 * Request payload reused on every submit; each click sets all five fields it carries, so no
	 * value from an earlier click survives.
	 */
	private YbUser user = new YbUser();
	/**
	 * Time of the last request sent, in milliseconds; it starts at 0 before any request.
	 */
	private long lastClickTime = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.yb_fragment_editinfo,container,false);
		//账号
		final TextView account = (TextView) v.findViewById(R.id.fg_new_accountEt);
		//昵称
		final EditText nicknameEt = (EditText) v.findViewById(R.id.fg_new_nicknameEt);
		//真实姓名
		final EditText realnameEt = (EditText) v.findViewById(R.id.fg_new_realnameEt);
		//email
		final EditText emailEt = (EditText) v.findViewById(R.id.fg_new_emailEt);
		//手机
		final EditText mobileEt = (EditText) v.findViewById(R.id.fg_new_mobileEt);		
		//性别
		RadioGroup gender_group = (RadioGroup) v.findViewById(R.id.fg_gender);
		RadioButton male  = (RadioButton) v.findViewById(R.id.fg_male);
		RadioButton female = (RadioButton) v.findViewById(R.id.fg_female);
				
		account.setText(YbReaderData.getInstance().user.getAccount());
		nicknameEt.setText(YbReaderData.getInstance().user.getNickname());
		realnameEt.setText(YbReaderData.getInstance().user.getName());
		emailEt.setText(YbReaderData.getInstance().user.getEmail());
		mobileEt.setText(YbReaderData.getInstance().user.getMobile());
		// Any stored gender other than 1 or 2 shows as male with gender 1. For example, a stored 0
		// gives gender 1, so the next submit sends gender 1 as a change even if the user never
		// touches the group.
		if(YbReaderData.getInstance().user.getGender() == 1){
			male.setChecked(true);
			gender = 1;
		}else if(YbReaderData.getInstance().user.getGender() == 2){
			female.setChecked(true);
			gender = 2;
		}else{
			male.setChecked(true);
			gender = 1;
		}
		
		//监听性别
		gender_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the two buttons leave gender as it was.
				if(checkedId == R.id.fg_male){
					gender = 1;
				}else if(checkedId == R.id.fg_female){
					gender = 2;
				}
			}
		});		
		//提交修改
		Button info_commit = (Button) v.findViewById(R.id.fg_info_commit);
		info_commit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				boolean check_nickname = true;
				boolean check_realname = true;							
				boolean check_email = true;
				boolean check_mobile = true;
				nickname = nicknameEt.getText().toString();
				realname = realnameEt.getText().toString();
				email = emailEt.getText().toString();
				mobile = mobileEt.getText().toString();
				// A changed nickname is checked with Helper.StringFilter mode 2 and put in the
				// payload; an unchanged one is sent as an empty string.
				if(!nickname.equals(YbReaderData.getInstance().user.getNickname())){
					if(!Helper.StringFilter(nickname,2)){
						Helper.toast(getActivity(), "昵称只能由下划线、数字、字母和汉字组成");
						check_nickname = false;
					}
					user.setNickname(nickname);
				}else{
					user.setNickname("");
				}
				if(!realname.equals(YbReaderData.getInstance().user.getName())){
					if(!Helper.StringFilter(realname,2)){
						Helper.toast(getActivity(), "真实姓名只能由下划线、数字、字母和汉字组成");
						check_realname = false;
					}
					user.setName(realname);
				}else{
					user.setName("");
				}
				// Gender goes in only when it differs from the stored value; otherwise 0 is sent.
				if(gender != YbReaderData.getInstance().user.getGender()){
					user.setGender(gender);
				}else{
					user.setGender(0);
				}
				// A mobile that is new and non-empty is sent only if Helper.validMobile accepts
				// it; a cleared or unchanged field sends an empty string.
				if(!mobile.equals(YbReaderData.getInstance().user.getMobile())&&!mobile.equals("")){
					if(!Helper.validMobile(mobile)){
						Helper.toast(getActivity(), "请填写正确的手机号码");
						check_mobile = false;
					}else{
						user.setMobile(mobile);
					}
				}else{
					user.setMobile("");
				}
				// Email follows the same rule, checked with Helper.emailFiter.
				if(!email.equals(YbReaderData.getInstance().user.getEmail())&&!email.equals("")){
					if(!Helper.emailFiter(email)){
						Helper.toast(getActivity(), "邮箱格式错误");
						check_email = false;
					}else{
						user.setEmail(email);
					}
				}else{
					user.setEmail("");
				}
				//判断时间间隔
				if(Helper.Time_interval(lastClickTime,2)&&check_email&&check_mobile&&check_nickname&&check_realname){
					// The time is reset before the network test, so a submit made while offline
					// still starts a new interval.
					lastClickTime = System.currentTimeMillis();
					if(Helper.isNetworkConnected(getActivity())){
						try {
							// The reply arrives later on mHandler; build or encoding errors are
							// only printed, with no message to the user.
							getMessageHandler().sendResetInfoMsg(user);
						} catch (JSONException e) {					
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else{
						Helper.toast(getActivity(), "请检查网络连接!");
					}
				}
			}
		});		
		return v;
	}
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YbMessageHandler.RESETNICKNAME:
				YbMessageHandler.LoginResp loginResp = getMessageHandler().parseLoginResp(msg);
				System.out.println(loginResp.perrcode);
				// A pret of 1 with perrcode 0 is success: the submitted values become the shared
				// user's, they are saved, and the screen switches to CHECKINFO. Perrcode 1 shows a
				// failure toast, and other codes do nothing.
				if(loginResp.pret == 1){
					if(loginResp.perrcode == 0){
						YbReaderData.getInstance().user.setNickname(nickname);
						YbReaderData.getInstance().user.setName(realname);
						YbReaderData.getInstance().user.setEmail(email);
						YbReaderData.getInstance().user.setGender(gender);
						YbReaderData.getInstance().user.setMobile(mobile);
						YbReaderData.getInstance().user.save(getActivity());
						Helper.toast(getActivity(), "恭喜你！修改成功！");
						fgInterface.changeFragment(YbFragmentId.CHECKINFO);
					}else if(loginResp.perrcode == 1){
						Helper.toast(getActivity(), "修改失败，请稍后再试下吧！");
					}
				}else{
					// When pret is not 1, perrcode 1000 sends the user to the login screen with
					// the server's message; every other code is dropped silently.
					switch (loginResp.perrcode) {
					case 1000:
						fgInterface.changeFragment(YbFragmentId.LOGIN);
						Helper.toast(getActivity(), loginResp.perrmsg);
						super.handleMessage(msg);
						return;
					default:
						super.handleMessage(msg);
						return;					
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * Built on first use, so every request from this fragment reports back to mHandler.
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
			// The host activity must implement YbFragmenInterface; otherwise attaching fails with
			// a ClassCastException.
			fgInterface = (YbFragmenInterface) activity; 
	   } catch (ClassCastException e) {   
	    	throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");    
	       }
	}
	
}
