/*
 * Handles password login by phone number. The password is MD5-hashed before it is posted, and a
 * successful reply's token goes through UpdateToken before the user data is saved and the screen
 * closes with RESULT_OK. Opening the screen first clears MainActivity's data and the stored user
 * data. Registration, captcha login and password recovery open as sub-screens; when registration
 * or captcha login returns RESULT_OK, this screen passes RESULT_OK on and closes as well.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.addr.AddressDefaultInfo;
import com.bradavo.mall.model.user.UserInfo;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.DefaultAddressUitl;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.UpdateToken;
import com.bradavo.mall.widget.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

public class LoginActivity extends ParentFragmentActivity implements
		View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the three sub-screens apart.
	 */
	final int REQUEST_REGIST = 1;// 请求注册，成功则关闭当前页
	final int REQUEST_LOGINQUICK = 2;// 请求验证码登陆，成功则关闭当前页
	final int REQUEST_FORGETPWD = 3;// 请求找回密码

	ClearEditText mPhone, mPwd;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// Both MainActivity's and UserMode's cached data are cleared on every open of this screen,
		// before any login is attempted.
		MainActivity.clearData();
		UserMode.getEntity(context).clearData(context);
		setContentView(R.layout.activity_login);
		initView();
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newInstance(resources
				.getString(R.string.login_title), "");
		addTitleFragment(titleBackFragment);
		mPhone = (ClearEditText) findViewById(R.id.username);
		mPwd = (ClearEditText) findViewById(R.id.password);

	}
	

	/**
	 * 登陆请求
	 */
	@Override
	public void requestData(boolean isShow) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", mPhone.getText().toString());
		params.addBodyParameter("captcha", "");
		// The password is sent only as its MD5 hash; LoginQuickActivity posts to the same endpoint
		// with a captcha instead.
		params.addBodyParameter("password", HttpHelp.MD5(mPwd.getText()
				.toString()));
		httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/login",
				params, isShow, new HttpHelp.HttpHelpCallBack() {

					@Override
					public void onSuccess(String result) {
						final UserInfo userInfo = gson.fromJson(result,
								UserInfo.class);
						// The string "0" as the result code means success. Any other code shows
						// the server's desp text, and a null parse result shows nothing.
						if (userInfo != null
								&& "0".equals(userInfo.getResultcode())) {// 成功
							// The session is saved only after UpdateToken succeeds with the new
							// token; on failure or error, a failure toast appears and nothing is
							// stored.
							new UpdateToken(context,new UpdateToken.UpdateTokenCallBack() {
								
								@Override
								public void onUpdateSuccess() {
									userInfo.getData().setToken(userInfo.getToken());
									// The saved user data keeps the MD5 hash rather than the plain
									// password, hashed again from the field as it reads at this
									// point.
									userInfo.getData().setfruitp(HttpHelp.MD5(mPwd.getText().toString()));
									userInfo.getData().save(context, userInfo.getData());
									TUtils.showToast(context, "登录成功");
									// The password path sets both of these static MainActivity
									// flags, while the captcha login sets only
									// isLoginShoppingCarRefresh.
									MainActivity.isAddCarSuccee = true;
									MainActivity.isLoginShoppingCarRefresh = true;
									UserMode.getEntity(context).setAlise(context);
									// RESULT_OK tells whichever screen started this one for a
									// result that login succeeded.
									setResult(RESULT_OK);
									finish();
								}
								
								@Override
								public void onUpdateFailure(HttpException exception,
										String errMsg) {
									TUtils.showToast(context, "登录失败");
								}
								
								@Override
								public void onUpdateError() {
									TUtils.showToast(context, "登录失败");
								}
							}).requestData(true, userInfo.getToken());

							
						} else if (userInfo != null) {
							TUtils.showToast(context, userInfo.getDesp());
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						TUtils.showToast(context, "登录失败");
					}
				});
	}
	/**
	 * 获取默认地址
	 * @param isShow
	 */
	public void requestDefaultAddress(boolean isShow) {

		// Posts the stored token and user id. Only a "0" result code saves the returned default
		// address; other replies and network failures change nothing.
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", UserMode.getEntity(context).getToken());
		params.addBodyParameter("uid", UserMode.getEntity(context).getUserId());
		httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/getAddressDefault", params, isShow,
				new HttpHelp.HttpHelpCallBack() {

					@Override
					public void onSuccess(String result) {
						AddressDefaultInfo defaultAddress = gson.fromJson(
								result, AddressDefaultInfo.class);
						if (defaultAddress != null
								&& "0".equals(defaultAddress.getResultcode())) {
							DefaultAddressUitl.saveDefaultAddress(context,  defaultAddress.getData());
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	@Override
	public void setData() {

	}

	@Override
	public void showFragment(Fragment fragment) {

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 注册
		case R.id.login_regist:
			startActivityForResult(new Intent().setClass(context,
					RegisterActivity.class), REQUEST_REGIST);
			break;
		// 快捷登陆
		case R.id.messagelogin:
			startActivityForResult(new Intent().setClass(context,
					LoginQuickActivity.class), REQUEST_LOGINQUICK);
			break;
		// 忘记密码
		case R.id.findpassword:
			startActivityForResult(new Intent().setClass(context,
					ForgetPwdActivity.class), REQUEST_FORGETPWD);
			break;
		case R.id.login_btn:
			// Checks run in order: phone present, phone format via TUtils.checkMoblie, then
			// password present. The first failing check shows its toast, and no request is sent.
			if (TextUtils.isEmpty(mPhone.getText().toString())) {
				TUtils.showToast(context, "请输入手机号码");
				return;
			}
			if (!TUtils.checkMoblie(mPhone.getText().toString())) {
				TUtils.showToast(context, getString(R.string.login_usererror));
				return;
			}

			if (TextUtils.isEmpty(mPwd.getText().toString())) {
				TUtils.showToast(context, "请输入密码");
				return;
			}
			requestData(true);
			break;
		// 返回
		case R.id.title_left:
			finish();
			break;
		}

	}

	/**
	 * 注册和免密码登陆成功后关闭当前页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies act. A finished registration or captcha login passes RESULT_OK up
		// and closes this screen, while a password reset returns here so the user can log in.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case REQUEST_REGIST:
			case REQUEST_LOGINQUICK:
				setResult(RESULT_OK);
				finish();
				break;
			case REQUEST_FORGETPWD:
				break;
			default:
				break;
			}

	}
}
