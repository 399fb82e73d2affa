/*
 * Holds the sm2p256v1 curve parameters from Bouncy Castle and computes the user hash Z from an ID
 * and a public key; Cipher in the same package reads ecc_param directly.
 */
package com.jalnovia.sec.common.encrypt.sm2;

import com.jalnovia.sec.common.encrypt.sm3.SM3Digest;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class SM2 {
	final X9ECParameters ecc_param = GMNamedCurves.getByName("sm2p256v1");

	public final ECCurve ecc_curve = ecc_param.getCurve();

	/**
	 * Each call returns a new object that loads its own parameters.
	 */
	public static SM2 Instance() {
		return new SM2();
	}

	// Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA)
	public byte[] sm2GetZ(byte[] userId, ECPoint userKey) {
		SM3Digest sm3 = new SM3Digest();
		// ENTL is the ID length in bits, written as two bytes: a 16-byte ID gives 128, written
		// 0x00 0x80. Only the low 16 bits fit.
		int len = userId.length * 8;
		sm3.update((byte) (len >> 8));
		sm3.update((byte) len);
		sm3.update(userId, 0, userId.length);
		ECPoint g = ecc_param.getG().normalize();
		// Normalizing yields affine coordinates, each encoded as 32 bytes on this curve.
		userKey = userKey.normalize();
		byte[][] parts = { ecc_curve.getA().getEncoded(), ecc_curve.getB().getEncoded(),
				g.getAffineXCoord().getEncoded(), g.getAffineYCoord().getEncoded(),
				userKey.getAffineXCoord().getEncoded(), userKey.getAffineYCoord().getEncoded() };
		for (byte[] p : parts) {
			sm3.update(p, 0, p.length);
		}
		byte[] z = new byte[32];
		sm3.doFinal(z, 0);
		return z;
	}
}
