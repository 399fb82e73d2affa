// Stands in for OkGo's MemoryCookieStore (named d.c.a.f.b.b_2 where the SDK builds it): cookies kept in memory per host.
package d.c.a.f.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class b_2 {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public synchronized void save(HttpUrl url, List<Cookie> received) {
        List<Cookie> list = cookies.computeIfAbsent(url.host(), k -> new ArrayList<>());
        for (Cookie cookie : received) {
            list.removeIf(old -> old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                    && old.path().equals(cookie.path()));
            list.add(cookie);
        }
    }

    public synchronized List<Cookie> load(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> list = cookies.get(url.host());
        if (list != null) {
            list.removeIf(cookie -> cookie.expiresAt() < System.currentTimeMillis());
            for (Cookie cookie : list) {
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
