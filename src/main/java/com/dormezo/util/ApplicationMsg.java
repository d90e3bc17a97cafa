/*
 * Reads facts about the running app and keeps a one-time first-run flag. isFirstRun stores its
 * flag in the private preference file "count". The name, package, version and icon getters each
 * parse the app's own APK through getPackageArchiveInfo on its resource path, and they return null
 * when that parse gives nothing. getInstance hands out one lazily created shared object.
 */
package com.dormezo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ApplicationMsg {
	public static ApplicationMsg self;
	public ApplicationMsg(){
		
	}
	/**
	 * The key is missing until the first call, so it defaults to true. It is then written as false
	 * with a synchronous commit before returning, which makes every later call return false until
	 * the app's data is cleared.
	 */
	public  boolean isFirstRun(Activity activity){
		SharedPreferences pref = activity.getSharedPreferences("count", Context.MODE_PRIVATE);
		boolean isFirstRun = pref.getBoolean("isFirstRun", true);
		SharedPreferences.Editor editor = pref.edit();
		if (isFirstRun) {
			editor.putBoolean("isFirstRun", false);
			editor.commit();
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 获取本程序的名字
	 * @param activity
	 * @return
	 */
	@SuppressLint("NewApi")
	public   String getAppName(Activity activity){
		String sourceDir = activity.getApplicationContext().getPackageResourcePath(); 
		PackageManager pm = activity.getPackageManager();  
		// Parses the APK file itself instead of asking for the installed package's info; a null
		// result leaves appName as null.
		PackageInfo pinfo = pm.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);  
		String appName = null;
		if(pinfo != null)  
		{  
		    ApplicationInfo appInfo = pinfo.applicationInfo;  
		    // Resolves the label through the package manager, since ApplicationInfo holds only a
		    // resource reference or a raw label.
		    appName = pm.getApplicationLabel(appInfo).toString();
		    
		}  
		return appName;
	}
	@SuppressLint("NewApi")
	public   String getPackageName(Activity activity){
		String sourceDir = activity.getApplicationContext().getPackageResourcePath(); 
		PackageManager pm = activity.getPackageManager();  
		PackageInfo pinfo = pm.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);  
		String packageName = null;
		if(pinfo != null)  
		{  
		    ApplicationInfo appInfo = pinfo.applicationInfo;  
		  
		    packageName = appInfo.packageName;  
		}  
		return packageName;
	}
	/**
	 * 获取本程序的版本号
	 * @param activity
	 * @return
	 */
	@SuppressLint("NewApi")
	public   String getVersion(Activity activity){
		String sourceDir = activity.getApplicationContext().getPackageResourcePath(); 
		PackageManager pm = activity.getPackageManager();  
		PackageInfo pinfo = pm.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);  
	 
		String version = null;
		if(pinfo != null)  
		{  
		    ApplicationInfo appInfo = pinfo.applicationInfo;  
		  
		    // The version name sits on PackageInfo, not ApplicationInfo, and can be null if the
		    // manifest declares none.
		    version = pinfo.versionName;
		}  
		return version;
		
	}
	/**
	 * 获取本程序的图标
	 * @param activity
	 * @return
	 */
	@SuppressLint("NewApi")
	public   Drawable getIcon(Activity activity){
		String sourceDir = activity.getApplicationContext().getPackageResourcePath(); 
		PackageManager pm = activity.getPackageManager();  
		PackageInfo pinfo = pm.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES); 
		Drawable icon = null;
		if(pinfo != null)  
		{  
		    ApplicationInfo appInfo = pinfo.applicationInfo;  
		    // Loads the icon drawable from the parsed archive's application info.
		    icon = pm.getApplicationIcon(appInfo);
		}  
		return icon;
	}
	public static ApplicationMsg getInstance(){
		// Creates the instance on the first call and returns that same object on every later call.
		if(self==null)
			self =new ApplicationMsg();
		return self;
	}
}
