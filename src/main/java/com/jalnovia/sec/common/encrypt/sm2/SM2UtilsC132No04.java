/*
 * One-shot SM2 encryption built on Cipher.
 */
package com.jalnovia.sec.common.encrypt.sm2;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;

/**
 * SM2 encryption giving C1 || C3 || C2, C1 without its leading 04.
 */
public class SM2UtilsC132No04 {

	public static byte[] encrypt(byte[] publicKey, byte[] data) {
		SM2 sm2 = SM2.Instance();
		Cipher cipher = new Cipher();
		// Encrypt works in place, so the clone leaves the caller's data unchanged.
		byte[] c2 = data.clone();
		ECPoint c1 = cipher.Init_enc(sm2, sm2.ecc_curve.decodePoint(publicKey));
		cipher.Encrypt(c2);
		byte[] c3 = new byte[32];
		cipher.Dofinal(c3);
		byte[] c1Bytes = c1.getEncoded(false);
		// Uncompressed C1 is 65 bytes, and dropping the first leaves 64, so the output is 96 bytes
		// plus the data length.
		return Arrays.concatenate(Arrays.copyOfRange(c1Bytes, 1, c1Bytes.length), c3, c2);
	}
}
