/*
 * Creates an RSA key pair under an alias in the Android keystore and uses it to encrypt and
 * decrypt short UTF-8 strings, carried as single-line Base64. createKeys must run for an alias
 * before encrypt or decrypt. Each call reopens the keystore through loadKeyStore.
 */
package com.jalnovia.sec.common.keystore;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * The RSA key pair in the keystore, used to wrap the AES key of KeyStoreHelperWithAES.
 */
public class KeyStoreHelper {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";

    /**
     * KeyPairGeneratorSpec, as minSdkVersion 21 lacks KeyGenParameterSpec.
     */
    public static void createKeys(Context context, String alias) throws Exception {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The self-signed certificate is valid for 30 years from creation, with subject CN=
        // followed by the alias and serial number 1.
        end.add(Calendar.YEAR, 30);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
        generator.initialize(new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build());
        generator.generateKeyPair();
    }

    public static String encrypt(String alias, String plainText) throws Exception {
        Cipher c = Cipher.getInstance(RSA_MODE);
        // Encryption needs only the public key from the stored certificate; an unknown alias
        // yields a null certificate and a NullPointerException.
        c.init(Cipher.ENCRYPT_MODE, loadKeyStore().getCertificate(alias).getPublicKey());
        // PKCS#1 padding takes 11 bytes, so the UTF-8 plaintext must fit in one key-sized block
        // minus those 11 bytes.
        return Base64.encodeToString(c.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String alias, String encryptedBase64) throws Exception {
        Cipher c = Cipher.getInstance(RSA_MODE);
        // Android keystore entries are read with a null password.
        c.init(Cipher.DECRYPT_MODE, (PrivateKey) loadKeyStore().getKey(alias, null));
        // The input must be NO_WRAP Base64, as encrypt produces it.
        return new String(c.doFinal(Base64.decode(encryptedBase64, Base64.NO_WRAP)), "UTF-8");
    }

    private static KeyStore loadKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android keystore must be loaded, with null, before its entries can be read.
        keyStore.load(null);
        return keyStore;
    }
}
