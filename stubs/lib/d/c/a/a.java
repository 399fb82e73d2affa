// Stands in for OkGo's entry class (com.lzy.okgo.OkGo, named d.c.a.a where the SDK calls it): client set-up and POST.
package d.c.a;

import android.content.Context;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class a {
    private static final a INSTANCE = new a();
    public Context context;
    public OkHttpClient client = new OkHttpClient();
    public CacheMode cacheMode = CacheMode.NO_CACHE;
    public long cacheTime = -1L;
    public int retryCount;
    public HttpHeaders commonHeaders = new HttpHeaders();
    public HttpParams commonParams = new HttpParams();

    /** getInstance */
    public static a i() {
        return INSTANCE;
    }

    /** post */
    public static <T> PostRequest<T> m(String url) {
        return new PostRequest<>(url);
    }

    /** init */
    public a l(Context context) {
        this.context = context;
        return this;
    }

    /** setOkHttpClient */
    public a p(OkHttpClient client) {
        this.client = client;
        return this;
    }

    /** setCacheMode */
    public a n(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /** setCacheTime */
    public a o(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** setRetryCount */
    public a q(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** addCommonHeaders */
    public a a(HttpHeaders headers) {
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    /** addCommonParams */
    public a b(HttpParams params) {
        commonParams.urlParamsMap.putAll(params.urlParamsMap);
        return this;
    }
}
