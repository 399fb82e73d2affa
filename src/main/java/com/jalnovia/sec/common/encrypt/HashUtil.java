/*
 * Message digests by algorithm name, either as raw bytes or as hex of a string's UTF-8 bytes.
 */
package com.jalnovia.sec.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

	/**
	 * A new MessageDigest is made on every call, so callers share no state; an unknown name throws
	 * NoSuchAlgorithmException.
	 */
	public static byte[] getDigestBytes(byte[] data, String algorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm).digest(data);
	}

	// hex digest of the UTF-8 bytes, or null if the algorithm is unknown
	public static String getDigest(String data, String algorithm) {
		try {
			return HexStringConvert.parseByte2HexStr(getDigestBytes(data.getBytes(StandardCharsets.UTF_8), algorithm));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
