/*
 * Sign-in page that shows the continuous and cumulative sign-in counts held in static YbReaderData
 * fields, sends a sign-in for today's date when relativeLayout1 is tapped, and toggles between a
 * five-page calendar and a reward list. Requests go through a lazily created YbMessageHandler
 * bound to mHandler, which also receives the replies. A sign-in reply updates the counts and the
 * label and, unless the server says the user already signed in, asks for the sign-in details. That
 * details reply replaces YbReaderData.singinList, which backs the reward rows, and then redraws
 * the list and the calendar pages.
 */
package com.dormezo.reader.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormezo.reader.Interface.YbCalendarViewPagerLisenter;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbCustomDate;
import com.dormezo.reader.bean.YbSingIn;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.view.YbCalendarView;
import com.dormezo.reader.view.YbCalendarViewBuilder;
import com.dormezo.reader.view.YbCustomViewPagerAdapter;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class YbMySingInFragment extends Fragment implements View.OnClickListener, YbCalendarView.CallBack {

    public static final String MAIN_ACTIVITY_CLICK_DATE = "main_click_date";

    private RelativeLayout mRelativeLayout;
    LayoutInflater inflater;
    ViewGroup container;
    TextView sing_in_continuousSign, sing_in_cumulativeSign, sing_in_reward, textView;
    ReWardListAdapter reWardListAdapter;
    private View v;
    /**
     * One-based month sent to the server; Time.month counts from 0, so months is always month + 1.
     */
    int months;
    /**
     * Date of the last tap (or of view creation), read from t in GMT+8; the details request after
     * a successful sign-in reuses it.
     */
    private int year, month, day;
    ListView myListView, rewardListView;


    // calendar页卡
    private YbCalendarView[] views;

    private ViewPager viewPager;

    // calendar卡视图建造器
    private YbCalendarViewBuilder builder = new YbCalendarViewBuilder();

    public YbMySingInFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getLayoutInflater();
        v = inflater.inflate(R.layout.yb_fragment_mysingin, container, false);

        sing_in_continuousSign = (TextView) v.findViewById(R.id.sing_in_amount);
        // The counts come from static fields, so the page first shows the last values received,
        // even from an earlier visit, until a new reply arrives.
        sing_in_continuousSign.setText(YbReaderData.sing_in_continuousSign + "天");

        sing_in_cumulativeSign = (TextView) v.findViewById(R.id.sing_in_cumulativeSign);
        sing_in_cumulativeSign.setText(YbReaderData.sing_in_cumulativeSign + "天");


        sing_in_reward = (TextView) v.findViewById(R.id.sing_in_reward);
        sing_in_reward.setOnClickListener(this);

        v.findViewById(R.id.sing_in_calendar).setOnClickListener(this);
        rewardListView = (ListView) v.findViewById(R.id.sing_reward_listView);

        // 获取当前的年月日
        t.setToNow();
        // t is a field initialised when the fragment is constructed, so it is ready here even
        // though it is declared further down.
        year = t.year;
        month = t.month;
        day = t.monthDay;

        findViewbyId();
        return v;
    }

    // 用于获取当前日期
    Time t = new Time("GMT+8");

    /**
     * Must run after v is inflated and month is set, because it looks views up in v and derives
     * months from month.
     */
    @SuppressWarnings("deprecation")
    private void findViewbyId() {

        //签到状态显示
        textView = (TextView) v.findViewById(R.id.sing_textView);
        // Only isSingin 2 changes the label; any other value leaves the layout's own text.
        if (YbReaderData.getInstance().user.isSingin == 2) {
            textView.setText("您已签到");
        }

        mRelativeLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout1);

        // For example, a Time.month of 2 gives months 3.
        months = month + 1;
        mRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The date is re-read at tap time so a page left open past midnight signs in for
                // the new day.
                t.setToNow();
                year = t.year;
                month = t.month;
                months = month + 1;
                day = t.monthDay;
                try {
                    // The reply arrives in mHandler as SENDSINGINMSG.
                    getMessageHandler().sendSingInMsg(YbReaderData.getInstance().user.getUserid(), year, months, day);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The adapter reads YbReaderData.singinList directly, so it needs no data of its own; the
        // GETSINGINMSG reply refreshes it.
        reWardListAdapter = new ReWardListAdapter();
        myListView = (ListView) v.findViewById(R.id.sing_reward_listView);
        myListView.setAdapter(reWardListAdapter);

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        // Five calendar pages are built with this fragment as their callback; setViewPager then
        // opens at YbCalendarViewPagerLisenter.START_PAGE.
        views = builder.createMassCalendarViews(getActivity(), 5, this);
        setViewPager();


    }

    // 把页卡添加到ViewPager中
    @SuppressWarnings("unchecked")
    private void setViewPager() {
        // The page-change listener is given the same adapter that holds the five views.
        YbCustomViewPagerAdapter<YbCalendarView> viewPagerAdapter = new YbCustomViewPagerAdapter<YbCalendarView>(this.views);
        this.viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(YbCalendarViewPagerLisenter.START_PAGE);
        this.viewPager.setOnPageChangeListener(new YbCalendarViewPagerLisenter(viewPagerAdapter));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 获取当月天数
    @SuppressWarnings("deprecation")
    public static int getCurrentMonthDay() {
        // Setting the day to 1 and rolling it back by one wraps within the same month to its last
        // day without changing the month; in a 30-day month, 1 rolls to 30.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }


    /**
     * Rows mirror YbReaderData.singinList; a null list gives zero rows.
     */
    class ReWardListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return YbReaderData.singinList == null ? 0 : YbReaderData.singinList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Each row is inflated from yb_sing_list_rewad_item and filled from the list entry at
            // the same position.
            View v = LinearLayout.inflate(getActivity(),
                    R.layout.yb_sing_list_rewad_item, null);
            TextView item_reward_time = (TextView) v
                    .findViewById(R.id.item_reward_time);
            TextView item_reward_icon = (TextView) v
                    .findViewById(R.id.item_reward_icon);

            YbSingIn singIn = YbReaderData.singinList.get(position);

            // Appending "" turns the coin value into text before it reaches setText.
            item_reward_icon.setText(singIn.getCoin() + "");

            // Shows the entry's date as year年month月day日, using the numbers stored in the entry.
            item_reward_time.setText(singIn.getYear() + "年" + singIn.getMonth() + "月" + singIn.getDay() + "日");

            return v;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public YbMessageHandler messageHandler = null;

    /**
     * Created once, on first use, around mHandler, so every request made through it replies to
     * handleMessage.
     */
    YbMessageHandler getMessageHandler() {
        if (messageHandler == null)
            messageHandler = new YbMessageHandler(mHandler);

        return messageHandler;
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // A reply whose obj is the string "error" or "exception" gets a server-error toast and
            // skips the switch.
            if (msg.obj.equals("error") || msg.obj.equals("exception")) {
                Helper.toast(getActivity(), "服务器失闹情绪了，休息一下吧！");
                return;
            }

            switch (msg.what) {
                case YbMessageHandler.SENDSINGINMSG:
                    try {
                        // The reply is read as presp.pdata; each field inside is handled only when
                        // present, so a partial reply updates only what it carries.
                        JSONObject joResp = new JSONObject((String) msg.obj);
                        if (joResp.has("presp")) {
                            JSONObject joPdata = joResp
                                    .getJSONObject("presp");
                            if (joPdata.has("pdata")) {
                                JSONObject joDate = joPdata
                                        .getJSONObject("pdata");

                                if (joDate.has("perrmsg")) {
                                    String result = joDate
                                            .getString("perrmsg");
                                    // The "already signed in" message only toasts; any other
                                    // message is taken as a fresh sign-in, which updates the label
                                    // and requests the details.
                                    if (result.equals("您已签到")) {
                                        Helper.toast(getActivity(), result);
                                    } else {
                                        Helper.toast(getActivity(), result);
                                        textView.setText("您已签到");

                                        // Uses the year and day stored by the last tap, with the
                                        // month made one-based again.
                                        months = month + 1;
                                        try {
                                            getMessageHandler().sendGetSingInMsg(YbReaderData.getInstance().user.getUserid(), year, months, day);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The new counts are stored in the static fields and then shown,
                                // so they carry over to the next time the page opens.
                                if (joDate.has("continuousSign")) {
                                    int count = joDate.getInt("continuousSign");
                                    if (sing_in_continuousSign != null) {
                                        YbReaderData.sing_in_continuousSign = count;
                                    }
                                    sing_in_continuousSign.setText(YbReaderData.sing_in_continuousSign + "天");
                                }
                                if (joDate.has("cumulativeSign")) {
                                    int count = joDate.getInt("cumulativeSign");
                                    if (sing_in_cumulativeSign != null) {
                                        YbReaderData.sing_in_cumulativeSign = count;
                                    }
                                    sing_in_cumulativeSign.setText(YbReaderData.sing_in_cumulativeSign + "天");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case YbMessageHandler.GETSINGINMSG:
                    // Replaces the shared list and redraws the rows and the calendar pages.
                    YbReaderData.singinList = getMessageHandler().parseSingdetailMsg(msg);
                    reWardListAdapter.notifyDataSetChanged();
                    for (YbCalendarView view : views) view.invalidate();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);

        }

    };

    @Override
    public void onClick(View view) {
        // The two tabs each show one of calendar_layout and sing_in_reward_item and hide the
        // other.
        switch (view.getId()) {
            case R.id.sing_in_calendar:
                v.findViewById(R.id.calendar_layout).setVisibility(View.VISIBLE);
                v.findViewById(R.id.sing_in_reward_item).setVisibility(
                        View.GONE);
                break;
            case R.id.sing_in_reward:

                v.findViewById(R.id.calendar_layout).setVisibility(View.GONE);
                v.findViewById(R.id.sing_in_reward_item).setVisibility(
                        View.VISIBLE);

                break;


            default:
                break;
        }

    }

    /**
     * The fragment acts on none of the calendar callbacks, so cell measuring, date taps and page
     * changes leave the counts and list as they are.
     */
    @Override
    public void onMesureCellHeight(int cellSpace) {

    }

    @Override
    public void clickDate(YbCustomDate date) {

    }

    @Override
    public void changeDate(YbCustomDate date) {

    }

}
