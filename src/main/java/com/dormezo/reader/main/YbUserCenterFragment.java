/*
 * Drives the user center page of the reader: it shows the signed-in account and avatar, sends a
 * server request when an account row is tapped, and opens a detail page when the reply arrives.
 * Requests go out through one lazily built YbMessageHandler bound to mHandler. Replies come back
 * to mHandler on the main thread, which stores parsed results in YbReaderData and starts
 * YbFragControlActivity with a "flg" extra that picks the page. The avatar is chosen from the
 * gallery or taken with the camera and cropped; onActivityResult scales, saves and uploads it. A
 * background thread fetches a remote avatar, and a timer-based tap counter on the title reveals a
 * hidden server address setting.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormezo.reader.Interface.YbFragmentId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbFund;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.util.YbUploadingImg;
import com.dormezo.reader.view.YbCustomDialog;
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

/**
 * The fragment itself is the click listener registered for the help button in onCreateView, while
 * the account rows share mylistener instead.
 */
public class YbUserCenterFragment extends Fragment implements OnClickListener {
		public static YbFragControlActivity self;
		public FragmentManager fm;
	    private TextView nickName, account, setting;
	    private View view;
	    public CircularImage cover_user_photo;
	    LinearLayout user_layout;
	    TextView fg_sign_time;
	    //用于点击标题栏事件
	    private int count = 0;
	    /**
	     * Time in milliseconds of the previous title tap; a tap no more than interval (500 ms)
	     * after it extends the current run of taps instead of starting a new one.
	     */
	    private long firstTime = 0;
	    private long interval = 500;
	    public TextView onclicktv;
		
		/**
		 * NONE has the same value, 0, as the cancelled result code checked in onActivityResult;
		 * the other three are request codes that tell the camera, gallery and crop results apart.
		 */
		public static final int NONE = 0;
		public static final int PHOTOHRAPH = 1;// 拍照
		public static final int PHOTOZOOM = 2; // 缩放
		public static final int PHOTORESOULT = 3;// 结果
		public static final String IMAGE_UNSPECIFIED = "image/*";
		
		public YbMessageHandler messageHandler = null;
		
		public String url ="";
		/**
		 * Shared by the sign-in case, which resets it to the current time on each tap before
		 * reading year, month and day from it.
		 */
		Time t = new Time("GMT+8"); 
		int months;
		private int year;
		private int month;
		private int day;
		private Timer delayTimer;
		@SuppressLint("HandlerLeak")
		private Handler handler;
		private TimerTask task;
		
