/*
 * Computes the SM2 signature pre-processing digest. It derives Z from a fixed user ID and an
 * uncompressed "04"-prefixed public key, then takes SM3 over Z followed by the SM3 hash of the
 * UTF-8 text. The result is a 64-character uppercase hex string. Any failure, such as blank input,
 * a wrong prefix or a point that cannot be decoded, is printed and turns into an empty string.
 */
package com.jalnovia.sec.common.encrypt;

import com.jalnovia.sec.common.encrypt.sm2.SM2;
import com.jalnovia.sec.common.encrypt.sm3.SM3Digest;

import org.bouncycastle.math.ec.ECPoint;

public class PrivSignPreProccess {
	/**
	 * default character set name
	 */
	public static final String ENCODING = "UTF-8";

	/**
	 * Check string is null or empty
	 * 
	 * @return true ,if the string is null or empty ,else false
	 */
	private static boolean isEmpty(String srcStr) {
		// Whitespace-only strings count as empty as well as null.
		if (srcStr == null) {
			return true;
		} else if (srcStr.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The tag is ignored; only the message goes to standard output.
	 */
	private static void log(String tag, String msg) {
		System.out.println(msg);
	}

	public static void main(String[] args) {
		String s = sm3WithPreProccess("123456",
				"042C4C346A3D6B78794004BBB3BBD8DC63073F4679534B5DC52A21B190996CA8F51934D35F779D85F5B0A647DDB078EB865406C46E223668C6FC9E39DF100D89C7");
		System.out.println(s);

	}

	// 用固定用户ID（1234567812345678）和hex格式的04开头公钥计算Z，
	// 再计算 SM3(Z + SM3(signText))
	// 返回16进制字符串摘要值
	public static String sm3WithPreProccess(String signText, String publicKey) {
		try {
			if (isEmpty(publicKey)) {
				throw new RuntimeException("公钥为空");
			}
			// Only the prefix is checked here; decodePoint rejects a wrong length or an off-curve
			// point later, and that lands in the catch.
			if (!publicKey.startsWith("04")) {
				throw new RuntimeException("不是04开头的公钥");
			}
			if (isEmpty(signText)) {
				throw new RuntimeException("原文为空");
			}
			byte[] pubKey = HexStringConvert.parseHexStr2Byte(publicKey);
			SM2 sm2 = SM2.Instance();
			ECPoint publicKeyECPoint = sm2.ecc_curve.decodePoint(pubKey);
			byte[] msgBytes = signText.getBytes(ENCODING);

			// The text is hashed first, so Z is combined with a 32-byte digest and not with the
			// raw message.
			byte[] preProcessMsg = SM3Digest.hash(msgBytes);

			SM3Digest sm3 = new SM3Digest();
			// 用户ID
			byte[] id = "1234567812345678".getBytes(ENCODING);
			// Z depends on both the ID and the public key, so the same text gives a different
			// digest under a different key.
			byte[] z = sm2.sm2GetZ(id, publicKeyECPoint);
			sm3.update(z, 0, z.length);
			sm3.update(preProcessMsg, 0, preProcessMsg.length);
			// SM3 produces 32 bytes, so this buffer holds the whole digest, which becomes 64 hex
			// characters.
			byte[] result = new byte[32];
			sm3.doFinal(result, 0);
			String sm3Digest = HexStringConvert.parseByte2HexStr(result);
			log("","SM3预处理摘要值: " + sm3Digest);
			return sm3Digest;
		} catch (Exception e) {
			log("", e.getMessage());
			return "";
		}
	}
}
