/*
 * List adapter for search keywords. Each row is a padded TextView showing one string, and getItem
 * returns that string.
 */
package com.bradavo.mall.search.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 搜索历史：每行一个关键词
 */
public class SearchKeyAdapter extends BaseAdapter {

	private List<String> mKeys;

	public SearchKeyAdapter(List<String> keys) {
		mKeys = keys;
	}

	@Override
	public int getCount() {
		// A null keyword list counts as empty.
		return mKeys != null ? mKeys.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mKeys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new TextView(parent.getContext());
			// The padding is in pixels and is set only on newly created rows, so recycled rows
			// keep it.
			convertView.setPadding(30, 24, 30, 24);
		}
		((TextView) convertView).setText(mKeys.get(position));
		return convertView;
	}
}
