/*
 * Logs in by phone number and SMS captcha. A captcha request validates the phone, starts a
 * countdown on the captcha button and posts the number. The login posts the phone and captcha to
 * the same endpoint the password login uses. On a "0" result code the token goes through
 * UpdateToken, and only after that succeeds is the user data saved and the screen closed with
 * RESULT_OK, which LoginActivity passes on.
 */
package com.bradavo.mall.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.addr.AddressDefaultInfo;
import com.bradavo.mall.model.base.BaseMode;
import com.bradavo.mall.model.user.UserInfo;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.utils.DefaultAddressUitl;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.TimeUtils;
import com.bradavo.mall.utils.UpdateToken;
import com.bradavo.mall.widget.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

public class LoginQuickActivity extends ParentFragmentActivity implements
		View.OnClickListener {
	ClearEditText mPhone, mCaptcha;
	TimeUtils mTiming;
	TextView mCaptchaBtn;



	@Override
	protected void onCreate(Bundle data) {
		super.onCreate(data);
		
		setContentView(R.layout.activity_loginquick);
		initView();
		
		// Built after initView because the timer needs mCaptchaBtn, which initView assigns; 120000
		// ms in all at 1000 ms steps gives 120 ticks.
		mTiming = new TimeUtils(120000L, 1000L,mCaptchaBtn);
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops the countdown from updating the button of a destroyed screen; the
		// null check covers a timer that was never built.
		if (mTiming != null) {
			mTiming.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void initView() {
		mPhone = (ClearEditText) findViewById(R.id.phone);
		mCaptcha =  (ClearEditText) findViewById(R.id.lq_captcha);
		mCaptchaBtn = (TextView) findViewById(R.id.register_captcha);

		((ImageView) findViewById(R.id.title_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_middle))
				.setText(R.string.login_title);

	}


	/**
	 * 发送验证码
	 */
	private void requestCaptcha() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", mPhone.getText().toString());
		// Sent without a progress display. A "0" result code confirms the SMS was sent, other
		// codes show desp, and a network failure shows the message passed to onFailure.
		httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/captcha", params, false, new HttpHelp.HttpHelpCallBack() {

			@Override
			public void onSuccess(String result) {
				BaseMode info = gson.fromJson(result, BaseMode.class);
				if (info != null && "0".equals(info.getResultcode()))
					TUtils.showToast(context, "验证码已下发到您的手机，请注意查收");
				else if (info != null)
					TUtils.showToast(context, info.getDesp());
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				TUtils.showToast(context, arg1);
			}

		});
	}

	/**
	 * 登陆请求
	 */
	@Override
	public void requestData(boolean isShow) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", mPhone.getText().toString());
		params.addBodyParameter("captcha", mCaptcha.getText().toString());
		params.addBodyParameter("password", "");
		// Always posts with the progress display on, whatever isShow holds.
		httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/login",
				params, true, new HttpHelp.HttpHelpCallBack() {

			@Override
			public void onSuccess(String result) {
				final UserInfo info = gson.fromJson(result, UserInfo.class);
				if (info != null && "0".equals(info.getResultcode())) {
					UpdateToken update = new UpdateToken(context,new UpdateToken.UpdateTokenCallBack() {
						
						@Override
						public void onUpdateSuccess() {
							// Unlike the password login, no password hash is stored and
							// isAddCarSuccee is left untouched; only the token is copied into the
							// user data before saving.
							info.getData().setToken(info.getToken());
							info.getData().save(context, info.getData());
							TUtils.showToast(context, "登录成功");
							MainActivity.isLoginShoppingCarRefresh = true;
							UserMode.getEntity(context).setAlise(context);
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onUpdateError() {
							TUtils.showToast(context, "登录失败");
						}
						
						@Override
						public void onUpdateFailure(HttpException arg0, String arg1) {
							TUtils.showToast(context, "登录失败");
						}

					});
							
					// UpdateToken sends the token from the login reply, and the save above waits
					// for its success callback.
					update.requestData(true, info.getToken());
				} else if (info != null)
					TUtils.showToast(context, info.getDesp());
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				TUtils.showToast(context, arg1);
			}

		});
	}
	/* 获取默认地址 */
	public void requestDefaultAddress(boolean isShow) {

		// Posts the stored token and user id. Only a "0" result code saves the returned default
		// address; other replies and failures change nothing.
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
		case R.id.btn:
			// Checks run in order: phone present, phone format, then captcha present. The first
			// failing check shows its toast and stops the login.
			if (TextUtils.isEmpty(mPhone.getText().toString())) {
				TUtils.showToast(context, "请输入手机号码");
				return;
			}
			if (!TUtils.checkMoblie(mPhone.getText().toString())) {
				TUtils.showToast(context, getString(R.string.login_usererror));
				return;
			}

			if (TextUtils.isEmpty(mCaptcha.getText().toString())) {
				TUtils.showToast(context, "请输入验证码");
				return;
			}
			requestData(true);
			break;
		case R.id.register_captcha:
			//获取验证码
			if (TextUtils.isEmpty(mPhone.getText().toString())) {
				TUtils.showToast(context, "请输入手机号码");
				return;
			}
			if (!TUtils.checkMoblie(mPhone.getText().toString())) {
				TUtils.showToast(context, getString(R.string.login_usererror));
				return;
			}
			// The countdown starts as soon as the phone checks pass, before the captcha reply
			// arrives, so it runs even if sending fails.
			mTiming.start();
			requestCaptcha();
			break;
		// Back arrow, whose click listener is set in initView.
		case R.id.title_left:
			finish();
			break;

		}

	}

}
