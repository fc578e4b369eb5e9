/*
 * Binds search-result goods to rows of a list: each row shows the item's picture, name, spec line,
 * sale price, struck-through original price, an optional promotion label and a sold count. Rows
 * are recycled through a ViewHolder kept in the view tag, so findViewById runs only when a row is
 * first inflated, and getView then rewrites every field from datas on each call.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.http.BitmapHelp;
import com.bradavo.mall.model.home.HomeGoodsProject;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;

import java.util.List;

public class SearchResultListViewAdapter extends
		SimpleBaseAdapter<HomeGoodsProject> {

	public SearchResultListViewAdapter(Context c, List<HomeGoodsProject> datas) {
		super(c, datas);

		// The image loader is created once per adapter and reused for every row's picture.
		help = BitmapHelp.newInstance(c);
	}

	BitmapHelp help;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no recycled row is available; otherwise the holder stored in
		// its tag already points at the child views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(
					R.layout.item_search_goods, null);

			holder.item_search_img = (ImageView) convertView
					.findViewById(R.id.item_search_img);
			holder.item_search_title = (TextView) convertView
					.findViewById(R.id.item_search_title);
			holder.item_search_size = (TextView) convertView
					.findViewById(R.id.item_search_size);
			holder.item_search_price = (TextView) convertView
					.findViewById(R.id.item_search_price);
			holder.item_search_old_price = (TextView) convertView
					.findViewById(R.id.item_search_old_price);
			holder.item_search_sale_num = (TextView) convertView
					.findViewById(R.id.item_search_sale_num);
			holder.item_search_lable_text = (TextView) convertView
					.findViewById(R.id.item_search_lable_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		help.display(holder.item_search_img, datas.get(position).getMasterpic());
		// OR-ing in the strike-through flag keeps the paint's other flags, and repeating it on a
		// recycled row leaves the flags unchanged.
		holder.item_search_old_price.getPaint().setAntiAlias(true);
		holder.item_search_old_price.getPaint().setFlags(
				holder.item_search_old_price.getPaint().getFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);

		// The label is hidden for null or empty promotion text and shown otherwise; both branches
		// set visibility because a recycled row may carry the other state.
		if (TextUtils.isEmpty(datas.get(position).getPromottgstr())) {
			holder.item_search_lable_text.setVisibility(View.GONE);
		} else {
			holder.item_search_lable_text.setVisibility(View.VISIBLE);
			holder.item_search_lable_text.setText(TUtils.safeStr(datas.get(
					position).getPromottgstr()));
		}

		holder.item_search_title.setText(datas.get(position).getName());
		holder.item_search_size.setText(datas.get(position).getSpec()
				+ datas.get(position).getCompany() + "/份");
		holder.item_search_price.setText(dollor
				+ datas.get(position).getSaleprice());
		holder.item_search_old_price.setText(dollor
				+ datas.get(position).getPrice());

		String saleString = datas.get(position).getSales_volume();
		// A null or empty sales_volume shows "0件已售"; a value of "12" shows "12件已售".
		if (TextUtils.isEmpty(saleString)) {
			holder.item_search_sale_num.setText("0件已售");
		} else {
			holder.item_search_sale_num.setText(datas.get(position)
					.getSales_volume() + "件已售");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView item_search_img;
		TextView item_search_title, item_search_size, item_search_price,
				item_search_old_price, item_search_sale_num,
				item_search_lable_text;
	}

}