		/*
		 * 我的账户资料修改相关
		 */
		View.OnClickListener mylistener = new OnClickListener() {

			@Override
			public void onClick(View v) {
           
				// Every row checks the connection first and then login, so even the server address
				// entry and the pay page need a signed-in user with a network.
				int id=v.getId();
				if (!Helper.isNetworkConnected(getActivity())) {
					Helper.toast(getActivity(), "请检查网络！！！");
					return;
				}
				if (!YbReaderData.getInstance().user.isLogin()) {
					Helper.toast(getActivity(), "请先登录！！！");
					return;
				}
			    // Request cases only send a message; the page opens later, when mHandler receives
			    // the matching reply code.
			    switch (id) {
				case R.id.fg_tv_myaccount:
					try {
						getMessageHandler().sendGetFundMsg(
								YbReaderData.getInstance().user.getUserid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.fg_tv_myresumer:
					try {
						getMessageHandler().sendGetConsumeMsg(
								YbReaderData.getInstance().user.getUserid());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				case R.id.fg_mycomment:
					try {
						getMessageHandler().sendGetCommentMsg(
								YbReaderData.getInstance().user.getUserid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.fg_tv_myorder:
					try {
						getMessageHandler().sendGetOrderMsg(
								YbReaderData.getInstance().user.getUserid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.fg_myrewardsr:
					try {
						getMessageHandler().sendGetReWardMsg(
								YbReaderData.getInstance().user.getUserid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case R.id.fg_tyjkltext:
					Intent intent = new Intent(getActivity(),
							YbFragControlActivity.class);
					intent.putExtra("flg", YbFragmentId.TYKJPAY);
					startActivity(intent);
					break;
				case R.id.fg_sign_in:
					// 获取当前时间
					t.setToNow();
					year = t.year;
					// Time.month is zero based, so the request sends months = month + 1; a tap in
					// March reads month 2 and sends 3, with year and monthDay passed unchanged.
					month = t.month; // 当前月是 0-11
					day = t.monthDay;
					months = month+1;
					try {
						getMessageHandler().sendGetSingInMsg(YbReaderData.getInstance().user.getUserid(),
								year, months, day);
					}catch (JSONException e){
						e.printStackTrace();
					}
					break;
				case R.id.fg_setting:
					// The field is prefilled with the stored server address; confirming clears the
					// shelf, saves the text through configDao and sets AppRootUrl in memory, and
					// the toast asks the user to restart for the new setting.
					final EditText tx=new EditText(getActivity());
					tx.setText(YbReaderData.getInstance().shelfData.configDao.getsettingdata());
					new AlertDialog.Builder(getActivity()).setTitle("请输入服务器地址").setIcon(android.R.drawable.ic_dialog_info).setView(tx)
					     .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					    	 @Override
					            public void onClick(DialogInterface arg0, int arg1) {
									YbReaderData.getInstance().shelfData.clearShelf();
					                String url=tx.getText().toString();
					                YbReaderData.getInstance().shelfData.configDao.updatesettingdata(url);
					                YbReaderData.getInstance().AppRootUrl=url;
					                Helper.toast(getActivity(), "重启应用，新设置生效");
					            }
					        }).setNegativeButton("取消",null).show();
					break;
				default:
					break;
				}
			}
		};
		
		@Override
		@SuppressLint("HandlerLeak")
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.yb_fragment_user, container, false);
			
			fm=getActivity().getSupportFragmentManager();
	        //用户界面布局
			user_layout = (LinearLayout) view.findViewById(R.id.user_layout);
			////////////////////////////////////////////////////////////////////
			//点击标题栏显示相关内容
			// 判断两次点击的事件间隔
	        onclicktv = (TextView) view.findViewById(R.id.fg_click);
	        onclicktv.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	                // Tap times 0, 300, 650 and 900 ms give gaps of 300, 350 and 250, all within
	                // 500, so count goes 1, 2, 3, 4; a gap of 600 would reset it to 1.
	                long secondTime = System.currentTimeMillis();
	                if (secondTime - firstTime <= interval) {
	                    count++;
	                } else {
	                    count = 1;
	                }
	                delay();
	                firstTime = secondTime;
	            }
	        });
	        // Runs once per burst, interval ms after its last tap: one tap only prints, four or
	        // more show the setting row, and two or three do nothing; the burst's timer is
	        // cancelled and count reset to zero in every case.
	        handler = new Handler() {
	            public void handleMessage(Message msg) {
	                if (count == 1) {
	                    //单击事件
	                    System.out.println(count);
	                } else if (count >= 4) {
	                    //连续点击四次及以上
	            		Toast.makeText(getActivity(),"您连续点击"+count+"次，已为您打开开发设置选项", Toast.LENGTH_LONG).show();
	            		setting.setVisibility(View.VISIBLE);
	                }
	                delayTimer.cancel();
	                count = 0;
	                super.handleMessage(msg);
	            }
	        };
	        ////////////////////////////////////////////////////////////////////////
	        //头像设置
	        cover_user_photo = (CircularImage) view.findViewById(R.id.fg_cover_user_photo);
	        // Only the null case is handled here; onResume chooses the final image each time the
	        // page is shown.
	        if (YbReaderData.getInstance().user.lifePhoto == null) {
	        	cover_user_photo.setImageResource(R.drawable.by_head);
			}
	        cover_user_photo.setOnClickListener(new OnClickListener()  						                    	   
			{
        		@Override
                public void onClick(View v) {							
					if (YbReaderData.getInstance().user.isLogin()) {
						YbCustomDialog.Builder customBuilder = new YbCustomDialog.Builder(getActivity());
				        // The gallery pick comes back as PHOTOZOOM; the camera writes to temp.jpg
				        // at the external storage root, which onActivityResult reads back for
				        // cropping under PHOTOHRAPH.
				        customBuilder.setTitle("温馨提示").setMessage("亲！是现拍，还是从相册中取呢？").setNegativeButton("从相册", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                    Intent intent = new Intent(Intent.ACTION_PICK, null);
									intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTOZOOM);
				                    dialog.dismiss();
				                }
				            }).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	dialog.dismiss();
				                	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
									startActivityForResult(intent, PHOTOHRAPH);
				                }
				            });
				        YbCustomDialog dialog = customBuilder.create();
				        dialog.show();
					} else {
						Helper.toast(getActivity(), "请先登录");
					}	          	
                }
			});
	        /////////////////////////////////////////////////////////////////////////////////
	        nickName = (TextView) view.findViewById(R.id.fg_nicknameuser);
	        // Opens the profile page only for a signed-in user; a tap while logged out does
	        // nothing.
	        nickName.setOnClickListener(new OnClickListener() {
	        	
				@Override
				public void onClick(View arg0) {
					if (YbReaderData.getInstance().user.isLogin()) {
						Intent intent = new Intent(getActivity(),YbFragControlActivity.class);
						intent.putExtra("flg", YbFragmentId.CHECKINFO);
						startActivity(intent);
					}				
				}
			});
	        account = (TextView) view.findViewById(R.id.fg_account);
	        // Always opens the login page, which serves both to sign in and to switch accounts,
	        // matching the label set in onResume.
	        account.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							YbFragControlActivity.class);
					intent.putExtra("flg", YbFragmentId.LOGIN);
					startActivity(intent);
				}
			});
	        /***************************************************
	         *添加我的账户，充值记录  
	         */
	        setting=(TextView) view.findViewById(R.id.fg_setting);
	        // The server address entry stays hidden until four quick taps on the title.
	        setting.setVisibility(View.GONE);
	        setting.setOnClickListener(mylistener);
	        RelativeLayout myaccount = (RelativeLayout) view.findViewById(R.id.fg_tv_myaccount);
	        myaccount.setOnClickListener(mylistener);

	        TextView myresume = (TextView) view.findViewById(R.id.fg_tv_myresumer);
	        myresume.setOnClickListener(mylistener);
	        
	        TextView mycomment = (TextView) view.findViewById(R.id.fg_mycomment);
	        mycomment.setOnClickListener(mylistener);
	        //点击我的订单
	        TextView myorder = (TextView) view.findViewById(R.id.fg_tv_myorder);
	        myorder.setOnClickListener(mylistener);
	      //点击我的打赏
	        TextView myrewards = (TextView) view.findViewById(R.id.fg_myrewardsr);
	        myrewards.setOnClickListener(mylistener);
	        RelativeLayout tyktext = (RelativeLayout) view.findViewById(R.id.fg_tyjkltext);
	        tyktext.setOnClickListener(mylistener);
	        //签到
	      //签到记录
	        RelativeLayout fg_sign_in = (RelativeLayout) view.findViewById(R.id.fg_sign_in);
	        fg_sign_in.setOnClickListener(mylistener);
	        // The help button is routed to this fragment's own onClick.
	        view.findViewById(R.id.help_btn).setOnClickListener(this);
	        
	        return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Refreshed on every resume so a login or a new avatar from another page shows up when
			// the user returns.
			if (YbReaderData.getInstance().user.isLogin()) {
				account.setText("切换账号");
				String name=YbReaderData.getInstance().user.getAccount();
				nickName.setText(name);
				String s = YbReaderData.getInstance().user.lifePhoto;
				// A null photo or the server's null-suffixed photo address both fall back to the
				// bundled default head.
				if (s == null 
						|| s.equals("http://www.reader-host.example/reading/library/null")) {
	        		cover_user_photo.setImageResource(R.drawable.by_head);
	        	} else {	        	
			        // 异步显示头像
					url=YbReaderData.getInstance().user.lifePhoto;
	        		// MyThread reads the url field, so the field must be assigned before the
	        		// thread starts; the decoded bitmap comes back to mHandler with what set to
	        		// 999.
	        		new MyThread().start();
	        	}
			} else if(YbReaderData.getInstance().user.getLoginStatus()==0){
				account.setText("登    录");
				nickName.setText("昵称");
				cover_user_photo.setImageResource(R.drawable.by_head);
			}
		}
		
		
		/**
		 * Builds the YbMessageHandler on first use and reuses it, so every request and parse in
		 * this fragment goes through one instance tied to mHandler.
		 */
		YbMessageHandler getMessageHandler() {
			if (messageHandler == null) {
				messageHandler = new YbMessageHandler(mHandler);
			}
			return messageHandler;
		}
		
		/*消息处理机制*/
		@SuppressLint("HandlerLeak")
		public Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {	
				// A reply whose obj is the string "error" or "exception" only shows the server
				// toast and returns before the switch, so no page opens and super is not called.
				if("error".equals(msg.obj) || "exception".equals(msg.obj)){
					Helper.toast(getActivity(), "服务器闹情绪了，休息一下吧！");
				      return;
				}
				switch (msg.what) {
				case 999:
					// The bitmap is null when the stream could not be decoded, and the view is
					// checked in case the reply arrives before onCreateView has run.
					Bitmap bit = (Bitmap) msg.obj;
					if(bit != null){
						if(cover_user_photo!=null){
							cover_user_photo.setImageBitmap(bit);
						}
						
					}
					break;
				// Each reply stores its parsed data in YbReaderData before the page starts, so the
				// page can read it there.
				case YbMessageHandler.SENDGETFUNDMSG:
					Intent it = new Intent(getActivity(),
							YbFragControlActivity.class);
					YbFund fund = getMessageHandler().parseFoudMsg(msg);
					// The fund reply's coin, daojulist and number are copied onto the user object
					// before the PROPERTY page opens.
					YbReaderData.getInstance().user.setCoin(fund.getCoin());
					YbReaderData.getInstance().user.setDaojulist(fund.getDaojulist());
					YbReaderData.getInstance().user.setNumber(fund.getNumber());
					it.putExtra("flg", YbFragmentId.PROPERTY);
					startActivity(it);
					break;
				case YbMessageHandler.SENDGETPAYDETAIL:
					Intent intentpaydetail = new Intent(getActivity(),
							YbFragControlActivity.class);
					YbReaderData.paylist = getMessageHandler()
							.parsePaydetailMsg(msg);
					intentpaydetail.putExtra("flg", YbFragmentId.PAYDETAIL);
					startActivity(intentpaydetail);
					break;
				case YbMessageHandler.SENDGETCOMMENT:
					Intent intent = new Intent(getActivity(),
							YbFragControlActivity.class);
					YbReaderData.commentlist = getMessageHandler()
							.parseCommentMsg(msg);
					intent.putExtra("flg", YbFragmentId.COMMENT);
					startActivity(intent);
					break;
				case YbMessageHandler.SENDGETORDER:
					Intent intentorder = new Intent(getActivity(),
							YbFragControlActivity.class);
					YbReaderData.orderlist = getMessageHandler()
							.parseOrderMsg(getActivity(), msg);
					intentorder.putExtra("flg", YbFragmentId.ORDER);
					startActivity(intentorder);
					break;
				case YbMessageHandler.SENDGETREWARDS:
					Intent intentreward = new Intent(getActivity(),
							YbFragControlActivity.class);
					YbReaderData.rewardlist = getMessageHandler()
							.parseRewardsMsg(msg);
					intentreward.putExtra("flg", YbFragmentId.REWARDS);
					startActivity(intentreward);
					break;
				case YbMessageHandler.SENDGETCONSUME:
					Intent intentconsume = new Intent(getActivity(),
							YbFragControlActivity.class);
					YbReaderData.consumelist = getMessageHandler()
							.parseConsumeMsg(msg);
					intentconsume.putExtra("flg", YbFragmentId.CONSUME);
					startActivity(intentconsume);
					break;
				case YbMessageHandler.SENDUSERIMGM:
					// photo is the bitmap onActivityResult prepared before uploading: the
					// 320-scaled gallery image or the 128-pixel crop.
					cover_user_photo.setImageBitmap(photo);
					Helper.toast(getActivity(), "上传成功");
					break;
				case YbMessageHandler.GETCOLLECT:
					// This reply opens the MYLOVE page without storing any parsed data here.
					Intent intentCollect = new Intent(getActivity(),YbFragControlActivity.class);
					intentCollect.putExtra("flg", YbFragmentId.MYLOVE);
					startActivity(intentCollect);
					break;
				case YbMessageHandler.GETSINGINMSG:
					//加载签到明细
					YbReaderData.singinList=getMessageHandler().parseSingdetailMsg(msg);
					Intent in = new Intent(getActivity(),YbFragControlActivity.class);
					in.putExtra("flg", YbFragmentId.SINGIN);
					startActivity(in);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		/**
		 * Each tap cancels the pending task and schedules a new one interval ms later on a fresh
		 * Timer, so only the last tap of a burst posts a message.
		 */
		private void delay() {  
	        if (task != null) {  
	            task.cancel();  
	        }  
	  
	        task = new TimerTask() {  
	            @Override  
	            public void run() {  
	                // The message carries nothing; the handler reads the shared count field rather
	                // than message fields.
	                Message message = new Message();
	                handler.sendMessage(message);  
	            }  
	        };  
	        delayTimer = new Timer();  
	        delayTimer.schedule(task, interval);  
	    }  
	    
		//关于LERADER的弹出窗口
		public class AboutDialog extends AlertDialog {
			public AboutDialog(Context context) {
				super(context);
				View view = getLayoutInflater().inflate(R.layout.yb_about, null);
				
				String path = getActivity().getApplicationContext().getPackageResourcePath();
	            PackageManager pm = getActivity().getPackageManager();
	            // Reads the app's own installed archive through getPackageArchiveInfo to get its
	            // label and versionName.
	            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
				
				if (info != null) {
		            ApplicationInfo appInfo = info.applicationInfo;
		            String appName = pm.getApplicationLabel(appInfo).toString();
		            String version = info.versionName;
					setIcon(R.drawable.yb_lereader);
					// The name and version are joined with a carriage return; when info is null
					// the dialog is left with no icon, title or custom view.
					setTitle(appName + "\r" + version);
					setView(view);
				}
			}
		}
		
		/**
		 * Calls the fragment's onCreate with no saved state; onCreateView is not run by this call,
		 * so the views built there stay as they are.
		 */
		public void refresh() {
			onCreate(null);
		}
		
		//头像设置
		Bitmap photo;
		@SuppressLint("SdCardPath")
		@Override
		public void onActivityResult(int requestCode,int resultCode, Intent data) {
			// A result code of 0 is the cancelled value, so a cancelled camera, gallery or crop
			// result ends here.
			if (resultCode == NONE)
				return;
			// The crop is started before the null check on data, because a camera result written
			// to EXTRA_OUTPUT may come back with no Intent.
			if (requestCode == PHOTOHRAPH) {
				// 设置文件保存路径
				File picture = new File(Environment
						.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data == null)
				return;
			// For a gallery pick, lifePhoto first holds the resolved file path, which is decoded
			// from disk.
			if (requestCode == PHOTOZOOM) {

				Uri lifephotoUri = data.getData();

				YbReaderData.getInstance().user.lifePhoto = YbUploadingImg
						.getPath(getActivity(), lifephotoUri);
				
				Bitmap bitmap = BitmapFactory.decodeFile(YbReaderData
						.getInstance().user.lifePhoto);

				// photo is scaled to 1024 and later to 320, while saveBitmapToJpeg writes the
				// unscaled decoded bitmap.
				photo = YbUploadingImg.getinstance().scaleBitmapTo(bitmap,
						1024);
				// 将图片写到sd卡上
				YbUploadingImg.getinstance().saveBitmapToJpeg(bitmap,
						"photo_life.jpeg");
				// 写到sd卡上验证是否失败
				File file = new File(YbReaderData.getInstance().DataPath
						+ "photo_life.jpeg");
				// lifePhoto points at the DataPath copy only when that file exists; otherwise it
				// keeps the gallery path.
				if (file.exists()) {
					YbReaderData.getInstance().user.lifePhoto = YbReaderData.getInstance().DataPath
							+ "photo_life.jpeg";
				}
				// 将图片缩小到320
				photo = YbUploadingImg.getinstance().scaleBitmapTo(photo,
						320);
				//发送到服务器
				getMessageHandler().sendUseImgMsg(YbReaderData.getInstance().user);
			}
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// With return-data set in startPhotoZoom, the crop returns its bitmap in the
					// "data" extra rather than in a file.
					photo = extras.getParcelable("data");

					File fImage = new File("/sdcard/dcim","beijing.jpeg");
					FileOutputStream iStream;
					try {
						iStream = new FileOutputStream(fImage);
						// The crop is written as a JPEG at quality 75, and lifePhoto is then
						// resolved from that file's Uri.
						photo.compress(Bitmap.CompressFormat.JPEG, 75,
								iStream);// 将图片压缩到流中
						iStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Uri lifephotoUri = Uri.fromFile(fImage);

					YbReaderData.getInstance().user.lifePhoto = YbUploadingImg
							.getPath(getActivity(), lifephotoUri);
					// 将生活照存在本地
					YbUploadingImg.getinstance().save(photo,getActivity(), YbMainFgActivity.self);
					//发送到服务器
					getMessageHandler().sendUseImgMsg(YbReaderData.getInstance().user);
				}
			}
		}

		/**
		 * 
		 * 调用系统图片剪裁 startPhotoZoom
		 * 
		 */
		public void startPhotoZoom(Uri uri) {
			// Asks for a 1:1 crop scaled to 128 by 128 pixels, whose result returns to
			// onActivityResult as PHOTORESOULT.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 128);
			intent.putExtra("outputY", 128);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTORESOULT);
		}
		public class MyThread extends Thread{
			public void run(){
				try{
					URL mImageUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection)mImageUrl.openConnection();
					// Only the connect step is limited, to 5000 ms; any exception is caught and no
					// message is posted, so the avatar already shown stays.
					conn.setConnectTimeout(5000);
					InputStream inputStream = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what=999;
				    mHandler.sendMessage(msg);
				}catch (Exception e){
					
				}
			}
		}
		@Override
		public void onClick(View arg0) {
			// Both cases start YbFragControlActivity and differ only in the "flg" page id they
			// pass.
			switch (arg0.getId()) {
			// 登录界面
			case R.id.login_btn:
				Intent in = new Intent(getActivity(),
						YbFragControlActivity.class);
				in.putExtra("flg", YbFragmentId.LOGIN);
				startActivity(in);
				break;
			case R.id.help_btn:
				Intent intent = new Intent(getActivity(),
						YbFragControlActivity.class);
				intent.putExtra("flg", YbFragmentId.HELPCENTER);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
}
