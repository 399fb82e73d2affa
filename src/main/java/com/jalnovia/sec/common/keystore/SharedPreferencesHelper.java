/*
 * Keeps two strings, the IV and the AES key, in the private preferences file "keystore_aes".
 */
package com.jalnovia.sec.common.keystore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存被keystore加密的aes密钥和iv
 */
public class SharedPreferencesHelper {
    private static final String PREFS_NAME = "keystore_aes";
    private static final String KEY_IV = "iv";
    private static final String KEY_AES = "aes_key";

    private SharedPreferences mPrefs;

    public SharedPreferencesHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setIV(String iv) {
        // apply writes to disk in the background, while a later read on the same preferences sees
        // the value at once.
        mPrefs.edit().putString(KEY_IV, iv).apply();
    }

    public String getIV() {
        // An unset value reads as an empty string, not null, so callers must test for emptiness.
        return mPrefs.getString(KEY_IV, "");
    }

    public void setAESKey(String aesKey) {
        mPrefs.edit().putString(KEY_AES, aesKey).apply();
    }

    public String getAESKey() {
        return mPrefs.getString(KEY_AES, "");
    }
}
