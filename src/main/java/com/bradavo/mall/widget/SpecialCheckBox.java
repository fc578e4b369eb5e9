/*
 * A CheckBox that always uses checkbox_selector as its button drawable, whether it is built from
 * XML attributes or from code.
 */
package com.bradavo.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.bradavo.mall.ui.R;

public class SpecialCheckBox extends CheckBox {


	public SpecialCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(R.drawable.checkbox_selector);
	}

	public SpecialCheckBox(Context context) {
		super(context);
		setButtonDrawable(R.drawable.checkbox_selector);
	}
}
