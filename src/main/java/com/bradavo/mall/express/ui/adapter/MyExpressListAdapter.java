/*
 * Adapter for the user's parcel list. Each row inflates adapter_my_express_list and fills six text
 * views from an ExpressListObject: number, state, name, phone, address and company name. Tapping a
 * row opens the detail screen for that item.
 */
package com.bradavo.mall.express.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavo.mall.base.AdapterCallBackListener;
import com.bradavo.mall.express.ui.MyExpressDetailActivity;
import com.bradavo.mall.model.express.ExpressListObject;
import com.bradavo.mall.support.xlistview.XListView;
import com.bradavo.mall.ui.R;

import java.util.ArrayList;

/**
 * 我的快递列表：点击一行进入送货上门（MyExpressDetailActivity，extra id）
 */
public class MyExpressListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ExpressListObject> mList;
	private AdapterCallBackListener mCallBackListener;

	public MyExpressListAdapter(Context context, XListView listView, ArrayList<ExpressListObject> list) {
		mContext = context;
		mList = list;
	}

	public void setAdapterCallBackListener(AdapterCallBackListener listener) {
		mCallBackListener = listener;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null. It is kept by reference, so later
		// changes show up after notifyDataSetChanged.
		return mList.size();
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
			// Inflating with a null parent means the row root's layout parameters are not taken
			// from the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_express_list, null);
		}
		// The item is final so the click listener below captures this row's item. A new listener
		// is set on every bind, so a recycled view always opens the item it currently shows.
		final ExpressListObject item = mList.get(position);
		((TextView) convertView.findViewById(R.id.adapter_my_express_orderNum)).setText(item.getNum());
		((TextView) convertView.findViewById(R.id.adapter_my_express_state)).setText(item.getState());
		((TextView) convertView.findViewById(R.id.adapter_my_express_person)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.adapter_my_express_mobile)).setText(item.getTel());
		((TextView) convertView.findViewById(R.id.adapter_my_express_address)).setText(item.getAddress());
		((TextView) convertView.findViewById(R.id.adapter_my_express_way)).setText(item.getCompanyname());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyExpressDetailActivity.class);
				// Only the item's id is passed on, not the item itself.
				intent.putExtra("id", item.getId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
