/*
 * Builds JSON request envelopes for the reader's server API, sends them with the parent handler's
 * HTTP helpers, and turns the response strings back into beans. Each send method fills an rparams
 * object, wraps it through requestBody with an rname and rpid, posts it to the shared index
 * endpoint under AppRootUrl, and tags the call with one of the int constants. The matching parse
 * method later receives the response Message, reads msg.obj as a JSON string, usually checks
 * hasSystemError, and then walks presp, pdata and the named list. Several steps read or write
 * shared state in YbReaderData: the session id RSID stored by a login parse and sent by later
 * calls, the sign-in fields, the order data, the shelf anchor and the chapter store.
 */
package com.dormezo.reader.Interface;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dormezo.reader.bean.YbBook;
import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.bean.YbComment;
import com.dormezo.reader.bean.YbConsume;
import com.dormezo.reader.bean.YbDaoju;
import com.dormezo.reader.bean.YbFeedBack;
import com.dormezo.reader.bean.YbFund;
import com.dormezo.reader.bean.YbOderDetail;
import com.dormezo.reader.bean.YbOrder;
import com.dormezo.reader.bean.YbOrderData;
import com.dormezo.reader.bean.YbPayHistory;
import com.dormezo.reader.bean.YbRewards;
import com.dormezo.reader.bean.YbSingIn;
import com.dormezo.reader.bean.YbUser;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.util.Helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method builds a new JSONObject per call and keeps no fields of its own, so one instance
 * can serve many requests; all cross-call state lives in YbReaderData.
 */
public class YbMessageHandler extends YbHttpMsgHandler {
	/**
	 * The Handler is handed straight to YbHttpMsgHandler, whose send helpers are the only way
	 * these methods reach the network.
	 */
	public YbMessageHandler(Handler handler) {
		super(handler);
	}
	/**
	 * Request codes, each passed as the final int argument of sendHttpPostMsg or
	 * postFileToServerMsg by one send method. Two methods sharing a value could not be told apart
	 * by that argument, so a new request needs an unused number.
	 */
	public final static int SENDDEVICEID=123;
	public final static int SENDTYKJPAY=124;
	public final static int RIGISTERBYMOB=103;//通过获取检验码进行注册
	public final static int Login=102;//登录
	public final static int GetUserInfo=105;
	public final static int GETCHECKCODE=104;
	public final static int FINDPWD=108;
	public final static int LOGOUT=109;
	public final static int RESETPWD=110;
	public final static int RESETNICKNAME=111;
	public final static int SyncShelfBook=107;
	public final static int RIGISTER=112;
	public final static int SENDGETRECOMMED=113;
	public final static int GETFEEDBACK=106;
	public final static int BookSearchList=101;
	public final static int SENDGETFUNDMSG=114;
	public final static int SENDGETPAYDETAIL=115;
	public final static int SENDGETREWARDS=116;
	public final static int SENDGETCOMMENT=117;
	public final static int SENDGETCONSUME=118;
	public final static int SENDGETORDER=119;
	public final static int SENDGETORDERDETAIL=120;
	public final static int GETYBCHAPTERLIST=122;
	public final static int SENDBUYCHAPTER=127;
	public final static int SENDISBUY=128;//是否购买章节
	public final static int SERVICEVERSION=130;
	public final static int GETRECOMMEDBOOk=129;
	public final static int SENDSINGINMSG=131;
	public final static int GETSINGINMSG=132;
	public final static int GETBOOKISUPDATE=133;
	public final static int SENDUSERIMGM=126;//上传用户图片
	public final static int GETCOLLECT=125;
	public final static int BUYINBULK=134;

	/**
	 * Wraps joParam in the common envelope, taking versions and channel from YbReaderData. With
	 * Android's org.json, putting a null value removes the key, so a call passing rSid as null
	 * (login, register and others) sends no rsid field at all. The body is later serialized with
	 * toString by the caller.
	 */
	public JSONObject requestBody(JSONObject joParam, String rName, String rPid, String rKey, String rSid)
			throws JSONException {
		JSONObject jsonOb = new JSONObject();
		jsonOb.put("rpver", YbReaderData.rpver);
		jsonOb.put("rcver", YbReaderData.rcver);
		jsonOb.put("rsid", rSid);
		jsonOb.put("rchannel", YbReaderData.rchannel);
		jsonOb.put("rparams", joParam);
		jsonOb.put("rname", rName);
		jsonOb.put("rpid", rPid);
		return jsonOb;
	}

	/**
	 * Returns false when the envelope has pret equal to 1 or has no pret at all, and true
	 * otherwise, filling mesgs along the way. Example:
	 * {"pret":0,"perror":{"perrcode":5,"perrmsg":"x"}} returns true with perrcode 5 and perrmsg
	 * "x"; {"pret":1} returns false; {"pret":0} with no perror returns true with perrcode left at
	 * -1. A null response counts as an error.
	 */
	public boolean hasSystemError(JSONObject joResp, LoginResp mesgs) throws JSONException {
		if (joResp == null) {
			return true;
		}
		// pret is read before perror, and only a pret other than 1 goes on to the perror block.
		if (joResp.has("pret")) {
			mesgs.pret = joResp.getInt("pret");
			if (mesgs.pret == 1) {// 0:失败 1：成功
				return false;
			}
		} else {
			// 没有pret字段时不视为错误
			return false;
		}

		if (joResp.has("perror")) {
			// The local reference is rebound to the nested perror object, so the later lookups
			// only see keys inside perror.
			joResp = joResp.getJSONObject("perror");
			if (joResp.has("perrmsg")) {
				mesgs.perrmsg = joResp.getString("perrmsg");
			}
			if (joResp.has("perrcode")) {
				mesgs.perrcode = joResp.getInt("perrcode");
				switch (mesgs.perrcode) {
					default:
						break;
				}
			}
		}
		return true;
	}

	/**
	 * Result holder reused by the login, check-code and reset parsers, and created as a throwaway
	 * sink for hasSystemError in the other parsers. It is a non-static inner class, so it can only
	 * be created through an instance of the handler.
	 */
	public class LoginResp {
		public int pret;

