/*
 * Shows a paged list of milk products filtered by type and supplier, and opens detail or ordering
 * screens from it. requestData sends the filter parameters through setListURL. The reply comes
 * back in onDateCallBack, which reformats each item before the list is refreshed. The title bar's
 * right button opens OrderMilkCategoryActivity for a result, and a code 100 reply resets to page 1
 * and requests again with the chosen filters.
 */
package com.bradavo.mall.loveorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bradavo.mall.base.ListBaseActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.Goods;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.img.core.adapter.ThinkAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description 牛奶订购的列表界面
 */
public class OrderMilkListActivity extends ListBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Holds the items of the latest reply after onDateCallBack has reformatted them.
	 */
	private List<Map> mAdapterList;
	// 选择的分类结果在 mCategoryResultList 中
	private List<String> mCategoryResultList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mAdapterList = new ArrayList<Map>();
		mThinkAdapter = new ThinkAdapter(this, R.layout.item_order_millk, ImageLoader.getInstance(),
				Config.IMAGE_OPTIONS_ROUNDED);
		mListView.setAdapter(mThinkAdapter);
		setOnClick(this, this);

		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.love_order_milk_title);

		// 分类按钮
		rightImageView.setImageResource(R.drawable.category_selector);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setOnClickListener(this);

		// The first load has no filter, so lx and gys are sent empty.
		requestData(null);
	}

	private void requestData(List<String> list) {
		if (mLoadingPB != null) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}

		Map<String, String> map = new HashMap<String, String>();
		// 每页条数
		map.put("pagesize", "10");
		map.put("m", "mobile");
		map.put("c", "dy");
		map.put("a", "index");
		// The list comes from OrderMilkCategoryActivity with one entry per group in group order,
		// so index 0 is the type and index 1 the supplier. An empty string means all.
		if (list != null && list.size() > 0) {
			map.put("lx", list.get(0));
			map.put("gys", list.get(1));
		}else{
			map.put("lx", "");
			map.put("gys", "");
		}

		map.put("platform", "android");
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null
				&& !UserMode.getEntity(this).equals("")) {
			map.put("uid", UserMode.getEntity(this).uid);
		} else {
			map.put("uid", "-1");
		}

		setListURL("http://d.mall.example/index.php", map, 2, "p");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent infoIntent = new Intent(this, MilkDetailActivity.class);
		// The detail screen receives only the item's id.
		infoIntent.putExtra("order_milk_info_key", ((Map) parent.getItemAtPosition(position)).get("id").toString());
		startActivity(infoIntent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn1: // 按钮的监听
			Intent infoIntent = new Intent(this, OrderMilkActivity.class);
			Goods goods = new Goods();
			@SuppressWarnings("unchecked")
			Map itemMap = (Map) mThinkAdapter.getItem((Integer) v.getTag());

			goods.setId(itemMap.get("id").toString());
			goods.setName(itemMap.get("name").toString());
			// Drops the leading "￥" that onDateCallBack put on the price. If the price was empty,
			// only that sign remains, so nothing is parsed and the price stays unset.
			String priceText = itemMap.get("price").toString().substring(1);
			if (priceText.length() > 0) {
				goods.setPrice(Double.parseDouble(priceText));
			}
			
			// 供应商;类型
			goods.setGoodsArgs(itemMap.get("gys").toString()+";"+itemMap.get("lx").toString());
			
			if (itemMap.get("imglist") != null) {
				// Copies the list before adding the host prefix, so the item map's own imglist is
				// left unchanged.
				List picList = new ArrayList((List) itemMap.get("imglist"));
				if (picList != null) {
					for(int i = 0; i<picList.size(); i++){
						picList.set(i, "http://d.mall.example/"+picList.get(i));
					}
					goods.setPicPath(picList);
				}
			}
			
			goods.setGoodsInfo(itemMap.get("descs") != null ? itemMap.get("descs").toString() : "");
			goods.setMthumbimg("http://d.mall.example/" + itemMap.get("img") != null ? itemMap.get("img").toString() : "");
			goods.setNorm(itemMap.get("gg") != null ? itemMap.get("gg").toString() : "");
			// A missing nowtime becomes 0.
			goods.setNowTime(itemMap.get("nowtime") != null ? Long.parseLong(itemMap.get("nowtime").toString()) : 0);

			infoIntent.putExtra("order_milk_info_key", goods);

			startActivity(infoIntent);
			break;
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.title_bar_right_imageview:
			Intent intent = new Intent(OrderMilkListActivity.this,OrderMilkCategoryActivity.class);
			// Request code 200 is the value matched in onActivityResult.
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}

	}

	@Override
	public void onDateCallBack(Object obj) {
		if (mLoadingPB != null && mLoadingPB.isShown()) {
			mLoadingPB.setVisibility(View.GONE);
		}
		if (obj != null) {
			mAdapterList = (List<Map>) ((Map) obj).get("list");
			if (mAdapterList != null) {
				for (Map item : mAdapterList) {

					// Prefixes the price with "￥" for display, which onClick strips again before
					// parsing. It also prefixes img with the host and sets btn1 to an empty
					// string.
					String price = "￥"+(item.get("price") != null ? item.get("price").toString() : "");
					item.put("price", price);
					item.put("img", "http://d.mall.example/" + item.get("img"));
					item.put("btn1", "");
					item.put("name", item.get("name").toString());
				}
			}
			freshListView(mAdapterList);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			switch (resultCode) {
			case 100:
				// 选择分类后切回第一页
				mCategoryResultList = data.getStringArrayListExtra("list");
				// New filters change the result set, so paging restarts at page 1 before the new
				// request.
				mPage = 1;
				requestData(mCategoryResultList);
				break;
			}
			break;
		}
	}

}
