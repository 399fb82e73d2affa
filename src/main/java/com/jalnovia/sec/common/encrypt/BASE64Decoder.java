/*
 * Base64 decoding through Bouncy Castle that reports bad input as a checked IOException.
 */
package com.jalnovia.sec.common.encrypt;

import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

public class BASE64Decoder {

	// whitespace is ignored
	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.decode(data);
		} catch (RuntimeException e) {
			// The original exception is kept as the cause.
			throw new IOException(e.getMessage(), e);
		}
	}
}
