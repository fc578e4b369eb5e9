/*
 * Shows a full-width payment picker popup whose constructor inflates popwindow_pay, restores the
 * last pay type from stored "choiceType" data and sends taps on its clickable views to onClick.
 * showAsDropDown displays it with a slide-up and fade-in, and dissmiss plays the reverse before
 * the window is removed. The radio group keeps type in step with the checked button and saves it
 * on every change, so the next popup starts with the same choice. Cancel and OK report to the
 * PopWindowPayCallBack and close the popup, while the coupon row only calls onChoice and leaves it
 * open.
 */
package com.bradavo.mall.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;

public class PopWindowPay implements PopupWindow.OnDismissListener, View.OnClickListener {
	private TextView cancle, ok;
	/**
	 * Public, so a caller can set the coupon text directly on the open popup.
	 */
	public TextView couponText;
	private TextView viewBg;
	private Context context;
	private LinearLayout layout;
	private View view;
	/**
	 * Pay type code: 2 matches the first radio button and 4 the second; 2 is used when nothing has
	 * been stored.
	 */
	private int type = 2;
	private PopupWindow popupWindow;
	private PopWindowPayCallBack listener;
	/**
	 * Handed in by the caller and passed back unchanged in both onClickCancle and onClickOk.
	 */
	private View clickView;

	public PopWindowPay(Context context, View clickView, boolean isShowCoupon,
			PopWindowPayCallBack listener) {
		this.context = context;
		this.listener = listener;
		this.clickView = clickView;
		// A stored value other than 2 or 4 is kept in type and checks no radio button, but it
		// still reaches onClickOk unless the user picks a button.
		if (!TextUtils.isEmpty(TUtils.getData("choiceType", context)))
			type = Integer.valueOf(TUtils.getData("choiceType", context));
		view = LayoutInflater.from(context).inflate(R.layout.popwindow_pay,
				null);
		layout = (LinearLayout) view.findViewById(R.id.dialog_alipay_layout);
		viewBg = (TextView) view.findViewById(R.id.pop_bgView);
		cancle = (TextView) view.findViewById(R.id.dialog_cancle);
		ok = (TextView) view.findViewById(R.id.dialog_ok);
		couponText = (TextView) view.findViewById(R.id.dialog_alipay_coupon_code);
		LinearLayout couponLayout = (LinearLayout)view.findViewById(R.id.dialog_alipay_coupon_layout);
		RadioGroup rb = (RadioGroup) view.findViewById(R.id.dialog_alipay_rg);
		RadioButton rb1 = (RadioButton) view.findViewById(R.id.pop_alipay_type1);
		RadioButton rb2 = (RadioButton) view.findViewById(R.id.pop_alipay_type3);
		if(isShowCoupon){
			couponLayout.setVisibility(View.VISIBLE);
		} else{
			couponLayout.setVisibility(View.GONE);
		}
		switch (type) {
		case 2:
			rb1.setChecked(true);
			break;
		case 4:
			rb2.setChecked(true);
			break;

		default:
			break;
		}
		rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's checked id rather than checkedId; any other id leaves type as
				// it was and still saves it again.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.pop_alipay_type1:
					type = 2;
					break;

				case R.id.pop_alipay_type3:
					type = 4;
					break;
				}
				TUtils.saveData("choiceType", String.valueOf(type), context);
			}
		});
		couponLayout.setOnClickListener(this);
		// The panel and the background view get this listener too, but onClick has no case for
		// their ids, so tapping them does nothing.
		layout.setOnClickListener(this);
		cancle.setOnClickListener(this);
		ok.setOnClickListener(this);
		viewBg.setOnClickListener(this);
		// The cast means context must be an Activity; the popup spans the screen width and fills
		// the height.
		popupWindow = new PopupWindow(view, TUtils.getScreenWidth((Activity) context),
				LinearLayout.LayoutParams.FILL_PARENT);
		// A fully transparent background, so only the inflated layout is seen.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);

	}

	@Override
	public void onDismiss() {

	}

	public void showAsDropDown(View view) {
		// The popup is centred in the given view's window whatever the view's position, and focus
		// and outside touch are set afterwards, with update() applying them.
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		setBackgroundBlack(null, 0);

		 TranslateAnimation animationTran = null;
		 // Slides the panel up from one own height below its final place over 250 ms while the
		 // background fades in over the same time.
		 animationTran = new TranslateAnimation(
		 Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,0.0f,
		 Animation.RELATIVE_TO_SELF, 1.0f,
		 Animation.RELATIVE_TO_SELF, 0.0f);
		 animationTran.setDuration(250);
		 AlphaAnimation animationAlpha = new AlphaAnimation(0,1);
		 animationAlpha.setDuration(250);
		 viewBg.startAnimation(animationAlpha);
		 layout.startAnimation(animationTran);
		

	}

	/**
	 * Changes visibility only for a non-null view: what 0 shows it and 1 hides it.
	 */
	private void setBackgroundBlack(View view, int what) {
		if (view != null) {
			switch (what) {
			case 0:
				view.setVisibility(View.VISIBLE);
				break;
			case 1:
				view.setVisibility(View.GONE);
			default:
				break;
			}

		}
	}

	/**
	 * 隐藏popWindowDialog
	 */
	@SuppressLint("NewApi")
	public void dissmiss() {
		TranslateAnimation animationTran = null;
			// Moves the panel down by its current height over 150 ms, the reverse of the opening
			// slide.
			animationTran = new TranslateAnimation(
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,0.0f,
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE,layout.getHeight());
			animationTran.setDuration(150);

		// The window is removed only after 150 ms, as long as the slide-down, so the animation is
		// seen; new Handler() binds to the calling thread, so call this on the UI thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 150);

		 AlphaAnimation animationAlpha = new AlphaAnimation(1, 0);
		 // The background fade takes 130 ms and so ends before the window is removed.
		 animationAlpha.setDuration(130);
		 viewBg.startAnimation(animationAlpha);
		 layout.startAnimation(animationTran);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancle:
			if (listener != null) {
				// Cancel always reports -1 as which.
				listener.onClickCancle(clickView, -1);
			}
			dissmiss();
			break;
		case R.id.dialog_ok:
			if (listener != null) {
				listener.onClickOk(clickView, type);
			}
			dissmiss();
			break;
		case R.id.dialog_alipay_coupon_layout:
			if(listener != null){
				// The coupon row does not dismiss, so the popup stays up while a coupon is chosen.
				listener.onChoice(v);
			}
			break;
		}
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface PopWindowPayCallBack {
		/** 点击返回 */
		public void onClickCancle(View clickView, int which);

		/** 确认 */
		public void onClickOk(View clickView, int type);
		/**选择优惠券**/
		public void onChoice(View v);

	}

}
