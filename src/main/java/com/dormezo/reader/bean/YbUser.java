/*
 * Holds the current user's profile, session id and login flag, plus coin and YbDaoju data that are
 * never saved. load reads exactly the keys that save writes, so the two must change together.
 * password, code, coin, number, amount, isSingin and daojulist live only in memory. A cleared
 * preferences file loads as userid 0, empty strings and loginStatus 0, which isLogin reports as
 * logged out.
 */
package com.dormezo.reader.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户实体类: the signed-in account, its login state and its funds. load/save keep the account
 * and login state in the SharedPreferences file "ybuser", so a login lasts across starts.
 */
public class YbUser {
	/**
	 * Every key is stored in this one private file; renaming it leaves the saved login unread.
	 */
	private static final String PREFS = "ybuser";

	private int userid;
	/**
	 * String fields start empty rather than null, so a fresh object shows blank text. Setters may
	 * still store null.
	 */
	private String account = "";
	private String nickname = "";
	private String name = "";
	private String email = "";
	private String mobile = "";
	/**
	 * gender is a code. YbCheckInfoFragment shows 1 as male, 2 as female and any other value as
	 * not filled in.
	 */
	private int gender;
	public String lifePhoto = "";
	private String password = "";
	private String code = "";
	private String sid = "";
	/**
	 * sid_expire and loginTime have setters but no getters, so they leave this object only through
	 * save.
	 */
	private int sid_expire;
	private long loginTime;
	private int status;
	private int loginStatus;
	private int coin;
	private int number;
	private int amount;
	/** 今日是否已签到 (isSign of the sign-in reply; 2 = signed in) */
	public int isSingin;
	public List<YbDaoju> daojulist = new ArrayList<YbDaoju>();

	public YbUser() {
	}

	/** Logged in while loginStatus is 1 (set on login, 0 on logout). */
	public boolean isLogin() {
		// Only the exact value 1 counts, so 2 or -1 read as logged out.
		return loginStatus == 1;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getLifePhoto() {
		return lifePhoto;
	}

	public void setLifePhoto(String lifePhoto) {
		this.lifePhoto = lifePhoto;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSid_expire(int sid_expire) {
		this.sid_expire = sid_expire;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public List<YbDaoju> getDaojulist() {
		return daojulist;
	}

	public void setDaojulist(List<YbDaoju> daojulist) {
		this.daojulist = daojulist;
	}

	/** Reads the saved account and login state. */
	public void load(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Missing keys fall back to 0 or the empty string.
		userid = sp.getInt("userid", 0);
		account = sp.getString("account", "");
		nickname = sp.getString("nickname", "");
		name = sp.getString("name", "");
		email = sp.getString("email", "");
		mobile = sp.getString("mobile", "");
		gender = sp.getInt("gender", 0);
		lifePhoto = sp.getString("lifePhoto", "");
		sid = sp.getString("sid", "");
		sid_expire = sp.getInt("sid_expire", 0);
		loginTime = sp.getLong("loginTime", 0);
		status = sp.getInt("status", 0);
		// password and code are not read back, so they keep whatever this object already held.
		loginStatus = sp.getInt("loginStatus", 0);
	}

	/** Saves the account and login state. */
	public void save(Context context) {
		// All puts go into one editor, so commit writes them together.
		SharedPreferences.Editor ed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		ed.putInt("userid", userid);
		ed.putString("account", account);
		ed.putString("nickname", nickname);
		ed.putString("name", name);
		ed.putString("email", email);
		ed.putString("mobile", mobile);
		ed.putInt("gender", gender);
		ed.putString("lifePhoto", lifePhoto);
		ed.putString("sid", sid);
		ed.putInt("sid_expire", sid_expire);
		ed.putLong("loginTime", loginTime);
		ed.putInt("status", status);
		ed.putInt("loginStatus", loginStatus);
		// commit blocks the calling thread until the file is written.
		ed.commit();
	}
}
