/*
 * Runs a two-step change of the bound phone number against the user-center HTTP API. In step one,
 * the captcha button first fetches the profile and then sends a captcha to the stored phone. The
 * main button then posts that phone and the typed captcha for checking, and only success calls
 * doNextStep. In step two the new-number row is shown: the captcha button asks the exists endpoint
 * about the new number before sending it a captcha, and the main button posts uid, new phone and
 * captcha. isFristStep picks the branch each click takes, mTiming is shared by both steps, and any
 * reply with result code -20014 sets result -2 and closes the screen.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.widget.TCustomDialog;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.base.BaseMode;
import com.bradavo.mall.model.user.UserInfo;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.StringUtil;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.TimeUtils;
import com.bradavo.mall.widget.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

/**
 * 描述:更换手机号
 */
public class ModifyPhoneActivity extends ParentFragmentActivity {

    /**
     * Captcha button; handed to mTiming in onCreate, and its label is reset in doNextStep.
     */
    TextView mBtnCapcha;
    TextView mBtn;
    TextView mCurPhone;
    /**
     * mVIdetify and mVPhone mark the current step: initView enables the first and disables the
     * second, and doNextStep swaps them.
     */
    TextView mVIdetify;
    TextView mVPhone;
    /**
     * Holds the formatted notice shown after a captcha is sent; it is hidden at start and again
     * when moving to step two.
     */
    TextView mDesp;

    ClearEditText mNewphone;
    ClearEditText mCapcha;
    LinearLayout mLLNewphone;

    /**
     * Countdown tied to the captcha button; started after each captcha request in both steps, and
     * cancelled in doNextStep and onDestroy.
     */
    TimeUtils mTiming;

    /**
     * Phone read from UserMode in initView; step one validates the captcha against it, and step
     * two rejects a new number equal to it.
     */
    String mOldPhone;

