/*
 * Holds the reader's shared runtime data in one lazily created instance plus a set of static lists
 * and values. iniApplicationData picks the config and data directories and hands the context to
 * the database helper. It then loads the user and the shelf. Last, it replaces AppRootUrl with the
 * URL stored in settings. That call has to come before any code that reads DataPath, shelfData or
 * the stored URL.
 */
package com.dormezo.reader.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.renrevel.lereader.LeReadProgress;
import com.dormezo.reader.model.BookChapter;
import com.dormezo.reader.model.LeBook;
import com.dormezo.reader.model.LeComment;
import com.dormezo.reader.model.LeConsume;
import com.dormezo.reader.model.LeOrder;
import com.dormezo.reader.model.LeOrderData;
import com.dormezo.reader.model.LePayHistory;
import com.dormezo.reader.model.LeRewards;
import com.dormezo.reader.model.LeUser;

import java.io.File;
import java.util.List;

public class LeReaderData {

	public LeReaderData() {
	}

	private static LeReaderData self;
	public static int rKey=1000;
	public static String rpver="1.0";
	public static String rcver="CMC_i03_00.00.000";
	public static String rchannel="00000001";
	public static BookChapter wochapter=null;
	
	/**
	 * Set by ChapterDownload from the shelf entry of the finished chapter's book while it is still
	 * null.
	 */
	public static LeBook smoothReadBook;

	/**
	 * Creates the instance on the first call and returns the same one on every later call.
	 */
	public static LeReaderData getInstance() {
		if (self == null) {
			self = new LeReaderData();
		}

		return self;
	}
 
    public static List<LeBook> recommendBookList;   //推荐列表数据
	public static List<LeBook> collectBookList;  //收藏的列表数据
    public LeUser user = new LeUser();     //用户帐号数据
    public LeShelfData shelfData = null; // 书架数据
    public ConfigDao configDao;  //设置配置
    public ChapterDao chapterDao;
    public LeOrderData orderdata;
    public static List<LeOrder> orderlist;
    public static List<BookChapter> chapterList;
    public static List<LeComment> commentlist;
    public static List<LePayHistory> paylist;
    public static List<LeConsume> consumelist;
    public static List<LeRewards> rewardlist;
    public String RSID;
    public String account;
    public Context context;
    
    /************ 数据加载路径*******************************/
    public String ConfigPath;
    public String DataPath;
   
    private String testALi="http://172.16.50.2:8080/yuedu/" ;
	/************ 应用WEB服务*******************************/
	public String AppRootUrl =
		 "http://www.reader.example/" ;
	/**
	 * Built from AppRootUrl's initial value when the object is constructed, so it does not follow
	 * the stored URL assigned later in iniApplicationData.
	 */
	public String apkDownloadUrl=AppRootUrl+"download/client.html";
	
    /************ 书城WEB服务*******************************/
	public String bookStoreUrl =
		 "http://bc.reader.example/";
	
    /************ 阅读上次阅读时间*******************************/
	public String 	lastReadTime;
	
	 /************书的ID*******************************/
    public int bookItemid;
    public int itemid; 
    public int bookid;
    public int sex;
    public int BackMainTabIndex = -1;
    
    public String[] strbook;
    public int searchbookid;
    
	@SuppressLint("SdCardPath")
	public void iniApplicationData(Context context) {

		String strPackageName = context.getPackageName();
		String appDir = "/lereader/";
        File sdcardDir = Environment.getExternalStorageDirectory(); //"/sdcard/"

        LeReaderData.getInstance().ConfigPath = "/data/data/"+strPackageName+ appDir;
		// External storage is tried first; if the directory still does not exist after mkdirs, the
		// app's private data directory is used, and if that also fails the process exits.
		LeReaderData.getInstance().DataPath = sdcardDir.getPath()+appDir;
		
		(new File(LeReaderData.getInstance().DataPath)).mkdirs();
		
		if (!(new File(LeReaderData.getInstance().DataPath)).exists())
		{
			LeReaderData.getInstance().DataPath = "/data/data/"+strPackageName+ appDir;
			(new File(LeReaderData.getInstance().DataPath)).mkdirs();
			if (!(new File(LeReaderData.getInstance().DataPath)).exists()) {
				System.out.println("创建临时目录失败");
				System.exit(-1);
			}
		}
		
		(new File(LeReaderData.getInstance().ConfigPath)).mkdirs();
		
        DBHelper.setContext(context);
        LeReaderData.getInstance().user.load(context);
        LeReaderData.getInstance().shelfData = new LeShelfData();
        LeReaderData.getInstance().shelfData.loadData();
        LeReaderData.getInstance().shelfData.lastReadProgress=new LeReadProgress();
        
        // Runs after the shelf data is loaded because it reads through shelfData.configDao; with
        // no stored url row, getsettingdata returns the current AppRootUrl, so the value stays
        // unchanged.
        LeReaderData.getInstance().AppRootUrl=LeReaderData.getInstance().shelfData.configDao.getsettingdata();
	}
	

}
