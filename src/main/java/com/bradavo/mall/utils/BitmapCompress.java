/*
 * Re-encodes images as JPEG, lowering the quality until each fits a size limit, and writes them to
 * CacheData.IMAGES_CACHE for upload.
 */
package com.bradavo.mall.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bradavo.mall.constants.CacheData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 说明:压缩图片到指定大小以内,供上传
 */
public class BitmapCompress {

	/**
	 * 把src中的图片压缩到kb以内存入缓存目录,返回压缩后的路径(放入dst)
	 */
	public static ArrayList<String> CompressImageSizeList(ArrayList<String> src,
			ArrayList<String> dst, int kb) {
		// dst is cleared and refilled, and the same list is returned. Files that cannot be decoded
		// are skipped, so dst can be shorter than src.
		dst.clear();
		File dir = new File(CacheData.IMAGES_CACHE);
		dir.mkdirs();
		for (int i = 0; i < src.size(); i++) {
			Bitmap bitmap = BitmapFactory.decodeFile(src.get(i));
			if (bitmap == null) {
				continue;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			// Quality drops 10 at a time and stops at 10 even if the size is still too big. Size
			// is compared in whole KB, so 205,800 bytes counts as 200 and passes a limit of 200.
			while (out.size() / 1024 > kb && quality > 10) {
				out.reset();
				quality -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			// Files are named by source index, so skipped sources leave gaps, and each call
			// overwrites the files of the previous one.
			File file = new File(dir, "upload_" + i + ".jpg");
			try {
				FileOutputStream fos = new FileOutputStream(file);
				out.writeTo(fos);
				fos.close();
				dst.add(file.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dst;
	}
}
