/*
 * Adapter over CouponHistory items that builds each row in code instead of inflating a layout.
 * Recycled rows are filled by child position: child 0 gets tips and child 1 gets the order number.
 */
package com.bradavo.mall.coupon.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.model.CouponHistory;

import java.util.ArrayList;

/**
 * 代金券关联的订单：左侧组名（每组第一条），右侧订单号
 */
public class CouponHistoryAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<CouponHistory> mList;

	public CouponHistoryAdapter(Activity activity, ArrayList<CouponHistory> list) {
		mActivity = activity;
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
			// Each row is built once per new view. The casts in getView depend on this exact child
			// order, so adding a child in front would break them.
			LinearLayout row = new LinearLayout(mActivity);
			row.setPadding(20, 12, 20, 12);
			TextView tips = new TextView(mActivity);
			// The fixed width keeps the order numbers in one aligned column, including on rows
			// that show no group label.
			tips.setWidth(180);
			row.addView(tips);
			row.addView(new TextView(mActivity));
			convertView = row;
		}
		CouponHistory item = mList.get(position);
		((TextView) ((LinearLayout) convertView).getChildAt(0)).setText(item.getTips());
		((TextView) ((LinearLayout) convertView).getChildAt(1)).setText(item.getOrderNum());
		return convertView;
	}
}
