package com.zallavik.pinche.util;

/**
 * Bytes to lower-case hex text, two digits per byte.
 */
public class HexConverter {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(DIGITS[(bytes[i] >> 4) & 0x0f]);
			sb.append(DIGITS[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}
}
