/*
 * Popup list adapter over raw maps. Each row is a padded TextView with the map's "name" value, and
 * getItem returns the whole map so the caller can read its id.
 */
package com.bradavo.mall.neaby.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 商家类别弹出列表：每行显示 name，getItem 返回 {id, name}
 */
public class PopupWindowAdapter extends BaseAdapter {

	private List<Map> mList;

	public PopupWindowAdapter(List<Map> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			// The padding is in pixels and is set only when a view is created, so recycled rows
			// keep it.
			convertView.setPadding(30, 20, 30, 20);
		}
		((TextView) convertView).setText(mList.get(position).get("name") + "");
		return convertView;
	}
}
