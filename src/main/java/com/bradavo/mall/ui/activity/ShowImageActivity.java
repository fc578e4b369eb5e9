/*
 * Shows the image paths passed in extra "imgList" as a full-screen pager, one ImageView per page.
 * Pages are created when the pager asks for them and removed when it drops them. Tapping any page
 * calls onClick, which finishes the activity.
 */
package com.bradavo.mall.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.utils.AlbumShow;

import java.util.ArrayList;

/**
 * 预览已选图片(extra "imgList"),左右滑动翻页,点击图片关闭
 */
public class ShowImageActivity extends ParentFragmentActivity {

	private ArrayList<String> imgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showimage);
		// Read before initView, because the pager adapter's getCount uses it. A missing extra
		// leaves null, which gives zero pages.
		imgList = getIntent().getStringArrayListExtra("imgList");
		initView();
	}

	@Override
	public void initView() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.showimage_viewpager);
		viewPager.setAdapter(new PagerAdapter() {

			private AlbumShow albumShow = new AlbumShow();

			@Override
			public int getCount() {
				return imgList == null ? 0 : imgList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so a plain
				// identity check matches view to page.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(context);
				// The thumbnail path is null, so AlbumShow decodes the original file, sampled down
				// to about 300 px on its longest side.
				albumShow.disPlayBitmap(context, imageView, null, imgList.get(position));
				imageView.setOnClickListener(ShowImageActivity.this);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Undoes the addView in instantiateItem so the container does not keep pages the
				// pager has dropped.
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void setData() {
	}

	@Override
	public void requestData(boolean isShow) {
	}

	@Override
	public void showFragment(Fragment fragment) {
	}
}
