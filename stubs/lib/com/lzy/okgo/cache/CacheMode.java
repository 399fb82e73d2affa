// Stands in for OkGo's com.lzy.okgo.cache.CacheMode (HTTP library served by no registry here): the one mode the SDK sets.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
