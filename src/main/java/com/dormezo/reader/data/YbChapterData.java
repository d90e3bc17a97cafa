/*
 * Keeps the open book, its chapter list, the chapter index and the current chapter in static
 * fields, and moves the reader from chapter to chapter. For each chapter it decides whether the
 * chapter needs a purchase check, a download, or can be decrypted and handed on. Paid chapters
 * (isFree != 0) go through isBuyChapter, and the server reply comes back to mHandler as message
 * 128. A "不存在" reply opens the pay screen, and a pay result of 1 carries on to download and open.
 * Free chapters without a local file are downloaded, and a result of 1 leads to AESOpenChapter.
 * AESOpenChapter decrypts the file and then either notifies the listener or reopens the reader
 * through openbook. Because the state is static, every new instance overwrites the book, list and
 * index that all instances share.
 */
package com.dormezo.reader.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renrevel.lereader.LePluginBase;
import com.renrevel.lereader.LePluginCallback;
import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;
import com.renrevel.textreader.TxtReader;
import com.renrevel.textreader.activity.SlidingsActivity;
import com.dormezo.reader.Interface.YbBookSupplyerId;
import com.dormezo.reader.Interface.YbMessageHandler;
import com.dormezo.reader.adapter.YbBookChapterAdapter;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.main.YbBookChapterActvity;
import com.dormezo.reader.main.YbFragControlActivity;
import com.dormezo.reader.main.YbPayActivity;
import com.dormezo.reader.util.YbFileUtils;
import com.dormezo.reader.woread.YbWoChapterActivity;
import com.dormezo.util.AESEncryptor;
import com.dormezo.util.Helper;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节数据管理类
 * 
 */
public class YbChapterData implements LePluginBase, LePluginCallback {
	
	/** 当前正在阅读的Book对象 */
	public static YbBook cbook;

	/** 当前正在阅读的章节列表 */
	public static List<YbBookChapter> cchapterList;

	/** 当前正在阅读的章节编号 */
	public static int curIndex;
	
	/** 当前正在阅读的章节 */
	public static YbBookChapter cbookChapter;
	
	
	/**
	 * PayChapter sets this before the pay screen starts. Being static, it is shared by all
	 * instances and replaced by each PayChapter call.
	 */
	public static YbBookPayCallBack callback;
	/** self */
	public static YbChapterData self; 
	
	/**消息处理器*/
	public YbMessageHandler messageHandler = null;

	/**
	 * 设置当前章节集合、章节编号和书籍对象。
	 * 
	 * @param chapList
	 *            章节集合.
	 * @param index
	 *            打开章节.
	 * @param book
	 *            对象.
	 */
	public YbChapterData(List<YbBookChapter> chapList, int index, YbBook book) {
		
		// The constructor writes only the shared static fields, so constructing any instance
		// changes the reading state for all of them; YbChapterDownload does this on every
		// completed download. fromActivity and listener stay null until openbook, openChapter or
		// isBuyChapter sets them.
		cbook = book;
		cchapterList = chapList;
		curIndex = index;
	}

	/**
	 * Used for toasts, intents and downloads. Methods that use it need openbook, openChapter or
	 * isBuyChapter to have run on this instance first, or they work with null.
	 */
	public Activity fromActivity;

	/**
	 * 打开本地电子书。
	 * 
	 * @param fromActivity
	 *            当前activity，不能为空。
	 * @param filename
	 *            章节名字。
	 */
	@Override
	public void openbook(final Activity fromActivity,
			final String filename, final LeReadProgress readProgress) {

		// The book comes from the shelf's reading book rather than any argument, so cbook follows
		// whatever book the shelf marks as being read.
		cbook = YbShelfData.readingBook;
		this.fromActivity = fromActivity;
		
		
		// Any open file dialog and any open sliding or chapter-list screen is closed before the
		// reader opens.
		if (YbFileUtils.dialog != null) {
			YbFileUtils.dialog.dismiss();
		}

		if (SlidingsActivity.self != null) {
			SlidingsActivity.self.finish();
		}

		if (YbBookChapterActvity.self != null) {
			YbBookChapterActvity.self.finish();
		}

		// This instance is registered as the reader's callback before the book is opened.
		TxtReader.getInstance().setCallback(this);
		TxtReader.getInstance().openbook(fromActivity, filename, readProgress);

		// charIndex is overwritten with the chapter index, and syncProgress then records it. For
		// example, opening the fourth chapter stores 3.
		readProgress.charIndex = curIndex;
		syncProgress(readProgress);

	}

