/*
 * Binds order maps to rows that each show a goods sub-list and two buttons whose enabled state
 * comes from the order's "is_refund" and "ispay" values, then passes the row, map, click and
 * checked-change listeners and position to ThinkUI.Build. Goods sub-rows are rebuilt on every bind
 * and tagged with order position and goods index. Lists are held by reference and changed without
 * notifying the adapter.
 */
package com.bradavo.mall.myaida.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.ui.R;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.unit.ThinkUI;

import java.util.List;
import java.util.Map;

public class TuikuanAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map> mList;
	View.OnClickListener mOnClickListener;
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

	public TuikuanAdapter(Context c, List<Map> list) {
		mContext = c;
		mList = list;

	}

	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		mOnCheckedChangeListener = l;
	}

	public void setList(List<Map> list) {
		this.mList = list;
	}

	public List<Map> getList() {
		return mList;
	}

	public void addList(List<Map> list) {
		if (list != null && mList != null)
			mList.addAll(list);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, and getItemId always 0; order data is reached through getList instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_tuikuan_list, null);
		  Button drawback_button = (Button) convertView.findViewById(R.id.drawback_button);
		  Button gathering_button = (Button) convertView.findViewById(R.id.gathering_button);
		Map<String, Object> map = mList.get(position);
		// Each of these lookups, and the "ispay" one below, needs its key to hold a non-null
		// value, otherwise binding the row throws NullPointerException.
		map.get("status").toString();
		List<Map> goodslist = (List<Map>) map.get("goods");// 商品信息
		 
	    
		
		map.get("issend").toString();
		map.get("paytype").toString();
		map.get("state").toString();
		
		String ispay=map.get("ispay").toString();
		
		
		map.get("refund").toString();
	// A missing "is_refund" falls back to "-1", which leaves both buttons disabled.
	String is_refund="-1";
	if(map.get("is_refund")!=null)
	is_refund=map.get("is_refund").toString();
		  // 退款和收货按钮按 is_refund 与 ispay 状态启用
		  if (is_refund.equals("1")) {
			// Example: is_refund "1" with ispay "5" enables drawback_button only, while ispay "1"
			// or "3" enables both. Every branch sets both buttons explicitly, so a recycled row
			// never keeps the previous order's state.
			if (ispay.equals("1") || ispay.equals("3") || ispay.equals("5")) {
				drawback_button.setEnabled(true);
			} else {
				drawback_button.setEnabled(false);
			}
			if (ispay.equals("1") || ispay.equals("3")) {
				gathering_button.setEnabled(true);
			} else {
				gathering_button.setEnabled(false);
				
			}
		}else{
			drawback_button.setEnabled(false);
			gathering_button.setEnabled(false);
		}
		LinearLayout llayout = (LinearLayout) convertView
				.findViewById(R.id.group);
		setView(llayout, goodslist, position);
		ThinkUI.Build(mContext, ImageLoader.getInstance(),
				Config.IMAGE_OPTIONS, convertView, map, mOnClickListener,
				mOnCheckedChangeListener, position);
		convertView.postInvalidate();
		return convertView;
	}

	private void setView(LinearLayout llayout, List<Map> list, int position) {
		llayout.removeAllViews();
		int i = 0;
		if (list != null) {
			for (Map<String, Object> map : list) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_tuikuan_list_item, null);
				// The tag identifies the order and the goods index, e.g. "0,1" for the second
				// goods of the first order.
				view.setTag(position + "," + i);
				view.setId(9000);// 标识
				view.setOnClickListener(mOnClickListener);
				i++;
				ThinkUI.Build(mContext, ImageLoader.getInstance(),
						Config.IMAGE_ORDER_OPTIONS, view, map);
				llayout.addView(view);

			}
		}
	}

}
