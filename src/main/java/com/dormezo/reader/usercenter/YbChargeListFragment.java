/*
 * Shows a grid of fixed recharge packages and pays for the one tapped. A tap sets up the Bypay
 * payment object and starts payment. On success the callback sends the point count to the server
 * through YbMessageHandler, and mHandler closes the host activity when message 124 comes back.
 * tykj_point backs both the grid and the click handler, so their positions line up.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bridarex.pay.Bypay;
import com.bridarex.pay.BypayCallback;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.data.TykjPoint;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class YbChargeListFragment  extends Fragment {
	ViewGroup container ;
	LayoutInflater inflater ;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	/**
	 * point is static and keeps the count of the package last tapped; the pay callback reads it
	 * when payment ends, not at tap time.
	 */
	private static int point;
	private View rootView;
	public YbMessageHandler messageHandler = null; 
	GridView myListview;
	List<TykjPoint> tykj_point;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getLayoutInflater();
	    rootView = inflater.inflate(R.layout.yb_fragment_tykjlist, container, false);
		myListview=(GridView)rootView.findViewById(R.id.listView_tyjklist);
		TextView emptyView = (TextView) rootView.findViewById(R.id.textView_tyjktext);
		myListview.setEmptyView(emptyView); 
		tykj_point = new ArrayList<TykjPoint>();
		
		tykj_point = new ArrayList<TykjPoint>();
		
		// Each entry holds the price in yuan as text, the coin count, a product code and a label,
		// and the grid shows them in this order.
		tykj_point.add(new TykjPoint("15.00",3000,"161C5F38DFF97437E0530100007F3C55","购买3000个阅点"));
		tykj_point.add(new TykjPoint("20.00",2000,"161C5F38DFF87437E0530100007F3C55","购买2000个阅点"));
		tykj_point.add(new TykjPoint("10.00",1000,"161C5F38DFF77437E0530100007F3C55","购买1000个阅点"));
		tykj_point.add(new TykjPoint("8.00",800,  "161C5F38DFF67437E0530100007F3C55","购买800个阅点"));
		tykj_point.add(new TykjPoint("6.00",600,  "161C5F38DFF57437E0530100007F3C55","购买600个阅点"));
		tykj_point.add(new TykjPoint("5.00",500,  "161C5F38DFF47437E0530100007F3C55","购买500个阅点"));
		tykj_point.add(new TykjPoint("4.00",400,  "161C5F38DFF37437E0530100007F3C55","购买400个阅点"));
		tykj_point.add(new TykjPoint("2.00",200,  "161C5F38DFF27437E0530100007F3C55","购买200个阅点"));
		tykj_point.add(new TykjPoint("1.00",100,  "161C5F38DFF17437E0530100007F3C55","购买100个阅点"));
		tykj_point.add(new TykjPoint("0.10",10,   "161C5F38DFF07437E0530100007F3C55","购买10个阅点"));

		TykjAdapter rewardAdapter = new TykjAdapter();
		myListview.setAdapter(rewardAdapter);
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String webName = "示例书屋";
				String appid = "YOUR_APP_ID";
				String appKey = "YOUR_APP_KEY";
				// The payment object is set up again on every tap, just before startPay.
				Bypay.getInstance().ini(getActivity(), 2,Bypay.SCREEN_LANDSCAPE);
				Bypay.getInstance().setBasicInfo(webName, appid, appKey,"10001");

				point = tykj_point.get(position).getPoint();
				// Double.valueOf parses the price text for the amount, so "0.10" pays 0.1. The
				// same text goes into the description, as in "0.10元兑换10个阅书币".
				Bypay.getInstance().startPay(Double.valueOf(tykj_point.get(position).getName()), tykj_point.get(position).getPointname(), tykj_point.get(position).getName()+"元兑换"+point+"个阅书币", tykj_point.get(position).getCode(), "1233", "123", new BypayCallback() {

				    @Override
				    public void notifyPayResult(int errorCode) {
				    	// Only errorCode 1 counts as paid. Every other code shows a failure toast
				    	// and reports nothing.
				    	if(1==errorCode){
				    		try {
								// The server call carries only the point count, read from the
								// static field.
								getMessageHandler().sendTYKJPay(point);
							} catch (JSONException e) {
								e.printStackTrace();
							}
				    	}else{
				    		Helper.toast(getActivity(), "付费失败");
				        }
				    }
				});
			}
		});		
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {	
			switch(msg.what)
			{
				// payment reported to the server: close the host activity
				case 124: {
					// The activity is closed through the static instance of YbFragControlActivity,
					// not through this fragment's own activity.
					YbFragControlActivity.getInstance().finish();
				}
				break;
				default:
					break;
			}

			super.handleMessage(msg);
		}
	};
	
	YbMessageHandler getMessageHandler() {
		// Built once on first use and bound to mHandler, so replies arrive in handleMessage above.
		if(messageHandler == null) {
			messageHandler = new YbMessageHandler(mHandler);
		}
		return messageHandler;
	}
	class TykjAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return tykj_point.size();
		}

		@Override
		public Object getItem(int position) {
			return tykj_point.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell packages apart; the click handler uses
			// the position.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View item = view;
			if(item == null) {
				// Inflated with the application context and no parent.
				item = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.yb_tyklist_item, null);			
			}
			TextView author = (TextView)item.findViewById(R.id.textview1_tyklist);
			TextView count = (TextView)item.findViewById(R.id.textview2_tyklist);
			String djname=tykj_point.get(position).getName();
			// The price text gets 元 and the coin count gets 金币, for example "5.00元" and "500金币".
			count.setText(djname+"元");
			author.setText(tykj_point.get(position).getPoint()+"金币");
			return item;
		}
	}
}
