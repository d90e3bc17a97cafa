/*
 * Runs the main screen: a bottom radio group whose four tab fragments are switched by
 * FragmentTabAdapter, a sliding side menu, and layered back-key handling. Server requests go out
 * through a lazily built LeMessageHandler, and the replies come back on mHandler. Reply 113 fills
 * the static recommended-book list and a name array of at most nine entries. Reply 130 stores the
 * update url and server version, and may start an update check. On creation, pending recommended
 * books are merged into the shelf once and the pending list is cleared. onKeyDown reads the static
 * self, which only initSliding assigns.
 */
package com.dormezo.reader.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.dormezo.adapter.FragmentTabAdapter;
import com.dormezo.pulltorefresh.library.PullToRefreshWebView;
import com.dormezo.reader.Interface.BookSupplyerId;
import com.dormezo.reader.Interface.FragmentId;
import com.dormezo.reader.Interface.LeFragControlActivity;
import com.dormezo.reader.Interface.LeMessageHandler;
import com.dormezo.reader.Interface.LeReaderApplication;
import com.dormezo.reader.Interface.UpdateManager;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.sliding.LeSearchLocalbookActivity;
import com.dormezo.reader.view.DrawableCenterTextView;
import com.dormezo.reader.view.LeMyListView;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeMainFgActivity extends FragmentActivity {
	/**
	 * Assigned only in initSliding; onKeyDown reads the side menu through it.
	 */
	public static LeMainFgActivity self;
	RadioButton book_store;
	/**
	 * Assigned in initSliding, after the tab listener that hides it has been registered but before
	 * any tap can reach that listener.
	 */
	public FrameLayout layout;// 侧滑菜单
	public RadioGroup rdg;// 主界面底部tab
	LeReaderApplication myApplication;// 数据
	FragmentTabAdapter tabAdapter;// fragment切换handler
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Starts at 0, so the first back press always gives a difference far above 2000 ms and shows
	 * the exit toast.
	 */
	private long exitTime = 0;// 双击界面退出
	/**
	 * Only set and read through setReadingBookUrl and getReadingBookUrl.
	 */
	String mReadingBookUrl = null;
	public LeMessageHandler messageHandler = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * LeMessageHandler replies are handled on that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 113:// 下载热门推荐书
				LeBook.lstrecommendBook = getMessageHandler()
						.parseRecommendBook(msg);
				// The name array holds at most nine titles: 5 parsed books give an array of 5, and
				// 12 give the first 9 names.
				int n = LeBook.lstrecommendBook.size();
				if (n < 9) {
					LeReaderData.getInstance().strbook = new String[n];
					for (int i = 0; i < n; i++) {
						LeReaderData.getInstance().strbook[i] = LeBook.lstrecommendBook
								.get(i).getName();
					}

				} else {
					LeReaderData.getInstance().strbook = new String[9];
					for (int i = 0; i < 9; i++) {
						LeReaderData.getInstance().strbook[i] = LeBook.lstrecommendBook
								.get(i).getName();
					}

				}
				break;
			case 130:// 服务器版本号
				try {
					// msg.obj must be a JSON string nested as presp.pdata; when keys are missing,
					// the static url and serverVersion keep their earlier values.
					JSONObject joResp = new JSONObject((String) msg.obj);
					if (joResp.has("presp")) {
						joResp = joResp.getJSONObject("presp");
						if (joResp.has("pdata")) {
							joResp = joResp.getJSONObject("pdata");
							if (joResp.has("url")) {
								LeReaderApplication.url = joResp
										.getString("url");
							}
							if (joResp.has("version")) {
								LeReaderApplication.serverVersion = joResp
										.getInt("version");
							}
						}
					}
					// Compared even when the reply lacked a version, in which case the previously
					// stored serverVersion is used.
					if (LeReaderApplication.localVersion < LeReaderApplication.serverVersion) {
						UpdateManager manager = new UpdateManager(
								LeMainFgActivity.this);
						manager.checkUpdate();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = LayoutInflater.from(this)
				.inflate(R.layout.le_main, null);
		// The version request goes out before the shelf data is initialised; its reply is handled
		// later in case 130.
		setContentView(view);
		checkVersion();
		// Must run before the recommended-book merge below, which reads shelfData.
		LeReaderData.getInstance().iniApplicationData(this);
		// 初始化4个fragment
		fragments.add(new LeBookShelfFragment());
		fragments.add(new LeBookStoreFragment());
		fragments.add(new LeBookSearchfragment());
		fragments.add(new LeUserCenterFragment());
		rdg = (RadioGroup) findViewById(R.id.radiogroup);
		// The shelf tab is checked before tabAdapter exists.
		rdg.check(R.id.bookshelf);
		try {
			// The branch only decides on the no-network toast; the recommended-book request is
			// sent whatever the network state.
			if (Helper.isNetworkConnected(LeMainFgActivity.this)) {
			} else {
				Helper.toast(LeMainFgActivity.this, "当前没有网络哦！");
			}
			getMessageHandler().senGetRecommendBook();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		book_store = (RadioButton) findViewById(R.id.bookstore);
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.content, rdg);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						// Every tab change hides the side menu; the other branches re-check the id
						// that was just chosen.
						layout.setVisibility(View.GONE);
						if (checkedId == R.id.bookshelf) {
							layout.setVisibility(View.GONE);
						} else if (checkedId == R.id.bookstore) {
							rdg.check(R.id.bookstore);
						} else if (checkedId == R.id.usercenter) {
							rdg.check(R.id.usercenter);
						} else if (checkedId == R.id.lastbook) {
							rdg.check(R.id.lastbook);
						}
					}
				});
		initSliding();
		// Pending books with classify WOREAD are skipped, and so are books whose id is already on
		// the shelf, so no duplicates are added.
		if (LeReaderData.recommendBookList != null
				&& LeReaderData.recommendBookList.size() != 0) {
			for (int i = 0; i < LeReaderData.recommendBookList.size(); i++) {
				LeBook newbook = LeReaderData.recommendBookList.get(i);
				if (newbook.classify != BookSupplyerId.WOREAD) {
					LeBook book = LeReaderData.getInstance().shelfData
							.getBookById(newbook.getBookId());
					if (book == null) {
						LeReaderData.getInstance().shelfData
								.addBookAndSync(newbook);
					}
				}
			}
		}
		// Cleared so that a later onCreate does not merge the same list again.
		LeReaderData.recommendBookList = null;
	}

	/**
	 * 界面监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in priority order: open side menu, shelf popup, store web history,
		// search page views, then the double-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (self.layout.isShown()) {
				self.layout.setVisibility(View.GONE);
			} else if (LeBookShelfFragment.mPopupWindow != null
					&& LeBookShelfFragment.mPopupWindow.isShowing()) {
				LeBookShelfFragment.mPopupWindow.dismiss();
				LeBookShelfFragment.isBox_show = false;
				LeBookShelfFragment.mAdapter.notifyDataSetChanged();
			} else {
				if (LeBookShelfFragment.window != null
						&& LeBookShelfFragment.window.isShowing()) {
					LeBookShelfFragment.window.dismiss();
				}
				// 书城页面可后退时先后退网页
				PullToRefreshWebView mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.fg_store_connect);
				if (rdg.getCheckedRadioButtonId() == R.id.bookstore
						&& mPullRefreshWebView != null) {
					WebView mWebView = mPullRefreshWebView.getRefreshableView();
					if (mWebView != null) {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
							return true;
						} else {

						}
					} else {

					}
				}
				WebView mWebView = (WebView) findViewById(R.id.le_book_search);
				LeMyListView myListView = (LeMyListView) findViewById(R.id.fg_myexam_listview);
				// On the lastbook tab, a shown search WebView goes back in its history, or is
				// swapped for the result list. A shown result list is hidden, the search results
				// are reset, and the day-words and keyword views return.
				if (rdg.getCheckedRadioButtonId() == R.id.lastbook) {
					if (mWebView != null&&mWebView.isShown()) {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
							return true;
						} else {
							mWebView.setVisibility(View.GONE);
							myListView.setVisibility(View.VISIBLE);
							return true;

						}
					}else if(myListView.isShown()){
						myListView.setVisibility(View.GONE);
						LeBook.lstsearchbook=new ArrayList<LeBook>();
						findViewById(R.id.fg_daywords).setVisibility(
								View.VISIBLE);
						findViewById(R.id.fg_keywordsflow).setVisibility(
								View.VISIBLE);
						return true;
					}
				}

				// Example: a press at t=10000 with exitTime 0 shows the toast and stores 10000. A
				// press at 11500 (gap 1500) exits the app, while a press at 12500 shows the toast
				// again.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Helper.toast(LeMainFgActivity.this, "再按一次退出应用");
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
			}
			// Every back press is consumed here, so the default back behaviour never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps tab index 0 shelf, 1 store, 2 lastbook, 3 user center by calling the adapter's
	 * onCheckedChanged directly; any other index does nothing.
	 */
	public void SwitchTabFrom(int tabid) {
		switch (tabid) {
		case 0:
			tabAdapter.onCheckedChanged(rdg, R.id.bookshelf);
			break;
		case 1:
			tabAdapter.onCheckedChanged(rdg, R.id.bookstore);
			break;
		case 2:
			tabAdapter.onCheckedChanged(rdg, R.id.lastbook);
			break;
		case 3:
			tabAdapter.onCheckedChanged(rdg, R.id.usercenter);
			break;
		}
	}

	public void setReadingBookUrl(String path) {
		mReadingBookUrl = path;
	}

	public String getReadingBookUrl() {
		return mReadingBookUrl;
	}

	/**
	 * 初始化侧滑
	 */
	private void initSliding() {
		// Sets the static reference that onKeyDown needs.
		self = this;
		layout = (FrameLayout) findViewById(R.id.sliding_layout);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap on the menu overlay hides it and plays the slide-out animation.
				if (layout.isShown()) {
					layout.setVisibility(View.GONE);
					Animation animationNext = AnimationUtils.loadAnimation(
							LeMainFgActivity.this, R.anim.push_left_out);
					layout.setAnimation(animationNext);
					layout.startAnimation(animationNext);
				}
			}
		});
		RelativeLayout share_friend = (RelativeLayout) findViewById(R.id.share_friend);
		share_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String message = "阅书小说是一款集阅读，互动多功能于一体的全能型手机阅读器软件。阅书小说城，阅尽天下书。拥有都市，玄幻，仙侠，武侠，现代言情，古代言情，灵异，军事历史，竞技等几十种不同类型的丰富内容，让你享受随身阅读的乐趣。";
				String targetUrl = LeReaderData.getInstance().apkDownloadUrl;
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				// The download URL is appended directly to the message text with no separator.
				share.putExtra(Intent.EXTRA_TEXT, message + targetUrl);
				share.setType("text/plain");
				startActivity(Intent.createChooser(share,
						getResources().getText(R.string.send_to)));
			}
		});
		RelativeLayout localbook = (RelativeLayout) findViewById(R.id.left_localbook);
		localbook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LeMainFgActivity.this,
						LeSearchLocalbookActivity.class);
				startActivity(intent);

			}
		});

		RelativeLayout feedback = (RelativeLayout) findViewById(R.id.menu_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Feedback opens only for a logged-in user; otherwise a login prompt is shown.
				if (LeReaderData.getInstance().user.isLogin()) {
					Intent it = new Intent(LeMainFgActivity.this,
							LeFragControlActivity.class);
					it.putExtra("flg", FragmentId.FEEDBACK);
					startActivity(it);
				} else {
					Helper.toast(LeMainFgActivity.this, "请先登录");
					return;
				}
			}
		});
		RelativeLayout aboutus = (RelativeLayout) findViewById(R.id.menu_aboutus);
		aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(LeMainFgActivity.this,
						LeFragControlActivity.class);
				it.putExtra("flg", FragmentId.ABOUTUS);
				startActivity(it);
			}
		});
		DrawableCenterTextView setting = (DrawableCenterTextView) findViewById(R.id.settings_text);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				layout.setVisibility(View.GONE);
				SwitchTabFrom(3);// 切换到用户中心
			}
		});
	}

	/**
	 * Built once and bound to mHandler, so every reply it produces reaches the switch above.
	 */
	LeMessageHandler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new LeMessageHandler(mHandler);
		}
		return messageHandler;

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// -1 means stay on the current tab; the index is not reset here, so every resume switches
		// to it again.
		int tabid = LeReaderData.getInstance().BackMainTabIndex;
		if (tabid != -1) {
			SwitchTabFrom(tabid);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 判断版本号，是否需要更新
	 */
	public void checkVersion() {
		try {
			// The version request is sent only with a network connection; its reply is handled as
			// message 130.
			if (Helper.isNetworkConnected(LeMainFgActivity.this)) {
				getMessageHandler().sendGetsServiceVersion();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
