/*
 * MD5 of a byte array, returned as hex text.
 */
package com.jalnovia.sec.common.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Hex;

public class MD5 {

	// lower-case hex MD5
	public static String getMessageDigest(byte[] data) {
		try {
			return Hex.toHexString(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			// Callers get null rather than an exception when MD5 is unavailable.
			return null;
		}
	}
}
