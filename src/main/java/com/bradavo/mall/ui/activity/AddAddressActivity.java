/*
 * Lets the user enter a delivery address, or edit an existing one, and posts it to the address
 * endpoint. onCreate finds the views, reads the launching Intent, and then calls setData. setData
 * builds the area choices from the "zoning" JSON extra and, when the Intent flags equal 7, fills
 * the form from a passed UserAddress. Picking an area in the popup stores its code in
 * provinceCoseString, which requestData sends as "area", while the toggle keeps isDefault at "1"
 * or "0". onClick checks the fields in order before requestData, and the server's result code
 * decides whether the activity finishes with RESULT_OK, finishes with -2, or stays open with a
 * toast.
 */
package com.bradavo.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.addr.ProvinceCode;
import com.bradavo.mall.model.addr.UserAddress;
import com.bradavo.mall.model.user.IndustryEducationInfo;
import com.bradavo.mall.model.user.UserInfo;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.widget.ClearEditText;
import com.bradavo.mall.widget.PopWindowListview;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加收货地址
 * 
 */
public class AddAddressActivity extends ParentFragmentActivity {

	ClearEditText mName;
	ClearEditText mPhone;
	ClearEditText mAddress;
	ClearEditText mZip;
	TextView mProvince;
	String mProvinceID;
	Button mSubmitButton;
	ToggleButton mToggleButton;

	/**
	 * Sent as the "default" parameter; it starts at "0" and follows the toggle.
	 */
	String isDefault = "0";

	/**
	 * Area code sent as "area". It is set only from the edited address or from a popup choice, and
	 * submit checks only the displayed text, never this field.
	 */
	String provinceCoseString;
	/**
	 * Sent as address_id, and only in edit mode.
	 */
	String mAddressID = null;
	Intent intent;
	SharedPreferences preferences;
	List<ProvinceCode> addrAreas;
	PopWindowListview popWindowListview;

	UserAddress mUserAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		// Order matters: initView must create the views first, and intent, addrAreas and
		// preferences must all be set before setData reads them.
		initView();
		intent = getIntent();
		addrAreas = new ArrayList<ProvinceCode>();
		// Maps an area code to its display name. setData uses it to show the edited address's
		// area, and a missing key shows empty text, which then fails the area check on submit.
		preferences = getSharedPreferences("provinceAddress", Activity.MODE_PRIVATE);
		setData();
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newInstance("新增地址", "");
		addTitleFragment(titleBackFragment);

		mSubmitButton = (Button) findViewById(R.id.address_submit);
		mSubmitButton.setOnClickListener(this);

		mName = (ClearEditText) findViewById(R.id.add_name);
		mPhone = (ClearEditText) findViewById(R.id.add_phone);
		mProvince = (TextView) findViewById(R.id.add_province);
		mProvince.setOnClickListener(this);

