/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters; any checked failure is rethrown as a RuntimeException.
 */
package com.velnorio.fenxiangbang.MD5;

import java.security.MessageDigest;

public class MD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 字符串(UTF-8)的MD5, 小写十六进制 **/
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// For byte 0xA7 (-89), (b >> 4) & 0x0f gives 0xa and b & 0x0f gives 7, so "a7" is
				// appended; the mask discards the sign bits that negative bytes would otherwise
				// carry.
				sb.append(HEX[(b >> 4) & 0x0f]);
				sb.append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
