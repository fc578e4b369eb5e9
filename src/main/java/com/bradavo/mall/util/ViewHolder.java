/*
 * Caches child views of a list row in a SparseArray stored as the row's tag, so each id is looked
 * up with findViewById once per row.
 */
package com.bradavo.mall.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存：同一行内按 id 只查找一次
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// Expects the row's tag to be unused by other code, since any other tag type makes this
		// cast fail. The first call on a row creates the cache and sets it as the tag.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View view = holder.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			holder.put(id, view);
		}
		return (T) view;
	}
}
