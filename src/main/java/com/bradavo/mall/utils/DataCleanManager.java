/*
 * Deletes the direct contents of the app's cache, files, databases and shared_prefs folders, which
 * all live under the app's data folder.
 */
package com.bradavo.mall.utils;

import android.content.Context;

import java.io.File;

/**
 * 说明:清除本应用的缓存、文件、数据库与本地存储
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context) {
		// The data folder is taken as the parent of the files folder. databases and shared_prefs
		// are found beside it.
		File dataDir = context.getFilesDir().getParentFile();
		deleteFilesByDirectory(context.getCacheDir());
		deleteFilesByDirectory(context.getFilesDir());
		deleteFilesByDirectory(new File(dataDir, "databases"));
		deleteFilesByDirectory(new File(dataDir, "shared_prefs"));
	}

	/**
	 * 删除目录下的文件(不删目录本身)
	 */
	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Deletes direct children only. File.delete fails on a folder that is not empty, so
			// nested folders with content stay.
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
}
