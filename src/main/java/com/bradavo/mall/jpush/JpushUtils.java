/*
 * Wraps JPushInterface calls around one Context. newInstance initialises JPush only the first time
 * it runs in the process, tracked by the static isInit flag, and returns a new wrapper on every
 * call. The wrapper's methods pass straight through to the SDK for page statistics, stopping and
 * resuming push, and setting or clearing the alias.
 */
package com.bradavo.mall.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 说明:极光推送:统计、推送开关、按手机号设置别名
 */
public class JpushUtils {

	private static boolean isInit = false;

	private Context context;

	private JpushUtils(Context context) {
		this.context = context;
	}

	public static JpushUtils newInstance(Context context) {
		if (!isInit) {
			JPushInterface.setDebugMode(false);
			JPushInterface.init(context.getApplicationContext());
			isInit = true;
		}
		return new JpushUtils(context);
	}

	public void onResume() {
		JPushInterface.onResume(context);
	}

	public void onPause() {
		JPushInterface.onPause(context);
	}

	public boolean isJpushEnalbe() {
		return !JPushInterface.isPushStopped(context);
	}

	public void resume() {
		JPushInterface.resumePush(context);
	}

	public void stop() {
		JPushInterface.stopPush(context);
	}

	public void setAlias(String alias) {
		JPushInterface.setAlias(context, alias, null);
	}

	public void cleanAlisa() {
		JPushInterface.setAlias(context, "", null);
	}
}