	/**
	 * 通知进度信息
	 */
	@Override
	public void notifyProgress(String filename, final LeReadProgress readProgress) {

		// syncProgress calls bookData.syncBookProgress, so the book data is created here from the
		// current activity and book if it is still null.
		if (YbReaderData.getInstance().bookData == null) {
			YbReaderData.getInstance().bookData = new YbBookData(fromActivity, cbook);
		}

		syncProgress(readProgress);

		// After syncing, the following chapter is fetched ahead of time if it has no local file.
		loadNextChapter();

	}
	
	/**
	 * Moves curIndex forward only when a later chapter exists. With 10 chapters and curIndex 9,
	 * the check 9 < 9 fails, so only a toast appears and the index stays put. A paid chapter
	 * stores the listener for the later server reply and returns an empty progress. A free chapter
	 * goes through getReadProgress. In both cases the chapter content may reach the listener only
	 * later.
	 */
	public LeReadProgress getNextChapter(final NewChapterListener listener) {

		LeReadProgress leReadProgress = new LeReadProgress();

		if (curIndex < cchapterList.size() - 1) {
			curIndex++;
			cbookChapter = getReadingChapter();
			if (cbookChapter.isFree != 0) {// 判断当前章节是否为收费章节
				this.listener = listener;
				isBuyChapter(fromActivity,cbook, cbookChapter);
			} else {
				leReadProgress = getReadProgress(listener);
			}

		} else {
			Helper.toast(fromActivity,
					"您已看到最后一章了");
		}
		return leReadProgress;
	}
	/**
	 * Read by the asynchronous purchase and pay path at reply time. A later call that replaces it
	 * therefore changes which listener receives the chapter.
	 */
	NewChapterListener listener;
	/**
	 * Each call builds a new download controller bound to the current activity, list and book. The
	 * outcome is reported only through Callback.
	 */
	public void downLoadChapter(YbBookChapter chapter,final NewChapterListener listener,DownLoadCallBack Callback){
		YbServiceDownLoadControll downloadController = new YbServiceDownLoadControll(fromActivity,cchapterList,cbook);
		downloadController.startDownload(chapter, listener,Callback);
		
	}
	/**
	 * Starts the pay screen with the user id and the current chapter. The callback is stored in
	 * the static field before the activity is started.
	 */
	public void PayChapter(YbBookPayCallBack acallback){
		Intent intent = new Intent(fromActivity, YbPayActivity.class);
		intent.putExtra("userid", YbReaderData.getInstance().user.getUserid());
		intent.putExtra("bookchapter", cbookChapter);
		callback = acallback;//充值后的回调函数
		fromActivity.startActivity(intent);
	}
	/**
	 * Prefetches only when a next chapter exists and curIndex is not negative. With 5 chapters and
	 * curIndex 3, chapter 4 is fetched if it has no localChapterfilePath; at curIndex 4 nothing
	 * happens. The empty callback ignores the result, so a failed prefetch is retried only when
	 * that chapter is opened.
	 */
	public void loadNextChapter() {
		
		if ((curIndex < cchapterList.size() - 1)&&(curIndex >=0)){
			YbBookChapter loadChapter = cchapterList.get(curIndex + 1);
			if(loadChapter.localChapterfilePath == null){
				// 预先下载下一章，下载完成后不做处理
				downLoadChapter(loadChapter,listener,new DownLoadCallBack(){
					public void notifyDownLoadResult(int result,
							NewChapterListener listener) {
					}
				});
			}
		}
	}

