/*
 * Binds the user's coupon rows, choosing the extra decoration from each coupon's numeric state
 * string. States 3, 4 and 6 show an order-number strip with a tappable link and hide the mark
 * area; state 6 also shows the coupon_used stamp, and state 5 shows the coupon_pass stamp and
 * greys the whole row. Rows are reused through a tag-stored holder that also keeps the original
 * text colours, so each bind can undo greying left over from an earlier coupon. Tapping the link
 * opens OrderDescActivity for one orderid, or otherwise CouponHistoryActivity with the order ids
 * grouped under labels.
 */
package com.bradavo.mall.coupon.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.coupon.ui.CouponHistoryActivity;
import com.bradavo.mall.model.CouponHistory;
import com.bradavo.mall.model.coupon.CouponListObject;
import com.bradavo.mall.myaida.ui.OrderDescActivity;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CouponMyListAdapter extends BaseAdapter {

	private ArrayList<CouponListObject> list;
	private Context context;

	public CouponMyListAdapter(Context context, ArrayList<CouponListObject> list) {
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
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (null == convertView) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_coupon_my, null);
			holderView.layout = (LinearLayout) convertView.findViewById(R.id.adapter_coupon_my_nothing);
			holderView.markLayout = (LinearLayout) convertView.findViewById(R.id.adapter_coupon_my_mark_layout);
			holderView.fuhaoText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_fuhao);
			holderView.moneyText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_money);
			holderView.nameText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_name);
			holderView.cardCodeText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_code);
			holderView.timeText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_time);
			holderView.useingLayout = (LinearLayout) convertView.findViewById(R.id.adapter_coupon_my_useing_layout);
			holderView.useingText = (TextView) convertView.findViewById(R.id.adapter_coupon_my_useing);
			holderView.useingImg = (TextView) convertView.findViewById(R.id.adapter_coupon_my_useing_img);
			holderView.useFlag = (ImageView) convertView.findViewById(R.id.adapter_coupon_use_flag);
			// Read once, when the row is created and before any greying, so these hold the
			// layout's own colours for later restoring.
			holderView.nameColors = holderView.nameText.getTextColors();
			holderView.cardCodeColors = holderView.cardCodeText.getTextColors();
			holderView.timeColors = holderView.timeText.getTextColors();
			
			convertView.setTag(holderView);
		} else
			holderView = (HolderView) convertView.getTag();
		
		
		holderView.moneyText.setText(list.get(position).getDenomination());
		holderView.nameText.setText(list.get(position).getVouchername());
		holderView.cardCodeText.setText("卡号：" + list.get(position).getCode());
		holderView.timeText.setText("有效期：" + list.get(position).getStarttime() + "至" + list.get(position).getEndtime());
		String mState = list.get(position).getState();// 3 失败 4 已使用 5 已过期 6 已完结
		// Any state other than 3, 4 or 6, including an empty one, hides the order strip and the
		// stamp and shows the mark area instead.
		if(validate_used(mState)||validate_failed(mState)||validate_finish(mState)){
			showCoupongInfo(mState,position, holderView);
		}else{
			holderView.useFlag.setVisibility(View.GONE);
			holderView.useingLayout.setVisibility(View.GONE);
			holderView.markLayout.setVisibility(View.VISIBLE);
		}
		
		
		// Runs after the branch above and settles the stamp for every row: visible with
		// coupon_used only for state 6, hidden otherwise, until the state-5 check below.
		if(validate_finish(mState)){
			holderView.useFlag.setVisibility(View.VISIBLE);
			holderView.useFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_used));
		}else
			holderView.useFlag.setVisibility(View.GONE);
		
		// A reused row may carry grey text from a state-5 coupon bound to it before, so the saved
		// colours are put back first.
		holderView.nameText.setTextColor(holderView.nameColors);
		holderView.cardCodeText.setTextColor(holderView.cardCodeColors);
		holderView.timeText.setTextColor(holderView.timeColors);
		// Comes after the colour reset so the grey wins for state 5, and it replaces any stamp
		// chosen above with coupon_pass.
		if(validate_passed(mState)){
			holderView.useFlag.setVisibility(View.GONE);
			holderView.useFlag.setVisibility(View.VISIBLE);
			holderView.useFlag.setImageDrawable(context.getResources().getDrawable(R.drawable.coupon_pass));
			setGrayColorbg(holderView);
		}
			
			
		if (!TextUtils.isEmpty(list.get(position).getBgcolor())) {
			// State-5 rows skip the coupon colour so the grey set above stays; all other rows get
			// bgcolor or the default colour, as in the choice adapter.
			if(validate_passed(mState)==false){
			holderView.fuhaoText.setTextColor(Color.parseColor(list.get(position).getBgcolor()));
			holderView.moneyText.setTextColor(Color.parseColor(list.get(position).getBgcolor()));
			TUtils.setShapeBackground(holderView.layout, Color.parseColor(list.get(position).getBgcolor()));
			}
		} else {
			if(validate_passed(mState)==false){
			holderView.fuhaoText.setTextColor(context.getResources().getColor(R.color.default_coupon_bg));
			holderView.moneyText.setTextColor(context.getResources().getColor(R.color.default_coupon_bg));
			TUtils.setShapeBackground(holderView.layout, context.getResources().getColor(R.color.default_coupon_bg));
			}
		}

		return convertView;
	}
	/**
	 * Greys all five texts and gives the background shape a darker grey.
	 */
	private void setGrayColorbg(HolderView holderView) {
		holderView.fuhaoText.setTextColor(context.getResources().getColor(R.color.gray_coupon_bg));
		holderView.moneyText.setTextColor(context.getResources().getColor(R.color.gray_coupon_bg));
		holderView.nameText.setTextColor(context.getResources().getColor(R.color.gray_coupon_bg));
		holderView.cardCodeText.setTextColor(context.getResources().getColor(R.color.gray_coupon_bg));
		holderView.timeText.setTextColor(context.getResources().getColor(R.color.gray_coupon_bg));
		TUtils.setShapeBackground(holderView.layout, context.getResources().getColor(R.color.darkgray_coupon_bg));
		
	}
	/**
	 * Sets up the order strip, and a new click listener replaces the old one on each bind, so a
	 * reused row always opens its current position.
	 */
	private void showCoupongInfo(String mState, final int position, HolderView holderView) {
		
		holderView.useingLayout.setVisibility(View.VISIBLE);
		holderView.useingText.setText("使用订单号："+list.get(position).getOrdernum());
		holderView.markLayout.setVisibility(View.GONE);
		
		holderView.useingImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The item is read from the list at click time, so it reflects the list's contents
				// then, not at bind time.
				CouponListObject item = list.get(position);
				String orderid = item.getOrderid();
				String[] nopays = item.getNopay();//待支付
				String[] nosends = item.getNosend();//待收货
				String[] refunds = item.getRefund();//退款
				String[] historys = item.getHistory();//所有历史订单

				// With an orderid the detail screen opens for that order; without one the id
				// arrays are gathered into a history list instead.
				if(!TextUtils.isEmpty(orderid)){
				int ordertype = judgeType(nopays,nosends,refunds,historys);
				// 0 comes only when all four arrays are null, and then the tap does nothing.
				if(ordertype==0) return;//铁定异常数据
				jumpToOrderDetail(orderid,ordertype,item.getOrdernum());
				}else{
					// With no orderid and all four arrays null there is nothing to show, so the
					// tap is ignored.
					if(nopays==null&&nosends==null&&refunds==null&&historys==null){
						return;
					}else{
						ArrayList<CouponHistory> lists = new ArrayList<CouponHistory>();
						formObject(nopays,lists,"待付款");
						formObject(nosends,lists,"待收货");
						formObject(refunds,lists,"退款");
						formObject(historys,lists,"历史订单");
						showDialogList(lists);
					}
				}
				
			}

			// Picks the first non-null array in priority order, e.g. nopays null and nosends {"a"}
			// gives 2, even if refunds and historys are also set.
			private int judgeType(String[] nopays, String[] nosends, String[] refunds, String[] historys) {
				int result = 0;
				if(nopays !=null) result = 1; //待支付
				else if(nosends !=null) result = 2;//待收货
				else if(refunds !=null) result = 3;//退款
				else if(historys !=null) result = 4;//历史
				return result;
			}

			// Only the first id of each group carries the label, e.g. {"x","y"} with 待收货 adds
			// ("x","待收货") and ("y",""), so the label shows as a group header.
			private void formObject(String[] nopays, ArrayList<CouponHistory> lists,String tips) {
				if(nopays!=null&&nopays.length>0){
					for (int i = 0; i < nopays.length; i++) {
						CouponHistory coupon;
						if(i==0) 
							coupon = new CouponHistory(nopays[i],tips);
						else 
							coupon = new CouponHistory(nopays[i],"");
						lists.add(coupon);
					}
				}
			}
		});
	
		
		
	}
	/**
	 * Null or empty state gives false; a non-numeric string makes Integer.parseInt throw
	 * NumberFormatException, and the three checks below behave the same way.
	 */
	private boolean validate_passed(String mState) {
		boolean result = false;
		if (!TextUtils.isEmpty(mState)) {
			int state = Integer.parseInt(mState);
			if(5==state){
				result = true;
			}
		}
		return result;
	}
	private boolean validate_failed(String mState) {
		boolean result = false;
		if (!TextUtils.isEmpty(mState)) {
			int state = Integer.parseInt(mState);
			if(3==state){
				result = true;
			}
		}
		return result;
	}
	private boolean validate_used(String mState) {
		boolean result = false;
		if (!TextUtils.isEmpty(mState)) {
			int state = Integer.parseInt(mState);
			if(4==state){
				result = true;
			}
		}
		return result;
	}
	private boolean validate_finish(String mState) {
		boolean result = false;
		if (!TextUtils.isEmpty(mState)) {
			int state = Integer.parseInt(mState);
			if(6==state){
				result = true;
			}
		}
		return result;
	}

	/**
	 * The ArrayList goes through the Serializable putExtra overload, so each CouponHistory must
	 * serialize for the intent to be delivered.
	 */
	private void showDialogList(ArrayList<CouponHistory> lists) {

		
		Intent intent = new Intent(context, CouponHistoryActivity.class);
		intent.putExtra("coupon", lists);
		context.startActivity(intent);

	}

	/**
	 * Passes the order id, the 1–4 type from judgeType and the order number under
	 * coupon_orderids_key.
	 */
	private void jumpToOrderDetail(String orderid,int ordertype,String orderNum) {
		Intent intent = new Intent(context, OrderDescActivity.class);
		intent.putExtra("orderid", orderid);
		intent.putExtra("ordertype", ordertype);
		intent.putExtra("coupon_orderids_key", orderNum);
		context.startActivity(intent);
	}

	
	/**
	 * Besides the child views, it keeps the three original ColorStateLists that getView uses to
	 * undo greying.
	 */
	private class HolderView {
		private LinearLayout layout;// nothing
		private TextView fuhaoText;
		private TextView moneyText;
		private TextView nameText;
		private TextView cardCodeText;
		private TextView timeText;
		private LinearLayout useingLayout;
		private TextView useingText;
		private TextView useingImg;
		private ImageView useFlag;
		private LinearLayout markLayout;
		private ColorStateList nameColors;
		private ColorStateList cardCodeColors;
		private ColorStateList timeColors;
		
		
	}

}
