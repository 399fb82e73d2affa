/*
 * Carries the state of one SM2 encryption across three calls that must run in this order. Init_enc
 * draws a random k, returns C1 and keeps the coordinates of the shared point. Encrypt XORs the
 * data with a key stream made 32 bytes at a time and feeds the data into the C3 hash. Dofinal
 * closes that hash with y2. One instance serves one message.
 */
package com.jalnovia.sec.common.encrypt.sm2;

import com.jalnovia.sec.common.encrypt.sm3.SM3Digest;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * SM2 encryption: C1 = kG, C2 = M xor KDF(x2 || y2), C3 = SM3(x2 || M || y2), with (x2, y2) = kP.
 */
public class Cipher {
	private byte[] x2;
	private byte[] y2;
	private int ct;
	private byte[] key = new byte[32];
	private int keyOff;
	private SM3Digest sm3c3;

	public ECPoint Init_enc(SM2 sm2, ECPoint userKey) {
		BigInteger n = sm2.ecc_param.getN();
		BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), new SecureRandom());
		ECPoint c1 = sm2.ecc_param.getG().multiply(k).normalize();
		ECPoint p2 = userKey.multiply(k).normalize();
		x2 = p2.getAffineXCoord().getEncoded();
		y2 = p2.getAffineYCoord().getEncoded();
		sm3c3 = new SM3Digest();
		sm3c3.update(x2, 0, x2.length);
		ct = 1;
		// Setting keyOff to 32 makes the first byte call nextKey, so block ct=1 comes first; a
		// 40-byte message uses block 1 for bytes 0–31 and block 2 for bytes 32–39.
		keyOff = 32;
		return c1;
	}

	// XORs data in place with the KDF stream
	public void Encrypt(byte[] data) {
		// The plaintext is hashed before it is XORed, so C3 covers the message, not the
		// ciphertext.
		sm3c3.update(data, 0, data.length);
		for (int i = 0; i < data.length; i++) {
			if (keyOff == key.length) {
				nextKey();
			}
			data[i] ^= key[keyOff++];
		}
	}

	public void Dofinal(byte[] c3) {
		sm3c3.update(y2, 0, y2.length);
		sm3c3.doFinal(c3, 0);
	}

	/**
	 * Each block is SM3 over x2, y2 and the counter as four big-endian bytes; the counter then
	 * steps up.
	 */
	private void nextKey() {
		SM3Digest sm3 = new SM3Digest();
		sm3.update(x2, 0, x2.length);
		sm3.update(y2, 0, y2.length);
		sm3.update((byte) (ct >> 24));
		sm3.update((byte) (ct >> 16));
		sm3.update((byte) (ct >> 8));
		sm3.update((byte) ct);
		sm3.doFinal(key, 0);
		ct++;
		keyOff = 0;
	}
}
