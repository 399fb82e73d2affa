/*
 * Static wrappers that run SM4 over strings and bytes; each call builds a fresh SM4Context and
 * SM4, so no state is shared between calls. Keys arrive as hex strings and are parsed to bytes,
 * and the CBC methods always use the fixed CBC_IV, so the output of encryptData_CBC decrypts with
 * decryptData_CBC under the same key. The ECB methods work on raw bytes, with hex-string variants
 * layered on top. Mode 0 means decrypt and 1 encrypt, and the matching setkey method runs on the
 * context before the crypt call. Failures print a stack trace and return null, or an empty string
 * in the hex and hash helpers.
 */
package com.jalnovia.sec.common.encrypt.sm4;

import com.jalnovia.sec.common.encrypt.BASE64Decoder;
import com.jalnovia.sec.common.encrypt.BASE64Encoder;
import com.jalnovia.sec.common.encrypt.HashUtil;
import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.log.CLog;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SM4Util {
	private static final String CBC_IV = "92F326B9F1DDB7F55BB29460E4AD27DA";
	private static final String ENCODING = "UTF-8";

	/**
	 * CBC模式译码
	 */
	public static String decryptData_CBC(String cipherText, String secretKey) {
		try {
			SM4Context ctx = new SM4Context();
			// Padding stays on to match encryptData_CBC, which also encrypts with padding on.
			ctx.isPadding = true;
			// 0 = decrypt
			ctx.mode = 0;

			byte[] keyBytes = HexStringConvert.parseHexStr2Byte(secretKey);
			byte[] ivBytes = HexStringConvert.parseHexStr2Byte(CBC_IV);

			SM4 sm4 = new SM4();
			sm4.sm4_setkey_dec(ctx, keyBytes);
			// The Base64 text is decoded first, and the plaintext bytes are read back as UTF-8,
			// mirroring how encryptData_CBC encodes them.
			byte[] decrypted = sm4.sm4_crypt_cbc(ctx, ivBytes, (new BASE64Decoder()).decodeBuffer(cipherText));
			return new String(decrypted, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ECB模式译码
	 */
	public static byte[] decryptData_ECB(byte[] decryptData, String secretKey) {
		try {
			SM4Context ctx = new SM4Context();
			ctx.isPadding = true;
			ctx.mode = 0;

			byte[] keyBytes = HexStringConvert.parseHexStr2Byte(secretKey);

			SM4 sm4 = new SM4();
			sm4.sm4_setkey_dec(ctx, keyBytes);
			return sm4.sm4_crypt_ecb(ctx, decryptData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ECB模式解码，参数和返回值都是16进制的字符串
	 */
	public static String decryptECBHexStr(String decryptHexStr, String secretKey) {
		byte[] decryptData = HexStringConvert.parseHexStr2Byte(decryptHexStr);
		byte[] finalData = decryptData_ECB(decryptData, secretKey);

		// A null from decryptData_ECB, meaning any exception such as bad hex or a bad key, becomes
		// an empty string so callers always get a String.
		if (finalData == null) {
			return "";
		} else {
			return HexStringConvert.parseByte2HexStr(finalData);
		}
	}

	/**
	 * CBC模式编码
	 */
	public static String encryptData_CBC(String plainText, String secretKey) {
		try {
			SM4Context ctx = new SM4Context();
			ctx.isPadding = true;
			// 1 = encrypt
			ctx.mode = 1;

			byte[] keyBytes = HexStringConvert.parseHexStr2Byte(secretKey);
			byte[] ivBytes = HexStringConvert.parseHexStr2Byte(CBC_IV);

			SM4 sm4 = new SM4();
			sm4.sm4_setkey_enc(ctx, keyBytes);
			byte[] encrypted = sm4.sm4_crypt_cbc(ctx, ivBytes, plainText.getBytes(ENCODING));
			String cipherText = (new BASE64Encoder()).encode(encrypted);
			// The pattern strips every whitespace character, including any line breaks the encoder
			// inserts, so the result is one continuous Base64 string.
			if ((cipherText != null) && (cipherText.trim().length() > 0)) {
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(cipherText);
				cipherText = m.replaceAll("");
			}
			return cipherText;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ECB模式编码
	 */
	public static byte[] encryptData_ECB(byte[] encryptData, String secretKey) {
		try {
			SM4Context ctx = new SM4Context();
			ctx.isPadding = true;
			ctx.mode = 1;
			byte[] keyBytes = HexStringConvert.parseHexStr2Byte(secretKey);

			SM4 sm4 = new SM4();
			sm4.sm4_setkey_enc(ctx, keyBytes);
			return sm4.sm4_crypt_ecb(ctx, encryptData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ECB模式编码
	 */
	public static byte[] encryptData_ECB(byte[] encryptData, String secretKey, boolean isPadding) {
		try {
			SM4Context ctx = new SM4Context();
			// Only this overload lets the caller turn padding off; every other method here keeps
			// it on.
			ctx.isPadding = isPadding;
			ctx.mode = 1;
			byte[] keyBytes = HexStringConvert.parseHexStr2Byte(secretKey);

			SM4 sm4 = new SM4();
			sm4.sm4_setkey_enc(ctx, keyBytes);
			return sm4.sm4_crypt_ecb(ctx, encryptData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ECB模式编码，参数和返回值都是16进制的字符串
	 */
	public static String encryptECBHexStrHexStr(String encryptHexStr, String secretKey) {
		byte[] encryptData = HexStringConvert.parseHexStr2Byte(encryptHexStr);
		byte[] finalData = encryptData_ECB(encryptData, secretKey);

		if (finalData == null) {
			return "";
		} else {
			return HexStringConvert.parseByte2HexStr(finalData);
		}
	}

	public static String genKey() {
		SecureRandom random = new SecureRandom();
		// 16 random bytes give a 32-character hex string, the form that secretKey takes in the
		// other methods.
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return HexStringConvert.parseByte2HexStr(bytes);
	}

	public static String getSha1WithSM4Base64(String str, String secretKey) {
		try {
			CLog.d("getSha1WithSM4Base64", str);
			// The SHA1 digest of the UTF-8 bytes is what gets encrypted, not the input itself.
			byte[] sha1 = HashUtil.getDigestBytes(str.getBytes(ENCODING), "SHA1");
			CLog.d("sha1", HexStringConvert.parseByte2HexStr(sha1));

			SM4Context ctx = new SM4Context();
			ctx.isPadding = true;
			ctx.mode = 1;

			byte[] keyBytes = HexStringConvert.parseHexStr2Byte(secretKey);
			byte[] ivBytes = HexStringConvert.parseHexStr2Byte(CBC_IV);

			SM4 sm4 = new SM4();
			sm4.sm4_setkey_enc(ctx, keyBytes);
			byte[] encrypted = sm4.sm4_crypt_cbc(ctx, ivBytes, sha1);
			CLog.d("sha1WithSM4", HexStringConvert.parseByte2HexStr(encrypted));

			// Unlike encryptData_CBC, whitespace is not stripped here, and on failure this method
			// returns an empty string rather than null.
			return (new BASE64Encoder()).encode(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
