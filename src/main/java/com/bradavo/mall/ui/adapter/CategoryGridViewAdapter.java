/*
 * Grid adapter that shows each CategoryProject's image, loaded from its path through BitmapHelp,
 * and its type name in a recycled cell.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.http.BitmapHelp;
import com.bradavo.mall.model.category.CategoryProject;
import com.bradavo.mall.ui.R;

import java.util.ArrayList;

/**
 * 分类格子:图片与分类名
 */
public class CategoryGridViewAdapter extends SimpleBaseAdapter<CategoryProject> {

	/**
	 * Created once in the constructor from the adapter's context and shared by every cell.
	 */
	private BitmapHelp bitmapHelp;

	public CategoryGridViewAdapter(Context c, ArrayList<CategoryProject> datas) {
		super(c, datas);
		bitmapHelp = BitmapHelp.newInstance(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adapter_category_gridview, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.adapter_category_gridview_img);
		TextView name = (TextView) convertView.findViewById(R.id.adapter_category_gridview_text);
		// The image and the name are both set on every call, so a recycled cell shows only the
		// current item's data.
		bitmapHelp.display(img, datas.get(position).getPath());
		name.setText(datas.get(position).getTypename());
		return convertView;
	}

}
