/*
 * Banner view that wraps a ViewPager and a row of page dots. XML attributes set the interval and
 * switch autoplay and dots on or off. setDatas installs a new AutoAdAdapter and rebuilds the dots.
 * startPlay and stopPlay post or remove a self-reposting runnable on the main-thread handler, and
 * isStart keeps a second start from doubling the pace.
 */
package com.bradavo.mall.support.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradavo.mall.ui.R;

import java.util.ArrayList;

/**
 * 说明:自动轮播的广告图,带页码圆点
 */
public class AutoAdView extends FrameLayout {

	/** 是否正在轮播 */
	public boolean isStart = false;

	private ViewPager viewPager;
	private LinearLayout dotsLayout;
	private int intervalTime;
	private boolean isEnableAutoPlay;
	private boolean isEnableDots;
	private ArrayList<String> urls = new ArrayList<String>();
	private AutoAdAdapter.PagerOnClick pagerOnClick;
	private Handler handler = new Handler();

	/**
	 * Advances one page and wraps. With 3 URLs on page 2, (2 + 1) % 3 = 0 returns to the first
	 * page. With zero or one URL, nothing moves, but the timer keeps reposting.
	 */
	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			if (urls.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % urls.size());
			}
			// Reposts itself, so paging continues until stopPlay removes the callback.
			handler.postDelayed(this, intervalTime);
		}
	};

	public AutoAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoAdView);
		// The interval is in milliseconds and defaults to 4000. Autoplay and dots default to
		// enabled.
		intervalTime = a.getInt(R.styleable.AutoAdView_intervalTime, 4000);
		isEnableAutoPlay = a.getBoolean(R.styleable.AutoAdView_isEnableAutoPlay, true);
		isEnableDots = a.getBoolean(R.styleable.AutoAdView_isEnableDots, true);
		a.recycle();
		LayoutInflater.from(context).inflate(R.layout.view_ad_mod, this);
		viewPager = (ViewPager) findViewById(R.id.vai_viewpager);
		dotsLayout = (LinearLayout) findViewById(R.id.va_dots);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the highlighted dot in step with both swipes and timed page changes.
				showDot(position);
			}
		});
	}

	public void setPagerOnClick(AutoAdAdapter.PagerOnClick pagerOnClick) {
		// The listener is captured when setDatas builds the adapter, so it must be set before
		// setDatas to take effect.
		this.pagerOnClick = pagerOnClick;
	}

	public void setDatas(ArrayList<String> urls) {
		this.urls = urls;
		// A fresh adapter starts on page 0, which is why the first dot is highlighted below.
		viewPager.setAdapter(new AutoAdAdapter(getContext(), urls, pagerOnClick));
		// Old dots are cleared even when dots are disabled, so a list that disables them shows
		// none.
		dotsLayout.removeAllViews();
		if (isEnableDots) {
			for (int i = 0; i < urls.size(); i++) {
				ImageView dot = new ImageView(getContext());
				dot.setPadding(5, 0, 5, 0);
				dotsLayout.addView(dot);
			}
		}
		// The dot for page 0 is highlighted directly, because the first page may not trigger
		// onPageSelected.
		showDot(0);
	}

	public void startPlay() {
		// The isStart guard stops a second startPlay from posting a second runnable, which would
		// halve the interval.
		if (isEnableAutoPlay && !isStart) {
			isStart = true;
			handler.postDelayed(playRunnable, intervalTime);
		}
	}

	public void stopPlay() {
		isStart = false;
		// Removes any pending tick, so no page change happens after this call.
		handler.removeCallbacks(playRunnable);
	}

	private void showDot(int position) {
		for (int i = 0; i < dotsLayout.getChildCount(); i++) {
			((ImageView) dotsLayout.getChildAt(i)).setImageResource(
					i == position ? R.drawable.feature_point_cur : R.drawable.feature_point);
		}
		// The row is hidden when there are one or no dots, and also when dots are disabled, since
		// then no dots exist.
		dotsLayout.setVisibility(dotsLayout.getChildCount() > 1 ? View.VISIBLE : View.GONE);
	}

}
