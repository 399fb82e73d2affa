/*
 * Sends blocking HTTP requests over HttpURLConnection and returns the reply either as a string or
 * as an open stream. Each public method first strips null-valued parameters. GET puts the
 * parameters in the URL, while POST, PUT and PATCH form-encode them into the body.
 * performRequestWithRetry then opens a fresh connection for each attempt. performRequest copies
 * the status, headers and body into an Apache BasicHttpResponse, which the public methods read
 * from. Failures are logged and come back as null rather than as exceptions.
 */
package com.jalnovia.sec.common.http;

import android.content.Context;
import android.os.Build;

import com.jalnovia.sec.common.log.CLog;
import com.jalnovia.sec.common.util.SharedPreferencesWrapper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

public class HttpURLConnectionClient {

    /**
     * Applied separately to connecting and to each blocking read, so a slow reply can take longer
     * than 5 s in total; HttpClientBase's 40 s values play no part here.
     */
    private static final int timeoutMs = 5000;
    private static final String Encoding = "UTF-8";
    /**
     * Apache header lookups ignore case, so a server's "Set-Cookie" also matches this lowercase
     * name.
     */
    private static final String COOKIE_KEY="set-cookie";

    /**
     * Sets the verb and, for POST, PUT and PATCH, writes the parameters as the body. This must run
     * after addHeader: writing the body connects, and request properties can't be added after
     * that. A code with no case, such as DEPRECATED_GET_OR_POST, keeps the connection's default
     * GET verb and sends no body. For DELETE, HEAD, OPTIONS and TRACE the parameters go nowhere,
     * since only GET puts them in the URL.
     */
    private void addBody(HttpURLConnection client, int method, Map<String, String> nameValuePairs) throws ProtocolException, IOException {

        switch (method) {
            case Method.GET :
                client.setRequestMethod("GET");
                break;
            case Method.POST :
                client.setRequestMethod("POST");
                addBodyIfExists(client,nameValuePairs);
                break;
            case Method.PUT :
                client.setRequestMethod("PUT");
                addBodyIfExists(client, nameValuePairs);
                break;
            case Method.DELETE :
                client.setRequestMethod("DELETE");
                break;
            case Method.HEAD :
                client.setRequestMethod("HEAD");
                break;
            case Method.OPTIONS :
                client.setRequestMethod("OPTIONS");
                break;
            case Method.TRACE :
                client.setRequestMethod("TRACE");
                break;
            case Method.PATCH :
                client.setRequestMethod("PATCH");
                addBodyIfExists(client, nameValuePairs);
                break;
            default :
                break;
        }
    }

    /**
     * doOutput and Content-Type are set before getOutputStream, which connects and fixes the
     * request headers. A null or empty map sends no body at all, not an empty body.
     */
    private void addBodyIfExists(HttpURLConnection connection, Map<String, String> nameValuePairs) throws IOException {
        if (nameValuePairs != null && nameValuePairs.size() > 0) {
            byte[] body = encodeParameters(nameValuePairs, Encoding);
            if (body != null) {
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Type", getBodyContentType());
                DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                dataOutputStream.write(body);
                dataOutputStream.close();
            }
        }
    }

    /**
     * Uses addRequestProperty, so a key that already has a value gets a second one instead of
     * being replaced.
     */
    private void addHeader(HttpURLConnection client, Map<String, String> header) {
        if (header != null && header.size() > 0) {
            for (String headerKey : header.keySet()) {
                client.addRequestProperty(headerKey, header.get(headerKey));
            }
        }
    }

    private StringBuilder addParamsToGetUrl(String url, int method, Map<String, String> nameValuePairs){
        StringBuilder urlSb = new StringBuilder();
        urlSb.append(url);
        if (method == Method.GET && nameValuePairs != null && nameValuePairs.size() > 0) {
            urlSb.append("?");
            urlSb.append(getParameterString(nameValuePairs, Encoding));
        }
        return urlSb;
    }

