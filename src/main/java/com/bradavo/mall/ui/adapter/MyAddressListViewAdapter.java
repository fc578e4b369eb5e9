/*
 * Shows each saved address as a row with the consignee, phone, full address text from
 * DefaultAddressUitl and a default marker, reusing row views through ViewHolder tags.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavo.mall.model.addr.UserAddress;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.DefaultAddressUitl;

import java.util.List;

public class MyAddressListViewAdapter extends
		SimpleBaseAdapter<UserAddress> {

	public MyAddressListViewAdapter(Context c, List<UserAddress> datas) {
		super(c, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(R.layout.item_my_address, null);
			holder.mName = (TextView) convertView.findViewById(R.id.myaddress_name);
			holder.mPhone=(TextView) convertView.findViewById(R.id.myaddress_phone);
			holder.mDetail=(TextView) convertView.findViewById(R.id.myaddress_detail);
			holder.mDefault=(TextView) convertView.findViewById(R.id.myaddress_default);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mName.setText(datas.get(position).getConsignee());
		holder.mPhone.setText(datas.get(position).getPhone());
		holder.mDetail.setText(DefaultAddressUitl.getCompleteAddr(c, datas.get(position)));
		
		// isDefault "1" shows the marker and "0" hides it while keeping its space. Any other value
		// keeps the visibility the recycled row last had.
		if (datas.get(position).getIsDefault().equals("1")) {
			holder.mDefault.setVisibility(View.VISIBLE);
		}else if(datas.get(position).getIsDefault().equals("0")){
			holder.mDefault.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	
	/**
	 * Holds the four row views so their lookups happen once per inflated row.
	 */
	class ViewHolder {
		TextView mName;
		TextView mPhone;
		TextView mDetail;
		TextView mDefault;
	}

}
