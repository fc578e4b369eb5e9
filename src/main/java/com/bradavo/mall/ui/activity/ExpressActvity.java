/*
 * Builds a two-tab screen, "wait" and "get", backed by a ViewPager holding two ExpressFragment
 * pages. A tab-text click and a page swipe both go through changeBtnState, so the selected text
 * and its indicator image follow the current page. initView must run before setData because
 * setData puts the adapter on the viewPager that initView binds. Page order in listFragment (wait
 * at 0, get at 1) must match the indexes used in onClick and changeBtnState.
 */
package com.bradavo.mall.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.ui.fragment.ExpressFragment;

import java.util.ArrayList;

/** 我的快递 **/
public class ExpressActvity extends ParentFragmentActivity {
	private TextView waitText, getText;
	private ImageView waitImg, getImg;
	private ViewPager viewPager;
	private ArrayList<ExpressFragment> listFragment;
	private ExpressFragment expressWait, expressGet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);
		initView();
		setData();
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newInstance("我的快递", "");
		addTitleFragment(titleBackFragment);
		waitText = (TextView) findViewById(R.id.express_wait_text);
		getText = (TextView) findViewById(R.id.express_get_text);
		waitImg = (ImageView) findViewById(R.id.express_wait_img);
		getImg = (ImageView) findViewById(R.id.express_get_img);
		viewPager = (ViewPager) findViewById(R.id.express_viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {//页面选择
				System.out.println("滚动："+position);
				// Keeps the tab highlight in step when the user swipes instead of tapping a tab.
				changeBtnState(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Matches page 0, which the pager shows first; the indicator images are not changed until
		// the first changeBtnState call.
		waitText.setSelected(true);
		getText.setSelected(false);
		waitText.setOnClickListener(this);
		getText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.express_wait_text:
			changeBtnState(0);
			// setCurrentItem also fires onPageSelected when the page actually changes, so
			// changeBtnState can run twice with the same index, which gives the same result.
			viewPager.setCurrentItem(0);// 跳转到对应的界面
			break;
		case R.id.express_get_text:
			changeBtnState(1);
			viewPager.setCurrentItem(1);// 跳转到对应的界面
			break;

		default:
			break;
		}
	}

	@Override
	public void setData() {
		// If setData runs again, the previous fragment list is dropped and a new adapter is built.
		if (listFragment != null) {
			listFragment.clear();
			listFragment = null;
		}
		// Both pages are built the same way with an empty argument; they differ only by their slot
		// in the list.
		expressWait = new ExpressFragment().newInstance("");
		expressGet = new ExpressFragment().newInstance("");
		listFragment = new ArrayList<ExpressFragment>();
		listFragment.add(expressWait);
		listFragment.add(expressGet);
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), listFragment));
	}

	@Override
	public void requestData(boolean isShow) {

	}

	@Override
	public void showFragment(Fragment fragment) {

	}

	/**
	 * Serves pages straight from the list it is given, so getCount is 2 here.
	 */
	private class MyViewPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<ExpressFragment> list;

		public MyViewPagerAdapter(FragmentManager fm, ArrayList<ExpressFragment> list) {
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

	/**
	 * Resets both tabs first, then highlights only the one chosen. An index other than 0 or 1
	 * leaves both tabs unselected with both images invisible.
	 */
	private void changeBtnState(int index) {
		waitText.setSelected(false);
		getText.setSelected(false);
		waitImg.setVisibility(View.INVISIBLE);
		getImg.setVisibility(View.INVISIBLE);
		switch (index) {
		case 0:
			waitText.setSelected(true);
			waitImg.setVisibility(View.VISIBLE);
			break;
		case 1:
			getText.setSelected(true);
			getImg.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
}
