/*
 * Single activity that shows one of many account, search and reading screens in its fragment
 * container, chosen by the integer "flg" intent extra. onCreate reads the extras, then
 * initFragment creates the fragment and rewrites the shared HeadView title and buttons for that
 * screen. Fragments switch screens through changeFragment(int), which stores the id in num so the
 * back-key and header-button handling know what is showing. No replacement is put on the back
 * stack, so onKeyDown handles the back key by hand.
 */
package com.dormezo.reader.Interface;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.dormezo.pulltorefresh.library.PullToRefreshWebView;
import com.dormezo.reader.main.LeBookChapterFragment;
import com.dormezo.reader.main.LeBookSearchfragment;
import com.dormezo.reader.main.LeMainFgActivity;
import com.dormezo.reader.main.LeSearchDetailfragment;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.sliding.LeFeedBackFragment;
import com.dormezo.reader.sliding.LeFragmentAboutUs;
import com.dormezo.reader.usercenter.LeAuthorFragment;
import com.dormezo.reader.usercenter.LeCheckInfoFragment;
import com.dormezo.reader.usercenter.LeCommentFragment;
import com.dormezo.reader.usercenter.LeConsumeFragment;
import com.dormezo.reader.usercenter.LeFindPwdFragment;
import com.dormezo.reader.usercenter.LeFundfragment;
import com.dormezo.reader.usercenter.LeLoginFragment;
import com.dormezo.reader.usercenter.LeMyLoveFragment;
import com.dormezo.reader.usercenter.LeOrderFragment;
import com.dormezo.reader.usercenter.LePayDetailFragment;
import com.dormezo.reader.usercenter.LeRegisterByMobileFragment;
import com.dormezo.reader.usercenter.LeRegisterFragment;
import com.dormezo.reader.usercenter.LeResetInfoFragment;
import com.dormezo.reader.usercenter.LeResetPwdFragment;
import com.dormezo.reader.usercenter.LeRewardsFragment;
import com.dormezo.reader.usercenter.TykjListFragment;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.HeadView;
import com.dormezo.selfview.KeywordsFlow;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class LeFragControlActivity extends FragmentActivity implements
		LeFragmenInterface, HeadView.OnHeadViewListener {
	/**
	 * Set to the newest instance in onCreate and read by getInstance.
	 */
	public static LeFragControlActivity self;
	private FragmentManager fragmentManager;
	/**
	 * Header shared by every screen. Its settings carry over between initFragment calls, because
	 * each case changes only some properties.
	 */
	public HeadView headView;
	/**
	 * Id of the screen last requested. It stays 0 until onCreate reads "flg", and onKeyDown
	 * compares it with FragmentId.SEARCH.
	 */
	private int num = 0;
	private List<BookChapter> chapterlist;
	String bookName;
	public Dialog dialog;

	/**
	 * The left header button starts hidden, and only screens that need it make it visible. With no
	 * "flg" extra, num stays 0, matches no case, and the container stays empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(
				R.layout.le_fragmentactivity_frame, null);
		setContentView(view);
		self = this;
		headView = (HeadView) view.findViewById(R.id.topuser);
		headView.setVisibility(View.VISIBLE);
		headView.setOnHeadViewListener(this);
		headView.setBackgroundResource(com.buykj.paylib.R.color.bg_gray);
		headView.left.setVisibility(View.INVISIBLE);
		fragmentManager = getSupportFragmentManager();
		Intent intent = getIntent();
		num = intent.getIntExtra("flg", num);
		// Unchecked cast; the sender must put a serializable List of BookChapter under
		// "chapterlist", and null is stored when it is absent.
		chapterlist = (List<BookChapter>) intent.getSerializableExtra("chapterlist");
		bookName = intent.getStringExtra("bookname");
		initFragment(num);

	}

	/**
	 * Titles set here matter beyond display, because onButtonClick chooses the right button's
	 * action by comparing the title text.
	 */
	public void initFragment(int num) {
		switch (num) {
		case FragmentId.LOGIN:
			LeLoginFragment leLoginFragment = new LeLoginFragment();
			headView.title.setText("登录");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setText("注册");
			headView.right.setTextSize(15);
			changeFragment(leLoginFragment, true);
			break;
		case FragmentId.RESTPWD:
			LeResetPwdFragment leResetPwdFragment = new LeResetPwdFragment();
			headView.title.setText("修改密码");
			changeFragment(leResetPwdFragment, true);
			break;
		case FragmentId.CHECKINFO:
			LeCheckInfoFragment leCheckInfoFragment = new LeCheckInfoFragment();
			headView.title.setText("我的资料");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setBackgroundResource(R.drawable.usercenter_edit);
			changeFragment(leCheckInfoFragment, true);
			break;
		case FragmentId.FEEDBACK:
			LeFeedBackFragment leFeedBackFragment = new LeFeedBackFragment();
			headView.title.setText("意见反馈");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setVisibility(View.INVISIBLE);
			changeFragment(leFeedBackFragment, true);
			break;
		case FragmentId.REGSTER:
			LeRegisterFragment leRegisterFragment = new LeRegisterFragment();
			headView.title.setText("账号注册");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setVisibility(View.GONE);
			changeFragment(leRegisterFragment, true);
			break;
		case FragmentId.REGSTERBTMOBILE:
			LeRegisterByMobileFragment leRegisterByMobileFragment = new LeRegisterByMobileFragment();
			headView.title.setText("手机号注册");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setVisibility(View.GONE);
			changeFragment(leRegisterByMobileFragment, true);
			break;
		case FragmentId.FINDPWD:
			LeFindPwdFragment leFindPwdFragment = new LeFindPwdFragment();
			headView.title.setText("找回密码");
			changeFragment(leFindPwdFragment, true);
			break;
		case FragmentId.RESETINFO:
			// No header changes, so the previous screen's title and buttons remain.
			LeResetInfoFragment leResetInfoFragment = new LeResetInfoFragment();
			changeFragment(leResetInfoFragment, true);
			break;
		case FragmentId.SEARCH:
			LeBookSearchfragment leBookSearchfragment = new LeBookSearchfragment();
			// The header is hidden here, and no case sets it visible again; only onCreate does.
			headView.setVisibility(View.GONE);
			changeFragment(leBookSearchfragment, true);
			break;
		case FragmentId.SEARCHDETAIL:
			LeSearchDetailfragment leSearchDetailfragment = new LeSearchDetailfragment();
			// Both header buttons return to SEARCH. Title and visibility are left unchanged, so a
			// header hidden by SEARCH stays hidden.
			headView.left.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					changeFragment(FragmentId.SEARCH);
				}				
			});
			headView.right.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					changeFragment(FragmentId.SEARCH);
				}				
			});
			changeFragment(leSearchDetailfragment, true);
			break;
		case FragmentId.PROPERTY:
			LeFundfragment lepropertyfragment = new LeFundfragment();
			headView.title.setText("我的账户");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setVisibility(View.INVISIBLE);
			changeFragment(lepropertyfragment, true);
			break;
		case FragmentId.COMMENT:
			LeCommentFragment lecommentfragment = new LeCommentFragment();
			headView.title.setText("我的评论");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setVisibility(View.INVISIBLE);
			changeFragment(lecommentfragment, true);
			break;
		case FragmentId.REWARDS:
			LeRewardsFragment lerewardtfragment = new LeRewardsFragment();
			headView.title.setText("我的打赏");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setVisibility(View.INVISIBLE);
			changeFragment(lerewardtfragment, true);
			break;
		case FragmentId.PAYDETAIL:
			LePayDetailFragment lepayfragment = new LePayDetailFragment();
			headView.title.setText("充值记录");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setVisibility(View.VISIBLE);
			// LayoutParams sizes are in pixels, and this 45 by 45 size stays on the right button
			// for later screens.
			ViewGroup.LayoutParams lp = headView.right.getLayoutParams();
			lp.width=45;
			lp.height=45;
			headView.right.setLayoutParams(lp);
			headView.right.setBackgroundResource(R.drawable.recharge);
			changeFragment(lepayfragment, true);
			break;
		case FragmentId.CONSUME:
			LeConsumeFragment leconsumefragment = new LeConsumeFragment();
			headView.title.setText("消费记录");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setVisibility(View.INVISIBLE);
			changeFragment(leconsumefragment, true);
			break;
		case FragmentId.ORDER:
			LeOrderFragment leorderFragment = new LeOrderFragment();
			headView.title.setText("我的订单");
			headView.right.setVisibility(View.INVISIBLE);
			headView.left.setVisibility(View.VISIBLE);
			changeFragment(leorderFragment, true);
			break;
		case FragmentId.ABOUTUS:
			LeFragmentAboutUs aboutus = new LeFragmentAboutUs();
			headView.title.setText("关于我们");
			headView.left.setVisibility(View.VISIBLE);
			changeFragment(aboutus, true);
			break;
		case FragmentId.CHAPTER:
			LeBookChapterFragment bookchapter = new LeBookChapterFragment();
			LeBookChapterFragment.newInstance(chapterlist);
			// Falls back to 章节列表 when no "bookname" extra was passed.
			if(bookName==null){
				headView.title.setText("章节列表");
			}else{
				headView.title.setText(bookName);
			}
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setVisibility(View.INVISIBLE);
			changeFragment(bookchapter, true);
			break;
		case FragmentId.AUTHOR:
			LeAuthorFragment leAuthorFragment = new LeAuthorFragment();
			headView.title.setText("我是作者");
			headView.left.setVisibility(View.VISIBLE);
			changeFragment(leAuthorFragment, true);
			break;
		case FragmentId.TYKJPAY:
			TykjListFragment tykjPay=new TykjListFragment();
			headView.title.setText("话费充值");
			headView.left.setVisibility(View.VISIBLE);
			headView.right.setVisibility(View.INVISIBLE);
			changeFragment(tykjPay, true);
			break;
		case FragmentId.MYLOVE:
			LeMyLoveFragment myFragment=new LeMyLoveFragment();
			headView.title.setText("我的收藏");
			headView.left.setVisibility(View.VISIBLE);
			changeFragment(myFragment, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Every caller passes init true, so the transaction is never added to the back stack and Back
	 * cannot pop to the previous fragment.
	 */
	private void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragments, f);
		if (!init) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	@Override
	public void changeFragment(int num) {
		this.num = num;
		initFragment(num);
	}

	@Override
	public void onButtonClick(int buttonId) {
		if (buttonId == headView.left.getId()) {
			Intent intent = new Intent(LeFragControlActivity.this,
					LeMainFgActivity.class);
			startActivity(intent);
		} else if (buttonId == headView.right.getId()) 
		{
			if (headView.title.getText().equals("我的资料")) 
			{
				changeFragment(FragmentId.RESETINFO);
			}
			else if(headView.title.getText().equals("充值记录"))
			{
				changeFragment(FragmentId.TYKJPAY);
			}
			else
			{
				changeFragment(FragmentId.REGSTER);
			}

		}
	}

	/**
	 * When no instance was recorded, constructs one directly; that object has not run onCreate, so
	 * its headView and fragmentManager are null.
	 */
	public static LeFragControlActivity getInstance() {
		if (LeFragControlActivity.self == null) {
			LeFragControlActivity.self = new LeFragControlActivity();
		}
		return LeFragControlActivity.self;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the current layout holds the book detail web view, Back steps through its history
        // and, with none left, shows SEARCH. On SEARCH, one press restores the keyword views and a
        // press while they show returns to the main activity and finishes. Other screens get the
        // default behaviour.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
        {
		    // Found only while the current fragment's layout contains this view, which is how the
		    // detail page is detected.
		    PullToRefreshWebView mPullRefreshWebView = (PullToRefreshWebView)findViewById(R.id.fg_webview_bookdetail);
		    if(mPullRefreshWebView!=null)
		    {
		    	WebView mWebView=(WebView)mPullRefreshWebView.getRefreshableView();
		    	if(mWebView!=null && mWebView.canGoBack())
		    	{
		            mWebView.goBack();
		        	return true;
		    	}
		    	else
		    	{
					changeFragment(FragmentId.SEARCH);
		    		return true;
		    	}
		    }
	    	if(num==FragmentId.SEARCH)
	    	{
				LinearLayout todayWords_layout = (LinearLayout) findViewById(R.id.fg_daywords);
				KeywordsFlow keywordsFlow =(KeywordsFlow) findViewById(R.id.fg_keywordsflow);
				// Both views must exist in the SEARCH layout, since they are used without a null
				// check.
				if(todayWords_layout.isShown())
				{
			        Intent intent = new Intent(LeFragControlActivity.this, LeMainFgActivity.class);
				    startActivity(intent);
				    finish();
				    return true;
				}
				else
				{
					todayWords_layout.setVisibility(View.VISIBLE);
					keywordsFlow.setVisibility(View.VISIBLE);
					// Replaces the stored search results with an empty list.
					LeBook.lstsearchbook = new ArrayList<LeBook>();
					return true;
				}
	    	}
		}
        return super.onKeyDown(keyCode, event);
	}
	
	 /**
	  * Pause and resume are reported to Umeng's MobclickAgent for session statistics.
	  */
	 @Override
	     protected void onPause() {
	         super.onPause();
	         MobclickAgent.onPause(this);
	      }

	 @Override
	     protected void onResume() {
	         super.onResume();
	         MobclickAgent.onResume(this);
	     }
	 
	 

}
