/*
 * Hosts the account and user-center screens in one container, choosing the fragment from the int
 * "flg" extra and styling the shared header for it. initFragment sets the title and header buttons
 * for each screen id. The header buttons and the Back key then move between screens by comparing
 * the title text, so titles double as navigation state. On the top-up screen the right button asks
 * YbMessageHandler for the payment history. The reply comes back through mHandler, which stores
 * the list and switches to the history screen.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.dormezo.reader.Interface.YbFragmenInterface;
import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.usercenter.YbChargeListFragment;
import com.dormezo.reader.usercenter.YbCheckInfoFragment;
import com.dormezo.reader.usercenter.YbCommentFragment;
import com.dormezo.reader.usercenter.YbConsumeFragment;
import com.dormezo.reader.usercenter.YbFeedBackFragment;
import com.dormezo.reader.usercenter.YbFindPwdFragment;
import com.dormezo.reader.usercenter.YbFragmentAboutUs;
import com.dormezo.reader.usercenter.YbFundfragment;
import com.dormezo.reader.usercenter.YbHelpFragment;
import com.dormezo.reader.usercenter.YbLoginFragment;
import com.dormezo.reader.usercenter.YbMySingInFragment;
import com.dormezo.reader.usercenter.YbOrderFragment;
import com.dormezo.reader.usercenter.YbPayDetailFragment;
import com.dormezo.reader.usercenter.YbRegisterByMobileFragment;
import com.dormezo.reader.usercenter.YbRegisterFragment;
import com.dormezo.reader.usercenter.YbResetInfoFragment;
import com.dormezo.reader.usercenter.YbResetPwdFragment;
import com.dormezo.reader.usercenter.YbRewardsFragment;
import com.dormezo.reader.util.YbFileUtils;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.HeadView;
import com.dormezo.util.Helper;

import org.json.JSONException;

/**
 * Screens are switched through the YbFragmenInterface callback and header buttons through
 * OnHeadViewListener.
 */
@SuppressLint("ResourceAsColor")
public class YbFragControlActivity extends FragmentActivity implements YbFragmenInterface, HeadView.OnHeadViewListener {
    private FragmentManager fragmentManager;
    public HeadView headView;
    /**
     * Id of the current screen; 0 until the intent's "flg" extra or a later changeFragment call
     * sets it.
     */
    private int num = 0;
    String bookName;
    public Dialog dialog;
    /**
     * Created lazily by getMessageHandler and bound to mHandler.
     */
    public YbMessageHandler messageHandler = null;

