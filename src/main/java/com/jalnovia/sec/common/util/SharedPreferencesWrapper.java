/*
 * Writes strings into the running application's private "cache" preferences.
 */
package com.jalnovia.sec.common.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cache storage over the running application's "cache" preferences.
 */
public class SharedPreferencesWrapper {

    private final SharedPreferences sp;

    private SharedPreferencesWrapper(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SharedPreferencesWrapper getCacheInstance() {
        // ActivityThread.currentApplication supplies the Application without a passed Context;
        // each call wraps the same preferences anew.
        return new SharedPreferencesWrapper(ActivityThread.currentApplication().getSharedPreferences("cache", Context.MODE_PRIVATE));
    }

    public void writeString(String key, String value) {
        // apply does not block the caller.
        sp.edit().putString(key, value).apply();
    }
}
