/*
 * Shows a full-screen popup with a title, a clearable text field and cancel and confirm buttons,
 * used to edit one value whose kind is given by an integer type. A caller builds it with either
 * constructor, may call setTypeContent to pick the title and hint by type, then calls
 * showAsDropDown. Confirming checks the text against mType and, if it passes, hands the type and
 * text to the PopButtonCallBack before the animated dismiss. Tapping the background or cancel only
 * dismisses. Because setTypeContent and the confirm check share mType, the type set last decides
 * which empty-input message and which format check apply.
 */
package com.bradavo.mall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;

public class PopWindowEdit implements PopupWindow.OnDismissListener, View.OnClickListener {

	private TextView viewBg;
	private LinearLayout layout;
	private PopupWindow popupWindow;

	private ClearEditText edit;

	/**
	 * Receives the confirmed text; when it is null, confirm only closes the popup.
	 */
	private PopButtonCallBack listener;
	
	private Context context;
	private TextView mTitle;
	/**
	 * Kind of value being edited, with 0 to 3 having titles and checks; it stays 0 unless
	 * setTypeContent sets it, so by default confirm behaves as for type 0.
	 */
	private int mType;
	
	View view;
	InputMethodManager imm;

	public interface PopButtonCallBack {
		public void onSure(int type, String content);
	}

	public PopWindowEdit(Context mContext) {
		this.context = mContext;
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.pop_edittitle, null);

		viewBg = (TextView) view.findViewById(R.id.pop_chocie_pic_bg);
		mTitle = (TextView) view.findViewById(R.id.pop_title);
		layout = (LinearLayout) view.findViewById(R.id.pop);
		
		edit = (ClearEditText) view.findViewById(R.id.pop_edit);
		
		((TextView)view.findViewById(R.id.pop_cancel)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.pop_sure)).setOnClickListener(this);
		viewBg.setOnClickListener(this);

		// MATCH_PARENT in both directions makes the window cover the screen, so the
		// pop_chocie_pic_bg view can catch taps around the panel; the trailing true makes the
		// window focusable so the field can take keyboard input.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(this);
		
		popupWindow.setFocusable(true);
	}
	
	public PopWindowEdit(Context mContext, String title, String edittitle, String edithit, PopButtonCallBack callBack) {

		this.context = mContext;
		this.listener = callBack;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.pop_edittitle, null);

		viewBg = (TextView) view.findViewById(R.id.pop_chocie_pic_bg);
		
		mTitle = (TextView) view.findViewById(R.id.pop_title);
		mTitle.setText(title);
		
		layout = (LinearLayout) view.findViewById(R.id.pop);
		
		edit = (ClearEditText) view.findViewById(R.id.pop_edit);
		edit.setHint(edithit);
		// An empty or null preset text leaves the field blank so the hint shows instead.
		if(!TextUtils.isEmpty(edittitle)){
			edit.setText(edittitle);
		}
		
		((TextView)view.findViewById(R.id.pop_cancel)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.pop_sure)).setOnClickListener(this);
		viewBg.setOnClickListener(this);

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(this);
		
		popupWindow.setFocusable(true);
	}

	public void setOnPopButtonListener(PopButtonCallBack callBack) {
		this.listener = callBack;
	}
	
	/**
	 * Sets the type and the current value together; for a type outside 0 to 3 the text is still
	 * replaced but the title and hint keep whatever they held before.
	 */
	public void setTypeContent(int type, String _content){
		this.mType = type;
		this.edit.setText(_content);
		switch(mType){
		case 0://用户名
			mTitle.setText(R.string.person_title_name);
			edit.setHint(R.string.person_hint_name);
			break;
		case 1://邮箱
			mTitle.setText(R.string.person_title_email);
			edit.setHint(R.string.person_hint_email);
			break;
		case 2://真实姓名
			mTitle.setText(R.string.person_title_realname);
			edit.setHint(R.string.person_hint_realname);
			break;
		case 3://职业
			mTitle.setText(R.string.person_title_position);
			edit.setHint(R.string.person_hint_position);
			break;
		default:break;
		}
	}

	// 下方弹出
	public void showAsDropDown(View view) {
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		// Slides the panel from one panel height below its resting place up into position over 250
		// ms; unlike the other popups there is no fade-in of the background.
		TranslateAnimation animationTran = new TranslateAnimation(
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		animationTran.setDuration(250);

		layout.startAnimation(animationTran);
	}

	@SuppressLint("NewApi")
	public void dissmiss() {
		// Slides the panel down by its own height while the background fades out. The delayed
		// runnable removes the window only after the 250 ms both animations take, so they are seen
		// before it disappears. new Handler() binds to the calling thread's looper, so this must
		// run on the UI thread.
		TranslateAnimation animationTran = new TranslateAnimation(0f, 0f, 0f, layout.getHeight());
		animationTran.setDuration(250);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				popupWindow.dismiss();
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
		switch (v.getId()) {
		case R.id.pop_chocie_pic_bg:
			dissmiss();
			break;
		case R.id.pop_cancel:
			dissmiss();
			break;
		case R.id.pop_sure:
			// Empty text for types 0 to 3 shows a type-specific toast and returns with the popup
			// still open; for any other type, empty text goes on to the callback.
			if (TextUtils.isEmpty(edit.getText().toString())) {// 输入为空
				switch(mType){
				case 0: TUtils.showToast(context, context.getResources().getString(R.string.person_empty_name)); return;
				case 1: TUtils.showToast(context, context.getResources().getString(R.string.person_empty_email)); return;
				case 2: TUtils.showToast(context, context.getResources().getString(R.string.person_empty_realname)); return;
				case 3: TUtils.showToast(context, context.getResources().getString(R.string.person_empty_position)); return;
                default:break;
				}
			}
			
			//只要输入了，就要判断格式
			switch(mType){
			// Only type 1 gets a format check: text that fails TUtils.checkEmail shows a toast and
			// keeps the popup open.
			case 1: if(!TUtils.checkEmail(edit.getText().toString())){
				TUtils.showToast(context, "邮箱格式错误");
				return;
			}break;
			}

			// The callback runs before the slide-out starts and receives the text exactly as
			// typed.
			if (listener != null) {
				listener.onSure(mType, edit.getText().toString());
			}
			dissmiss();
			break;
		}
	}

}
