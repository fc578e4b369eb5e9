/*
 * Resets the password for a phone number passed in the "phone" extra. The captcha button starts a
 * countdown and asks the server to send an SMS code. The submit button checks the code and the
 * password before requestData sends the phone, the code and an MD5 hash of the password. A
 * resultcode of "0" from either call counts as success; a successful reset returns RESULT_OK and
 * finishes. The timer is built after initView because it needs the captcha button, and it is
 * cancelled in onDestroy.
 */
package com.bradavo.mall.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.base.BaseMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.TimeUtils;
import com.bradavo.mall.widget.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

/**
 * 找回密码
 * 
 */
public class FindPwdActivity extends ParentFragmentActivity implements View.OnClickListener {


	/**
	 * This is replaced by the intent extra and can become null if the extra is missing;
	 * TextUtils.isEmpty in onClick handles null as well as empty.
	 */
	private String mPhone = "";
	private TextView mDesp;
	private ClearEditText mCaptcha;
	private ClearEditText mPwd;
	private TextView mCaptchaBtn;
	TimeUtils mTiming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		mPhone = getIntent().getStringExtra("phone");
		initView();
		// Must follow initView, which binds mCaptchaBtn. The timer is given 120 * 1000 = 120000
		// and 1000 as its two values.
		mTiming = new TimeUtils(120 * 1000, 1000, mCaptchaBtn);
	}

	@Override
	protected void onDestroy() {
		// This guard only matters if the activity is destroyed before onCreate assigned the timer.
		if (mTiming != null) {
			mTiming.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void initView() {
		((ImageView) findViewById(R.id.title_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_middle)).setText(R.string.login_findpwd);
		mDesp = (TextView) findViewById(R.id.findpwd_des);
		mCaptchaBtn = (TextView) findViewById(R.id.btncaptcha);
		mCaptcha = (ClearEditText) findViewById(R.id.captcha);
		mPwd = (ClearEditText) findViewById(R.id.resetpwd);
		// The phone number is inserted into the findpwd_des format string.
		mDesp.setText(String.format(getString(R.string.findpwd_des), mPhone));
	}

	private void requestCaptcha() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", mPhone);
		httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/captcha", params, false, new HttpHelp.HttpHelpCallBack() {
			@Override
			public void onSuccess(String result) {
				BaseMode info = gson.fromJson(result, BaseMode.class);
				// Success here is the string "0" from getResultcode; any other code toasts
				// getDesp, and a null parse shows nothing.
				if (info != null && "0".equals(info.getResultcode())) {
					TUtils.showToast(context, "验证码已下发到您的手机，请注意查收");
				} else if (info != null) {
					TUtils.showToast(context, info.getDesp());
				}
			}

			@Override
			public void onFailure(HttpException exception, String errMsg) {
				TUtils.showToast(context, errMsg);
			}
		});
	}

	@Override
	public void requestData(boolean isShow) {
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", mPhone);
		params.addBodyParameter("captcha", mCaptcha.getText().toString());
		// Only the MD5 hash from httpHelp is sent, never the typed password.
		params.addBodyParameter("password", httpHelp.MD5(mPwd.getText().toString()));
		
		httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/resetPass", params, isShow,new HttpHelp.HttpHelpCallBack() {
			@Override
			public void onSuccess(String result) {
				BaseMode response = gson.fromJson(result, BaseMode.class);
				if (response != null && "0".equals(response.getResultcode())) {
					TUtils.showToast(context, "密码设置成功");
					setResult(RESULT_OK);
					finish();
				} else if (response != null) {
					TUtils.showToast(context, response.getDesp());
				}
			}

			@Override
			public void onFailure(HttpException exception, String errMsg) {
				TUtils.showToast(context, errMsg);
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
		int viewId = view.getId();
		switch (viewId) {
		case R.id.btncaptcha:
			// Returns before the timer starts, so an empty phone neither starts the countdown nor
			// sends a request.
			if (TextUtils.isEmpty(mPhone)) {
				TUtils.showToast(context, "手机号码为空");
				return;
			}
			// The countdown starts before the request, whatever the outcome of requestCaptcha.
			mTiming.start();
			requestCaptcha();
			break;
		case R.id.btn:
			// Checks run in order (captcha, empty password, then TUtils.checkPwd), and the first
			// failure toasts and returns without sending.
			if (TextUtils.isEmpty(mCaptcha.getText().toString())) {
				TUtils.showToast(context, "请输入短信验证码");
				return;
			}
			if (TextUtils.isEmpty(mPwd.getText().toString())) {
				TUtils.showToast(context, "请输入密码");
				return;
			}

			if (!TUtils.checkPwd(mPwd.getText().toString())) {
				TUtils.showToast(context, getString(R.string.login_pwderror));
				return;
			}
			requestData(true);
			break;
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

}
