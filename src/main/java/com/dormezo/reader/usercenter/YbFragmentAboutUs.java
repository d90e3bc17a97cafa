/*
 * Shows the app's version on an about page and checks the server for a newer one on request. The
 * check button sends a version request through a lazily created YbMessageHandler, but only when a
 * network connection is present. The reply arrives on mHandler, which reads presp.pdata from its
 * JSON and stores the url and version in YbReaderApplication's static fields. It then compares
 * that server version with YbReaderApplication.localVersion and either starts YbUpdateManager's
 * update check or says the app is current.
 */
package com.dormezo.reader.usercenter;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.util.YbFileUtils;
import com.dormezo.reader.util.YbReaderApplication;
import com.dormezo.reader.util.YbUpdateManager;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class YbFragmentAboutUs extends Fragment {

	private View view;
	private TextView version;
	public YbMessageHandler messageHandler = null;

	@Override
	@SuppressLint("ResourceAsColor")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.yb_about, container, false);

		try {
			PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
			packageManager.getApplicationInfo(
					getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		view.findViewById(R.id.imageView2)
				.setBackgroundDrawable(getActivity().getResources().getDrawable(
						R.drawable.icon_version));
		version = (TextView) view.findViewById(R.id.textView_version);
		// The version label comes from YbFileUtils.getVersion, not from the server, so it shows
		// the installed version.
		version.setText("版本号:"+YbFileUtils.getVersion(getActivity()));
		view.findViewById(R.id.check_version).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							if (Helper.isNetworkConnected(getActivity()))
								getMessageHandler().sendGetsServiceVersion();
							else
								Helper.toast(getActivity(), "当前没有网络");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		return view;
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only SERVICEVERSION replies are handled here; any other message goes straight to the
			// base handler.
			switch (msg.what) {
			case YbMessageHandler.SERVICEVERSION:
				String url = "";
				int version = 0;
				JSONObject joResp;
				try {
					// msg.obj must be a JSON string. A parse failure, or a pdata value of the
					// wrong type, is only printed, and the user sees no toast.
					joResp = new JSONObject((String) msg.obj);
					if (joResp.has("presp")) {
						joResp = joResp.getJSONObject("presp");
						if (joResp.has("pdata")) {
							joResp = joResp.getJSONObject("pdata");

							if (joResp.has("url")) {
								url = joResp.getString("url");
								YbReaderApplication.url = url;
							}
							
							// Each field is stored only when present. If version is missing,
							// serverVersion keeps whatever value it held before.
							if (joResp.has("version")) {
								version = joResp.getInt("version");
								YbReaderApplication.serverVersion = version;
							}
						}
					}
					// The static values are compared even when the reply lacked pdata. For
					// example, localVersion 3 against serverVersion 5 starts the update check,
					// while 5 against 5 shows the up-to-date toast.
					if (YbReaderApplication.localVersion < YbReaderApplication.serverVersion) {
						// 发现新版本，提示用户更新
						YbUpdateManager manager = new YbUpdateManager(getActivity());
						// 检查软件更新
						manager.checkUpdate();
					} else {
						Helper.toast(getActivity(), "当前已是最新版本");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Created once and reused, so every version request from this fragment replies on mHandler.
	 */
	YbMessageHandler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new YbMessageHandler(mHandler);
		}
		return messageHandler;
	}

}
