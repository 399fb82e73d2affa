/*
 * Bit-rotation helpers for single bytes.
 */
package com.jalnovia.sec.common.encrypt;

/**
 * 8-bit rotations of a byte; the shift is taken modulo 8.
 */
public class CyclicShift {

	public static byte left(byte b, int shift) {
		int v = b & 0xff;
		shift &= 7;
		// For example, left(0x81, 1) gives 0x03, and a shift of 0 returns the byte unchanged
		// because v >>> 8 is 0.
		return (byte) ((v << shift) | (v >>> (8 - shift)));
	}

	public static byte right(byte b, int shift) {
		return left(b, 8 - (shift & 7));
	}
}
