/*
 * Binds home goods to rows that show a picture, an optional promo label, the name, a spec line,
 * the original price struck through and the sale price. The constructor flag decides whether each
 * row's buy icon is visible or only invisible. Tapping the icon passes the view and row position
 * to the listener set through setAdapterCallBackListener. Rows are recycled, and the ViewHolder is
 * kept in each view's tag.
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
 * @description :首页商品列表
 */
public class HomeListViewAdapter extends BaseAdapter {

	/**
	 * Held by reference; a null list simply shows no rows.
	 */
	private ArrayList<HomeGoodsProject> list;
	private AdapterCallBackListener listener;
	private BitmapHelp bitmapHelp;
	/**
	 * Fixed at construction; it controls the buy icon on every row.
	 */
	private boolean isShowCart;
	private Context context;
	/**
	 * Currency prefix read once from resources and put before both prices.
	 */
	private String dollor;

	public HomeListViewAdapter(Context context, ArrayList<HomeGoodsProject> list, boolean isShowCart) {
		this.context = context;
		this.list = list;
		this.bitmapHelp = BitmapHelp.newInstance(context);
		this.isShowCart = isShowCart;
		this.dollor = context.getString(R.string.dollar);
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null; rows are identified only by position, which is also what the callback
		// receives.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_home_listview, null);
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
		if (isShowCart) {
			viewHolder.buyImg.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so the row layout is the same in
			// both modes.
			viewHolder.buyImg.setVisibility(View.INVISIBLE);
		}
		// A null or empty promo string hides the label. The other branch sets it visible again
		// because a recycled row may have hidden it.
		if (TextUtils.isEmpty(list.get(position).getPromottgstr())) {
			viewHolder.lable.setVisibility(View.GONE);
		} else {
			viewHolder.lable.setVisibility(View.VISIBLE);
			viewHolder.lable.setText(TUtils.safeStr(list.get(position).getPromottgstr()));
		}
		bitmapHelp.display(viewHolder.iconImg, list.get(position).getMasterpic(), true, true);
		viewHolder.name.setText(list.get(position).getName());
		// The spec and the company are joined with "/份", so "500" and "g" become "500g/份".
		viewHolder.content.setText(list.get(position).getSpec() + list.get(position).getCompany() + "/份");
		// OR adds strike-through without clearing the paint's other flags, and repeating it on a
		// recycled view changes nothing.
		viewHolder.price.getPaint().setFlags(viewHolder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// Shows the currency prefix followed by the raw price value, with no number formatting.
		viewHolder.price.setText(dollor + list.get(position).getPrice());
		viewHolder.salePrice.setText(dollor + list.get(position).getSaleprice());
		// A fresh listener on each bind captures this row's position for the callback.
		viewHolder.buyImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickAapterCallBack(v, position);
				}
			}
		});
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
	
	/**adapter回调监听
	 */
	public interface AdapterCallBackListener {
		/**
		 * Receives the tapped buy icon and the row position it belongs to.
		 */
		void onClickAapterCallBack(View view, int position);
	}
	
	/**设置adapter点击回调
	 */
	public void setAdapterCallBackListener(AdapterCallBackListener listener) {
		// Replaces any earlier listener; null turns off click reporting.
		this.listener = listener;
	}
}
