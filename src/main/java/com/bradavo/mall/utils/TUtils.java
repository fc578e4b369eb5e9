/*
 * Static helpers for toasts, one shared progress dialog, string storage in SharedPreferences,
 * package and device info, input checks, back-press exit, screen metrics, QR code bitmaps, folder
 * clearing and spanned text. The progress dialog and the last back-press time are static, so they
 * are shared by every screen. Plain key-value data goes to one default preferences file through
 * the savaData/getSaveData pair and their aliases.
 */
package com.bradavo.mall.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bradavo.mall.constants.CacheData;
import com.bradavo.mall.ui.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 说明:常用工具(提示、加载窗、本地存储、设备信息、格式化)
 */
public class TUtils {

	/** 本地数据存储文件 */
	private static final String SAVE_FILE = "mall_data";

	/**
	 * Only one dialog exists at a time. Opening a new one closes the old one first.
	 */
	private static ProgressDialog progressDialog;

	/** 上次按返回键的时间 */
	private static long exitTime = 0;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打开加载窗(可取消)
	 */
	public static void openPragressDialog(Context context, String msg) {
		// Closing first stops an earlier dialog from being left open.
		closePragressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * 打开不可取消的加载窗,由closePragressDialog关闭
	 */
	public static void getUnableCancleDialog(Context context, String msg) {
		openPragressDialog(context, msg);
		// Set after show, on the dialog openPragressDialog just stored.
		progressDialog.setCancelable(false);
	}

	public static void closePragressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Reset even when the dialog was not showing, so the next open starts fresh.
		progressDialog = null;
	}

	/**
	 * 取指定存储文件
	 */
	public static SharedPreferences getSaveData(Context context, String fileName) {
		// Private preferences file with the given name.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * 取指定存储文件的编辑器
	 */
	public static SharedPreferences.Editor saveData(Context context, String fileName) {
		return getSaveData(context, fileName).edit();
	}

	/**
	 * Reads from the default file. A missing key gives "".
	 */
	public static String getSaveData(String key, Context context) {
		return getSaveData(context, SAVE_FILE).getString(key, "");
	}

	public static void savaData(String key, String value, Context context) {
		saveData(context, SAVE_FILE).putString(key, value).commit();
	}

	/**
	 * getData and saveData below are aliases for getSaveData and savaData on the default file.
	 */
	public static String getData(String key, Context context) {
		return getSaveData(key, context);
	}

	public static void saveData(String key, String value, Context context) {
		savaData(key, value, context);
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			// When lookup fails, an empty PackageInfo is returned, with versionName null and
			// versionCode 0.
			return new PackageInfo();
		}
	}

	/**
	 * 设备号,无权限时为空
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null device id becomes "". A missing permission also gives "".
			return safeStr(tm.getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static boolean checkMoblie(String phone) {
		// Exactly 11 digits starting with 1. Null gives false.
		return phone != null && Pattern.matches("^1\\d{10}$", phone);
	}

	/**
	 * 密码为6-16位字母或数字
	 */
	public static boolean checkPwd(String pwd) {
		return pwd != null && Pattern.matches("^[A-Za-z0-9]{6,16}$", pwd);
	}

	public static boolean checkEmail(String email) {
		// Requires at least one dot-separated part after "@". Null gives false.
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	public static void startAnimScale(Context context, View view) {
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.scale_shoping_cart);
		view.startAnimation(shake);
	}

	/**
	 * 退出程序:两秒内再按一次关闭所有页面
	 */
	public static void exitApp(Context context) {
		// exitTime starts at 0, so the first press always shows the toast. For example, a second
		// press 1500 ms later finishes every screen, while one 2500 ms later only shows the toast
		// again and restarts the window.
		if (System.currentTimeMillis() - exitTime > 2000) {
			showToast(context, context.getString(R.string.toast_exit));
			exitTime = System.currentTimeMillis();
		} else {
			// Finishes every activity in CacheData.activityList, then empties the list.
			for (Activity activity : CacheData.activityList) {
				activity.finish();
			}
			CacheData.activityList.clear();
		}
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int dipTopx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to nearest. For example, 10.3 dip at density 2.0 gives
		// 20.6 + 0.5, which becomes 21.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showOrHideInput(Context context, View view, boolean isShow) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			imm.showSoftInput(view, 0);
		} else {
			// Hiding needs the window token of a view that is attached to a window.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static String getFormatTimeByCustom(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 生成二维码图片
	 */
	public static Bitmap createQRImage(String content, int width, int height) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are row-major: index y * width + x. A set module becomes black and
					// any other becomes white.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			// A WriterException gives null, so callers must check before using the bitmap.
			return null;
		}
	}

	/**
	 * 删除目录下的缓存文件
	 */
	public static void clearCache(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				// Subfolders are emptied first because File.delete fails on a non-empty folder.
				// The folder passed in is kept.
				if (file.isDirectory()) {
					clearCache(file.getPath());
				}
				file.delete();
			}
		}
	}

	public static String safeStr(String str) {
		return str == null ? "" : str;
	}

	public static boolean textIsEmpty(String str) {
		// The literal string "null" counts as empty, as do null and "".
		return TextUtils.isEmpty(str) || "null".equals(str);
	}

	/**
	 * 渐显图片
	 */
	public static void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Fades from transparent to the bitmap over 300 ms.
		TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
				new ColorDrawable(Color.TRANSPARENT),
				new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(drawable);
		drawable.startTransition(300);
	}

	public static String getFormatString(String format, String value) {
		return String.format(format, value);
	}

	/**
	 * 格式化文字并给填入的值着色
	 */
	public static SpannableStringBuilder getFormatString(String format, int color, String value,
			Context context) {
		// A null value is formatted as "".
		String text = String.format(format, safeStr(value));
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// The search starts at the first "%" in the format, which is where the value lands when no
		// earlier text expands. For example, "Total %s items" with "3" gives "Total 3 items", and
		// the color covers positions 6 to 7.
		int start = text.indexOf(safeStr(value), format.indexOf("%"));
		if (start >= 0) {
			builder.setSpan(new ForegroundColorSpan(color), start,
					start + safeStr(value).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 文字start到end间设字号(dip)与颜色
	 */
	public static SpannableStringBuilder getFormatString(String text, int start, int end, int size,
			int color, Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// start and end index into text. The size is in dip because the second argument is true.
		builder.setSpan(new AbsoluteSizeSpan(size, true), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	public static void copyText(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void callMobile(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// The new-task flag lets this start from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 设置形状背景的颜色
	 */
	public static void setShapeBackground(View view, int color) {
		// The background must be a GradientDrawable, or the cast fails. mutate keeps the color
		// change from reaching other views that share the same drawable state.
		GradientDrawable drawable = (GradientDrawable) view.getBackground().mutate();
		drawable.setColor(color);
	}

}
