/*
 * Screen where a user enters a phone number to start password recovery. A click on the findpwd
 * view reads and validates the number, then requestData posts it to the server's phone-exists
 * check. If the number is known, FindPwdActivity opens for result with the number as the "phone"
 * extra. When that screen comes back with RESULT_OK, this one passes RESULT_OK to its own caller
 * and closes, so the recovery flow unwinds in one step.
 */
package com.bradavo.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.bradavo.mall.widget.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

public class ForgetPwdActivity extends ParentFragmentActivity implements View.OnClickListener{
    ClearEditText mPhoneEt;
    /**
     * Number captured at the last findpwd click; both the request body and the Intent extra read
     * this field, so it must be set before requestData runs.
     */
    String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        initView();
    }

    @Override
    public void initView() {
        ((ImageView)findViewById(R.id.title_left)).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_middle)).setText(R.string.login_fpwdtitle);
        TextView login = (TextView) findViewById(R.id.title_right_text);
        login.setText(R.string.login);
        login.setOnClickListener(this);
        mPhoneEt = (ClearEditText) findViewById(R.id.phone);
    }

    @Override
    public void requestData(boolean isShow) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", mPhone);
        httpHelp.doPostRequest("http://203.0.113.1:8004/v1/ucenter/isPhoneExists", params, true,
                new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        BaseMode response = gson.fromJson(result,BaseMode.class);
                        // A result code of "0" is read as "number not registered" and only shows a
                        // toast; any other code moves on to FindPwdActivity.
                        if(response.getResultcode().equals("0")) {
                            TUtils.showToast(context,"电话号码不存在");
                        }else {
                            // Request code 1 ties this launch to the check in onActivityResult.
                            startActivityForResult(new Intent().setClass(context,FindPwdActivity.class)
                                    .putExtra("phone",mPhone),1);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception,
                                          String errMsg) {
                        TUtils.showToast(context,errMsg);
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
        switch (view.getId()){
            case R.id.findpwd:
                // The text is stored before validation so requestData posts exactly the value
                // checked here.
                mPhone = mPhoneEt.getText().toString();
                if(TextUtils.isEmpty(mPhone)) {
                    TUtils.showToast(context,"请输入手机号码");
                }else if(!TUtils.checkMoblie(mPhoneEt.getText().toString())) {
                    TUtils.showToast(context,getString(R.string.login_usererror));
                }else {
                    requestData(true);
                }
                break;
            case R.id.title_left:
            // The right title button, labelled login, only closes the screen without setting a
            // result, returning to whatever launched it.
            case R.id.title_right_text:
                finish();
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the request-code-1 launch closes this screen; a cancel or any
        // other request code leaves it open.
        if(requestCode==1&&resultCode== Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
