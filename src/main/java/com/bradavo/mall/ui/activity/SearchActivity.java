/*
 * Hosts the search flow in one container. The initial search fragment is added at start, and each
 * non-empty search adds a new result fragment on top of it. Every fragment goes onto the back
 * stack, so both the top back button and the hardware back key step back through earlier searches,
 * and they close the screen once only the first fragment is left.
 */
package com.bradavo.mall.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bradavo.mall.model.home.HomeData;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.fragment.SearchInitFragment;
import com.bradavo.mall.ui.fragment.SearchResultFragment;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.widget.ClearEditText;

/**
 * <p>描述：搜索界面</p>
 */
public class SearchActivity extends ParentFragmentActivity {
	ClearEditText mClearEdit;
	FrameLayout mFragment;
	private String mSearchString;
	protected HomeData allData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		setData();
	}

	@Override
	public void initView() {
		mFragment = (FrameLayout) findViewById(R.id.search_fragment);
		mClearEdit = (ClearEditText) findViewById(R.id.clear_edit);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.search_top_back).setOnClickListener(this);
	}

	@Override
	public void setData() {
		SearchInitFragment fragment = new SearchInitFragment();
		showFragment(fragment);
	}

	@Override
	public void requestData(boolean isShow) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// The trimmed text is used only for the emptiness check; the result fragment gets the
			// untrimmed text, so "  shoes " is searched with its spaces.
			mSearchString = mClearEdit.getText().toString().trim();
			if (TextUtils.isEmpty(mSearchString)) {
				TUtils.showToast(context, "搜索内容不能为空");
				break;
			}
			SearchResultFragment searchResultFragment = new SearchResultFragment(
					mClearEdit.getText().toString());
			showFragment(searchResultFragment);
			// Hides the soft keyboard once the results fragment is shown.
			TUtils.showOrHideInput(context, mClearEdit, false);
			break;

		case R.id.search_top_back:
			popStack();
			break;
		default:
			break;
		}
		// Forwarded to the base class for every clicked id, including after an empty-search toast.
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is always consumed here so that it follows the fragment back stack instead
		// of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			popStack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void popStack() {
		// The initial fragment is itself a back stack entry, so a count of 1 means only it
		// remains; popping it would leave an empty container, so the screen finishes instead. E.g.
		// after two searches the count is 3, and back pops to the previous results.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public void showFragment(Fragment fragment) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		// add rather than replace keeps earlier fragments in the container under the new one, and
		// addToBackStack lets popBackStack remove it again.
		mFragmentTransaction.add(R.id.search_fragment, fragment);
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();
	}
}
