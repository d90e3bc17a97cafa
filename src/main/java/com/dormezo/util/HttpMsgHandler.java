/*
 * Runs HTTP requests and a file download on background threads and reports each outcome to the
 * Android Handler given at construction as a Message. Each public method builds its request inside
 * a fresh Thread, blocks there on the network with 15-second connect and read timeouts, and then
 * posts the result. On status 200 the message's what is the caller's response ID, arg1 is the
 * status and obj is the UTF-8 body. Otherwise what is GetMsgError and arg1 carries the response
 * ID; the GET method instead reports a non-200 status under the caller's own ID. The download
 * method reports through the DownProgress, DownComplete and DownError codes.
 */
package com.dormezo.util;

import android.os.Handler;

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
import org.apache.http.util.EntityUtils;

public class HttpMsgHandler {
	/**
	 * Message code for failed requests; arg1 of such messages holds the response ID of the failed
	 * call, so one handler case can tell which request failed.
	 */
	public final static int GetMsgError = 0;
	public final static int UserMessageBegin = 100;
	/**
	 * Every result message is built and sent through this handler, so results arrive on the
	 * handler's Looper thread rather than on the worker thread.
	 */
	protected Handler mHandler = null;

	public HttpMsgHandler(Handler outHandler) {
		mHandler = outHandler;
	}

	/**
	 * Each call overwrites this with its new worker, so it refers only to the most recently
	 * started request.
	 */
	private Thread newThread;

