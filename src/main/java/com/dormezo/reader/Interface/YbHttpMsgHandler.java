/*
 * Runs HTTP requests and file downloads on background threads and reports each outcome to the
 * Handler given at construction as a Message. Every public method starts a new Thread and returns
 * at once, so results always arrive asynchronously and callers match them by the what code they
 * supplied. The GET and POST methods share one pattern: a DefaultHttpClient with 15-second connect
 * and read timeouts, the body read as UTF-8 on status 200, and failures mapped onto GetMsgError.
 * The download method instead uses HttpURLConnection, streams to a file and reports through the
 * Down* codes.
 */
package com.dormezo.reader.Interface;

import android.os.Handler;

import com.dormezo.util.AESEncryptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class YbHttpMsgHandler {

	/**
	 * The what code for request failures: the POST methods put the caller's response ID in arg1
	 * and the HTTP status, -1 or -2 in arg2, while the GET exception path puts the ID, boxed as an
	 * Integer, in obj.
	 */
	public static final int GetMsgError = 0;
	public static final int UserMessageBegin = 100;
	
	public static final int DownProgress = 10;   //更新进度
	public static final int DownComplete = 11;   //下载完成
	public static final int DownError = 12;      //下载失败
	public static final int TiemError = 13;
	
	/**
	 * Holds only the most recently started worker; each call replaces it, and earlier threads keep
	 * running on their own.
	 */
	private Thread newThread;

	/**
	 * Receives every result message; the success and HTTP-status branches post nothing when it is
	 * null.
	 */
	protected Handler mHandler;
	
	/*构造函数*/
	public YbHttpMsgHandler(Handler handler) {
		mHandler = handler;
	}
	
	/**
	 * On status 200 this posts what=nRespMessageID, arg1=200, arg2=1, obj=the body; any other
	 * status posts the same what with that status in arg1 and obj "error", so receivers must check
	 * arg1 or obj to tell them apart.
	 */
	public void sendHttpGetMsg(final String strUrl, final int nRespMessageID) {

		newThread = new Thread(new Runnable() {
			public void run() {
				try {
					String strReqUrl = strUrl + "?";

					HttpGet httpRequest = new HttpGet(strReqUrl);

					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpclient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 15000);
					HttpResponse httpResponse = httpclient
							.execute(httpRequest);
					int nStatusCode = httpResponse.getStatusLine()
							.getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						if (mHandler != null) {
							mHandler.obtainMessage(nRespMessageID,
									nStatusCode, 1, strResult).sendToTarget();
						}
					} else {
						if (mHandler != null) {
							mHandler.obtainMessage(nRespMessageID,
									nStatusCode, 1, "error")
									.sendToTarget();
						}
					}
				} catch (ClientProtocolException e) {

					mHandler.obtainMessage(GetMsgError, nRespMessageID)
							.sendToTarget();
				} catch (IOException e) {

					mHandler.obtainMessage(GetMsgError, nRespMessageID)
							.sendToTarget();
				}
			}
		});
		newThread.start();
	}

	/**
	 * 发送网络post请求
	 * @param strUrl
	 * @param params
	 * @param nRespMessageID
	 */
	public void sendHttpPostMsg(final String strUrl, final List<BasicNameValuePair> params,
            final int nRespMessageID) {

		newThread = new Thread(new Runnable() {
			public void run() {
				// Form-encodes params into the body, e.g. [(id,7),(p,2)] becomes id=7&p=2; success
				// matches sendHttpGetMsg, but a non-200 status posts GetMsgError with
				// arg1=nRespMessageID and arg2=the status.
				try {

					//生成参数字符串
					String param = URLEncodedUtils.format(params, HTTP.UTF_8);

					HttpPost httpRequest = new HttpPost(strUrl);

					//设置参数
					StringEntity entity = new StringEntity(param);
					// Replaces StringEntity's default text/plain type so the server parses the
					// body as form fields.
					entity.setContentType("application/x-www-form-urlencoded");
					httpRequest.setEntity(entity);

					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpclient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 15000);
					HttpResponse httpResponse = httpclient
							.execute(httpRequest);

					int nStatusCode = httpResponse.getStatusLine()
							.getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						if (mHandler != null) {
							mHandler.obtainMessage(nRespMessageID,
									nStatusCode, 1, strResult)
									.sendToTarget();
						}
					} else {
						if (mHandler != null) {
							mHandler.obtainMessage(GetMsgError, nRespMessageID,
									nStatusCode, "error").sendToTarget();
						}
					}
				} catch (ClientProtocolException e) {
					// In arg2, -1 marks a protocol error and -2 an I/O error such as a timeout,
					// keeping them apart from real HTTP statuses.
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -1,
							"exception").sendToTarget();
				} catch (IOException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -2,
							"exception").sendToTarget();
				}
			}
		});
		newThread.start();
	}
	
	/**
	 * 发送网络post请求
	 * @param strUrl
	 * @param params
	 * @param strData
	 * @param nRespMessageID
	 */
	public void sendHttpPostMsg(final String strUrl, final List<BasicNameValuePair> params, final String strData, 
			final int nRespMessageID) {

		newThread = new Thread(new Runnable() {
			public void run() {
				try {
					
					String param = null;
					if (params != null) {
						//生成参数字符串
						param = URLEncodedUtils.format(params, HTTP.UTF_8);
					}
					
					String strReqUrl = strUrl;
					if (param != null && param.length() > 0) {
						 strReqUrl = strUrl + "?" + param;
					}

					HttpPost httpRequest = new HttpPost(strReqUrl);

					//设置参数
					StringEntity se = new StringEntity(URLEncoder.encode(strData,"utf-8"));
					// The body is strData percent-encoded as UTF-8, e.g. "a b&c" is sent as
					// a+b%26c, with no content type beyond StringEntity's default.
					httpRequest.setEntity(se);

					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpclient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 15000);
					HttpResponse httpResponse = httpclient
							.execute(httpRequest);

					int nStatusCode = httpResponse.getStatusLine()
							.getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						if (mHandler != null) {
							mHandler.obtainMessage(nRespMessageID,
									nStatusCode, 1, strResult)
									.sendToTarget();
						}
					} else {
						if (mHandler != null) {
							mHandler.obtainMessage(GetMsgError, nRespMessageID,
									nStatusCode, "error").sendToTarget();
						}
					}
				} catch (ClientProtocolException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -1,
							"exception").sendToTarget();
				} catch (IOException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -2,
							"exception").sendToTarget();
				}
			}
		});
		newThread.start();
	}
	
	/**
	 * 发送网络post请求
	 * @param strUrl
	 * @param strData
	 * @param nRespMessageID
	 */
	public void sendHttpPostMsg(final String strUrl, final String strData, final int nRespMessageID) {

		newThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Posts strData exactly as given, with no URL encoding or form content type,
					// so the caller must format it; results are reported as in the other POST
					// overloads.
					HttpPost httpRequest = new HttpPost(strUrl);

					//设置参数
					StringEntity se = new StringEntity(strData);
					httpRequest.setEntity(se);

					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpclient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 15000);
					HttpResponse httpResponse = httpclient
							.execute(httpRequest);

					int nStatusCode = httpResponse.getStatusLine()
							.getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						if (mHandler != null) {
							mHandler.obtainMessage(nRespMessageID,
									nStatusCode, 1, strResult)
									.sendToTarget();
						}
					} else {
						if (mHandler != null) {
							mHandler.obtainMessage(GetMsgError, nRespMessageID,
									nStatusCode, "error").sendToTarget();
						}
					}
				} catch (ClientProtocolException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -1,
							"exception").sendToTarget();
				} catch (IOException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -2,
							"exception").sendToTarget();
				}
			}
		});
		newThread.start();
	}
	    
	
	/**
	 * 从网上下载更新
	 * @param seed
	 * @param downloadUrl
	 * @param saveFile
	 */
    public void downloadUpdateFile(final String seed, final String downloadUrl, final File saveFile) {

		// Overwrites saveFile with the download; a 404 or any exception ends in DownError, and on
		// success AESEncryptor.getStr(seed, path) runs on this worker thread before DownComplete
		// is posted with the URL in obj, so the receiver sees the file only after that step.
		newThread = new Thread(new Runnable() {
			String mDownloadUrl = downloadUrl;

			public void run() {
				long startTime = System.currentTimeMillis(), endTiem = startTime;
				int currentSize = 0;
				long totalSize = 0;
				HttpURLConnection httpConnection = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(downloadUrl);
					httpConnection = (HttpURLConnection) url.openConnection();
					httpConnection.setRequestProperty("User-Agent",
							"Android HttpClient");
					if (currentSize > 0) {
						httpConnection.setRequestProperty("RANGE", "bytes="
								+ currentSize + "-");
					}
					httpConnection.setConnectTimeout(15 * 1000);
					httpConnection.setReadTimeout(20 * 1000);
					// getContentLength gives -1 when the server sends no length, and that value is
					// passed unchanged as arg2 of every progress message.
					int updateTotalSize = httpConnection.getContentLength();
					// Only 404 is checked here; for other error statuses getInputStream throws
					// IOException, which also ends in DownError.
					if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
						if (mHandler != null) {
							mHandler.obtainMessage(DownError)
									.sendToTarget();
						}
						return;
					}
					is = httpConnection.getInputStream();
					//当strategy为false时，可以保证downfile内容会被覆盖
				    fos = new FileOutputStream(saveFile, false);
					byte[] buffer = new byte[4096];
					int readsize = 0;

					// Each read returns up to 4096 bytes and a progress message follows it; reads
					// of 4096, 4096 and 1808 bytes give arg1 values 4096, 8192 and 10000. The loop
					// ends when read returns -1 at end of stream.
					while ((endTiem - startTime) < 20 * 1000
							&& ((readsize = is.read(buffer)) > 0)) {
						fos.write(buffer, 0, readsize);
						totalSize += readsize;
						if (mHandler != null) {
							// arg1 is the running total cast to int, so it is exact only below
							// 2^31 bytes.
							mHandler.obtainMessage(DownProgress, (int)totalSize, updateTotalSize, 0).sendToTarget();
						}
					}
					if((endTiem - startTime) >= 20 * 1000)
					{
						if(mHandler != null) {
							mHandler.obtainMessage(TiemError).sendToTarget();
						}
						return;
					}

					// Closing first means every byte is flushed to disk before AESEncryptor.getStr
					// is given the path.
					fos.close();
					is.close();
					if (mHandler != null) {
						if (seed != null) // without a seed (the update file) the file stays as it is
							AESEncryptor.getStr(seed, saveFile.getAbsolutePath());
						mHandler.obtainMessage(DownComplete, downloadUrl).sendToTarget();
					}
				} catch (MalformedURLException e) {
					if (mHandler != null) {
						mHandler.obtainMessage(DownError).sendToTarget();
					}
					e.printStackTrace();
				} catch (IOException e) {
					if (mHandler != null) {
						mHandler.obtainMessage(DownError).sendToTarget();
					}
					e.printStackTrace();
				} catch (Exception e) {
					if (mHandler != null) {
						mHandler.obtainMessage(DownError).sendToTarget();
					}
					e.printStackTrace();
				} finally {
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}
			}
		});
		newThread.start();

	}
    
    /**
   	 * 发送网络post请求
   	 * @param strUrl
   	 * @param params
   	 * @param files
   	 * @param nRespMessageID
   	 */
   	public void postFileToServerMsg(final String strUrl, final List<BasicNameValuePair> params, final Map<String, String> files,
               final int nRespMessageID) {

   		// Sends params as text parts and file entries as binary parts in one multipart POST, then
   		// reports the result like the other POST methods.
   		newThread = new Thread(new Runnable() {
			public void run() {
				try {

					HttpPost httpRequest = new HttpPost(strUrl);
					
					MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
					multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					multipartEntityBuilder.setCharset(Charset.forName("utf-8"));//设置请求的编码格式
		            multipartEntityBuilder.setBoundary("-----------------------------7de6bd105d2");//设置分隔符
					
					for (int i = 0; i < params.size(); i++) {
						BasicNameValuePair nv = params.get(i);
						String key = nv.getName();
						String value = nv.getValue();
						// Values are URL-encoded with the one-argument URLEncoder.encode, which
						// uses the platform default charset, so "a b" arrives as a+b.
						multipartEntityBuilder.addTextBody(key, URLEncoder.encode(value));
					}
					
					// Maps lower-cased extensions to MIME types; anything unlisted falls back to
					// application/octet-stream.
					Properties mimeTypes = new Properties();  
			        mimeTypes.put("jpeg", "image/jpeg");  
			        mimeTypes.put("jpg", "image/jpeg");  
			        mimeTypes.put("png", "image/png");  
			        mimeTypes.put("gif", "image/gif"); 
			        mimeTypes.put("3gp", "video/3gp"); 
			        mimeTypes.put("rmvb", "video/rmvb"); 
					
					if (files != null) {
						Set<Map.Entry<String, String>> entrySet = files.entrySet();  
				        Iterator<Map.Entry<String, String>> it = entrySet.iterator();  
				        while(it.hasNext()){  
				            Map.Entry<String, String> entry = it.next();  
				            String path = entry.getValue();  
				            // Keys are form field names and values are file paths; null or empty
				            // paths are skipped.
				            if (!"".equals(path) && path != null) {
				            	// The extension is the text after the last dot: /sdcard/a.JPG
				            	// gives JPG, looked up as jpg and sent as image/jpeg, while a path
				            	// with no dot yields the whole path and so octet-stream. The full
				            	// path is also sent as the part's file name.
				            	String fileType = path.substring(path.lastIndexOf(".") + 1);  
				            	multipartEntityBuilder.addBinaryBody(entry.getKey(), new File(path), ContentType.create(mimeTypes.getProperty(fileType.toLowerCase(), ContentType.DEFAULT_BINARY.getMimeType())), path);
				            }
				        } 
				        
					}

					HttpEntity httpEntity = multipartEntityBuilder.build();
					httpRequest.setEntity(httpEntity);
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpclient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 15000);
					
					
					HttpResponse httpResponse = httpclient
							.execute(httpRequest);
					
					String requestDump = httpRequest.toString();  
			        System.out.println(requestDump);
					

					int nStatusCode = httpResponse.getStatusLine()
							.getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						if (mHandler != null) {
							mHandler.obtainMessage(nRespMessageID,
									nStatusCode, 1, strResult)
									.sendToTarget();
						}
					} else {
						if (mHandler != null) {
							mHandler.obtainMessage(GetMsgError, nRespMessageID,
									nStatusCode, "error").sendToTarget();
						}
					}
				} catch (ClientProtocolException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -1,
							"exception").sendToTarget();
				} catch (IOException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -2,
							"exception").sendToTarget();
				}
			}
		});
   		newThread.start();
   	}

}
