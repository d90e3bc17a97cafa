/*
 * A Fragment that runs book search for the reader: a search box, a voice search button, a row of
 * recommended-title keyword chips, a grid of up to six recommended covers, a result list and a
 * WebView for book detail pages. Requests go out through YbMessageHandler, and every reply comes
 * back as a Message to mHandler, which fills the static lists YbBook.lstsearchbook and
 * YbBook.lstrecommendBook and refreshes the views. onResume asks for recommendations when none are
 * held; once they arrive, inihead binds all widgets and listeners. The two adapters read those
 * static lists directly, so a list must be replaced before notifyDataSetChanged is called.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dormezo.reader.Interface.YbBookSupplyerId;
import com.dormezo.reader.Interface.YbJavaScriptHandler;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.util.YbImageDownLoader;
import com.dormezo.reader.view.CustomProgressDialog;
import com.dormezo.reader.view.SelfTextView;
import com.dormezo.reader.view.XCFlowLayout;
import com.dormezo.reader.yueshu.R;
import com.dormezo.selfview.KeywordsFlow;
import com.dormezo.util.Helper;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class YbBookSearchfragment extends Fragment {
	/**
	 * Gives each keyword chip its random text colour in inihead.
	 */
	private Random random = new Random();
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 123;
	private ImageView ivDeleteText;
	private Button button;
	public XCFlowLayout keywordsFlow;
	public ImageButton voiceBtn;
	public String url;
	CustomProgressDialog dialog = null;
	private ListView myListView;
	public EditText etSearch;
	LinearLayout listLayout;
	private View view;
	private String keywords;
	RadioButton book_store, book_search;
	public static WebView mWebView;
	public BookAdapter mAdapter;
	private Bitmap bitmap;
	YbImageDownLoader mImagedownLoader = null;
	public YbMessageHandler messageHandler = null;

	static YbBookSearchfragment self;
	/**
	 * True only from onCreateView until the page first reports 100% progress; it makes sure
	 * network images are unblocked just once.
	 */
	boolean blockLoadingNetworkImage = false;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply ends a wait, so the progress dialog is closed before the message is
			// examined, whatever its kind.
			if (dialog != null)
				dialog.dismiss();
			// A failure is reported as the string "error" or "exception" in obj whatever the what
			// code is, so this check runs before the switch.
			if (msg.obj.equals("error") || msg.obj.equals("exception")) {

				Helper.toast(getActivity(), "服务器闹情绪了，休息一下吧！");
				view.findViewById(R.id.yb_search_bg).setVisibility(View.VISIBLE);
				if (msg.arg1 == YbMessageHandler.SENDGETRECOMMED)
					inihead(); // the search box works without the recommended books
			} else {
				switch (msg.what) {
				case 204:
					YbBook sbook = (YbBook) msg.obj;
					YbReaderData.getInstance().shelfData.openBook(getActivity(), sbook);
					break;
				case 203:
					YbBook wobook = (YbBook) msg.obj;
					// Books with classify 4 are added to the shelf; all others open as an online
					// sample read.
					if (wobook.getClassify() == 4) {
						YbReaderData.getInstance().shelfData.addBookToShelfFrom(getActivity(), wobook);
					} else {
						YbReaderData.getInstance().shelfData.SampleReadOnline(getActivity(), wobook);
					}
					break;
				case 202:
					YbBook offlinebook = (YbBook) msg.obj;

					// When the shelf already holds a book with the same id, that shelf copy is
					// read instead of the incoming object, so the shelf's own state is used.
					YbBook book = YbReaderData.getInstance().shelfData.getBookById(offlinebook.getBookId());
					if (book != null)
						offlinebook = book;

					YbReaderData.getInstance().shelfData.ReadBookNow(getActivity(), offlinebook);
					break;

				case 2:
				
					try {
						// Sent from onActivityResult with the recognised phrase: it starts a
						// search and shows the phrase in the box, as if it had been typed.
						getMessageHandler().sendGetBookSeachListMsg((String) msg.obj);
						etSearch.setText((String) msg.obj);
						
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				
				case 100: {
					String imgUrl = (String) msg.obj;
					if (imgUrl != null && imgUrl.length() > 0) {
						// Cover ImageViews are tagged with their image URL, so the view for a
						// finished download is found by tag, first in the result list and then in
						// the whole layout (the recommendation grid).
						ImageView imgView = (ImageView) myListView.findViewWithTag(imgUrl);
						if (imgView == null)
							imgView = (ImageView) view.findViewWithTag(imgUrl);
						if (imgView != null) {
							bitmap = mImagedownLoader.showCacheBitmap(imgUrl);
							if (bitmap != null)
								imgView.setImageBitmap(bitmap);
						}
					}
					break;
				}
				case YbMessageHandler.BookSearchList:

					YbBook.lstsearchbook = getMessageHandler().parseGetBookList(msg);
					// An empty result with no network means the search could not reach the server,
					// so the background error view is shown in place of an empty list.
					if(YbBook.lstsearchbook.size()==0 && !Helper.isNetworkConnected(getActivity())){
						view.findViewById(R.id.yb_search_bg).setVisibility(View.VISIBLE);
					}
					mAdapter.notifyDataSetChanged();
					break;
				case YbMessageHandler.SENDGETRECOMMED:
					YbBook.lstrecommendBook = getMessageHandler().parseRecommendBook(msg);
					int n = YbBook.lstrecommendBook.size();
					// The array is sized to the whole list, but only slots 6 and up are filled,
					// because the first six books go to the cover grid. For example, with 10 books
					// slots 6 to 9 hold names and 0 to 5 stay null, which inihead never reads.
					YbReaderData.getInstance().strbook = new String[n];
					for (int i = 6; i < n; i++) {
						YbReaderData.getInstance().strbook[i] = YbBook.lstrecommendBook.get(i).getName();
					}
					inihead();
					break;
				}
			}
		
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.yb_fragment_search, container, false);

		mWebView = (WebView) view.findViewById(R.id.le_book_search);

		mWebView.getSettings().setAllowFileAccess(true);

		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);

		// Images stay blocked while the page loads so text appears first; onProgressChanged lifts
		// the block at 100%.
		mWebView.getSettings().setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Page script sees the YbJavaScriptHandler under the name LeHandler, and that object is
		// given mHandler and the activity.
		mWebView.addJavascriptInterface(new YbJavaScriptHandler(mHandler, getActivity()), "LeHandler");
		if (mWebView != null) {
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {

					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {

					// Ends the wait shown by the list-item and cover click listeners, which create
					// the dialog before loading a detail URL.
					if (dialog.isShowing())
						dialog.dismiss();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

					super.onReceivedError(view, errorCode, description, failingUrl);
					// Not loaded again at once (it would fail again, in a loop).
					YbBookSearchfragment.this.view.findViewById(R.id.yb_search_bg).setVisibility(View.VISIBLE);
				}

			});
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {

					// When progress first reaches 100, network images are allowed again and the
					// flag is cleared, so later page loads do not change the setting.
					if (progress >= 100) {
						if (blockLoadingNetworkImage) {
							mWebView.getSettings().setBlockNetworkImage(false);
							blockLoadingNetworkImage = false;
						}
					}
				}

				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					// WebView holds the page's script until the JsResult is settled. The dialog
					// cannot be cancelled, so OK is the only way out and confirm() always runs.
					new AlertDialog.Builder(getActivity()).setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();
					return true;
				}

				@Override
				public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
					// Confirm maps to result.confirm() and cancel to result.cancel(), so the
					// page's confirm() call returns true or false to match.
					new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							result.confirm();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							result.cancel();
						}
					}).create().show();
					return true;
				}
			});
		}

		return view;
	}

	/**
	 * Does nothing once mWebView has not been set, that is, before onCreateView.
	 */
	public void loadUrl(String url) {
		if (mWebView != null)
			mWebView.loadUrl(url);

	}

	/**
	 * Binds every search widget and its listener, fills the keyword chips and the cover grid from
	 * the data held now. It runs after recommendations arrive or fail, and on resume, so each run
	 * adds fresh listeners and adapters and clears the chips before refilling them.
	 */
	private void inihead() {
		ivDeleteText = (ImageView) view.findViewById(R.id.fg_ivDeleteText);
		etSearch = (EditText) view.findViewById(R.id.fg_etSearch);
		button = (Button) view.findViewById(R.id.fg_btnSearch);
		
		view.findViewById(R.id.yb_search_bg).setVisibility(View.GONE);
		voiceBtn = (ImageButton) view.findViewById(R.id.voice_search);
		// Starts free-form speech recognition through the activity with request code 123, the code
		// that onActivityResult checks. When no recogniser is installed, a dialog tells the user
		// to install a voice search app.
		voiceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					 Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"请开始说话");
			            getActivity().startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);				
				}
	            catch (ActivityNotFoundException e)
	            {
	                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
	                    builder.setTitle("语音识别");
	                    builder.setMessage("您的手机暂不支持语音搜索功能，点击确定下载安装Google语音搜索软件。您也可以在各应用商店搜索“语音搜索”进行下载安装。");
	                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
	                    {
	                        @Override
	                        public void onClick(DialogInterface arg0, int arg1)
	                        {
	                        }
	                    });
	                    builder.setNegativeButton("取消", null);
	                
	                    builder.show();
	            }
			}
		});
		// The daily-words panel is shown only when no search results are held, so coming back to
		// the fragment keeps any earlier results in view.
		if (YbBook.lstsearchbook == null || YbBook.lstsearchbook.size() == 0) {
			view.findViewById(R.id.fg_daywords).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.fg_daywords).setVisibility(View.GONE);
			view.findViewById(R.id.yb_search_bg).setVisibility(View.GONE);
		}

		// Only afterTextChanged is used: the clear icon shows whenever the box holds any text and
		// hides when it is empty.
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		ivDeleteText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				etSearch.setText("");

			}
		});
		// Switches the screen to the list view before searching, so the reply from the server has
		// somewhere to appear.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				view.findViewById(R.id.fg_daywords).setVisibility(View.GONE);
				view.findViewById(R.id.yb_search_bg).setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				myListView.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.VISIBLE);
				// The request is sent only with a network. Without one, a toast and the background
				// error view are shown and no dialog is opened.
				if (Helper.isNetworkConnected(getActivity())) {

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

					keywords = etSearch.getText().toString();
					try {
						getMessageHandler().sendGetBookSeachListMsg(keywords);
						etSearch.setText(keywords);
					} catch (Exception e) {

						e.printStackTrace();
					}
					// The dialog is opened after the request is sent and closed by mHandler when
					// any reply comes back.
					dialog = new CustomProgressDialog(getActivity(), "正在加载中", R.anim.frame2);
					dialog.show();
				} else {
					Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					view.findViewById(R.id.yb_search_bg).setVisibility(View.VISIBLE);
				}
			}
		});
		book_store = (RadioButton) getActivity().findViewById(R.id.bookstore);
		book_search = (RadioButton) getActivity().findViewById(R.id.lastbook);
		listLayout = (LinearLayout) view.findViewById(R.id.listView_layout);
		myListView = (ListView) view.findViewById(R.id.fg_myexam_listview);
		mAdapter = new BookAdapter();
		myListView.setAdapter(mAdapter);
		// A tap stores the list position in searchbookid and opens that book's detail page in the
		// WebView in place of the list.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				YbReaderData.getInstance().searchbookid = position;
				int bookId = YbBook.lstsearchbook.get(position).getBookId();
				// For example, bookId 42 gives bookStoreUrl followed by
				// index?model=mfront_book&action=bookdetail&bookId=42.
				String url = YbReaderData.getInstance().bookStoreUrl + "index?model=mfront_book&action=bookdetail&bookId=" + bookId;
				dialog = new CustomProgressDialog(getActivity(), "正在加载中", R.anim.frame2);
				dialog.show();
				YbBookSearchfragment.this.view.findViewById(R.id.fg_daywords).setVisibility(View.GONE);
				YbBookSearchfragment.this.view.findViewById(R.id.yb_search_bg).setVisibility(View.GONE);
				listLayout.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(url);
			}
		});
		// The WebView starts hidden and is shown only when a detail page is opened.
		mWebView.setVisibility(View.GONE);
		keywordsFlow = (XCFlowLayout) view.findViewById(R.id.keywordsLayout);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 10;
		lp.bottomMargin = 10;

		// strbook is filled only by a successful recommendation reply. Without it the background
		// error view is shown and no chips are made.
		if (YbReaderData.getInstance().strbook != null) {

			keywordsFlow.removeAllViews();
			// Uses slots 6 to 14 at most: for instance, 20 names give nine chips, with the loop
			// stopped when i reaches 15, while 10 names give four chips, slots 6 to 9.
			for (int i = 6; i < YbReaderData.getInstance().strbook.length; i++) {
				if (i == 15)
					break;
				// Alpha is forced to full, and because the bound is 0x0077FFFF the red byte stays
				// from 0x00 to 0x77, while green and blue take any value.
				int ranColor = 0xFF000000 | random.nextInt(0x0077FFFF);
				final SelfTextView tv_view = new SelfTextView(getActivity(), ranColor);
				tv_view.setText(YbReaderData.getInstance().strbook[i]);
				tv_view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String keyword = tv_view.getText().toString();
						try {
							getMessageHandler().sendGetBookSeachListMsg(keyword);

							view.findViewById(R.id.fg_daywords).setVisibility(View.GONE);
							mWebView.setVisibility(View.GONE);
							myListView.setVisibility(View.VISIBLE);
							listLayout.setVisibility(View.VISIBLE);
							dialog = new CustomProgressDialog(getActivity(), "正在加载中", R.anim.frame2);
							dialog.show();
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				});
				

				tv_view.setTextColor(ranColor);

				Drawable d = getResources().getDrawable(R.drawable.textview_bg);

				tv_view.setBackgroundDrawable(d);
				keywordsFlow.addView(tv_view, lp);
			}
		}else{
			view.findViewById(R.id.yb_search_bg).setVisibility(View.VISIBLE);
		}

		// A new ShelfAdapter is set on each run, so the grid reads YbBook.lstrecommendBook as it
		// stands at that moment.
		GridView gridview = (GridView) view.findViewById(R.id.rec_bookshelf);

		ShelfAdapter shelf = new ShelfAdapter();

		gridview.setAdapter(shelf);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Recommendations are asked for only when online and none are held. Otherwise inihead
		// builds the screen at once from what is held, and when offline it shows the error view if
		// strbook is still null.
		try {
			if (Helper.isNetworkConnected(getActivity())) {
				if (YbBook.lstrecommendBook == null || YbBook.lstrecommendBook.size()==0)
					getMessageHandler().senGetRecommendBook();
				else
					inihead();
			} else {
				inihead();
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Passes each string of arr to feedKeyword in array order.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {

		for (int i = 0; i < arr.length; i++) {
			keywordsFlow.feedKeyword(arr[i]);
		}
	}

	/**
	 * Created lazily and kept, so every request made by this fragment replies to the same
	 * mHandler.
	 */
	YbMessageHandler getMessageHandler() {
		if (messageHandler == null)
			messageHandler = new YbMessageHandler(mHandler);
		return messageHandler;
	}

	/**
	 * Cover grid for the first recommended books; the books after them become the keyword chips in
	 * inihead.
	 */
	class ShelfAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			int n = 0;
			if (YbBook.lstrecommendBook == null)
				return n;
			else
				n = YbBook.lstrecommendBook.size();

			// Caps the grid at six cells: 10 recommended books give 6 cells, positions 0 to 5, and
			// a null list gives none.
			return n > 6 ? 6 : n;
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
		public View getView(int position, View contentView, ViewGroup parent) {

			// Recycled cells keep their earlier content, so a book with an id of 0 or less reuses
			// whatever the cell showed last.
			if (contentView == null) {
				contentView = LayoutInflater.from(getActivity()).inflate(R.layout.yb_booksearchls_item, null);
			}

			final YbBook book = YbBook.lstrecommendBook.get(position);
			ImageView imgView = (ImageView) contentView.findViewById(R.id.sbook_iv);
			TextView bookNameView = (TextView) contentView.findViewById(R.id.sbook_name);
			// Only books with a positive id are drawn and given a click listener.
			if (book.getBookId() > 0) {

				if (imgView != null)
					imgView.setTag(book.imagePath);

				if (bookNameView != null)
					bookNameView.setTag(book.name + "tv");
				if (mImagedownLoader == null)
					mImagedownLoader = new YbImageDownLoader(YbReaderData.getInstance().DataPath, mHandler, 100);

				Bitmap bitmap = null;

				// WOREAD covers are loaded asynchronously into the view. Other covers come only
				// from the cache here, and a later download notice (case 100 in mHandler) finds
				// the view by its URL tag.
				if (book.imagePath != null) {
					if (book.classify == YbBookSupplyerId.WOREAD)
						mImagedownLoader.loadBitmapByAsynckTast(imgView, book.imagePath);
					else
						bitmap = mImagedownLoader.showCacheBitmap(book.imagePath);
				}

				if (bitmap != null) {
					if (imgView != null)
						imgView.setImageBitmap(bitmap);
					if (bookNameView != null)
						bookNameView.setText(book.name);
				} else {
					// Without a bitmap, the name is still shown and the default cover is used when
					// the book has a name; otherwise the image is cleared.
					if (bookNameView != null) {
						bookNameView.setText(book.name);
						// 加载默认图片
						if (book.name != null) {
							if (imgView != null) {
								Bitmap bmpDefault = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.yb_book_cover_default);
								imgView.setImageBitmap(bmpDefault);
							}
						} else
							imgView.setImageBitmap(null);

					}
				}
				// Tapping a cover opens the same kind of detail URL as a list tap, hiding the
				// daily words and the list first.
				imgView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = book.getBookId();
						String url = YbReaderData.getInstance().bookStoreUrl + "index?model=mfront_book&action=bookdetail&bookId=" + id;
						dialog = new CustomProgressDialog(getActivity(), "正在加载中", R.anim.frame2);
						dialog.show();
						view.findViewById(R.id.fg_daywords).setVisibility(View.GONE);
						listLayout.setVisibility(View.GONE);
						mWebView.setVisibility(View.VISIBLE);
						mWebView.loadUrl(url);
					}
				});
			}

			return contentView;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the voice request code 123 is handled; other results pass
        // through the super call alone.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE&&resultCode==Activity.RESULT_OK)
        {
           //取得语音识别后的建议词数组
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first match is the recogniser's best guess. It is posted to mHandler as what 2,
            // so the search runs on the same path as a typed query.
            if (matches.size()>0){
            //取得最可能的字符串，交给 mHandler 搜索并显示在文本框内
               Message msg = new Message();
				msg.obj = matches.get(0);
				msg.what = 2;
            mHandler.sendMessage(msg);
           
			}
        }
    };
	
	/**
	 * Sends a search with an empty keyword. The reply fills the result list through the same
	 * BookSearchList case as any other search.
	 */
	public void sercheLister(){
		try {
			getMessageHandler().sendGetBookSeachListMsg("");
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	/**
	 * Adapter for the search result list, reading YbBook.lstsearchbook at each call. mHandler
	 * replaces that list and calls notifyDataSetChanged, so the list must be changed on the
	 * handler's thread only.
	 */
	class BookAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A null list, before any search, gives zero rows.
			return YbBook.lstsearchbook == null ? 0 : YbBook.lstsearchbook.size();
		}

		@Override
		public Object getItem(int position) {

			return YbBook.lstsearchbook.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {

			if (contentView == null) {
				contentView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.yb_category_item, null);

			}
			if (contentView != null) {
				TextView title = (TextView) contentView.findViewById(R.id.title);
				TextView info = (TextView) contentView.findViewById(R.id.info);
				ImageView imgView = (ImageView) contentView.findViewById(R.id.image_myExam_infoIcon);
				TextView tv_pro = (TextView) contentView.findViewById(R.id.spro);
				TextView tv_status = (TextView) contentView.findViewById(R.id.sstatus);
				title.setText(YbBook.lstsearchbook.get(position).getName());
				info.setText(YbBook.lstsearchbook.get(position).getAuthor());

				// isEnd 0 shows "连载中" (still being serialised); every other value shows "已完结"
				// (finished).
				if (YbBook.lstsearchbook.get(position).getIsEnd() == 0)

					tv_status.setText("连载中");

				else
					tv_status.setText("已完结");
				tv_pro.setText(YbBook.lstsearchbook.get(position).introduce);
				// The cover URL is also stored as the view's tag, so mHandler's case 100 can find
				// this ImageView once the download ends and set the cached bitmap.
				url = YbBook.lstsearchbook.get(position).getImagePath();
				imgView.setTag(url);
				if (mImagedownLoader == null)
					mImagedownLoader = new YbImageDownLoader(YbReaderData.getInstance().DataPath, mHandler, 100);
				// Only the cache is checked here. On a miss the default cover is shown until a
				// download notice replaces it.
				bitmap = mImagedownLoader.showCacheBitmap(url);
				if (bitmap != null)
					imgView.setImageBitmap(bitmap);
				else {
					imgView.setImageResource(R.drawable.yb_book_cover_default);
				}
			}

			return contentView;
		}
	}
}
