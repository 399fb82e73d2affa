/*
 * Sends a JSON string by POST and returns the reply body as text, falling back to the error body
 * when the status is an error. performStringRequest calls performRequestWithRetry, which calls
 * performRequest. performRequest writes the body, fills a local HttpResponse with the status,
 * headers and content, and returns only the content. Failures are logged and turned into ""; a
 * reply with no readable status code comes back as null.
 */
package com.jalnovia.sec.common.http;

import android.os.Build;

import com.jalnovia.sec.common.log.CLog;
import com.jalnovia.sec.common.util.ParamsEmptyChecker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * 流访问HTTP
 * <p>
 * POSTs a JSON string and returns the response text.
 */
public class HttpURLStreamClient {
	private static final String TAG = "CTPassHttpURLStreamClient";
	/**
	 * 10 s, applied separately to connecting and to each read.
	 */
	private static final int TIME_OUT = 10000;
	private static final String Encoding = "UTF-8";

	private static void disableConnectionReuseIfNecessary() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
		} catch (Exception e) {
			print(e);
		}
	}

	/**
	 * Every path returns false, so performRequestWithRetry never recurses and each request is made
	 * exactly once.
	 */
	private boolean isRetryAble(IOException e, int retryCount) {

		if (retryCount >= 3) {
			return false;
		}

		if(e instanceof InterruptedIOException) {  
			return false;  
		}  

		if(e instanceof UnknownHostException) {  
			return false;  
		}  

		if(e instanceof SSLException) {
			return false;  
		}  

		return false;
	}

	/**
	 * Throws rather than returning "", leaving the handling to the caller. Once the body has been
	 * written, the finally block disconnects on every path.
	 */
	private static String performRequest(String url, String body) throws Exception {

		URL u = new URL(url);
		HttpURLConnection connection = null;
		if ("https".equalsIgnoreCase(u.getProtocol())) {
			connection = (HttpsURLConnection) u.openConnection();
		} else {
			connection = (HttpURLConnection) u.openConnection();
		}

		connection.setConnectTimeout(TIME_OUT);
		connection.setReadTimeout(TIME_OUT);
		connection.setUseCaches(true);
		connection.setDoInput(true);// Allow Inputs
		connection.setInstanceFollowRedirects(true);
		connection.setRequestMethod("POST");
		disableConnectionReuseIfNecessary();

		connection.setDoOutput(true);// Allow Outputs

		connection.addRequestProperty("Content-Type",  "application/json; charset=" + Encoding);
		// send Request
		PrintWriter out = new PrintWriter(new DataOutputStream(connection.getOutputStream()));
		out.print(body);
		out.flush();
		out.close();

		try {
			int responseCode = connection.getResponseCode();
			if (responseCode == -1) {
				System.out.println("Could not retrieve response code from HttpUrlConnection.");
				return null;
			}
			// 收集响应结果
			HttpResponse response = new HttpResponse();
			response.responseCode = connection.getResponseCode();
			response.responseMessage = connection.getResponseMessage();
			response.contentLength = connection.getContentLength();
			response.contentEncoding = connection.getContentEncoding();
			response.contentType = connection.getContentType();

			for (Map.Entry<String, List<String>> header : connection
					.getHeaderFields().entrySet()) {
				if (header.getKey() != null) {
					// Keeps only the first value of each header, so repeated headers such as
					// several Set-Cookie lines collapse to one.
					response.headers
					.put(header.getKey(), header.getValue().get(0));
				}
			}

			try {
				// getInputStream throws on error statuses, so the error body is read instead;
				// toString turns a null or failing stream into "".
				response.content = toString(connection.getInputStream(),
						Encoding);
			} catch (Exception e) {
				response.content = toString(connection
						.getErrorStream(), Encoding);
			}
			if (ParamsEmptyChecker.isEmpty(response.content)) {
				return "";
			} else {
				return response.content;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			out.close();
			connection.disconnect();
		}
	}

	/**
	 * IO failures and other failures both end as "", so an empty string may mean a failed request
	 * as well as an empty reply. The null case from performRequest passes through unchanged.
	 */
	private String performRequestWithRetry(String url, String body, int retryCount) {
		try {
			return performRequest(url, body);
		} catch (IOException e) {

			if (isRetryAble(e, retryCount)) {
				return performRequestWithRetry(url, body, retryCount + 1);
			} else {
				print(e);
				return "";
			}
		} catch (Exception e) {
			print(e);
			return "";
		}
	}

	private static void print(Exception e){
		e.printStackTrace();
		CLog.e(
				TAG, e.getMessage(), e);
	}


	/**
	 * Collects all the bytes before decoding, so a multi-byte character split across reads still
	 * decodes whole. Any exception, including an unknown encoding or a null stream, gives "".
	 */
	public static String toString(InputStream in, String encode) {
		try {
			BufferedInputStream buffered = new BufferedInputStream(
					in);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int ch = 0;
			while ((ch = buffered.read()) != -1) {
				bos.write((byte) ch);
			}
			return bos.toString(encode);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Holds one reply. responseCode stays -1 until it is set, and headers keeps one value per
	 * name.
	 */
	public static class HttpResponse {
		public int responseCode = -1;
		public String responseMessage;
		public int contentLength;
		public String contentEncoding;
		public String contentType;
		public Map<String, String> headers = new HashMap<String, String>();
		public String content;
	}

	/**
	 * params is sent as the raw request body. The result is the reply text, "" on failure or an
	 * empty reply, or null when no status code could be read.
	 */
	public String performStringRequest(String url,String params) {
		try {
			return performRequestWithRetry(url, params, 0);
		} catch(Exception e)
		{ 
			print(e);
		}
		return "";
	}
}
