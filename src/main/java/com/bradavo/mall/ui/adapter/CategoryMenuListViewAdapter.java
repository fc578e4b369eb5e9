/*
 * Shows the fixed category names from the categorymenu string array and highlights one row.
 * clickPositon starts at 0, so the first entry is highlighted until setClickPosition is called.
 * getView compares each position with it to choose orange text on white or gray text on light
 * gray.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.ui.R;

/**
 * 分类菜单适配器
 * 
 */
public class CategoryMenuListViewAdapter extends BaseAdapter {

	private Context context;
	private String [] itemStr;
	/**
	 * Index of the highlighted row; a value outside the array highlights no row.
	 */
	private int clickPositon = 0;

	public CategoryMenuListViewAdapter(Context context) {
		this.context = context;
		this.itemStr = context.getResources().getStringArray(R.array.categorymenu);
		
	}

	public int getCount() {
		return itemStr.length;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_category_listview_menu , null);
			viewHolder.iconImg = (ImageView) convertView.findViewById(R.id.adapter_category_listview_menu_img);
			viewHolder.itemName = (TextView) convertView.findViewById(R.id.adapter_category_listview_menu_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.itemName.setText(itemStr[position]);
		if (position == clickPositon) {
			viewHolder.itemName.setTextColor(context.getResources().getColor(R.color.orange));
			viewHolder.itemName.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			viewHolder.itemName.setTextColor(context.getResources().getColor(R.color.textgray));
			viewHolder.itemName.setBackgroundColor(context.getResources().getColor(R.color.graylight));
		}
		return convertView;
	}

	public void setClickPosition(int position) {
		this.clickPositon = position;		
		// Invalidating the data set makes the list redraw its rows, so the old and new rows swap
		// styles.
		this.notifyDataSetInvalidated();
	}
	
	private class ViewHolder {
		private ImageView iconImg;
		private TextView itemName;
	}
	
}
