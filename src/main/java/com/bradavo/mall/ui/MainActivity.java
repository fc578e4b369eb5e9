/*
 * Test screen with three buttons that open the delivery, love-order and settings screens. On
 * create it sends a form request whose reply arrives on mHandler as message 2002. The annotated
 * buttons are never assigned in this class and are dereferenced right after super.onCreate, so
 * they must be bound by then.
 */
package com.bradavo.mall.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.bradavo.mall.express.ui.DeliveryActivity;
import com.bradavo.mall.loveorder.ui.LoveOrderActivity;
import com.bradavo.mall.settings.ui.SettingsActivity;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends ThinkBaseActivity implements View.OnClickListener{
	Camera mCamera=null;
	@ThinkBindingView(id=R.id.btn)
	private Button mButton;
	@ThinkBindingView(id=R.id.btn1)
	private Button mButton1;
	@ThinkBindingView(id=R.id.btn2)
	private Button mButton2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView runs before super.onCreate, so the layout already exists when the base
		// class starts.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		mButton.setOnClickListener(this);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		Map<String,String> map = new HashMap<String, String>();
		map.put("tel", "13800000000");
		map.put("page", "1");
		map.put("a", "getfashmail");
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://m.shop.example/index.php?m=Mobile&c=FastMail&a=getfashmail",map, 2, 2);
		runnable.exec(mHandler, 2002);
	}
	
	@Override
	public void onClick(View arg0) {
		// Only btn and btn1 are tested by id; any other clicked view, here btn2, opens settings.
		if(arg0.getId()==R.id.btn){
			Intent intent = new Intent(this,DeliveryActivity.class);
			startActivity(intent);
		}else if(arg0.getId()==R.id.btn1){
			Intent intent = new Intent(this,LoveOrderActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this,SettingsActivity.class);
			startActivity(intent);
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				Object obj = msg.obj;
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		// The camera is released only when one is held, since mCamera starts as null.
		if(mCamera!=null){
			mCamera.release();
		}
		super.onDestroy();
	}
}
