/*
 * Derives a 32-character lowercase hex string from the seed string's hashCode. The same input
 * always gives the same output, and null is treated like the empty string.
 */
package com.jalnovia.sec.common.encrypt;

import java.util.Random;

public class RandomKey {

	public static String random(String toSeed) {
		int seed = (toSeed == null ? "" : toSeed).hashCode();
		Random rand = new Random(seed);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			// nextInt(16) returns 0..15, so each step adds exactly one hex digit.
			String hexString = String.format("%x", rand.nextInt(16));
			builder.append(hexString);
		}
		return builder.toString();
	}
}
