/*
 * Scrambles bytes by passing each byte and its index to CyclicShift.left to encrypt and
 * CyclicShift.right to decrypt. The Base64 variants wrap this with Base64ForAH. The output is
 * always the same length as the input, and null input gives null.
 */
package com.jalnovia.sec.common.encrypt;

import com.jalnovia.sec.common.util.Base64ForAH;

/**
 * 位移加密
 */
public class ShiftCryptogram {
	public static byte[] decrypt(byte[] cryptogram)// 解密
	{
		if (cryptogram == null)
			return null;

		int length = cryptogram.length;

		byte[] result = new byte[length];

		for (int i = 0; i < length; ++i)
			result[i] = CyclicShift.right(cryptogram[i], i);

		return result;
	}

	public static byte[] decryptWithBase64(byte[] cryptogram) {
		try {
			// This is the reverse of encryptWithBase64: the shift is undone first and Base64
			// decoding comes second. Any exception prints a stack trace and gives null.
			return Base64ForAH.decode(decrypt(cryptogram));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static byte[] encrypt(byte[] cleartext)// 加密
	{
		if (cleartext == null)
			return null;

		int length = cleartext.length;

		byte[] result = new byte[length];

		for (int i = 0; i < length; ++i)
			result[i] = CyclicShift.left(cleartext[i], i);

		return result;
	}

	public static byte[] encryptWithBase64(byte[] cleartext) {
		try {
			// The data is Base64-encoded before shifting, so the shifted bytes start out as Base64
			// text.
			return encrypt(Base64ForAH.encode(cleartext));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void main(String[] args) {
	}
}
