/*
 * Lets a merchant sign in with a name and a password. login checks both fields and sends them,
 * with the user's uid, to the merchant login endpoint through ThinkHttRunnable, and the reply
 * comes back to mHandler as message 2. On result code "30" the first returned entry is saved into
 * MerchantMode and the scanner screen replaces this one. Any other code shows the server's info
 * text.
 */
package com.bradavo.mall.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.model.MerchantMode;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantLoginActivity extends ThinkBaseActivity implements View.OnClickListener{
	
	
	@ThinkBindingView(id=R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	
	
	@ThinkBindingView(id=R.id.username)
	private EditText mMerchantName;
	
	@ThinkBindingView(id=R.id.password)
	private EditText mPasswordEidtText;
	
	@ThinkBindingView(id=R.id.btn)
	private Button mLoginButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_merchant_login);
		super.onCreate(savedInstanceState);
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		TextView mTitleTextView =ThinkUI.findViewById(this, R.id.title_bar_center_textview);
		mTitleTextView.setText("商家登录");
	}

	/**
	 * Bound to the thread that builds the activity, so the reply is handled there. The spinner is
	 * hidden first for every message, whatever its code.
	 */
	private Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.loading).setVisibility(View.GONE);
			switch(msg.what){
			case 2:
				Map resultMap =(Map) msg.obj;
				if(null !=resultMap){
					// Only the first entry of "list" is read, and each of its four values must be
					// present, since toString is called on them directly.
					if("30".equals(resultMap.get("resultcode").toString())){
						MerchantMode user =MerchantMode.getEntity(getApplicationContext());
						List<Map> userList =(List<Map>) resultMap.get("list");
						user.uid =  userList.get(0).get("uid").toString();
						user.username =  userList.get(0).get("username").toString();
						user.merchantid = userList.get(0).get("merchantid").toString();
						user.merchant = userList.get(0).get("merchant").toString();
						user.save(getApplicationContext());
						Tools.showMsg(MerchantLoginActivity.this, "登录成功");
						Intent merchantIntent = new Intent(MerchantLoginActivity.this,MipCaptureActivity.class);
				        startActivity(merchantIntent);
						// finish removes the login screen, so pressing back from the scanner does
						// not return here.
						finish();
					}else{
						Tools.showMsg(MerchantLoginActivity.this, resultMap.get("info").toString());
					}
				}else{
					showNetErrorMsg();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn:
				login();
				break;
		case R.id.title_bar_left_imageview:
            finish();
            break;
        default:
        	break;
		}
	}
	
	private void login(){
		// Length is checked on the untrimmed text but the trimmed text is sent, so " a" passes the
		// two-character check and is sent as "a".
		if (mMerchantName.getText().toString().length() < 2) {
			mMerchantName.setError("用户名长度不够");
			mMerchantName.requestFocus();
		} else if (mPasswordEidtText.getText().toString().length() < 2) {
			mPasswordEidtText.setError("密码长度不够");
			mPasswordEidtText.requestFocus();
		}else {
			String username = mMerchantName.getText().toString().trim();
			String password = mPasswordEidtText.getText().toString().trim();
			HashMap<String, String> map = new HashMap<String, String>();
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
			map.put("username", username);
			map.put("password", password);
			map.put("platform", "android");
			// A logged-in user with a non-empty uid sends that uid; otherwise "-1" is sent.
			if ( UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null
					&& !"".equals(UserMode.getEntity(this).uid)) {
				map.put("uid", UserMode.getEntity(this).uid);
			} else {
				map.put("uid", "-1");
			}
			map.put("a", "login");
			ThinkHttRunnable runable = new ThinkHttRunnable("https://d.mall.example/index.php?m=mobile&c=merchant&a=login", map,
					2, 2);
			// The code 2 given here is the what that the handler's switch matches, so changing one
			// means changing the other.
			runable.exec(mHandler, 2);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent gets only touches that no view consumed, so tapping empty space
		// hides the keyboard.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);     
		imm.hideSoftInputFromWindow(mLoginButton.getWindowToken(),0);  
		return super.onTouchEvent(event);
	}
	
	
}