    /**
     * Receives replies to requests sent through getMessageHandler, on the main thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The strings "error" and "exception" in obj mean the request failed; only a toast is
            // shown and no screen changes.
            if (msg.obj.equals("error") || msg.obj.equals("exception")) {
                Helper.toast(YbFragControlActivity.this, "服务器闹情绪了，休息一下吧！");
            } else {

                switch (msg.what) {
                    case YbMessageHandler.SENDGETPAYDETAIL://充值记录
                        // The parsed history is stored in the static YbReaderData.paylist before
                        // the switch, so the history screen created next can read it.
                        YbReaderData.paylist = getMessageHandler().parsePaydetailMsg(msg);
                        changeFragment(YbFragmentId.PAYDETAIL);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Builds the header and then shows the screen named by the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取得LayoutInflater然后生成view对象
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.yb_fragmentactivity_frame, null);
        setContentView(view);

        self = this;

        // A dialog left open by YbFileUtils is dismissed once this screen appears.
        if (YbFileUtils.dialog != null)
            YbFileUtils.dialog.dismiss();

        headView = (HeadView) view.findViewById(R.id.topuser);
        headView.setVisibility(View.VISIBLE);
        headView.setOnHeadViewListener(this);
        headView.setBackgroundResource(R.color.light_red);
        // The back button starts hidden; each screen case that needs it makes it visible.
        headView.left.setVisibility(View.INVISIBLE);

        fragmentManager = this.getSupportFragmentManager();

        Intent intent = getIntent();
        // With no "flg" extra, num keeps 0, and initFragment with an id no case matches shows
        // nothing and leaves the header untitled.
        num = intent.getIntExtra("flg", num);
        bookName = intent.getStringExtra("bookname");

        initFragment(num);
    }

    /**
     * Makes a new fragment for the id, styles the header, and shows it. Header settings carry
     * over: a case that doesn't set a view keeps what the last case left. For example, after
     * login, the find-password screen still shows the right button with the register label.
     */
    public void initFragment(int num) {
        YbRegisterFragment leRegisterFragment;
        YbLoginFragment leLoginFragment;
        YbResetPwdFragment leResetPwdFragment;
        YbCheckInfoFragment leCheckInfoFragment;
        YbFeedBackFragment leFeedBackFragment;
        YbRegisterByMobileFragment leRegisterByMobileFragment;
        YbFindPwdFragment leFindPwdFragment;
        YbResetInfoFragment leResetInfoFragment;
        YbConsumeFragment leconsumefragment;
        YbOrderFragment leorderFragment;
        YbFundfragment lepropertyfragment;
        YbCommentFragment lecommentfragment;
        YbRewardsFragment lerewardtfragment;
        YbChargeListFragment tykjPay;
        YbPayDetailFragment lepayfragment;
        YbMySingInFragment mySinginFragment;
        YbHelpFragment helpFragment;
        YbFragmentAboutUs about;

        // Every case returns at once, so an unknown id leaves the header and container as they
        // were.
        switch (num) {

            case YbFragmentId.LOGIN:
                leLoginFragment = new YbLoginFragment();
                headView.title.setText("登录");
                headView.left.setVisibility(View.VISIBLE);

                // On the login screen the right button shows the register label, and
                // onButtonClick's default branch then opens registration.
                headView.right.setVisibility(View.VISIBLE);
                headView.right.setText("注册");
                headView.right.setTextSize(15);
                changeFragment(leLoginFragment, true);
                return;
            case YbFragmentId.RESTPWD:
                leResetPwdFragment = new YbResetPwdFragment();
                headView.title.setText("修改密码");
                changeFragment(leResetPwdFragment, true);
                return;

            case YbFragmentId.CHECKINFO:
                leCheckInfoFragment = new YbCheckInfoFragment();
                headView.title.setText("我的资料");
                headView.left.setVisibility(View.VISIBLE);
                headView.right.setBackgroundResource(R.drawable.yb_usercenter_edit);
                changeFragment(leCheckInfoFragment, true);
                return;
            case YbFragmentId.FEEDBACK:
                leFeedBackFragment = new YbFeedBackFragment();
                headView.title.setText("意见反馈");
                headView.left.setVisibility(View.VISIBLE);
                headView.right.setVisibility(View.INVISIBLE);
                changeFragment(leFeedBackFragment, true);
                return;
            case YbFragmentId.REGSTER:
                leRegisterFragment = new YbRegisterFragment();
                headView.title.setText("账号注册");
                headView.left.setVisibility(View.VISIBLE);
                headView.right.setVisibility(View.GONE);
                changeFragment(leRegisterFragment, true);
                return;
            case YbFragmentId.REGSTERBTMOBILE:
                leRegisterByMobileFragment = new YbRegisterByMobileFragment();
                headView.title.setText("手机号注册");
                headView.left.setVisibility(View.VISIBLE);
                headView.right.setVisibility(View.GONE);
                changeFragment(leRegisterByMobileFragment, true);
                return;
            // Neither header button is set here; the left button works only if an earlier screen
            // made it visible.
            case YbFragmentId.FINDPWD:
                leFindPwdFragment = new YbFindPwdFragment();
                headView.title.setText("找回密码");
                changeFragment(leFindPwdFragment, true);
                return;
            // No title is set, so the header keeps the previous title, and title-based navigation
            // acts as it did for that screen.
            case YbFragmentId.RESETINFO:
                leResetInfoFragment = new YbResetInfoFragment();
                changeFragment(leResetInfoFragment, true);
                return;
            case YbFragmentId.ORDER:
                leorderFragment = new YbOrderFragment();
                headView.title.setText("我的订单");
                headView.right.setVisibility(View.INVISIBLE);
                headView.left.setVisibility(View.VISIBLE);
                changeFragment(leorderFragment, true);
                return;

            case YbFragmentId.PROPERTY:// 我的账户
                lepropertyfragment = new YbFundfragment();
                headView.title.setText("我的账户");
                headView.left.setVisibility(View.VISIBLE);
                headView.right.setVisibility(View.INVISIBLE);
                changeFragment(lepropertyfragment, true);
                return;
            case YbFragmentId.COMMENT:// 我的评论
                lecommentfragment = new YbCommentFragment();
                headView.title.setText("我的评论");
                headView.left.setVisibility(View.VISIBLE);
                headView.right.setVisibility(View.INVISIBLE);
                changeFragment(lecommentfragment, true);

                return;
            case YbFragmentId.REWARDS:// 我的打赏
                lerewardtfragment = new YbRewardsFragment();
                headView.title.setText("我的打赏");
                headView.left.setVisibility(View.VISIBLE);
                headView.right.setVisibility(View.INVISIBLE);
                changeFragment(lerewardtfragment, true);

                return;
            case YbFragmentId.PAYDETAIL:// 充值记录
                lepayfragment = new YbPayDetailFragment();
                headView.title.setText("充值记录");
                headView.left.setVisibility(View.VISIBLE);
                headView.right.setVisibility(View.INVISIBLE);
                changeFragment(lepayfragment, true);

                return;
            case YbFragmentId.CONSUME:// 消费记录
                leconsumefragment = new YbConsumeFragment();
                headView.title.setText("消费记录");
                headView.left.setVisibility(View.VISIBLE);
                headView.right.setVisibility(View.INVISIBLE);
                changeFragment(leconsumefragment, true);
                return;
            case YbFragmentId.ABOUTUS:
                about = new YbFragmentAboutUs();
                headView.title.setText("关于我们");
                headView.left.setVisibility(View.VISIBLE);
                changeFragment(about, true);
                return;
            // The right button opens the payment-history request in onButtonClick.
            case YbFragmentId.TYKJPAY://话费充值
                tykjPay = new YbChargeListFragment();
                headView.title.setText("话费充值");
                headView.left.setVisibility(View.VISIBLE);
                headView.right.setVisibility(View.VISIBLE);
                // The size is set in raw pixels, not dp, and stays after leaving this screen
                // because the same header view is reused.
                ViewGroup.LayoutParams lp2 = headView.right.getLayoutParams();
                lp2.width = 45;
                lp2.height = 45;
                headView.right.setLayoutParams(lp2);
                headView.right.setBackgroundResource(R.drawable.yb_recharge);
                changeFragment(tykjPay, true);
                return;
            case YbFragmentId.SINGIN://我要签到
                mySinginFragment = new YbMySingInFragment();
                headView.title.setText("签到页面");
                headView.left.setVisibility(View.VISIBLE);
                changeFragment(mySinginFragment, true);
                return;

            case YbFragmentId.HELPCENTER://帮助页面
                helpFragment = new YbHelpFragment();
                headView.title.setText("帮助中心");
                headView.left.setVisibility(View.VISIBLE);
                changeFragment(helpFragment, true);
                return;
        }

    }

