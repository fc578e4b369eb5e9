/*
 * Shows the invite screen for a logged-in user. It fetches the user's invite data with the stored
 * token, then fills a ViewPager with two pages that share the same InviteCode: a friends page at
 * index 0 and a verify page at index 1. Two text tabs and two indicator views mirror the current
 * page. Tab clicks move the pager, and page swipes restyle the tabs, both through changeBtnState.
 * A user who is not logged in is sent to LoginActivity, and this screen closes.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.invite.InviteCode;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.ui.fragment.InviteFriendsFragment;
import com.bradavo.mall.ui.fragment.InviteVerifyFragment;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class InviteFriendActivity extends ParentFragmentActivity {
	View mNotifyLeft, mNotifyRight;
	TextView mInviteCodeTextView,mInviteFriend;
	ViewPager mViewPager;
	/**
	 * Page list handed to the adapter; the order of the add calls in setData fixes which fragment
	 * sits at index 0 and which at index 1.
	 */
	ArrayList<Fragment> list = new ArrayList<Fragment>();
	InviteVerifyFragment mExchangeFragment;// 我的兑换
	InviteFriendsFragment mFriendsFragment;// 好友奖励

	InviteCode mInviteCode;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_invite_friend);
		// View setup and the request run only for a logged-in user, since the request needs the
		// stored token; otherwise this activity finishes and the login screen opens in its place.
		if(UserMode.getEntity(context).userLogin()){
			initView();
			requestData(true);
		}else{
			Intent intent = new Intent(InviteFriendActivity.this, LoginActivity.class);
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void initView() {
		 titleBackFragment = new TitleBackFragment().newInstance(
		 "邀请好友", "");
		 addTitleFragment(titleBackFragment);
		mViewPager = (ViewPager) findViewById(R.id.invite_viewpager);
		mNotifyLeft = (View) findViewById(R.id.invite_notify_left);
		mNotifyRight = (View) findViewById(R.id.invite_notify_right);
		mInviteFriend = (TextView)findViewById(R.id.invite_friend);
		mInviteFriend.setOnClickListener(this);
		mInviteCodeTextView = (TextView) findViewById(R.id.invite_code);
		mInviteCodeTextView.setOnClickListener(this);
		// The starting tab style matches page 0, the same state changeBtnState(0) produces: left
		// indicator shown, invite_friend in black, invite_code in gray.
		mNotifyLeft.setVisibility(View.VISIBLE);
		mNotifyRight.setVisibility(View.INVISIBLE);
		mInviteCodeTextView.setTextColor(resources
				.getColor(R.color.textgray));
		mInviteFriend.setTextColor(resources
				.getColor(R.color.textblack));
		mViewPager.setOnPageChangeListener(new MyPagerChangeListener());
	}

	@Override
	public void setData() {
		// Result code 1 fills the pager, -20014 closes the screen with no message, and any other
		// code shows the server's info text as a toast.
		if(mInviteCode.getResultcode() == 1){
			mExchangeFragment = new InviteVerifyFragment(mInviteCode);
			mFriendsFragment = new InviteFriendsFragment(mInviteCode);
			// The friends page is added first so it lands at index 0, which the left tab and
			// changeBtnState(0) refer to; the verify page becomes index 1.
			list.add(mFriendsFragment);
			list.add(mExchangeFragment);
			mViewPager.setAdapter(new MyViewPagerAdapter(
					getSupportFragmentManager(), list));
		}else if(mInviteCode.getResultcode() == -20014){
			finish();
		}else{
			TUtils.showToast(context, mInviteCode.getInfo());
		}
	}

	@Override
	public void requestData(boolean isShow) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", UserMode.getEntity(this).getToken());
		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Users&a=InvitationCode", params, isShow,
				new HttpHelp.HttpHelpCallBack() {

					@Override
					public void onSuccess(String result) {
						// A RuntimeException from Gson, such as on malformed JSON, shows a
						// parse-failure toast and returns, so setData never runs on that reply.
						try {
							mInviteCode = gson.fromJson(result,InviteCode.class);
						} catch (RuntimeException e) {
							TUtils.showToast(context, "数据解析失败");
							return;
						}
						// Gson yields null for an empty body, so this check keeps setData from
						// dereferencing a null mInviteCode.
						if (mInviteCode != null) {
							setData();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});

	}

	@Override
	public void showFragment(Fragment fragment) {

	}

	/**
	 * Hides both indicators, then shows one and swaps the text colors. State 0 shows the left
	 * indicator with invite_friend in black; state 1 shows the right one with invite_code in
	 * black. Any other value leaves both indicators hidden and the colors as they were.
	 */
	private void changeBtnState(int state) {
		mNotifyLeft.setVisibility(View.INVISIBLE);
		mNotifyRight.setVisibility(View.INVISIBLE);
		switch (state) {
		case 0:
			mNotifyLeft.setVisibility(View.VISIBLE);
			mNotifyRight.setVisibility(View.INVISIBLE);
			mInviteCodeTextView.setTextColor(resources
					.getColor(R.color.textgray));
			mInviteFriend.setTextColor(resources
					.getColor(R.color.textblack));
			break;
		case 1:
			mNotifyLeft.setVisibility(View.INVISIBLE);
			mNotifyRight.setVisibility(View.VISIBLE);
			mInviteCodeTextView.setTextColor(resources
					.getColor(R.color.textblack));
			mInviteFriend.setTextColor(resources
					.getColor(R.color.textgray));
			break;
		}
	}

	/* 导航" 我的兑换" "好友奖励" */
	@Override
	public void onClick(View v) {
		// Each tab shares a branch with its surrounding layout id; the tab style is set before the
		// page changes, and onPageSelected then applies the same style for that index.
		switch (v.getId()) {
		case R.id.invite_notify_left_linear:
		case R.id.invite_friend:
			changeBtnState(0);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.invite_notify_right_linear:
		case R.id.invite_code:
			changeBtnState(1);
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Serves pages straight from the shared list by index, so getCount follows how many fragments
	 * setData has added.
	 */
	private class MyViewPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> list;

		public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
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
	 * page改变时切换导航状态
	 */
	class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page positions 0 and 1 match the two changeBtnState states, so swiping keeps the
			// tabs in step with the visible page.
			changeBtnState(arg0);
		}

	}
}
