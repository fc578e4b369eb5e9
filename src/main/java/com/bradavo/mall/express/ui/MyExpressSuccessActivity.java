/*
 * Screen shown after a delivery payment succeeds. The layout is set before super.onCreate so the
 * ThinkBindingView fields are bound before they are used. The screen then shows the back button
 * and title and fills the hint from the Intent extra.
 */
package com.bradavo.mall.express.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;

/**
 * 送货上门支付成功：显示服务器给的提示（extra hint）
 */
public class MyExpressSuccessActivity extends ThinkBaseActivity implements View.OnClickListener {

	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;

	@ThinkBindingView(id = R.id.my_express_success_hint)
	private TextView mHintTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_express_success);
		super.onCreate(savedInstanceState);
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setText("我的快递");
		mHintTextView.setText(getIntent().getStringExtra("hint"));
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click here closes the screen.
		finish();
	}
}
