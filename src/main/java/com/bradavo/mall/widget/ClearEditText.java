/*
 * EditText that puts a clear icon in its right compound drawable slot while it has focus and text,
 * and empties the text when a touch ends on that icon.
 */
package com.bradavo.mall.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bradavo.mall.ui.R;

/**
 * 右侧带清除按钮的输入框:有焦点且有内容时显示,点击清空
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {

	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getResources().getDrawable(R.drawable.icon_clear);
		// Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
		// draws with the drawable's own bounds.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable, and a touch past width minus total right padding lands on
		// the icon; the event still goes to super so cursor and focus behave normally.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before, int after) {
		super.onTextChanged(s, start, before, after);
		// onTextChanged can run while the EditText constructor sets its initial text, before
		// clearDrawable is assigned.
		if (clearDrawable != null) {
			setClearIconVisible(hasFocus() && s.length() > 0);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}
}
