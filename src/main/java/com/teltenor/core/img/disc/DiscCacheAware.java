package com.teltenor.core.img.disc;

import java.io.File;

/**
 * File cache keyed by image URI: put stores a file under a URI, get looks it up, clear empties the
 * directory.
 */
public interface DiscCacheAware {
	/**
	 * 描述：获取文件
	 * @param imageUri
	 * @return
	 */
	File get(String imageUri);

	/**
	 * 描述：转存文件
	 * @param imageUri
	 * @param image
	 */
	void put(String imageUri, File image);

	/**
	 * 描述：清理目录中的文件
	 */
	void clear();
}
