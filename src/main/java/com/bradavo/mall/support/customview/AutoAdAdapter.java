/*
 * Pager adapter that shows one ImageView for each URL in urls. The image is loaded through
 * BitmapHelp, and a tap reports the page index to the optional PagerOnClick. Each page is added to
 * the container when instantiated and removed when destroyed.
 */
package com.bradavo.mall.support.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradavo.mall.http.BitmapHelp;

import java.util.ArrayList;

/**
 * 说明:轮播图适配器,每页一张网络图片
 */
public class AutoAdAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> urls;
	private PagerOnClick pagerOnClick;

	public AutoAdAdapter(Context context, ArrayList<String> urls, PagerOnClick pagerOnClick) {
		this.context = context;
		this.urls = urls;
		this.pagerOnClick = pagerOnClick;
	}

	@Override
	public int getCount() {
		// urls must not be null, because its size is the page count.
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so comparing identity
		// matches a view to its page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		// FIT_XY stretches each image to fill the page, whatever its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		BitmapHelp.newInstance(context).display(imageView, urls.get(position));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each page captures its own position, so the callback gets the index into urls. A
				// null pagerOnClick makes taps do nothing.
				if (pagerOnClick != null) {
					pagerOnClick.onClickPagerItem(position);
				}
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the ImageView returned by instantiateItem, so it can be cast and removed
		// directly.
		container.removeView((View) object);
	}

	/**
	 * 轮播图点击回调
	 */
	public interface PagerOnClick {
		void onClickPagerItem(int position);
	}

}
