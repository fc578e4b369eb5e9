/*
 * Lists ProvinceCode entries by name for a selection popup, reusing recycled rows.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavo.mall.model.addr.ProvinceCode;
import com.bradavo.mall.ui.R;

import java.util.List;

/**
 * 地区列表
 */
public class ProvincelistAdapter extends SimpleBaseAdapter<ProvinceCode> {

	public ProvincelistAdapter(Context c, List<ProvinceCode> datas) {
		super(c, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no row to recycle. The name is set on every call,
			// whether the row is new or reused.
			convertView = layoutInflater.inflate(R.layout.pop_select_item, null);
		}
		((TextView) convertView.findViewById(R.id.item_name)).setText(datas.get(position).getName());
		return convertView;
	}

}
