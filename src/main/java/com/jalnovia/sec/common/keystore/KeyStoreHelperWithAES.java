package com.jalnovia.sec.common.keystore;

import android.content.Context;
import android.util.Base64;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.log.CLog;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.Arrays;

/**
 * 提供aes密钥加解密的能力，aes密钥由keystore中的密钥加密保存
 **/
public class KeyStoreHelperWithAES {
    private static final String TAG = "KeyStoreHelperWithAES";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    private String mKeyStoreAlias;
    private KeyStore keyStore;
    private SharedPreferencesHelper prefsHelper;

    public KeyStoreHelperWithAES(Context context, String alias) {
        try {
            this.mKeyStoreAlias = alias;
            prefsHelper = new SharedPreferencesHelper(context);
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // Keys are created only when the alias is missing. The stored IV is cleared first,
            // then the keystore entry and the wrapped AES key are written.
            if (!keyStore.containsAlias(alias)) {
                CLog.d(TAG, "create keys");
                prefsHelper.setIV("");

                KeyStoreHelper.createKeys(context, alias);

                genAESKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String decryptAES(String encryptedBase64Encoded) throws Exception {
        byte[] encryptedBytes = Base64.decode(encryptedBase64Encoded.getBytes(), Base64.NO_WRAP);
        Cipher c = Cipher.getInstance(AES_MODE);
        // The first IV_LENGTH bytes are the IV that encryptAES drew for this value.
        c.init(Cipher.DECRYPT_MODE, getAESKey(), new IvParameterSpec(encryptedBytes, 0, IV_LENGTH));
        return new String(c.doFinal(encryptedBytes, IV_LENGTH, encryptedBytes.length - IV_LENGTH));
    }

    private String encryptAES(String text) throws Exception {
        Cipher c = Cipher.getInstance(AES_MODE);
        // A fresh IV for each value, kept before the ciphertext; GCM must never reuse one.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        c.init(Cipher.ENCRYPT_MODE, getAESKey(), new IvParameterSpec(iv));
        byte[] encodedBytes = Arrays.concatenate(iv, c.doFinal(text.getBytes()));
        return Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
    }

    /**
     * One random 16-byte (128-bit) AES key and a 12-byte IV, the usual GCM nonce length. The key
     * is hex-encoded and then encrypted under the keystore alias; the IV is stored as plain
     * Base64; values are not encrypted under it, as encryptAES draws an IV for each.
     */
    private void genAESKey() throws Exception {
        byte[] key = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(key);

        byte[] IV = secureRandom.generateSeed(IV_LENGTH);
        prefsHelper.setIV(Base64.encodeToString(IV, Base64.NO_WRAP));

        String encryptedKeyBase64Encoded = KeyStoreHelper.encrypt(mKeyStoreAlias, HexStringConvert.parseByte2HexStr(key));
        prefsHelper.setAESKey(encryptedKeyBase64Encoded);
    }

    private SecretKeySpec getAESKey() throws Exception {
        String encryptedKeyBase64 = prefsHelper.getAESKey();
        byte[] aesKey = HexStringConvert.parseHexStr2Byte(KeyStoreHelper.decrypt(mKeyStoreAlias, encryptedKeyBase64));

        return new SecretKeySpec(aesKey, AES_MODE);
    }

    /**
     * Never throws: bad Base64, a GCM tag mismatch or a missing key all give "".
     */
    public String decrypt(String encryptedBase64Encoded) {
        try {
            return decryptAES(encryptedBase64Encoded);
        } catch (Exception e) {
            CLog.d(TAG, CLog.getStackTraceString(e));
        }

        return "";
    }

    /**
     * Never throws; any failure gives "".
     */
    public String encrypt(String text) {
        try {
            return encryptAES(text);
        } catch (Exception e) {
            CLog.d(TAG, CLog.getStackTraceString(e));
        }
        return "";
    }
}
