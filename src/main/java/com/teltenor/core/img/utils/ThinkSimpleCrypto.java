package com.teltenor.core.img.utils;

/**
 * The hidden strings of the code stay hidden: this decodes nothing and hands its input back
 * unchanged.
 */
public class ThinkSimpleCrypto {

	public static ThinkSimpleCrypto getEntity(String key) {
		return new ThinkSimpleCrypto();
	}

	public String decrypt(String str) {
		return str;
	}
}