	public void sendHttpGetMsg(final String strUrl, final int nRespMessageID) {
		newThread = new Thread(new Runnable() {
			public void run() {
				try {
					String strReqUrl = strUrl + "?";
					HttpGet httpRequest = new HttpGet(strReqUrl);
					HttpClient httpclient = new DefaultHttpClient();
					// Both values are milliseconds: 15 s to connect and 15 s of silence allowed
					// while reading.
					httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					int nStatusCode = httpResponse.getStatusLine().getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						// arg2 is always 1 on this path, and obj holds the whole body read as one
						// string.
						if (mHandler != null)
							mHandler.obtainMessage(nRespMessageID, nStatusCode, 1, strResult).sendToTarget();
					} else {
						if (mHandler != null)
							mHandler.obtainMessage(nRespMessageID, nStatusCode, 1, "error").sendToTarget();
					}
				} catch (ClientProtocolException e) {
					// On a protocol or I/O failure arg1 carries the response ID, while arg2 stays
					// 0 and obj is null.
					mHandler.obtainMessage(GetMsgError, nRespMessageID).sendToTarget();
				} catch (IOException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID).sendToTarget();
				}
			}
		});
		newThread.start();
	}

	/**
	 * Sends params as a form body; for example [a=1, b="x y"] becomes "a=1&b=x+y" with content
	 * type application/x-www-form-urlencoded.
	 */
	public void sendHttpPostMsg(final String strUrl, final List<BasicNameValuePair> params,
			final int nRespMessageID) {
		newThread = new Thread(new Runnable() {
			public void run() {
				try {
					String param = URLEncodedUtils.format(params, "UTF-8");
					HttpPost httpRequest = new HttpPost(strUrl);
					StringEntity entity = new StringEntity(param);
					entity.setContentType("application/x-www-form-urlencoded");
					httpRequest.setEntity(entity);
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					int nStatusCode = httpResponse.getStatusLine().getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						if (mHandler != null)
							mHandler.obtainMessage(nRespMessageID, nStatusCode, 1, strResult).sendToTarget();
					} else {
						// For a non-200 status arg2 holds the status, for example 404, and obj
						// holds "error".
						if (mHandler != null)
							mHandler.obtainMessage(GetMsgError, nRespMessageID, nStatusCode, "error")
									.sendToTarget();
					}
				} catch (ClientProtocolException e) {
					// arg2 is -1 for a protocol error and -2 for other I/O errors. Because HTTP
					// statuses are positive, a negative arg2 marks an exception.
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -1, "exception").sendToTarget();
				} catch (IOException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -2, "exception").sendToTarget();
				}
			}
		});
		newThread.start();
	}

	/**
	 * params go into the query string and strData becomes the URL-encoded body. For example,
	 * params [k=v] and strData "a b" post "a+b" to strUrl?k=v. Null or empty params leave the URL
	 * unchanged.
	 */
	public void sendHttpPostMsg(final String strUrl, final List<BasicNameValuePair> params, final String strData,
			final int nRespMessageID) {
		newThread = new Thread(new Runnable() {
			public void run() {
				try {
					String param = null;
					if (params != null) {
						param = URLEncodedUtils.format(params, "UTF-8");
					}
					String strReqUrl = strUrl;
					if (param != null && param.length() > 0) {
						strReqUrl = strUrl + "?" + param;
					}
					HttpPost httpRequest = new HttpPost(strReqUrl);
					StringEntity se = new StringEntity(URLEncoder.encode(strData, "utf-8"));
					httpRequest.setEntity(se);
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					int nStatusCode = httpResponse.getStatusLine().getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						if (mHandler != null)
							mHandler.obtainMessage(nRespMessageID, nStatusCode, 1, strResult).sendToTarget();
					} else {
						if (mHandler != null)
							mHandler.obtainMessage(GetMsgError, nRespMessageID, nStatusCode, "error")
									.sendToTarget();
					}
				} catch (ClientProtocolException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -1, "exception").sendToTarget();
				} catch (IOException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -2, "exception").sendToTarget();
				}
			}
		});
		newThread.start();
	}

	/**
	 * Posts strData as the body unchanged and sets no content type.
	 */
	public void sendHttpPostMsg(final String strUrl, final String strData, final int nRespMessageID) {
		newThread = new Thread(new Runnable() {
			public void run() {
				try {
					HttpPost httpRequest = new HttpPost(strUrl);
					StringEntity se = new StringEntity(strData);
					httpRequest.setEntity(se);

					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					int nStatusCode = httpResponse.getStatusLine().getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						if (mHandler != null)
							mHandler.obtainMessage(nRespMessageID, nStatusCode, 1, strResult).sendToTarget();
					} else {
						if (mHandler != null)
							mHandler.obtainMessage(GetMsgError, nRespMessageID, nStatusCode, "error")
									.sendToTarget();
					}
				} catch (ClientProtocolException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -1, "exception").sendToTarget();
				} catch (IOException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -2, "exception").sendToTarget();
				}
			}
		});
		newThread.start();
	}

	/**
	 * Download message codes; DownProgress carries bytes received so far in arg1 and the
	 * response's content length in arg2.
	 */
	public static final int DownProgress = 10;
	public static final int DownComplete = 11;
	public static final int DownError = 12;

	public void downloadUpdateFile(final String seed, final String downloadUrl, final File saveFile) {
		newThread = new Thread(new Runnable() {
			String mDownloadUrl = downloadUrl;
			int currentSize = 0;
			long totalSize = 0;

			public void run() {
				HttpURLConnection httpConnection = null;

				try {
					URL url = new URL(downloadUrl);
					httpConnection = (HttpURLConnection) url.openConnection();
					httpConnection.setRequestProperty("User-Agent", "Android HttpClient");
					if (currentSize > 0) {
						httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
					}
					httpConnection.setConnectTimeout(15000);
					httpConnection.setReadTimeout(20000);
					// getContentLength returns -1 when the server sends no length, and that -1 is
					// passed on as arg2 of every progress message.
					int updateTotalSize = httpConnection.getContentLength();

					// Only 404 is checked here; for other error statuses HttpURLConnection throws
					// IOException from getInputStream, and the catch below reports that as
					// DownError.
					if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
						if (mHandler != null)
							mHandler.obtainMessage(DownError).sendToTarget();
						return;
					}
					InputStream is = httpConnection.getInputStream();
					// Opening with append false truncates any existing file at saveFile.
					FileOutputStream fos = new FileOutputStream(saveFile, false);

					byte buffer[] = new byte[4096];
					int readsize = 0;
					// The loop ends when read returns -1 at end of stream.
					while ((readsize = is.read(buffer)) > 0) {
						fos.write(buffer, 0, readsize);
						totalSize += readsize;
						// One message is posted per buffer read; for example, a 10000-byte body
						// read in full buffers posts arg1 values 4096, 8192 and 10000.
						if (mHandler != null)
							mHandler.obtainMessage(DownProgress, (int) totalSize, updateTotalSize, 0)
									.sendToTarget();
					}
					fos.close();
					is.close();
					// AESEncryptor.getStr is called with the seed and the saved path only when a
					// handler is set. It runs before DownComplete is posted, whose obj is the
					// download URL.
					if (mHandler != null) {
						AESEncryptor.getStr(seed, saveFile.getAbsolutePath());
						mHandler.obtainMessage(DownComplete, downloadUrl).sendToTarget();
					}
				} catch (MalformedURLException e) {
					if (mHandler != null)
						mHandler.obtainMessage(DownError).sendToTarget();
					e.printStackTrace();
				} catch (IOException e) {
					if (mHandler != null)
						mHandler.obtainMessage(DownError).sendToTarget();
					e.printStackTrace();
				} catch (Exception e) {
					if (mHandler != null)
						mHandler.obtainMessage(DownError).sendToTarget();
					e.printStackTrace();
				} finally {
					// Runs on every exit path, including the early return after a 404.
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}
			}
		});
		newThread.start();
	}

	/**
	 * Builds a multipart request from text fields and files; files maps part names to local paths.
	 */
	public void postFileToServerMsg(final String strUrl, final List<BasicNameValuePair> params,
			final Map<String, String> files, final int nRespMessageID) {
		newThread = new Thread(new Runnable() {
			public void run() {
				try {
					HttpPost httpRequest = new HttpPost(strUrl);
					MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
					multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					multipartEntityBuilder.setCharset(Charset.forName("utf-8"));
					multipartEntityBuilder.setBoundary("-----------------------------7de6bd105d2");
					
					// params must be non-null because size() is called on it; each value is
					// URL-encoded before being added, so "a b" is sent as "a+b".
					for (int i = 0; i < params.size(); i++) {
						BasicNameValuePair nv = params.get(i);
						String key = nv.getName();
						String value = nv.getValue();
						multipartEntityBuilder.addTextBody(key, URLEncoder.encode(value));
					}
					// Maps lowercase file extensions to MIME types; an extension not listed falls
					// back to application/octet-stream.
					Properties mimeTypes = new Properties();
					mimeTypes.put("jpeg", "image/jpeg");
					mimeTypes.put("jpg", "image/jpeg");
					mimeTypes.put("png", "image/png");
					mimeTypes.put("gif", "image/gif");
					mimeTypes.put("3gp", "video/3gp");
					mimeTypes.put("rmvb", "video/rmvb");
					
					if (files != null) {
						Iterator<Map.Entry<String, String>> iter = files.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, String> entry = iter.next();
							String path = entry.getValue();
							// Entries with an empty or null path are skipped, so no part is added
							// for them.
							if (!"".equals(path) && path != null) {
								// The extension is the text after the last dot; for example
								// "/s/IMG.JPG" yields "JPG", which is looked up as "jpg" and gives
								// image/jpeg. A path with no dot yields the whole path and gets
								// the fallback type.
								String fileType = path.substring(path.lastIndexOf(".") + 1);
								multipartEntityBuilder.addBinaryBody(entry.getKey(), new File(path), ContentType.create(mimeTypes.getProperty(fileType.toLowerCase(), ContentType.DEFAULT_BINARY.getMimeType())), path);
							}
						}
					}
					HttpEntity httpEntity = multipartEntityBuilder.build();
					httpRequest.setEntity(httpEntity);
					
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);

					HttpResponse httpResponse = httpclient.execute(httpRequest);
					
					// Prints the request line only after the request has been executed.
					String requestString = httpRequest.toString();
	                System.out.println(requestString);
	                
					int nStatusCode = httpResponse.getStatusLine().getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						if (mHandler != null)
							mHandler.obtainMessage(nRespMessageID, nStatusCode, 1, strResult).sendToTarget();
					} else {
						if (mHandler != null)
							mHandler.obtainMessage(GetMsgError, nRespMessageID, nStatusCode, "error")
									.sendToTarget();
					}
				} catch (ClientProtocolException e) {
					// Uses the same codes as the POST methods: arg2 is -1 for a protocol error and
					// -2 for other I/O errors.
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -1, "exception").sendToTarget();
				} catch (IOException e) {
					mHandler.obtainMessage(GetMsgError, nRespMessageID, -2, "exception").sendToTarget();
				}
			}
		});
		newThread.start();
	}

}
