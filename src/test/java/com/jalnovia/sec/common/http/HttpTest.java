/*
 * Runs the HTTP executors and clients against a local JDK HttpServer on a free port. Its handler
 * echoes the method, raw query, Content-Type and body separated by spaces, always sets the cookie
 * sid=7, adds b=2 on /two and answers 500 on /err. Tests replace the reply function to reshape or
 * fail the answer, and start and stop give each test a fresh server. The class also covers the
 * retry interceptor against a socket that never answers, and the async task base classes, which
 * run inline on the calling thread and deliver results through the main looper.
 */
package com.jalnovia.sec.common.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.encrypt.sm4.SM4Util;
import com.jalnovia.sec.common.http.exe.CISSExecutor;
import com.jalnovia.sec.common.http.exe.DefaultHttpExecutor;
import com.jalnovia.sec.common.http.exe.HttpExeAsyncCallBack;
import com.jalnovia.sec.common.http.exe.HttpJsonExecutor;
import com.jalnovia.sec.common.http.exe.OKHttpExecutor;
import com.jalnovia.sec.common.http.okhttp.interceptor.CustomRetryInterceptor;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The HTTP executors against a local server that echoes "METHOD query content-type body". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTest {
    private HttpServer server;
    private String url;
    /**
     * Applied to the echo string before it is sent; a test replaces it to decrypt and re-encrypt,
     * or throws from it so the connection drops without a response.
     */
    private Function<String, String> reply = body -> body;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A GET with no query, no Content-Type and no body echoes as "GET null null ", because
            // the absent values print as null.
            String in = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            byte[] out = reply.apply(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " " + in).getBytes(UTF_8);
            ex.getResponseHeaders().add("Set-Cookie", "sid=7");
            if (ex.getRequestURI().getPath().equals("/two")) ex.getResponseHeaders().add("Set-Cookie", "b=2");
            // The status is chosen before the body is written; the /err path checks that clients
            // still read the body of a 500.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/err") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Builds a map from alternating keys and values; a null value is kept as a null entry.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void okHttpExecutorsSendQueryOrFormSyncAndAsync() throws Exception {
        // Method code 0 sends GET; the parameter with a null value is left out, and a=1 keeps its
        // trailing ampersand.
        assertEquals("GET a=1& null ", new DefaultHttpExecutor(url, 0, null, map("a", "1", "n", null)).exe());
        // Method code 1 sends the map as a form POST.
        assertEquals("POST null application/x-www-form-urlencoded b=2", new OKHttpExecutor(url, 1, null, map("b", "2")).exe());
        CompletableFuture<String> got = new CompletableFuture<>();
        // Method code 2 sends PUT; the 500 from /err still reaches onResponse with its body, not
        // onFailure.
        new OKHttpExecutor(url + "/err", 2, map("X-A", "1"), map("c", "3")).exeAsync(new HttpExeAsyncCallBack() {
            public void onResponse(String body) { got.complete(body); }
            public void onFailure(Exception e) { got.completeExceptionally(e); }
        });
        // The async call completes on another thread, so the future is awaited with a 10-second
        // limit.
        assertEquals("PUT null application/x-www-form-urlencoded c=3", got.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void urlConnectionClientsReadErrorBodiesAndKeepTheCookie() {
        Context ctx = RuntimeEnvironment.getApplication();
        // This form body keeps a trailing ampersand and the Content-Type carries a charset, unlike
        // the OkHttp form above.
        assertEquals("POST null application/x-www-form-urlencoded; charset=UTF-8 b=2&",
                new HttpURLConnectionClient().performStringRequestAutoSetCookie(ctx, url + "/err", "k", 1, null, map("b", "2")));
        // The Set-Cookie value from the response is saved in the cache preferences under COOKIE.
        assertEquals("sid=7", ctx.getSharedPreferences("cache", Context.MODE_PRIVATE).getString("COOKIE", null));
        assertEquals("POST null application/json; charset=UTF-8 {\"a\":1}", new HttpJsonExecutor(url + "/err", "{\"a\":1}").exe());
    }

    @Test
    public void urlConnectionClientRetriesAClosedConnectionAndKeepsRepeatedHeaders() {
        // drops starts at 2, so the first two requests throw inside the handler and reach the
        // client as connections closed without a response; the third gets the echo, which shows
        // that at least two retries happen.
        AtomicInteger drops = new AtomicInteger(2);
        reply = body -> {
            if (drops.getAndDecrement() > 0) throw new IllegalStateException("closed without an answer");
            return body;
        };
        assertEquals("GET null null ", new HttpURLConnectionClient().performStringRequestAutoSetCookie(
                RuntimeEnvironment.getApplication(), url + "/two", "k", 0, null, null));
        // /two sends two Set-Cookie headers and each is logged under the Cookie tag, so neither is
        // lost.
        assertEquals(2, ShadowLog.getLogsForTag("Cookie").size());
    }

    @Test
    public void failuresGiveEmptyOrNull() {
        // With the server gone, every request below is refused.
        server.stop(0);
        assertEquals("", new OKHttpExecutor(url, 0, null, null).exe());
        assertNull(new HttpURLConnectionClient().performStringRequest(url, 0, null, null));
        assertEquals("", new HttpJsonExecutor(url, "{}").exe());
        // Only the async JSON call turns the failure into an exception.
        assertThrows(RuntimeException.class, () -> new HttpJsonExecutor(url, "{}").exeAsync());
    }

    @Test
    public void cissExecutorSendsTheEnvelopeAndDecryptsTheAnswer() {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        // A fixed private key lets the handler decrypt what CISSExecutor encrypts with the
        // matching public key.
        BigInteger d = new BigInteger("1234567890abcdef1234567890abcdef", 16);
        ECDomainParameters dom = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN());
        String pub = HexStringConvert.parseByte2HexStr(x9.getG().multiply(d).getEncoded(false));
        String[] seen = new String[2];
        reply = req -> {
            try {
                // The echo puts the method, query and Content-Type before the body, so the JSON
                // starts at the first brace.
                JsonObject o = JsonParser.parseString(req.substring(req.indexOf('{'))).getAsJsonObject();
                byte[] c = Base64.decode(URLDecoder.decode(o.get("key").getAsString(), "UTF-8"));
                // The key field is SM2 ciphertext without the leading 04 byte, which is restored
                // for SM2Engine.
                byte[] c04 = new byte[c.length + 1];
                c04[0] = 4;
                System.arraycopy(c, 0, c04, 1, c.length);
                SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                engine.init(false, new ECPrivateKeyParameters(d, dom));
                // The decrypted bytes are the session SM4 key, used in hex both for params and for
                // the answer.
                String key = HexStringConvert.parseByte2HexStr(engine.processBlock(c04, 0, c04.length));
                seen[0] = o.get("keyid").getAsString();
                seen[1] = SM4Util.decryptData_CBC(URLDecoder.decode(o.get("params").getAsString(), "UTF-8"), key);
                // Params containing "bad" get status 460, whose returnObj is the plain text "no".
                int status = seen[1].contains("bad") ? 460 : 200;
                return "{\"statusCode\":" + status + ",\"returnObj\":\""
                        + (status == 200 ? URLEncoder.encode(SM4Util.encryptData_CBC("{\"ok\":1}", key), "UTF-8") : "no") + "\"}";
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        // exe decrypts returnObj with the same session key, so the plain JSON comes back.
        assertEquals("{\"ok\":1}", new CISSExecutor(url, map("u", "x"), "k1", pub).exe().returnObj);
        // keyid is sent as given, and params decrypt to the map written as JSON.
        assertArrayEquals(new String[]{"k1", "{\"u\":\"x\"}"}, seen);
        // the log keeps the envelope, not the plain params or the decrypted answer
        String logged = ShadowLog.getLogsForTag(CISSExecutor.TAG).stream().map(l -> l.msg).collect(Collectors.joining());
        assertTrue(logged, logged.contains("密文:") && !logged.contains("\"u\"") && !logged.contains("\"ok\""));
        // other statuses hand returnObj on as it came
        assertEquals("no", new CISSExecutor(url, map("u", "bad"), "k1", pub).exe().returnObj);
    }

    @Test
    public void retryInterceptorThrowsTheThirdTimeout() throws Exception {
        // The backlog of 5 lets the client connect, but nothing ever reads or answers, so every
        // attempt hits the 100 ms read timeout.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            OkHttpClient client = new OkHttpClient.Builder().readTimeout(100, TimeUnit.MILLISECONDS)
                    .addInterceptor(new CustomRetryInterceptor()).build();
            Request request = new Request.Builder().url("http://127.0.0.1:" + silent.getLocalPort()).build();
            // The interceptor retries the timed-out call and lets the exception through once its
            // attempts run out.
            assertThrows(SocketTimeoutException.class, () -> client.newCall(request).execute());
        }
    }

    /**
     * A minimal task whose result is its first argument, so a null argument yields a null result.
     */
    static class Task extends CallableAsyncContextTask<String, Void, String> {
        Task(Context c) {
            super(c);
        }

        @Override
        protected String doInBackground(String... p) {
            return p[0];
        }
    }

    @Test
    public void asyncTasksDeliverOnceAndCancelByTag() {
        Context ctx = RuntimeEnvironment.getApplication();
        StringBuilder calls = new StringBuilder();
        TaskCallBack<String> cb = new TaskCallBack<String>() {
            public void onFail(Object r) { calls.append("fail:").append(r).append(';'); }
            public void onSuccess(String r) { calls.append("ok:").append(r).append(';'); }
        };
        // Runnable::run does the background work on the test thread; results reach the callback
        // only after the main looper is idled.
        new Task(ctx).addCallBack(cb).executeOnExecutor(Runnable::run, "r");
        new Task(ctx).addCallBack(cb).executeOnExecutor(Runnable::run, (String) null);
        shadowOf(Looper.getMainLooper()).idle();
        // A null result is delivered as onFail(null), and each task calls its callback once.
        assertEquals("ok:r;fail:null;", calls.toString());

        Task a = new Task(ctx), b = new Task(null);
        b.setTag("other");
        // The task created with ctx is cancelled; b, created with no context and its own tag, is
        // not.
        AutoCancelableTask.cancelAll(ctx);
        assertTrue(a.isCancelled());
        assertFalse(b.isCancelled());
    }
}
