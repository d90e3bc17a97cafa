/*
 * Login screen that signs a user in with an account or mobile number and a password, or through
 * QQ, and writes the result into the shared YbReaderData user. Requests go out through
 * YbMessageHandler and YbWoReadApi, both created lazily around mHandler, so each server reply
 * returns as a Message that mHandler routes. The QQ path first gets a token and openid from the
 * Tencent SDK, then fetches the nickname, and only then sends the server login. A successful login
 * or logout saves the user and finishes the host activity.
 */
package com.dormezo.reader.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dormezo.reader.Interface.YbFragmenInterface;
import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbFund;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.woread.YbWoReadApi;
import com.dormezo.reader.yueshu.R;
import com.dormezo.thirdsdk.Util;
import com.dormezo.util.DialogUtil;
import com.dormezo.util.Helper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class YbLoginFragment extends Fragment {

	private View v;
	YbWoReadApi leapi;
	long lastClickTime = 0;// 上次点击时间
	/**
	 * Set on each submit to "mobile" when Helper.validMobile accepts the account, otherwise
	 * "account", and passed with the login request.
	 */
	private String regtype;

	/**
	 * Builds one YbWoReadApi on first use and points it at mHandler, so access-token replies come
	 * back to handleMessage; later calls reuse the same instance.
	 */
	YbWoReadApi getMessage() {
		if(leapi == null)
		{
			leapi = new YbWoReadApi(null);
			leapi.setHandler(mHandler);
		}

		return leapi;
	}


	/**
	 * Shown only on the QQ path, just before the server login; every dismiss checks for null
	 * because the password path never creates it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Recreated on each QQ tap; BaseUiListener reads the token from it after login completes, so
	 * it must be assigned before mTencent.login runs.
	 */
	public static Tencent mTencent = null;
	private static String APP_ID = "YOUR_QQ_APP_ID";
    public static YbLoginFragment self = null;

	public YbLoginFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.yb_fragment_login, container, false);

		// The logout button is shown only when the stored user is already logged in.
		if (YbReaderData.getInstance().user.isLogin()) {
			v.findViewById(R.id.fg_logiinout).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.fg_logiinout).setVisibility(View.GONE);
		}
		v.findViewById(R.id.fg_logiinout).setOnClickListener(
				new View.OnClickListener() {

                    @Override
					public void onClick(View view) {
						try {
							getMessageHandler().sendLogoutMsg();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		final Button btnLogin = (Button) v.findViewById(R.id.fg_log_submit);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Only checks that both fields are non-empty, toasting the missing one; when it
				// returns false nothing further runs for this tap.
				boolean loginState = loginIsSuccsee();

				if (loginState) {

					EditText edAccount = (EditText) getActivity()
							.findViewById(R.id.fg_account);
					EditText edPassword = (EditText) getActivity()
							.findViewById(R.id.fg_password);
					String account = edAccount.getText().toString();
					String password = edPassword.getText().toString();

					if (Helper.validMobile(account)) {
						regtype = "mobile";
					} else {
						regtype = "account";
					}

					// A length is never negative, so the account passes when the password passes
					// StringFilter mode 1 or the account is a valid mobile number; the password
					// then must also pass mode 2.
					if ((account.length() >= 0 && Helper.StringFilter(password,
							1)) || Helper.validMobile(account)) {
						if (password.length() >= 0
								&& Helper.StringFilter(password, 2)) {
							// lastClickTime is stamped only when Helper.Time_interval lets the
							// request through, so it marks the last login sent, not the last tap.
							if (Helper.Time_interval(lastClickTime, 2)) {
								lastClickTime = System.currentTimeMillis();
								try {
									getMessageHandler().sendLoginMsg(regtype,account, password);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							DialogUtil.showToast(getActivity(), "密码不正确");
						}
					} else {
						DialogUtil.showToast(getActivity(), "用户名不正确");
					}

				}

			}
		});

        TextView qq_login = (TextView) v.findViewById(R.id.fg_image_qq);
        qq_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTencent = Tencent.createInstance(APP_ID,getActivity());

                IUiListener listener = new BaseUiListener() {
                    @Override
                    protected void doComplete(JSONObject values) {
                        System.out.println(values);
                    }
                };

                // The listener's onComplete drives the rest of the QQ flow; the reply to the
                // server login arrives later through mHandler.
                mTencent.login(getActivity(), "all", listener);
            }
        });

		TextView findpwd = (TextView) v.findViewById(R.id.fg_tv_forget);
		findpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// fgInterface is set in onAttach, so the host activity performs the switch to the
				// find-password screen.
				fgInterface.changeFragment(YbFragmentId.FINDPWD);
			}
		});

		return v;
	}


    /**
     * Handles the Tencent login outcome: success chains a user-info request and then the server
     * login; error or cancel toasts and closes any open dialog.
     */
    private class BaseUiListener implements IUiListener {
        private String nickname;

        @Override
        public void onComplete(Object response) {
            JSONObject joResp = (JSONObject) response;
            try {

                // A missing key throws JSONException, which is only logged, so no server login is
                // sent.
                final String qq_access_token = joResp.getString("access_token");
                final String qq_uid = joResp.getString("openid");

                QQToken qqToken = mTencent.getQQToken();
                UserInfo info = new UserInfo(getActivity(), qqToken);
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onError(UiError error) {

                    }

                    @Override
                    public void onComplete(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        nickname = jsonObject.optString("nickname");
                        try {
                            // Shown right before the request so it spans the server round trip;
                            // handleLoginResp dismisses it when the reply arrives.
                            progressDialog = ProgressDialog.show(getActivity(), "", "正在验证，请稍后...", true, true);
                            getMessageHandler().sendQQLoginMsg(qq_uid, qq_access_token, nickname);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if(progressDialog != null)
                            progressDialog.dismiss();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        protected void doComplete(JSONObject values) {
            Toast.makeText(getActivity(), "欢迎您回来！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(getActivity(), "QQ登录不给力啦，换种方式登录试试吧!");
            Util.dismissDialog();
            if(progressDialog != null)
                progressDialog.dismiss();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(getActivity(), "onCancel: ");
            Util.dismissDialog();
            if(progressDialog != null)
                progressDialog.dismiss();
        }

    }

    /**
     * Checks the user name first, so with both fields empty only the user-name toast appears.
     */
    private boolean loginIsSuccsee() {
		boolean filled = false;
		EditText name = (EditText) getActivity().findViewById(R.id.fg_account);
		EditText pwd = (EditText) getActivity().findViewById(R.id.fg_password);
		String userName = name.getText().toString();
		String password = pwd.getText().toString();

		if ("".equals(userName)) {
			Helper.toast(getActivity(), "用户名不能为空!");
		} else if ("".equals(password)) {
			Helper.toast(getActivity(), "密码不能为空!");
		} else {
			filled = true;
		}
		return filled;
	}

	
	private YbFragmenInterface fgInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting here makes a host that does not implement YbFragmenInterface fail at attach
			// time rather than later on the find-password tap.
			fgInterface = (YbFragmenInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	
	public YbMessageHandler messageHandler = null;
	/**
	 * Created once, on first use, around mHandler; the login, logout, QQ login and fund replies
	 * all reach handleMessage through it.
	 */
	YbMessageHandler getMessageHandler()
	{
		if(messageHandler == null)
			messageHandler = new YbMessageHandler(mHandler);
		
		return messageHandler;
	}

	protected void handleLoginResp(Message msg) {

		if (progressDialog != null)
			progressDialog.dismiss();

		YbMessageHandler.LoginResp loginResp = getMessageHandler().parseLoginResp(msg);

		// perrcode 0 is treated as success; any other code shows the server message, if any,
		// followed by a generic failure toast.
		if (loginResp.perrcode == 0) {

			//不是同一个账号时清空书架
			if (YbReaderData.getInstance().user.getAccount() != null
					&& YbReaderData.getInstance().user.getAccount().length() > 0
					&& YbReaderData.getInstance().user.getAccount().equalsIgnoreCase(loginResp.account.getAccount()) == false) {
				YbReaderData.getInstance().shelfData.clearShelf();
			}

			// The account check above must run before this replacement because it reads the
			// previous user's account; an empty or null previous account never clears the shelf.
			YbReaderData.getInstance().user = loginResp.account;
			if (YbReaderData.getInstance().user != null) {
				try {
					// The token reply comes back as a GETAccessToken message and is parsed by
					// getMessage().parseAccessToken.
					getMessage().GETLastAccessToken(YbReaderData.getInstance().user);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Helper.toast(getActivity(), "您尚未登录或者登录信息已过期，请重新登录");
			}
			YbReaderData.getInstance().user = loginResp.account;

			// Login status, status, sid (from RSID), nickname and photo are all set before save,
			// so the stored user carries them.
			YbReaderData.getInstance().user.setLoginStatus(1);

			YbReaderData.getInstance().user.setNickname(loginResp.account.getNickname());
			YbReaderData.getInstance().user.setSid(YbReaderData.getInstance().RSID);

			YbReaderData.getInstance().user.setStatus(1);

			YbReaderData.getInstance().user.setLifePhoto(loginResp.account.getLifePhoto());

			// Saved before the activity finishes so the next screen reads the new user; the shelf
			// sync then starts for that account.
			YbReaderData.getInstance().user.save(getActivity());
			YbReaderData.getInstance().shelfData.syncShelfBook(null, 0);
			

			getActivity().finish();

		} else {
			if (loginResp.perrmsg.length() > 0) {
				Helper.toast(getActivity(), loginResp.perrmsg);
			}

			Helper.toast(getActivity(), "登录失败!");
		}

	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// A reply whose obj is the string "error" or "exception" gets a server-error toast and
			// skips every case below.
			if(msg.obj.equals("error") || msg.obj.equals("exception"))
			{
				Helper.toast(getActivity(), "服务器闹情绪了，休息一下吧！");
				return;
			}
			
			switch (msg.what) {
			case YbWoReadApi.GETAccessToken:
				try {
					getMessage().parseAccessToken(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Logout clears only the login status, saves the user and closes the screen.
			case YbMessageHandler.LOGOUT:
				Helper.toast(getActivity(), "注销成功！");
				YbReaderData.getInstance().user.setLoginStatus(0);
				YbReaderData.getInstance().user.save(getActivity());
				getActivity().finish();
				break;
			case YbMessageHandler.Login:
				handleLoginResp(msg);
				break;

			// A message with what equal to 0 is handled as a login reply too.
			case 0:
				handleLoginResp(msg);
				break;
			// The fund reply copies the coin balance and the item list onto the current user.
			case YbMessageHandler.SENDGETFUNDMSG:
				YbFund yf = getMessageHandler().parseFoudMsg(msg);
				YbReaderData.getInstance().user.setCoin(yf.getCoin());
				YbReaderData.getInstance().user.setDaojulist(yf.getDaojulist());
			default:
				break;
			}
			super.handleMessage(msg);

		}

	};
}
