/*
 * Shows the about screen: a title bar over the app's version name, with "V" in front. The version
 * comes from TUtils.getVersionName.
 */
package com.bradavo.mall.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.TUtils;

/**
 * 关于:显示当前版本
 */
public class AboutActivity extends ParentFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// initView has to run after setContentView, because it looks up views in activity_about
		// and adds the title fragment.
		initView();
	}

	@Override
	public void initView() {
		// This overload gives an empty right text, a default left icon and no right icon. In
		// TitleBackFragment that means a back arrow on the left and a right area that is hidden
		// but keeps its space.
		titleBackFragment = new TitleBackFragment().newInstance(resources.getString(R.string.set_about), "");
		addTitleFragment(titleBackFragment);
		((TextView) findViewById(R.id.about_version)).setText("V" + TUtils.getVersionName(context));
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
