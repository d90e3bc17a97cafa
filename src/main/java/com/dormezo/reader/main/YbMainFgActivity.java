/*
 * Hosts the four-tab main screen. onCreate loads the shared reader data, asks for a version check
 * and the recommended-book list, builds the shelf, store, search and user-center fragments, hands
 * them with the radio group to FragmentTabAdapter, and then wires the sliding side menu. Network
 * replies come back through YbMessageHandler to mHandler. Depending on the reply, mHandler stores
 * the recommendations and seeds an empty shelf from them, starts an update check, or shows a
 * downloaded avatar. The static self reference, set in initSliding, gives onKeyDown the sliding
 * layout. onKeyDown unwinds popups, web history and search panels before it allows a double-press
 * exit.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.dormezo.adapter.FragmentTabAdapter;
import com.dormezo.pulltorefresh.library.PullToRefreshWebView;
import com.dormezo.reader.Interface.YbBookSupplyerId;
import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.adapter.YbShelfAdapter;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.util.YbReaderApplication;
import com.dormezo.reader.util.YbUpdateManager;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.CircularImage;
import com.dormezo.slidinglayout.SlidingLayout;
import com.dormezo.util.Helper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YbMainFgActivity extends FragmentActivity {
	/**
	 * Filled in onCreate in shelf, store, search, user-center order; SwitchTabFrom's indices 0 to
	 * 3 name the radio ids in that same order.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	public RadioGroup rdg;
	RadioButton book_store;

	FragmentTabAdapter tabAdapter;
	public SlidingLayout layout;

	public CircularImage cover_user_photo;

	/**
	 * Assigned in initSliding, so it stays null until onCreate has reached that call; onKeyDown
	 * reaches the sliding layout through it.
	 */
	public  static YbMainFgActivity self;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(YbMainFgActivity.this).inflate(
				R.layout.yb_main, null);
		setContentView(view);

		YbReaderData.getInstance().iniApplicationData(this);// 初始化书籍信息
		// 检查版本升级
		checkVersion();

		fragments.add(new YbBookShelfFragment());
		fragments.add(new YbBookStoreFragment());
		fragments.add(new YbBookSearchfragment());
		fragments.add(new YbUserCenterFragment());

		rdg = (RadioGroup) this.findViewById(R.id.radiogroup);
		// The shelf is checked before the tab adapter exists, so it is the starting tab.
		rdg.check(R.id.bookshelf);
		try {

			// 判断网络状态是否联通
			if (!Helper.isNetworkConnected(YbMainFgActivity.this)) {
				Helper.toast(YbMainFgActivity.this, "当前没有网络哦！");
			}
			// The request is sent even when offline, since the toast above only warns; the reply
			// arrives later in mHandler as SENDGETRECOMMED.
			getMessageHandler().senGetRecommendBook();// 获取推荐列表
		} catch (JSONException e) {

			e.printStackTrace();
		}

		book_store = (RadioButton) this.findViewById(R.id.bookstore);
		tabAdapter = new FragmentTabAdapter(YbMainFgActivity.this, fragments,
				R.id.content, rdg);
		// The extra listener reacts to tab changes: choosing the shelf also closes the side menu
		// if it is showing, while the other branches check the same id on the group again.
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {

						if (checkedId == R.id.bookshelf) {
							if (layout.isShown()) {
								layout.scrollToRightLayout();
							}
						} else if (checkedId == R.id.bookstore) {

							rdg.check(R.id.bookstore);
						} else if (checkedId == R.id.usercenter) {
							rdg.check(R.id.usercenter);
						} else if (checkedId == R.id.lastbook) {
							rdg.check(R.id.lastbook);

						}

					}
				});

		// initSliding sets self and layout, which the tab listener and onKeyDown depend on;
		// addRecommendBooks here acts only if a recommendation list was already loaded, otherwise
		// mHandler calls it when the list arrives.
		initSliding();
		addRecommendBooks();
	}

	/**
	 * Seeds the shelf only when it holds just the add cell (count 1), skipping WOREAD books and
	 * any id already on the shelf. When the shelf was empty the list is then set to null, even if
	 * it had no entries, so one loaded list seeds at most once; with a non-empty shelf the list is
	 * kept.
	 */
	void addRecommendBooks() {
		// 当前书架没有书籍时，添加推荐的书籍
		if (YbReaderData.recommendBookList != null
				&& YbReaderData.getInstance().shelfData.getBookCount() == 1) { // the add cell alone
			if (YbReaderData.recommendBookList != null
					&& YbReaderData.recommendBookList.size() != 0) {

				for (int i = 0; i < YbReaderData.recommendBookList.size(); i++) {
					YbBook recommendBook = YbReaderData.recommendBookList.get(i);

					if (recommendBook.classify != YbBookSupplyerId.WOREAD) {
						YbBook shelfbook = YbReaderData.getInstance().shelfData
								.getBookById(recommendBook.getBookId());
						if (shelfbook == null) {
							recommendBook.thumbnail = recommendBook.imagePath; // the shelf shows the cover from thumbnail
							YbReaderData.getInstance().shelfData
									.addBookAndSync(recommendBook);
						}
					}
				}
			}
			YbReaderData.recommendBookList = null;
		}

	}

	/**
	 * Time of the last Back press that only showed the exit toast; starting at zero makes the
	 * first press always show the toast.
	 */
	private long exitTime = 0;

	/**
	 * Back is consumed in stages: close the shelf popup and hide the selection boxes; else close
	 * the other shelf window, step back in the store web view on the store tab, or on the lastbook
	 * tab step back in or hide the search web view or the result list. The two-press exit check
	 * runs only when none of these returned early; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;
		// 拦截返回键按下事件
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The side menu is closed on every Back press before anything else; this needs self to
			// have been set by initSliding.
			self.layout.scrollToRightLayout();
			// 先判断弹出的书架弹框

			if (YbBookShelfFragment.shelfPopwindow.mPopupWindow != null
					&& YbBookShelfFragment.shelfPopwindow.mPopupWindow
							.isShowing()) {

				YbBookShelfFragment.shelfPopwindow.mPopupWindow.dismiss();

				// 设置书籍选择isBox_show 为false，让其不显示选择框
				YbShelfAdapter.isBox_show = false;

				YbBookShelfFragment.mShelfAdapter.notifyDataSetChanged();

			} else {

				// Dismissing this window does not consume the press; processing goes on to the tab
				// checks.
				if (YbBookShelfFragment.shelfPopwindow.window != null
						&& YbBookShelfFragment.shelfPopwindow.window.isShowing()) {

					YbBookShelfFragment.shelfPopwindow.window.dismiss();

				}

				// 是否是书城的某些特定页面
				PullToRefreshWebView mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.fg_store_connect);
				// findViewById gives null when the store view is not in the layout, hence the null
				// check before using it.
				if (rdg.getCheckedRadioButtonId() == R.id.bookstore
						&& mPullRefreshWebView != null) {
					WebView mWebView = mPullRefreshWebView.getRefreshableView();
					if (mWebView != null && mWebView.canGoBack()) {
						mWebView.goBack();
						ret = true;
						return ret;
					}
				}
				// 得到最近阅读
				WebView mWebView2 = (WebView) findViewById(R.id.le_book_search);
				LinearLayout layout = (LinearLayout) findViewById(R.id.listView_layout);
				if (rdg.getCheckedRadioButtonId() == R.id.lastbook) {
					if (mWebView2 != null && mWebView2.isShown()) {
						if (mWebView2.canGoBack()) {
							mWebView2.goBack();
							ret = true;
							return ret;
						} else {
							// With no more history, the web view is hidden and either the
							// day-words panel (no search results) or the result list is shown.
							mWebView2.setVisibility(View.GONE);
							if (YbBook.lstsearchbook.size() == 0) {
								findViewById(R.id.fg_daywords).setVisibility(

								View.VISIBLE);
								layout.setVisibility(View.GONE);
							} else {
								layout.setVisibility(View.VISIBLE);
							}
							ret = true;
							return ret;
						}
					} else if (layout.isShown()) {

						// Hiding the list also drops the earlier search results; the background
						// shown depends on whether strbook was filled from the recommendations.
						layout.setVisibility(View.GONE);

						// 重置数据
						YbBook.lstsearchbook = new ArrayList<YbBook>();

						if (YbReaderData.getInstance().strbook != null) {

							findViewById(R.id.fg_daywords).setVisibility(
									View.VISIBLE);
							findViewById(R.id.yb_search_bg).setVisibility(
									View.GONE);
						} else {
							findViewById(R.id.yb_search_bg).setVisibility(
									View.VISIBLE);
						}
						ret = true;
						return ret;

					}
				}

				// 退出应用
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Helper.toast(YbMainFgActivity.this, "再按一次退出应用");
					exitTime = System.currentTimeMillis();
				} else {

					finish();
					System.exit(0);

				}

			}

		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Changes tab by calling the adapter's change handler directly with the radio id for index 0
	 * to 3; any other value does nothing. Called by the settings button and by onResume through
	 * BackMainTabIndex.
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
		default:
			break;
		}
	}

	

	String mReadingBookUrl = null;

	public void setReadingBookUrl(String path) {
		mReadingBookUrl = path;
	}

	public String getReadingBookUrl() {
		return mReadingBookUrl;
	}

	/***
	 * 
	 * 初始化侧滑菜单
	 */
	private void initSliding() {
		// Sets the static reference before any listener or onKeyDown can use self.layout.
		YbMainFgActivity.self = this;
		layout = (SlidingLayout) findViewById(R.id.sliding_layout);
		cover_user_photo = (CircularImage) findViewById(R.id.menu_fg_cover_user_photo);
		// Tapping the sliding layout while it is shown closes the menu and plays a slide-out
		// animation.
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (layout.isShown()) {
					layout.scrollToRightLayout();
					Animation animationNext = AnimationUtils.loadAnimation(
							YbMainFgActivity.this, com.renrevel.textreader.R.anim.push_left_out);
					layout.setAnimation(animationNext);
					layout.startAnimation(animationNext);
				}
			}
		});
		RelativeLayout share_friend = (RelativeLayout) findViewById(R.id.share_friend);
		share_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String message = "阅书小说是一款集阅读，互动多功能于一体的全能型手机阅读器软件。阅书小说城，阅尽天下书。拥有都市，玄幻，仙侠，武侠，现代言情，古代言情，灵异，军事历史，竞技等几十种不同类型的丰富内容，让你享受随身阅读的乐趣。";
				String targetUrl = YbReaderData.getInstance().apkDownloadUrl;
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				// The share text is the fixed description followed directly by the download URL,
				// with no separator.
				shareIntent.putExtra(Intent.EXTRA_TEXT, message + targetUrl);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent,
						getResources().getText(R.string.send_to)));
			}
		});

		// 本地书籍
		RelativeLayout localbook = (RelativeLayout) findViewById(R.id.left_localbook);
		localbook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YbMainFgActivity.this,
						YbSearchLocalbookActivity.class);
				startActivity(intent);

			}
		});

		RelativeLayout feedback = (RelativeLayout) findViewById(R.id.menu_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Feedback opens only for a logged-in user; otherwise it just toasts.
				if (YbReaderData.getInstance().user.isLogin()) {

					Intent it = new Intent(YbMainFgActivity.this,
							YbFragControlActivity.class);
					it.putExtra("flg", YbFragmentId.FEEDBACK);
					YbMainFgActivity.this.startActivity(it);
				} else {
					Helper.toast(YbMainFgActivity.this, "请先登录");
				}

			}
		});

		RelativeLayout aboutus = (RelativeLayout) findViewById(R.id.menu_aboutus);
		aboutus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(YbMainFgActivity.this,
						YbFragControlActivity.class);
				it.putExtra("flg", YbFragmentId.ABOUTUS);
				YbMainFgActivity.this.startActivity(it);

			}
		});

		// The settings button closes the side menu and jumps to index 3, the user-center tab.
		final ImageButton setting = (ImageButton) findViewById(R.id.settings_text);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.scrollToRightLayout();
				SwitchTabFrom(3);

			}
		});

		findViewById(R.id.menu_singin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (YbReaderData.getInstance().user.isLogin()) {

							Intent it = new Intent(YbMainFgActivity.this,
									YbFragControlActivity.class);
							it.putExtra("flg", YbFragmentId.SINGIN);
							YbMainFgActivity.this.startActivity(it);

						} else {
							Helper.toast(YbMainFgActivity.this, "请先登录");
						}

					}
				});

		// The avatar always opens the login screen, whatever the login state.
		cover_user_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(YbMainFgActivity.this,
						YbFragControlActivity.class);
				it.putExtra("flg", YbFragmentId.LOGIN);
				YbMainFgActivity.this.startActivity(it);

			}
		});
	}

	public YbMessageHandler messageHandler = null;

	/**
	 * Created on first use and bound to mHandler, so every reply to the version and recommendation
	 * requests is handled in mHandler.
	 */
	YbMessageHandler getMessageHandler() {

		if (messageHandler == null) {
			messageHandler = new YbMessageHandler(mHandler);
		}

		return messageHandler;
	}

	/**
	 * Dispatches network replies and the avatar bitmap by msg.what.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case YbMessageHandler.SENDGETRECOMMED:
				// 解析返回的信息

				YbBook.lstrecommendBook = getMessageHandler()
						.parseRecommendBook(msg);
				// The parsed list is shared through both YbBook and YbReaderData;
				// addRecommendBooks may set the YbReaderData copy to null, but
				// YbBook.lstrecommendBook stays for the name array below.
				YbReaderData.recommendBookList = YbBook.lstrecommendBook;
				addRecommendBooks();
				// Refreshes the shelf so that any books just seeded appear.
				YbBookShelfFragment.mShelfAdapter.notifyDataSetChanged();
				// 将推荐书籍，保存到内存中
				int n = YbBook.lstrecommendBook.size();

				// strbook gets one slot per recommended book; onKeyDown tests it for null to
				// choose the search background.
				YbReaderData.getInstance().strbook = new String[n];

				for (int i = 6; i < n; i++) {

					YbReaderData.getInstance().strbook[i] = YbBook.lstrecommendBook
							.get(i).getName();

				}

				break;
			case YbMessageHandler.SERVICEVERSION:
				// 从服务器获取版本信息，检查版本

				try {
					// Reads presp.pdata.url and presp.pdata.version when present; missing keys
					// leave the earlier values in YbReaderApplication untouched.
					JSONObject joResp = new JSONObject((String) msg.obj);
					if (joResp.has("presp")) {
						JSONObject joPresp = joResp.getJSONObject("presp");
						if (joPresp.has("pdata")) {
							JSONObject joPdata = joPresp
									.getJSONObject("pdata");
							if (joPdata.has("url")) {
								YbReaderApplication.url = joPdata
										.getString("url");
							}
							if (joPdata.has("version")) {
								YbReaderApplication.serverVersion = joPdata
										.getInt("version");
							}
						}
					}
					// Prompts only when the local version is strictly lower, e.g. local 3 and
					// server 4; equal values do nothing.
					if (YbReaderApplication.localVersion < YbReaderApplication.serverVersion) {
						YbUpdateManager manager = new YbUpdateManager(
								YbMainFgActivity.this);
						// 检查软件升级
						manager.checkUpdate();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// MyThread posts its decoded bitmap as 999; a null bitmap leaves the avatar unchanged.
			case 999:
				Bitmap bit = (Bitmap) msg.obj;
				if (bit != null && cover_user_photo != null) {
					cover_user_photo.setImageBitmap(bit);
				}

				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		// A logged-out user with status 0 gets the default avatar; other statuses keep the current
		// image.
		if (!YbReaderData.getInstance().user.isLogin()) {

			// 如果没有登录，就显示默认头像
			if (YbReaderData.getInstance().user.getLoginStatus() == 0) {
				cover_user_photo.setImageResource(R.drawable.by_head);
			}

		} else
		// 已登录时取出头像数据
		{

			String s = YbReaderData.getInstance().user.lifePhoto;
			// The photo is downloaded only when the path is set and differs from that fixed URL;
			// otherwise the default avatar is shown.
			if (s != null
					&& !s.equals("http://books.example/app/library/null")){

				// MyThread reads this activity field, so it must be set before start().
				url = YbReaderData.getInstance().user.lifePhoto;
				new MyThread().start();
			}
			else {
				cover_user_photo.setImageResource(R.drawable.by_head);
			}
		}
		int tabid = YbReaderData.getInstance().BackMainTabIndex;
		// A value of -1 leaves the current tab in place.
		if (tabid != -1) {
			SwitchTabFrom(tabid);
		}
	}

	public String url = "";

	/**
	 * Downloads the image at url off the main thread with a 5-second connect timeout and posts the
	 * bitmap to mHandler; any exception is swallowed, so a failure leaves the avatar as it was.
	 */
	public class MyThread extends Thread {
		@Override
		public void run() {
			try {
				URL mImageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) mImageUrl
						.openConnection();
				conn.setConnectTimeout(5000);
				InputStream inputStream = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

				Message msg = new Message();
				msg.obj = bitmap;
				msg.what = 999;

				mHandler.sendMessage(msg);

			} catch (Exception e) {
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/***
	 * 检查当前的版本
	 */
	public void checkVersion() {

		try {
			if (Helper.isNetworkConnected(this)) {
				getMessageHandler().sendGetsServiceVersion();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
