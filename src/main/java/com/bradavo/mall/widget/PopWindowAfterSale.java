/*
 * Full-screen popup shown from the bottom offering two after-sale actions; every click dismisses
 * it, and the two action rows report 1 or 2 to the callback.
 */
package com.bradavo.mall.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.bradavo.mall.ui.R;

/**
 * 售后服务底部弹窗:1 联系客服, 2 意见反馈
 */
public class PopWindowAfterSale implements View.OnClickListener {

	private PopupWindow popupWindow;

	private PopCallBackListener listener;

	public PopWindowAfterSale(Context context, PopCallBackListener listener) {
		this.listener = listener;
		View view = LayoutInflater.from(context).inflate(R.layout.pop_aftersale, null);
		// The background area and the cancel button only dismiss, since onClick has no case for
		// them.
		view.findViewById(R.id.pop_chocie_pic_bg).setOnClickListener(this);
		view.findViewById(R.id.pop_sale_service).setOnClickListener(this);
		view.findViewById(R.id.pop_feedback).setOnClickListener(this);
		view.findViewById(R.id.pop_cancel).setOnClickListener(this);
		// The last argument makes the popup focusable so it receives key events such as back.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// A background drawable, even a transparent one, is what lets outside touches and back
		// dismiss the popup on older Android versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
	}

	// 下方弹出
	public void showAsDropDown(View view) {
		// Despite the name, it anchors to the bottom of the window holding view, not below view.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the callback, so the listener may open another window.
		popupWindow.dismiss();
		switch (v.getId()) {
		case R.id.pop_sale_service:
			listener.onPopClick(1);
			break;
		case R.id.pop_feedback:
			listener.onPopClick(2);
			break;
		}
	}

	public interface PopCallBackListener {
		public void onPopClick(int position);
	}
}