    /**
     * True until the old phone's captcha is validated; onClick branches on it for both the main
     * and the captcha button.
     */
    boolean isFristStep =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone);
        initView();
        // Must come after initView, because the timer is built with mBtnCapcha, which stays null
        // until findViewById assigns it; the arguments are 120000L and 1000L.
        mTiming = new TimeUtils(120000L,1000L,mBtnCapcha);
    }

    @Override
    protected void onDestroy() {
        // Guarded because the timer is only created at the end of onCreate.
        if (mTiming != null) {
            mTiming.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a session lost while the user was elsewhere closes this
        // screen.
        if(!UserMode.getEntity(context).userLogin()){
            finish();
        }
    }

    @Override
    public void initView() {
        titleBackFragment = new TitleBackFragment().newInstance(resources.getString(R.string.modifyphone_title), "");
        addTitleFragment(titleBackFragment);
        mOldPhone = UserMode.getEntity(context).getPhone();
        mVIdetify = (TextView) findViewById(R.id.verify_idetify);
        mVPhone = (TextView) findViewById(R.id.verify_phone);
        mCurPhone = (TextView) findViewById(R.id.curphone);
        mBtn = (TextView) findViewById(R.id.btn);
        mBtnCapcha = (TextView) findViewById(R.id.btncaptcha);
        mCapcha = (ClearEditText) findViewById(R.id.captcha);
        mLLNewphone = (LinearLayout) findViewById(R.id.newphone);
        mNewphone = (ClearEditText) findViewById(R.id.newphone_et);
        mDesp = (TextView) findViewById(R.id.desp);

        // Start in step one: new-number row and notice hidden, first step marker enabled, second
        // disabled.
        mLLNewphone.setVisibility(View.GONE);
        mVIdetify.setEnabled(true);
        mVPhone.setEnabled(false);
        mDesp.setVisibility(View.GONE);

        // Fills the modifyphone_curphone format string with mOldPhone.
        mCurPhone.setText(String.format(getString(R.string.modifyphone_curphone),mOldPhone));
    }

    /** 跳转到下一步的操作 */
    private void doNextStep() {
        // From here on, both buttons take their step-two branches in onClick.
        isFristStep = false;
        mVIdetify.setEnabled(false);
        mVPhone.setEnabled(true);
        mCurPhone.setVisibility(View.GONE);
        mLLNewphone.setVisibility(View.VISIBLE);
        mBtn.setText(R.string.feedback_submit);
        mDesp.setVisibility(View.GONE);
        // The captcha typed for the old phone is cleared, so the step-two empty check fails until
        // a captcha for the new number is entered.
        mCapcha.setText("");
        // Calling onFinish and then cancel ends the countdown started in step one; the label is
        // then set back to register_captcha.
        mTiming.onFinish();
        mTiming.cancel();
        mBtnCapcha.setText(R.string.register_captcha);
    }

    /**
     * /v1/ucenter/isPhoneExists(手机号是否存在)
     *
     * @param isShow
     */
    public void requestIsExistData(boolean isShow) {
        // Sends the typed new number. Only result code 0 goes on to request a captcha for it;
        // -20014 closes the screen, and any other parsed reply shows its desp.
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", mNewphone.getText().toString());
        httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/isPhoneExists",
                params, isShow, new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {

                        BaseMode response = gson.fromJson(result, BaseMode.class);
                        if (response != null && "0".equals(response.getResultcode())) {
                            requestCaptcha(mNewphone.getText().toString());
                            // The timer starts in this callback right after the captcha call is
                            // issued, so the countdown runs whatever that call's reply turns out
                            // to be.
                            mTiming.start();
                        } else {
                            if (response != null
                                    && "-20014".equals(response.getResultcode())) {
                                setResult(-2);
                                finish();
                            } else if (response != null) {
                                TUtils.showToast(context, response.getDesp());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String errMsg) {
                        TUtils.showToast(context, errMsg);
                    }
                });
    }

    /**
     * /v1/ucenter/captcha(获取验证码)
     *
     * @param phone
     */
    private void requestCaptcha(final String phone) {
        // phone is final because the success callback reads it again to build the notice.
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/captcha",
                params, false, new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        BaseMode info = gson.fromJson(result, BaseMode.class);
                        if (info != null && "0".equals(info.getResultcode())) {
                            String s;
                            // Keeps the characters after the seventh: an 11-digit number such as
                            // 13800001234 yields 1234. Numbers of 7 characters or fewer are shown
                            // whole.
                            if(phone.length()>7){
                                s=phone.substring(7);
                            }else{
                                s = phone;
                            }
                            // The tail is placed into mofifyphone_desp and colored orange by
                            // StringUtil before the notice is shown.
                            SpannableStringBuilder ss = StringUtil.getInstance().getFormatString(R.string.mofifyphone_desp,
                                    R.color.orange,s, context);
                            mDesp.setText(ss);
                            mDesp.setVisibility(View.VISIBLE);
                        } else if (info != null && "-20014".equals(info.getResultcode())) {
                            setResult(-2);
                            finish();
                        }  else if(info != null){
                            TUtils.showToast(context,info.getDesp());
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String errMsg) {
                        TUtils.showToast(context, errMsg);
                    }
                });
    }

    /**
     * /v1/ucenter/phone(更新新手机号)
     *
     * @param isShow
     */
    private void requestModifyData(boolean isShow) {
        // Sends uid with the new phone and captcha. On code 0 the stored phone and token are
        // replaced and saved before RESULT_OK is returned.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", UserMode.getEntity(context).getUserId());
        params.addBodyParameter("phone", mNewphone.getText().toString());
        params.addBodyParameter("captcha", mCapcha.getText().toString());
        httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/phone",
                params, isShow, new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        BaseMode info = gson.fromJson(result, BaseMode.class);
                        if (info != null && "0".equals(info.getResultcode())) {
                            UserMode mode = UserMode.getEntity(context);
                            // The field is read again at reply time, so the saved number is
                            // whatever the field holds when the reply arrives.
                            mode.setPhone(mNewphone.getText().toString());
                            // The token from this reply replaces the stored one, and save writes
                            // both changes.
                            mode.setToken(info.getToken());
                            mode.save(context,mode);
                            TUtils.showToast(context,"手机号码绑定成功");
                            setResult(RESULT_OK);
                            finish();
                        } else if (info != null && "-20014".equals(info.getResultcode())) {
                            setResult(-2);
                            finish();
                        } else if(info != null){
                            TUtils.showToast(context,info.getDesp());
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
    public void requestData(boolean isShow) {
        // Checks the captcha against mOldPhone, not the new-number field; success here is the only
        // way into step two.
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", mOldPhone);
        params.addBodyParameter("captcha", mCapcha.getText().toString());
        httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/validCaptcha",
                params, isShow, new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        BaseMode info = gson.fromJson(result, BaseMode.class);
                        if (info != null && "0".equals(info.getResultcode())) {
                            doNextStep();
                        }  else if (info != null && "-20014".equals(info.getResultcode())) {
                            setResult(-2);
                            finish();
                        }  else if(info != null){
                            TUtils.showToast(context,info.getDesp());
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String errMsg) {

                    }
                });
    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            // Main button. Step one needs a stored phone and a typed captcha. Step two needs a
            // non-empty new number that passes checkMoblie, differs from mOldPhone and has a
            // captcha.
            case R.id.btn:
                if(isFristStep){
                    if(TextUtils.isEmpty(mOldPhone)){
                        TUtils.showToast(context,"手机号码为空");
                        return;
                    }
                    if(TextUtils.isEmpty(mCapcha.getText().toString())){
                        TUtils.showToast(context,"请输入验证码");
                        return;
                    }
                    requestData(true);
                }else{
                    if(TextUtils.isEmpty(mNewphone.getText().toString())){
                        TUtils.showToast(context,"请输入新手机号码");
                        return;
                    }
                    if (!TUtils.checkMoblie(mNewphone.getText().toString())) {
                        TUtils.showToast(context, getString(R.string.login_usererror));
                        return;
                    }
                    if(mOldPhone.equals(mNewphone.getText().toString())){
                        TUtils.showToast(context, "新手机号码与原手机号码一致，请重新输入");
                        return;
                    }
                    if(TextUtils.isEmpty(mCapcha.getText().toString())){
                        TUtils.showToast(context,"请输入验证码");
                        return;
                    }
                    requestModifyData(true);
                }
                break;
            // Captcha button. Step one confirms the session by fetching the profile before any
            // captcha is sent. Step two checks the new number's format before asking whether it
            // exists.
            case R.id.btncaptcha:
                if(isFristStep){
                    if (UserMode.getEntity(context).userLogin()) {
                        requestUserInfoData(true);
                    } else {
                        // Shown when the session is gone: confirming opens LoginActivity and
                        // closes this screen with result -2, while cancel and dismiss do nothing.
                        new TCustomDialog(context,"提示","已经在其他终端登录","取消","重新登录",false,new TCustomDialog.DialogListener() {
                            @Override
                            public void okClick(int position) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                setResult(-2);
                                finish();
                            }

                            @Override
                            public void dissmissClick() {

                            }

                            @Override
                            public void cancelClick() {

                            }
                        });
                    }
                }else{
                    if (TextUtils.isEmpty(mNewphone.getText().toString())) {
                        TUtils.showToast(context, "请输入11位新手机号码");
                        return;
                    }
                    if (!TUtils.checkMoblie(mNewphone.getText().toString())) {
                        TUtils.showToast(context, getString(R.string.login_usererror));
                        return;
                    }
                    requestIsExistData(false);
                }
                break;
        }
    }

    /**
     * /v1/ucenter/getInfo(获取个人信息)
     *
     * @param isShow
     */
    public void requestUserInfoData(boolean isShow) {
        // Used here as a session check before the first captcha: a code 0 reply with data triggers
        // requestCaptcha on mOldPhone and starts the countdown; the profile fields are not read.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", UserMode.getEntity(context).getUserId());
        httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/getInfo",
                params, isShow, new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        UserInfo info = gson.fromJson(result, UserInfo.class);
                        // An unparseable reply is dropped without a message.
                        if (info == null) {
                            return;
                        }
                        if ("0".equals(info.getResultcode())
                                && info.getData() != null) {
                            requestCaptcha(mOldPhone);
                            mTiming.start();
                        } else if ("-20014".equals(info.getResultcode())) {
                            setResult(-2);
                            finish();
                        } else {
                            TUtils.showToast(context, info.getDesp());
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String errMsg) {

                    }
                });
    }
}
