/*
 * Signs a user in with a phone or card number and a password, then loads the user's address list
 * before closing. login checks the input and sends the request, whose reply reaches mHandler as
 * 3002 and goes to login_result. On success that saves the user fields in UserMode, updates the
 * application's HTTP arguments and the push alias, and calls getAddressList. That reply arrives as
 * 3008, where asaiAddress stores a default address, the pushid preference is reset, a success
 * message is shown and the activity finishes. The login button stays disabled from the moment of
 * sending until the 3002 reply.
 */
package com.bradavo.mall.pub.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.jpush.JpushUtils;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.MallUILApplication;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.unit.ThinkUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录
 *
 */
public class LoginActivity extends ThinkBaseActivity implements View.OnClickListener {

	private static final String TAG = LoginActivity.class.getSimpleName();

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	TextView mTitleView;
	
	@ThinkBindingView(id = R.id.username)
	EditText mUsername;
	
	@ThinkBindingView(id = R.id.password)
	EditText mPassword;
	
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;//返回按钮
	
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView runs after it because it relies on
		// the fields marked with ThinkBindingView.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
	}

	private void initView() {
		mTitleView.setText(R.string.login_btn);
		mTitleView.setVisibility(View.VISIBLE);
		
		TextView findpassword =  (TextView) ThinkUI.findViewById(this, R.id.findpassword);
		findpassword.setOnClickListener(this);
		
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setImageResource(R.drawable.white_back_selector);
		mBackImageView.setOnClickListener(this);//绑定事件
		
		mUsername.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					// Only input starting with 1 is given space separators; other input, such as a
					// card number, stays as typed, and login removes spaces in either case.
					if(s.toString().startsWith("1")){
						Tools.phoneFormat(s, mUsername, " ");
					}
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
		case R.id.findpassword:
			Intent find_intent = new Intent(this,FindPassActivity.class);
			startActivity(find_intent);
			break;
		case R.id.reg:
			Intent reg_intent = new Intent(this,RegisteredActivity.class);
			startActivity(reg_intent);
			break;
		case R.id.btn:
			login();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交登录
	 */
	private void login(){
		String username = mUsername.getText().toString().trim().replace(" ", "");
		if(ThinkStringU.isEmpty(username)){
			Tools.showMsg(this,"请输入手机号/卡号");
		}else{
			String password = mPassword.getText().toString().trim();
			if(ThinkStringU.isEmpty(password)){
				Tools.showMsg(this,"请输入密码");
			}else{
				findViewById(R.id.loading).setVisibility(View.VISIBLE);
				Map<String, String> map=new HashMap<String, String>(5);
				map.put("m", "mobile");
				map.put("c", "users");
				map.put("a", "login");
				map.put("tele", username);
				map.put("password", password);
				//从本地取设备号，没有则随机生成并保存
				String cdcode = ThinkSharedDataHelp.getString(this, "devicenum");
				if (ThinkStringU.isEmpty(cdcode)) {
					cdcode = MallUILApplication.getRandomString(32);
					ThinkSharedDataHelp.saveString(this, "devicenum", cdcode);
				}
				//设置cdcode
				map.put("devicenum1", cdcode);
				ThinkHttRunnable runnable=new ThinkHttRunnable("http://api.example/index.php",map,1,2);
				// The button is disabled right after the request is sent and enabled again at the
				// start of login_result, so a second submit cannot start while the first is
				// pending.
				runnable.exec(mHandler, 3002);
				((Button) ThinkUI.findViewById(this, R.id.btn)).setEnabled(false);
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are handled only while mUIShow is true; otherwise the message is dropped,
			// including the call to super.handleMessage.
			if(mUIShow){
				switch (msg.what) {
					case 3002:
						findViewById(R.id.loading).setVisibility(View.GONE);
						login_result(msg.obj);
						break;
					case 3008:
						//保存默认的地址
						asaiAddress(msg.obj);
						// pushid is reset to 0 in the SP preferences only after the addresses are
						// handled, and commit writes synchronously before the screen closes.
						SharedPreferences sp = mContext.getSharedPreferences("SP", MODE_MULTI_PROCESS);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("pushid", 0);
						editor.commit();
						Tools.showMsg(mContext, "登录成功");
						LoginActivity.this.finish();
						break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * The button is enabled again before the reply is checked, so it works again after a failure
	 * or a lost reply as well as after success.
	 */
	@SuppressWarnings("unchecked")
	protected void login_result(Object obj){
		((Button) ThinkUI.findViewById(this, R.id.btn)).setEnabled(true);
		((Button) ThinkUI.findViewById(this, R.id.btn)).setClickable(true);
		if(obj!=null){
			Map<String, Object> map=(Map<String, Object>) obj;
			String resultCode = map.get("resultcode").toString();
			if(resultCode.equals("1")){
				//百度统计
				StatService.onEvent(this, "login id", "login");
				Map<String, Object> userMap=(Map<String, Object>) map.get("users");
				if(userMap!=null){
					UserMode userMode = UserMode.getEntity(this);
					userMode.avatar = Tools.obj2String(userMap.get("img"));
					userMode.uid = Tools.obj2String(userMap.get("uid"));
					// idacard and tele are overwritten only when the reply has them, so earlier
					// saved values survive; the other fields are always replaced through
					// Tools.obj2String.
					if(userMap.get("idacard")!=null){
						userMode.idacard = Tools.obj2String(userMap.get("idacard"));
					}
					if(userMap.get("tele")!=null){
						userMode.tele = Tools.obj2String(userMap.get("tele"));
					}
					userMode.bianma = Tools.obj2String(userMap.get("bianma"));
					userMode.integral = Tools.obj2String(userMap.get("integral"));
					userMode.areaid = Tools.obj2String(userMap.get("areaid"));
					userMode.session = Tools.obj2String(userMap.get("session_id"));
					userMode.shequid = Tools.obj2String(userMap.get("shequid"));
					userMode.areaname = Tools.obj2String(userMap.get("areaname"));
					userMode.shequname = Tools.obj2String(userMap.get("shequname"));
					userMode.otheraddrs = Tools.obj2String(userMap.get("otheraddrs"));
					// Password and login name come from the input fields, not from the reply, with
					// spaces removed from the name as in login.
					userMode.password = mPassword.getText().toString().trim();
					String username = mUsername.getText().toString().trim().replace(" ", "");
					userMode.loginname=username;
					userMode.Save(this);
					MallUILApplication mContext = (MallUILApplication) getApplication();

					//更新httpgetarg
					mContext.initHttpGetArg();
					// The push alias is the phone number from the reply, or the number already
					// stored in UserMode if the reply had none.
					JpushUtils jpu = JpushUtils.newInstance(mContext);
					jpu.setAlias(userMode.tele);
				}

				//登陆成功后，获取用户地址
				getAddressList();
			}else{
				String info=map.get("info").toString();
				Tools.showMsg(this,info);
			}
		}else{
			showNetErrorMsg();
		}
	}

	//获取用户地址
	private void getAddressList(){
		// The request uses the uid stored in UserMode, so it depends on login_result having saved
		// it first; this loading view is hidden at the start of asaiAddress.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		UserMode userMode = UserMode.getEntity(this);
		Map<String, String> map=new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "addrs");
		map.put("op", "list");
		map.put("uid", userMode.uid);
		ThinkHttRunnable runnable=new ThinkHttRunnable("http://api.example/index.php",map,1,2);
		runnable.exec(mHandler, 3008);
	}
	
	public void asaiAddress(Object obj){
		findViewById(R.id.loading).setVisibility(View.GONE);
		if(obj!=null){
			@SuppressWarnings("unchecked")
			Map<String, Object> map=(Map<String, Object>) obj;
			String resultCode = map.get("resultcode").toString();
			if(resultCode.equals("1")){
				Object listObj = map.get("list");
				if(listObj!=null){
					@SuppressWarnings("unchecked")
					List<Map> list=(List<Map>) listObj;
					boolean data = false;
					int i = 0;
					// Every item of type "1" gets an entry keyed by
					// ThinkAdapter.getStyle("delete", "setVisibility") set to View.INVISIBLE and
					// is saved as JSON under address in address_key, so when several items match,
					// the last one saved remains.
					for (Map itemMap : list) {
						if(itemMap.get("type").toString().equals("1")){
							data = true;
							String key = ThinkAdapter.getStyle("delete", "setVisibility");
							itemMap.put(key, (View.INVISIBLE));
							String dataStr = ThinkJsonU.MapToJSON(itemMap);
							Map<String,String> map2 = new HashMap<>();
							map2.put("address",dataStr);
							ThinkSharedDataHelp.saveData(this,"address_key",map2);
						}
						i++;
					}
					// With no type 1 item the first item in the list is saved instead, and an
					// empty list saves nothing.
					if(!data){	
							if(list.size()>0){
								Map<String, String> itemMap = list.get(0);
								String dataStr = ThinkJsonU.MapToJSON(itemMap);
								Map<String,String> map2 = new HashMap<>();
								map2.put("address",dataStr);
								ThinkSharedDataHelp.saveData(this,"address_key",map2);
							}
						}
				}else{
					ThinkLog.e(TAG, "find list is null");
				}
			}else{
				String info=map.get("info").toString();
				Tools.showMsg(this,info);
			}
		}else{
			showNetErrorMsg();
		}
	}


	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes hides the soft keyboard for both input fields before
		// normal handling goes on.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//点击空白处隐藏软键盘
		if (mUsername != null) {
			imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
		}
		if (mPassword != null) {
			imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
