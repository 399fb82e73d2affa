/*
 * Hex conversion for the SM2 code, delegating to HexStringConvert.
 */
package com.jalnovia.sec.common.encrypt.sm2;

import com.jalnovia.sec.common.encrypt.HexStringConvert;

public class Util {

	public static String byteToHex(byte[] b) {
		return HexStringConvert.parseByte2HexStr(b);
	}
}
