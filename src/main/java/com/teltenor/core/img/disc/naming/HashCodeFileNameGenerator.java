/*
 * Names a cache file by the decimal string of the URI's hashCode, which may be negative.
 */
package com.teltenor.core.img.disc.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {
	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}
}
