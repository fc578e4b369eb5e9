/*
 * Shows two article lists side by side in one ViewPager, with a title bar above and two tab
 * labels, each with an indicator image. The two pages are IFruitListFragment instances built for
 * types "13" and "14". Tab taps and page swipes both go through changeBtnState, which clears both
 * tabs and then marks the chosen one. This keeps label selection and indicator image in step with
 * the visible page. onCreateView must run initView before setData, because setData sets an adapter
 * on the viewPager that initView looks up.
 */
package com.bradavo.mall.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.ui.common.TitleBackFragment;

import java.util.ArrayList;

public class IFruitFragment extends ChildFragment {
	private ViewPager viewPager;
	private ArrayList<IFruitListFragment> listFragment;
	private IFruitListFragment ifruitTop1, ifruitTop2;
	private TitleBackFragment titleBackFragment;
	
	private TextView top1Text;
	private ImageView top1Img;
	private TextView top2Text;
	private ImageView top2Img;
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.fragment_ifruit, container, false);
	        initView(view);
	        setData();
	        return view;
	    }

	 @Override
	    public void initView(View view) {
		 
		 	// newInstance is called on a throwaway instance, and the fragment it returns is the
		 	// one kept and added as the title bar.
		 	titleBackFragment = new TitleBackFragment().newInstance("", 0, "果果攻略", "", 0,"");
	        addTitleFragment(titleBackFragment);
	        top1Text = (TextView) view.findViewById(R.id.ifruit_top1_text);
	        top2Text = (TextView) view.findViewById(R.id.ifruit_top2_text);
	        top1Img = (ImageView) view.findViewById(R.id.ifruit_top1_img);
	        top2Img = (ImageView) view.findViewById(R.id.ifruit_top2_img);
	        viewPager = (ViewPager) view.findViewById(R.id.ifruit_viewpager);
	        // Swiping to a page updates the tabs just as tapping a tab does.
	        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					changeBtnState(arg0);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
	        
	        // Marks tab one as selected to match the pager's first page, 0. The indicator images
	        // keep whatever visibility the layout gives them until changeBtnState first runs.
	        top1Text.setSelected(true);
	        top2Text.setSelected(false);
	        
	        top1Text.setOnClickListener(this);
	        top2Text.setOnClickListener(this);
	    }
	
	/**
	 * Handles taps on the two tab labels registered in initView. The tab state is set directly,
	 * and then the pager is moved to the same index.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ifruit_top1_text:
				changeBtnState(0);
				viewPager.setCurrentItem(0);
				break;
			case R.id.ifruit_top2_text:
				changeBtnState(1);
				viewPager.setCurrentItem(1);
				break;
		default:
			break;
		}
	}


	@Override
	public void setData() {
		// If setData runs again, the old page list is dropped and a new list with two new
		// fragments is built and handed to a new adapter.
		if(listFragment != null){
			listFragment.clear();
			listFragment = null;
		}
		
		// The boolean becomes the page's isShow argument for its first requestData, so only the
		// first page passes true.
		ifruitTop1 = new IFruitListFragment().newInstance("13", true);
		ifruitTop2 = new IFruitListFragment().newInstance("14",false);
		
		listFragment = new ArrayList<IFruitListFragment>();
		listFragment.add(ifruitTop1);
		listFragment.add(ifruitTop2);
		
		// Uses the child fragment manager because the pages live inside this fragment.
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(getChildFragmentManager(), listFragment);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void requestData(boolean isShow) {
	}
	
	@Override
	public void showFragment(Fragment fragment) {
	}
	
	/**
	 * Clears both tabs first, so exactly one is marked for position 0 or 1. Any other position
	 * leaves both cleared.
	 */
	private void changeBtnState(int position){
		top1Text.setSelected(false);
		top2Text.setSelected(false);
		top1Img.setVisibility(View.INVISIBLE);
		top2Img.setVisibility(View.INVISIBLE);
		
		switch (position) {
			case 0:
				top1Text.setSelected(true);
				top1Img.setVisibility(View.VISIBLE);
				break;
			case 1:
				top2Text.setSelected(true);
				top2Img.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Serves pages by index straight from the list it was given, so the page count is the list
	 * size, two here.
	 */
	private class MyViewPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<IFruitListFragment> list;
		public MyViewPagerAdapter(FragmentManager fm,ArrayList<IFruitListFragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
