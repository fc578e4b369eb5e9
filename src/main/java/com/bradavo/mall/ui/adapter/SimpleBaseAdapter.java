/*
 * Base list adapter for the subclasses above. It holds the context, the data list, an inflater and
 * the currency string, and answers count, item and id from the list. Subclasses only write
 * getView, which reads datas and layoutInflater.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.bradavo.mall.ui.R;

import java.util.List;

/**
 * 说明:列表适配器基类,直接使用传入的数据列表
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected Context c;
	/**
	 * The caller's list is kept by reference and never copied, so outside changes to it show up
	 * after the next notifyDataSetChanged.
	 */
	protected List<T> datas;
	protected LayoutInflater layoutInflater;
	/** 人民币符号 */
	protected String dollor;

	public SimpleBaseAdapter(Context c, List<T> datas) {
		this.c = c;
		this.datas = datas;
		this.layoutInflater = LayoutInflater.from(c);
		// Resolved once from R.string.dollar here, so subclasses can format prices without looking
		// up resources again.
		this.dollor = c.getResources().getString(R.string.dollar);
	}

	public List<T> getList() {
		return datas;
	}

	public void refreshDatas(List<T> datas) {
		// Replaces the reference instead of merging, then asks attached views to redraw.
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getItem is never
		// reached with null datas.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are not stable when the list changes.
		return position;
	}

}
