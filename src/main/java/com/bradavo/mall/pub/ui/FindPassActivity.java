/*
 * Recovers a forgotten password by phone: the user enters a number, asks for a verification code,
 * then submits the number and the code. Both requests go through ThinkHttRunnable and their
 * replies reach mHandler as message 3001 (code request) and 3002 (find request), while the
 * code-state query in getVcodestate uses AidaAction and comes back as 4001. A successful code
 * request starts a 60 second MyCount that keeps the get-code button disabled, and onDestroy
 * cancels it. A successful find opens UptatePassActivity with the returned uid and closes this
 * screen.
 */
package com.bradavo.mall.pub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.myaida.action.AidaAction;
import com.bradavo.mall.myaida.ui.UptatePassActivity;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.unit.ThinkUI;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码页面
 */
public class FindPassActivity extends ThinkBaseActivity implements
		View.OnClickListener {

	private static final String TAG = FindPassActivity.class.getName();
	
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	TextView mTitleView;

	@ThinkBindingView(id = R.id.phone)
	EditText mPhone;
	
	@ThinkBindingView(id = R.id.code)
	EditText mCode;
	
	@ThinkBindingView(id = R.id.newpass)
	TextView mNewpass;
	
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;//返回按钮

	private MyCount mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView runs only after it because
		// initView dereferences the fields marked with ThinkBindingView.
		setContentView(R.layout.activity_findpass);
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any further onTick or onFinish call from touching the button after the
		// activity is gone.
		if (mCount != null) {
			mCount.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		mTitleView.setText(R.string.findpass);
		mTitleView.setVisibility(View.VISIBLE);
		
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setImageResource(R.drawable.white_back_selector);
		mBackImageView.setOnClickListener(this);//绑定事件
		
		// Tools.phoneFormat rewrites the field with space separators while the user types, which
		// is why every read of mPhone removes spaces before use.
		mPhone.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					Tools.phoneFormat(s, mPhone, " ");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			this.finish();
			break;
		case R.id.btn:
			findPass();
			break;
		case R.id.getcode:
			getCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求验证码
	 */
	private void getCode(){
		// The separator spaces are removed so tele carries the bare digits, e.g. "123 4567" is
		// sent as "1234567"; the reply is handled by the 3001 branch of mHandler.
		String phone = mPhone.getText().toString().trim().replace(" ", "");
		if(ThinkStringU.isPhoneNum(phone)){
			Map<String, String> map=new HashMap<String, String>(4);
			map.put("m", "mobile");
			map.put("c", "users");
			map.put("a", "getvcode");
			map.put("tele", phone);
			//类型2：找回密码
			map.put("type", "2");
			ThinkHttRunnable runnable=new ThinkHttRunnable("http://api.example/index.php",map,1,2);
			runnable.exec(mHandler, 3001);
		}else{
			Tools.showMsg(this,"手机号码不合法");
		}
	}
	
	/**
	 * 找回密码
	 */
	private void findPass(){
		// checkPhoneNumber shows its own message when it fails, so nothing more is shown here in
		// that case.
		boolean isphone=checkPhoneNumber();
		if(isphone){
			String phone = mPhone.getText().toString().trim().replace(" ", "");
			String code = mCode.getText().toString().trim();
			if(ThinkStringU.isEmpty(code)){
				Tools.showMsg(this,"请输入验证码");
			}else{
				// The loading view shown here is hidden again by the 3002 branch of mHandler,
				// whatever the reply.
				findViewById(R.id.loading).setVisibility(View.VISIBLE);
				Map<String, String> map=new HashMap<String, String>(4);
				map.put("m", "mobile");
				map.put("c", "users");
				map.put("a", "find");
				map.put("tele", phone);
				map.put("vcode", code);
				ThinkHttRunnable runnable=new ThinkHttRunnable("http://api.example/index.php",map,1,2);
				runnable.exec(mHandler, 3002);
			}
			
		}
	}
	
	/**
	 * 效验手机号
	 * @return
	 */
	private boolean checkPhoneNumber() {
		// An empty number and a malformed one get different messages; only a number that passes
		// ThinkStringU.isPhoneNum returns true.
		boolean isNum=false;
		String phone=mPhone.getText().toString().trim().replace(" ", "");
		if(ThinkStringU.isEmpty(phone)){
			Tools.showMsg(this,"请输入手机号码");
		}else if(!ThinkStringU.isPhoneNum(phone)){
			Tools.showMsg(this,"手机号不合法");
		}else{
			isNum=true;
		}
		return isNum;
	}
	
	/**
	 * 点击找回密码结果
	 * @param obj
	 */
	@SuppressWarnings("unchecked")
	protected void find_result(Object obj){
		if(obj!=null){
			Map<String, Object> map=(Map<String, Object>) obj;
			// A result code of "1" means success; any other code shows the server's info text, and
			// a null obj, meaning no reply, shows the network error.
			String resultCode = map.get("resultcode").toString().trim();
			if(resultCode.equals("1")){
				// The uid from the reply is handed on as the uid extra, and this screen finishes
				// so back navigation skips it.
				Intent intent = new Intent(this,UptatePassActivity.class);
				intent.putExtra("uid",map.get("uid").toString());
				startActivity(intent);
				this.finish();
			
			}else{
				String info=map.get("info").toString();
				Tools.showMsg(this,info);
			}
		}else{
			showNetErrorMsg();
		}
	}
	

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//获取验证码
			case 3001:
				findViewById(R.id.loading).setVisibility(View.GONE);
				Object obj = msg.obj;
				if (obj != null) {
					@SuppressWarnings("unchecked")
					Map<String, Object> codeMap = (Map<String, Object>) obj;
					String resultCode = codeMap.get("resultcode").toString();
					// On success the get-code button is disabled and counted down; MyCount's
					// constructor disables it too, and only its onFinish enables it again.
					if (resultCode.equals("1")) {
						Tools.showMsg(FindPassActivity.this, "验证码已发送,请等待...");
						Button tv = (Button) ThinkUI.findViewById(FindPassActivity.this, R.id.getcode);
						tv.setEnabled(false);
						// 60000 ms in total with a 1000 ms interval gives roughly one label update
						// per second for a minute.
						mCount = new MyCount(
								(Button) ThinkUI.findViewById(FindPassActivity.this, R.id.getcode),
								60000, 1000);
						mCount.start();
					} else {
						String info = codeMap.get("info").toString();
						Tools.showMsg(FindPassActivity.this, info);
					}
				} else {
					showNetErrorMsg();
				}
				break;
			//找回密码
			case 3002:
				findViewById(R.id.loading).setVisibility(View.GONE);
				find_result(msg.obj);
				break;
			//getvcodestate返回
			case 4001:
				// Only getVcodestate posts with what 4001.
				result_getVcode(msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 请求验证码状态
	 */
	public void getVcodestate(){
		// Asks for the state of a type 2 (password recovery) code for the number in mPhone, with
		// spaces removed; the reply is handled by result_getVcode.
		Map<String, String> map=new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "getvcodestate");
		String phone = mPhone.getText().toString().trim().replace(" ", "");
		map.put("tele", phone);
		//类型2：找回密码
		map.put("type", "2");
		AidaAction.get("http://api.example/index.php", map, mHandler, 4001);
	}
	
	/**
	 * request vcode_state of returned result
	 */
	@SuppressWarnings("unchecked")
	protected void result_getVcode(Object obj) {
		if(obj!=null){
			Map<String, Object> map=(Map<String, Object>) obj;
			String resultCode = map.get("resultcode").toString();
			if(resultCode.equals("1")){
				String info = map.get("info").toString();
				// The code shown is the second colon-separated part of info, e.g. "code:1234" puts
				// "1234" into the code field and into the message.
				String[] infos = info.split(":");
				//信息展示与验证码框中
				mCode.setText(infos[1]);
				Tools.showMsg(this, "亲;\n您的手机号码无法获取系统发送的验证码;\n"
						+ "系统为您分配验证码:"+infos[1]);
			}else{
				ThinkLog.e(TAG, "返回数据的resultcode:"+resultCode);
			}
		}else{
			ThinkLog.e(TAG, "获取验证码状态返回数据为空");
		}
	}
	
	/**
	 * 倒计时实现
	 *
	 */
	class MyCount extends CountDownTimer {
		Button mTv;

		public MyCount(Button v, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mTv = v;
			mTv.setEnabled(false);
		}

		@Override
		public void onFinish() {
			mTv.setText("获取验证码");
			mTv.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, so 59999 ms left is shown as 59 seconds.
			mTv.setText("等待" + millisUntilFinished / 1000 + "秒");
		}
	}
}
