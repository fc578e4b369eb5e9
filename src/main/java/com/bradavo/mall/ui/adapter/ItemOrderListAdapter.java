/*
 * Binds one order-list row for each ItemOrderList. The header shows the order id and a status
 * label chosen from requestType. The body shows only the first cart entry's name, spec, unit
 * price, quantity and picture. The footer shows the paid amount and the summed quantity of every
 * cart entry. requestType is one status code for the whole list, so every row gets the same label,
 * icon and button set. Confirm and cancel clicks pass the row's id or order id to the supplied
 * onConfirmListener, which performs the action.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.http.BitmapHelp;
import com.bradavo.mall.model.order.ItemOrderList;
import com.bradavo.mall.model.order.ItemShoppingCarGoods;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.activity.OrderListActivity;

import java.util.ArrayList;
import java.util.List;

public class ItemOrderListAdapter extends SimpleBaseAdapter<ItemOrderList> {

	/**
	 * Receives every confirm and cancel click; the click handlers call it directly.
	 */
	private OrderListActivity.onConfirmListener mEditListener;
	/**
	 * Status code as a decimal string, parsed with Integer.parseInt on each bind, so a non-numeric
	 * value throws NumberFormatException. The switches handle only 2, 3, 4 and 7; any other code
	 * leaves the label, icon and buttons as inflated or recycled.
	 */
	private String requestType;
	private BitmapHelp bitmapHelp;

	public ItemOrderListAdapter(Context context, List<ItemOrderList> datas,
			String type, OrderListActivity.onConfirmListener mEditListener) {
		super(context, datas);
		requestType = type;
		this.mEditListener = mEditListener;
		bitmapHelp = BitmapHelp.newInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_order, null);
			viewHolder.orderId = (TextView) convertView
					.findViewById(R.id.orderlist_txt_orderid);
			viewHolder.orderType = (TextView) convertView
					.findViewById(R.id.orderlist_txt_ordertype);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.orderlist_txt_name);
			viewHolder.size = (TextView) convertView
					.findViewById(R.id.orderlist_txt_size);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.orderlist_txt_price);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.orderlist_txt_num);
			viewHolder.userPay = (TextView) convertView
					.findViewById(R.id.orderlist_txt_userpay);
			viewHolder.numTips = (TextView) convertView
					.findViewById(R.id.orderlist_txt_totalnumtips);
			viewHolder.confirm = (TextView) convertView
					.findViewById(R.id.orderlist_txt_confirm);
			viewHolder.cancel = (TextView) convertView
					.findViewById(R.id.orderlist_txt_cancel);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.orderlist_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ItemOrderList item = datas.get(position);
		// Precondition: each order has at least one cart entry, because get(0) throws
		// IndexOutOfBoundsException on an empty list. Only this first entry fills the name, size,
		// price, quantity and image.
		ItemShoppingCarGoods goods = datas.get(position).getCart_list().get(0);
		viewHolder.orderId.setText(c.getResources().getString(
				R.string.text_orderid)
				+ item.getOrderid());
		// The label and buttons are set again on every bind, because a recycled view keeps
		// whatever state the previous row left on it.
		setTypeStateText(viewHolder.orderType, requestType);
		setTypeStateButton(viewHolder.confirm, viewHolder.cancel, requestType);
		viewHolder.name.setText(getColorBlackdesc(
				c.getResources().getString(R.string.text_order_name),
				goods.getName()));
		// Spec and company are joined with no separator and then followed by the per-portion
		// suffix, so spec "500" and company "g" give "500g/份".
		viewHolder.size.setText(getColorBlackdesc(
				c.getResources().getString(R.string.text_order_size),
				goods.getSpec() + goods.getCompany() + "/份"));
		viewHolder.userPay.setText(getColorOrangedesc(c.getResources()
				.getString(R.string.text_order_realpay), "¥"
				+ item.getPaidmoney()));
		viewHolder.price.setText(getColorBlackdesc(
				c.getResources().getString(R.string.text_order_money), "¥"
						+ goods.getSaleprice()));
		// The footer count adds up the quantities of all cart entries, not only the first one
		// shown above.
		viewHolder.numTips.setText(c.getResources().getString(
				R.string.tips_order_totalbegin)
				+ getTotalNum(datas.get(position).getCart_list())
				+ c.getResources().getString(R.string.text_oreder_totalend));
		viewHolder.num.setText(c.getResources().getString(R.string.text_times)
				+ goods.getNum());
		// An empty or null picture URL skips the image load entirely.
		if (!TextUtils.isEmpty(goods.getMasterpic())) {
			bitmapHelp.display(viewHolder.img, goods.getMasterpic());
		}
		// rType and item are final so the click handlers below can capture them. This ties each
		// handler to the order bound at this position.
		final int rType = Integer.parseInt(requestType);
		viewHolder.confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes 2 and 4 both open the transport view by order id. Code 3 confirms receipt
				// by record id. Code 7 starts payment with the order id, paid amount, the first
				// entry's name as title, and the whole cart list.
				switch (rType) {
				// 待收货
				case 3:
					mEditListener.onReciveGoods(item.getId());
					break;
				// 待付款
				case 7:
					String mtitle = item.getCart_list().get(0).getName();
					mEditListener.onPayOrder(item.getOrderid(), item.getPaidmoney(), mtitle, item.getCart_list());
					break;
				// 待发货
				case 2:
					mEditListener.onViewTransport(item.getOrderid());
					break;
				// 已完成
				case 4:
					mEditListener.onViewTransport(item.getOrderid());
					break;
				}

			}
		});
		viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel sends the record id, not the order number; setTypeStateButton shows this
				// button only for code 7.
				mEditListener.onCancleOrder(item.getId());
			}
		});
		return convertView;
	}

	/**
	 * Returns pre + balance with only the balance part coloured textblack; the span runs from
	 * pre.length() to pre.length() + balance.length(). For pre "Name:" (5 chars) and balance
	 * "Tea", it covers characters 5 to 8. A null balance becomes "null" in both the concatenation
	 * and String.valueOf, so the span still fits.
	 */
	private SpannableStringBuilder getColorBlackdesc(String pre,
			String balance) {
		String result = pre + balance;
		SpannableStringBuilder builder = new SpannableStringBuilder(result);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(c.getResources()
				.getColor(R.color.textblack));
		builder.setSpan(redSpan, pre.length(),
				pre.length() + String.valueOf(balance).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Uses the same span layout as getColorBlackdesc but colours the balance orange; it is used
	 * for the paid amount.
	 */
	private SpannableStringBuilder getColorOrangedesc(String pre, String balance) {
		String result = pre + balance;
		SpannableStringBuilder builder = new SpannableStringBuilder(result);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(c.getResources()
				.getColor(R.color.orange));
		builder.setSpan(redSpan, pre.length(),
				pre.length() + String.valueOf(balance).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Sets button visibility and confirm text for each status. Code 7 shows both buttons and code
	 * 3 shows confirm alone. Codes 2 and 4 hide both buttons but still set the confirm text.
	 */
	private void setTypeStateButton(TextView confirm, TextView cancel,
			String requestType) {
		int type = Integer.parseInt(requestType);
		switch (type) {
		// 待发货
		case 2:
			cancel.setVisibility(View.GONE);
			confirm.setVisibility(View.GONE);
			confirm.setText("查看物流");
			break;
		// 待收货
		case 3:
			cancel.setVisibility(View.GONE);
			confirm.setVisibility(View.VISIBLE);
			confirm.setText("确认收货");
			break;
		// 已完成
		case 4:
			cancel.setVisibility(View.GONE);
			confirm.setVisibility(View.GONE);
			confirm.setText("查看物流");
			break;
		// 待付款
		case 7:
			cancel.setVisibility(View.VISIBLE);
			confirm.setVisibility(View.VISIBLE);
			confirm.setText("立即支付");
			break;
		}
	}

	/**
	 * Writes the status word and puts the matching icon at the left edge of the label; the three
	 * other drawable slots are cleared with null.
	 */
	private void setTypeStateText(TextView tv, String type) {
		int mtype = Integer.parseInt(type);
		switch (mtype) {
		case 2:
			tv.setText("待发货");
			tv.setCompoundDrawablesWithIntrinsicBounds(c.getResources()
					.getDrawable(R.drawable.icon_order_wsend), null, null, null);
			break;
		case 3:
			tv.setText("待收货");
			tv.setCompoundDrawablesWithIntrinsicBounds(c.getResources()
					.getDrawable(R.drawable.icon_order_wrecieve), null, null,
					null);
			break;
		case 4:
			tv.setText("已完成");
			tv.setCompoundDrawablesWithIntrinsicBounds(c.getResources()
					.getDrawable(R.drawable.icon_order_finish), null, null,
					null);
			break;
		case 7:
			tv.setText("待付款");
			tv.setCompoundDrawablesWithIntrinsicBounds(c.getResources()
					.getDrawable(R.drawable.icon_order_wpay), null, null, null);
			break;
		}
	}

	/**
	 * Sums each entry's quantity string, so "2" and "3" give 5. An empty list gives 0, and a
	 * non-numeric quantity throws NumberFormatException.
	 */
	private int getTotalNum(ArrayList<ItemShoppingCarGoods> cartList) {
		int num = 0;
		for (int i = 0; i < cartList.size(); i++) {
			num = num + Integer.parseInt(cartList.get(i).getNum());
		}
		return num;
	}

	/**
	 * Caches the row's views so findViewById runs only once per inflated row.
	 */
	private class ViewHolder {
		public TextView orderType;
		public TextView orderId;
		public TextView name;
		public TextView size;
		public TextView price;
		public TextView num;
		public TextView userPay;
		public TextView numTips;
		public TextView confirm;
		public TextView cancel;
		public ImageView img;

	}

}
