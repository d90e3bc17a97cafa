/*
 * Full-screen web payment page. onCreate reads the "postData" and "url" extras and builds a
 * coloured title bar with a close button over a WebView. It wraps the data as a form body and
 * POSTs it to the url. Back steps through the web history, and taps outside the window are
 * consumed. finish wakes one thread waiting on AiPayTask.sLock, so whichever thread is blocked
 * there resumes each time this page closes.
 */
package com.jalnovia.whf.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class AiPayActivity extends Activity {
	
    private String postData;
	private String url ="";
	boolean loadFinished = false;
	WebView webView;
	private ProgressDialog progressDialog;
	ImageButton closeButton;
	
	/**
	 * Reuses the existing dialog if there is one; does nothing when the window is missing or the
	 * activity is already finishing.
	 */
	public final void showProgress(){
		if(getWindow() != null &&  !isFinishing()){
			if(progressDialog == null){
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("加载中...");
			}
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Clears the reference after dismissing, so the next showProgress builds a fresh dialog.
	 */
	public final void hideProgress(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * @see android.app.Activity#finish()
	 */
	public void finish() {
		// 通知在 AiPayTask.sLock 上等待的线程
		synchronized (AiPayTask.sLock) {
			try {
				// notify must run while holding the monitor, hence the synchronized block; without
				// it Java throws IllegalMonitorStateException. Only one waiting thread is woken.
				AiPayTask.sLock.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.finish();
	}
	
	public void onBackPressed()
	  {
	    // Back first steps back through the page history and leaves the activity only when there
	    // is no earlier page.
	    if (this.webView.canGoBack())
	      this.webView.goBack();
	    else
	      super.onBackPressed();
	  }

	protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);

	    this.postData = getIntent().getStringExtra("postData");
	    this.url = getIntent().getStringExtra("url");
	    
	    RelativeLayout main = new RelativeLayout(this);
	    main.setBackgroundColor(Color.parseColor("#F2F2F2"));
	    
	    this.webView = new WebView(this);
	    RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    // The 120-pixel top margin leaves room for the title bar. The title is added after the
	    // WebView, so it draws on top.
	    layoutParams.setMargins(0, 120, 0, 0);
	    this.webView.setLayoutParams(layoutParams);
	    
	    main.addView(this.webView);

	   
	    this.webView.getSettings().setDefaultTextEncodingName("UTF-8");   
	    this.webView.getSettings().setJavaScriptEnabled(true);
	    this.webView.getSettings().setSavePassword(false);
	    this.webView.setOnLongClickListener(new LongClickListener(this));
	    this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    this.webView.getSettings().setSupportZoom(false);
	    this.webView.getSettings().setBuiltInZoomControls(true);
	    this.webView.getSettings().setAllowFileAccess(false);
		this.webView.setWebChromeClient(new ChromeClient(this));
	    this.webView.setWebViewClient(new WebViewClient2(this));
	    RelativeLayout.LayoutParams layoutTitle=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    RelativeLayout.LayoutParams layoutClose=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    RelativeLayout.LayoutParams layoutText=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    layoutText.addRule(RelativeLayout.CENTER_IN_PARENT);
	    layoutClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout title = new RelativeLayout(this);
		title.setBackgroundColor(Color.parseColor("#3e4a5c"));
		title.setLayoutParams(layoutTitle);
		this.closeButton=new ImageButton(this);
		this.closeButton.setBackgroundColor(Color.TRANSPARENT);
		// Loads the close icon from a classpath resource bundled with the SDK; if that resource is
		// missing, the platform's own close icon is used instead.
		InputStream is=this.getClass().getClassLoader().getResourceAsStream("com/jalnovia/whf/sdk/ic_close_cancel.png");
		if(is!=null)this.closeButton.setImageBitmap(BitmapFactory.decodeStream(is));
		else this.closeButton.setImageDrawable(this.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
		this.closeButton.setLayoutParams(layoutClose);
		this.closeButton.setOnClickListener(new CloseClickListener(this));
		TextView textView=new TextView(this);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);
		textView.setText("话费购安全消费");
		textView.setLayoutParams(layoutText);
		title.addView(textView);
		
	    title.addView(this.closeButton);
	    main.addView(title);
	   // For an extra "abc", the body becomes "requestPacket=abc&clientType=Android". A missing
	   // extra concatenates as "null".
	   this.postData="requestPacket="+this.postData;

	    this.postData+="&clientType=Android";
	    
	    this.getWindow().getDecorView().setBackgroundColor(android.R.color.transparent);  
	    setContentView(main);
	    // The url must already be set, because the page is only requested here, once, after the
	    // layout is in place.
	    this.webView.postUrl(this.url, EncodingUtils.getBytes(this.postData, "BASE64"));  
	    this.webView.setBackgroundColor(android.R.color.transparent);
	  }

		/**
		 * Key-down for Back returns false instead of going to the default handler; all other keys
		 * go to the default.
		 */
		public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent){
		  	if (paramInt == KeyEvent.KEYCODE_BACK)
		  		return false;
		   	else
		   		return super.onKeyDown(paramInt, paramKeyEvent);
		  }

	    /**
	     * When the activity is being recreated from saved state, it closes at once rather than
	     * reposting the payment, and finish still wakes the waiting thread.
	     */
	    protected void onRestoreInstanceState(Bundle savedInstanceState){
		    finish();
		    super.onRestoreInstanceState(savedInstanceState);
		}

	    /**
	     * Action 0 is ACTION_DOWN. With a slop of 16 and a window 720 wide, a tap at x=740 exceeds
	     * 736, so it is consumed as an outside touch.
	     */
	    public boolean onTouchEvent(MotionEvent event)
	    {
	      if (event.getAction() == 0)
	      {
	        int x = (int)event.getX();
	        int y = (int)event.getY();
	        int sh = ViewConfiguration.get(this).getScaledWindowTouchSlop();
	        View decorView = getWindow().getDecorView();
	        // 点击窗口外部时消费该事件
	        if ((x < -sh) || (y < -sh) || (x > decorView.getWidth() + sh) || (y > decorView.getHeight() + sh))
	        {
	          // Returning true keeps an outside tap from reaching the default handling.
	          return true;
	        }
	      }
	      return super.onTouchEvent(event);
	    }
	}
