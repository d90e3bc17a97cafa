/*
 * Collects feedback text from an edit box and sends it when the button is tapped. It fills a
 * YbFeedBack with the current user's details from YbReaderData and passes it to a YbMessageHandler
 * created on first use, but only when the network is up. mHandler is given to that handler as its
 * target and acts on no message codes itself. After a send attempt the user gets a toast and is
 * taken to the main activity.
 */
package com.dormezo.reader.usercenter;

import android.annotation.SuppressLint;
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

import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbMainFgActivity;
import com.dormezo.reader.bean.YbFeedBack;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

/**
 * Sends the user's name, email, mobile, id and the typed text through YbMessageHandler, then opens
 * the main activity.
 */
public class YbFeedBackFragment extends Fragment {

    private View view;
    EditText help_feedback = null;
    public YbMessageHandler messageHandler = null;
    
    @SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // No message code has a branch, so every message falls to default and is passed on to
            // the base class.
            switch (msg.what) {
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.yb_fragment_feedback, container, false);
        Button but_help_feedback = (Button) view.findViewById(R.id.fg_but_help_feedback);
        help_feedback = (EditText) view.findViewById(R.id.fg_fb_etcontent);
        but_help_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user is read from the singleton on every tap, so it must be set before the
                // button is pressed.
                int userId = YbReaderData.getInstance().user.getUserid();
                YbFeedBack feedBack = new YbFeedBack();
                feedBack.setName(YbReaderData.getInstance().user.getName());
                feedBack.setEmail(YbReaderData.getInstance().user.getEmail());
                feedBack.setMoblie(YbReaderData.getInstance().user.getMobile());
                feedBack.setUserId(userId);
                feedBack.setContent(help_feedback.getText().toString());
                // When offline nothing is sent, only a toast is shown, and the user stays on this
                // screen with the text intact.
                if (Helper.isNetworkConnected(getActivity())) {
                    try {
                        getMessageHandler().sendFeedBackMsg(feedBack);//向服务端发送消息。
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the send threw, because the catch above only prints the
                    // stack trace.
                    Helper.toast(getActivity(),  "信息发送成功，感谢您的反馈");
                    Intent intent = new Intent(getActivity(), YbMainFgActivity.class);
                    startActivity(intent);
                } else {
                    Helper.toast(getActivity(), "网络连接失败！");
                }
            }
        });
        return view;
    }
    
    /**
     * Created on first use, one per fragment instance, bound to mHandler.
     */
    YbMessageHandler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new YbMessageHandler(mHandler);
        }
        return messageHandler;
    }
    
}
