/*
 * Renders each cart item on the order confirmation list: an image, the name, a spec line, the unit
 * sale price, the quantity and an orange-highlighted line total. The sale price string is parsed
 * as a double and the quantity string as an int. Formatting comes from PayUtils, and the
 * ViewHolder is kept in the view's tag.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.http.BitmapHelp;
import com.bradavo.mall.model.order.ItemShoppingCarGoods;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.PayUtils;

import java.util.List;

/**
 * @description : 订单商品时,item
 */
public class ItemOrderConfirmAdapter extends SimpleBaseAdapter<ItemShoppingCarGoods> {

	/**
	 * One image loader per adapter, obtained from BitmapHelp.newInstance with the inherited
	 * context.
	 */
	private BitmapHelp bitmapHelp;

	public ItemOrderConfirmAdapter(Context c, List<ItemShoppingCarGoods> datas) {
		super(c, datas);
		bitmapHelp = BitmapHelp.newInstance(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_orderconfirm,
					null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.orderconfirm_txt_name);
			viewHolder.size = (TextView) convertView
					.findViewById(R.id.orderconfirm_txt_size);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.orderconfirm_txt_price);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.orderconfirm_txt_count);
			viewHolder.totalprice = (TextView) convertView
					.findViewById(R.id.orderconfirm_txt_itemtotal);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.orderconfirm_img_itemicon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ItemShoppingCarGoods item = datas.get(position);
		bitmapHelp.display(viewHolder.img, item.getMasterpic());
		bitmapHelp.display(viewHolder.img, item.getMasterpic());
		if (item != null) {
			// Double.parseDouble throws NumberFormatException for a null or non-numeric sale
			// price.
			double price_sale = Double.parseDouble(item.getSaleprice());
			viewHolder.name.setText(item.getName());
			// Spec and company joined with "/份", as in the home list.
			viewHolder.size.setText(item.getSpec() + item.getCompany() + "/份");

			// Currency prefix from PayUtils.getRMb followed by the price passed through
			// PayUtils.formatTowNuber.
			viewHolder.price.setText(PayUtils.getRMb(c)
					+ PayUtils.formatTowNuber(price_sale));
			
			// The text_times resource string followed by the raw quantity.
			viewHolder.num.setText((c.getResources().getString(R.string.text_times)+item.getNum()));
			// Line total = quantity * unit price. For example "3" and "12.5" give 37.5 before
			// formatting. Integer.parseInt throws on a quantity such as "3.0".
			viewHolder.totalprice.setText(PayUtils.getSpanColorOrange(
					c,
					c.getResources()
							.getString(R.string.text_order_totalrmb),
					PayUtils.formatTowNuber(Integer.parseInt(item.getNum())
							* price_sale)));
			
		}
		return convertView;
	}

	/**
	 * Caches the six row views found at inflation, so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		private ImageView img;
		private TextView name;
		private TextView size;
		private TextView price;
		private TextView num;
		private TextView totalprice;

	}

}
