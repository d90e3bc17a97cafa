/*
 * Holds app-wide reader state. Static protocol identifiers and shared lists carry data between
 * screens, and a lazily created singleton owns the storage paths, the user, and the shelf, chapter
 * and book data objects. iniApplicationData must run before other code reads DataPath, shelfData
 * or AppRootUrl. It creates the directories, gives the database helper its context, and loads the
 * user and the shelf. Finally, it replaces AppRootUrl with the value read from the config table.
 */
package com.dormezo.reader.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.renrevel.lereader.LeReadProgress;
import com.renrevel.lereader.NewChapterListener;
import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.bean.YbComment;
import com.dormezo.reader.bean.YbConsume;
import com.dormezo.reader.bean.YbOrder;
import com.dormezo.reader.bean.YbOrderData;
import com.dormezo.reader.bean.YbPayHistory;
import com.dormezo.reader.bean.YbRewards;
import com.dormezo.reader.bean.YbSingIn;
import com.dormezo.reader.bean.YbUser;
import com.dormezo.reader.db.YbChapterDao;
import com.dormezo.reader.db.YbConfigDao;
import com.dormezo.reader.db.YbDBHelper;

import java.io.File;
import java.util.List;

/**
 * 阅读器全局数据类
 *
 */
public class YbReaderData {
	
	/** RPV内容 */
	public static String rpver = "1.0";
	/** RCV内容 */
	public static String rcver = "CMC_i03_00.00.000";
	/** 渠道号 */
	public static String rchannel = "00000001";

	/** RP数据密码 */
	public static int rKey = 1000;


	/*****************************************************************
	 * *******************************************************************
	 * 临时数据。 这些数据是在阅读器场景相互转换时用于数据对接的。
	 *******************************************************************
	 * *****************************************************************
	 */

	public static YbBookChapter wochapter;

	/**
	 * YbChapterData.getDirectoryChapter sets this before the chapter list screen starts.
	 */
	public static NewChapterListener listener;

	/** 推荐列表 */
	public static List<YbBook> recommendBookList;

	/** 收藏列表 */
	public static List<YbBook> collectBookList;

	/** 评论列表 */
	public static List<YbComment> commentlist;

	/** 资产变化订单列表 */
	public static List<YbOrder> orderlist;

	/** 消费列表 */
	public static List<YbConsume> consumelist;

	/** 充值列表 */
	public static List<YbPayHistory> paylist;

	/** 打赏榜列表 */
	public static List<YbRewards> rewardlist;

	public static List<YbSingIn> singinList;

	public static int sing_in_continuousSign = 0;
	
	public static int sing_in_cumulativeSign = 0;

	/**
	 * Passed to AESEncryptor.getStr2 when chapters are decrypted and to downloadUpdateFile when
	 * they are downloaded.
	 */
	public static String seed = "YOUR_AES_SEED";

	/**
	 * 全局数据。
	 */

	/** self */
	private static YbReaderData self;

	/** AppRoot路径 */
	public String AppRootUrl = "http://www.reader.example/";

	/** 下载APK地址 */
	public String apkDownloadUrl = "http://www.reader.example/download/client.html";

	/** 书店地址 */
	public String bookStoreUrl = "http://bc.reader.example/";

	/** ConfigPath */
	public String ConfigPath;

	/** DataPath */
	public String DataPath;

	/** 上下文 */
	public Context context;

	/** 用户信息 */
	public YbUser user = new YbUser();

	/** 用户名 */
	public String account;

	/** RSID */
	public String RSID;

	public String lastReadTime;

	/** 书籍列表 */
	public YbShelfData shelfData = null;

	/** 章节列表 */
	public YbChapterData chapterData = null;

	/**
	 * Not set by iniApplicationData. YbChapterData.notifyProgress creates it on the first progress
	 * notification.
	 */
	public YbBookData bookData;

	public YbChapterDao chapterDao;

	public YbConfigDao configDao;

	public String[] strbook;

	public int bookid;

	public int itemid;

	public int bookItemid;

	public int sex;

	public int searchbookid;

	// 订单数据
	public YbOrderData orderdata;

	/** 主界面的标签index */
	public int BackMainTabIndex = -1;

	/**
	 * 单例模式。
	 * 
	 * @return 进行静态类提升
	 **/
	public static YbReaderData getInstance() {

		// Created on first use. No paths, user data or shelf data exist until iniApplicationData
		// runs.
		if (self == null) {
			self = new YbReaderData();
		}
		return self;
	}

	/**
	 * 初始化应用程序数据
	 * 
	 * @param context
	 */
	@SuppressLint("SdCardPath")
	public void iniApplicationData(Context context) {

		// 取得应用程序名称
		String strPackageName = context.getPackageName();

		// Both paths end with this folder. With an external storage root of "/storage/emulated/0",
		// DataPath becomes "/storage/emulated/0/lereader/", while ConfigPath sits under the app's
		// own data directory.
		String AppPath = "/lereader/";

		File sdpath = Environment.getExternalStorageDirectory();

		// 设置应用程所有配置和本地保存路径
		getInstance().ConfigPath = "/data/data/" + strPackageName + AppPath;
		getInstance().DataPath = sdpath.getPath() + AppPath;

		// 创建目录
		new File(getInstance().DataPath).mkdirs();
		// If the external directory cannot be created, DataPath falls back to the app's private
		// directory. If that fails too, the process exits with status -1.
		if (!new File(getInstance().DataPath).exists()) {
			getInstance().DataPath = "/data/data/" + strPackageName + AppPath;
			new File(getInstance().DataPath).mkdirs();
			if (!new File(getInstance().DataPath).exists()) {
				System.out.println("创建临时目录失败");
				System.exit(-1);
			}
		}

		// 创建目录
		new File(getInstance().ConfigPath).mkdirs();

		// The database helper receives the context before the user and the shelf are loaded.
		YbDBHelper.setContext(context);

		// 获得当前登录用户
		getInstance().user.load(context);

		// Assigns this.shelfData but then loads through getInstance().shelfData, so this method
		// must be called on the singleton.
		shelfData = new YbShelfData();

		// 加载书架数据
		getInstance().shelfData.loadData();

		// The last read progress starts as an empty LeReadProgress after the shelf loads.
		getInstance().shelfData.lastReadProgress = new LeReadProgress();

		// 获取连接地址
		getInstance().AppRootUrl = getInstance().shelfData.configDao
				.getsettingdata();

	}

}
