/*
 * Bouncy Castle's SM3 digest plus a one-shot hash that returns the 32-byte result.
 */
package com.jalnovia.sec.common.encrypt.sm3;

public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {

	public static byte[] hash(byte[] data) {
		SM3Digest sm3 = new SM3Digest();
		sm3.update(data, 0, data.length);
		byte[] md = new byte[32];
		sm3.doFinal(md, 0);
		return md;
	}
}
