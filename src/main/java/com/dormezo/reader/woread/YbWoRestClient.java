/*
 * A request is built by adding parameters and headers. Execute then starts a new thread that calls
 * executeRequest over HttpURLConnection and turns the outcome into one Handler message through
 * post. The parameters are encoded once and go in the query string for GET or in the body for
 * POST. executeRequest leaves the status and the result in responseCode and response; the thread
 * reads them right after, and getResponse returns the result.
 */
package com.dormezo.reader.woread;

import android.os.Handler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * REST client of the Wo reading API. Collects the query parameters and headers of one request;
 * Execute runs it on a worker thread and posts the result to mHandler:
 * what = msgWhat, obj = the response body (for a web page, obj = the URL of the page to open: the
 * request URL, or the redirect target); on an HTTP error what = 0, arg1 = msgWhat, arg2 = status,
 * obj = "error"; on an exception what = 0, arg1 = msgWhat, obj = "exception".
 */
public class YbWoRestClient {
	protected Handler mHandler;
	private String url;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private List<NameValuePair> headers = new ArrayList<NameValuePair>();
	private int responseCode;
	private String response;

	public YbWoRestClient(String url) {
		this.url = url;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void AddParamList(List<NameValuePair> list) {
		if (list != null)
			params.addAll(list);
	}

	public void AddParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void AddHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public String getResponse() {
		return response;
	}

	/**
	 * Returns at once, and the result arrives later as a message. On success, arg1 is always 200
	 * and arg2 always 1, whatever status below 400 came back.
	 */
	public void Execute(final RequestMethod method, final int msgWhat) throws Exception {
		new Thread() {
			public void run() {
				try {
					String result = executeRequest(method);
					if (responseCode >= 400) {
						post(0, msgWhat, responseCode, "error");
					} else {
						post(msgWhat, 200, 1, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					post(0, msgWhat, 0, "exception");
				}
			}
		}.start();
	}

	private void post(int what, int arg1, int arg2, String obj) {
		// Without a handler, the result is dropped.
		if (mHandler != null)
			mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
	}

	private String encodeParams() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			if (sb.length() > 0)
				sb.append('&');
			// Names and values are form-encoded as UTF-8 and joined with &: the pairs a=1 and b="x
			// y" give a=1&b=x+y, and a null value leaves just name=.
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
			if (p.getValue() != null)
				sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private String executeRequest(RequestMethod method) throws Exception {
		String query = encodeParams();
		String requestUrl = url;
		if (method == RequestMethod.GET && query.length() > 0)
			requestUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Redirects are not followed; a 3xx reply is turned into its target URL below.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod(method.name());
			for (NameValuePair h : headers)
				conn.setRequestProperty(h.getName(), h.getValue());
			if (method == RequestMethod.POST) {
				conn.setDoOutput(true);
				// A Content-Type header added by the caller is kept; otherwise POST bodies are
				// sent as form data.
				if (conn.getRequestProperty("Content-Type") == null)
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			responseCode = conn.getResponseCode();
			if (responseCode >= 300 && responseCode < 400 && conn.getHeaderField("Location") != null) {
				// A relative Location such as /next is resolved against the request URL.
				response = new URL(new URL(requestUrl), conn.getHeaderField("Location")).toString();
				return response;
			}
			// An HTML reply is not read; the caller gets the request URL to open instead.
			if (conn.getContentType() != null && conn.getContentType().startsWith("text/html")) {
				response = requestUrl;
				return response;
			}
			// Error replies are read from the error stream, which may be null, and the body is
			// then empty.
			InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					bos.write(buf, 0, n);
				in.close();
			}
			response = bos.toString("UTF-8");
			return response;
		} finally {
			// This runs on every path, including a thrown exception, which Execute's thread then
			// reports.
			conn.disconnect();
		}
	}
}
