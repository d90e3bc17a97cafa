/*
 * Builds the user-center screen: a profile header whose avatar, nickname and login button follow
 * the shared LeReaderData user, plus a list of entries. Each entry either opens
 * LeFragControlActivity with a "flg" fragment id or first asks the server for data. Server
 * requests go out through a lazily created LeMessageHandler built around mHandler, and mHandler's
 * cases parse each reply into LeReaderData before opening the matching page. The avatar can be
 * replaced from the gallery or the camera, and onActivityResult chains the camera, crop and upload
 * steps by request code. A burst of four or more quick taps on one label reveals a hidden
 * server-address setting.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormezo.reader.Interface.FragmentId;
import com.dormezo.reader.Interface.LeFragControlActivity;
import com.dormezo.reader.Interface.LeMessageHandler;
import com.dormezo.reader.data.LeReaderData;
import com.dormezo.reader.model.LeFund;
import com.dormezo.reader.util.UploadingImg;
import com.dormezo.reader.view.CustomDialog;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.CircularImage;
import com.dormezo.util.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class LeUserCenterFragment extends Fragment {

	private View view;
	public CircularImage cover_user_photo;
	private TextView account;
	private TextView nickName;
	public TextView onclicktv;
	private TextView setting;

	/**
	 * Tap-burst state: count is the length of the current burst and firstTime is the time of the
	 * previous tap in milliseconds. interval is both the largest gap that still extends a burst
	 * and the quiet period after which the burst is judged.
	 */
	private int count = 0;
	private long firstTime = 0;
	private long interval = 500;
	private Handler handler;
	private Timer delayTimer;
	private TimerTask task;

	public static LeFragControlActivity self;

	// 常数
	public static final int NONE = 0;
	/**
	 * Request codes for startActivityForResult, which onActivityResult tells apart. NONE is
	 * compared with the result code, and 0 is the platform's cancelled result.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * The last prepared avatar bitmap. The gallery and crop branches of onActivityResult fill it,
	 * and case 126 of mHandler displays it.
	 */
	Bitmap photo;

	/**
	 * Inflates the layout and wires every listener. The tap-burst handler is created here, so it
	 * is bound to the thread that runs onCreateView, and the Timer thread in delay() reaches the
	 * UI only through it.
	 */
	@SuppressLint("HandlerLeak")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.le_fragment_user, container, false);

		fm = getActivity().getSupportFragmentManager();

		onclicktv = (TextView) view.findViewById(R.id.fg_click);

		// 连续快速点击计数，停止点击后由handler处理
		onclicktv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: taps at 0, 300, 600 and 900 ms each fall within 500 ms of the one
				// before, so count climbs 1, 2, 3, 4. A tap 600 ms after the previous one restarts
				// count at 1.
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime <= interval) {
					count++;
				} else {
					count = 1;
				}

				// Each tap pushes the judgement of the burst back by another interval, so it
				// happens only after the taps stop.
				delay();

				firstTime = secondTime;
			}
		});

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs once per burst, interval ms after its last tap. A single tap only prints,
				// two or three taps do nothing, and four or more show the setting entry.
				// Cancelling the timer ends its thread, and count returns to 0 for the next burst.
				if (count == 1) {
					System.out.println(count);
				} else if (count >= 4) {
					setting.setVisibility(View.VISIBLE);
					Toast.makeText(
							getActivity(),
							"您连续点击" + count + "次，已为您打开开发设置选项",
							Toast.LENGTH_LONG).show();
				}

				delayTimer.cancel();
				count = 0;

				super.handleMessage(msg);

			}
		};
		cover_user_photo = (CircularImage) view
				.findViewById(R.id.fg_cover_user_photo);
		// Gender 1 picks the boy face and any other value the girl face. A non-null lifePhoto is
		// left for onResume to load.
		if (LeReaderData.getInstance().user.lifePhoto == null){
			if (LeReaderData.getInstance().user.getGender() == 1)
				cover_user_photo
						.setImageResource(R.drawable.face_boy);
			else
				cover_user_photo
						.setImageResource(R.drawable.face_girl);
		}
		cover_user_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only logged-in users may change the avatar. The dialog's negative button opens
				// the gallery with request code PHOTOZOOM, and the positive button opens the
				// camera with PHOTOHRAPH.
				if (LeReaderData.getInstance().user.isLogin()) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							getActivity());
					customBuilder
							.setTitle("温馨提示")
							.setMessage("亲！是现拍，还是从相册中取呢？")
							.setNegativeButton("从相册",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 设置相册
											Intent intent = new Intent(
													"android.intent.action.PICK",
													null);
											intent.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													IMAGE_UNSPECIFIED);
											startActivityForResult(intent,
													PHOTOZOOM);
											dialog.dismiss();
										}
									})
							.setPositiveButton("拍照",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// 设置相机
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// The camera writes its full-size picture to temp.jpg
											// on external storage instead of returning it, and
											// onActivityResult reads that same file back for the
											// crop step.
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															Environment
																	.getExternalStorageDirectory(),
															"temp.jpg")));
											startActivityForResult(intent,
													PHOTOHRAPH);
										}
									});
					CustomDialog dialog = customBuilder.create();
					dialog.show();
				} else {
					Helper.toast(getActivity(), "请先登录");
				}
			}

		});
		nickName = (TextView) view.findViewById(R.id.fg_nicknameuser);
		nickName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the nickname opens the profile page only when logged in; otherwise the
				// tap is ignored.
				if(LeReaderData.getInstance().user.isLogin()){
					Intent intent = new Intent(getActivity(),LeFragControlActivity.class);
					intent.putExtra("flg", FragmentId.CHECKINFO);
					startActivity(intent);
				}
			}
		});
		account = (TextView) view.findViewById(R.id.fg_account);
		account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no network, only a toast appears. When logged in, the button confirms a
				// logout; when logged out, it opens the login page.
				if (Helper.isNetworkConnected(getActivity())) {
					if (LeReaderData.getInstance().user.isLogin()) {

						CustomDialog.Builder customBuilder = new CustomDialog.Builder(
								getActivity());
						customBuilder
								.setMessage("确认退出吗？");
						customBuilder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface v,
											int arg1) {
										v.dismiss();
									}
								});
						customBuilder.setPositiveButton("确定",	new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface v,
											int arg1) {
										// Resets the labels and the user record, and saves the
										// record, before the logout request is sent. A
										// JSONException from any of these calls skips the steps
										// after it, but the dialog still closes.
										try {
											account.setText("点此登录");
											nickName.setText("昵称");
											LeReaderData.getInstance().user.setLoginStatus(0);
											LeReaderData.getInstance().user.setSid("");
											LeReaderData.getInstance().user.save(getActivity()
														.getApplicationContext());
											getMessageHandler().sendLogoutMsg();
										} catch (JSONException e) {
											e.printStackTrace();
										}
                                        v.dismiss();
                                    }
                                });
															Dialog dialog = customBuilder
											.create();
															dialog.show();

													} else {
														Intent intent = new Intent(
																getActivity(),
																LeFragControlActivity.class);
														intent.putExtra(
																"flg",
																FragmentId.LOGIN);
														startActivity(intent);
													}
												} else {
                                                    Toast.makeText(getActivity(),"请检查您的网络连接", Toast.LENGTH_SHORT).show();

												}
											}
										});

		setting = (TextView) view.findViewById(R.id.fg_setting);
		// Stays hidden until a tap burst of four or more reveals it in handler.
		setting.setVisibility(View.GONE);
		// This entry and all entries below share mylistener, which tells them apart by view id.
		setting.setOnClickListener(mylistener);
		/**
		 * 我的帐户
		 */
		TextView myaccount = (TextView) view
				.findViewById(R.id.fg_tv_myaccount);
		myaccount.setOnClickListener(mylistener);
		/**
		 * 消费历史
		 */
		TextView myresume = (TextView) view
				.findViewById(R.id.fg_tv_myresumer);
		myresume.setOnClickListener(mylistener);

		TextView myrecharge = (TextView) view.findViewById(R.id.fg_myrecharge);
		myrecharge.setOnClickListener(mylistener);

		TextView mycomment = (TextView) view.findViewById(R.id.fg_mycomment);
		mycomment.setOnClickListener(mylistener);

		TextView myorder = (TextView) view.findViewById(R.id.fg_tv_myorder);
		myorder.setOnClickListener(mylistener);

		TextView myrewards = (TextView) view.findViewById(R.id.fg_myrewardsr);
		myrewards.setOnClickListener(mylistener);

		TextView tyktext = (TextView) view.findViewById(R.id.fg_tyjkltext);
		tyktext.setOnClickListener(mylistener);


		return view;
	}

	public FragmentManager fm;

	/**
	 * Refreshes the header on every return to the screen, so a login or logout done on another
	 * page shows up here. A logged-in user whose lifePhoto is neither null nor the fixed address
	 * it is compared with gets it downloaded by MyThread; otherwise the gender face is shown. A
	 * user who is neither logged in nor at login status 0 keeps whatever the header showed before.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (LeReaderData.getInstance().user.isLogin()) {
			account.setText("注    销");
			String name = LeReaderData.getInstance().user.getAccount();
			nickName.setText(name);
			String s = LeReaderData.getInstance().user.lifePhoto;
			if(s!=null&&!s.equals("http://library.example/yuedu/library/null")){
				// MyThread reads url after it starts, so url must be set before start().
				url = LeReaderData.getInstance().user.lifePhoto;
				new MyThread().start();
			}else {
				if (LeReaderData.getInstance().user.getGender() ==1)
					cover_user_photo
							.setImageResource(R.drawable.face_boy);
				else
					cover_user_photo
							.setImageResource(R.drawable.face_girl);

			}

		} else if (LeReaderData.getInstance().user.getLoginStatus() == 0) {
			account.setText("登    录");
			nickName.setText("昵称");
			if (LeReaderData.getInstance().user.getGender() == 1)
				cover_user_photo.setImageResource(R.drawable.face_boy);
			else
				cover_user_photo.setImageResource(R.drawable.face_girl);
		}

	}

	public LeMessageHandler messageHandler = null;

	/**
	 * Creates the handler on first use and then reuses it, so every request and every reply parse
	 * in mHandler goes through one instance tied to mHandler.
	 */
	LeMessageHandler getMessageHandler() {
		if (messageHandler == null)
			messageHandler = new LeMessageHandler(mHandler);
		return messageHandler;
	}

	/**
	 * Handles results keyed by msg.what. Codes 114 to 119 parse a reply through getMessageHandler,
	 * store it on the user or in a static LeReaderData list, and then open LeFragControlActivity
	 * with the matching fragment id, so the opened page finds its data already in place. Code 109
	 * finishes a logout, 999 shows a downloaded avatar, 125 opens a page without data, and 126
	 * shows the prepared photo. Other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		// 当Handler被创建会关联到创建它的当前线程的消息队列，该类用于往消息队列发送消息
		// 消息队列中的消息由当前线程内部进行处理
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 114:
				Intent it=new Intent(getActivity(), LeFragControlActivity.class);
				LeFund fund = getMessageHandler().parseFoudMsg(msg);
				// The fund reply fills five user fields before the property page opens.
				LeReaderData.getInstance().user.setCoin(fund.getCoin());
				LeReaderData.getInstance().user.setAmount(fund.getAmount());
				LeReaderData.getInstance().user.setDaojulist(fund.getDaojulist());
				LeReaderData.getInstance().user.setPoints(fund.getPoints());
				LeReaderData.getInstance().user.setNumber(fund.getNumber());
				it.putExtra("flg", FragmentId.PROPERTY);
				startActivity(it);
				break;
			case 115:
				Intent intentpaydetail = new Intent(getActivity(), LeFragControlActivity.class);
				LeReaderData.paylist = getMessageHandler().parsePaydetailMsg(msg);
				intentpaydetail.putExtra("flg", FragmentId.PAYDETAIL);
				startActivity(intentpaydetail);
				break;
			case 116:
				Intent intentreward=new Intent(getActivity(), LeFragControlActivity.class);
				LeReaderData.rewardlist = getMessageHandler().parseRewardsMsg(msg);
				intentreward.putExtra("flg", FragmentId.REWARDS);
				startActivity(intentreward);
				break;
			case 117:
				Intent intent=new Intent(getActivity(), LeFragControlActivity.class);
				LeReaderData.commentlist = getMessageHandler()
						.parseCommentMsg(msg);
				intent.putExtra("flg", FragmentId.COMMENT);
				startActivity(intent);
				break;
			case 118:
				Intent intentconsume=new Intent(getActivity(), LeFragControlActivity.class);
				LeReaderData.consumelist = getMessageHandler()
						.parseConsumeMsg(msg);
				intentconsume.putExtra("flg", FragmentId.CONSUME);
				startActivity(intentconsume);
				break;
			case 119:
				Intent intentorder=new Intent(getActivity(), LeFragControlActivity.class);
				LeReaderData.orderlist = getMessageHandler()
						.parseOrderMsg(getActivity(),msg);
				intentorder.putExtra("flg", FragmentId.ORDER);
				startActivity(intentorder);
				break;
			case 109: // 注销
				Helper.toast(getActivity(), "注销成功！");
				account.setText("登    录");
				LeReaderData.getInstance().user.setLoginStatus(0);
				nickName.setText("昵称");
				break;
			case 999:
				Bitmap bit = (Bitmap) msg.obj;
				// decodeStream yields null for data it cannot decode, and the view may be gone; in
				// either case the current image stays.
				if (bit != null&&cover_user_photo!=null) {
					cover_user_photo.setImageBitmap(bit);
				}
				break;
			case 125:// 打开活动页面
				Intent intentCollect = new Intent(getActivity(), LeFragControlActivity.class);
				intentCollect.putExtra("flg", FragmentId.MYLOVE);
				startActivity(intentCollect);
				break;
			case 126:
				cover_user_photo.setImageBitmap(photo);
				Helper.toast(getActivity(), "上传成功");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Each of the six data entries follows one pattern: check login, then check the network, then
	 * send a request keyed by the user id. mHandler holds the cases that parse these replies and
	 * open the pages. A JSONException while sending is only printed, so no page opens.
	 */
	OnClickListener mylistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.fg_tv_myaccount) {
				if (LeReaderData.getInstance().user.isLogin()) {
					if (Helper.isNetworkConnected(getActivity())) {
						try {
							getMessageHandler().sendGetFundMsg(
									LeReaderData.getInstance().user
											.getUserid());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
							Helper.toast(getActivity(), "请检查网络！！！");	
					}
				} else {
					Helper.toast(getActivity(), "请先登录");
				}
			} else if (id == R.id.fg_tv_myresumer) {
				if (LeReaderData.getInstance().user.isLogin()) {
					if (Helper.isNetworkConnected(getActivity())) {
						try {
							getMessageHandler().sendGetConsumeMsg(
									LeReaderData.getInstance().user
											.getUserid());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
							Helper.toast(getActivity(), "请检查网络！！！");
					}
				} else {
					Helper.toast(getActivity(), "请先登录");
				}
			} else if(id==R.id.fg_myrecharge){
				if (LeReaderData.getInstance().user.isLogin()) {
					if (Helper.isNetworkConnected(getActivity())) {
						try {
							getMessageHandler().sendGetPayDetailMsg(
									LeReaderData.getInstance().user
											.getUserid());
						}catch(JSONException e) {
							e.printStackTrace();
						}
					} else {
							Helper.toast(getActivity(), "请检查网络！！！");
					}
				} else {
					Helper.toast(getActivity(), "请先登录");
				}
				
			}else if (id == R.id.fg_tv_myorder) {
				if (LeReaderData.getInstance().user.isLogin()){
					if (Helper.isNetworkConnected(getActivity())) {
						try {
							getMessageHandler().sendGetOrderMsg(
									LeReaderData.getInstance().user
											.getUserid());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
							Helper.toast(getActivity(), "请检查网络！！！");
					}
				}else {
					Helper.toast(getActivity(), "请先登录");
				}
			}else if (id == R.id.fg_myrewardsr) {
						if (LeReaderData.getInstance().user.isLogin()) {
							if (Helper.isNetworkConnected(getActivity())) {
								try {
									getMessageHandler().sendGetReWardMsg(
											LeReaderData.getInstance().user
													.getUserid());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Helper.toast(getActivity(), "请检查网络！！！");
							}
						} else {
							Helper.toast(getActivity(), "请先登录");
						}
			} else if (id == R.id.fg_mycomment) {
				if (LeReaderData.getInstance().user.isLogin()) {
					if (Helper.isNetworkConnected(getActivity())) {
						try {
							getMessageHandler().sendGetCommentMsg(
									LeReaderData.getInstance().user
											.getUserid());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
							Helper.toast(getActivity(), "请检查网络！！！");
					}
				} else {
					Helper.toast(getActivity(), "请先登录");
				}
			} else if (id == R.id.fg_setting) {

				// The field starts with the stored server address. On confirm, the shelf is
				// cleared first, then the new address is saved in the config store and set as
				// AppRootUrl; the toast asks for a restart so the setting takes effect.
				final EditText tx = new EditText(getActivity());
				tx.setText(LeReaderData.getInstance().shelfData.configDao.getsettingdata());
				new AlertDialog.Builder(getActivity())
						.setTitle("请输入服务器地址")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(tx)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										LeReaderData.getInstance().shelfData.clearShelf();
										String url = tx.getText().toString();
										LeReaderData.getInstance().shelfData.configDao.updatesettingdata(url);
										LeReaderData.getInstance().AppRootUrl = url;
										Helper.toast(getActivity(),
												"重启应用，新设置生效");
									}
								}).setNegativeButton("取消", null).show();

				} else if( id== R.id.fg_tyjkltext){
					if (LeReaderData.getInstance().user.isLogin()) {
						Intent intent = new Intent(getActivity(), LeFragControlActivity.class);
						intent.putExtra("flg", FragmentId.TYKJPAY);
						startActivity(intent);
					} else {
						Helper.toast(getActivity(), "请先登录");
					}
				} else {
					Helper.toast(getActivity(), "请先登录");
				}
		}

	};

	/**
	 * Reads the app label and versionName by parsing the app's own package file at its resource
	 * path. If that parse returns null, the dialog gets no icon, title or custom view.
	 */
	public class AboutDialog extends AlertDialog {
		public AboutDialog(Context context) {
			super(context);
			View view = getLayoutInflater().inflate(R.layout.le_about, null);
			String path = getActivity().getApplicationContext()
					.getPackageResourcePath();
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				String appName = pm.getApplicationLabel(appInfo).toString();
				String version = info.versionName;
				setIcon(R.drawable.fengqi_logo_100);
				setTitle(appName + "\r" + version);
				setView(view);
			}
		}
	}

	// 重新加载Fragment
	public void refresh() {
		this.onCreate(null);
	}

	/**
	 * Restarts the quiet-period countdown on every tap. Any pending task is cancelled first, so
	 * only the last tap of a burst posts a message.
	 */
	private void delay() {
		if (task != null) {
			task.cancel();
		}

		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				handler.sendMessage(message);
			}
		};
		delayTimer = new Timer();
		// Fires once after interval ms on the Timer's own thread, which is why it posts a message
		// instead of touching views.
		delayTimer.schedule(task, interval);
	}
	public String url = "";
	/**
	 * Drives the avatar flow by request code. Camera results go straight to the crop step, gallery
	 * results are decoded and uploaded, and crop results are saved and uploaded. Any result code
	 * other than 0 counts as success.
	 */
	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != NONE) {

			// This branch comes before the null check because the camera, given EXTRA_OUTPUT, may
			// return no intent; the picture is in temp.jpg instead.
			if (requestCode == PHOTOHRAPH) {
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}

			// Gallery and crop results both need the intent, so without one the method stops here.
			if (data == null) {
				return;
			}

			if (requestCode == PHOTOZOOM) {
				// The gallery URI is resolved to a file path and decoded. The bitmap is passed to
				// scaleBitmapTo with 1024 and later with 320, and the decoded bitmap is written as
				// photo_life.jpeg. lifePhoto points to the copy in DataPath only if that file
				// exists; otherwise it keeps the gallery path.
				Uri lifephotoUri = data.getData();
				LeReaderData.getInstance().user.lifePhoto = UploadingImg.getPath(getActivity(),lifephotoUri);
				Bitmap bitmap = BitmapFactory.decodeFile(LeReaderData.getInstance().user.lifePhoto);
				photo = UploadingImg.getinstance().scaleBitmapTo(bitmap,1024);
				UploadingImg.getinstance().saveBitmapToJpeg(bitmap,
						"photo_life.jpeg");
				if (new File(LeReaderData.getInstance().DataPath+"photo_life.jpeg").exists()){
					LeReaderData.getInstance().user.lifePhoto = LeReaderData.getInstance().DataPath+"photo_life.jpeg";
				}
				photo = UploadingImg.getinstance().scaleBitmapTo(photo, 320);
				getMessageHandler().sendUseImgMsg(LeReaderData.getInstance().user);
			}

			if (requestCode == PHOTORESOULT) {
				// startPhotoZoom sets return-data, so the crop returns its 128 by 128 bitmap
				// inside the extras under "data".
				Bundle extras = data.getExtras();
				if (extras != null) {
					photo = extras.getParcelable("data");
					File fImage = new File("/sdcard/dcim", "beijing.jpeg");
					try {
						// Writes the crop at JPEG quality 75 so it has a file URI. An IOException
						// is printed, and the flow goes on with the bitmap still in memory.
						FileOutputStream iStream = new FileOutputStream(fImage);
						photo.compress(Bitmap.CompressFormat.JPEG, 75, iStream);
						iStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Uri lifephotoUri = Uri.fromFile(fImage);
					LeReaderData.getInstance().user.lifePhoto = UploadingImg.getPath(getActivity(),lifephotoUri);
					LeReaderData.getInstance().user.lifePhoto = LeReaderData.getInstance().DataPath +"photo_life.jpeg" ;
					UploadingImg.getinstance().save(photo,getActivity(), LeMainFgActivity.self);
					getMessageHandler().sendUseImgMsg(LeReaderData.getInstance().user);
				}
			}

		}
	}

	/**
	 * Downloads the avatar off the main thread, where the platform forbids network access, and
	 * hands the bitmap to mHandler as message 999. It stops trying to connect after 5000 ms. Any
	 * exception is dropped and no message is sent, so the header keeps its current image.
	 */
	public class MyThread extends Thread {
		public void run() {
			// 这里是耗时的操作,比如网络请求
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

	/**
	 * Asks a crop activity for a square image: aspect 1 to 1, output 128 by 128 pixels, returned
	 * inside the result intent. The result comes back with request code PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置是否进行剪切
		intent.putExtra("crop", "true");
		// x y 的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 结果图片的 高 宽 比例
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		// 是否返回数据
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

}
