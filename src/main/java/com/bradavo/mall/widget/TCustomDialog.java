/*
 * Wraps a Dialog in the TCustomDialog style around tsdialog_layout, with a title, a message and
 * two buttons, and passes button and back-key actions to a DialogListener. Each constructor but
 * the Context-only one sets its fields first and then calls initDialogContent, which builds the
 * dialog and shows it at once unless isShowNow was cleared. The Context-only constructor just
 * keeps the context for showItemsDialog, which builds a separate AlertDialog list.
 */
package com.bradavo.mall.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradavo.mall.ui.R;

public class TCustomDialog {
	private AlertDialog.Builder builder;

	/** dialog 确定button */
	private Button okBtn;

	/** dialog 取消button */
	private Button cancelBtn;

	/** dialog 消息文本 **/
	private TextView messageText;

	/** dialog 标题 **/
	private TextView titleText;

	/**
	 * Read by initDialogContent, so it must be set before that call; null or empty hides the title
	 * view.
	 */
	private String title;

	/** 是否创建后立即显示 */
	private boolean isShowNow = true;

	/** dialog */
	private Dialog dialog;

	/** 取消 确定事件回调接口 */
	private DialogListener listener = null;

	/**
	 * Assigned only by the Context-only constructor; showItemsDialog builds its AlertDialog from
	 * it.
	 */
	private Context context;

	/**
	 * When false the cancel button is hidden; like title, it must be assigned before
	 * initDialogContent runs.
	 */
	private boolean isShowCancel = true;
	/**
	 * 构造方法
	 */
	public TCustomDialog(Context context) {
		this.context = context;
	}

	public TCustomDialog(Context context, String message, String cancel,
			String ok, DialogListener listener) {
		super();
		this.listener = listener;

		// No title is set here, so the title view is hidden and the dialog shows at once.
		initDialogContent(context, message, cancel, ok);
	}

	public TCustomDialog(Context context, String message, String cancel,
			String ok,boolean isShowCancel, DialogListener listener) {
		super();
		this.listener = listener;
		this.isShowCancel = isShowCancel;
		initDialogContent(context, message, cancel, ok);
	}

	/**
	 * 带标题的dialog,创建后立即显示
	 */
	public TCustomDialog(Context context, String title, String message, String cancel,
			String ok, boolean isShowCancel, DialogListener listener) {
		this.listener = listener;
		this.title = title;
		this.isShowCancel = isShowCancel;
		initDialogContent(context, message, cancel, ok);
	}

	/**
	 * 带标题的dialog,调用show()后显示;cancelable为true时返回键可关闭(回调dissmissClick)
	 */
	public TCustomDialog(Context context, String title, String message, String cancel,
			String ok, boolean isShowCancel, boolean cancelable) {
		this.title = title;
		this.isShowCancel = isShowCancel;
		this.isShowNow = false;
		initDialogContent(context, message, cancel, ok);
		// Runs after initDialogContent and overrides the setCancelable(false) it applies; with
		// true, the back key cancels the dialog and dissmissClick is called.
		dialog.setCancelable(cancelable);
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

	/**
	 * setMessage, isShown and show need the dialog built by initDialogContent, which the
	 * Context-only constructor never calls.
	 */
	public void setMessage(String message) {
		messageText.setText(message);
	}

	public boolean isShown() {
		return dialog.isShowing();
	}

	public void show() {
		dialog.show();
	}

	private void initDialogContent(Context context, String message,
			String negative, String positive) {
		dialog = new Dialog(context, R.style.TCustomDialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.tsdialog_layout, null);
		okBtn = (Button) view.findViewById(R.id.dialog_ok);
		cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
		messageText = (TextView) view.findViewById(R.id.dialog_message);
		titleText = (TextView) view.findViewById(R.id.dialog_title);
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		} else {
			titleText.setVisibility(View.GONE);
		}

		dialog.setContentView(view);
		// Touching outside never closes the dialog, and it stays non-cancelable unless the last
		// constructor changes that.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if (!TextUtils.isEmpty(message)) {
			messageText.setText(message);
		} else {
			// A null or empty message leaves the text blank.
			messageText.setText("");
		}
		if (!isShowCancel) {
			cancelBtn.setVisibility(View.GONE);
			dialog.setCanceledOnTouchOutside(false);
		}
		// Empty or null labels fall back to the default 取消 and 确定 texts.
		if (!TextUtils.isEmpty(negative)) {
			cancelBtn.setText(negative);
		} else
			cancelBtn.setText("取消");

		if (!TextUtils.isEmpty(positive)) {
			okBtn.setText(positive);
		} else
			okBtn.setText("确定");

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the callback runs; dismiss does not fire the cancel
				// listener, so dissmissClick is not called from either button.
				dialog.dismiss();
				if (listener != null) {
					listener.cancelClick();
				}

			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					// -1 marks the plain OK button, apart from the list positions that
					// showItemsDialog passes to okClick.
					listener.okClick(-1);
				}
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Fires only when the dialog is cancelled, such as by the back key when
				// cancelable, not when a button dismisses it.
				if (listener != null) {
					listener.dissmissClick();
				}

			}
		});
		if (isShowNow) {
			dialog.show();
		}
	}

	/**
	 * 显示列表dialog，点击某项时回调okClick(position)
	 */
	public void showItemsDialog(String[] items, final DialogListener listener) {
		// Uses the listener passed in, not the field; a tap on item n calls okClick(n), and the
		// AlertDialog closes itself after a list tap.
		builder = new AlertDialog.Builder(context);// 创建窗口
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int position) {
				if (listener != null) {
					listener.okClick(position);
				}
			}
		});
		builder.create(); // 创建对话框
		builder.show(); // 显示对话框
	}

	/**
	 * Listener:回调接口
	 */
	public interface DialogListener {
		/** 取消 **/
		public void cancelClick();

		/** 确定 **/
		public void okClick(int position);

		/** 外部取消dialog **/
		public void dissmissClick();
	}
}
