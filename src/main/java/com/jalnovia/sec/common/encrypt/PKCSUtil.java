/*
 * Extracts RSA keys from encoded material: the private key from a password-protected PKCS#12
 * bundle and the public key from an X.509 certificate. Both methods log any exception and return
 * null instead of throwing, so callers must check for null.
 */
package com.jalnovia.sec.common.encrypt;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * pkcs前置签名工具类
 */

public class PKCSUtil

{
	private static final String TAG = "PKCSUtil";
	/**
	 * 从PFX中获取私钥
	 */
	public static RSAPrivateKey loadPriKeyFromPfx(byte[] keyData, String keyPass) {
		try {

			// The "BC" provider is requested by name, so it must be registered before this call;
			// otherwise getInstance throws and the method returns null.
			KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
			ByteArrayInputStream input = new ByteArrayInputStream(keyData);
			keyStore.load(input, keyPass.toCharArray());

			// Only the first alias is read, and the same password unlocks both the store and the
			// key entry. A non-RSA key fails the cast and also ends in null.
			String alias = keyStore.aliases().nextElement();
			return (RSAPrivateKey) keyStore.getKey(alias, keyPass.toCharArray());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return null;
	}

	/**
	 * 从证书获取公钥
	 */
	public static RSAPublicKey loadubKeyFromCert(byte[] certData) {
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(certData);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate certificate = (X509Certificate) cf.generateCertificate(bIn);
			// A certificate whose key is not RSA fails this cast, and the method returns null.
			return (RSAPublicKey) certificate.getPublicKey();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}
}