		/**
		 * Stays -1 when the response has no perrcode, which lets a caller tell "not reported"
		 * apart from any code the server sends.
		 */
		public int perrcode = -1;
		public String perrmsg = "";
		/**
		 * Always allocated, so a caller can read account even after a failed parse; its fields are
		 * then just the YbUser defaults.
		 */
		public YbUser account = new YbUser();

	}
	//发送推送设备ID
	public void sendTelMsg(String deviceId) {
		JSONObject json = new JSONObject();
		//添加deviceId
		try {
			json.put("deviceid", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonOb = null;
		try {
			// Uses the current RSID from YbReaderData, so it carries whatever session the last
			// successful login stored, or no rsid if that is null.
			jsonOb = requestBody(json, "senddeviceid", "100001", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
			sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), SENDDEVICEID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//登录
	public void sendLoginMsg(String regtype,String account,String password) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("regtype", regtype);
		joParam.put("account", account);
		joParam.put("password", Helper.Md5(password));
		JSONObject jsonOb = requestBody(joParam, "login", "100002", YbReaderData.rKey + "", null);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), Login);
	}
	/**
	 * Fills a LoginResp only when hasSystemError reports no error; otherwise the returned object
	 * holds just the pret, perrcode and perrmsg that hasSystemError set. A malformed body is
	 * caught and yields whatever was filled before the failure.
	 */
	public LoginResp parseLoginResp(Message msg) {
		LoginResp mesgs = new LoginResp();
		try {
			// msg.obj must hold the raw response String; any other type fails the cast with a
			// ClassCastException, which is not a JSONException.
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (!hasSystemError(joResp, mesgs)) {
				if (joResp.has("presp")) {
					joResp = joResp.getJSONObject("presp");
					if (joResp.has("perrcode")) {
						mesgs.perrcode = joResp.getInt("perrcode");
					}
					if (joResp.has("perrmsg")) {
						mesgs.perrmsg = joResp.getString("perrmsg");
					}
					if (joResp.has("pdata")) {
						joResp = joResp.getJSONObject("pdata");
						if (joResp.has("sid")) {
							// Storing the sid in the shared RSID is what lets every later
							// session-bound request send it; the same value is also copied to the
							// returned account.
							YbReaderData.getInstance().RSID = joResp.getString("sid");
							mesgs.account.setSid(joResp.getString("sid"));
						}
						if (joResp.has("sid_expire")) {
							// The login time is stamped with the local clock only when an expiry
							// is present, so a caller can compare System.currentTimeMillis()
							// against loginTime plus sid_expire; the unit of sid_expire is not
							// fixed here.
							mesgs.account.setSid_expire(joResp.getInt("sid_expire"));
							mesgs.account.setLoginTime(System.currentTimeMillis());
						}
						if (joResp.has("userid")) {
							mesgs.account.setUserid(joResp.getInt("userid"));
						}
						// gender name nickname email mobile
						if (joResp.has("gender")) {
							mesgs.account.setGender(joResp.getInt("gender"));
						}
						if (joResp.has("name")) {
							mesgs.account.setName(joResp.getString("name"));
						}
						if (joResp.has("nickname")) {
							mesgs.account.setNickname(joResp.getString("nickname"));
						}
						if (joResp.has("email")) {
							mesgs.account.setEmail(joResp.getString("email"));
						}
						if (joResp.has("mobile")) {
							mesgs.account.setMobile(joResp.getString("mobile"));
						}
						if (joResp.has("account")) {
							mesgs.account.setAccount(joResp.getString("account"));
						}
						if (joResp.has("lifephoto")) {
						   mesgs.account.setLifePhoto(joResp.getString("lifephoto"));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mesgs;
	}

	/**
	 * Register request carrying the verification code, nickname and mobile, tagged RIGISTERBYMOB.
	 * The account's getters supply every field and the password is hashed with Helper.Md5 first.
	 */
	public void sendGetRegisterMsg_1(String regtype, YbUser account) throws JSONException, UnsupportedEncodingException {// 注册1
		JSONObject joParam = new JSONObject();
		joParam.put("regtype", regtype);
		joParam.put("verifycode", account.getCode());
		joParam.put("nickname", account.getNickname());
		joParam.put("password", Helper.Md5(account.getPassword()));
		joParam.put("mobile", account.getMobile());
		joParam.put("account", account.getAccount());
		JSONObject jsonOb = requestBody(joParam, "register", "100003", YbReaderData.rKey + "", null);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), RIGISTERBYMOB);
	}
	/**
	 * Register request without a verification code, tagged RIGISTER. Mobile is included only when
	 * Helper.validMobile accepts it, so an invalid or empty number is silently left out rather
	 * than rejected.
	 */
	public void sendGetRegisterMsg_2(String regtype, YbUser account) throws JSONException, UnsupportedEncodingException {// 注册2
		JSONObject joParam = new JSONObject();
		joParam.put("regtype", regtype);
		joParam.put("account", account.getAccount());
			if(Helper.validMobile(account.getMobile())) {
				joParam.put("mobile", account.getMobile());
			}
		joParam.put("password", Helper.Md5(account.getPassword()));
		JSONObject jsonOb = requestBody(joParam, "register", "100004", YbReaderData.rKey + "", null);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), RIGISTER);
	}
	/**
	 * Sends empty params with the current RSID so the server can find the session; nothing is
	 * cleared locally here.
	 */
	public void sendLogoutMsg() throws JSONException {//退出登录
		JSONObject joParam = new JSONObject();
		JSONObject jsonOb = requestBody(joParam, "logout", "100005", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), LOGOUT);
	}

	//获取验证码
	public void sendGetCheckCodeMsg(String mobile, int type) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("mobile", mobile);
		joParam.put("type", type);

		JSONObject jsonOb = requestBody(joParam, "send_verifycode", "100006", YbReaderData.rKey + "", null);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), GETCHECKCODE);
	}
	/**
	 * Reads only presp.perrcode and skips hasSystemError, so the envelope's pret is ignored;
	 * perrcode stays -1 when presp or its perrcode is absent.
	 */
	public LoginResp parseCheckcodeResp(Message msg) {
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return mesgs;
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("perrcode")) {
					mesgs.perrcode = joResp.getInt("perrcode");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mesgs;
	}
	/**
	 * Third-party login: the uid, token and nickname are sent under a fixed third_type. The
	 * request code passed is 0 rather than one of the constants, so its response cannot be matched
	 * by a constant.
	 */
	public void sendQQLoginMsg(String qq_uid, String qq_token, String nickname) throws JSONException, IOException {
		JSONObject json = new JSONObject();
		json.put("third_type", "qq");
		json.put("uid", qq_uid);
		json.put("nickname", nickname);
		json.put("token", qq_token);
		JSONObject jsonOb = requestBody(json, "login_verify", "100007", YbReaderData.rKey + "", null);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), 0);
	}
	//找回密码
	public void sendFindPwdMsg(YbUser user, String checkcode) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("mobile", user.getMobile());
		json.put("password", Helper.Md5(user.getPassword()));
		json.put("verifycode", checkcode);
		JSONObject jsonOb = requestBody(json, "reset_password", "100008", YbReaderData.rKey + "", null);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), FINDPWD);
	}
	/**
	 * Both passwords are hashed before sending; the user id comes from the shared user in
	 * YbReaderData rather than a parameter, so a user must be loaded there first.
	 */
	public void sendResetPwdMsg(String new_pwd, String old_pwd) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("old_password", Helper.Md5(old_pwd));
		json.put("new_password", Helper.Md5(new_pwd));
		json.put("userid", YbReaderData.getInstance().user.getUserid());
		JSONObject jsonOb = requestBody(json, "edit_password", "100009", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), RESETPWD);
	}

	/**
	 * Only non-empty fields are sent, so the server gets a partial update; gender 0 is treated as
	 * "not set" and left out. The string getters must return non-null values, since equals is
	 * called on each of them.
	 */
	public void sendResetInfoMsg(YbUser user) throws JSONException, UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		if (!user.getNickname().equals("")) {
			json.put("nickname", user.getNickname());
		}
		if (!user.getName().equals("")) {
			json.put("name", user.getName());
		}
		if (user.getGender() != 0) {
			json.put("gender", user.getGender());
		}
		if (!user.getEmail().equals("")) {
			json.put("email", user.getEmail());
		}
		if (!user.getMobile().equals("")) {
			json.put("mobile", user.getMobile());
		}
		json.put("userid", YbReaderData.getInstance().user.getUserid());
		JSONObject jsonOb = requestBody(json, "user_update", "100010", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), RESETNICKNAME);
	}

	/**
	 * Same shape as parseCheckcodeResp but also copies perrmsg; pret is not consulted, so the
	 * caller judges success from perrcode alone.
	 */
	public LoginResp parseResetResp(Message msg) {
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return mesgs;
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("perrcode")) {
					mesgs.perrcode = joResp.getInt("perrcode");
				}
				if (joResp.has("perrmsg")) {
					mesgs.perrmsg = joResp.getString("perrmsg");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mesgs;
	}
	/**
	 * Uploads through postFileToServerMsg as form fields plus a file map rather than a JSON
	 * envelope, so rname travels in the query string. When lifePhoto is null or empty the file map
	 * is empty and only userId is posted.
	 */
	public void sendUseImgMsg(YbUser  user) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", YbReaderData.getInstance().user.getUserid()+""));
		Map<String, String> files=new HashMap<String, String>();
		if(user.lifePhoto!=null&&user.lifePhoto.length()>0){
			files.put("lifephoto", user.lifePhoto);
		}
		String apiUrl = YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index?rname=saveFormData";
		postFileToServerMsg(apiUrl, params, files, SENDUSERIMGM);
	}
	//余额领取等服务
	public void sendGetFundMsg(int userid) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("userid", userid);
		JSONObject jsonOb = requestBody(joParam, "getFund", "100011", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);

		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), SENDGETFUNDMSG);
	}

	/**
	 * Builds a YbFund whose daojulist is attached before parsing starts, so entries read before a
	 * failing element are still visible in the returned object. Returns the empty fund on a system
	 * error or a missing presp or pdata.
	 */
	public YbFund parseFoudMsg(Message msg) {
		YbFund fund=new YbFund();
		List<YbDaoju> daojuList=new ArrayList<YbDaoju>();
		fund.daojulist=daojuList;
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return fund;
			}
			if(hasSystemError(joResp, mesgs)){
				return fund;	
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("pdata")) {
					joResp = joResp.getJSONObject("pdata");
					if (joResp == null) {
						return fund;
					}
					// Running total of remains across all items. Example: two items with remains 3
					// and 5 give number 8; with no daoju array, setNumber is never called and the
					// fund keeps its default.
					int number = 0;
					if (joResp.has("coin")) {
						fund.coin = joResp.getInt("coin");
					}
					if (joResp.has("daoju")) {
						JSONArray jsonArr = joResp.getJSONArray("daoju");
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject joRes = (JSONObject) jsonArr.opt(j);
							YbDaoju dj=new YbDaoju();
							// name and remains are read with getString and getInt, so an item
							// missing either throws; the catch then returns the fund with only the
							// items before it.
							dj.djname=joRes.getString("name");
							dj.djnumber=joRes.getInt("remains");
							number=number+dj.djnumber;
							daojuList.add(dj);
						}
						fund.setNumber(number);
						fund.daojulist=daojuList;
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fund;
	}
	//充值记录
	public void sendGetPayDetailMsg(int userid) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("userid", userid);
		JSONObject jsonOb = requestBody(joParam, "getRechargeDetail", "100012", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), SENDGETPAYDETAIL);
	}

	/**
	 * Each pay record takes only the keys present; an absent key leaves that YbPayHistory field at
	 * its default. Returns an empty list on a system error or when paydetail is absent.
	 */
	public List<YbPayHistory> parsePaydetailMsg(Message msg) {
		List<YbPayHistory> listpay = new ArrayList<YbPayHistory>();
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return listpay;
			}
			if(hasSystemError(joResp, mesgs)){
				return listpay;	
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("pdata")) {
					joResp = joResp.getJSONObject("pdata");
					if (joResp == null) {
						return listpay;
					}
					if (joResp.has("paydetail")) {
						JSONArray jsonArr = joResp.getJSONArray("paydetail");
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject joRes = (JSONObject) jsonArr.opt(j);
							YbPayHistory payhistory=new YbPayHistory();
							if(joRes.has("coin"))
								payhistory.coin=joRes.getInt("coin");
							if(joRes.has("amount"))
								payhistory.amount=joRes.getDouble("amount");
							if(joRes.has("rechargeid"))
								payhistory.rechargeId=joRes.getInt("rechargeid");
							if(joRes.has("rechargeorderid"))
								payhistory.rechargeOrderId=joRes.getInt("rechargeorderid");
							if(joRes.has("goodsid"))
								payhistory.goodsId=joRes.getInt("goodsid");
							if(joRes.has("ordername"))
								payhistory.orderName=joRes.getString("ordername");
							if(joRes.has("createtime"))
								payhistory.createTime=joRes.getString("createtime");
							if(joRes.has("exchangetime"))
								payhistory.exchangeTime=joRes.getString("exchangetime");
							if(joRes.has("rechargetime"))
								payhistory.rechargeTime=joRes.getString("rechargetime");
							if(joRes.has("type"))
								payhistory.type=joRes.getString("type");
							if(joRes.has("status"))
								payhistory.status=joRes.getString("status");
							if(joRes.has("email"))
								payhistory.email=joRes.getString("email");
							if(joRes.has("phone"))
								payhistory.phone=joRes.getString("phone");
							if(joRes.has("contact"))
								payhistory.contact=joRes.getString("contact");
							listpay.add(payhistory);
						}
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listpay;
	}
	/**
	 * Writes the sign-in counts, the monthly flag and the detail list into shared YbReaderData
	 * state and returns that shared list rather than a new one. No hasSystemError check is made,
	 * and when signDetail is absent the previous list is returned unchanged.
	 */
	public List<YbSingIn> parseSingdetailMsg(Message msg) {
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp.has("presp")) {
				JSONObject joPdata = joResp.getJSONObject("presp");
				if(joPdata.has("pdata")) {
					JSONObject joDate = joPdata.getJSONObject("pdata");
					if (joDate.has("continuousSign")) {// 连续签到天数
						YbReaderData.sing_in_continuousSign=joDate.getInt("continuousSign");
					}
					if (joDate.has("cumulativeSign")) {// 签到次数
						YbReaderData.sing_in_cumulativeSign=joDate.getInt("cumulativeSign");
					}
					if (joDate.has("isSign")) {//本月是否签过
						// isSign is stored on the shared user object, so a user must already be
						// set in YbReaderData or this line fails.
						YbReaderData.getInstance().user.isSingin=joDate.getInt("isSign");
					}
					if (joDate.has("signDetail")) {//签到的时间和金币
						JSONArray jsonArr = joDate.getJSONArray("signDetail");
						// The list is replaced, not appended to, so every parse with signDetail
						// discards the earlier entries.
						YbReaderData.singinList=new ArrayList<>();
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject joRes = (JSONObject) jsonArr.opt(j);
							YbSingIn  leSingIn=new  YbSingIn();
							if(joRes.has("coin"))
								leSingIn.coin=joRes.getInt("coin");
							if(joRes.has("month"))
								leSingIn.month=joRes.getInt("month");
							if(joRes.has("year"))
								leSingIn.year=joRes.getInt("year");
							if(joRes.has("day"))
								leSingIn.day=joRes.getInt("day");
							YbReaderData.singinList.add(leSingIn);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return YbReaderData.singinList;
	}

	/**
	 * Asks for the reward history of the given user id; the shared RSID is sent alongside, so the
	 * call needs a logged-in session.
	 */
	public void sendGetReWardMsg(int userid) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("userid", userid);
		JSONObject jsonOb = requestBody(joParam, "getRewards", "100013", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), SENDGETREWARDS);
	}

	/**
	 * Reward entries take only the keys present; price is kept as a string while number is read as
	 * an int. Returns an empty list on a system error or a missing rewards array.
	 */
	public List<YbRewards> parseRewardsMsg(Message msg) {
		List<YbRewards>  lstReWards=new ArrayList<YbRewards>();
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return lstReWards;
			}
			if(hasSystemError(joResp, mesgs)){
				return lstReWards;	
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("pdata")) {
					joResp = joResp.getJSONObject("pdata");
					if (joResp == null) {
						return lstReWards;
					}
					if (joResp.has("rewards")) {
						JSONArray jsonArr = joResp.getJSONArray("rewards");
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject joRes = (JSONObject) jsonArr.opt(j);
							YbRewards rewards=new YbRewards();
							if(joRes.has("bookid"))
								rewards.bookId=joRes.getInt("bookid");
							if(joRes.has("bookname"))
								rewards.bookName=joRes.getString("bookname");
							if(joRes.has("authorname"))
								rewards.authorName=joRes.getString("authorname");
							if(joRes.has("price"))
								rewards.daojuPrice=joRes.getString("price");
							if(joRes.has("daojuname"))
								rewards.daojuName=joRes.getString("daojuname");
							if(joRes.has("unit"))
								rewards.unit=joRes.getString("unit");
							if(joRes.has("rewardstime"))
								rewards.rewardsTime=joRes.getString("rewardstime");
							if(joRes.has("number"))
								rewards.number=joRes.getInt("number");

							lstReWards.add(rewards);
						}
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lstReWards;
	}

	public void sendGetCommentMsg(int userid) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("userid", userid);
		JSONObject jsonOb = requestBody(joParam, "getComment", "100014", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), SENDGETCOMMENT);
	}

	/**
	 * Maps each item of commentlist to a YbComment, reading typename into ctypeName and content
	 * into ccontent; absent keys keep the defaults.
	 */
	public List<YbComment> parseCommentMsg(Message msg) {
		List<YbComment>  lstComment=new ArrayList<YbComment>();
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return lstComment;
			}
			if(hasSystemError(joResp, mesgs)){
				return lstComment;	
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("pdata")) {
					joResp = joResp.getJSONObject("pdata");
					if (joResp == null) {
						return lstComment;
					}
					if (joResp.has("commentlist")) {
						JSONArray jsonArr = joResp.getJSONArray("commentlist");
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject joRes = (JSONObject) jsonArr.opt(j);
							YbComment comment=new YbComment();
							if(joRes.has("bookid"))
								comment.bookId=joRes.getInt("bookid");
							if(joRes.has("bookname")){
								comment.bookName=joRes.getString("bookname");
							}

							if(joRes.has("typename"))
								comment.ctypeName=joRes.getString("typename");
							if(joRes.has("content"))
								comment.ccontent=joRes.getString("content");
							if(joRes.has("addtime"))
								comment.addTime=joRes.getString("addtime");
							lstComment.add(comment);
						}
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lstComment;
	}

	public void sendGetOrderMsg(int userid) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("userid", userid);
		JSONObject jsonOb = requestBody(joParam, "getorder", "100015", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), SENDGETORDER);
	}

	/**
	 * The context is needed only to format addtime through Helper.changeDateToStr; the other order
	 * fields are copied as raw strings, and goodsName is stored as bookName.
	 */
	public List<YbOrder> parseOrderMsg(Context context,Message msg) {
		List<YbOrder>  lstOrder=new ArrayList<YbOrder>();
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return lstOrder;
			}
			if(hasSystemError(joResp, mesgs)){
				return lstOrder;	
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("pdata")) {
					joResp = joResp.getJSONObject("pdata");
					if (joResp == null) {
						return lstOrder;
					}
					if (joResp.has("orderList")) {
						JSONArray jsonArr = joResp.getJSONArray("orderList");
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject joRes = (JSONObject) jsonArr.opt(j);
							YbOrder order=new YbOrder();
							if(joRes.has("ordervalue"))
								order.orderValue=joRes.getString("ordervalue");
							if(joRes.has("goodsName"))
								order.bookName=joRes.getString("goodsName");
							if(joRes.has("status"))
								order.status=joRes.getString("status");
							if(joRes.has("completetime"))
								order.completeTime=joRes.getString("completetime");
							if(joRes.has("orderid"))
								order.orderId=joRes.getString("orderid");
							if(joRes.has("addtime")) {
								String ntime = joRes.getString("addtime");
								order.addTime = Helper.changeDateToStr(context, ntime);
							}
							lstOrder.add(order);
						}
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lstOrder;
	}

	public void sendGetOrderDeatailMsg(String orderId) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("orderid", orderId);
		JSONObject jsonOb = requestBody(joParam, "getorderDetail", "100016", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), SENDGETORDERDETAIL);
	}

	/**
	 * Returns nothing: the details land in a new YbOrderData placed on YbReaderData, which
	 * replaces the earlier one only when orderDetailList is present. On a system error or a
	 * missing list the previous order data stays in place.
	 */
	public void parseOrderDetailMsg(Message msg) {
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return;
			}
			if(hasSystemError(joResp, mesgs)){
				return;	
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("pdata")) {
					joResp = joResp.getJSONObject("pdata");
					if (joResp == null) {
						return;
					}
					if (joResp.has("orderDetailList")) {
						JSONArray jsonArr = joResp.getJSONArray("orderDetailList");
						YbReaderData.getInstance().orderdata=new YbOrderData();
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject joRes = (JSONObject) jsonArr.opt(j);
							YbOderDetail orderdetail=new YbOderDetail();
							if(joRes.has("goodsname"))
								orderdetail.goodsName=joRes.getString("goodsname");
							if(joRes.has("category"))
								orderdetail.category=joRes.getString("category");
							if(joRes.has("price"))
								orderdetail.price=joRes.getInt("price");
							if(joRes.has("number"))
								orderdetail.number=joRes.getInt("number");
							// The response key is read as spelled, uint, into the unit field; a
							// key named unit would not be picked up.
							if(joRes.has("uint"))
								orderdetail.unit=joRes.getString("uint");
							if(joRes.has("orderId"))
								orderdetail.orderId=joRes.getString("orderId");
							YbReaderData.getInstance().orderdata.addOrderDetail(orderdetail);
						}
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void sendGetConsumeMsg(int userid) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("userid", userid);
		JSONObject jsonOb = requestBody(joParam, "getconsume", "100017", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), SENDGETCONSUME);
	}

	/**
	 * Consume records keep coin and orderid as ints and the rest as strings; a non-numeric orderid
	 * throws and ends the loop with the records read so far.
	 */
	public List<YbConsume> parseConsumeMsg(Message msg) {
		List<YbConsume>  lstConsume=new ArrayList<YbConsume>();
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return lstConsume;
			}
			if(hasSystemError(joResp, mesgs)){
				return lstConsume;	
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("pdata")) {
					joResp = joResp.getJSONObject("pdata");
					if (joResp == null) {
						return lstConsume;
					}
					if (joResp.has("consumeList")) {
						JSONArray jsonArr = joResp.getJSONArray("consumeList");
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject joRes = (JSONObject) jsonArr.opt(j);
							YbConsume consume=new YbConsume();
							if(joRes.has("description"))
								consume.description=joRes.getString("description");
							if(joRes.has("daoju"))
								consume.daoju=joRes.getString("daoju");
							if(joRes.has("coin"))
								consume.coin=joRes.getInt("coin");
							if(joRes.has("exchangetime"))
								consume.exchangeTime=joRes.getString("exchangetime");
							if(joRes.has("orderid"))
								consume.orderId=joRes.getInt("orderid");
							lstConsume.add(consume);
						}
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lstConsume;
	}
	//请求反馈
	public void sendFeedBackMsg(YbFeedBack feedback) throws JSONException, IOException {
		JSONObject json = new JSONObject();
		json.put("userid", feedback.getUserId() + "");
		json.put("name", feedback.getName());
		json.put("mobile", feedback.getMoblie());
		json.put("qq", feedback.getQq());
		json.put("email", feedback.getEmail());
		json.put("content", feedback.getContent());

		JSONObject jsonOb = requestBody(json, "feedback", "100020", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), GETFEEDBACK);
	}
	/**
	 * Search needs no session, so rsid is passed as null and left out of the envelope.
	 */
	public void sendGetBookSeachListMsg(String keywords) throws Exception {
		JSONObject joParam = new JSONObject();
		joParam.put("condition", keywords);
		JSONObject jsonOb = requestBody(joParam, "query_book", "100101", YbReaderData.rKey + "", null);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), BookSearchList);
	}
	/**
	 * Reads presp.pdata.booklist; getJSONObject(i) throws on a non-object element, which the catch
	 * turns into a list of the books read so far.
	 */
	public List<YbBook> parseGetBookList(Message msg) {
		List<YbBook> lstbook = new ArrayList<YbBook>();
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null)
				return lstbook;
			if (hasSystemError(joResp, mesgs)) {// 错误信息
				return lstbook;
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("pdata")) {
					joResp = joResp.getJSONObject("pdata");
					if (joResp.has("booklist")) {
						JSONArray joArr = joResp.getJSONArray("booklist");
						int i = -1;
						while (++i < joArr.length()) {
							JSONObject joRes = joArr.getJSONObject(i);
							YbBook book = new YbBook();
							if (joRes.has("author"))
								book.author = joRes.getString("author");
							if (joRes.has("thumbnail"))
								book.thumbnail = joRes.getString("thumbnail");
							if (joRes.has("imagePath"))
								book.imagePath = joRes
										.getString("imagePath");
							if (joRes.has("price"))
								book.price = joRes.getInt("price");
							if (joRes.has("name"))
								book.name = joRes.getString("name");
							if (joRes.has("path"))
								book.path = joRes.getString("path");
							if (joRes.has("typeId"))
								book.typeId = joRes.getInt("typeId");
							if (joRes.has("bookId"))
								book.bookId = joRes.getInt("bookId");
							if (joRes.has("introduce"))
								book.introduce = joRes.getString("introduce");
							lstbook.add(book);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lstbook;
	}
	/**
	 * Unlike the other list parsers, the bookShelf array is read from the top level of the
	 * response, not from presp.pdata. bookPath is stored in path and bookFile in bookFile.
	 */
	public List<YbBook> parseGetShelfBookList(Message msg) {
		List<YbBook> lstbook = new ArrayList<YbBook>();
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null)
				return lstbook;
			if (hasSystemError(joResp, mesgs)) {// 错误信息
				return lstbook;
			}
			if (joResp.has("bookShelf")) {
				JSONArray jsonArr = joResp.getJSONArray("bookShelf");
				for (int j = 0; j < jsonArr.length(); j++) {
					JSONObject joRes = (JSONObject) jsonArr.opt(j);
					YbBook book = new YbBook();
					if (joRes.has("author"))
						book.author = joRes.getString("author");
					if (joRes.has("bookPath"))
						book.path = joRes.getString("bookPath");
					if (joRes.has("thumbnail"))
						book.thumbnail = joRes.getString("thumbnail");
					if (joRes.has("imagePath"))
						book.imagePath = joRes.getString("imagePath");
					if (joRes.has("price"))
						book.price = joRes.getInt("price");
					if (joRes.has("name"))
						book.name = joRes.getString("name");
					if (joRes.has("bookFile"))
						book.bookFile = joRes.getString("bookFile");
					if (joRes.has("typeId"))
						book.typeId = joRes.getInt("typeId");
					if (joRes.has("imagePath"))
						book.imagePath = joRes.getString("imagePath");
					if (joRes.has("bookId"))
						book.bookId = joRes.getInt("bookId");
					if (joRes.has("introduce"))
						book.introduce = joRes.getString("introduce");
					lstbook.add(book);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lstbook;
	}
	// 同步书籍服务器请求
	public static class BookReq{
		public int bookid, status;
		public String recentTime; // 书籍最近浏览时间
		public int paragraphIndex, // 段落索引
		elementIndex, // 元素索引
		charIndex, // 字符索引
		curPageIndex, // 当前页索引
		totalPageCount; // 总页数
		/**
		 * Not written by sendSyncBookShelfMsg or parseSyncBookShelfMsg; only the scalar fields go
		 * over the wire.
		 */
		public List<YbBookChapter> booklist;
	};
	/**
	 * Serializes each BookReq into client_books with recentTime under the key lastReadTime; an
	 * empty list sends an empty array. The session id comes from the shared user's getSid rather
	 * than RSID.
	 */
	public void sendSyncBookShelfMsg(int userId, String anchor, List<BookReq> lstBook) throws JSONException {
		JSONArray arrJson = new JSONArray();
		for (int i = 0; i < lstBook.size(); i++) {
			JSONObject bkResult = new JSONObject();
			BookReq bookReq = lstBook.get(i);
			bkResult.put("bookid", bookReq.bookid);
			bkResult.put("status", bookReq.status);
			bkResult.put("lastReadTime", bookReq.recentTime);
			bkResult.put("paragraphIndex", bookReq.paragraphIndex);
			bkResult.put("elementIndex", bookReq.elementIndex);
			bkResult.put("charIndex", bookReq.charIndex);
			bkResult.put("curPageIndex", bookReq.curPageIndex);
			bkResult.put("totalPageCount", bookReq.totalPageCount);
			arrJson.put(bkResult);
		}
		JSONObject joSonParam = new JSONObject();
		joSonParam.put("userid", userId);
		joSonParam.put("anchor", anchor);
		joSonParam.put("client_books", arrJson);
		JSONObject jsonOb = requestBody(joSonParam, "sync_book_shelf", "100102", YbReaderData.rKey + "",
				YbReaderData.getInstance().user.getSid());
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(),
				SyncShelfBook);
	}
	/**
	 * Returned by parseSyncBookShelfMsg with both lists always non-null; userid and anchor keep
	 * their defaults when the response omits them.
	 */
	public static class ShelfResp{
		public int userid;
				 public String anchor;
				 public List<BookReq> results;
				 public List<YbBook> booklist;
	};
	/**
	 * Both result lists are attached to sr before parsing, so on any failure the caller still gets
	 * non-null lists holding whatever was read before it.
	 */
	public ShelfResp parseSyncBookShelfMsg(Message msg) {
		ShelfResp sr = new ShelfResp();
		List<BookReq> resultList = new ArrayList<BookReq>();
		List<YbBook> bookList = new ArrayList<YbBook>();
		sr.results = resultList;
		sr.booklist = bookList;

		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return sr;
			}
			if (hasSystemError(joResp, mesgs)) {
				return sr;
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("pdata")) {
					joResp = joResp.getJSONObject("pdata");
					if (joResp == null) {
						return sr;
					}
					if (joResp.has("anchor")) {
						sr.anchor = joResp.getString("anchor");
						// The new anchor is persisted through the shelf config store straight
						// away, so the next sync sends it even if the caller ignores sr.
						YbReaderData.getInstance().shelfData.configDao.updateanchor(sr.anchor);
					}
					if (joResp.has("userid")) {
						sr.userid = joResp.getInt("userid");
					}
					if (joResp.has("results")) {
						JSONArray jsonArr = joResp.getJSONArray("results");
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject joRes = (JSONObject) jsonArr.opt(j);
							BookReq rs = new BookReq();
							// bookid and result are required: getInt throws if either is missing,
							// which stops parsing and also skips the booklist section below.
							rs.bookid = joRes.getInt("bookid");
							rs.status = joRes.getInt("result");
							resultList.add(rs);
						}
					}
					if (joResp.has("booklist")) {
						JSONArray jsonArr = joResp.getJSONArray("booklist");
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject joRes = (JSONObject) jsonArr.opt(j);
							YbBook book = new YbBook();
							if (joRes.has("author"))
								book.author = joRes.getString("author");
							if (joRes.has("bookPath"))
								book.path = joRes.getString("bookPath");
							if (joRes.has("thumbnail"))
								book.imagePath = joRes.getString("thumbnail");
							if (joRes.has("imagePath"))
								book.thumbnail = joRes.getString("imagePath");
							if (joRes.has("price"))
								book.price = joRes.getInt("price");
							if (joRes.has("name"))
								book.name = joRes.getString("name");
							// The raw lastReadTime is also kept in the shared YbReaderData field,
							// so after the loop it holds the value of the last book that had one.
							if (joRes.has("lastReadTime"))
								YbReaderData.getInstance().lastReadTime = joRes.getString("lastReadTime");
							//设置时间
							if (joRes.has("lastReadTime")) {
								try {
									// Parses the stored text with the pattern yyyyMMddHHmmss, a
									// 14-digit string; a ParseException is caught per book, so
									// that book is still added without a recent time.
									long recentTime = Helper.stringToLong(YbReaderData.getInstance().lastReadTime, "yyyyMMddHHmmss");
									book.setRecentTime(recentTime);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							if (joRes.has("typeId"))
								book.typeId = joRes.getInt("typeId");
							if (joRes.has("bookId"))
								book.bookId = joRes.getInt("bookId");
							if (joRes.has("paragraphIndex"))
								book.paragraphIndex = joRes.getInt("paragraphIndex");
							if (joRes.has("elementIndex"))
								book.elementIndex = joRes.getInt("elementIndex");
							if (joRes.has("charIndex"))
								book.charIndex = joRes.getInt("charIndex");
							if (joRes.has("curPageIndex"))
								book.curPageIndex = joRes.getInt("curPageIndex");
							if (joRes.has("totalPageCount"))
								book.totalPageCount = joRes.getInt("totalPageCount");
							bookList.add(book);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sr;
	}
	//获取推荐的列表
	public void senGetRecommendBook() throws JSONException {
		JSONObject joParam = new JSONObject();
		JSONObject jsonOb = requestBody(joParam, "recommend_book", "100103", YbReaderData.rKey + "", null);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), SENDGETRECOMMED);
	}
	/**
	 * Reads only name, imagePath and a lowercase bookid for each recommended book; other YbBook
	 * fields keep their defaults.
	 */
	public List<YbBook> parseRecommendBook(Message msg) {
		List<YbBook> lstbook = new ArrayList<YbBook>();
		LoginResp mesgs = new LoginResp();
		try {
			JSONObject joResp = new JSONObject((String) msg.obj);
			if (joResp == null) {
				return lstbook;
			}
			if (hasSystemError(joResp, mesgs)) {// 错误信息
				return lstbook;
			}
			if (joResp.has("presp")) {
				joResp = joResp.getJSONObject("presp");
				if (joResp.has("pdata")) {
					joResp = joResp.getJSONObject("pdata");
					if (joResp.has("booklist")) {
						JSONArray joArr = joResp.getJSONArray("booklist");
						int i = -1;
						while (++i < joArr.length()) {
							JSONObject joRes = joArr.getJSONObject(i);
							YbBook book = new YbBook();
							if (joRes.has("name"))
								book.name = joRes.getString("name");
							if (joRes.has("imagePath"))
								book.imagePath = joRes.getString("imagePath");
							if (joRes.has("bookid"))
								book.bookId = joRes.getInt("bookid");
							lstbook.add(book);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lstbook;
	}
	
	/**
	 * Unlike most parsers this one throws JSONException to the caller and skips hasSystemError.
	 * Success is judged by comparing perrmsg to a fixed string literal; on a mismatch msg.obj is
	 * overwritten with that perrmsg, so the caller can show it from the same Message.
	 */
	public List<YbBookChapter> parseChapter(Message msg) throws JSONException {
		List<YbBookChapter> chapterlist = new ArrayList<YbBookChapter>();
		JSONObject joResp = new JSONObject((String) msg.obj);
		if (joResp.has("presp")) {
			JSONObject joPresp = joResp.getJSONObject("presp");
			if (joPresp.has("perrmsg")) {
				String perrmsg = joPresp.getString("perrmsg");
				if (perrmsg.equals("\u6210\u529f!")) {
					if (joPresp.has("pdata")) {
						JSONObject joPdata = joPresp.getJSONObject("pdata");
						if (joPdata.has("chapterlist")) {
							JSONArray josArr = joPdata.getJSONArray("chapterlist");
							for (int i = 0; i < josArr.length(); i++) {
								JSONObject joItem = (JSONObject) josArr.get(i);
								YbBookChapter chapter = new YbBookChapter();
								if (joItem.has("bookid")) {
									chapter.bookId = joItem.getInt("bookid");
								}
								if (joItem.has("chapterId")) {
									chapter.chapterId = joItem.getInt("chapterId");
								}
								if (joItem.has("chapterLink")) {
									chapter.chapterUrl = joItem.getString("chapterLink");
								}
								if (joItem.has("number")) {
									chapter.chapterNum = joItem.getInt("number");
								}
								if (joItem.has("chapterName")) {
									chapter.chapterName = joItem.getString("chapterName");
								}
								if (joItem.has("price")) {
									chapter.chapterPrice = joItem.getInt("price");
								}
								if (joItem.has("LocalChapterfilePath")) {
									chapter.localChapterfilePath = joItem.getString("LocalChapterfilePath");
								}
								if (joItem.has("ChapterStatus")) {
									chapter.chapterStatus = joItem.getInt("ChapterStatus");
								}
								if (joItem.has("isFree")) {
									chapter.isFree = joItem.getInt("isFree");
								}
								chapterlist.add(chapter);
								// Every parsed chapter is also written to the shelf chapter store
								// as it is read, so a failure mid-list leaves the earlier chapters
								// stored even though the exception discards the returned list.
								YbReaderData.getInstance().shelfData.chapterDao.addChapter(chapter);
							}
							return chapterlist;
						}
					}
				} else {
					// Replacing msg.obj means the Message no longer holds the JSON, so it cannot
					// be parsed again afterwards.
					msg.obj = perrmsg;
				}
			}
		}
		return chapterlist;
	}

	/**
	 * 乐读图书章节目录
	 * 
	 * @param book
	 */
	public void sendGetReadChapter(YbBook book) throws JSONException {// 乐读图书章节目录
		JSONObject json = new JSONObject();
		json.put("bookid", book.getBookId());
		json.put("classify", 1);
		JSONObject jsonOb = requestBody(json, "getchapterlist", "100105", YbReaderData.rKey + "", YbReaderData
				.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(),
				GETYBCHAPTERLIST);
	}

	/**
	 * 购买章节
	 * 
	 * @param book
	 * @param chapter
	 * @throws JSONException
	 */
	public void sendBuyChapter(YbBook book, YbBookChapter chapter, int userId) throws JSONException {// 购买章节
		JSONObject json = new JSONObject();
		json.put("chapterid", chapter.getChapterId());
		json.put("bookid", book.getBookId());
		json.put("classify", 1);
		json.put("userid", userId);
		JSONObject jsonOb = requestBody(json, "buychapter", "100106", YbReaderData.rKey + "",
				YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(),
				SENDBUYCHAPTER);
	}

	/**
	 * 判断章节是否已购买
	 *
	 * @param book
	 * @param chapter
	 * @throws JSONException
	 */
	public void IsChapterBuyed(YbBook book, YbBookChapter chapter, int userId) throws JSONException {// 判断章节是否已购买
		JSONObject json = new JSONObject();
		json.put("chapterid", chapter.getChapterId());
		json.put("bookid", book.getBookId());
		json.put("classify", 1);
		json.put("userid", userId);
		JSONObject jsonOb = requestBody(json, "ischapterbuy", "100107", YbReaderData.rKey + "",
				YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(),
				SENDISBUY);
	}

	/**
	 * 批量购买章节
	 *
	 * @param book
	 * @param ybList
	 * @throws JSONException
	 */
	public void buyInBulk(YbBook book, List<YbBookChapter> ybList, int userId, int price) throws JSONException {// 批量购买章节
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		YbBookChapter bookChapter = new YbBookChapter();
		if (ybList != null && ybList.size() > 0) {
			for (int i = 0; i < ybList.size(); i++) {
				bookChapter = ybList.get(i);
				JSONObject jObject = new JSONObject();
				jObject.put("chapterId", bookChapter.getChapterId());
				jObject.put("chapterPrice", bookChapter.getChapterPrice());
				jObject.put("chapterName", bookChapter.getChapterName());
				jsonArray.put(jObject);
			}

		}
		json.put("ybList", jsonArray);
		json.put("bookid", book.getBookId());
		json.put("classify", 1);
		json.put("userid", userId);
		json.put("price", price);
		JSONObject jsonOb = requestBody(json, "buy_in_bulk", "100107", YbReaderData.rKey + "",
				YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(),
				BUYINBULK);
	}

	/**
	 * 同元科技支付
	 * @param
	 * @throws JSONException
	 */
	public void sendTYKJPay(int point) throws JSONException {// 同元科技支付
		JSONObject json = new JSONObject();
		json.put("userId", YbReaderData.getInstance().user.getUserid() + "");
		json.put("point", point+"");
		JSONObject jsonOb = requestBody(json, "sendPay", "100108", YbReaderData.rKey + "", null);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(),
				SENDTYKJPAY);
	}
	/**
	 * 推荐图书
	 * @param sex 为0时按1发送
	 * @throws JSONException
	 */
	public void sendGetRecommendBook(int sex, boolean b) throws JSONException {
		// A sex of 0 is sent as 1 and any other value unchanged, e.g. 0 becomes 1 and 2 stays 2.
		// The flag goes out under the key boolean.
		JSONObject json = new JSONObject();
		json.put("sex", sex==0?1:sex);
		json.put("boolean",b);
		JSONObject jsonOb = requestBody(json, "getrecommendbook", "100109", YbReaderData.rKey + "",YbReaderData
				.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(),
				GETRECOMMEDBOOk);
	}

	/**
	 * Throws JSONException to the caller instead of catching it and does not check pret; bookPath
	 * is read into bookFile. Returns an empty list when any level of presp, pdata or
	 * recommBookList is missing.
	 */
	public List<YbBook> parseLeBookMsg(Message msg) throws JSONException {//获取推荐图书消息
		List<YbBook> booklist = new ArrayList<YbBook>();
		JSONObject joResp = new JSONObject((String) msg.obj);
		if (joResp.has("presp")) {
			JSONObject joPresp = joResp.getJSONObject("presp");
			if (joPresp.has("pdata")) {
				JSONObject joPdata = joPresp.getJSONObject("pdata");
				if (joPdata.has("recommBookList")) {
					JSONArray josArr = joPdata.getJSONArray("recommBookList");
					for (int i = 0; i < josArr.length(); i++) {
						JSONObject joItem = (JSONObject) josArr.get(i);
						YbBook book = new YbBook();
						if (joItem.has("author"))
							book.author = joItem.getString("author");
						if (joItem.has("price"))
							book.price = joItem.getInt("price");
						if (joItem.has("thumbnail"))
							book.imagePath = joItem.getString("thumbnail");
						if (joItem.has("isEnd"))
							book.isEnd = joItem.getInt("isEnd");
						if (joItem.has("bookPath"))
							book.bookFile = joItem.getString("bookPath");
						if (joItem.has("imagePath"))
							book.thumbnail = joItem.getString("imagePath");
						if (joItem.has("name"))
							book.name = joItem.getString("name");
						if (joItem.has("introduce"))
							book.introduce = joItem.getString("introduce");
						if (joItem.has("bookId"))
							book.bookId = joItem.getInt("bookId");
						if (joItem.has("typeId"))
							book.typeId = joItem.getInt("typeId");
						booklist.add(book);
					}
					return booklist;
				}
			}
		}

		return booklist;
	}
	/**
	 * 获取服务版本号
	 *
	 * @param
	 * @throws JSONException
	 */
	public void sendGetsServiceVersion() throws JSONException {
		JSONObject joParam = new JSONObject();

		JSONObject jsonOb = requestBody(joParam, "service_version", "100103", YbReaderData.rKey + "", null);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(),
				SERVICEVERSION);
	}
/**
 *签到
 *
 * @param
 * @throws JSONException
 */
	public void sendSingInMsg(int userid,int year,int month,int day) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("userid", userid);
		joParam.put("year", year);
		joParam.put("month", month);
		joParam.put("day", day);
		JSONObject jsonOb = requestBody(joParam, "send_sing_in", "100011", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), SENDSINGINMSG);
	}
    // 签到记录
	public void sendGetSingInMsg(int userid,int year,int month,int day) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("userid", userid);
		joParam.put("year", year);
		joParam.put("month", month);
		joParam.put("day", day);
		JSONObject jsonOb = requestBody(joParam, "get_sing_in", "100011", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), GETSINGINMSG);
	}
	/**
	 *章节书籍是否需要更新
	 *
	 * @param
	 * @throws JSONException
	 */
	public void sendGetBookIsUpdate(int bookId,int chapterId) throws JSONException {
		JSONObject joParam = new JSONObject();
		joParam.put("bookId", bookId);
		joParam.put("chapterId", chapterId);
		JSONObject jsonOb = requestBody(joParam, "get_book_isupdate", "100011", YbReaderData.rKey + "", YbReaderData.getInstance().RSID);
		sendHttpPostMsg(YbReaderData.getInstance().AppRootUrl + "api/lereader/p1/index", null, jsonOb.toString(), GETBOOKISUPDATE);
	}

	public static class chapterlist {
		int chapterId;
		int chapterStatus;
		int curProgressIndex;
		int downloadProgressIntdex;
	}
}
