// Stands in for OkGo's com.lzy.okgo.cookie.store.MemoryCookieStore: cookies kept in memory per host.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public synchronized void saveCookie(HttpUrl url, List<Cookie> received) {
        List<Cookie> list = cookies.computeIfAbsent(url.host(), k -> new ArrayList<>());
        for (Cookie cookie : received) {
            list.removeIf(old -> old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                    && old.path().equals(cookie.path()));
            list.add(cookie);
        }
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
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
