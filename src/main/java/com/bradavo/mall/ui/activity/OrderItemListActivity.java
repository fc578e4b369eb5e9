/*
 * Lists the goods passed in the "cart" extra through ItemOrderConfirmAdapter, with a title bar
 * whose left action closes the screen. When launched with "come" set to 99, as OrderDetailActivity
 * does, tapping a row opens that entry in GoodDetailActivity. Any RESULT_OK coming back is kept as
 * this screen's own result, so the caller also gets RESULT_OK when the list closes.
 */
package com.bradavo.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradavo.mall.model.order.ItemShoppingCarGoods;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.ItemOrderConfirmAdapter;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;

import java.util.ArrayList;

public class OrderItemListActivity extends ParentFragmentActivity implements
		AdapterView.OnItemClickListener {

	private ListView listview;
	private ItemOrderConfirmAdapter adapter;
	private ArrayList<ItemShoppingCarGoods> datas;

	/**
	 * Read from the "come" extra with default 0; only 99 makes rows clickable in onItemClick.
	 */
	private int requesttype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_list);

		datas = getIntent().getParcelableArrayListExtra("cart");
		requesttype = getIntent().getIntExtra("come", 0);
		// Logs the received list; a missing "cart" extra makes this toString call throw.
		Log.i("Gson", datas.toString());
		
		initView();
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newClassicSimpleTitle(
				"商品清单", "");
		addTitleFragment(titleBackFragment);
		titleBackFragment.setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() {

			@Override
			public void onClikRight() {

			}

			@Override
			public void onClikLeft() {
				finish();
			}

			@Override
			public void onClikMiddle() {

			}
		});

		listview = (ListView) findViewById(R.id.orderconfirm_listview);
		adapter = new ItemOrderConfirmAdapter(context, datas);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

	}

	@Override
	public void setData() {

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {

		}
	}

	@Override
	public void requestData(boolean isShow) {

	}

	@Override
	public void showFragment(Fragment fragment) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (requesttype) {
		case 99:
			// Reads from the adapter's list, so the position matches the row that was tapped.
			ItemShoppingCarGoods item = (ItemShoppingCarGoods) adapter.getList()
					.get(position);
			if (item != null) {
				Intent intent = new Intent(context, GoodDetailActivity.class);
				intent.putExtra("goodID", item.getGoodid());
				intent.putExtra("url", item.getUrl());
				startActivityForResult(intent, 1);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is handled the same way; a non-OK result leaves any earlier result
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
		}
	}
}
