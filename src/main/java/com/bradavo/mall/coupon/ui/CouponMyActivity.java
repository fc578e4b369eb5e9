/*
 * Shows the user's coupons as two swipeable pages: page 0 is a ConponListFragment built with type
 * 1 (bound) and page 1 one built with type 3 (used). Both are kept in a fixed list that backs a
 * FragmentStatePagerAdapter. Tapping a header tab only moves the pager, and the page-change
 * listener then recolours the tabs and switches their underlines, so tab styling follows the pager
 * rather than the click. The binding button opens CouponBindingActivity for a result, and a
 * RESULT_OK reply sends the pager back to page 0 and reloads the bound list.
 */
package com.bradavo.mall.coupon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.widget.PopWindowPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卡券
 */
public class CouponMyActivity extends ParentFragmentActivity {
	private ViewPager viewPage;
	private ConponListFragment couponUnuseFragment;
	private ConponListFragment couponUsedFragment;
	private TitleBackFragment titleBackFragment;
	private LinearLayout useLayout;
	private LinearLayout unUseLayout;
	private TextView unUseText;
	private TextView unUseLine;
	private TextView useText;
	private TextView useLine;
	private Button bindingBtn;
	/**
	 * Type codes passed to ConponListFragment.instance; UNUSECOUPON also serves as the request
	 * code when the binding screen is launched.
	 */
	private static final int USECOUPON = 3; //已使用
	private static final int UNUSECOUPON = 1; //已绑定
	/**
	 * Created in initView; the title's right button drops it down below the title container, so a
	 * tap before initView finishes would find it null.
	 */
	private PopWindowPhoto popWindow;
	/**
	 * Insertion order fixes the pager indexes: 0 is the bound list and 1 the used list, which
	 * onClick and onPageSelected both rely on.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must follow setContentView because every findViewById it makes looks inside
		// this layout.
		setContentView(R.layout.activity_coupon_my);
		initView();
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newInstance("我的卡券", "使用说明", -1, -1, R.drawable.common_orange_white_circle_bg, "");
		addTitleFragment(titleBackFragment);
		titleBackFragment.setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() {
			
			@Override
			public void onClikRight() {
				popWindow.showAsDropDown(findViewById(R.id.title_fragment_content));
				
			}
			
			@Override
			public void onClikMiddle() {

			}
			
			@Override
			public void onClikLeft() {

			}
		});
		viewPage = (ViewPager) findViewById(R.id.coupon_viewpage);
		useLayout = (LinearLayout) findViewById(R.id.coupon_my_use_layout);
		unUseLayout = (LinearLayout) findViewById(R.id.coupon_my_unuse_layout);
		unUseText = (TextView) findViewById(R.id.coupon_my_unuse_Text);
		unUseLine = (TextView) findViewById(R.id.coupon_my_unuse_line);
		useText = (TextView) findViewById(R.id.coupon_my_use_Text);
		useLine = (TextView) findViewById(R.id.coupon_my_use_line);
		bindingBtn = (Button) findViewById(R.id.coupon_my_binding_btn);
		popWindow = new PopWindowPhoto(context);
		// This activity handles all three clicks itself, and onClick tells them apart by view id.
		bindingBtn.setOnClickListener(this);
		useLayout.setOnClickListener(this);
		unUseLayout.setOnClickListener(this);

		 couponUnuseFragment = new ConponListFragment().instance(UNUSECOUPON);
		 couponUsedFragment = new ConponListFragment().instance(USECOUPON);
		fragments.add(couponUnuseFragment);
		fragments.add(couponUsedFragment);
		
		// The state adapter may drop and re-request pages, but getItem always hands back the same
		// two instances held in the list.
		viewPage.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			public Fragment getItem(int i) {
				return fragments.get(i);
			}

			public int getCount() {
				return fragments.size();
			}
		});
		viewPage.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so selecting the first page at
		// start-up does not pass through onPageSelected.
		viewPage.setOnPageChangeListener(new LocalOnPageChangeListener());
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 已绑定
		case R.id.coupon_my_unuse_layout:
			viewPage.setCurrentItem(0);
			break;
		// 已使用
		case R.id.coupon_my_use_layout:
			viewPage.setCurrentItem(1);
			break;
		case R.id.coupon_my_binding_btn:
			if (v == bindingBtn) {
				intent = new Intent(context, CouponBindingActivity.class);
				// The request code is not checked in onActivityResult, which reacts to the result
				// code alone.
				startActivityForResult(intent, UNUSECOUPON);
			}
			break;
		default:
			break;
		}
	}
	
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reply, from whatever this activity launched, jumps to page 0 and refreshes
        // the bound list; other result codes do nothing.
        switch (resultCode) {
            case RESULT_OK:
            	if (viewPage!=null) {
                	viewPage.setCurrentItem(0);
				}
            	if (couponUnuseFragment!=null) {
            		couponUnuseFragment.refreshDate();
				}
                break;
        }
    }
	@Override
	public void showFragment(Fragment fragment) {

	}

	/**
	 * The used count comes first in the arguments but labels the second tab, e.g.
	 * setCouponNum("2","5") shows 已绑定(5) and 已使用(2).
	 */
	public void setCouponNum(String usedata, String unusedata) {
		unUseText.setText("已绑定("+unusedata+")");
		useText.setText("已使用("+usedata+")");
	}
	
	@Override
	public void setData() {

	}

	@Override
	public void requestData(boolean isShow) {

	}
	private class LocalOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Page 0 makes the bound tab orange with a visible line and turns the used tab black with
		 * its line hidden; page 1 does the reverse, and other indexes change nothing.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				unUseLine.setVisibility(View.VISIBLE);
				unUseText.setTextColor(getResources().getColor(R.color.orange));
				useLine.setVisibility(View.INVISIBLE);
				useText.setTextColor(getResources().getColor(R.color.black));

				break;
			case 1:
				useLine.setVisibility(View.VISIBLE);
				useText.setTextColor(getResources().getColor(R.color.orange));
				unUseLine.setVisibility(View.INVISIBLE);
				unUseText.setTextColor(getResources().getColor(R.color.black));

				break;

			default:
				break;
			}
		}
	}
}
