/*
 * Lists the chosen gifts on the order confirmation screen, one plain TextView per row.
 */
package com.bradavo.mall.loveorder.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 确认订单中已选的礼品：名称、单价、数量
 */
public class ConfirmBuyGiftAdapter extends BaseAdapter {

	private List<Map> mList;

	public ConfirmBuyGiftAdapter(List<Map> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new TextView(parent.getContext());
			convertView.setPadding(20, 10, 20, 10);
		}
		// Example: {name=Cup, saleprice=5, amount=2} shows "Cup  +5元  x2". A missing key prints as
		// "null" because of string concatenation.
		Map gift = mList.get(position);
		((TextView) convertView).setText(gift.get("name") + "  +" + gift.get("saleprice") + "元  x" + gift.get("amount"));
		return convertView;
	}
}
