/*
 * Shows the user's bookshelf as a pull-to-refresh grid, with a reading bar on top for the
 * last-read book. Grid taps open a book or switch to the store tab, and long presses offer
 * deletion. mHandler is the hub: the adapter, the popups, shelf sync, the image loader and the
 * message handlers all post to it. Its message codes then refresh the grid, reload cover images or
 * show toasts. The adapter and popups are static and are replaced on each onCreateView.
 * onCreateView must run before onResume and before any handler message, because those paths touch
 * the views and popups it creates.
 */
package com.dormezo.reader.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dormezo.pulltorefresh.library.ILoadingLayout;
import com.dormezo.pulltorefresh.library.PullToRefreshBase;
import com.dormezo.pulltorefresh.library.PullToRefreshGridView;
import com.dormezo.reader.Interface.YbCheckBoxInterface;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.adapter.YbShelfAdapter;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.data.YbBookData;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.data.YbShelfData;
import com.dormezo.reader.util.YbImageDownLoader;
import com.dormezo.reader.view.YbCustomDialog;
import com.dormezo.reader.view.YbShelfPopwindow;
import com.dormezo.reader.woread.YbWoReadApi;
import com.dormezo.reader.yueshu.R;
import com.dormezo.util.Helper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements YbCheckBoxInterface so checkedIndex can relabel the shelf popup's buttons from a
 * selection count.
 */
