/*
 * Shows a bottom-anchored sheet with two choice buttons and a cancel button, and turns a tap into
 * a deferred PopPhotoCallBack call. onClick records the choice in the type field and starts
 * dissmiss. The delayed runnable removes the window, then reads and clears type, and calls onPhoto
 * for 1 or onCamera for 2, so the caller's action runs only after the sheet is gone. Cancel or a
 * tap on the background records 0, which calls nothing.
 */
package com.bradavo.mall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavo.mall.ui.R;

public class PopWindowPhoto implements PopupWindow.OnDismissListener, View.OnClickListener {

	private TextView viewBg;
	private LinearLayout layout;
	private PopupWindow popupWindow;

	private PopPhotoCallBack listener;
	
	private Context context;
	private View view;
    /**
     * Choice waiting to be delivered: 1 comes from the pop_feedback button and maps to onPhoto, 2
     * comes from pop_sale_service and maps to onCamera, 0 means no call.
     */
    private int  type;//1.feedback，2.salesservice
	
	public PopWindowPhoto(Context mContext) {
		// Passes a null listener, and this class has no setter, so a sheet built this way never
		// calls back.
		this(mContext, null);
	}

	public PopWindowPhoto(Context mContext, PopPhotoCallBack listener2) {
		
		this.context = mContext;
		this.listener = listener2;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.pop_attach, null);

		viewBg = (TextView) view.findViewById(R.id.pop_chocie_pic_bg);
		layout = (LinearLayout) view.findViewById(R.id.pop_coupon_layout);
		
		((TextView)view.findViewById(R.id.pop_feedback)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.pop_sale_service)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.pop_cancel)).setOnClickListener(this);

		viewBg.setOnClickListener(this);

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOnDismissListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	// 下方弹出
	public void showAsDropDown(View view) {
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		TranslateAnimation animationTran = new TranslateAnimation(
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		animationTran.setDuration(250);

		AlphaAnimation animationAlpha = new AlphaAnimation(0, 1);
		animationAlpha.setDuration(250);
		viewBg.startAnimation(animationAlpha);

		layout.startAnimation(animationTran);
	}

	@SuppressLint("NewApi")
	public void dissmiss() {
		TranslateAnimation animationTran = new TranslateAnimation(0f, 0f, 0f, layout.getHeight());
		animationTran.setDuration(250);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				popupWindow.dismiss();
				// The value is copied and type cleared before the callback, so a later dismiss
				// without a new choice cannot repeat the call, and a callback that reopens the
				// sheet starts from 0.
				int chosen = type;
				type = 0;
				if(listener != null){
					switch(chosen){
					case 1: listener.onPhoto(); break;
					case 2: listener.onCamera(); break;
					}
				}
			}
		}, 250);
		AlphaAnimation animationAlpha = new AlphaAnimation(1, 0);
		animationAlpha.setDuration(250);
		viewBg.startAnimation(animationAlpha);
		layout.startAnimation(animationTran);
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onClick(View v) {
		// Reset first so that any id not listed below leads to no callback.
		type = 0;
		switch (v.getId()) {
		case R.id.pop_chocie_pic_bg:
			type = 0;
			break;
		case R.id.pop_sale_service:
			type = 2;
			break;
		case R.id.pop_feedback:
			type = 1;
			break;
		case R.id.pop_cancel:
			type = 0;
			break;
		}
		// Every click path ends here; any callback fires only when the delayed runnable in
		// dissmiss runs 250 ms later.
		dissmiss();
	}

	/**
	 * At most one of these methods is called per dismissal, after the window has been removed.
	 */
	public interface PopPhotoCallBack {
		public void onPhoto();
		public void onCamera();
	}
}
