/*
 * Shows area names as a single-select list. The row at selectItem gets a white background and
 * orange text, and every other row gets grey text on a light grey background. setSelectItem stores
 * the index and refreshes the list. The context c, the datas list and layoutInflater are inherited
 * from SimpleBaseAdapter.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavo.mall.model.addr.ItemAddrArea;
import com.bradavo.mall.ui.R;

import java.util.List;

public class ItemAddrAreaAdapter extends SimpleBaseAdapter<ItemAddrArea> {

	/**
	 * -1 means nothing is highlighted, because no row position can equal it.
	 */
	private int selectItem = -1;

	public ItemAddrAreaAdapter(Context c, List<ItemAddrArea> datas) {
		super(c, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_addr_area, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.addr_txt_area);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both colors are set in each branch so that a recycled row cannot keep an old highlight.
		if(position==selectItem){
			viewHolder.name.setBackgroundColor(Color.WHITE);
			viewHolder.name.setTextColor(c.getResources().getColor(R.color.orange));
		}else{
			viewHolder.name.setTextColor(c.getResources().getColor(R.color.textgray));
			viewHolder.name.setBackgroundColor(c.getResources().getColor(R.color.graylightPlus));
		}
		// The area's type is stored as the name view's tag, next to the displayed name.
		viewHolder.name.setTag(datas.get(position).getType());
		viewHolder.name.setText(datas.get(position).getName());
		return convertView;
	}

	/**
	 * Takes any int, and a value outside the data range highlights nothing. notifyDataSetChanged
	 * rebinds the visible rows so the new highlight shows.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
		notifyDataSetChanged();
	}

	private class ViewHolder {

		public TextView name;

	}

}
