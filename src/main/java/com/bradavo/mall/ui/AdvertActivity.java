/*
 * Shows a splash image from the app cache for one second, then closes. showAd decodes
 * cacheDir/<name>.png, with the name read from shared data, into the image view, and finishes at
 * once when the file is absent. onCreate then schedules a one-shot timer whose task posts message
 * 100 to mHandler, which finishes the activity.
 */
package com.bradavo.mall.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.unit.ThinkUI;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertActivity  extends ThinkBaseActivity{

	Timer timer;

	TimerTask timerTask  = new TimerTask() {
		
		@Override
		public void run() {
			// The task runs off the main thread, so closing goes through mHandler.
			mHandler.sendEmptyMessage(100);
			timer.cancel();
		}
	};
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			AdvertActivity.this.finish();
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adv_activity);
		showAd();
		timer = new Timer();
		timer.schedule(timerTask, 1000);
	}
	
	private void showAd(){
		String icon_path_name = ThinkSharedDataHelp.getString(this, "home_icon_path");
		String save_path = getCacheDir()+"/"+icon_path_name+".png";
		File file = new File(save_path);
		if(file.exists()){
			Bitmap bitmap = BitmapFactory.decodeFile(save_path);	
			if(bitmap!=null){
				((ImageView)ThinkUI.findViewById(this, R.id.adv_iamgeview)).setImageBitmap(bitmap);
			}
		}else{
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed here; other keys reach the base.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
