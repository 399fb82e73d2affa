// Stands in for OkGo's HttpsUtils (named d.c.a.h.a where the SDK calls it): an SSL socket factory and its trust manager.
package d.c.a.h;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class a {
    /** SSLParams: the factory and the trust manager it was made with */
    public static class c_2 {
        public SSLSocketFactory a;
        public X509TrustManager b;
    }

    /** getSslSocketFactory: the platform's default trust store */
    public static c_2 b() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            c_2 params = new c_2();
            params.b = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{params.b}, null);
            params.a = context.getSocketFactory();
            return params;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
