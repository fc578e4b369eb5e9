/*
 * Copies one file to another path byte for byte.
 */
package com.teltenor.core.file;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class ThinkFileUtils {

	public static void copyFile(String src, String dst) throws IOException {
		// Opened before try, so if it fails nothing else is open; if the output fails to open,
		// finally still closes the input.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			// Copies in 8 KB chunks; an existing destination file is overwritten.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
