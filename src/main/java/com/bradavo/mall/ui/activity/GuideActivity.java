/*
 * First-run guide that shows three full-screen images in a ViewPager, with a row of dot indicators
 * below. On creation it calls DataCleanManager.cleanApplicationData, stores guideFlag as false,
 * then builds one page view and one dot for each image. MyPageChangeListener keeps pagerPos and
 * the highlighted dot in step with the current page. A tap on a page opens MainActivity and closes
 * the guide only when pagerPos is the last index.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.utils.DataCleanManager;
import com.bradavo.mall.utils.TUtils;

import java.util.ArrayList;

public class GuideActivity extends ParentFragmentActivity {
    /**
     * Drawable ids, one per page; its length sets both the page count and the dot count.
     */
    private int[] imgPath;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private ArrayList<View> pagerViews;
    private LinearLayout pagerFlagLayout;
    private ArrayList<ImageView> pagerFlagViews;
    /**
     * Index of the selected page, updated only in onPageSelected; it starts at 0 to match the
     * initially highlighted dot.
     */
    private int pagerPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and before initView writes guideFlag, so the flag is written
        // after this cleanup call.
        DataCleanManager.cleanApplicationData(context);
        setContentView(R.layout.activity_guide);
        initView();
        initViewPager();
    }

    @Override
    public void initView() {
        imgPath = new int[]{
                R.drawable.logo_1, R.drawable.logo_2,
                R.drawable.logo_3};
        // Writes guideFlag = false through the editor from TUtils.saveData, and commit stores it
        // synchronously before the pager is built.
        SharedPreferences.Editor editor = TUtils.saveData(this, "guideFlag");
        editor.putBoolean("guideFlag", false);
        editor.commit();
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        pagerFlagLayout = (LinearLayout) findViewById(R.id.guide_pagerflag);
    }

    private void initViewPager() {
        // Clearing before replacing the lists lets this method run again without keeping
        // references to the old views.
        if (pagerViews != null) {
            pagerViews.clear();
        }
        if (pagerFlagViews != null) {
            pagerFlagViews.clear();
        }
        pagerViews = new ArrayList<View>();
        pagerFlagViews = new ArrayList<ImageView>();

        for (int i = 0; i < imgPath.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_guide,
                    null);
            ImageView imgBg = (ImageView) view.findViewById(R.id.guide_img);
            imgBg.setImageResource(imgPath[i]);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Taps on earlier pages are ignored; with three images only a tap while
                    // pagerPos is 2 moves on, and finish keeps the back button from returning to
                    // the guide.
                    if (pagerPos == pagerViews.size() - 1) {
                        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            pagerViews.add(view);

            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10px left margin spaces the dots apart in the indicator row.
            mParams.setMargins(10, 0, 0, 0);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(mParams);
            // Dot 0 starts highlighted because the pager opens on page 0.
            if (i == 0) {
                imageView.setImageResource(R.drawable.feature_point_cur);
            } else {
                imageView.setImageResource(R.drawable.feature_point);
            }
            pagerFlagViews.add(imageView);
            pagerFlagLayout.addView(imageView);
        }
        adapter = new ViewPagerAdapter(pagerViews);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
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

    /**
     * Adapter over a fixed list of prebuilt views; each page's view doubles as its key object, so
     * isViewFromObject is a plain identity check.
     */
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
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private int startColor;
        private int endColor;
        /**
         * Fields are set when the listener is constructed, so it must be created after adapter
         * exists, since pageAllWidth reads adapter.getCount().
         */
        private float pageWidth = getWindowManager().getDefaultDisplay()
                .getWidth();
        private float pageAllWidth = pageWidth * adapter.getCount();

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Fraction of the whole page strip scrolled; for example, page 1 plus 540px on a
            // 1080px screen with 3 pages gives (1080 + 540) / 3240 = 0.5.
            float index = (position * pageWidth + positionOffsetPixels)
                    / pageAllWidth;
        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is reset first and then the selected one highlighted, so exactly one dot
            // is marked at a time.
            for (int i = 0; i < pagerFlagViews.size(); i++) {
                pagerFlagViews.get(i).setImageResource(R.drawable.feature_point);
            }
            pagerFlagViews.get(position).setImageResource(
                    R.drawable.feature_point_cur);
            pagerPos = position;

        }
    }
}
