/*
 * Grid adapter for picking photos from one device album, with a selection limit of 3 unless
 * setMaxSelectNumber changes it. The constructor loads the albums through AlbumHelper, keeps the
 * chosen album's image list and sizes square cells from the screen width. Selection state lives in
 * three places, which the click handler in getView updates together: each ImageItem's isSelect
 * flag, AlbumHelper's shared select data keyed by image path, and the selectNum counter. After
 * each change the counter is reported to the TextSelectNumber listener.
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
import android.widget.RelativeLayout;

import com.bradavo.mall.model.image.ImageAlbum;
import com.bradavo.mall.model.image.ImageItem;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.AlbumHelper;
import com.bradavo.mall.utils.AlbumShow;
import com.bradavo.mall.utils.TUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片详情适配器
 */
public class AdapterChoiceImageDetail extends BaseAdapter { 
	
	private Context context;
	private ArrayList<ImageItem> allList;
	/**
	 * Side length in pixels of each square cell; the constructor computes it.
	 */
	int widthItem;
	private FrameLayout.LayoutParams params;
	private AlbumHelper albumHelper;
	private AlbumShow albumRes;
	private TextSelectNumber listener;
	private int maxSelectNumber = 3;
	private int selectNum = 0;

	public interface TextSelectNumber{
		void onSelect(int number);
	}
	
	/**
	 * @param albumPosition   需要加载的相册index
	 * @param columnNumber   显示列数
	 */
	public AdapterChoiceImageDetail(Context context,int albumPosition ,int columnNumber,TextSelectNumber listener) {
		this.context = context;
		this.listener = listener;
		albumRes = new AlbumShow();
		albumHelper = AlbumHelper.getHelper();
		List<ImageAlbum> album = albumHelper.buildAlbums(context);
		allList = album.get(albumPosition).imageList;
		// Subtracts a 3dp gap per column plus 20dp of margin from the screen width, then divides
		// by the column count. Example: 1080px wide at 3x density with 4 columns gives (1080 - 9*4
		// - 60) / 4 = 246px. The context must be an Activity for the cast to succeed.
		widthItem = (TUtils.getScreenWidth((Activity) context) - TUtils.dipTopx(context, 3) * columnNumber - TUtils.dipTopx(context, 20)) / columnNumber;
		params = new FrameLayout.LayoutParams(widthItem, widthItem);
		if (listener != null) {
			listener.onSelect(selectNum);
		}
		// The counter starts from the size of AlbumHelper's shared selection, so picks made
		// earlier still count toward the limit.
		selectNum = AlbumHelper.getSelectData().size();
	}

	public int getCount() {
		return allList != null ? allList.size() : 0;
	}

	public String getItem(int position) {
		return "";
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_qqpic_photolist_detail, null);
			holderView.layout = (FrameLayout) convertView.findViewById(R.id.adapter_qqpic_photodetail_layout);
			holderView.icon = (ImageView) convertView.findViewById(R.id.adapter_qqpic_photodetail_icon);
			holderView.select = (RelativeLayout) convertView.findViewById(R.id.adapter_qqpic_photodetail_select);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Every cell gets the same square params, recycled views included.
		holderView.layout.setLayoutParams(params);
		final HolderView view = holderView;
		final ImageItem data = allList.get(position);
		if (data != null) {
			albumRes.disPlayBitmap(context, holderView.icon, data.thumbnailPath , data.imagePath);
			if (data.isSelect) {
				holderView.select.setVisibility(RelativeLayout.VISIBLE);
			} else {
				holderView.select.setVisibility(RelativeLayout.GONE);
			}
		} else {
			holderView.icon.setImageBitmap(null);				
		}
		holderView.icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whether the tick overlay is visible decides between deselect and select. The
				// overlay therefore has to match data.isSelect, which the binding above sets on
				// every call.
				if (view.select.isShown()) {
					data.isSelect = false;
					view.select.setVisibility(RelativeLayout.GONE);
					AlbumHelper.removeSelectData(data.imagePath);
					selectNum--;
					if (listener != null) {
						listener.onSelect(selectNum);
					}
				} else {
					// Once the counter reaches the limit, further taps on unselected images only
					// show a toast naming the limit.
					if (selectNum < maxSelectNumber) {
						data.isSelect = true;
						view.select.setVisibility(RelativeLayout.VISIBLE);
						AlbumHelper.putSelectData(data.imagePath, data);
						selectNum++;
						if (listener != null) {
							listener.onSelect(selectNum);
						}						
					} else {
						TUtils.showToast(context, TUtils.getFormatString(context.getResources().getString(R.string.toast_choice_image_max_number), String.valueOf(maxSelectNumber)));
					}
				}
			}
		});
		return convertView;
	}
	
	public void setMaxSelectNumber(int number) {
		this.maxSelectNumber = number;
	}

	private class HolderView {
		private FrameLayout layout;
		private ImageView icon;
		private RelativeLayout select;
	}
	
}
