package com.teltenor.core.img.disc.naming;

/**
 * Maps an image URI to the file name it is stored under on disc.
 */
public interface FileNameGenerator {
	/**
	 * 描述：获取指定url的文件名
	 * @param imageUri
	 * @return
	 */
	String generate(String imageUri);
}
