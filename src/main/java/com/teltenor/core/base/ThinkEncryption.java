/*
 * Hashes a string with MD5 to lowercase hex, and wraps String.valueOf.
 */
package com.teltenor.core.base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
class ThinkEncryption {

	/** 小写十六进制 MD5 */
	static String MD5(String str) {
		try {
			// getBytes uses the platform default charset, so non-ASCII input hashes alike only
			// where that default is the same.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive; each byte gives two hex digits,
				// 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// A missing algorithm gives an empty string instead of an exception.
			return "";
		}
	}

	/** 字符串形式 */
	static String toString(String str) {
		// A null argument yields "null".
		return String.valueOf(str);
	}
}
