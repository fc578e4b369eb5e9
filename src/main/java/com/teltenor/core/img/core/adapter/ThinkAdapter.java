/*
 * List adapter whose rows are maps: getView inflates one layout per row and hands the row map, the
 * image loader and options, the position and the shared listeners to ThinkUI.Build, which fills
 * the row. setList only swaps the data, so the caller must call notifyDataSetChanged afterwards
 * for the list to redraw. Listeners set after rows are drawn reach only rows built later.
 */
package com.teltenor.core.img.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.unit.ThinkUI;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器：每行的 Map 通过 ThinkUI.Build 按 id 名填充
 */
public class ThinkAdapter extends BaseAdapter {

	private Context mContext;
	private int mLayoutRes;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private List<Map> mList;
	private View.OnClickListener mOnClickListener;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

	public ThinkAdapter(Context context, int layoutRes, ImageLoader imageLoader, DisplayImageOptions options) {
		mContext = context;
		mLayoutRes = layoutRes;
		mImageLoader = imageLoader;
		mOptions = options;
	}

	/** 样式key，ThinkUI.Build 以此调用 view 的 setter */
	public static String getStyle(String id, String setter) {
		// e.g. id "title" and setter "setTextColor" give "_style_title_setTextColor".
		return "_style_" + id + "_" + setter;
	}

	public void setList(List<Map> list) {
		// Stored by reference; changes to the list show up after the next notifyDataSetChanged.
		mList = list;
	}

	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		mOnCheckedChangeListener = l;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before data arrives.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as id, so ids do not follow an item when the data changes.
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, null);
		ThinkUI.Build(mContext, mImageLoader, mOptions, convertView, mList.get(position),
				mOnClickListener, mOnCheckedChangeListener, position);
		return convertView;
	}
}