		mAddress = (ClearEditText) findViewById(R.id.add_address);
		mZip = (ClearEditText) findViewById(R.id.add_zip);
		mToggleButton = (ToggleButton) findViewById(R.id.toggle_button);
		mToggleButton.setOnCheckedChangeListener(new MyCheckedChangeListener());

	}

	class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			System.out.println(isChecked);
			if (isChecked) {
				isDefault = "1";
			} else {
				isDefault = "0";
			}

		}

	}

	@Override
	public void setData() {
		String zoning = intent.getStringExtra("zoning");

		// If the "zoning" extra is absent, Gson returns null and addrAreas stays empty, so the
		// popup offers no choices.
		IndustryEducationInfo education = gson.fromJson(zoning, IndustryEducationInfo.class);
		if (education != null) {
			if (education.getZoning() != null) {
				// Each map entry becomes one ProvinceCode with the key as the code and the value
				// as the name, listed in the map's iteration order.
				for (String key : education.getZoning().keySet()) {
					ProvinceCode code = new ProvinceCode();
					code.setCode(key);
					code.setName((String) education.getZoning().get(key));
					addrAreas.add(code);
				}
			}
		}

		// The flags are compared as whole values, so 7 selects edit mode, 6 selects add mode, and
		// any other value matches neither branch.
		if (intent.getFlags() == 7) {
			titleBackFragment = new TitleBackFragment().newInstance("修改地址", "");
			addTitleFragment(titleBackFragment);
			// Edit mode requires an "address" extra that holds a UserAddress.
			mUserAddress = (UserAddress) intent.getExtras().get("address");
			mName.setText(mUserAddress.getConsignee());
			mPhone.setText(mUserAddress.getPhone());
			mProvinceID = mUserAddress.getProvince();
			mAddress.setText(mUserAddress.getAddress());
			mProvince.setText(preferences.getString(mUserAddress.getArea(), ""));
			provinceCoseString = mUserAddress.getArea();
			mZip.setText(mUserAddress.getZip());
			mAddressID = mUserAddress.getAddressId();
			// Only "1" turns the toggle on, and that change fires MyCheckedChangeListener, which
			// sets isDefault to "1".
			if ("1".equals(mUserAddress.getIsDefault())) {
				mToggleButton.setChecked(true);
			}
		} else if (intent.getFlags() == 6) {
			titleBackFragment = new TitleBackFragment().newInstance("新增地址", "");
			addTitleFragment(titleBackFragment);
		}

		popWindowListview = new PopWindowListview(context, addrAreas);
		popWindowListview.setOnPopwindowListviewBackListenet(new PopWindowListview.PopListview() {
			@Override
			public void onSelectItem(int id) {
				mProvince.setText(addrAreas.get(id).getName());
				provinceCoseString = addrAreas.get(id).getCode();
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_province:
			popWindowListview.showAsDropDown(mName);
			break;
		case R.id.address_submit:
			// Checks run in order, and the first failure shows its toast and stops. For example,
			// an empty name hides every later message, and the zip code is never checked.
			if (TextUtils.isEmpty(mName.getText().toString().trim())) {
				TUtils.showToast(context, "收货人不能为空");
			} else if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
				TUtils.showToast(context, "手机号不能为空");
			} else if (!TUtils.checkMoblie(mPhone.getText().toString().trim())) {
				TUtils.showToast(context, "请输入正确的手机号");
			}else if (TextUtils.isEmpty(mProvince.getText().toString().trim())) {
				TUtils.showToast(context, "省市地址不能为空");
			} else if (TextUtils.isEmpty(mAddress.getText().toString().trim())) {
				TUtils.showToast(context, "详细地址不能为空");
			}else {
				requestData(false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void requestData(boolean isShow) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", UserMode.getEntity(context).getToken());
		params.addBodyParameter("uid", UserMode.getEntity(context).getUserId());
		params.addBodyParameter("consignee", mName.getText().toString());
		params.addBodyParameter("phone", mPhone.getText().toString());
		// Country, city and province are fixed values for every request, so only area reflects the
		// user's choice.
		params.addBodyParameter("country", "86");
		params.addBodyParameter("city", "500000");
		params.addBodyParameter("province", "500000");
		params.addBodyParameter("area", provinceCoseString);
		params.addBodyParameter("address", mAddress.getText().toString());
		params.addBodyParameter("zip", mZip.getText().toString());
		params.addBodyParameter("default", isDefault);

		if (intent.getFlags() == 7) {
			params.addBodyParameter("address_id", mAddressID);
		}
		httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/address", params, isShow, new HttpHelp.HttpHelpCallBack() {
			@Override
			public void onSuccess(String result) {
				UserInfo userInfo = null;
				// If parsing fails, a toast appears and userInfo stays null, so none of the
				// branches below run.
				try {
					userInfo = gson.fromJson(result, UserInfo.class);
				} catch (RuntimeException e1) {
					e1.printStackTrace();
					TUtils.showToast(context, "提交失败");
				}
				// "0" finishes with RESULT_OK, "-20014" finishes with result -2 and no toast, and
				// any other code shows the server's desp and leaves the form open.
				if (userInfo != null && "0".equals(userInfo.getResultcode())) {
					if (intent.getFlags() == 7) {
						TUtils.showToast(context, "修改成功");
					} else {
						TUtils.showToast(context, "添加成功");
					}
					Intent intent = new Intent();
					AddAddressActivity.this.setResult(RESULT_OK, intent);
					AddAddressActivity.this.finish();
				} else if (userInfo != null && "-20014".equals(userInfo.getResultcode())) {
					AddAddressActivity.this.setResult(-2);
					AddAddressActivity.this.finish();
				}else if (userInfo != null) {
					TUtils.showToast(context, userInfo.getDesp());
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

}
