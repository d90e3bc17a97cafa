/*
 * Account-name sign-up form. It validates account, password and mobile locally, sends a register
 * request through a LeMessageHandler created on first use, and handles the reply on mHandler. On
 * success the returned account becomes the saved, logged-in user. The shelf is cleared first when
 * a different account was stored before. A link asks the host activity, which must implement
 * LeFragmenInterface (checked in onAttach), to switch to mobile sign-up.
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

import com.dormezo.reader.Interface.FragmentId;
import com.dormezo.reader.Interface.LeFragmenInterface;
import com.dormezo.reader.Interface.LeMessageHandler;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.main.LeMainFgActivity;
import com.dormezo.reader.model.LeUser;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

public class LeRegisterFragment extends Fragment {

	/**
	 * Set in onAttach and used only by the mobile sign-up link.
	 */
	private LeFragmenInterface fgInterface;
	EditText accountEt, passwordEt, mobileEt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.le_fragment_register, container,
				false);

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

				// The checks run in order, and the first failure shows its toast and stops. For
				// example, a valid account with password "12345" gets the too-short toast even if
				// the mobile is also bad.
				if (Helper.StringFilter(account, 2) == false) {
					Helper.toast(getActivity(), "用户名只能由下划线、数字、字母和汉字组成");
				} else if (password.length() < 6) {
					Helper.toast(getActivity(), "密码长度不能小于6！");
				} else if (Helper.validMobile(mobile) == false) {
					Helper.toast(getActivity(), "请填写正确的手机号码");
				} else {
					LeUser user = new LeUser();
					user.setAccount(account);
					user.setPassword(password);
					user.setMobile(mobile);

					// Any exception from building or sending the request is printed, and the user
					// sees no message.
					try {

						getMessageHandler()
								.sendGetRegisterMsg_2("account",
										user);

					} catch (Exception e) {

						e.printStackTrace();

					}

				}

			}
		});

		TextView regbymobile = (TextView) v.findViewById(R.id.fg_regbymobile);
		regbymobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The host activity performs the switch to the mobile sign-up fragment.
				fgInterface.changeFragment(FragmentId.REGSTERBTMOBILE);
			}
		});

		return v;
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

			case 112:

				// The reply is parsed with parseLoginResp, as in the mobile flow.
				LeMessageHandler.LoginResp registerresp = getMessageHandler()
						.parseLoginResp(msg);

				if (registerresp.perrcode == 0) {

                    //如果用户切换则重置书架
                    String account = LeReaderData.getInstance().user.getAccount();
                    // The comparison ignores case, so "Reader" and "reader" count as the same
                    // account and the shelf is kept. A null or empty stored account also keeps the
                    // shelf.
                    if (account != null && account.length() > 0
                            && !account.equalsIgnoreCase(registerresp.account.getAccount())) {
                        LeReaderData.getInstance().shelfData.clearShelf();
                    }

					Helper.toast(getActivity(), "恭喜你！注册成功！");
                        
                    // The user is replaced only after the shelf check, because that check reads
                    // the previous account.
                    LeReaderData.getInstance().user = registerresp.account;
					LeReaderData.getInstance().user.setLoginStatus(1);
					LeReaderData.getInstance().user.save(getActivity());

					Intent intent = new Intent(getActivity(),
							LeMainFgActivity.class);

					startActivity(intent);

				} else if (registerresp.perrcode == 1) {
					Helper.toast(getActivity(), "用户已存在");

				} else if (registerresp.perrcode == 2) {
					Helper.toast(getActivity(), "注册失败");

				} else if (registerresp.perrcode == 5) {
					Helper.toast(getActivity(), "该手机号码已经注册帐号");

				}

				break;
			}

			super.handleMessage(msg);
		}
	};

	LeMessageHandler getMessageHandler() {
		if (null == messageHandler)
			messageHandler = new LeMessageHandler(mHandler);
		return messageHandler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting here makes a host without the interface fail as soon as the fragment attaches,
		// rather than later when the link is clicked.
		try {
			fgInterface = (LeFragmenInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

}
