/*
 * Gives a list a fixed 20 rows, each inflated from the express list layout. getView creates or
 * reuses a ViewHolder that holds the row's order number, state, person, mobile, address and way
 * text views. It sets no text, so every row shows the layout's own content.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavo.mall.ui.R;

/**
 * 快递列表
 * 
 */
public class ExpressListViewAdapter extends BaseAdapter {

	private Context context;

	public ExpressListViewAdapter(Context context ) {
		this.context = context;

	}

	/**
	 * The count depends on no data; the list always shows 20 rows.
	 */
	public int getCount() {
		return 20;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The holder lookups run only for a new row; a reused row gets its holder back from
			// the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_express_list, null);
			viewHolder.orderNumberText = (TextView) convertView.findViewById(R.id.adapter_my_express_orderNum);
			viewHolder.stateText = (TextView) convertView.findViewById(R.id.adapter_my_express_state);
			viewHolder.personText = (TextView) convertView.findViewById(R.id.adapter_my_express_person);
			viewHolder.mobileText = (TextView) convertView.findViewById(R.id.adapter_my_express_mobile);
			viewHolder.addressText = (TextView) convertView.findViewById(R.id.adapter_my_express_address);
			viewHolder.wayText = (TextView) convertView.findViewById(R.id.adapter_my_express_way);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}
	
	private class ViewHolder {
		private TextView orderNumberText,stateText,personText,mobileText,addressText,wayText;
	}
	
}
