/*
 * Per-call SM4 state: a mode flag, a padding flag and a 32-entry sk array.
 */
package com.jalnovia.sec.common.encrypt.sm4;

public class SM4Context {
	public int mode;

	public boolean isPadding;

	public long[] sk;

	public SM4Context() {
		this.mode = 1;
		this.isPadding = true;

		this.sk = new long[32];
	}
}
