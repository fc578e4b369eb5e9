/*
 * Registers a new account by phone number. The captcha button checks the phone and asks the server
 * about it; if the server accepts, it starts the countdown on that button and requests an SMS
 * code. The register action validates the fields and posts the phone, the code and an MD5 of the
 * password. A server resultcode of "0" is success on every call here, and any other parsed code
 * shows the server's desp text. After registration succeeds, the returned token goes through
 * UpdateToken, and only when that succeeds is the user saved and the screen closed with RESULT_OK.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.base.BaseMode;
import com.bradavo.mall.model.user.UserInfo;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.TimeUtils;
import com.bradavo.mall.utils.UpdateToken;
import com.bradavo.mall.widget.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

/**
 * <p>描述：注册界面</p>
 */
public class RegisterActivity extends ParentFragmentActivity implements View.OnClickListener {
	ClearEditText mPhone;
	ClearEditText mYqcode;
	ClearEditText mPwd;
	ClearEditText mCaptcha;
	TextView mPro;
	TextView mCaptchaBtn;
	TimeUtils mTiming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		// Created after initView so it receives the captcha TextView that initView looks up; built
		// before it, it would be handed null.
		mTiming = new TimeUtils(120000L, 1000L, mCaptchaBtn);
	}

	@Override
	protected void onDestroy() {
		// Stops a countdown that may still be running from a captcha request when the screen is
		// destroyed.
		if (mTiming != null) {
			mTiming.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void showFragment(Fragment fragment) {

	}

	@Override
	public void initView() {
		((ImageView) findViewById(R.id.title_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_middle))
				.setText(R.string.register_title);
		mCaptchaBtn = (TextView) findViewById(R.id.register_captcha);
		mPhone = (ClearEditText) findViewById(R.id.phone);
		mCaptcha = (ClearEditText) findViewById(R.id.regist_captchaet);
		mPwd = (ClearEditText) findViewById(R.id.regist_pwd);
		mYqcode = (ClearEditText) findViewById(R.id.regist_code);
	}

	@Override
	public void setData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.btn:// 注册
			// Checks run in this order, and each failure shows one toast and returns, so only the
			// first problem is reported; e.g. a valid phone with an empty code field shows the
			// SMS-code prompt and sends nothing.
			if (TextUtils.isEmpty(mPhone.getText().toString())) {
				TUtils.showToast(context, "请输入手机号码");
				return;
			}
			if (!TUtils.checkMoblie(mPhone.getText().toString())) {
				TUtils.showToast(context,
						getString(R.string.login_usererror));
				return;
			}
			if (TextUtils.isEmpty(mCaptcha.getText().toString())) {
				TUtils.showToast(context, "请输入短信验证码");
				return;
			}
			if (TextUtils.isEmpty(mPwd.getText().toString())) {
				TUtils.showToast(context, "请输入密码");
				return;
			}
			if (!TUtils.checkPwd(mPwd.getText().toString())) {
				TUtils.showToast(context,
						getString(R.string.login_pwderror));
				return;
			}
			requestData(true);
			break;
		case R.id.register_captcha:// 获取手机验证码
			// Asking for a code needs only the phone number, so only the two phone checks run
			// here.
			if (TextUtils.isEmpty(mPhone.getText().toString())) {
				TUtils.showToast(context, "请输入手机号码");
				return;
			}
			if (!TUtils.checkMoblie(mPhone.getText().toString())) {
				TUtils.showToast(context,
						getString(R.string.login_usererror));
				return;
			}
			requestIsExistData(false);
			break;
		case R.id.pro:
			// Opens the agreement page in WebWithTitleActivity, passing its title and address as
			// extras.
			Intent intent=new Intent(context, WebWithTitleActivity.class);
			intent.putExtra("titleFlag", "爱达果果使用协议");
			intent.putExtra("url", "http://mall.example/index.php?m=Home&c=Rule&a=view&v=3");
			startActivity(intent);
			break;


		default:
			break;
		}
	}

	@Override
	public void requestData(boolean isShow) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", mPhone.getText().toString());
		params.addBodyParameter("captcha", mCaptcha.getText().toString());
		// Only the MD5 of the password is sent, and the same hash is stored locally on success.
		params.addBodyParameter("password", HttpHelp.MD5(mPwd.getText().toString()));
		httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/register",
				params, true, new HttpHelp.HttpHelpCallBack() {
					@Override
					public void onSuccess(String result) {
						// Gson returns null for an empty body; in that case neither branch runs
						// and nothing is shown.
						final UserInfo userInfo=gson.fromJson(result, UserInfo.class);
						if (userInfo!=null&&"0".equals(userInfo.getResultcode())) {
							// The returned token is processed through UpdateToken before anything
							// is saved; the user data is persisted only in onUpdateSuccess.
							new UpdateToken(context, new UpdateToken.UpdateTokenCallBack() {
								@Override
								public void onUpdateSuccess() {
									// The token comes from the top level of the response and is
									// copied into the data object so it is saved along with the
									// user.
									userInfo.getData().setToken(userInfo.getToken());
									// Stores the MD5 of the password field as it reads at this
									// moment.
									userInfo.getData().setfruitp(HttpHelp.MD5(mPwd.getText().toString()));
									userInfo.getData().save(context, userInfo.getData());
									TUtils.showToast(context, "恭喜您注册成功");
									UserMode.getEntity(context).setAlise(context);
									// Signals success to a caller that started this screen for a
									// result, then closes it.
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onUpdateFailure(HttpException e, String s) {
									// The server has already accepted the registration here; only
									// the token step failed, so nothing is saved locally.
									TUtils.showToast(context, "登录失败");
								}

								@Override
								public void onUpdateError() {

								}
							}).requestData(true,userInfo.getToken());
						} else if (userInfo!=null) {
							TUtils.showToast(context, userInfo.getDesp());
						}
					}

					@Override
					public void onFailure(HttpException error,
										  String errorMsg) {
						// Transport failures show the message that HttpHelp passes in.
						TUtils.showToast(context, errorMsg);
					}
				});
	}
	
	
	/**
	 * Checks the phone with the server before any code is sent; only a resultcode of "0" lets the
	 * flow go on to the countdown and requestVerifyData.
	 */
	public void requestIsExistData(boolean isShow){
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", mPhone.getText().toString());
		httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/isPhoneExists",
				params, isShow, new HttpHelp.HttpHelpCallBack() {
					@Override
					public void onSuccess(String result) {
						BaseMode response = gson.fromJson(result, BaseMode.class);
						if (response != null && "0".equals(response.getResultcode())) {
							// The countdown starts as soon as the phone check passes and before
							// the code request goes out, so it keeps running even if
							// requestVerifyData fails.
							mTiming.start();
							requestVerifyData();
						} else if (response != null) {
							TUtils.showToast(context, response.getDesp());
						}
					}
					@Override
					public void onFailure(HttpException error,
										  String errorMsg) {
						TUtils.showToast(context, errorMsg);
					}
				});
	}

	/**
	 * 获取验证码
	 */
	private void requestVerifyData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", mPhone.getText().toString());
		httpHelp.doPostRequest(
				"http://203.0.113.10:8004/v1/ucenter/captcha",
				params, false, new HttpHelp.HttpHelpCallBack() {

					@Override
					public void onSuccess(String result) {
						// The outcome is reported only by toast; nothing else on the screen
						// changes here.
						BaseMode info = gson.fromJson(result, BaseMode.class);
						if (info != null
								&& "0".equals(info.getResultcode())) {
							TUtils.showToast(context, "验证码已下发到您的手机，请注意查收");
						} else if (info != null) {
							TUtils.showToast(context, info.getDesp());
						}
					}

					@Override
					public void onFailure(HttpException error,
							String errorMsg) {
						TUtils.showToast(context, errorMsg);
					}
				});
	}
}
