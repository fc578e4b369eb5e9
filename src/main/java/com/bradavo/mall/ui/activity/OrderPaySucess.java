/*
 * Shows the payment result after OrderPayActivity succeeds. The title bar's left and right actions
 * both finish with RESULT_OK, and the message names the score amount from the mount extra unless
 * the jump extra marks every good as virtual, in which case a fixed text is shown.
 */
package com.bradavo.mall.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.TitleBackFragment;

public class OrderPaySucess extends FragmentActivity{
	private TextView tips;
	/**
	 * Replaced in onCreate by the mount extra and then concatenated unchanged into the message.
	 */
	private String itips = "";
	private boolean isAllVitrueGoods = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_sucess);
		itips = getIntent().getStringExtra("mount");
		isAllVitrueGoods = getIntent().getBooleanExtra("jump",false);
		initView();
	}

	private void initView() {
		// The title text and the right-side finish label both come from string resources.
		TitleBackFragment titleBackFragment = new TitleBackFragment()
		.newClassicStandardTitle(
				-1,
				getResources().getString(R.string.title_pay_result),
				getResources()
				.getString(R.string.text_finish), "");
		addTitleFragment(titleBackFragment);
		titleBackFragment.setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() {
			@Override
			public void onClikRight() {
				// Returns RESULT_OK, although OrderPayActivity closes after any result from this
				// screen.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onClikMiddle() {
			}

			@Override
			public void onClikLeft() {
				setResult(RESULT_OK);
				finish();
			}
		});
		
		tips = (TextView) findViewById(R.id.ordersucess_txt_ibi);
		// Virtual-only orders get a fixed text with no amount; otherwise the amount from itips is
		// inserted into the message.
		if(isAllVitrueGoods) {
			tips.setText("亲爱的果粉，您的订单已支付成功，快去“我的钱包”收i币吧！");
		}else{
			tips.setText("亲爱的果粉，去“我的钱包”收"+itips+"i币吧");
		}
	}
	
	
	private void addTitleFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.title_fragment_content, fragment);
		// commitAllowingStateLoss lets the commit go through even after the state has been saved,
		// at the cost of the transaction being lost if that state is restored.
		ft.commitAllowingStateLoss();
	}
}