    /**
     * Disables HTTP keep-alive on releases before Froyo.
     */
    private void disableConnectionReuseIfNecessary() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                // A system property applies to the whole process, so once set it affects every
                // later connection, not just this one.
                System.setProperty("http.keepAlive", "false");
            }
        } catch (Exception e) {
            printErr(e);
        }
    }

    /**
     * Gives the UTF-8 bytes of the same string GET would put in the URL, so {name="a b"} becomes
     * "name=a+b&". Returns null if the encoding is rejected, and then no body is written.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        try {
            String parameterString = getParameterString(params, paramsEncoding);
            return parameterString.getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            System.out.println("Encoding not supported: " + paramsEncoding);
            printErr(uee);
            return null;
        }
    }

    /**
     * getInputStream throws on error statuses such as 404 or 500, so the fallback to
     * getErrorStream lets error bodies reach the caller too. The content length is -1 when the
     * server sent none.
     */
    private HttpEntity entityFromConnection(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            inputStream = new BufferedInputStream(connection.getInputStream());
        } catch (Exception e) {
            printErr(e);
            inputStream = new BufferedInputStream(connection.getErrorStream());
        }
        entity.setContent(inputStream);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }

    private String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + Encoding;
    }

    /**
     * Gives -1 when the header is absent (getFirstHeader returns null and the call throws), when
     * it isn't an integer, or when it exceeds Integer.MAX_VALUE.
     */
    private static int getContentLengthFromResp(HttpResponse resp) {
        try {
            return Integer.parseInt(resp.getFirstHeader("Content-Length").getValue());
        } catch (Exception e) {
            printErr(e);
            return -1;
        }
    }

    /**
     * Takes what follows "filename=" up to the next ';' and URL-decodes it: "attachment;
     * filename=a%20b.txt" gives "a b.txt". Surrounding quotes are kept. Null when the header or
     * its file name is missing.
     */
    private static String getFileNameFromResp(HttpResponse resp) {
        try {
            String disposition = resp.getFirstHeader("Content-Disposition").getValue();
            int index = disposition.indexOf("filename=");
            if (index < 0) {
                return null;
            }
            String fileName = disposition.substring(index + "filename=".length()).split(";")[0];
            fileName = URLDecoder.decode(fileName, Encoding);
            return fileName;
        } catch (Exception e) {
            printErr(e);
            return null;
        }
    }

    /**
     * Each pair becomes key=value with both parts URL-encoded, and every pair, the last one
     * included, is followed by '&'. The order follows the map's iteration. Example: a
     * LinkedHashMap {q="x y", n="1"} gives "q=x+y&n=1&". A null or empty map gives "", and an
     * encoding error gives null. Null values must be removed first, because URLEncoder.encode
     * throws on them.
     */
    private String getParameterString(Map<String, String> params, String paramsEncoding) {
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    sb.append('=');
                    sb.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    sb.append('&');
                }
                return sb.toString();
            } catch (Exception e) {
                printErr(e);
                return null;
            }
        } else {
            return "";
        }
    }

    /**
     * Interrupts (including timeouts), DNS failures and SSL errors are never retried. Any other
     * IOException, such as the connection closing without an answer, is retried while retryCount is
     * below 3: at most four attempts.
     */
    private boolean isRetryAble(IOException e, int retryCount) {

        if (retryCount >= 3) {
            return false;
        }

        if (e instanceof InterruptedIOException) {
            return false;
        }

        if (e instanceof UnknownHostException) {
            return false;
        }

        if (e instanceof ConnectTimeoutException) {
            return false;
        }
        if (e instanceof SSLException) {
            return false;
        }

        if ( e instanceof NoHttpResponseException) {
            return true;
        }
        return true;
    }

    /**
     * Opens a new connection on every call, so a retry sends the whole request again, body
     * included. Headers are copied as one BasicHeader per value, which keeps repeats such as
     * several Set-Cookie lines. The null-key entry that holds the status line is skipped.
     */
    private HttpResponse performRequest(String url, int method, Map<String, String> header, Map<String, String> nameValuePairs,
                                                SSLSocketFactory sslSocketFactory) throws MalformedURLException, ProtocolException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(true);
        disableConnectionReuseIfNecessary();
        if("https".equals(connection.getURL().getProtocol()) && sslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        addHeader(connection, header);
        // Order matters here: headers first, then the body, then getResponseCode, which sends the
        // request if it hasn't been sent yet.
        addBody(connection, method, nameValuePairs);

        int responseCode = connection.getResponseCode();
        // -1 means the reply wasn't valid HTTP. Because null is returned and nothing is thrown,
        // this case is not retried.
        if (responseCode == -1) {
            System.out.println("Could not retrieve response code from HttpUrlConnection.");
            return null;
        }

        // Prepare the HttpEntity
        ProtocolVersion pv = new ProtocolVersion("HTTP", 1, 1);
        // getResponseCode reuses the value it already read, so this matches the check above. The
        // protocol version is fixed at HTTP/1.1 whatever the server answered.
        BasicStatusLine responseStatus = new BasicStatusLine(pv, connection.getResponseCode(), connection.getResponseMessage());
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        response.setEntity(entityFromConnection(connection));

        // Add headers to response
        for (Map.Entry<String, List<String>> headerField : connection.getHeaderFields().entrySet()) {
            if (headerField.getKey() != null) {
                for (String value : headerField.getValue()) {
                    Header h = new BasicHeader(headerField.getKey(), value);
                    response.addHeader(h);
                }
            }
        }

        return response;
    }

    /**
     * retryCount counts earlier attempts. Null on non-retryable or unexpected failures.
     */
    private HttpResponse performRequestWithRetry(String url, int method, Map<String, String> header, Map<String, String> nameValuePairs,
                                                 SSLSocketFactory sslSocketFactory, int retryCount) {
        try {
            return performRequest(url, method, header, nameValuePairs, sslSocketFactory);
        } catch (IOException e) {
            // MalformedURLException is also an IOException, so a bad URL is tried four times
            // before null is returned. Retries follow each other immediately, with no delay
            // between attempts.
            if (isRetryAble(e, retryCount)) {
                return performRequestWithRetry(url, method, header, nameValuePairs, sslSocketFactory, retryCount + 1);
            } else {
                printErr(e);
                return null;
            }
        } catch (Exception e) {
            // Runtime errors are not retried, for example a ClassCastException from a URL whose
            // connection isn't HTTP.
            printErr(e);
            return null;
        }
    }

    /**
     * Logs the message and the stack through CLog; the exception is never rethrown.
     */
    private static void printErr(Exception e){
        CLog.e("HttpURLConnectionClient", e.getMessage(), e);
    }

    /**
     * Changes the caller's map in place, so the map must be modifiable. Keys are collected first
     * because removing entries while iterating keySet would throw ConcurrentModificationException.
     * A null map is left alone.
     */
    private void removeNullValueIfExist(Map<String, String> params) {
        if (params != null) {
            List<String> nullValueKey = new ArrayList<String>();
            for (String key : params.keySet()) {
                if (params.get(key) == null) {
                    nullValueKey.add(key);
                }
            }
            for (String key : nullValueKey) {
                params.remove(key);
            }
        }

    }

    /**
     * Returns the body as an open stream that the caller must read and close; the connection is
     * not disconnected here. contentLength and fileName come from the headers and are -1 and null
     * when absent. Returns null when no response was obtained. The result is this class's own
     * StreamEntity, not HttpClientBase.StreamEntity.
     */
    public StreamEntity performStreamRequest(String url, int method, Map<String, String> header, Map<String, String> nameValuePairs) {
        try {
            removeNullValueIfExist(nameValuePairs);
            String urlFinal = addParamsToGetUrl(url, method, nameValuePairs).toString();
            // The same map goes on as the body source too; for GET it appears only in the URL,
            // because addBody writes no body for GET.
            HttpResponse response = performRequestWithRetry(urlFinal, method, header, nameValuePairs, null, 0);
            if (response != null) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    StreamEntity streamEntity = new StreamEntity();
                    streamEntity.inputStream = entity.getContent();
                    streamEntity.contentLength = getContentLengthFromResp(response);
                    streamEntity.fileName = getFileNameFromResp(response);
                    return streamEntity;
                }
            }
        } catch (Exception e) {
            printErr(e);
        }
        return null;
    }

    /**
     * UTF-8 is used only when the response's Content-Type names no charset. Error statuses still
     * return their body text, so a non-null result doesn't imply a 2xx status.
     */
    public String performStringRequest(String url, int method, Map<String, String> header, Map<String, String> nameValuePairs) {
        try {
            removeNullValueIfExist(nameValuePairs);
            String finalUrl = addParamsToGetUrl(url, method, nameValuePairs).toString();
            HttpResponse response = performRequestWithRetry(finalUrl, method, header, nameValuePairs, null, 0);
            if (response != null) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    return EntityUtils.toString(entity, Encoding);
                }
            }
        } catch (Exception e) {
            printErr(e);
        }
        return null;
    }

    /**
     * 用这个提供自动设置cookie
     */
    public String performStringRequestAutoSetCookie(Context context, String url, String key, int method, Map<String, String> header, Map<String, String> nameValuePairs) {
        try {
            removeNullValueIfExist(nameValuePairs);
            String finalUrl = addParamsToGetUrl(url, method, nameValuePairs).toString();
            HttpResponse response = performRequestWithRetry(finalUrl, method, header, nameValuePairs, null, 0);
            if (response != null) {


                // Each write overwrites the same "COOKIE" entry, so only one cookie string is
                // stored per response.
                Header[] cookieHeaders = response.getHeaders(COOKIE_KEY);
                if (cookieHeaders != null) {
                    for (int i = 0; i < cookieHeaders.length; i++) {
                        Header cookieHeader = cookieHeaders[i];
                        CLog.d("Cookie", "cookieHeader.getName:" + cookieHeader.getName());
                        // Stores the whole header value, attributes such as Path or Expires
                        // included.
                        SharedPreferencesWrapper.getCacheInstance().writeString(
                                "COOKIE", cookieHeader.getValue());
                    }
                }

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    return EntityUtils.toString(entity, Encoding);
                }
            }
        } catch (Exception e) {
            printErr(e);
        }
        return null;
    }

    /**
     * A separate type from HttpClientBase.StreamEntity although it has the same fields; the code
     * in this class uses this nested one.
     */
    public static final class StreamEntity{
        public InputStream inputStream;
        public int contentLength;
        public String fileName;
    }

    /**
     * addBody's switch uses this copy. Its values equal HttpClientBase.Method's, so either set of
     * constants can be passed.
     */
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
}
