package com.bradavo.mall.constants;

import android.app.Activity;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明:全局缓存数据与路径
 */
public class CacheData {

	/** 是否打印请求日志 */
	public static boolean isDeBug = false;

	/** 缓存根目录 */
	private static final String CACHE_ROOT = Environment.getExternalStorageDirectory().getPath() + "/bradavo";

	/** 图片缓存目录 */
	public static String IMAGES_CACHE = CACHE_ROOT + "/images";

	/** 安装包下载目录 */
	public static String APK_PATH = CACHE_ROOT + "/apk";

	/** 已创建的页面,退出程序时关闭 */
	public static List<Activity> activityList = new ArrayList<Activity>();

}
