/*
 * Base64 encoding through Bouncy Castle into one string with no line breaks.
 */
package com.jalnovia.sec.common.encrypt;

import org.bouncycastle.util.encoders.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.toBase64String(data);
	}
}
