/*
 * Abstract contract for HTTP clients: blocking calls return the body as a string or as a stream,
 * and an asynchronous variant reports through an OkHttp Callback. Each call takes a Method code
 * plus header and parameter maps. Timeouts are in milliseconds, so 40000 means 40 seconds.
 */
package com.jalnovia.sec.common.http;

import java.io.InputStream;
import java.util.Map;

import okhttp3.Callback;

public abstract class HttpClientBase {

	public static final String Encoding = "UTF-8";
	public static final int TIMEOUT = 40000;
	public static final int TIMEOUT_READ = 40000;
	public static final int TIMEOUT_WRITE = 40000;

	public abstract String performStringRequest(
            String url, int method, Map<String, String> headers,
            Map<String, String> nameValuePairs);
	
	public abstract void performStringAsyncRequest(
            String url, int method, Map<String, String> headers,
            Map<String, String> nameValuePairs,Callback callback);
	
	public abstract StreamEntity performStreamRequest(
            String url, int method, Map<String, String> headers,
            Map<String, String> nameValuePairs);

	public static interface Method {

		public static final int DEPRECATED_GET_OR_POST = -1;
		public static final int GET = 0;
		public static final int POST = 1;
		public static final int PUT = 2;
		public static final int DELETE = 3;
		public static final int HEAD = 4;
		public static final int OPTIONS = 5;
		public static final int TRACE = 6;
		public static final int PATCH = 7;
	}

	public static final class StreamEntity{
		public InputStream inputStream;
		/**
		 * An int, so this can't hold lengths above about 2 GB.
		 */
		public int contentLength;
		public String fileName;
	}
}
