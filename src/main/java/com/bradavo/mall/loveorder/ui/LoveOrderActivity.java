/*
 * Entry screen with two choices. Tapping milk opens OrderMilkListActivity, tapping newspaper opens
 * OrderNewsDetailActivity, and the back button closes the screen. onClick maps each view id to a
 * Constant flag, and startLoveOrder turns that flag into the Activity to open.
 */
package com.bradavo.mall.loveorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.config.Constant;
import com.bradavo.mall.ui.R;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;

/**
 * 因爱订购：牛奶订购（OrderMilkListActivity）与报纸订阅（OrderNewsDetailActivity）的入口
 */
public class LoveOrderActivity extends ThinkBaseActivity implements View.OnClickListener {

	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the ThinkBindingView fields are bound by the
		// time they are used below.
		setContentView(R.layout.activity_love_order);
		super.onCreate(savedInstanceState);
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setText(R.string.love_order_title);
		findViewById(R.id.love_order_milk).setOnClickListener(this);
		findViewById(R.id.love_order_news).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.love_order_milk:
			startLoveOrder(Constant.LOVE_ORDER_MILK_FLAG);
			break;
		case R.id.love_order_news:
			startLoveOrder(Constant.LOVE_ORDER_NEW_FLAG);
			break;
		}
	}

	private void startLoveOrder(int flag) {
		if (flag == Constant.LOVE_ORDER_MILK_FLAG) {
			startActivity(new Intent(this, OrderMilkListActivity.class));
		} else {
			startActivity(new Intent(this, OrderNewsDetailActivity.class));
		}
	}
}
