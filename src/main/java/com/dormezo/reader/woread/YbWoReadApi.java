/*
 * Builds signed GET requests to a remote reading service and parses the JSON replies. Each request
 * method creates a fresh YbWoRestClient for one endpoint and copies in the shared handler. It then
 * adds the common timestamp and passcode parameters from ReQuestBody and the stored access token,
 * and tags the call with one of the request-type constants. The reply comes back later through
 * that handler, and the matching parse method reads msg.obj as the response body string. Depending
 * on the call, the result is a flag, a token saved in configDao, a chapter list or an encrypted
 * chapter file. Content and payment calls only read the token that parseAccessToken stored, so a
 * token request has to have completed before they send a usable one.
 */
package com.dormezo.reader.woread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dormezo.reader.bean.YbBookChapter;
import com.dormezo.reader.bean.YbUser;
import com.dormezo.reader.data.YbReaderData;
import com.dormezo.reader.util.YbFileUtils;
import com.dormezo.util.AESEncryptor;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YbWoReadApi extends YbWoRestClient {
	// API 请求类型
	public static final int GETAccessToken = 1121;
	public static final int GETLastAccessTokenStatus = 1122;
	public static final int GETPhoneBind = 1123;
	public static final int GETPhoneBindStatus = 1124;
	public static final int GETContentInfo = 1125;
	public static final int GETContentText = 1126;
	public static final int GETBuyBook = 1127;
	public static final int GETChargeStatus = 1128;
	public static final int GETSeriesPay = 1129;
	public static final int GETWOCHAPTERLIST=1130;

	// cpId 商店编号
	public static String clientid = "YOUR_CLIENT_ID";
	// keyVersion 秘钥编号
	public static String keyversion = "1";
	// 秘钥
	public static String key = "YOUR_WOREAD_KEY";

	// WoReadURL
	public static String urlRoot = "http://iread.wo.com.cn";
	/**
	 * These endpoint strings are concatenated once, when the class loads, so reassigning urlRoot
	 * afterwards does not change any of them.
	 */
	public static String TOKENRESTURI = urlRoot + "/rest/apiread/user/container/34/";
	public static String TOKENSTATUSURI = urlRoot + "/rest/apiread/user/tokenstate/34/";
	public static String PHONEBINDRESTURI = urlRoot
			+ "/rest/apiread/user/bindstate/34/";
	public static String GETBOOKRESTURI = urlRoot
			+ "/rest/apiread/cnt/chapters/34/";
	public static String GETBOOKTEXT = urlRoot
			+ "/rest/apiread/cnt/contenttext/34/";
	public static String QUERYCHARGESTATUS = urlRoot
			+ "/rest/apiread/charge/seriespaystate/34/";
	public static String SEREIESPAY = urlRoot
			+ "/rest/apiread/charge/updateseriespay/34/";
	public static String BUYBOOKRESTURL = urlRoot + "/api/order.action";
	public static String PHONERESTURI = urlRoot + "/api/bindOper.action";

	/**
	 * Stores the handler in the inherited mHandler field; every request method copies it into its
	 * own client, so if it is still null the per-request clients get no handler at all.
	 */
	public void setHandler(Handler h) {
		this.mHandler = h;
	}

	/**
	 * The URL given here is not used by the request methods below, which each build their own
	 * client for a fixed endpoint.
	 */
	public YbWoReadApi(String url) {
		super(url);
	}

	// 获取Token
	public void GETLastAccessToken(YbUser user) throws Exception {
		// Requests a new access token for the user; the reply is tagged GETAccessToken and is read
		// by parseAccessToken.
		YbWoRestClient client = new YbWoRestClient(TOKENRESTURI);
		String oth_userid = user.getUserid()+"";
		String oth_sign_name = user.getAccount();
		String oth_nick_name = user.getNickname();
		// A null nickname is replaced by a fixed value so the parameter is always sent.
		if(oth_nick_name==null)
		{
			oth_nick_name="123";
		}
		if (this.mHandler != null)
			client.setmHandler(mHandler);
		client.AddParamList(ReQuestBody());
		client.AddHeader("Content-Type", "application/json");
		client.AddHeader("User-Agent", "imgfornote");
		client.AddParam("oth_userid", oth_userid);
		// The sign name is the MD5 hex of the account followed by the numeric user id, e.g.
		// account "ab" with id 7 hashes the text "ab7".
		String signname = stringToMD5(oth_sign_name + oth_userid);
		client.AddParam("oth_nick_name", oth_nick_name);
		client.AddParam("oth_sign_name", signname);
		client.Execute(RequestMethod.GET, GETAccessToken);

	}

	// 解析Token
	public boolean parseAccessToken(Message msg) throws JSONException {
		// Returns true only when code is "0000", after saving access_token through configDao; any
		// other code, or a reply with no code, returns false and leaves the stored token
		// unchanged. A "0000" reply without access_token makes getString throw JSONException.
		JSONObject joResp = new JSONObject((String) msg.obj);
		boolean flag=false;
		if (joResp.has("code")) {
			String code = joResp.getString("code");
			if (null != code) {
				if (code.equals("0000")) {
					String token = joResp.getString("access_token");
					YbReaderData.getInstance().shelfData.configDao.updatetoken(token);
				     flag=true;
				} else if (code.equals("9999")) {
					joResp.getString("innercode");
					joResp.getString("message");
					flag=false;
				}
			}
		}
		return flag;
	}

	// 校验Token的使用权限
	public void GETLastAccessTokenStatus() throws Exception {
		// Sends the stored token for checking; the reply is tagged GETLastAccessTokenStatus, and
		// parseAccessTokenStatus decides whether a new token is needed.
		YbWoRestClient client = new YbWoRestClient(TOKENSTATUSURI);
		if (this.mHandler != null)
			client.setmHandler(mHandler);
		String token = YbReaderData.getInstance().shelfData.configDao.getaccess_Token();
		client.AddParamList(ReQuestBody());
		client.AddParam("access_token", token);
		client.Execute(RequestMethod.GET, GETLastAccessTokenStatus);

	}

	public boolean parseAccessTokenStatus(Message msg) throws JSONException {
		JSONObject joResp = new JSONObject((String) msg.obj);
		boolean flg = false;
		// The && chain short-circuits, so access_token_state is read only after code equals
		// "0000"; if that field is then missing, getString throws JSONException instead of the
		// method returning false.
		if (joResp.has("code")
				&& (joResp.getString("code")).equals("0000")
				&& (joResp.getString("access_token_state")).equals("1")) {
			flg = true;
		}
		return flg;
	}

	// 获取绑定手机信息
	public void GETPhoneBind() throws Exception {
		// Requests the phone-binding page with actionFlag 1, the token and a return URL; the
		// controller treats the reply object as the URL to open.
		YbWoRestClient client = new YbWoRestClient(PHONERESTURI);
		if (this.mHandler != null)
			client.setmHandler(mHandler);
		client.AddParamList(ReQuestBody());
		client.AddParam("actionFlag", "1");//绑定
		client.AddParam("accessToken",
				YbReaderData.getInstance().shelfData.configDao.getaccess_Token());
		client.AddParam("othBackUrl", "http://m.reader.example/index?model=mfront_book&action=empower");
		client.Execute(RequestMethod.GET, GETPhoneBind);

	}

	// 检验是否绑定手机
	public void GETPhoneBindStatus() throws Exception {
		// Asks whether the token's account has a bound phone; the reply is tagged
		// GETPhoneBindStatus.
		YbWoRestClient client = new YbWoRestClient(PHONEBINDRESTURI);
		if (this.mHandler != null)
			client.setmHandler(mHandler);
		client.AddParamList(ReQuestBody());
		client.AddParam("access_token", YbReaderData.getInstance().shelfData.configDao.getaccess_Token());
		client.Execute(RequestMethod.GET, GETPhoneBindStatus);

	}

	public boolean parseBindStatus(Message msg) throws JSONException {
		JSONObject joResp = new JSONObject((String) msg.obj);
		boolean flg = false;
		// True only for code "0000" together with bind_state "1003"; every other bind_state gives
		// false, and a missing bind_state after "0000" throws JSONException.
		if (joResp.has("code")
				&& (joResp.getString("code")).equals("0000")
				&& (joResp.getString("bind_state")).equals("1003")) {
			flg = true;
		}
		return flg;
	}

	// 书籍详情
	public void GETContentInfo(String cntIndex) throws Exception {
		// Uses the same chapters endpoint as GetChapterList, but without paging parameters and
		// under its own request type, so its reply is routed separately.
		YbWoRestClient client = new YbWoRestClient(GETBOOKRESTURI);
		if (this.mHandler != null)
			client.setmHandler(mHandler);
		client.AddParamList(ReQuestBody());
		String ACCESSTOKEN = YbReaderData.getInstance().shelfData.configDao.getaccess_Token();
		client.AddParam("access_token", ACCESSTOKEN);
		client.AddParam("cntindex", cntIndex);
		client.Execute(RequestMethod.GET, GETContentInfo);

	}

	// 获取内容
	public void GETContentText(YbBookChapter chapter) throws Exception {
		YbWoRestClient client = new YbWoRestClient(GETBOOKTEXT);
		if (this.mHandler != null)
			client.setmHandler(mHandler);
		client.AddParamList(ReQuestBody());
		String token = YbReaderData.getInstance().shelfData.configDao.getaccess_Token();
		client.AddParam("access_token", token);
		// The + "" concatenations turn the chapter's numeric fields into string parameter values.
		client.AddParam("cntindex", chapter.getBookId() + "");// 书籍编号
		client.AddParam("chapterseno", chapter.getChapterNum() + "");// 章节序号
		client.AddParam("chapterallindex", chapter.getChapterId() + "");// 章节编号
		client.AddParam("volumeallindex", chapter.getVolumeallindex() + "");
		client.AddHeader("GData-Version", "2");

		client.Execute(RequestMethod.GET, GETContentText);
		client.getResponse();

	}

	// 解析章节，加密后写入文件
	public void parseChapterContent(Context context, String bookpath,
			String chapterName, Message msg) throws JSONException {
		// msg.obj must be the JSON body; its message field holds the chapter text, and each <br/>
		// tag becomes a line break before encryption.
		JSONObject jsonObject = new JSONObject((String) msg.obj);
		String content = jsonObject.getString("message").replaceAll("<br/>",
				"\n");
		YbFileUtils fu = new YbFileUtils("");
		String fn = chapterName + ".txt";
		try {
			// When encrypt throws, the exception is printed and content still holds the plain
			// text, which is then written below.
			content = AESEncryptor.encrypt("YOUR_AES_KEY", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The file is named after the chapter plus .txt and placed under bookpath.
		fu.writeTxtToFile(content, bookpath, fn);

	}

	// 获取章节目录
	public void GetChapterList(String cntindex, String pagenum, String pagecount) throws Exception {
		// page_num and page_count select one page of the catalogue; both arrive as strings, so
		// callers convert numbers before calling.
		YbWoRestClient client = new YbWoRestClient(GETBOOKRESTURI);
		if (this.mHandler != null)
			client.setmHandler(mHandler);
		client.AddParamList(ReQuestBody());
		String ACCESSTOKEN = YbReaderData.getInstance().shelfData.configDao.getaccess_Token();
		client.AddParam("access_token", ACCESSTOKEN);
		client.AddParam("cntindex", cntindex);
		client.AddParam("page_num", pagenum);
		client.AddParam("page_count", pagecount);
		client.Execute(RequestMethod.GET, GETWOCHAPTERLIST);
	}
	
	public List<YbBookChapter> parseWoChapterList(int bookid,Message msg) throws JSONException {
		// Flattens message, an array of volumes that each hold a charpterinfo array, into one list
		// in reply order. A reply without message gives an empty list, and a volume without
		// charpterinfo adds nothing. For example, two volumes holding 3 and 2 chapters yield 5
		// entries.
		List<YbBookChapter> chapterlist = new ArrayList<YbBookChapter>();
		JSONObject joResp = new JSONObject((String) msg.obj);
		if(joResp.has("message"))
		{
			JSONArray josArr = joResp.getJSONArray("message");
			for (int i = 0; i < josArr.length(); i++) {
				JSONObject volume = (JSONObject) josArr.get(i);
				if (volume.has("charpterinfo")) {
					JSONArray charpterArr = volume.getJSONArray("charpterinfo");
					for (int j=0; j < charpterArr.length(); j++) {
						JSONObject charpter = (JSONObject) charpterArr.get(j);
						// One new chapter per entry; each field below is copied only if its key is
						// present, so absent keys leave YbBookChapter's defaults.
						YbBookChapter chapter = new YbBookChapter();
						if (charpter.has("chapterid"))
							chapter.chapterId = charpter.getInt("chapterallindex");
						if (charpter.has("chapterallindex"))
							chapter.chapterallindex = charpter.getInt("chapterallindex");
						if (charpter.has("thisChapterIsOrdered"))
							chapter.thisChapterIsOrdered = charpter.getInt("thisChapterIsOrdered");
						if (charpter.has("volumeallindex"))
							chapter.volumeallindex = charpter.getInt("volumeallindex");
						if (charpter.has("chaptertitle"))
							chapter.chapterName = charpter.getString("chaptertitle");
						if (charpter.has("chapterseno"))
							chapter.chapterNum = charpter.getInt("chapterseno");
						if (charpter.has("volumeseno"))
							chapter.volumeseno = charpter.getInt("volumeseno");
						if (charpter.has("epubSpineSeqno"))
							chapter.epubSpineSeqno = charpter.getInt("epubSpineSeqno");
						// classify is always set to 4, and bookId comes from the caller rather
						// than from the reply.
						chapter.classify = 4;
						chapter.bookId = bookid;
						chapterlist.add(chapter);
					}
				}
			}
		}
		
		return chapterlist;
	}
	
	// 购买书籍
	public void GETBuyBook(String cntindex, String chapterallindex,
			String volumeallindex, String chapterseno, String othBackUrl) throws Exception {
		// Sends the order request with the chapter identifiers as the caller gives them; like the
		// bind request, this endpoint takes the token as accessToken rather than access_token.
		YbWoRestClient client = new YbWoRestClient(BUYBOOKRESTURL);
		if (this.mHandler != null)
			client.setmHandler(mHandler);
		client.AddParamList(ReQuestBody());
		client.AddParam("accessToken",
				YbReaderData.getInstance().shelfData.configDao.getaccess_Token());
		client.AddParam("cntindex", cntindex);
		client.AddParam("chapterallindex", chapterallindex);
		client.AddParam("volumeallindex", volumeallindex);
		client.AddParam("chapterseno", chapterseno);
		client.AddParam("othBackUrl", othBackUrl);
		client.Execute(RequestMethod.GET, GETBuyBook);
	}
	
	// 查询支付状态 序列售
	public void GETChargeStatus(String cntindex) throws Exception {
		// Queries the series-payment state of one book; the reply is tagged GETChargeStatus.
		YbWoRestClient client = new YbWoRestClient(QUERYCHARGESTATUS);
		if (this.mHandler != null)
			client.setmHandler(mHandler);
		client.AddParamList(ReQuestBody());
		String ACCESSTOKEN = YbReaderData.getInstance().shelfData.configDao.getaccess_Token();
		client.AddParam("access_token", ACCESSTOKEN);
		client.AddParam("cntindex", cntindex);
		client.Execute(RequestMethod.GET, GETChargeStatus);
	}
	
	// 解析支付状态
	public void parseChargeStatus(Message msg) throws JSONException {
		JSONObject joResp = new JSONObject((String) msg.obj);
		if (joResp.has("code")) {
			String code = joResp.getString("code");
			if (null != code) {
				if (code == "0000") {
					joResp.getString("series_pay_state");
				} else if (code == "9999") {
					joResp.getString("innercode");
					joResp.getString("message");

				}
			}
		}
	}

	// 开启支付
	public void GETSeriesPay(String cntindex, String lock_type)
			throws Exception {
		// lock_type is passed through unchanged from the caller.
		YbWoRestClient client = new YbWoRestClient(SEREIESPAY);
		if (this.mHandler != null)
			client.setmHandler(mHandler);
		client.AddParamList(ReQuestBody());
		String ACCESSTOKEN = YbReaderData.getInstance().shelfData.configDao.getaccess_Token();
		client.AddParam("access_token", ACCESSTOKEN);
		client.AddParam("access_token", ACCESSTOKEN);
		client.AddParam("cntindex", cntindex);
		client.AddParam("lock_type", lock_type);
		client.Execute(RequestMethod.GET, GETSeriesPay);
	}

	// 解析
	public void parseSeriesPay(Message msg) throws JSONException {
		JSONObject joResp = new JSONObject((String) msg.obj);
		if (joResp.has("code")) {
			String code = joResp.getString("code");
			if (null != code) {
				joResp.getString("innercode");
				joResp.getString("message");
			}
		}
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, or null if MD5 or UTF-8 is unavailable; a
	 * null plainText throws NullPointerException.
	 */
	public static String stringToMD5(String plainText) {
		byte[] secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("MD5").digest(
					plainText.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		StringBuilder md5code = null;
		md5code = new StringBuilder(2 * secretBytes.length);
		for (int i = 0; i < secretBytes.length; i++) {
			// The & 0xff mask maps the signed byte to 0..255, e.g. byte -1 becomes 255 and prints
			// ff. Values under 16 get a leading 0, so byte 10 prints 0a and the 16-byte digest
			// always yields 32 characters.
			int tmp = secretBytes[i] & 0xff;
			if (tmp < 16) {
				md5code.append("0");
			}
			md5code.append(Integer.toHexString(tmp));
		}
		return md5code.toString();

	}

	/**
	 * Appends each byte's signed decimal value with no separator, e.g. {1, -2} gives "1-2".
	 */
	private static String getString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(b[i]);
		}
		return sb.toString();
	}

	// 加密算法 MD5(timestamp+cpid+keyVersion+key)
	public static String getPassCode(String timestamp, String clientid,
			String keyversion, String key) {
		// The four parts are joined with no separator before hashing, so keyversion "1" followed
		// by key "k" contributes "1k" to the hashed text.
		StringBuffer sf = new StringBuffer();
		sf.append(timestamp);
		sf.append(clientid);
		sf.append(keyversion);
		sf.append(key);
		return stringToMD5(sf.toString());
	}

	// 获取当前时间
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {

		// The pattern gives 14 digits, year first, in the device's default time zone. A new
		// formatter is made per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	public List<NameValuePair> ReQuestBody() {

		// Each call takes a fresh timestamp and computes passcode from it, so the two sent values
		// always match; every request method adds this list before its own parameters.
		List<NameValuePair> paramslist = new ArrayList<NameValuePair>();
		String timestamp = getCurrentTime();
		String passcode = getPassCode(timestamp, clientid, keyversion, key);

		paramslist.add(new BasicNameValuePair("timestamp", timestamp));
		paramslist.add(new BasicNameValuePair("passcode", passcode));
		paramslist.add(new BasicNameValuePair("keyversion", keyversion));
		paramslist.add(new BasicNameValuePair("clientid", clientid));

		return paramslist;
	}
}
