/*
 * Binds a phone number to the logged-in user: the user enters a number, requests a verification
 * code, then submits the number with the code. Each request goes out through ThinkHttRunnable or
 * AidaAction, and its result comes back to one Handler, keyed by message code: 3001 for code sent,
 * 3002 for the bind result and 4001 for code delivery status. After a successful send, a 60-second
 * countdown keeps the code button disabled. At 15 seconds left it asks the server for the delivery
 * status. On a successful bind the number is saved into the stored user and the screen closes.
 */
package com.bradavo.mall.myaida.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.action.AidaAction;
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
 * 绑定手机
 */
public class BingPhoneActivity extends ThinkBaseActivity implements View.OnClickListener{
	private final static String TAG = BingPhoneActivity.class.getName();

	@ThinkBindingView(id=R.id.title_bar_left_imageview)
	ImageView backImageView;
	@ThinkBindingView(id=R.id.title_bar_center_textview)
	TextView titleTextView;

	@ThinkBindingView(id=R.id.phone)
	EditText mPhone;//手机号
	@ThinkBindingView(id=R.id.code)
	EditText mCode;//验证码

	private MyCount mCount;
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bingphone);
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops later ticks, which would otherwise still call getVcodestate and
		// update views after the activity is gone.
		if(mCount!=null){
			mCount.cancel();
			mCount=null;
		}
		super.onDestroy();
	}

	private void initView() {
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.title_bingphone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.btn:
			bingPhone();
			break;
		case R.id.getcode:
			getCode();
			break;
		}		
	}
	
	/**绑定手机号**/
	private void bingPhone() {
		// The phone is checked before the code, and nothing is sent if either check fails.
		String phone=mPhone.getText().toString().trim();
		if(!ThinkStringU.isPhoneNum(phone)){
			Tools.showMsg(this, "手机号码不合法");
			return;
		}
		String code=mCode.getText().toString().trim();
		if(ThinkStringU.isEmpty(code)){
			Tools.showMsg(this, "请填写验证码");
			return;
		}
		// The loading view shown here is hidden in result_bingphone on every outcome, including a
		// null response.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		Map<String,String> map=new HashMap<String, String>(4);
		map.put("m","mobile");
		map.put("c","users");
		map.put("a","edittele");
		map.put("tele",phone);
		map.put("uid",UserMode.getEntity(getBaseContext()).uid);
		map.put("vcode",code);
		ThinkHttRunnable runnable=new ThinkHttRunnable("http://mall.example/index.php",map,1,2);
		// The response arrives on mHandler as message 3002, which passes it to result_bingphone.
		runnable.exec(mHandler,3002);
	}
	protected void result_bingphone(Object obj){
		findViewById(R.id.loading).setVisibility(View.GONE);
		@SuppressWarnings("unchecked")
		Map<String,Object> map=(Map<String,Object>)obj;
		if(map!=null){
			// A resultcode of "1" means success; any other value shows the server's info text. A
			// null map is treated as a network error.
			String resultCode=map.get("resultcode").toString();
			if(resultCode.equals("1")){
				Tools.showMsg(this, "绑定手机号成功");
				UserMode user=UserMode.getEntity(getBaseContext());
				// The phone is read from the field again when the response arrives, so it is
				// whatever the field holds at that moment.
				user.tele=mPhone.getText().toString().trim();
				user.Save(getBaseContext());
				finish();
			}else{
				String info=map.get("info").toString();
				Tools.showMsg(this, info);
			}
		}else{
			showNetErrorMsg();
		}		
	}
	
	/**获取验证码**/
	private void getCode() {
		String phone=mPhone.getText().toString().trim();
		if(ThinkStringU.isPhoneNum(phone)) {
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
			Map<String,String> map=new HashMap<String, String>(4);
			map.put("m","mobile");
			map.put("c","users");
			map.put("a","getvcode");
			map.put("tele",phone);
			// The same type "3" is sent with getvcodestate, so both requests refer to the same
			// kind of code.
			map.put("type","3");
			ThinkHttRunnable runnable=new ThinkHttRunnable("http://mall.example/index.php",map,1,2);
			runnable.exec(mHandler,3001);
		}else{
			Tools.showMsg(this, "手机号码不合法");
		}		
	}

	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3001:
				findViewById(R.id.loading).setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				Map<String,Object> map1=(Map<String,Object>)msg.obj;
				if(map1!=null){
					String resultCode=map1.get("resultcode").toString();
					if(resultCode.equals("1")){
						Tools.showMsg(BingPhoneActivity.this, "验证码已发送,请等待...");
						((Button) ThinkUI.findViewById(BingPhoneActivity.this, R.id.getcode)).setEnabled(false);
						// A 60000 ms total with 1000 ms ticks makes the label count down from
						// about 60 seconds.
						mCount=new MyCount((Button) ThinkUI.findViewById(BingPhoneActivity.this, R.id.getcode), 60000, 1000);
						mCount.start();
					}else{
						String info=map1.get("info").toString();
						Tools.showMsg(BingPhoneActivity.this, info);
					}
				}else{
					showNetErrorMsg();
				}
				break;					
			case 3002:
				result_bingphone(msg.obj);
				break;
			case 4001://获取验证码状态
				result_getVcode(msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	class MyCount extends CountDownTimer {
		Button mTv;
		public MyCount(final Button tv, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mTv = tv;
			mTv.setEnabled(false);
		}

		@Override
		public void onFinish() {
			mTv.setText("获取验证码");
			mTv.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division makes any remainder from 15000 to 15999 ms, such as 15400, equal
			// 15. With one-second ticks the status query therefore fires about once per countdown.
			if(millisUntilFinished/1000==15){
				getVcodestate();//获取系统发送验证码的状态
			}
			mTv.setText("等待" + millisUntilFinished / 1000 + "秒");
		}
	}
	/**获取验证码状态**/
	public void getVcodestate(){
		Map<String,String> map=new HashMap<String, String>(4);
		map.put("m","mobile");
		map.put("c","users");
		map.put("a","getvcodestate");
		String phone=mPhone.getText().toString().trim();
		map.put("tele",phone);
		map.put("type","3");
		// The reply is routed as message 4001 to result_getVcode.
		AidaAction.get("http://mall.example/index.php", map, mHandler, 4001);
	}
	protected void result_getVcode(Object obj) {
		if(obj!=null){
			@SuppressWarnings("unchecked")
			Map<String,Object> map=(Map<String,Object>)obj;
			String resultCode = map.get("resultcode").toString();
			if(resultCode.equals("1")){
				String ret = map.get("info").toString();
				// The text after the first colon in info is taken as the code. For example,
				// "x:1234" yields "1234", which is filled into the code field and shown to the
				// user.
				String[] split = ret.split(":");
				mCode.setText(split[1]);
				Tools.showMsg(this, "亲;\n您的手机号码无法获取系统发送的验证码;\n系统为您分配验证码:" + split[1]);
			}else{
				String info = map.get("info").toString();
				// A failed status check is only logged, and the user sees no message.
				ThinkLog.e(TAG, "返回数据的resultcode:"+resultCode+":"+info);
			}
		}else{
			ThinkLog.e(TAG, "获取验证码状态返回数据为空");
		}
	}

}
