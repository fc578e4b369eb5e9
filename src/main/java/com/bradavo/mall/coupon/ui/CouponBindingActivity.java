/*
 * Binds a voucher to the current user through two requests to the same bindVoucher action.
 * requestData asks without bind, and its 2004 reply fills in the displayed verification code and
 * the voucher rule text. On commit, the typed code is checked locally against the displayed code
 * before requestBindingData sends bind=1 with both codes; that reply arrives as 1000. On success
 * the activity returns RESULT_OK, and otherwise it shows the server message and fetches a new
 * verification code.
 */
package com.bradavo.mall.coupon.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;
import com.teltenor.core.net.ThinkHttRunnable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * 
 * 代金券绑定界面
 *
 */
public class CouponBindingActivity extends ParentFragmentActivity{



	private TitleBackFragment titleBackFragment;
	private EditText cardCodeEdt;
	private EditText verifyCodeEdt;
	private TextView verifyCodeText;
	private ImageView deleteCodeImg;
	private ImageView deleteVerifyImg;
	private TextView changeText;
	private TextView knowText;
	private Button commitBtn;
	/**
	 * Uppercased copy of the card input taken at commit; requestBindingData sends it, so it must
	 * be set first.
	 */
	private String cardCode;
	/**
	 * Also overwritten by each 2004 reply with the server's code, so between replies and commits
	 * it can hold the displayed code rather than the typed one.
	 */
	private String verifyCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_binding);
		initView();
		setData();
		// Fetches the verification code and rule text without a progress dialog.
		requestData(false);
	}
	
	@Override
	public void initView() {
		titleBackFragment = (TitleBackFragment) new TitleBackFragment().newInstance("绑定","");
		addTitleFragment(titleBackFragment);
		
		cardCodeEdt = (EditText) findViewById(R.id.coupon_binding_code);
		verifyCodeEdt = (EditText) findViewById(R.id.coupon_binding_verify);
		verifyCodeText = (TextView) findViewById(R.id.coupon_binding_change_number);
		changeText = (TextView) findViewById(R.id.coupon_binding_change);
		knowText = (TextView) findViewById(R.id.coupon_binding_know);
		commitBtn = (Button) findViewById(R.id.coupon_binding_commit_btn);
		deleteCodeImg = (ImageView) findViewById(R.id.coupon_delete_code);
		deleteVerifyImg = (ImageView) findViewById(R.id.coupon_delete_verify);
		
		changeText.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		deleteCodeImg.setOnClickListener(this);
		deleteVerifyImg.setOnClickListener(this);
		// The delete icon is visible only while the field has text; the same rule applies to the
		// verification field below.
		cardCodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					deleteCodeImg.setVisibility(View.VISIBLE);
				}else {
					deleteCodeImg.setVisibility(View.GONE);
				}
			}
		});
		
		verifyCodeEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					deleteVerifyImg.setVisibility(View.VISIBLE);
				}else {
					deleteVerifyImg.setVisibility(View.GONE);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_delete_code:
			cardCodeEdt.setText("");
			break;
		case R.id.coupon_delete_verify:
			verifyCodeEdt.setText("");
			break;
		// Requests a new verification code, which replaces the displayed one when the 2004 reply
		// arrives.
		case R.id.coupon_binding_change:
			requestData(false);
			break;
		case R.id.coupon_binding_commit_btn:
			//判断条件  
			cardCode = cardCodeEdt.getText().toString().toUpperCase(Locale.getDefault());
			verifyCode = verifyCodeEdt.getText().toString().toUpperCase(Locale.getDefault());
			if(TextUtils.isEmpty(cardCode)){
				TUtils.showToast(context,"代金券卡号错误");
			}else if(TextUtils.isEmpty(verifyCode)){
				TUtils.showToast(context,"验证码不能为空");
			}else{
				// A mismatch clears the displayed code and asks for a new one without calling the
				// bind action.
				if(!verifyCode.equals(verifyCodeText.getText().toString())){
					TUtils.showToast(context,"验证码错误");
					setData();
					requestData(false);
				}else {
					requestBindingData(true);
				}
			}
			
			
			break;

		default:
			break;
		}
	}

	@Override
	public void setData() {
		// Clears only the displayed verification code, so no old code is shown while a new one is
		// being fetched.
		verifyCodeText.setText("");
	}

	@Override
	public void requestData(boolean isShow) {
		if(isShow){
			TUtils.openPragressDialog(context, "加载中...");
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("m","mobile");
		map.put("c","Users");
		map.put("a","bindVoucher");
		map.put("uid",UserMode.getEntity(this).uid);
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://mall-api.example/index.php", map, 1, 2);
		runnable.exec(mHandler, 2004);
	}
	/**
	 * 绑定
	 * @param isShow
	 * 
	 */
	public void requestBindingData(boolean isShow){
		if(isShow){
			TUtils.openPragressDialog(context, "加载中...");
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("m","mobile");
		map.put("c","Users");
		map.put("a","bindVoucher");
		map.put("bind","1");
		map.put("vcode",verifyCode);
		map.put("vouchercode",cardCode);
		map.put("uid",UserMode.getEntity(this).uid);
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://mall-api.example/index.php", map, 1, 2);
		runnable.exec(mHandler, 1000);
	}

	@Override
	public void showFragment(Fragment fragment) {

	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 2004:
				// Each field is applied only when it is present, so a reply without vcode leaves
				// the previous text, which may be empty after setData.
				if(map != null && map.get("vcode") != null) {
					verifyCode  = map.get("vcode")+"";
					verifyCodeText.setText(verifyCode);
				}
				if(map != null && map.get("voucher_rule") != null){
					knowText.setText(map.get("voucher_rule")+"");
				}
				break;
			case 1000:
				if(map != null && map.get("resultcode") != null){
					// The value is compared as text, so only a resultcode whose string form is
					// exactly "1" counts as success.
					if("1".equals(map.get("resultcode")+"")){
						//清空
						cardCodeEdt.setText("");
						verifyCodeEdt.setText("");
						TUtils.showToast(context,"绑定成功");
						// Reports success to the calling activity through RESULT_OK and closes
						// this screen.
						setResult(RESULT_OK);
						finish();
					}else{
						TUtils.showToast(context,map.get("info")+"");
						// The displayed code is cleared only for this exact message; for other
						// errors the old code stays until the new reply replaces it.
						if((map.get("info")+"").equals("验证码错误")){
							setData();
						}
						requestData(false);
					}
					
				}else{
					TUtils.showToast(context,"请求服务器失败，请稍后再试");
				}
				break;
			}
			// The dialog is closed after any message, including the 2004 reply that was requested
			// without one.
			TUtils.closePragressDialog();
		}
	};
}