@SuppressLint("HandlerLeak")
public class YbBookShelfFragment extends Fragment implements
		YbCheckBoxInterface {
	/**
	 * Created lazily by getWoMessageHandler.
	 */
	private YbWoReadApi leReaderApi = null;
	/** 书架页面适配器 */
	public static YbShelfAdapter mShelfAdapter;
	/**书架底部弹出窗口*/
	public static YbShelfPopwindow shelfPopwindow;

	public ArrayList<Boolean> list = new ArrayList<Boolean>();

	/**
	 * Assigned in onCreateView; null before it runs.
	 */
	private PullToRefreshGridView mBookShelf;
	/**
	 * Created lazily by getMessageHandler.
	 */
	private YbMessageHandler messageHandler = null;

	/**
	 * Static, so it is shared across fragment instances; it is rebuilt each time the right header
	 * button opens it.
	 */
	public static PopupWindow popright;
	/**
	 * Holds the book last opened from a grid tap.
	 */
	public YbBook book; 

	/**
	 * Bound to the looper of the thread that constructs the fragment; all UI updates triggered by
	 * sync, image loading and login checks run here.
	 */
	public Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Codes not listed fall through to super.handleMessage only.
			switch (msg.what) {
			// 书籍刷新
			case 3:
				mShelfAdapter.notifyDataSetChanged();

				// The delete dialog may never have been shown, so it is checked for null first.
				if(shelfPopwindow.deleteDialog!=null)
					shelfPopwindow.deleteDialog.dismiss();
				// Re-checks the reading bar, since a sync can remove the last-read book.
				readColumn();
				break;

			// Code 20 is accepted and deliberately ignored.
			case 20:
				break;
			// Code 100 is the one given to the image loader in readController; msg.obj carries the
			// cover URL that finished loading.
			case 100:
				// 获取图片后刷新
				String imgUrl = (String) msg.obj;
				
				if (imgUrl != null && imgUrl.length() > 0) {
					// Grid cells are found by tag, the URL plus "iv" for the cover and plus "tv"
					// for the name.
					ImageView imgView = (ImageView) mBookShelf
							.findViewWithTag(imgUrl + "iv");
					// mImagedownLoader stays null until readController has found a chapter for the
					// last book.
					if (imgView != null && mImagedownLoader != null) {
						Bitmap bitmap = mImagedownLoader
								.showCacheBitmap(imgUrl);
						if (bitmap != null) {
							imgView.setImageBitmap(bitmap);
							TextView nameView = (TextView) mBookShelf
									.findViewWithTag(imgUrl + "tv");
							// Once a real cover is shown, the name text drawn over the placeholder
							// is cleared.
							if (nameView != null)
								nameView.setText("");
						}

					}
				}

				break;
			case 211:
				Toast.makeText(YbBookShelfFragment.this.getActivity(), "更新成功",
						Toast.LENGTH_SHORT).show();
				break;
			// Code 212 is the one onResume passes to syncShelfBook; the login prompt appears only
			// when pret is 0 and perrcode is 1000.
			case 212:
				if (msg.obj != null) {
					YbMessageHandler.LoginResp loginResp = (YbMessageHandler.LoginResp) msg.obj;
					if (loginResp.pret == 0 && loginResp.perrcode == 1000) {
						Helper.toast(
								YbReaderData.getInstance().context,
								"您尚未登录或登录已超时，重新登录可以在云端保存阅读进度，方便您下次继续阅读呦～");
					}
				}
				break;

			}

			super.handleMessage(msg);
		}
	};
	// 阅读栏
	LinearLayout reading_layout;
	ImageView reading_imageview;
	TextView shelf_bookname, shelf_ourthname, shelf_chaptername, shelf_progress;
	/**
	 * Recreated on every readController call that reaches the cover step.
	 */
	private YbImageDownLoader mImagedownLoader;

	/**
	 * Found in the host activity rather than shelfView; checking it switches the main screen to
	 * the store.
	 */
	RadioButton book_store;
	ImageView imgView;
    YbBookData bookData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// shelfView must be set before iniHeadView, which looks up the header buttons through it.
		shelfView = inflater.inflate(R.layout.yb_fragment_bookshelf, container,
				false);
		reading_layout = (LinearLayout) shelfView
				.findViewById(R.id.reading_layout);

		reading_imageview = (ImageView) shelfView
				.findViewById(R.id.reading_imgview);
		shelf_bookname = (TextView) shelfView.findViewById(R.id.shelf_bookname);
		shelf_ourthname = (TextView) shelfView
				.findViewById(R.id.shelf_ourthname);
		shelf_chaptername = (TextView) shelfView
				.findViewById(R.id.shelf_chaptername);
		shelf_progress = (TextView) shelfView
				.findViewById(R.id.shelf_chapterprogress);

		iniHeadView();

		book_store = (RadioButton) getActivity().findViewById(
				R.id.bookstore);
		mBookShelf = (PullToRefreshGridView) shelfView
				.findViewById(R.id.fg_bookShelf);
		// 设置下拉刷新
		mBookShelf.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The adapter receives this fragment as its YbCheckBoxInterface and mHandler for posting
		// refresh messages.
		mShelfAdapter = new YbShelfAdapter(this, getActivity(), mHandler);
		mBookShelf.setAdapter(mShelfAdapter);
		// 设置书架窗口
		shelfPopwindow = new YbShelfPopwindow(getActivity());
		shelfPopwindow.initPopwindow(mShelfAdapter, mHandler);
		/** 书架中图书单击事件 */
		mBookShelf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap while the popup window is open only closes it and does nothing else.
				if (shelfPopwindow.window != null
						&& shelfPopwindow.window.isShowing()) {
					shelfPopwindow.window.dismiss();
				} else {
					// The last grid position is the store entry. With getBookCount() of 5,
					// positions 0 to 3 open books and position 4 switches to the store, also
					// leaving checkbox mode.
					final int nShelfIndex = position;
	            /*跳转到书城按钮*/
					if (nShelfIndex >= YbReaderData.getInstance().shelfData
							.getBookCount() - 1) {
						// 跳转到书库
						book_store.setChecked(true);
						YbShelfAdapter.isBox_show = false;
						if (shelfPopwindow.mPopupWindow != null
								&& shelfPopwindow.mPopupWindow.isShowing()) {
							shelfPopwindow.mPopupWindow.dismiss();
						}
						mShelfAdapter.notifyDataSetChanged();
					} else {
						if (shelfPopwindow.window != null
								&& shelfPopwindow.window.isShowing()) {
							shelfPopwindow.window.dismiss();
						} else
						{
							book = YbReaderData.getInstance().shelfData.getBook(nShelfIndex);
							YbReaderData.getInstance().shelfData.openBook(
									getActivity(), book);

						}
					}
				}

			}
		});
		// The sync reports back through code 3. GetDataTask ends the refresh animation after two
		// seconds whether or not the sync has finished.
		mBookShelf.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				YbReaderData.getInstance().shelfData.syncShelfBook(mHandler, 3);
				new GetDataTask().execute();
			}
		});
		// 书籍删除监听
		mBookShelf
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final YbBook book = YbReaderData.getInstance().shelfData
								.getBook(position);

						// A book whose bookId is -100 is never deleted; long-pressing it switches
						// to the store instead.
						if (book.bookId!=-100) {
							String strDelPrompt = "确定要删除《" + book.name + "》这本书吗？";
							YbCustomDialog.Builder customBuilder = new YbCustomDialog.Builder(
									getActivity());

							customBuilder
									.setMessage(strDelPrompt)
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											})
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													YbReaderData.getInstance().shelfData.delBook(book);
													YbReaderData.getInstance().shelfData
															.loadData();
													mShelfAdapter.notifyDataSetChanged();
													// Hides the reading bar if the deleted book was the
													// last one read.
													readColumn();
													Helper.toast(
															YbBookShelfFragment.this
																	.getActivity(),
															"成功删除图书");
													dialog.dismiss();
												}
											});

							Dialog dialog = customBuilder.create();
							dialog.show();
						} else {
							book_store.setChecked(true);
						}

						// Returning true consumes the long press, so the item click listener does
						// not also fire.
						return true;
					}

				});
		return shelfView;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void iniHeadView() {

		shelfView.findViewById(R.id.left_shelf).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						YbMainFgActivity.self.layout.scrollToLeftLayout();
					}
				});
		shelfView.findViewById(R.id.right_2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each press toggles the top-right popup, which is built fresh on every
						// open.
						if (popright != null && popright.isShowing()) {
							popright.setAnimationStyle(R.anim.yb_slide_top_out);
							popright.dismiss();
						} else {
							popright = shelfPopwindow.makePopupWindow(
									getActivity(), mShelfAdapter, mHandler);
							popright.showAsDropDown(v, -30, 0);
						}

						// Any open bottom popup is also closed, and the checkbox mode flag is
						// flipped to match.
						if (shelfPopwindow.mPopupWindow != null
								&& shelfPopwindow.mPopupWindow.isShowing()) {
							shelfPopwindow.mPopupWindow.dismiss();
							YbShelfAdapter.isBox_show = YbShelfAdapter.isBox_show ? false
									: true;
							mShelfAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
			//关闭popwindow
       if (shelfPopwindow.mPopupWindow != null
				&& shelfPopwindow.mPopupWindow.isShowing()) {
			shelfPopwindow.mPopupWindow.dismiss();
			YbShelfAdapter.isBox_show = false;
		}
		/**判断是否登陆**/
		if (YbReaderData.getInstance().user.isLogin()) {
			mBookShelf.setPullToRefreshEnabled(true);
			initIndicator();
		} else {
			mBookShelf.setPullToRefreshEnabled(false);
		}
		// lastReadProgress being set means the reader was used. The reading book gets a fresh
		// recent time and is saved, then the shelf is reloaded, sorted and synced with code 212.
		if (YbReaderData.getInstance().shelfData.lastReadProgress != null) {
			String strLastBook = YbReaderData.getInstance().shelfData.getLastBook();
			if (strLastBook != null ) {
				YbBook bookshelf = YbShelfData.readingBook;
				if (bookshelf != null) {
					bookshelf.setRecentTime(System.currentTimeMillis());
					// Status 1 is kept as is; any other status becomes 2.
					if (bookshelf.getStatus() != 1)
						bookshelf.setStatus(2);
					YbReaderData.getInstance().shelfData.shelfDao
							.updateBook(bookshelf);
					YbReaderData.getInstance().shelfData.loadData();
					YbReaderData.getInstance().shelfData.sort();
					YbReaderData.getInstance().shelfData.syncShelfBook(
							mHandler, 212);
					
				}
				// Cleared so this update runs once per return from reading, even when readingBook
				// is null.
				YbReaderData.getInstance().shelfData.lastReadProgress = null;
			}
		}
		// The shelf is reloaded on every resume before the reading bar and grid are redrawn.
		YbReaderData.getInstance().shelfData.loadData();
		readController();
		mShelfAdapter.notifyDataSetChanged();
	}

	/** 阅读栏的实现 */
	public  void readController() {

		if (YbReaderData.getInstance().shelfData.getLastBook() != null
				&& YbReaderData.getInstance().shelfData.getLastBook().length() > 0) {
			reading_layout.setVisibility(View.VISIBLE);
			String strLastBook = YbReaderData.getInstance().shelfData.getLastBook();
			int bookid = (Integer.parseInt(strLastBook));
			final YbBook book = YbReaderData.getInstance().shelfData.getBookById(bookid);
			if(book==null)
				reading_layout.setVisibility(View.GONE);
			else{
			
			List<YbBookChapter> chapterlist = YbReaderData.getInstance().shelfData.chapterDao
					.getChapterListByBookId(book.bookId);
			if(chapterlist.size()== 0){
				reading_layout.setVisibility(View.GONE);
			}
			else{
			YbBookChapter  readingChapter;
			// Books with a negative id always show their first chapter; others use getCharIndex,
			// which must be a valid index into the chapter list.
			if(book.bookId<0)
			     readingChapter = chapterlist.get(0);
			else
				 readingChapter = chapterlist
					.get(book.getCharIndex());
			shelf_bookname.setText(book.name);
			shelf_chaptername.setText(readingChapter.getChapterName());
			// The chapter's progress string is formatted to two decimals, so "37.5" shows as
			// "37.50%" and "5" as "5.00%"; a non-numeric value makes parseDouble throw.
			DecimalFormat df = new DecimalFormat("#0.00");
			Double pro =Double.parseDouble(readingChapter.getProgress());
			String strPercent = df.format(pro) + "%";
			shelf_progress.setText("本章已读："+strPercent);

			Bitmap bitmap = null;
			// Bound to mHandler with code 100, so a cover downloaded later arrives as a case 100
			// message.
			mImagedownLoader = new YbImageDownLoader(YbReaderData.getInstance().DataPath,
					mHandler, 100);

			if (book.thumbnail != null) {
				bitmap = mImagedownLoader.showCacheBitmap(book.thumbnail);
			}
			if (bitmap != null) {

				if (reading_imageview != null)
					reading_imageview.setImageBitmap(bitmap);

			} else {
				// Falls back to the default cover when nothing is cached or the book has no
				// thumbnail.
				if(reading_imageview!=null){
				Bitmap bmpDefault = BitmapFactory.decodeResource(
						getResources(), R.drawable.yb_book_cover_default);
				reading_imageview.setImageBitmap(bmpDefault);
				}
			}		
					reading_layout.setOnClickListener(new View.OnClickListener() {
						//阅读栏点击后打开图书
						@Override
						public void onClick(View v) {

							if (shelfPopwindow.window != null
									&& shelfPopwindow.window.isShowing()) {
								shelfPopwindow.window.dismiss();
							} else {
								YbReaderData.getInstance().shelfData.openBook(
										YbBookShelfFragment.this.getActivity(),
										book);
							}
						}

					});
				}
		}

		} else {
			reading_layout.setVisibility(View.GONE);
		}	
		}

	/**
	 * Creates the YbMessageHandler once, wrapping mHandler, and reuses it afterwards.
	 */
	YbMessageHandler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new YbMessageHandler(mHandler);
		}
		return messageHandler;
	}

	private View shelfView;
	/**
	 * Sets the pull, refreshing and release labels on the top loading layout only.
	 */
	private void initIndicator() {

		ILoadingLayout startLabels = mBookShelf
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("你可劲拉，拉...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("好嘞，正在同步...");// 刷新时
		startLabels.setReleaseLabel("你敢放，我就敢同步...");// 下来达到一定距离时，显示的提示

	}

	/**
	 * Sleeps two seconds on a background thread, then refreshes the grid and ends the refresh
	 * animation on the UI thread; an interrupt just ends the wait early.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mShelfAdapter.notifyDataSetChanged();
			mBookShelf.onRefreshComplete();
		}
	}



	/**
	 * Creates the API object once with a null argument and points its replies at mHandler.
	 */
	YbWoReadApi getWoMessageHandler() {
		if (leReaderApi == null) {
			leReaderApi = new YbWoReadApi(null);
			leReaderApi.setHandler(mHandler);
		}
		return leReaderApi;
	}

	@Override
	public int checkedIndex(int i) {
		if(i==0)
			shelfPopwindow.textView.setText("取消");
		else 
			shelfPopwindow.textView.setText("删除("+i+")");
		if (i == YbReaderData.getInstance().shelfData.getBookCount() - 1)
			shelfPopwindow.select_No_All.setText("取消选择");
		else
			shelfPopwindow.select_No_All.setText("全选");
		return i;
	}
	/**
	 * A lighter form of readController: it shows the reading bar and hides it only if the
	 * last-read book no longer exists. It changes nothing when there is no last book and does not
	 * refresh the bar's text.
	 */
	public void readColumn()
	{
		// 查询阅读记录做比较
		if (YbReaderData.getInstance().shelfData.getLastBook() != null
				&& YbReaderData.getInstance().shelfData.getLastBook().length() > 0) {
			reading_layout.setVisibility(View.VISIBLE);
			String strLastBook = YbReaderData.getInstance().shelfData.getLastBook();
			int bookid = (Integer.parseInt(strLastBook));
			YbBook leBook = YbReaderData.getInstance().shelfData.getBookById(bookid);
			if(leBook==null)
				reading_layout.setVisibility(View.GONE);
		}
	
	}
	}
