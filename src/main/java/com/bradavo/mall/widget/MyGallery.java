/*
 * Gallery whose click-listener setter takes a one-method interface that receives only the clicked
 * position.
 */
package com.bradavo.mall.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * 推荐商品 Gallery：点击时回调所点的位置
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public interface IOnItemClickListener {
		void onItemClick(int position);
	}

	public MyGallery(Context context) {
		super(context);
	}

	/**
	 * An overload, not an override: it wraps the listener in an AdapterView listener that drops
	 * the parent, view and id.
	 */
	public void setOnItemClickListener(final IOnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(position);
			}
		});
	}
}
