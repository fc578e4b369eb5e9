/*
 * Shows each hot-search string as a text cell, inflating a layout only when no recycled cell is
 * given.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavo.mall.ui.R;

import java.util.ArrayList;

/**
 * 热门搜索词
 */
public class HotSearchGridViewAdapter extends SimpleBaseAdapter<String> {

	public HotSearchGridViewAdapter(Context c, ArrayList<String> datas) {
		super(c, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled cells skip inflation. The text is set again below so a reused cell shows
			// the current word.
			convertView = layoutInflater.inflate(R.layout.item_search_gridview_textview, null);
		}
		((TextView) convertView.findViewById(R.id.item_gridview_text)).setText(datas.get(position));
		return convertView;
	}

}
