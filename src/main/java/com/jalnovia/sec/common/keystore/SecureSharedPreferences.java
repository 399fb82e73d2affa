/*
 * Keeps string values in SharedPreferences as ciphertext from a KeyStoreHelperWithAES, so callers
 * pass and get plain text while the file holds Base64 of IV plus GCM output. putString encrypts
 * and then writes with apply(), which saves in the background; getString reads the entry and
 * decrypts it unless it is missing or empty.
 */
package com.jalnovia.sec.common.keystore;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnovia.sec.common.log.CLog;
import com.jalnovia.sec.common.util.ParamsEmptyChecker;

public class SecureSharedPreferences {
    private static final String TAG = "SecureSharedPreferences";
    private KeyStoreHelperWithAES mKeyStoreHelperWithAES;
    private String sharedPrefTag;
    private SharedPreferences mSharedPreferences;

    public SecureSharedPreferences(Context context, KeyStoreHelperWithAES keyStoreHelperWithAES, SharedPreferences sharedPreferences) {
        this.mKeyStoreHelperWithAES = keyStoreHelperWithAES;
        this.mSharedPreferences = sharedPreferences;
    }

    /**
     * Opens the named preferences file in MODE_PRIVATE, then delegates to the constructor above.
     */
    public SecureSharedPreferences(Context context, KeyStoreHelperWithAES keyStoreHelperWithAES, String sharedPrefTag) {
        this(context, keyStoreHelperWithAES, context.getSharedPreferences(sharedPrefTag, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        String value = this.mSharedPreferences.getString(key, "");
        if (ParamsEmptyChecker.isEmpty(value)) {
            return "";
        }
        String plainText = "";
        try {
            // decrypt catches its own failures and returns "", so an entry that fails to decrypt
            // reads as "".
            plainText = mKeyStoreHelperWithAES.decrypt(value);
        } catch (Exception e) {
            CLog.e(TAG, "解密失败");
            CLog.e(TAG, e.getMessage(), e);
            return value;
        }
        return plainText;
    }

    public void putString(String key, String value) {
        String encryptedText = value;
        try {
            // encrypt returns "" on failure; the stored value is then kept as it is.
            encryptedText = mKeyStoreHelperWithAES.encrypt(value);
            // Encrypting "" still gives a 12-byte IV plus a 16-byte GCM tag, 28 bytes or 40 Base64
            // characters, so empty values are stored too.
            if (ParamsEmptyChecker.isEmpty(encryptedText)) {
                return;
            }
        } catch (Exception e) {
            CLog.e(TAG, "加密失败");
            CLog.e(TAG, e.getMessage(), e);
        }
        this.mSharedPreferences.edit().putString(key, encryptedText).apply();
    }
}
