/*
 * Static helpers for toasts, null-to-string conversion, money text, phone-number grouping,
 * comma-list filtering, zip extraction, bitmap cropping and a per-user cached card image. The card
 * image helpers share one file path built from the current user's uid, so a save by one user is
 * only read back for that same uid.
 */
package com.bradavo.mall.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.Toast;

import com.bradavo.mall.model.UserMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 常用工具
 */
public class Tools {

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** null 转为 "" */
	public static String obj2String(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** 金额前加 "￥" */
	public static String addMoneySymbol(Object money) {
		return "￥" + obj2String(money);
	}

	public static boolean listIsEmpty(List list) {
		return list == null || list.size() == 0;
	}

	/** 当前用户id */
	public static String getUserId(Context context) {
		return UserMode.getEntity(context).uid;
	}

	/** 秒数按 pattern 格式化 */
	public static String formatDate(String seconds, String pattern) {
		// The input is in seconds and is multiplied by 1000 to get milliseconds. A non-numeric
		// string makes Long.parseLong throw NumberFormatException.
		return new SimpleDateFormat(pattern).format(Long.parseLong(seconds) * 1000);
	}

	/** 手机号按 3-4-4 分组，如 "138 0000 0000" */
	public static void phoneFormat(CharSequence s, EditText editText, String sep) {
		// Existing separators are stripped first, so the method can be called again on text it
		// already formatted.
		String digits = s.toString().replace(sep, "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// The separator goes before index 3 and index 7 of the digits. For example,
			// "13800000000" with " " gives "138 0000 0000". Digits past 11 just continue after the
			// last group.
			if (i == 3 || i == 7) {
				sb.append(sep);
			}
			sb.append(digits.charAt(i));
		}
		// The EditText is rewritten only when the text changed, and the cursor moves to the end.
		// Called from a text-change callback, the second pass finds the text already formatted and
		// does nothing.
		if (!sb.toString().equals(s.toString())) {
			editText.setText(sb.toString());
			editText.setSelection(sb.length());
		}
	}

	/** 从逗号分隔的串中去掉 key */
	public static String stringDeduplication(String csv, String key) {
		if (csv == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Every item equal to key is dropped, and so is every empty item. For example, "a,b,,a,c"
		// with key "a" gives "b,c".
		for (String item : csv.split(",")) {
			if (item.length() > 0 && !item.equals(key)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/** 解压 zip 到 outDir */
	public static void UnZipFolder(String zipFile, String outDir) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(outDir, entry.getName());
				// Each entry's canonical path must lie strictly inside outDir; the separator is
				// added so a sibling folder with the same prefix does not count. An entry such as
				// "../x" throws SecurityException and stops extraction, and files written before
				// it stay on disk.
				if (!f.getCanonicalPath().startsWith(new File(outDir).getCanonicalPath() + File.separator)) {
					throw new SecurityException("Zip entry outside target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Creates parent folders for entries whose folders were not listed as their own
				// directory entries in the archive.
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				try {
					int len;
					// in.read returns -1 at the end of the current entry, not the end of the
					// archive, so each output file gets exactly one entry's bytes.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	/** 截取 bitmap 的 rect 区域 */
	public static Bitmap cutBitmap(Bitmap bitmap, Rect rect, Bitmap.Config config) {
		// rect is given in source-bitmap coordinates. The result is rect.width() by rect.height(),
		// with that region drawn at its top-left corner.
		Bitmap result = Bitmap.createBitmap(rect.width(), rect.height(), config);
		new Canvas(result).drawBitmap(bitmap, rect, new Rect(0, 0, rect.width(), rect.height()), null);
		return result;
	}

	/** 当前用户会员卡图片的缓存文件 */
	private static File codeImageFile(Context context) {
		// One file per user uid in the app's files directory, shared by createImage and saveImage.
		return new File(context.getFilesDir(), "aida_code_" + UserMode.getEntity(context).uid + ".png");
	}

	/** 读取缓存的会员卡图片，没有时返回 null */
	public static Bitmap createImage(Context context) {
		File f = codeImageFile(context);
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	/** 缓存会员卡图片 */
	public static void saveImage(Bitmap bitmap, Context context) {
		try {
			FileOutputStream out = new FileOutputStream(codeImageFile(context));
			// PNG is lossless, so the quality value of 100 has no effect. Any failure is printed
			// and swallowed, and the caller gets no signal.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
