/*
 * Lists ifruit entries, each with a title, a banner image, a publish time and a share action. The
 * banner height is fixed at construction, so every image row has the same size. Tapping the share
 * text calls ShareUtil.showShare with the item's title, given twice, and its URL.
 */
package com.bradavo.mall.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.http.BitmapHelp;
import com.bradavo.mall.model.ifruit.IFruitProject;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.ShareUtil;
import com.bradavo.mall.utils.TUtils;

import java.util.ArrayList;

/**
 * @description : ifruit列表
 */
public class IFruitListViewAdapter extends BaseAdapter {

	/**
	 * One ShareUtil is created per adapter and shared by every row's click handler.
	 */
	private ShareUtil shareUtil;
	private LinearLayout.LayoutParams params;
	private ArrayList<IFruitProject> list;
	private Context context;
	private BitmapHelp bitmapHelp;
	
	public IFruitListViewAdapter(Context context, ArrayList<IFruitProject> list) {
		this.context = context;
		this.list = list;
		this.shareUtil = new ShareUtil(context);
		this.bitmapHelp = BitmapHelp.newInstance(context);
		// Height = (screen width - 20dp) * 2 / 5; multiplying before dividing keeps integer
		// precision. With a width of 1080 and 20dp as 60, that is 1020 * 2 / 5 = 408. The context
		// must be an Activity.
		int height = (TUtils.getScreenWidth((Activity) context) - TUtils.dipTopx(context, 20)) * 2 / 5;
		// Full width, with the fixed height computed above.
		this.params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ifruit_list_listview, null);
			viewHolder.titleText = (TextView)convertView.findViewById(R.id.adapter_ifruit_list_name_text);
			viewHolder.iconImg = (ImageView)convertView.findViewById(R.id.adapter_ifruit_list_icon_img);
			viewHolder.timeText = (TextView)convertView.findViewById(R.id.adapter_ifruit_list_time_text);
			viewHolder.shareText = (TextView)convertView.findViewById(R.id.adapter_ifruit_list_praise_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reapplied on each bind so recycled rows keep the banner height.
		viewHolder.iconImg.setLayoutParams(params);
		// Final so that the share listener below captures this row's item, not a later one.
		final IFruitProject itemData = list.get(position);
		viewHolder.titleText.setText(TUtils.safeStr(itemData.getTitle()));
		// Passes the empty_fruit drawable together with the item's image path.
		bitmapHelp.display(viewHolder.iconImg, itemData.getPath(), R.drawable.empty_fruit, true);
		viewHolder.timeText.setText(itemData.getPublishtime());
		// A new listener on each bind ties the share action to this row's item.
		viewHolder.shareText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The first text argument is empty, and the title fills both of the next two text
				// slots.
				shareUtil.showShare(context, "", true, TUtils.safeStr(itemData.getTitle()),
						TUtils.safeStr(itemData.getTitle()), itemData.getUrl());
			}
		});
		return convertView;
	}
	
	
	private class ViewHolder {
		private TextView titleText;
		private TextView timeText;
		private ImageView iconImg;
		private TextView shareText;
	}

}
