/*
 * Compound view holding a count between an add and a subtract button; each click changes the count
 * by one, and the text view shows the stored value.
 */
package com.bradavo.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.ui.R;

/**
 * 数量加减控件,最小为1
 */
public class AddAndSubView extends LinearLayout implements View.OnClickListener {

	private TextView numText;
	private int num = 1;

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_add_sub, this);
		numText = (TextView) findViewById(R.id.my_edit);
		findViewById(R.id.my_add).setOnClickListener(this);
		findViewById(R.id.my_sub).setOnClickListener(this);
		// Starting at 1 keeps the field and num in step from the first layout.
		setNum(1);
	}

	/**
	 * Accepts any value; the floor of 1 is kept only by onClick.
	 */
	public void setNum(int num) {
		this.num = num;
		numText.setText(String.valueOf(num));
	}

	public String getNum() {
		return String.valueOf(num);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_add) {
			setNum(num + 1);
		} else if (num > 1) {
			setNum(num - 1);
		}
	}
}
