/*
 * A caller first sets the key with sm4_setkey_enc or sm4_setkey_dec, which also writes the
 * direction into ctx.mode. It then calls sm4_crypt_ecb or sm4_crypt_cbc. Each call builds a new
 * Bouncy Castle cipher through crypt, which reads ctx.mode and ctx.isPadding.
 */
package com.jalnovia.sec.common.encrypt.sm4;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;

/**
 * SM4 in ECB and CBC mode; ctx.isPadding adds PKCS#7 padding on encryption and removes it on
 * decryption.
 */
public class SM4 {
	/**
	 * One key serves both directions; it must be set before any crypt call, and a later setkey on
	 * the same SM4 replaces it.
	 */
	private KeyParameter key;

	public void sm4_setkey_enc(SM4Context ctx, byte[] key) {
		ctx.mode = 1;
		this.key = new KeyParameter(key);
	}

	public void sm4_setkey_dec(SM4Context ctx, byte[] key) {
		ctx.mode = 0;
		this.key = new KeyParameter(key);
	}

	public byte[] sm4_crypt_ecb(SM4Context ctx, byte[] input) throws InvalidCipherTextException {
		return crypt(ctx, new SM4Engine(), key, input);
	}

	public byte[] sm4_crypt_cbc(SM4Context ctx, byte[] iv, byte[] input) throws InvalidCipherTextException {
		return crypt(ctx, new CBCBlockCipher(new SM4Engine()), new ParametersWithIV(key, iv), input);
	}

	private static byte[] crypt(SM4Context ctx, BlockCipher engine, CipherParameters params,
			byte[] input) throws InvalidCipherTextException {
		// Without padding, input must be a whole number of 16-byte blocks or doFinal throws. With
		// padding, 20 bytes encrypt to 32, and 16 bytes also give 32 because a full pad block is
		// added.
		BufferedBlockCipher cipher = ctx.isPadding ? new PaddedBufferedBlockCipher(engine, new PKCS7Padding())
				: new BufferedBlockCipher(engine);
		cipher.init(ctx.mode == 1, params);
		// On decryption getOutputSize can count the pad bytes, so the result is cut to the length
		// actually written.
		byte[] out = new byte[cipher.getOutputSize(input.length)];
		int len = cipher.processBytes(input, 0, input.length, out, 0);
		len += cipher.doFinal(out, len);
		return Arrays.copyOf(out, len);
	}
}
