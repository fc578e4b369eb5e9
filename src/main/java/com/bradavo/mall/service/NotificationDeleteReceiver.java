/*
 * On any received broadcast, it sets the shared static DownLoader.flagStop to true, without
 * reading the intent.
 */
package com.bradavo.mall.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradavo.mall.utils.DownLoader;

/**
 * 说明:下载通知被点击或删除时停止下载
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DownLoader.flagStop = true;
	}
}
