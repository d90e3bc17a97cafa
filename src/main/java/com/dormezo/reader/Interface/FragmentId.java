/*
 * Integer ids for the screens LeFragControlActivity can show; its initFragment switches on them,
 * and the "flg" intent extra carries one.
 */
package com.dormezo.reader.Interface;

public class FragmentId {
	public final static int LOGIN = 1;//登陆
	public final static int RESTPWD = 2;//修改密码
	public final static int CHECKINFO = 3;//查看个人资料
	public final static int FEEDBACK = 4;//反馈意见
	public final static int REGSTER = 5;//注册页面
	public final static int REGSTERBTMOBILE = 6;//手机注册
	public final static int FINDPWD = 7;//找回密码
	public final static int RESETINFO = 8;//重置个人资料
	public final static int SEARCH = 9;//搜索
	public final static int SEARCHDETAIL = 10;//搜索详情
	/**
	 * No case in LeFragControlActivity.initFragment matches this id, so passing it replaces no
	 * fragment.
	 */
	public final static int MEDIA = 11;
	public final static int PROPERTY = 12;//我的资产
	public final static int COMMENT = 13;//我的评论
	public final static int REWARDS = 14;//我的打赏
	public final static int PAYDETAIL = 15;//充值记录
	public final static int CONSUME = 16;//消费记录
	public final static int ORDER = 17;//我的订单
	public final static int ORDERDETAIL = 18;//订单详情
	public final static int ABOUTUS = 19;//关于我们
	public final static int SERIAL = 20;//系列列表
	public final static int CHAPTER = 21;//章节列表
	public final static int AUTHOR = 22;//我是作者
	/**
	 * Values 23 and 24 are not assigned; ids only need to be distinct because they are compared by
	 * value in switch statements.
	 */
	public final static int READING = 25; //章节阅读
	public final static int TYKJPAY = 26;//话费充值
	public final static int MYLOVE = 27;//我的收藏
}
