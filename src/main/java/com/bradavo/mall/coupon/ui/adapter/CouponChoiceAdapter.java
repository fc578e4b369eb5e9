/*
 * Binds a coupon list to rows of the adapter_coupon_my layout for choosing a coupon, reusing rows
 * through a holder stored in each view's tag. For each row the currency sign, the amount and the
 * background shape are tinted with the coupon's own bgcolor when it is set, or with the default
 * coupon colour otherwise. The amount, name, prefixed card code and the start-to-end validity text
 * are then filled in.
 */
package com.bradavo.mall.coupon.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.model.coupon.CouponListObject;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;

import java.util.ArrayList;

/**
 * 卡券选择界面适配
 */
public class CouponChoiceAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports 0 rows.
	 */
	private ArrayList<CouponListObject> list;
	private Context context;

	public CouponChoiceAdapter(Context context, ArrayList<CouponListObject> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		if (list != null)
			return list.size();
		else
			return 0;
	}

	@Override
	public CouponListObject getItem(int position) {
		// Returns null for a negative position or an empty or null list; a position past the end
		// still reaches ArrayList.get and throws.
		if (position >= 0 && list != null && list.size() > 0)
			return list.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (null == convertView) {
			holderView = new HolderView();
			// Inflated with a null parent, so the ListView attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_coupon_my, null);
			holderView.layout = (LinearLayout) convertView.findViewById(R.id.adapter_coupon_my_nothing);
			holderView.fuhaoText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_fuhao);
			holderView.moneyText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_money);
			holderView.nameText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_name);
			holderView.cardCodeText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_code);
			holderView.timeText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_time);
			convertView.setTag(holderView);
		} else
			holderView = (HolderView) convertView.getTag();
		// Color.parseColor throws IllegalArgumentException for text it cannot read as a colour; a
		// value such as "#FF8800" parses.
		if(!TextUtils.isEmpty(list.get(position).getBgcolor())){
			holderView.fuhaoText.setTextColor(Color.parseColor(list.get(position).getBgcolor()));
			holderView.moneyText.setTextColor(Color.parseColor(list.get(position).getBgcolor()));
			TUtils.setShapeBackground(holderView.layout, Color.parseColor(list.get(position).getBgcolor()));
		}else{
			holderView.fuhaoText.setTextColor(context.getResources().getColor(R.color.default_coupon_bg));
			holderView.moneyText.setTextColor(context.getResources().getColor(R.color.default_coupon_bg));
			TUtils.setShapeBackground(holderView.layout, context.getResources().getColor(R.color.default_coupon_bg));
		}
			
		holderView.moneyText.setText(list.get(position).getDenomination());
		holderView.nameText.setText(list.get(position).getVouchername());
		holderView.cardCodeText.setText("卡号：" + list.get(position).getCode());
		// Shows the two dates joined by 至, e.g. "有效期：A至B" for start A and end B.
		holderView.timeText.setText("有效期：" + list.get(position).getStarttime() + "至" + list.get(position).getEndtime());

		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class HolderView {
		private LinearLayout layout;
		private TextView fuhaoText;
		private TextView moneyText;
		private TextView nameText;
		private TextView cardCodeText;
		private TextView timeText;
		
		
		
	}
}
