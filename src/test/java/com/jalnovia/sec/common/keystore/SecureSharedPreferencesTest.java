/*
 * Stores a plain value directly, then writes through SecureSharedPreferences with an AES helper
 * that cannot encrypt on this host, and checks that the failed write leaves the earlier value in
 * place.
 */
package com.jalnovia.sec.common.keystore;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Secure storage. The host has no AndroidKeyStore, so every encryption fails here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureSharedPreferencesTest {

    @Test
    public void failedEncryptionKeepsTheStoredValue() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("secure", Context.MODE_PRIVATE);
        // commit writes synchronously, so "old" is stored before the secure put runs.
        prefs.edit().putString("k", "old").commit();
        new SecureSharedPreferences(context, new KeyStoreHelperWithAES(context, "alias"), prefs).putString("k", "new");
        // The failed encryption neither stored "new" nor removed the entry.
        assertEquals("old", prefs.getString("k", null));
    }
}
