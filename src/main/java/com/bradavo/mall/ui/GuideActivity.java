/*
 * Shows a swipeable intro of three full-screen images with a row of indicator dots, then hands off
 * to HomeActivity. onCreate records the guide flag in shared preferences, builds one inflated page
 * and one dot per entry of imgPath, and attaches the adapter and a page listener. The listener
 * keeps pagerPos and the dots in step with the selected page, and a page tap opens HomeActivity
 * only when pagerPos is the last page, forwarding the incoming msg extra.
 */
package com.bradavo.mall.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.utils.TUtils;

import java.util.ArrayList;

public class GuideActivity extends Activity {
	private String msg;
	private ArrayList<View> pagerViews;
	private ArrayList<ImageView> pagerFlagViews;
	private LinearLayout pagerFlagLayout;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	/**
	 * Its length sets both the page count and the dot count; the last entry's page is the one that
	 * shows the enter image.
	 */
	private int[] imgPath = {R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
	/**
	 * Written by onPageSelected and read by each page's click listener; starts at 0 to match the
	 * first highlighted dot.
	 */
	private int pagerPos=0;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		msg=getIntent().getStringExtra("msg");
		initView();
		initViewPager();
		setData();
	}
	
	private void initView() {
		// Stores isGoToGuide as false through the editor for isGoToGuideFile; commit writes
		// synchronously before the views are looked up.
		SharedPreferences.Editor preferences = TUtils.saveData(GuideActivity.this, "isGoToGuideFile");
		preferences.putBoolean("isGoToGuide", false);
		preferences.commit();
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		pagerFlagLayout = (LinearLayout) findViewById(R.id.guide_pagerflag);
		Config.bigData(new Handler(),Config.getVersion(this),Config.getVersion(this),"ida_tencent","ida_tencent");
	}

	private void initViewPager() {
		if (pagerViews != null)
			pagerViews.clear();
		if (pagerFlagViews != null)
			pagerFlagViews.clear();
		pagerViews = new ArrayList<View>();
		pagerFlagViews = new ArrayList<ImageView>();

		for (int i = 0; i < imgPath.length; i++) {
			View view = LayoutInflater.from(GuideActivity.this).inflate(
					R.layout.guide_view, null);
			ImageView imgBg = (ImageView) view
					.findViewById(R.id.guide_img);
			ImageView imgInto = (ImageView) view
					.findViewById(R.id.guide_into);

			// With three images only index 2 shows the enter image; earlier pages hide it with
			// GONE.
			if (i == imgPath.length - 1)
				imgInto.setVisibility(View.VISIBLE);
			else
				imgInto.setVisibility(View.GONE);
			imgBg.setImageResource(imgPath[i]);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every page gets this listener, but it acts only on the last page, e.g.
					// pagerPos 2 of 3; taps on pages 0 and 1 do nothing.
					if(pagerPos==pagerViews.size()-1){
						Intent intent2 = new Intent(GuideActivity.this, HomeActivity.class);
						intent2.putExtra("animation_key", "1");
						intent2.putExtra("msg", msg);
						startActivity(intent2);
						// Finishing removes the guide from the back stack, so Back from
						// HomeActivity does not return here.
						finish();
					}
				}
			});

			pagerViews.add(view);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so the gap between dots is 10 px regardless of screen
			// density.
			params.setMargins(10, 0, 0, 0);
			ImageView childView = new ImageView(GuideActivity.this);
			childView.setLayoutParams(params);
			if (i == 0)
				childView.setImageResource(R.drawable.mark_fouse);
			else
				childView.setImageResource(R.drawable.mark);
			pagerFlagViews.add(childView);
			pagerFlagLayout.addView(childView);
		}

		adapter = new ViewPagerAdapter(pagerViews);
		viewPager.setAdapter(adapter);
		// The listener must be created after adapter is assigned, because its field initializers
		// call adapter.getCount().
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private class ViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> mListViews;

		public ViewPagerAdapter(ArrayList<View> mListViews) {
			this.mListViews = mListViews;

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));

		}

		/**
		 * Adds the prebuilt page view and returns that same view as the page key, which
		 * isViewFromObject compares by identity; destroyItem removes it by position.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private float pageWidth = getWindowManager().getDefaultDisplay().getWidth();
		private float pageAllWidth = pageWidth * adapter.getCount();
		private int startColor;
		private int endColor;

		public MyPageChangeListener() {

		}

		@Override
		public void onPageSelected(int position) {
			// Resets every dot and then highlights only the selected one, so exactly one dot is
			// focused.
			for (int i = 0; i < pagerFlagViews.size(); i++) {

				pagerFlagViews.get(i).setImageResource(R.drawable.mark);
			}
			pagerFlagViews.get(position).setImageResource(R.drawable.mark_fouse);
			pagerPos=position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			float offset = (position * pageWidth + positionOffsetPixels) / pageAllWidth;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	private void setData() {
		
	}
}
