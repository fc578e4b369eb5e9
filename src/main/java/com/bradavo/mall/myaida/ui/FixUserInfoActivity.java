/*
 * Reuses the WriteUserInfoActivity form and submit flow for editing. After the parent builds the
 * form, this class sets the edit title and fills the fields from the stored UserMode.
 */
package com.bradavo.mall.myaida.ui;

import android.os.Bundle;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;

/**
 * 修改个人资料：与完善资料同一表单，填入当前资料
 */
public class FixUserInfoActivity extends WriteUserInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleTextView.setText(R.string.user_info_fix_title);
		UserMode user = UserMode.getEntity(this);
		mNickEditText.setText(user.nick);
		mBirthdayEditText.setText(user.birthday);
		mEmailEditText.setText(user.email);
		// A sex value of "1" checks female; any other value, null included, checks male.
		mSexRadioGroup.check("1".equals(user.sex) ? R.id.sex_female : R.id.sex_male);
	}
}
