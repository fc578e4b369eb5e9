/*
 * Binds CouponListProject items to coupon rows showing type, condition, validity dates, code,
 * amount and a state marker. getView first picks the type label and condition text from the coupon
 * type, then fills the date, code and amount texts. It then styles the amount color, side line and
 * state image from the coupon state. Holder views are reused, so each branch sets every field it
 * controls.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.model.coupon.CouponListProject;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;

import java.util.ArrayList;

/**
 * 优惠券列表
 * 
 */
public class CouponListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CouponListProject> list;

	public CouponListAdapter(Context context ,ArrayList<CouponListProject> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list != null?list.size():0;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_coupon_list_listview , null);
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.adapter_coupon_list_type_text);
			viewHolder.codeText = (TextView) convertView.findViewById(R.id.adapter_coupon_list_code_text);
			viewHolder.startTimeText = (TextView) convertView.findViewById(R.id.adapter_coupon_list_starttime_text);
			viewHolder.endTimeText = (TextView) convertView.findViewById(R.id.adapter_coupon_list_endtime_text);
			viewHolder.moneyText = (TextView) convertView.findViewById(R.id.adapter_coupon_list_money_text);
			viewHolder.conditionText = (TextView) convertView.findViewById(R.id.adapter_coupon_list_condition_text);
			viewHolder.lineImg = (TextView) convertView.findViewById(R.id.adapter_coupon_list_line);
			viewHolder.stateImg = (ImageView) convertView.findViewById(R.id.adapter_coupon_list_state_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CouponListProject itemData = list.get(position);
		// Type 1 uses the first coupon_type entry and a condition built from the minimum amount;
		// type 2 uses the second entry and clears the condition. Any other type sets neither text,
		// so a recycled row keeps what it showed before.
		switch (itemData.getType()) {
		case 1:
			viewHolder.typeText.setText(context.getResources().getStringArray(R.array.coupon_type)[0]);//满减
			viewHolder.conditionText.setText(TUtils.getFormatString(context.getResources().getString(R.string.coupon_condition), context.getResources().getColor(R.color.textgray), itemData.getMinimoney() ,context));
			break;
		case 2:
			viewHolder.typeText.setText(context.getResources().getStringArray(R.array.coupon_type)[1]);//体验券
			viewHolder.conditionText.setText("");
			break;
		}
		
		viewHolder.startTimeText.setText(context.getResources().getString(R.string.coupon_validity_timestart) + itemData.getStarttime());
		viewHolder.endTimeText.setText(context.getResources().getString(R.string.coupon_validity_timeend) + itemData.getEndtime());
		// The code line shows the value from getDiscount after the code label.
		viewHolder.codeText.setText(context.getResources().getString(R.string.coupon_code_number) + itemData.getDiscount());
		// The amount text is "¥" followed by getDiscountmoney(), for example "¥10" for a value of
		// 10, then formatted through TUtils.getFormatString.
		viewHolder.moneyText.setText(TUtils.getFormatString("¥" + itemData.getDiscountmoney(), 0, 1, 16, context.getResources().getColor(R.color.orange), context));
		// Only state 1 keeps the amount and side line orange; states 2 to 5 make them gray. States
		// 3 and 5 show a used or expired stamp, while 1, 2 and 4 hide the state image. A state
		// outside 1 to 5 leaves the recycled row's styling unchanged.
		switch (itemData.getState()) {
//		待使用（1）      待朋友领取(2)    已使用(3)     未到期(已领取)（4）  已过期（5）
		case 1://待使用
			viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.orange));
			viewHolder.stateImg.setVisibility(View.GONE);
			viewHolder.lineImg.setBackgroundColor(context.getResources().getColor(R.color.orange));
			break;
		case 2://待领取
			viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.gray));
			viewHolder.stateImg.setImageResource(R.drawable.ic_launcher);
			viewHolder.stateImg.setVisibility(View.GONE);
			viewHolder.lineImg.setBackgroundColor(context.getResources().getColor(R.color.gray));
			break;
		case 3://已使用
			viewHolder.stateImg.setImageResource(R.drawable.icon_coupon_used);
			viewHolder.stateImg.setVisibility(View.VISIBLE);
			viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.gray));
			viewHolder.lineImg.setBackgroundColor(context.getResources().getColor(R.color.gray));
			break;
		case 4://未到期
			viewHolder.stateImg.setImageResource(R.drawable.ic_launcher);
			viewHolder.stateImg.setVisibility(View.GONE);
			viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.gray));
			viewHolder.lineImg.setBackgroundColor(context.getResources().getColor(R.color.gray));
			break;
		case 5://已过期
			viewHolder.stateImg.setImageResource(R.drawable.icon_coupon_outtime);
			viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.gray));
			viewHolder.stateImg.setVisibility(View.VISIBLE);
			viewHolder.lineImg.setBackgroundColor(context.getResources().getColor(R.color.gray));
			break;
		}
		return convertView;
	}
	
	private class ViewHolder {
		private TextView typeText,conditionText,codeText,startTimeText,endTimeText,moneyText,lineImg;
		private ImageView stateImg;
	}
	
}
