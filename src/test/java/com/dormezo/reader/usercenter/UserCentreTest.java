/*
 * Robolectric tests of the user-centre screens: each screen is YbFragControlActivity opened with
 * an int "flg" extra, and its calls go to the stub server that TestSupport.pointApp starts and
 * points the app at. Small helpers open a screen, type into fields, click and idle the main
 * looper, flatten view text, and wait for a started activity with a given flg. register() creates
 * a fresh account and stores its name in the account field for later asserts. The tests cover
 * registration, login and logout, QQ login, password reset and recovery, profile edit, lists read
 * from the server, sign-in, the order-list adapter, feedback and charging. Login state is read
 * from the YbReaderData singleton; coin counts, verify codes and stored feedback are read from the
 * server.
 */
package com.dormezo.reader.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridarex.pay.activity.PayTypeActivity;
import com.dormezo.reader.AppTestRunner;
import com.dormezo.reader.Interface.YbHttpMsgHandler;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.TestSupport;
import com.dormezo.reader.adapter.YbExpandableAdapter;
import com.dormezo.reader.bean.YbOderDetail;
import com.dormezo.reader.bean.YbOrder;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.main.YbMainFgActivity;
import com.dormezo.reader.view.YbCalendarView;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.HttpMsgHandler;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.YbStubServer;

