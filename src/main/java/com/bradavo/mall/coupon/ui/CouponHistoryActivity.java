/*
 * Shows the CouponHistory entries passed in the "coupon" intent extra as a list, using the
 * dialog_coupon_orders layout.
 */
package com.bradavo.mall.coupon.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.bradavo.mall.coupon.ui.adapter.CouponHistoryAdapter;
import com.bradavo.mall.model.CouponHistory;
import com.bradavo.mall.ui.R;

import java.util.ArrayList;

public class CouponHistoryActivity extends Activity {

	private ArrayList<CouponHistory> lists ;

	private CouponHistoryAdapter adatper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_coupon_orders);
		// The extra must be a serialized ArrayList of CouponHistory, since the cast is unchecked;
		// if the extra is absent, null is passed to the adapter.
		lists = (ArrayList<CouponHistory>) getIntent().getSerializableExtra("coupon");
		adatper = new CouponHistoryAdapter(this, lists);
		ListView listview = (ListView) findViewById(R.id.lst_coupon_history);
		listview.setAdapter(adatper);
	}

}
