/*
 * Runs phone-number registration: the user asks for an SMS verification code, fills in the code
 * and a password twice, and submits. On success the screen logs in with the same phone and
 * password, fetches the delivery address list, and then opens the home screen. Each network call
 * posts its result to the single mHandler under a message code (3001 code request, 3002 register,
 * 3008 login, 3009 addresses, 4001 code-status check), so each step starts from the handler branch
 * of the step before it. The MyCount timer locks the code button for 60 seconds and, near the end,
 * checks whether the server assigned a code. The UserMode entity is the user record that
 * registration and login fill in.
 */
package com.bradavo.mall.pub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.action.AidaAction;
import com.bradavo.mall.ui.HomeActivity;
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

public class RegisteredActivity extends ThinkBaseActivity implements View.OnClickListener {
	private static final String TAG = RegisteredActivity.class.getName();
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	TextView mTitleView;
	@ThinkBindingView(id=R.id.getcode)
	Button mGetCode;
	@ThinkBindingView(id=R.id.affirming_terms_textview)
	TextView mAffirmingTermsTextView;
	@ThinkBindingView(id=R.id.affirming_terms_checkbox)
	CheckBox mAffirmingTermsCheckBox;
	@ThinkBindingView(id=R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	@ThinkBindingView(id=R.id.phone)
	EditText mPhone;
	@ThinkBindingView(id=R.id.code)
	EditText mCode;
	@ThinkBindingView(id=R.id.password)
	EditText mPassword;
	@ThinkBindingView(id=R.id.repassword)
	EditText mRepassword;
	@ThinkBindingView(id=R.id.btn)
	Button mBtn;
	/**
	 * Countdown created only after the server accepts a code request; held here so onDestroy can
	 * cancel it.
	 */
	private MyCount mCount;
    /**
     * 异步处理Handler
     */
    private Handler mHandler = new Handler() {
        // Every result first hides the loading overlay, then is dropped when the activity's
        // mUIShow flag is false, so no result reaches views the user no longer sees.
        public void handleMessage(android.os.Message msg) {
            findViewById(R.id.loading).setVisibility(View.GONE);
            if (!RegisteredActivity.this.mUIShow) {
                return;
            }
            switch (msg.what) {
                case 3001: //获取验证码
                    Object result_code = msg.obj;
                    if (result_code != null) {
                        Map<String, Object> map = (Map<String, Object>) result_code;
                        // A resultcode of "1" means success; any other code comes with an "info"
                        // text that is shown to the user.
                        String resultcode = map.get("resultcode").toString();
                        if (resultcode.equals("1")) {
                            Tools.showMsg(RegisteredActivity.this,"验证码已发送,请等待...");
                            Button mButton = (Button)ThinkUI.findViewById(RegisteredActivity.this,R.id.getcode);
                            mButton.setEnabled(false);
                            // 60 * 1000 ms in total with 1000 ms ticks, so the button counts down
                            // about once per second for a minute.
                            mCount = new MyCount((Button)ThinkUI.findViewById(RegisteredActivity.this,R.id.getcode), 60 * 1000, 1000);
                            mCount.start();
                        } else {
                            String info = map.get("info").toString();
                            Tools.showMsg(RegisteredActivity.this, info);
                        }
                    } else {
                        showNetErrorMsg();
                    }
                    break;
                case 3002://注册
                    result_reg(msg.obj);
                    break;
                case 3008://自动登录
                    login_result(msg.obj);
                    break;
                case 3009://获取地址列表
                    // The home screen is opened whatever asaiAddress found, since that method only
                    // stores a default address or reports an error. NEW_TASK with CLEAR_TASK
                    // empties the back stack, so Back cannot return to registration.
                    asaiAddress(msg.obj);
                    Tools.showMsg(RegisteredActivity.this, "登录成功");
                    Intent intent = new Intent(RegisteredActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    RegisteredActivity.this.startActivity(intent);
                    finish();
                    break;
                case 4001://获取验证码状态
                    result_getVcode(msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registered);
		super.onCreate(savedInstanceState);
		// initView runs after super.onCreate and dereferences the annotated view fields, so it
		// relies on them being bound by then.
		initView();
		StatService.onEvent(this, "registerIn id", "register in");
	}

	private void initView() {
			mTitleView.setText(R.string.registered);
			mTitleView.setVisibility(View.VISIBLE);
			mBackImageView.setVisibility(View.VISIBLE);
			mBackImageView.setImageResource(R.drawable.white_back_selector);
			mBackImageView.setOnClickListener(this);
			//同意协议
			mAffirmingTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
			//手机号
			mPhone.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					// The phone field is reformatted with spaces as separators while typing, which
					// is why every read of mPhone removes spaces before use.
					Tools.phoneFormat(s, mPhone," ");
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its ticks cannot update the button or send a status request after
		// the screen is destroyed.
		if (mCount != null) {
			mCount.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.btn://注册
			    regedit();
			    break;
		    case R.id.getcode://获取校验码
			    getCode();
			    break;
			case R.id.title_bar_left_imageview:
				finish();
				break;
		}
	}

    //注册
	private void regedit(){
		String phone = mPhone.getText().toString().trim().replace(" ", "");
		if(!ThinkStringU.isPhoneNum(phone)){
			Tools.showMsg(this, "手机号码不合法");
			return;
		}
		
		String code = mCode.getText().toString().trim();
		if(ThinkStringU.isEmpty(code)){
			Tools.showMsg(this, "请填写验证码");
			return;
		}
		
		String password = mPassword.getText().toString().trim();
		if(ThinkStringU.isEmpty(password)){
			Tools.showMsg(this, "请填写密码");
			return;
		}
		if(password.length()<4||password.length()>15){
			Tools.showMsg(this, "密码长度不合法");
			return;
		}
		
		String repassword = mRepassword.getText().toString().trim();
		if(ThinkStringU.isEmpty(repassword)){
			Tools.showMsg(this, "请填写确认密码");
			return;
		}
		
		if(!password.equals(repassword)){
			Tools.showMsg(this, "输入的密码不一致");
			return;
		}
		
		if(!mAffirmingTermsCheckBox.isChecked()){
			Tools.showMsg(this, getResources().getString(R.string.affirming_terms_hint));
			return;
		}

		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>(4);
	    // Every request here uses the same m and c pair, with a naming the operation (reg,
	    // getvcode, login, addrs, getvcodestate).
	    map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "reg");
		map.put("tele", phone);
	    map.put("password",password);
		map.put("vcode",code);
		((Button)ThinkUI.findViewById(RegisteredActivity.this,R.id.btn)).setEnabled(false);
	    ThinkHttRunnable run = new ThinkHttRunnable("http://mall.example/index.php",map,1,2);
	    run.exec(mHandler, 3002);
	}
	
	//获取校验码
	private void getCode(){
		// The button is disabled only once the server confirms the code was sent, so an invalid
		// number or a failed request leaves it usable.
		String phone = mPhone.getText().toString().trim().replace(" ", "");
		if(ThinkStringU.isPhoneNum(phone)){
			Map<String, String> map = new HashMap<String, String>(4);
			map.put("m","mobile");
			map.put("c","users");
			map.put("a","getvcode");
			map.put("tele",phone);
			map.put("type", "1");
			ThinkHttRunnable run = new ThinkHttRunnable("http://mall.example/index.php",map,1,2);
			run.exec(mHandler, 3001);
		}else{
			Tools.showMsg(this, "手机号码不合法");
		}
	}
	
	/**
	 * Reads the phone and password still in the form, so these fields must keep their values
	 * between registration and login.
	 */
	private void autoLogin(){
		String phone = mPhone.getText().toString().trim().replace(" ", "");
		String password = mPassword.getText().toString().trim();
	    Map<String, String> map = new HashMap<String, String>(5);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "login");
		map.put("tele",phone);
		map.put("password",password);
		ThinkHttRunnable run = new ThinkHttRunnable("http://mall.example/index.php",map,1,2);
		run.exec(mHandler, 3008);
	}
	
	/**
	 * 注册返回
	 */
    protected void result_reg(Object obj) {
    	// On success the typed phone and password go into the shared UserMode entity, and
    	// autoLogin follows. The register button is left disabled on this path, and login_result
    	// re-enables it.
    	ThinkLog.e("register",""+obj);
        if(obj!=null){
        	Map<String, Object> map = (Map<String, Object>) obj;
        	String resultcode = map.get("resultcode").toString();
        	if(resultcode.equals("1")){
        		UserMode user = UserMode.getEntity(RegisteredActivity.this);
        		user.tele = mPhone.getText().toString().trim().replace(" ", "");
        		user.password = mPassword.getText().toString().trim();
        		Tools.showMsg(this, "注册成功");
                StatService.onEvent(this, "register id", "register success");
        		autoLogin();
        	}else{
        		String info = map.get("info").toString();
				Tools.showMsg(this, info);
				((Button)ThinkUI.findViewById(RegisteredActivity.this,R.id.btn)).setEnabled(true);
        	}
        }else{showNetErrorMsg();}
	}
	
	/**
	 * 判断在倒计时时间内是否有验证码收到
	 */
	public void getVcodestate(){
	    Map<String, String> map = new HashMap<String, String>(4);
	    map.put("m", "mobile");
	    map.put("c", "users");
	    map.put("a", "getvcodestate");
	    String phone = mPhone.getText().toString().trim().replace(" ", "");
	    map.put("tele", phone);
	    map.put("type","1");
	    AidaAction.get("http://mall.example/index.php", map, mHandler, 4001);
	}
	/**
	 * 判断在倒计时时间内是否有验证码收到回调函数
	 * @param obj
	 */
	protected void result_getVcode(Object obj){
	    if(obj!=null){
	        Map<String, Object> map = (Map<String, Object>) obj;
	        String code = map.get("resultcode").toString();
	        if(code.equals("1")){
	            // The code is the second colon-separated field of info; for example, info
	            // "a:123456" fills the code box with 123456 and shows it to the user.
	            String[] infos = map.get("info").toString().split(":");
	            mCode.setText(infos[1]);
	            Tools.showMsg(this,"亲;\n您的手机号码无法获取系统发送的验证码;\n系统为您分配验证码:"+infos[1]);
	            return;
	        }else{
	            String info = map.get("info").toString();
	            ThinkLog.e(TAG, "返回数据的resultcode:"+code+":"+info);
	        }
	    }else{
	        ThinkLog.e(TAG, "获取验证码状态返回数据为空");
	    }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if(mPhone!=null){
			imm.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
		}
		if(mCode!=null){
			imm.hideSoftInputFromWindow(mCode.getWindowToken(), 0);
		}
		if(mPassword!=null){
			imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
		}
		if(mRepassword!=null){
			imm.hideSoftInputFromWindow(mRepassword.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * The register button is re-enabled before the response is examined, so the user can retry
	 * after any outcome.
	 */
	protected void login_result(Object obj) {
		// 登录返回含会话信息，不记录内容
		ThinkLog.e("register", obj != null ? "login response received" : "null");
		((Button)ThinkUI.findViewById(RegisteredActivity.this,R.id.btn)).setEnabled(true);
		((Button)ThinkUI.findViewById(RegisteredActivity.this,R.id.btn)).setClickable(true);
		if(obj!=null){
			Map<String, Object> map = (Map<String, Object>) obj;
			String resultcode = map.get("resultcode").toString();
			if(resultcode.equals("1")){
                StatService.onEvent(this, "login id", "login");
			    Map<String, Object> users =(Map<String, Object>) map.get("users");
			    // If the users map is missing, the entity is not updated, yet the address list is
			    // still requested with whatever uid it already holds.
			    if(users!=null){
			        UserMode user = UserMode.getEntity(RegisteredActivity.this);
			        user.avatar = users.get("img").toString();
                    user.uid = users.get("uid").toString();
                    // Only idacard and tele are null-checked; the other fields use toString and
                    // need the key to be present. session uses string concatenation, so a missing
                    // session_id is stored as "null".
                    Object object = users.get("idacard");
                    if(object!=null)
                        user.idacard = users.get("idacard").toString();
                    object = users.get("tele");
                    if(object!=null)
                        user.tele = users.get("tele").toString();
                    user.bianma = users.get("bianma").toString();
                    user.integral = users.get("integral").toString();
                    user.areaid= users.get("areaid").toString();
                    user.session= users.get("session_id")+"";
                    user.shequid= users.get("shequid").toString();
                    user.areaname= users.get("areaname").toString();
                    user.shequname= users.get("shequname").toString();
                    user.otheraddrs= users.get("otheraddrs").toString();
                    user.password = mPassword.getText().toString().trim();
                    String username = mPhone.getText().toString().trim().replace(" ", "");
                    user.loginname = username;
                    // The record is saved and the common request parameters reloaded only after
                    // every field above has been set.
                    user.Save(this);
                    MallUILApplication mContext = (MallUILApplication) RegisteredActivity.this.getApplication();
                    mContext.initHttpGetArg(); // 加载HttpRequest公共的Get参数
			    }
			    // The address request sends user.uid, which is set in the block above.
			    getAddressList();//获取地址列表
			}else{
			    String info = map.get("info").toString();
                Tools.showMsg(RegisteredActivity.this, info);
			}
		}else{showNetErrorMsg();}
	}

    //获取配送地址列表
    private void getAddressList(){
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        UserMode user = UserMode.getEntity(RegisteredActivity.this);
        Map<String, String> map = new HashMap<String, String>(4);
        map.put("m", "mobile");
        map.put("c", "users");
        map.put("a", "addrs");
        map.put("op", "list");
        map.put("uid", user.uid);
        ThinkHttRunnable run = new ThinkHttRunnable("http://mall.example/index.php",map,1,2);
        run.exec(mHandler, 3009);
    }
    /**
     * Stores a default delivery address as JSON under "address_key". Entries whose type is "1" are
     * saved with an extra style entry that sets the "delete" view to INVISIBLE, and each one
     * overwrites the last, so the final such entry wins. If no entry has type "1", the first entry
     * is saved unchanged.
     */
    public void asaiAddress(Object obj){
        findViewById(R.id.loading).setVisibility(View.GONE);
        if(obj!=null){
            Map<String, Object> map = (Map<String, Object>) obj;
            String resultcode = map.get("resultcode").toString();

            if(resultcode.equals("1")){
                Object list_obj = map.get("list");
                if(list_obj!=null){
                    List<Map> list = (List<Map>) list_obj;
                    int index = 0;
                    boolean moren = false;
                    for(Map maps:list){
                        if(maps.get("type").toString().equals("1")){
                            moren = true;
                            String key = ThinkAdapter.getStyle("delete", "setVisibility");
                            maps.put(key, View.INVISIBLE);
                            String json = ThinkJsonU.MapToJSON(maps);
                            Map<String, String> save_map = new HashMap<String, String>();
                            save_map.put("address", json);
                            ThinkSharedDataHelp.saveData(this, "address_key", save_map);
                        }
                        index++;
                    }

                    if(!moren&&list.size()>0){
                        Map maps = list.get(0);
                        String json = ThinkJsonU.MapToJSON(maps);
                        Map<String, String> save_map = new HashMap<String, String>();
                        save_map.put("address", json);
                        ThinkSharedDataHelp.saveData(this, "address_key", save_map);
                    }

                    // Both this return and the error branches end here, and the handler still goes
                    // on to open the home screen.
                    return;
                }else{
                    ThinkLog.e(TAG,"find list is null");
                }
            }else{
                String info = map.get("info").toString();
                Tools.showMsg(this, info);
            }
        }else{
            showNetErrorMsg();
        }
    }

	/**
	 * Takes over the code button: the constructor disables it, each tick shows the seconds left,
	 * and onFinish restores the label and enables it again.
	 */
	class MyCount extends CountDownTimer {
		Button mTv;
		
		public MyCount(Button tv, long millisInFuture, long countDownInterval) {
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
		    ThinkLog.e(TAG,(millisUntilFinished / 1000)+"秒");
		    // Whole seconds come from integer division, so the status check fires on the tick
		    // where 15 seconds remain, about 45 seconds after the start.
		    if(millisUntilFinished / 1000==15){
		        getVcodestate();
		    }
		    mTv.setText("等待" + millisUntilFinished / 1000 + "秒");
		}

	}
}
