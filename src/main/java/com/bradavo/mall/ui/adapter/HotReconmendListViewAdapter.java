/*
 * Binds hot-recommendation goods to rows with the same content as the home list: a promo label, an
 * image, the name, a spec line, the original price struck through and the sale price. It uses its
 * own row layout, which carries the adapter_home_* view ids. No click handling is attached.
 * Recycled views keep their ViewHolder in the tag.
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

/**
 * @description : 热销推荐列表项适配器
 */
public class HotReconmendListViewAdapter extends BaseAdapter {

	/**
	 * Package-private fields, all set once in the constructor.
	 */
	Context mContext;
	/**
	 * Held by reference; null yields an empty list.
	 */
	ArrayList<HomeGoodsProject> mHotGoods;
	BitmapHelp help;
	String dollor;
	
	public HotReconmendListViewAdapter(Context context, ArrayList<HomeGoodsProject> goods_list) {
		this.mHotGoods = goods_list;
		this.mContext = context;
		this.help = BitmapHelp.newInstance(mContext);
		this.dollor = context.getString(R.string.dollar);
	}
	
	@Override
	public int getCount() {
		return mHotGoods != null ? mHotGoods.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the goods object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_recommend_listview, null);
			viewHolder.iconImg = (ImageView)convertView.findViewById(R.id.adapter_home_icon_img);
			viewHolder.buyImg = (ImageView)convertView.findViewById(R.id.adapter_home_buy_img);
			viewHolder.lable = (TextView)convertView.findViewById(R.id.adapter_home_lable_text);
			viewHolder.name = (TextView)convertView.findViewById(R.id.adapter_home_name);
			viewHolder.content = (TextView)convertView.findViewById(R.id.adapter_home_content);
			viewHolder.price = (TextView)convertView.findViewById(R.id.adapter_home_price);
			viewHolder.salePrice = (TextView)convertView.findViewById(R.id.adapter_home_salePrice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches so a recycled row does not keep the previous row's
		// label state.
		if (TextUtils.isEmpty(mHotGoods.get(position).getPromottgstr())) {
			viewHolder.lable.setVisibility(View.GONE);
		} else {
			viewHolder.lable.setVisibility(View.VISIBLE);
			viewHolder.lable.setText(TUtils.safeStr(mHotGoods.get(position).getPromottgstr()));
		}
		// Uses the two-argument display call, unlike the home list's four-argument call.
		help.display(viewHolder.iconImg, mHotGoods.get(position).getMasterpic());
		viewHolder.name.setText(mHotGoods.get(position).getName());
		// Spec and company joined with "/份", so "1" and "kg" become "1kg/份".
		viewHolder.content.setText(mHotGoods.get(position).getSpec() + mHotGoods.get(position).getCompany() + "/份");
		// OR keeps the existing paint flags while adding strike-through, and repeating it on
		// rebind changes nothing.
		viewHolder.price.getPaint().setFlags(viewHolder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.price.setText(dollor + mHotGoods.get(position).getPrice());
		// Currency prefix plus the raw sale price string, with no formatting.
		viewHolder.salePrice.setText(dollor+mHotGoods.get(position).getSaleprice());
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView buyImg;
		private ImageView iconImg;
		private TextView lable;
		private TextView name;
		private TextView content;
		private TextView price;
		private TextView salePrice;
	}

}
