/*
 * Base activity that binds annotated view fields by reflection when the key check passes, and can
 * wrap its content in a SlidingRelativeLayout whose sliding callback finishes the activity. It
 * also reads JSON-encoded intent extras, hosts child activities inside a FrameLayout through one
 * lazily created LocalActivityManager, and reports quick repeated multi-touch releases through a
 * static callback. The bundle saved in onCreate is later handed to that manager, and mUIShow
 * follows the lifecycle.
 */
package com.teltenor.core.base;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.net.ThinkAnalyze;
import com.teltenor.core.net.observer.ThinkNoticeCallBack;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.wedget.SlidingRelativeLayout;

import java.lang.reflect.Field;
import java.util.Map;

public class ThinkBaseActivity extends Activity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {
	
	/**
	 * Must be set before setContentView(int) is called, or the layout is shown without the sliding
	 * wrapper.
	 */
	public boolean AllowTouchFinish = false;
	/**
	 * True from onRestart or onResume until the next onPause, onStop or onDestroy.
	 */
	public boolean mUIShow = false;
	
	/**
	 * Static, so one callback is shared by every instance of every subclass.
	 */
	public static  ThinkNoticeCallBack mCall = null;
	/**
	 * Static time in milliseconds of the last multi-pointer release; 0 means no release is waiting
	 * for a partner.
	 */
	private static   long mTouchTime = 0;
	/**
	 * Two multi-pointer releases closer than this many milliseconds count as one gesture.
	 */
	private static   long POINT_TIME = 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept so that ChangeActivity can later pass it to dispatchCreate.
		bundle = savedInstanceState;
		InitView();
		super.onCreate(savedInstanceState);
	}
	
	public void setAllowTouchFinish(boolean touchfinish){
		AllowTouchFinish = touchfinish;
	}
	
	@Override
	public void setContentView(int id) {
		View view = LayoutInflater.from(this).inflate(id, null);
		if (AllowTouchFinish) {
			initRightATouchFinish(view);
		} else {
			setContentView(view);
		}
	}
	
	/**
	 * A null view is ignored; otherwise it fills a SlidingRelativeLayout that calls back into
	 * SlidingFinish.
	 */
	public void initRightATouchFinish(View view) {
		if (view != null) {
			SlidingRelativeLayout layout = new SlidingRelativeLayout(this);
			layout.SetOnTouchActivitySlidingListener(this);
			layout.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
	}
	
	@SuppressWarnings("unchecked")
	public boolean getIntetnObjcet(String key, Object obj){
		String json = getIntent().getStringExtra(key);
		if(json!=null)
			return ThinkJsonU.JsonToObject(json, obj);
		return false;
	}
	
	@SuppressWarnings({ "unchecked" })
	public Map getIntentMap(String key){
		String json = getIntent().getStringExtra(key);
		return ThinkAnalyze.AnalyzeResult(json);
	}

	@Override
	protected void onDestroy() {
		mUIShow = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mUIShow = false;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		mUIShow = true;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		mUIShow = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		mUIShow = false;
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@SuppressWarnings({"unchecked"})
	private void InitView(){
		// When the key check fails, no annotated field is bound and each one keeps its old value.
		if(ThinkActionManager.getCopyRight()){
			ThinkBingdingView();
		}
		else{
			Log.e("ThinkBaseActivity", "Sorry that due to permission issues can not load module");
		}
	}
	
	private void ThinkBingdingView(){
		// getDeclaredFields covers only the runtime class, so annotated fields declared in an
		// intermediate superclass are not bound.
		Field fields[]= this.getClass().getDeclaredFields();
		if(fields!=null&&fields.length>0){
			for(Field field:fields){
				if(field.isAnnotationPresent(ThinkBindingView.class)){
					//处理注解
					injectBingView(this,field);
				}
			}
		}
	}
	
	private void injectBingView(Activity activity,Field field){
		ThinkBindingView viewfield = field.getAnnotation(ThinkBindingView.class);
		int viewid = viewfield.id();
		try {
			field.setAccessible(true);
			// A failure on one field is printed, and the loop still goes on to the remaining
			// fields.
			field.set(activity, activity.findViewById(viewid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示信息
	 * @param msg
	 */
	public void showMsg(String msg){
		// 0 is the value of Toast.LENGTH_SHORT.
		Toast.makeText(this, msg, 0).show();
	}
	
	/**
	 * 显示网络错误信息
	 */
	public void showNetErrorMsg(){
		Toast.makeText(this, "由于网络原因 操作失败", 0).show();
	}
	/*--------------------------------模块切换-----------------------------------------*/
	
	private LocalActivityManager mLocalActivityManager ;
	
	private View mLaunchedView;
	
	private Bundle bundle;
	
	
	/**
	 * Each call builds a new manager in single-activity mode; ChangeActivity keeps only the first.
	 */
	private LocalActivityManager getLocalActivityManager(){
		return new LocalActivityManager(this, true);
	}
	
	@SuppressWarnings("deprecation")
	public void ChangeActivity(int frameid,String id,Intent intent){
		if(mLocalActivityManager==null){
			mLocalActivityManager = getLocalActivityManager();
			// Created once, the first time a child is shown.
			mLocalActivityManager.dispatchCreate(bundle);
		}
		
		FrameLayout mFrameLayout = (FrameLayout) this.findViewById(frameid);
		Window w = mLocalActivityManager.startActivity(id,intent);
		View wd=null;
		if(w!=null){
			wd = w.getDecorView();
		}
		
		// The old view is removed only when it differs from the new one and is still attached to a
		// parent.
		if (mLaunchedView != wd && mLaunchedView != null) {
			if (mLaunchedView.getParent() != null) {
				mFrameLayout.removeView(mLaunchedView);
				mLaunchedView .destroyDrawingCache();
			}
		}
		
		// If startActivity returns the same window as before, the decor view equals mLaunchedView
		// and the frame is left unchanged.
		if (mLaunchedView == null || mLaunchedView != wd) {
			mLaunchedView = wd;
			if (mLaunchedView != null) {
				mLaunchedView.invalidate();
				mLaunchedView.setFocusableInTouchMode(true);
				((ViewGroup) mLaunchedView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}
			mFrameLayout.addView(mLaunchedView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	@Override
	public void SlidingFinish() {
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean mCheckEvent = true;
		int action = event.getAction();
		int actionIndex = (action & MotionEvent.ACTION_MASK);
		// 获取pointIndex
		int pointIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		
		int ps = event.getPointerCount();
		// Only multi-pointer events are timed; single-pointer events go straight to the
		// superclass.
		if(ps>1){
			switch(actionIndex){
			case MotionEvent.ACTION_UP:  
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				ThinkLog.e("TAG","MotionEvent."+actionIndex);
				// The first release of a pair only starts the timer.
				if(mTouchTime<=0){
					mTouchTime = System.currentTimeMillis();
				}
				else{
					long nowtime = System.currentTimeMillis();
					// Example: releases at 5000 and 5600 are 600 apart, under 1000, so with a
					// callback set it fires, the timer resets to 0 and true is returned; at 5000
					// and 6200 the gap is 1200, and 6200 becomes the new start.
					if((nowtime-mTouchTime)<POINT_TIME){
						if(mCall!=null){
							mCall.call("多点在一秒内触发");
						    mTouchTime = 0;
						    return mCheckEvent;
						}
						else{
							// With no callback set, the second release just starts a new window.
							mTouchTime = nowtime;
						}
					}
					else{
						mTouchTime = nowtime;
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			}
		}
		// Unless the callback consumed the event, the result comes from the superclass.
		mCheckEvent = super.onTouchEvent(event);
		return mCheckEvent;
	}
}
