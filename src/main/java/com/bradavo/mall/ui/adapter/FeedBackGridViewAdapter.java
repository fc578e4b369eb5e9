/*
 * Backs a grid of up to three chosen feedback images followed by one "add" cell. getCount reports
 * the images plus one extra cell while under the cap. getView fills real entries with the image
 * frame and turns the last cell into the add button, which is hidden once the cap is reached. Taps
 * on add and delete go, with the cell position, to the one listener registered through
 * setAdapterCallBack.
 */
package com.bradavo.mall.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.AlbumShow;
import com.bradavo.mall.utils.TUtils;

import java.util.ArrayList;

/**
 * @description :反馈界面的addImageView
 */
public class FeedBackGridViewAdapter extends BaseAdapter {

	/**
	 * Optional; both click handlers do nothing while this is null.
	 */
	private AdapterCallBackListener listener;
	/**
	 * One shared square size, built once in the constructor and applied to every cell.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Held by reference, not copied, so edits the caller makes to this list are what later binds
	 * see.
	 */
	private ArrayList<String> list;
	private Context context;
	private AlbumShow albumRes;
	/**
	 * Cap on images, and also the cell index at which the add button stops showing.
	 */
	private final int MAX_NUMBER = 3;
	
	public FeedBackGridViewAdapter(Context context, ArrayList<String> list, 
			int columns) {
		this.context = context;
		this.list = list;
		this.albumRes = new AlbumShow();
		// Side = (screen width - 10dp gap * (columns - 1) - 20dp margin) / columns. If the width
		// is 1080 and the conversions give 30 and 60, then 3 columns give (1080 - 60 - 60) / 3 =
		// 320. The context must be an Activity or the cast throws, and zero columns throws on
		// division.
		this.params = new LinearLayout.LayoutParams((TUtils.getScreenWidth((Activity) context) - 
				TUtils.dipTopx(context, 10) * (columns - 1) - TUtils.dipTopx(context, 20)) / columns, 
				(TUtils.getScreenWidth((Activity) context) - 
				TUtils.dipTopx(context, 10) * (columns - 1) - TUtils.dipTopx(context, 20)) / columns);
	}
	
	@Override
	public int getCount() {
		// Counts of 0, 1 or 2 images give 1, 2 or 3 cells, with the add cell last; 3 or more
		// images give 4 cells.
		return (list != null && list.size() < MAX_NUMBER) ?(list.size() + 1) : 4;
	}

	@Override
	public String getItem(int position) {
		// Returns the text before the first '#', or the whole entry if it has none.
		return list.get(position).split("#")[0];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			// The holder is created with the inflated view and stored in its tag, so recycled
			// views skip the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_feedback_gridview, null);
			holderView.addImg = (ImageView)convertView.findViewById(R.id.feedback_adapter_add);
			holderView.iconImg = (ImageView)convertView.findViewById(R.id.feedback_adapter_icon);
			holderView.deleteImg = (ImageView)convertView.findViewById(R.id.feedback_adapter_delete);
			holderView.iconLayout = (FrameLayout) convertView.findViewById(R.id.feedback_adapter_iconLayout);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Reapplied on every bind so recycled views keep the square size.
		holderView.addImg.setLayoutParams(params);
		holderView.iconLayout.setLayoutParams(params);
		// The last cell is always the add slot and never shows an image.
		if (position == getCount() - 1) {
			holderView.iconLayout.setVisibility(View.GONE);
			//图片数已达上限时隐藏添加按钮
			if (position >= MAX_NUMBER) {
				holderView.addImg.setVisibility(View.GONE);
			} else {
				holderView.addImg.setVisibility(View.VISIBLE);
			}
		} else {
			holderView.iconLayout.setVisibility(View.VISIBLE);
			holderView.addImg.setVisibility(View.GONE);
			albumRes.disPlayBitmap(context, holderView.iconImg, null, list.get(position));
		}
		// Listeners are replaced on each bind so that a recycled view reports its current final
		// position rather than a stale one.
		holderView.addImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(position);
				}
			}
		});
		// For image cells, the position passed here equals the entry's index in the list.
		holderView.deleteImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(position);
				}
			}
		});
		return convertView;
	}
	
	private class HolderView {
		private ImageView iconImg;
		private ImageView addImg;
		private ImageView deleteImg;
		private FrameLayout iconLayout;
	}
	
	/**
	 * onClick is fired from the add button and onDelete from the delete button, each with the cell
	 * position.
	 */
	public interface AdapterCallBackListener {
		void onClick(int position);
		void onDelete(int position);
	}
	
	/**
	 * Replaces any earlier listener; passing null turns the callbacks off.
	 */
	public void setAdapterCallBack(AdapterCallBackListener listener) {
		this.listener = listener;
	}
}
