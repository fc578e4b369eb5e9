/*
 * Lets the user choose a payment type by integer code, either as a single row showing the saved
 * code or as a radio group of the offered codes. The constructor inflates the layout and hides
 * every group button and the choose link, and init labels the single row from the saved code.
 * setAlipayType reveals the buttons for the offered codes and the choose link, whose click hides
 * the single row and shows the group. getType reads the group when it is on screen, and the saved
 * code otherwise.
 */
package com.bradavo.mall.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.ui.R;

public class AlipayWidget extends LinearLayout implements OnClickListener {

	Context mContext;
	LinearLayout mLlChoose;
	RadioGroup mRg;
	/**
	 * mRb1 is the single-row button. mRb_1 to mRb_4 are the group buttons: mRb_4 stands for code
	 * 1, and mRb_1 to mRb_3 stand for codes 2 to 4.
	 */
	RadioButton mRb1, mRb_1, mRb_2, mRb_3, mRb_4;
	LinearLayout mLlTypeOne;

	public AlipayWidget(Context context) {
		this(context, null);
	}

	public AlipayWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_alipay_type, this,
				true);
		mRb1 = (RadioButton) findViewById(R.id.alipay_type1);
		mLlChoose = (LinearLayout) findViewById(R.id.choose_typedesrib);
		mLlTypeOne = (LinearLayout) findViewById(R.id.alipay_onetype);
		// The choose link stays hidden until setAlipayType gets a list that is neither empty nor
		// just code 2.
		mLlChoose.setVisibility(View.GONE);
		mLlChoose.setOnClickListener(this);
		mRg = (RadioGroup) findViewById(R.id.alipay_rg);
		mRb_1 = (RadioButton) findViewById(R.id.alipay_type_1_1);
		mRb_2 = (RadioButton) findViewById(R.id.alipay_type_1_2);
		mRb_3 = (RadioButton) findViewById(R.id.alipay_type_1_3);
		mRb_4 = (RadioButton) findViewById(R.id.alipay_type_1_4);
		mRg.setVisibility(View.VISIBLE);
		mRb_1.setVisibility(View.GONE);
		mRb_2.setVisibility(View.GONE);
		mRb_3.setVisibility(View.GONE);
		mRb_4.setVisibility(View.GONE);
		init();

	}

	private void init() {

		int type = Config.getRecentPayType(mContext);

		Drawable drawable = null;

		// Maps the saved code to a label: 1 gives type4, 3 gives type2, 4 gives type3, and 2 or
		// any other value falls to default, type1. This matches the dialog's mapping.
		switch (type) {
		default:
			mRb1.setText(getResources().getString(R.string.alipay_type1));
			drawable = getResources().getDrawable(R.drawable.alipay_type1);
			// setCompoundDrawables draws a drawable only at its set bounds, so each branch sizes
			// the icon to its minimum dimensions first.
			drawable.setBounds(0,  0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRb1.setCompoundDrawables(drawable, null, null, null);
			break;
		case 1:
			mRb1.setText(getResources().getString(R.string.alipay_type4));
			drawable = getResources().getDrawable(R.drawable.alipay_type4);
			drawable.setBounds(0,  0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRb1.setCompoundDrawables(drawable, null, null, null);
			break;
		case 3:
			mRb1.setText(getResources().getString(R.string.alipay_type2));
			drawable = getResources().getDrawable(R.drawable.alipay_type2);
			drawable.setBounds(0,  0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRb1.setCompoundDrawables(drawable, null, null, null);
			break;
		case 4:
			mRb1.setText(getResources().getString(R.string.alipay_type3));
			drawable = getResources().getDrawable(R.drawable.alipay_type3);
			drawable.setBounds(0,  0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRb1.setCompoundDrawables(drawable, null, null, null);
			break;
		}

	}

	public void setAlipayType(int[] types) {

		if (types == null )
			return;
		if (types != null && types.length == 0)
			return;
		// When only code 2 is offered, the group is left unchanged and the choose link stays
		// hidden.
		if(types.length==1&&types[0]==2)
			return;
		mLlChoose.setVisibility(View.VISIBLE);
		int type = Config.getRecentPayType(mContext);

		// Reveals the offered buttons and checks the one matching the saved code. For example, [1,
		// 3] with saved code 3 shows mRb_4 and mRb_2 and checks mRb_2.
		for (int i = 0; i < types.length; i++) {
			switch (types[i])
			{
			case 1:
				mRb_4.setVisibility(View.VISIBLE);
				if (type == 1)
					mRg.check(R.id.alipay_type_1_4);
				break;
			case 2:
				mRb_1.setVisibility(View.VISIBLE);
				if (type == 2)
					mRg.check(R.id.alipay_type_1_1);
				break;
			case 3:
				mRb_2.setVisibility(View.VISIBLE);
				if (type == 3)
					mRg.check(R.id.alipay_type_1_2);
				break;
			case 4:
				mRb_3.setVisibility(View.VISIBLE);
				if (type == 4)
					mRg.check(R.id.alipay_type_1_3);
				break;
			}
		}
		
		// Nothing checked means the saved code was not offered, so mRb_1, which is code 2, becomes
		// the selection.
		if (mRg.getCheckedRadioButtonId() == -1) {
			mRg.check(R.id.alipay_type_1_1);
		}
	}
	
	public void setEnableRB4Type(boolean enable){
		if(enable)
			mRb_4.setVisibility(View.VISIBLE);
		else{
			// If code 1 was selected when it is disabled, the selection moves to mRb_1, which is
			// code 2 and is made visible first.
			if(mRg.getCheckedRadioButtonId() == R.id.alipay_type_1_4){
				mRb_1.setVisibility(View.VISIBLE);
				mRb_1.setChecked(true);
			}
			mRb_4.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.choose_typedesrib:
			mLlTypeOne.setVisibility(View.GONE);
			mRg.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public int getType(){
		int index = 0;
		// isShown is true only when the group and all its ancestors are visible and attached; a
		// hidden widget falls back to the saved code.
		if(mRg.isShown())
		{
			int selectedId = mRg.getCheckedRadioButtonId();
		switch (selectedId) {

		case R.id.alipay_type_1_1:
			index = 2;
			break;
		case R.id.alipay_type_1_2:
			index = 3;
			break;
		case R.id.alipay_type_1_3:
			index = 4;
			break;
		case R.id.alipay_type_1_4:
			index = 1;
			break;
		default:
			// When no button is checked, this falls back to the saved code. For example, if mRb_3
			// is checked, getType returns 4.
			index = Config.getRecentPayType(mContext);
			break;
		}
		} else {
			index = Config.getRecentPayType(mContext);
		}
		return index;
	}

}
