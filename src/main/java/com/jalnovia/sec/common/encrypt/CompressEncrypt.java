/*
 * A static helper; the output is reversed by Base64 decoding and then inflating with
 * java.util.zip.InflaterInputStream.
 */
package com.jalnovia.sec.common.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.bouncycastle.util.encoders.Base64;

/**
 * Turns a log text into one line: the UTF-8 bytes, deflated (java.util.zip), then Base64.
 */
public class CompressEncrypt {

	public static String compressEncrypt(String text) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(bos);
		dos.write(text.getBytes(StandardCharsets.UTF_8));
		// Closing finishes the deflate stream; reading bos before this would miss the last
		// compressed block and the trailer.
		dos.close();
		return Base64.toBase64String(bos.toByteArray());
	}
}