    /**
     * Replaces whatever is in the container. A back-stack entry is added only when init is false;
     * every shown call passes true, so Back never pops a screen.
     */
    private void changeFragment(Fragment f, boolean init) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragments, f);
        if (!init)
            ft.addToBackStack(null);

        ft.commit();
    }

    /**
     * Entry point for fragments and handlers: records the id, then rebuilds the screen.
     */
    @Override
    public void changeFragment(int num) {
        this.num = num;
        initFragment(num);
    }

    /**
     * Decides where to go by the header title text, so a screen's title must match these strings
     * for its buttons to work.
     */
    @Override
    public void onButtonClick(int buttonId) {

        // The left button goes back from find-password and account registration to login, and from
        // mobile registration to account registration. On any other screen it starts the main
        // activity and leaves this one open.
        if (buttonId == headView.left.getId()) {
            if (headView.title.getText().equals("找回密码")) {
                changeFragment(YbFragmentId.LOGIN);
            } else if (headView.title.getText().equals("账号注册")) {
                changeFragment(YbFragmentId.LOGIN);
            } else if (headView.title.getText().equals("手机号注册")) {
                changeFragment(YbFragmentId.REGSTER);
            } else {
                Intent intent = new Intent(this, YbMainFgActivity.class);
                startActivity(intent);
            }

        } else if (buttonId == headView.right.getId()) {
            // Right button: on the profile screen it opens editing; on the top-up screen it sends
            // the history request; anywhere else it opens registration.
            if (headView.title.getText().equals("我的资料")) {
                changeFragment(YbFragmentId.RESETINFO);
            } else if (headView.title.getText().equals("话费充值")) {
                // 请求充值记录，结果在 mHandler 中处理
                try {
                    // The request is sent with the logged-in user's id; the reply is handled in
                    // mHandler. A JSON error while building it is only printed, and no screen
                    // changes.
                    getMessageHandler().sendGetPayDetailMsg(YbReaderData.getInstance().user.getUserid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                changeFragment(YbFragmentId.REGSTER);
            }
        }

    }

    /**
     * Created once and reused, so every request replies through this activity's mHandler.
     */
    YbMessageHandler getMessageHandler() {
        if (messageHandler == null)
            messageHandler = new YbMessageHandler(mHandler);

        return messageHandler;
    }

    /**
     * Set in onCreate to the newest created activity.
     */
    public static YbFragControlActivity self;

    /**
     * Returns self if an activity has been created. Otherwise it builds one with new, which the
     * system doesn't start.
     */
    public static YbFragControlActivity getInstance() {
        if (self == null)
            self = new YbFragControlActivity();

        return self;
    }

    /**
     * There is no back stack, so Back is handled here by title.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the left button for the three login-related screens and consumes the key.
        // Unlike the left button, on other screens it falls through to the default, which closes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (headView.title.getText().equals("找回密码")) {
                changeFragment(YbFragmentId.LOGIN);
                return true;
            } else if (headView.title.getText().equals("账号注册")) {
                changeFragment(YbFragmentId.LOGIN);
                return true;
            } else if (headView.title.getText().equals("手机号注册")) {
                changeFragment(YbFragmentId.REGSTER);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses the analytics session, paired with the call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Starts the analytics session each time the activity is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
