package com.bradavo.mall.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;

/**
 * 显示链接二维码的对话框,创建即显示,点击外部关闭
 */
public class ScanDialog {

	public ScanDialog(Context context, String url) {
		Dialog dialog = new Dialog(context, R.style.TCustomDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_scan, null);
		int size = TUtils.dipTopx(context, 220);
		((ImageView) view.findViewById(R.id.code_image)).setImageBitmap(TUtils.createQRImage(url, size, size));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
