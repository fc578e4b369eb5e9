/*
 * ProgressDialog subtype that adds no behavior and only passes the context on.
 */
package com.bradavo.mall.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 安装包下载进度窗
 */
public class DownLoadProgressDialog extends ProgressDialog {

	public DownLoadProgressDialog(Context context) {
		super(context);
	}
}
