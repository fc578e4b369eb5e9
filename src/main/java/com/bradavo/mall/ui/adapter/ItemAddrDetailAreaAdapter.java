/*
 * Lists community pickup points, one row of address text each, reusing recycled rows.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavo.mall.model.addr.ItemAddrDetailArea;
import com.bradavo.mall.ui.R;

import java.util.ArrayList;

/**
 * 社区自提点列表
 */
public class ItemAddrDetailAreaAdapter extends SimpleBaseAdapter<ItemAddrDetailArea> {

	public ItemAddrDetailAreaAdapter(Context c, ArrayList<ItemAddrDetailArea> datas) {
		super(c, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when convertView is null. The address text is reset on
			// every call, so recycled rows show the current point.
			convertView = layoutInflater.inflate(R.layout.item_addr_detailarea, null);
		}
		((TextView) convertView.findViewById(R.id.addr_txt_detailaddr)).setText(datas.get(position).getAddr());
		return convertView;
	}

}
