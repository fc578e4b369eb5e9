/*
 * Binds a list of HomeGoodsProject products to rows showing image, name, spec and unit, sales
 * count, struck-through original price, sale price and an optional promotion label. Rows reuse a
 * ViewHolder stored in the view's tag, and each bind sets every field again so a recycled row
 * shows its new product. Taps on a row's buy image go to the BuyNumLintener with the tapped view
 * and the row position, so setListener must be called before any tap.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.http.BitmapHelp;
import com.bradavo.mall.model.home.HomeGoodsProject;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;

import java.util.ArrayList;

public class BodyListViewAdapter extends BaseAdapter {

	/**
	 * Receives the buy icon's view and the row position when the icon is tapped.
	 */
	public interface BuyNumLintener{

		void buyNum(View v,int position);
	}
	
	private Context context;
	private ArrayList<HomeGoodsProject> list;
	private BitmapHelp bitmapHelp;
	/**
	 * Currency prefix, read once from resources and placed before both prices.
	 */
	private String dollor;
	BuyNumLintener lintener;


	public void setListener(BuyNumLintener lintener) {
		this.lintener = lintener;
	}



	public BodyListViewAdapter(Context context, ArrayList<HomeGoodsProject> list) {
		this.context = context;
		this.list = list;
		this.bitmapHelp = BitmapHelp.newInstance(context);
		this.dollor = this.context.getString(R.string.dollar);
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bodylist , null);
			viewHolder.iconImg = (ImageView) convertView.findViewById(R.id.adapter_bodylist_listview_icon_img);
			viewHolder.lable=(TextView) convertView.findViewById(R.id.adapter_bodylist_listview_lable_text);
			viewHolder.buyImg=(ImageView) convertView.findViewById(R.id.adapter_bodylist_listview_buy_img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.adapter_bodylist_listview_name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.adapter_bodylist_listview_content);
			viewHolder.saleNumber = (TextView) convertView.findViewById(R.id.adapter_bodylist_listview_saleNumber);
			viewHolder.oldPrice = (TextView) convertView.findViewById(R.id.adapter_bodylist_listview_oldPrice);
			viewHolder.salePrice = (TextView) convertView.findViewById(R.id.adapter_bodylist_listview_salePrice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bitmapHelp.display(viewHolder.iconImg, list.get(position).getMasterpic(), true);
		viewHolder.name.setText(list.get(position).getName());
		// Spec and company are joined with no separator and followed by "/份".
		viewHolder.content.setText(list.get(position).getSpec()+list.get(position).getCompany()+"/份");
		// ORs the strike-through flag into the paint's existing flags, so other flags are kept and
		// repeating it on a recycled row changes nothing.
		viewHolder.oldPrice.getPaint().setFlags(viewHolder.oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.oldPrice.setText(dollor + list.get(position).getPrice());
		viewHolder.salePrice.setText(dollor + list.get(position).getSaleprice());
		String saleNum ;
		// An empty or null sales volume is shown as "0件已售".
		if (TextUtils.isEmpty(list.get(position).getSales_volume())) {
			saleNum ="0";
		} else {
			saleNum = list.get(position).getSales_volume();
		}
		viewHolder.saleNumber.setText(saleNum + "件已售");

		// A new listener is set on each bind so the captured position matches the row's current
		// item.
		viewHolder.buyImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lintener.buyNum(view,position);
			}
		});

		// The label is hidden when the promotion text is empty or null, so a recycled row never
		// keeps a previous product's label.
		if(TextUtils.isEmpty(list.get(position).getPromottgstr())){
			viewHolder.lable.setVisibility(View.GONE);
		}else {
			viewHolder.lable.setVisibility(View.VISIBLE);
			viewHolder.lable.setText(TUtils.safeStr(list.get(position).getPromottgstr()));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView  lable,name, content, saleNumber,oldPrice,salePrice;
		private ImageView iconImg,buyImg;
	}
	
}
