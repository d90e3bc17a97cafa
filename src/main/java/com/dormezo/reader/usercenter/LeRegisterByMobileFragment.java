/*
 * Runs a three-step mobile sign-up: number entry, SMS check-code entry, then password and
 * nickname, filling one LeUser as it goes. The first step is returned from onCreateView. Later
 * steps replace the hosting activity's whole content view through setContentView. Requests go
 * through a LeMessageHandler bound to mHandler, and replies drive the flow: a successful
 * check-code reply opens the code step, and a successful register reply stores the account as the
 * logged-in user and starts LeMainFgActivity. The code step moves to the password step locally,
 * without a server round trip.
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

import com.dormezo.reader.Interface.LeMessageHandler;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.main.LeMainFgActivity;
import com.dormezo.reader.model.LeUser;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.HeadView;
import com.dormezo.util.Helper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class LeRegisterByMobileFragment extends Fragment {
    private View v;
    private LayoutInflater layoufInflater;
    private String mobile, password, nkname;
    /**
     * Passed as the registration type with the final register request.
     */
    private String regtype = "mobile";
    /**
     * Collects the mobile, code, nickname, password and account across the steps, and is the
     * object sent to register.
     */
    private LeUser user = new LeUser();
    ViewGroup	container;

    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getLayoutInflater();
        layoufInflater = LayoutInflater.from(getActivity());
        // 输入手机
        return input_mobile(inflater, container, true);
    }

    // 输入手机
    private View input_mobile(final LayoutInflater inflater, final ViewGroup container, boolean flg) {

        // When flg is true, the view is inflated for the fragment to return; when false, it is
        // inflated standalone and made the activity's content. onCreateView passes true.
        if (flg) {
            v = inflater.inflate(R.layout.le_activity_register_mobile,container, false);
        } else {
            v = layoufInflater.inflate(R.layout.le_activity_register_mobile, null);
            getActivity().setContentView(v);
        }

        // 获取手机验证码
        final EditText mobileEt = (EditText) v.findViewById(R.id.reg_mobile);
        final Button next = (Button) v.findViewById(R.id.reg_mobile_next);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // The button text turns light red on every click, whether or not the number is
                // accepted.
                next.setTextColor(getResources().getColor(R.color.light_red));
                
                mobile = mobileEt.getText().toString();
                // An invalid number only shows a toast. A valid one is stored on user before the
                // request, so later steps and resends use it. The "requested" toast appears right
                // after sending, before any reply.
                if (mobile == "" || Helper.validMobile(mobile) == false) {
                    Helper.toast(getActivity(), "号码输入错误!");
                } else {
                    try {
                        user.setMobile(mobile);
                        getMessageHandler().sendGetCheckCodeMsg(mobile, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Helper.toast(getActivity(), "已请求，请耐心等待查收短信验证码");
                }
            }
        });
        
        // Next starts disabled; only the watcher below can enable it.
        next.setEnabled(false);
        mobileEt.addTextChangedListener(new TextWatcher() {
        	int location=0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Editing with the cursor at position 0 disables Next; afterTextChanged then
				// decides the final state.
				location = mobileEt.getSelectionStart();
				if(location==0){
					next.setEnabled(false);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This checks the cursor position after each edit, not the text length. Typing 11
				// digits in a row leaves the cursor at 11 and enables Next. Editing at position 5
				// disables it even when 11 digits are present.
				location = mobileEt.getSelectionStart();
				
				if(location==11){
					next.setEnabled(true);
				}else{
					next.setEnabled(false);
				}
			}
		});
        return v;
    }

    // 输入验证码
    private void input_code(final LayoutInflater inflater, final ViewGroup container) {

        // Inflated with no parent and set as the activity's content, so the fragment's own view is
        // no longer on screen.
        v = layoufInflater.inflate(R.layout.le_activity_register_code, null);

        getActivity().setContentView(v);

        // 返回按钮
        HeadView headView = ((HeadView) v.findViewById(R.id.topuser));
        headView.setVisibility(View.VISIBLE);
        // The header's left control is hidden, so this step offers no way back from the header.
        headView.left.setVisibility(View.GONE);
        headView.setBackgroundResource(com.buykj.paylib.R.color.bg_gray);
        headView.title.setText("输入验证码");

        final EditText codeEt = (EditText) v.findViewById(R.id.reg_code);
        Button next = (Button) v.findViewById(R.id.reg_code_next);

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = codeEt.getText().toString();
                // Only the length is checked: any 6 characters pass. The code is saved on user,
                // and the password step opens at once.
                if ("".equals(code) || code.length() != 6) {
                    Helper.toast(getActivity(), "请正确输入6位数字验证码！");
                } else {
                    user.setCode(code);
                    input_psw(inflater, container);
                }
            }
        });

        TextView t_view1 = (TextView) v.findViewById(R.id.reg_count1);
        TextView t_view2 = (TextView) v.findViewById(R.id.reg_count2);

        // Both count views resend the code to the stored mobile and restart the countdown. If
        // sending throws JSONException, the timer is not restarted.
        t_view1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    getMessageHandler().sendGetCheckCodeMsg(mobile, 1);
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
                    getMessageHandler().sendGetCheckCodeMsg(mobile, 1);
                    timer(60000, t_view1, t_view2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Both views start unclickable, and the countdown begins at once because a code was just
        // requested.
        t_view1.setClickable(false);
        t_view2.setClickable(false);

        timer(60000, t_view1, t_view2);

    }

    private void timer(int num, final TextView view1, final TextView view2) {
        // The total duration is num * 2 ms with one-second ticks. The 60000 passed by every caller
        // gives 120000 ms, so the text counts down from about 120 seconds. A new timer is created
        // on each call.
        CountDownTimer cdt = new CountDownTimer(num * 2, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick disables both views again, so they stay unclickable until onFinish.
                view1.setClickable(false);
                view2.setClickable(false);

                // Only view1 shows the remaining seconds; view2's text is left unchanged.
                view1.setText(millisUntilFinished / 1000 + "秒后可");
            }

            @Override
            public void onFinish() {
                view1.setText("点击");
                view1.setClickable(true);
                view2.setClickable(true);
            }
        };

        cdt.start();
    }

    // 输入密码
    private void input_psw(LayoutInflater inflater, ViewGroup container) {

        v = layoufInflater.inflate(R.layout.le_activity_register_psw, null);

        getActivity().setContentView(v);

        // 返回按钮
        HeadView headView = ((HeadView) v.findViewById(R.id.topuser));
        headView.setVisibility(View.VISIBLE);
        headView.left.setVisibility(View.GONE);
        headView.setBackgroundResource(com.buykj.paylib.R.color.bg_gray);
        headView.title.setText("输入密码");

        final EditText pswEt = (EditText) v.findViewById(R.id.reg_psw);
        final EditText nknameEt = (EditText) v.findViewById(R.id.reg_nkname);
        final Button commit = (Button) v.findViewById(R.id.reg_commit_2);

        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                password = pswEt.getText().toString();
                nkname = nknameEt.getText().toString();
                
                // An empty nickname falls back to the mobile number, which is also written back
                // into the field so the user sees it.
                if("".equals(nkname)){
                	nkname = user.getMobile();
                	user.setNickname(nkname);
                	nknameEt.setText(nkname);
                }
                
                user.setNickname(nkname);
                user.setPassword(password);
                // The account is always the mobile number entered in the first step.
                user.setAccount(user.getMobile());
                
                try {
                    // Encoding and JSON errors are only printed: no toast appears, and the button
                    // stays enabled for another try.
                    getMessageHandler().sendGetRegisterMsg_1(regtype, user);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        
        pswEt.addTextChangedListener(new TextWatcher() {
			int location=0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				location = pswEt.getSelectionStart();
				if(location == 0){
					commit.setEnabled(false);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				location = pswEt.getSelectionStart();
				
				// As with the number field, this tests the cursor position: typing "abc123" in a
				// row leaves the cursor at 6 and enables commit.
				if(location >= 6){
					commit.setEnabled(true);
				}else{
					commit.setEnabled(false);
				}
			}
		});
    }

    public LeMessageHandler messageHandler = null;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // a reply after the screen was left finds no activity to show it in
            if (getActivity() == null)
                return;

            switch (msg.what) {

                //注册验证码的响应消息
                case 104:
                    LeMessageHandler.LoginResp checkmsg = getMessageHandler().parseCheckcodeResp(msg);
                    // Code 0 opens the code-entry step, and codes 1 and 2 show toasts. Any other
                    // code leaves the screen unchanged.
                    if(checkmsg.perrcode == 0){
                    	Helper.toast(getActivity(), "验证码发送成功！");
                    	input_code(inflater, container);
                    }else if(checkmsg.perrcode == 1){
                    	Helper.toast(getActivity(), "号码已存在！");
                    }else if(checkmsg.perrcode == 2){
                    	Helper.toast(getActivity(), "已经发送，请超时后再试！");
                    }
                	break;

                //注册的响应消息
                case 103:

                    LeMessageHandler.LoginResp registerresp = getMessageHandler().parseLoginResp(msg);

                    // On success the returned account replaces the global user, is marked logged
                    // in (1) and saved, and the main activity is started. This activity is not
                    // finished here.
                    if (registerresp.perrcode == 0) {
                    	Helper.toast(getActivity(), "恭喜你！注册成功！");
                        LeReaderData.getInstance().user = registerresp.account;
                            
                        LeReaderData.getInstance().user.setLoginStatus(1);
                        LeReaderData.getInstance().user.save(getActivity());
                        Intent intent = new Intent(getActivity(),
                                LeMainFgActivity.class);

                        startActivity(intent);

                    } else {
                    	Helper.toast(getActivity(), registerresp.perrmsg);
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One handler per fragment, created on first use and bound to mHandler, so both request types
     * reply here.
     */
    LeMessageHandler getMessageHandler() {
        if (null == messageHandler)
            messageHandler = new LeMessageHandler(mHandler);
        return messageHandler;
    }
}
