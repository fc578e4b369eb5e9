/*
 * Grid adapter for a list of maps. Each cell is a plain TextView showing the value under key "v",
 * and a null list counts as empty.
 */
package com.bradavo.mall.myaida.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 兴趣爱好：每格显示 v
 */
public class InterestsAdapter extends BaseAdapter {

	private List<Map<String, String>> mDataList;

	public InterestsAdapter(List<Map<String, String>> list) {
		mDataList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so the grid stays empty instead of failing.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// New TextViews are created only when no recycled view is offered; recycled ones just
			// get new text.
			convertView = new TextView(parent.getContext());
		}
		// A missing "v" entry shows empty text rather than the word null.
		Object v = mDataList.get(position).get("v");
		((TextView) convertView).setText(v != null ? v.toString() : "");
		return convertView;
	}
}
