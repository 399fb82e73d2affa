/*
 * Wraps one shared BouncyCastle Base64Encoder in static calls. The stream variants pass
 * IOException on to the caller, while the array variants collect output in a ByteArrayOutputStream
 * and rethrow any IOException as a RuntimeException.
 */
package com.jalnovia.sec.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.util.encoders.Base64Encoder;
import org.bouncycastle.util.encoders.Encoder;

public class Base64ForAH {
	private final static Encoder encoder = new Base64Encoder();

	/**
	 * decode the base 64 encoded String data writing it to the given output
	 * stream, whitespace characters will be ignored.
	 * 
	 * @return the number of bytes produced.
	 */
	public static int decode(String data, OutputStream out) throws IOException {
		return encoder.decode(data, out);
	}

	/**
	 * decode the base 64 encoded String data.
	 */
	public static byte[] decode(String data) {
        // This is an initial buffer size only, at three bytes per four characters, so 8 characters
        // give 6. Padding or ignored whitespace leaves the buffer larger than needed, and it grows
        // if more is required.
        int capacity = data.length() / 4 * 3;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream(capacity);
		try {
			encoder.decode(data, bOut);
		} catch (IOException e) {
			throw new RuntimeException("exception decoding base64 string: " + e);
		}
		return bOut.toByteArray();
	}

	/**
	 * decode the base 64 encoded byte data.
	 */
	public static byte[] decode(byte[] data) {
		// Same sizing as the string variant, counted on input bytes.
		int capacity = data.length / 4 * 3;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream(capacity);
		try {
			encoder.decode(data, 0, data.length, bOut);
		} catch (IOException e) {
			throw new RuntimeException("exception decoding base64 string: " + e);
		}
		return bOut.toByteArray();
	}

	/**
	 * encode the input data producing a base 64 output stream.
	 * 
	 * @return the number of bytes produced.
	 */
	public static int encode(byte[] data, int off, int length, OutputStream out)
			throws IOException {
		return encoder.encode(data, off, length, out);
	}

	/**
	 * encode the input data producing a base 64 output stream.
	 * 
	 * @return the number of bytes produced.
	 */
	public static int encode(byte[] data, OutputStream out) throws IOException {
		return encoder.encode(data, 0, data.length, out);
	}

	/**
	 * encode the input data producing a base 64 encoded byte array.
	 * 
	 * @return a byte array containing the base 64 encoded data.
	 */
	public static byte[] encode(byte[] data) {
		// Exact padded output length: 5 input bytes give ((5 + 2) / 3) * 4 = 8 characters, so the
		// buffer never has to grow.
		int capacity = ((data.length + 2) / 3) * 4;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream(capacity);
		try {
			encoder.encode(data, 0, data.length, bOut);
		} catch (IOException e) {
			throw new RuntimeException("exception encoding base64 string: " + e);
		}
		return bOut.toByteArray();
	}
}
