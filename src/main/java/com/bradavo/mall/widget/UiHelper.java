/*
 * Builds and shows a two-button AlertDialog and returns it; the short overload uses default button
 * texts and a dialog that back cannot close.
 */
package com.bradavo.mall.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class UiHelper {

	public interface OnClickYesListener {
		void onClickYes();
	}

	public interface OnClickNoListener {
		void onClickNo();
	}

	public static Dialog showQuestionDialog_ex(Context context, String title, String msg,
			OnClickYesListener yes, OnClickNoListener no) {
		// Not cancelable, so the user must press one of the two buttons.
		return showQuestionDialog_ex(context, title, msg, yes, no, "确定", "取消", false);
	}

	/** cancelable 为 true 时可按返回键关闭 */
	public static Dialog showQuestionDialog_ex(Context context, String title, String msg,
			final OnClickYesListener yes, final OnClickNoListener no, String yesText, String noText,
			boolean cancelable) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setCancelable(cancelable)
				.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Null listeners are allowed; the dialog still closes, since AlertDialog
						// buttons dismiss it after the click.
						if (yes != null) {
							yes.onClickYes();
						}
					}
				}).setNegativeButton(noText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (no != null) {
							no.onClickNo();
						}
					}
				}).create();
		dialog.show();
		// Returned already showing so callers can dismiss it themselves.
		return dialog;
	}
}