/** The user-centre screens of YbFragControlActivity (by its flg) against the stub server. */
@RunWith(AppTestRunner.class)
public class UserCentreTest {
	/**
	 * Returned by pointApp. The tests use it to read coins and verify codes, and to seed comments
	 * and rewards directly.
	 */
	private YbStubServer server;
	/**
	 * Set only by register(). Tests that read it must call register() first.
	 */
	private String account;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.pointApp(RuntimeEnvironment.getApplication());
	}

	static YbFragControlActivity open(Intent intent) {
		return Robolectric.buildActivity(YbFragControlActivity.class, intent).setup().get();
	}

	static YbFragControlActivity open(int flg) {
		// The flg extra picks the screen. For example, flg 1 is the one with fg_account and
		// fg_password fields, used by logIn.
		return open(new Intent(RuntimeEnvironment.getApplication(), YbFragControlActivity.class).putExtra("flg", flg));
	}

	/**
	 * Uses append, not setText, so any text already in the field is kept. editInfoReachesTheServer
	 * relies on this: its nickname field already holds the account name, and the expected result
	 * is account plus 改.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).append(text);
	}

	static void click(Activity a, int id) {
		// Idling the main looper runs the work the click posted, so the next step sees its effect.
		// A reply from a background request can still arrive later, which is why the tests use
		// waitFor.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a text view, or the texts of a list's first row. */
	static String text(Activity a, int id) {
		// For an AdapterView, only position 0 is built, with a null convertView, and flattened.
		// This needs at least one row in the adapter.
		View v = a.findViewById(id);
		return v instanceof AdapterView ? texts(((AdapterView<?>) v).getAdapter().getView(0, null, (ViewGroup) v))
				: ((TextView) v).getText().toString();
	}

	static String texts(View v) {
		// Depth-first: a TextView adds its text and one space, and a ViewGroup adds what its
		// children give, in child order. For example, a row holding TextViews A and B gives "A B
		// ".
		StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " " : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	static <T extends View> T find(View v, Class<T> type) {
		// The loop only descends while v itself is not the wanted type. It returns the first match
		// found depth-first, then v itself if it matches, otherwise null.
		for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return type.isInstance(v) ? type.cast(v) : null;
	}

	/** The next activity started with the given flg (those started before it are passed over). */
	static Intent started(int flg) throws Exception {
		// One-slot array, because the lambda cannot assign a local. Each poll drains the
		// application's started-activity queue, and every intent whose flg differs is consumed and
		// lost; a missing extra counts as 0. The assignment inside the condition is never null, so
		// it records the match and returns true.
		Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (i.getIntExtra("flg", 0) == flg)
					return (found[0] = i) != null;
			return false;
		});
		return found[0];
	}

	static boolean loggedIn() {
		return YbReaderData.getInstance().user.isLogin();
	}

	static void toastShown(String text) throws Exception {
		// Only the latest toast is compared, so an earlier toast with the same text followed by a
		// different one does not count.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Activity logIn(String account, String password) {
		// The screen is returned so that callers can wait for it to finish (a login that succeeds)
		// or for a failure toast.
		Activity login = open(1);
		type(login, R.id.fg_account, account);
		type(login, R.id.fg_password, password);
		click(login, R.id.fg_log_submit);
		return login;
	}

	/** Registers a new account with a mobile number on the register screen (flg 5); it is then logged in. */
	private void register() throws Exception {
		// Microseconds from nanoTime modulo 10^8, zero-padded to 8 digits, so each call gives a
		// fresh account and mobile. For example, 123456789012 µs gives 56789012, the account
		// u56789012 and the mobile 13956789012.
		String id = String.format("%08d", System.nanoTime() / 1000 % 100000000);
		account = "u" + id;
		Activity reg = open(5);
		type(reg, R.id.fg_accountET, account);
		type(reg, R.id.fg_passwordET, "secret1");
		type(reg, R.id.fg_mobileET, "139" + id);
		click(reg, R.id.fg_reg_commit);
		// The wait also matches the account, so a user left logged in by an earlier step does not
		// end it early.
		TestSupport.waitFor(() -> loggedIn() && account.equals(YbReaderData.getInstance().user.getAccount()));
	}

	@Test
	public void registerByMobileThenLogOutAndIn() throws Exception {
		// 137 plus 8 digits gives an 11-digit mobile that differs on each run.
		String mobile = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
		Activity a = open(6);
		type(a, R.id.reg_mobile, mobile);
		click(a, R.id.reg_mobile_next);
		// The code field is only found once the server has answered the mobile step.
		TestSupport.waitFor(() -> a.findViewById(R.id.reg_code) != null);
		// The code is read back from the server, which is the only place it is kept.
		type(a, R.id.reg_code, server.verifyCode(mobile));
		click(a, R.id.reg_code_next);
		type(a, R.id.reg_psw, "secret1");
		type(a, R.id.reg_nkname, "晨读");
		click(a, R.id.reg_commit_2);
		TestSupport.waitFor(() -> loggedIn());
		// The test expects the server to hold 50 coins for an account that has just registered.
		assertEquals(50, server.coins(mobile));

		// Opened while logged in, the flg 1 screen has the fg_logiinout button, and a tap on it
		// logs the user out.
		click(open(1), R.id.fg_logiinout);
		TestSupport.waitFor(() -> !loggedIn());
		Activity login = logIn(mobile, "secret1");
		// Finishing the login screen is the sign that the login worked, and the nickname then
		// comes from the server's copy set at registration.
		TestSupport.waitFor(() -> login.isFinishing());
		assertEquals("晨读", YbReaderData.getInstance().user.getNickname());
	}

	/** Taps the button, closes the screen before the server answers, then lets the answer arrive. */
	static void leaveBeforeReply(ActivityController<YbFragControlActivity> screen, int button) throws Exception {
		// The fragment is taken before destroy, because the fragment manager is no longer usable
		// afterwards. By reflection it reads the fragment's public messageHandler field and then
		// the private newThread field of YbHttpMsgHandler, so renaming either field breaks this
		// helper. The join waits up to 10 s for the request thread, and the idle delivers its
		// reply to the destroyed screen, which must not throw.
		Fragment shown = screen.get().getSupportFragmentManager().findFragmentById(R.id.fragments);
		screen.get().findViewById(button).performClick();
		screen.pause().stop().destroy();
		Field worker = YbHttpMsgHandler.class.getDeclaredField("newThread");
		worker.setAccessible(true);
		((Thread) worker.get(shown.getClass().getField("messageHandler").get(shown))).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<YbFragControlActivity> screen(int flg) {
		// Returns the controller, not the activity, so that leaveBeforeReply can pause, stop and
		// destroy it.
		return Robolectric.buildActivity(YbFragControlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), YbFragControlActivity.class).putExtra("flg", flg)).setup();
	}

	@Test
	public void answersArrivingAfterTheScreenIsLeftAreIgnored() throws Exception {
		String id = String.format("%08d", System.nanoTime() / 1000 % 100000000);
		ActivityController<YbFragControlActivity> reg = screen(5);
		type(reg.get(), R.id.fg_accountET, "g" + id);
		type(reg.get(), R.id.fg_passwordET, "secret1");
		type(reg.get(), R.id.fg_mobileET, "138" + id);
		leaveBeforeReply(reg, R.id.fg_reg_commit);
		// The registration still reaches the server even though the screen was gone before the
		// reply came.
		assertEquals(50, server.coins("g" + id));

		ActivityController<YbFragControlActivity> byMobile = screen(6);
		type(byMobile.get(), R.id.reg_mobile, "136" + id);
		leaveBeforeReply(byMobile, R.id.reg_mobile_next);
		// A verify code is issued for the mobile even though its screen was closed before the
		// reply.
		assertTrue(server.verifyCode("136" + id) != null);

		// Reset password needs a logged-in user, so a fresh account is registered first.
		register();
		ActivityController<YbFragControlActivity> reset = screen(2);
		type(reset.get(), R.id.old_pswEt, "secret1");
		type(reset.get(), R.id.new_pswEt, "secret2");
		leaveBeforeReply(reset, R.id.psw_commit);

		ActivityController<YbFragControlActivity> find = screen(7);
		type(find.get(), R.id.fpwd_mobile, YbReaderData.getInstance().user.getMobile());
		leaveBeforeReply(find, R.id.fpwd_mobile_next);
	}

	@Test
	public void avatarFilesOfAnyExtensionAreUploaded() throws Exception {
		register();
		// Shared between the handler that adds replies and the waitFor lambda that reads the size.
		List<Message> answers = Collections.synchronizedList(new ArrayList<>());
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied with Message.obtain, because the looper recycles the original once
				// handleMessage returns.
				answers.add(Message.obtain(msg));
			}
		};
		// Each name is sent twice, through YbMessageHandler and by posting the form directly with
		// HttpMsgHandler, so two names give the 4 replies awaited below. The names differ in
		// extension and case.
		for (String name : new String[] { "photo.JPG", "photo.webp" }) {
			File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
			YbReaderData.getInstance().user.lifePhoto = photo.getPath();
			new YbMessageHandler(handler).sendUseImgMsg(YbReaderData.getInstance().user);
			// The form carries the userId pair and the file under the part name lifephoto, with
			// SENDUSERIMGM as the what of the reply message.
			new HttpMsgHandler(handler).postFileToServerMsg(server.baseUrl() + "api/lereader/p1/index?rname=saveFormData",
					Collections.singletonList(new BasicNameValuePair("userId",
							YbReaderData.getInstance().user.getUserid() + "")),
					Collections.singletonMap("lifephoto", photo.getPath()), YbMessageHandler.SENDUSERIMGM);
		}
		TestSupport.waitFor(() -> answers.size() == 4);
		for (Message answer : answers) {
			assertEquals(YbMessageHandler.SENDUSERIMGM, answer.what);
			assertTrue((String) answer.obj, ((String) answer.obj).contains("上传成功"));
		}
	}

	@Test
	public void wrongPasswordOrEmptyAccountStaysLoggedOut() throws Exception {
		logIn("reader01", "wrong99");
		toastShown("登录失败!");
		assertFalse(loggedIn());

		YbFragControlActivity login = open(1);
		type(login, R.id.fg_password, "reader123");
		click(login, R.id.fg_log_submit);
		// Checked right after the click without waiting, since the empty account is rejected
		// before any request. The null messageHandler shows that no request was started.
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(((YbLoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragments)).messageHandler);
	}

	@Test
	public void qqLoginFindsTheSameUserByOpenIdWhateverTheToken() throws Exception {
		// The first QQ tap comes before any signed-in user is set, and it must leave the user
		// logged out.
		click(open(1), R.id.fg_image_qq);
		assertFalse(loggedIn());
		String openId = "openid" + System.nanoTime();
		int[] ids = new int[2];
		try {
			for (int i = 0; i < 2; i++) {
				// The same openId is used with a different token on each pass. Both passes must
				// resolve to the same server user id.
				Tencent.setSignedInUser(openId, "token" + i, "QQ读者");
				Activity login = open(1);
				click(login, R.id.fg_image_qq);
				TestSupport.waitFor(() -> login.isFinishing());
				ids[i] = YbReaderData.getInstance().user.getUserid();
			}
		} finally {
			// Cleared in finally, so the signed-in user does not leak into later tests.
			Tencent.clearSignedInUser();
		}
		assertEquals("QQ读者", YbReaderData.getInstance().user.getNickname());
		assertEquals(ids[0], ids[1]);
	}

	@Test
	public void resetThenFindPassword() throws Exception {
		register();
		String mobile = YbReaderData.getInstance().user.getMobile();
		Activity reset = open(2);
		type(reset, R.id.old_pswEt, "secret1");
		// The old password secret1 comes from register(). After this step only secret2 is valid.
		type(reset, R.id.new_pswEt, "secret2");
		click(reset, R.id.psw_commit);
		toastShown("恭喜你！修改成功！");

		Activity find = open(7);
		type(find, R.id.fpwd_mobile, mobile);
		click(find, R.id.fpwd_mobile_next);
		TestSupport.waitFor(() -> find.findViewById(R.id.fpwd_code) != null);
		type(find, R.id.fpwd_code, server.verifyCode(mobile));
		click(find, R.id.fpwd_code_next);
		type(find, R.id.fpwd_psw, "secret3");
		type(find, R.id.fpwd_cpwd, "secret3");
		// The recovery sets secret3, and started(1) waits for the login screen it opens.
		click(find, R.id.fpwd_commit);
		started(1);

		// secret2 must now fail and secret3 succeed, so the recovery replaced the password that
		// the reset had set.
		logIn(account, "secret2");
		toastShown("登录失败!");
		Activity login = logIn(account, "secret3");
		TestSupport.waitFor(() -> login.isFinishing());
	}

	@Test
	public void editInfoReachesTheServer() throws Exception {
		register();
		YbFragControlActivity a = open(3);
		assertEquals(account, text(a, R.id.fg_new_account));
		// The header's right button is tapped, and the looper idled, before the edit fields are
		// typed into.
		a.headView.right.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(a, R.id.fg_new_nicknameEt, "改");
		type(a, R.id.fg_new_emailEt, "me@example.com");
		click(a, R.id.fg_female);
		click(a, R.id.fg_info_commit);
		// The fg_new_gender view is only found once the commit has finished.
		TestSupport.waitFor(() -> a.findViewById(R.id.fg_new_gender) != null);
		assertEquals("女", text(a, R.id.fg_new_gender));

		// Logging in again reloads the profile from the server, so the checks below read the
		// server's values, not local edits.
		logIn(account, "secret1");
		TestSupport.waitFor(() -> (account + "改").equals(YbReaderData.getInstance().user.getNickname()));
		assertEquals("me@example.com", YbReaderData.getInstance().user.getEmail());
	}

	@Test
	public void userCentreListsWhatTheServerHolds() throws Exception {
		register();
		server.addComment(account, 1001, "书评", "雨声很好听");
		server.addReward(account, 1003, "鲜花", 2, 10, "朵");
		// The chapter is bought by posting the API's JSON directly, with rname, the app's RSID and
		// rparams holding the book, chapter, classify and the new user's id.
		JSONObject buy = new JSONObject().put("rname", "buychapter").put("rsid", YbReaderData.getInstance().RSID)
				.put("rparams", new JSONObject().put("bookid", 1001).put("chapterid", 100104).put("classify", 1)
						.put("userid", YbReaderData.getInstance().user.getUserid()));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/lereader/p1/index").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(buy.toString().getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());

		YbMainFgActivity main = Robolectric.buildActivity(YbMainFgActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.radiogroup)).check(R.id.usercenter);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(account, text(main, R.id.fg_nicknameuser));
		// Each row is {button to tap, flg of the screen it must start, view to read, text that
		// view must contain}. The expected texts come from the data seeded above.
		Object[][] jobs = { { R.id.fg_tv_myaccount, 12, R.id.coin, "30" },
				{ R.id.fg_mycomment, 13, R.id.listView_comment, "雨声很好听" },
				{ R.id.fg_myrewardsr, 14, R.id.listView_rewards, "2朵" },
				{ R.id.fg_tv_myresumer, 16, R.id.listView_consume, "第四章 回信" },
				{ R.id.fg_tv_myorder, 17, R.id.shop_tests, "第四章 回信" } };
		for (Object[] job : jobs) {
			click(main, (Integer) job[0]);
			// started consumes queued starts until one with that flg appears. The screen is then
			// opened from that intent and the row's view is flattened with text().
			String shown = text(open(started((Integer) job[1])), (Integer) job[2]);
			assertTrue(shown, shown.contains((String) job[3]));
		}
		click(main, R.id.help_btn);
		open(started(29));

		for (int i = 0; i < 4; i++) // four quick taps on the title show the server-address setting
			main.findViewById(R.id.fg_click).performClick();
		// Waits until the fourth tap has shown the setting row, before it is clicked.
		TestSupport.waitFor(() -> main.findViewById(R.id.fg_setting).isShown());
		click(main, R.id.fg_setting);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's first EditText, found depth-first, gets the new address, and the positive
		// button saves it.
		find(d.getWindow().getDecorView(), EditText.class).setText(server.baseUrl() + "v2/");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server.baseUrl() + "v2/", YbReaderData.getInstance().shelfData.configDao.getsettingdata());
	}

	@Test
	public void signInMarksTodayOnTheCalendar() throws Exception {
		// The screen dates the sign-in by android.text.format.Time("GMT+8"), which the platform reads as
		// GMT, on Robolectric's clock (1970 unless set); the calendar by the device zone.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The default zone is saved and restored in finally, so GMT does not leak into other
		// tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		try {
			register();
			Activity a = open(28);
			click(a, R.id.relativeLayout1);
			// Read after the zone is set to GMT, so the calendar's day of month matches the GMT
			// date of the sign-in.
			int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			YbCalendarView month = find(a.getWindow().getDecorView(), YbCalendarView.class);
			TestSupport.waitFor(() -> month.isSignDay(today));
			assertEquals("您已签到", text(a, R.id.sing_textView));
			// The test expects 60 coins after one sign-in, against 50 right after registration
			// elsewhere in this class.
			assertEquals(60, server.coins(account));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The expandable order list draws each goods row of an order, then a bar that reports its own order. */
	@Test
	public void orderListShowsEveryItemAndEachBarItsOwnOrder() {
		// Two orders, with two goods and one, which tests both a multi-item group and a
		// single-item group.
		String[][] goods = { { "书签", "台历" }, { "明信片" } };
		List<YbOrder> orders = new ArrayList<>();
		Map<String, List<YbOderDetail>> details = new HashMap<>();
		for (String[] names : goods) {
			YbOrder order = new YbOrder();
			// Ids o0 and o1 follow list order, and each id keys that order's detail list in the
			// map.
			order.orderId = "o" + orders.size();
			orders.add(order);
			details.put(order.orderId, new ArrayList<>());
			for (String name : names) {
				YbOderDetail item = new YbOderDetail();
				item.goodsName = name;
				details.get(order.orderId).add(item);
			}
		}
		YbExpandableAdapter adapter = new YbExpandableAdapter(RuntimeEnvironment.getApplication(), orders, details);
		// Stays -1 unless the bar listener fires, so the assertion below also proves the listener
		// was called.
		int[] barOrder = { -1 };
		adapter.setOnBottomClickListener(p -> barOrder[0] = p);
		ExpandableListView list = new ExpandableListView(RuntimeEnvironment.getApplication());
		View[] bars = new View[goods.length];
		View row = null;
		for (int g = 0; g < goods.length; g++) {
			// The count includes the bar as the last child, so the goods rows are children 0 to
			// children-2.
			int children = adapter.getChildrenCount(g);
			String shown = "";
			for (int c = 0; c < children - 1; c++) // goods rows, each drawn on the row before it
				shown += texts(row = adapter.getChildView(g, c, false, row, list));
			// The bar is built with isLastChild true and no convertView, and kept so it can be
			// clicked later.
			bars[g] = adapter.getChildView(g, children - 1, true, null, list);
			for (String name : goods[g])
				assertTrue(shown, shown.contains(name));
		}
		bars[0].performClick();
		assertEquals(0, barOrder[0]);
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		register();
		Activity a = open(4);
		type(a, R.id.fg_fb_etcontent, "希望多些散文");
		click(a, R.id.fg_but_help_feedback);
		// Polls the server's stored feedbacks until one has exactly the typed content.
		TestSupport.waitFor(() -> server.feedbacks().stream().anyMatch(f -> "希望多些散文".equals(f.get("content"))));
	}

	@Test
	public void unpaidChargeAddsNoCoinsAndAPaidOneIsInThePayHistory() throws Exception {
		register();
		// Not paid first, then paid, on the same account, so the coin check compares against the
		// same 50 start.
		for (boolean paid : new boolean[] { false, true }) {
			YbFragControlActivity a = open(26);
			// Set before the item click, so it applies to the next PayTypeActivity.
			PayTypeActivity.setNextPaymentPaid(paid);
			// Drains starts queued earlier, so the next intent taken is the one from the item
			// click.
			while (shadowOf(a).getNextStartedActivity() != null)
				; // screens started before this one
			((AdapterView<?>) a.findViewById(R.id.listView_tyjklist)).performItemClick(null, 9, 0);
			// Robolectric does not run started activities, so the pay screen is built from that
			// intent here.
			Robolectric.buildActivity(PayTypeActivity.class, shadowOf(a).getNextStartedActivity()).setup();
			TestSupport.waitFor(() -> paid ? a.isFinishing() : "付费失败".equals(ShadowToast.getTextOfLatestToast()));
			// The unpaid pass must leave 50 coins and the paid pass must make them 60.
			assertEquals(paid ? 60 : 50, server.coins(account));
		}
		YbFragControlActivity a = open(26);
		// The header's right button leads to the pay history list, which must show the paid
		// charge.
		a.headView.right.performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.listView_pay) != null);
		assertTrue(text(a, R.id.listView_pay).contains("充值成功"));
	}
}
