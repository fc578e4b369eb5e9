/*
 * Shows a dialog with a QR code image of a URL as soon as it is constructed; the OK button or a
 * touch outside closes it.
 */
package com.bradavo.mall.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;

/**
 * 显示链接二维码的对话框,创建即显示,点确定或外部关闭
 */
public class ScanDialog {

	public ScanDialog(Context context, String url) {
		final Dialog dialog = new Dialog(context, R.style.TCustomDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_scan, null);
		// 200 dp converted to pixels so the code keeps the same physical size at any density;
		// width and height are equal.
		int size = TUtils.dipTopx(context, 200);
		((ImageView) view.findViewById(R.id.code_image)).setImageBitmap(TUtils.createQRImage(url, size, size));
		view.findViewById(R.id.code_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// The instance keeps no reference to the dialog, so its button and an outside touch are
		// the only ways to close it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
