/*
 * Shows the shopping car fragment declared in the fragment_container layout as a standalone
 * screen, with its back key shown.
 */
package com.bradavo.mall.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.fragment.ShoppingCarFragment;

/**
 * <p>
 * 描述：购物车
 * </p>
 */
public class ShoppingCarActivity extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		// The layout must declare a ShoppingCarFragment with id fragment_shopcar; if the lookup
		// returns null, the showBackKey call throws.
		ShoppingCarFragment frament = (ShoppingCarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_shopcar);
		frament.showBackKey();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