	/**
	 * 取得当前正在阅读位置
	 */
	public LeReadProgress getReadProgress(final NewChapterListener listener) {

		// With a local file, getStr2 decrypts it and leaves the decrypted file's path in
		// AESEncryptor.path. The progress is then filled, synced and passed to the listener before
		// returning. Without a file, a download starts and the returned progress carries only
		// charIndex; the chapter arrives later through AESOpenChapter. If decryption throws, the
		// error is printed and the partly filled progress is returned.
		final LeReadProgress leReadProgress = new LeReadProgress();

		leReadProgress.charIndex = cbookChapter.getChapterNum();
		if (cbookChapter.localChapterfilePath != null) {
			try {
				AESEncryptor.getStr2(YbReaderData.seed,
						cbookChapter.localChapterfilePath);
				leReadProgress.setFile(new File(AESEncryptor.path));
				leReadProgress.setChapterName(cbookChapter.getChapterName());
				leReadProgress.setCurProgress(cbookChapter.getProgress());
				leReadProgress.isChapterEnd = false;
				syncProgress(leReadProgress);
				if (listener != null) {
					listener.chapterReady(leReadProgress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			downLoadChapter(cbookChapter,listener,new DownLoadCallBack(){
				public void notifyDownLoadResult(int result,
						NewChapterListener listener) {
					// Only result 1 counts as success. Any other result leaves the chapter
					// unopened and shows no message.
					if(result == 1){
						AESOpenChapter(listener);
					}
				}
			});

		}

		return leReadProgress;
	}

	/**
	 * 得到前一章
	 */
	@Override
	public LeReadProgress getPreChapter(final NewChapterListener listener) {

		// Mirrors getNextChapter, moving backward. At index 0 or below it only shows a toast. A
		// free chapter without a file is downloaded here directly, so the returned progress stays
		// empty until the listener is called.
		LeReadProgress leReadProgress = new LeReadProgress();

		if (curIndex <= 0) {
			Helper.toast(fromActivity, "已经是第一章了");
		} else {

			curIndex--;
			cbookChapter = getReadingChapter();
			if (cbookChapter.isFree != 0) {// 判断当前章节是否免费
				this.listener = listener;
				isBuyChapter(fromActivity,cbook, cbookChapter);// 判断章节是否已购买, 更新服务器资源
			} else {
				if (cbookChapter.localChapterfilePath != null) {
					leReadProgress = getReadProgress(listener);

				} else {
					downLoadChapter(cbookChapter,listener,new DownLoadCallBack(){
						public void notifyDownLoadResult(int result,
								NewChapterListener listener) {
							if(result == 1){
								AESOpenChapter(listener);
							}
						}
					});

				}
			}
		}
		return leReadProgress;
	}

	/**
	 * 初始化所有某本电子书的信息，包括章节，编号，下载路径，章节名。
	 * 
	 * @param activity
	 *            当前activity.
	 * @param book
	 *            当前本地电子书对象.
	 * @param chapterlist
	 *            当前电子书的章节列表.
	 */
	public void openChapter(Activity activity, YbBook book, List<YbBookChapter> chapterlist) {

		cbook = book;
		cchapterList = chapterlist;
		fromActivity = activity;
		// The listener is reset to null, so every path in this method ends in
		// AESOpenChapter(null), which reopens the reader through openbook instead of notifying a
		// listener.
		listener = null;
		//如果更新的时候读到一半的时候章节变化可能出现异常
		if (chapterlist != null) {
			// The stored index is clamped to the list: 0 or less picks the first chapter, and with
			// 12 chapters an index of 15 picks index 11. indexOf then recovers the position, and
			// returns the first match if entries compare equal.
			if (book.getCharIndex() <= 0) {
				cbookChapter = chapterlist.get(0);
			} else if (book.getCharIndex() >= chapterlist.size()) {
				cbookChapter = chapterlist.get(chapterlist.size() - 1);
			} else {
				cbookChapter = chapterlist.get(book.getCharIndex());// 获得当前正在阅读章节对象
			}
			curIndex = chapterlist.indexOf(cbookChapter);

			if (cbookChapter.isFree != 0) {
				// The purchase check runs on the getInstance() object, so the server reply is
				// handled by that object's mHandler and uses that object's listener and activity.
				getInstance().isBuyChapter(activity,book, cbookChapter);
			} else {

				if (cbookChapter.localChapterfilePath == null) {
					// Without a network connection nothing happens and no message is shown.
					if (Helper.isNetworkConnected(activity)) {
						downLoadChapter(cbookChapter,listener,new DownLoadCallBack(){
							public void notifyDownLoadResult(int result,
									NewChapterListener listener) {
								if(result == 1){
									AESOpenChapter(listener);
								}
							}
						});
					}

				} else {
					AESOpenChapter(listener);
				}
			}
		}
	}

	/**
	 * 修改章节进度条
	 */
	private YbBookChapter syncChapterProgress(final LeReadProgress readProgress) {

		// Copies only curProgress into the current chapter, which must not be null here.
		cbookChapter.setProgress(readProgress.curProgress);
		
		return cbookChapter;
	}

	/**
	 * 同步进度
	 * 
	 * @param readProgress
	 *            进度
	 */
	public void syncProgress(final LeReadProgress readProgress) {

		// Only a book with a negative bookId falls back to the first chapter. For other books,
		// cbookChapter must already be set, and bookData and shelfData must exist.
		if (cbook.bookId < 0 && cbookChapter == null) {
			// 生成当前章节对象
			cbookChapter = cchapterList.get(0);
		}

		// The order is: mark the last book, store the chapter progress, and sync the book data
		// with curIndex. The book returned by that sync replaces cbook before the shelf is updated
		// with it.
		YbReaderData.getInstance().shelfData.setLastBook(cbookChapter
				.getBookId() + "");

		// 同步章节进度
		cbookChapter = syncChapterProgress(readProgress);

		// 同步云书籍数据
		cbook = YbReaderData.getInstance().bookData.syncBookProgress(curIndex,
				cbookChapter);

		// 更新书架
		YbReaderData.getInstance().shelfData.syncYBbookShelf(cbook,
				cbookChapter, readProgress);

	}

	/**
	 * The decrypted file is read from AESEncryptor.path, which getStr2 sets. No charIndex is set
	 * here; when there is no listener, openbook sets it from curIndex. That branch goes through
	 * YbReaderData.chapterData, which must not be null.
	 */
	public void AESOpenChapter(final NewChapterListener listener) {

		try {
			AESEncryptor.getStr2(YbReaderData.seed,
					cbookChapter.localChapterfilePath);

		} catch (Exception e) {

			e.printStackTrace();
			// 章节文件解密失败时不打开上一次的解密文件
			return;
		}
		final LeReadProgress leReadProgress = new LeReadProgress();
		leReadProgress.setChapterName(cbookChapter.getChapterName());
		leReadProgress.setCurProgress(cbookChapter.getProgress());

		leReadProgress.setFile(new File(AESEncryptor.path));

		if (listener != null) {
			listener.chapterReady(leReadProgress);
		} else {

			YbReaderData.getInstance().chapterData.openbook(fromActivity, cbook.name, leReadProgress);
		}
	}
	
	/**
	 * 判断章节是否购买
	 * 
	 * @param fromActivity
	 * @param cbook
	 * @param cbookChapter
	 */
	@SuppressWarnings("static-access")
	public void isBuyChapter(final Activity fromActivity,
			YbBook cbook, YbBookChapter cbookChapter) {

		// The arguments overwrite the fields, including the static cbook and cbookChapter, so a
		// purchase check switches the current chapter for every instance. If building the request
		// throws JSONException, the error is printed and nothing else happens. A user who is not
		// logged in is sent to YbFragControlActivity with flg 1, and the chapter stays unopened.
		this.fromActivity = fromActivity;
		this.cbook = cbook;
		this.cbookChapter = cbookChapter;

		if (YbReaderData.getInstance().user.isLogin()) {// 判断用户是否登录
			// 验证章节是否购买
			try {
				getMessageHandler().IsChapterBuyed(cbook, cbookChapter,YbReaderData.getInstance().user.getUserid());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {

			if (YbBookChapterAdapter.mDownloadDialog != null
					&& YbBookChapterAdapter.mDownloadDialog.isShowing()) {
				YbBookChapterAdapter.mDownloadDialog.dismiss();
			}
			Intent netIntent = new Intent(fromActivity, YbFragControlActivity.class);
			netIntent.putExtra("flg", 1);
			fromActivity.startActivity(netIntent);
			Helper.toast(fromActivity, "该内容为收费部分,请先登陆");
		}
	}
	
	
	/**
	 * messagehandler
	 */
	 /*package*/ YbMessageHandler getMessageHandler() {
		// Created once per instance and bound to this instance's mHandler, so replies return to
		// the object that sent the request.
		if( messageHandler == null ) {
			messageHandler = new YbMessageHandler(mHandler);
		}
		return messageHandler;
	}
	
	/**
	 * 处理异步加载信息
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		// Only message 128 is processed, and its obj must be a JSON string. Under "presp", a
		// "message" of "不存在" leads to PayChapter, while any other text leads straight to download
		// or open. For example, {"presp":{"message":"不存在"}} opens the pay screen. A missing key
		// leads to nothing, and a parse failure is printed and ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 128://响应IsChapterBuyed
				try {
					JSONObject joResp = new JSONObject((String)msg.obj);
				    if(joResp.has("presp")){
						JSONObject prespObject = joResp.getJSONObject("presp");
						if(prespObject!=null){
							if(prespObject.has("message")){
			                    String message = prespObject.getString("message");
			                    if (message.equals("不存在")) {
			                    	//充值
			                    	PayChapter(new YbBookPayCallBack(){

										@Override
										public void notifyYbBookPayResult(
												int payResult) {
											// Only payResult 1 continues. Any other value leaves
											// the chapter unopened.
											if(payResult == 1){
												if(cbookChapter.localChapterfilePath == null ){
													downLoadChapter(cbookChapter,listener,new DownLoadCallBack(){
														public void notifyDownLoadResult(int result,
																NewChapterListener chapterListener) {
															if(result == 1){
																// Both the pay path and the already-bought path open
																// the chapter with the listener field, not with the
																// chapterListener passed to the callback.
																AESOpenChapter(listener);
															}
														}
													});
													
												}else
												AESOpenChapter(listener);
											}
											
										}
			                    		
			                    	});
			                    }else
			                    {
			                    	//2.判断本地章节是否存在
									if(cbookChapter.localChapterfilePath == null ){
										downLoadChapter(cbookChapter,listener,new DownLoadCallBack(){
											public void notifyDownLoadResult(int result,
													NewChapterListener chapterListener) {
												if(result == 1){
													AESOpenChapter(listener);
												}
											}
										});
										
									}else
									AESOpenChapter(listener);
			                    }
							}
						}
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};	

	/**
	 * 跳到目录页
	 */
	@Override
	public void getDirectoryChapter(NewChapterListener listener) {
		// The listener is stored in the static YbReaderData.listener before the chapter list
		// screen starts. WOREAD books get YbWoChapterActivity with the serialized book and
		// FLAG_ACTIVITY_NEW_TASK; other books get YbBookChapterActvity with the book name. If no
		// reading book is set, nothing happens.
		YbReaderData.listener = listener;
		YbBook book = YbShelfData.readingBook;

		if (book != null) {
			if (book.classify != YbBookSupplyerId.WOREAD) {
				Intent notelistIntent = new Intent(fromActivity, YbBookChapterActvity.class);
				notelistIntent.putExtra("bookname", YbShelfData.readingBook.getName());
				fromActivity.startActivity(notelistIntent);
			} else {

				Intent woIntent = new Intent(fromActivity,YbWoChapterActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", book);
				woIntent.putExtra("bundle", bundle);
				woIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				fromActivity.startActivity(woIntent);
			}

		}

	}

	/**
	 * 返回当前阅读章节
	 */
	public YbBookChapter getReadingChapter() {
		//防止Index lebook Chapters 加载异步处理时错误
			YbBookChapter readingChapter = new YbBookChapter();
			// An out-of-range index returns a new empty YbBookChapter rather than null. Index 0
			// and the else branch fetch the same element.
			if ((curIndex < cchapterList.size()) && (curIndex >= 0)) {
				if (curIndex == 0) {
					readingChapter = cchapterList.get(0);
				}else {
					readingChapter = cchapterList.get(curIndex);
				}
			}
		return readingChapter;
	}
	
	
	/**
	 * 单例模式。
	 * 
	 * @return 进行静态类提升
	 */
	public static YbChapterData getInstance() {

		// The first call builds the instance from the current static fields, and the constructor
		// writes those same values back.
		if (self == null) {
			self = new YbChapterData(cchapterList, curIndex, cbook);
		}

		return self;
	}
}
