/*
 * Base class for activities: onCreate sets shared helpers and registers the activity in
 * CacheData.activityList, and onResume and onPause report each visible period to three analytics
 * SDKs. Subclasses supply initView, setData, requestData and showFragment, and the final helpers
 * change fragments through the support fragment manager, each in its own transaction committed
 * with state loss allowed.
 */
package com.bradavo.mall.ui.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.constants.CacheData;
import com.bradavo.mall.http.BitmapHelp;
import com.bradavo.mall.http.GsonHelp;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.ui.R;
import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.umeng.analytics.MobclickAgent;

/**
 * 说明:所有fragmentActivity的基类
 */
public abstract class  ParentFragmentActivity  extends FragmentActivity implements View.OnClickListener {

	//上下文
	public Context context;  
	public Resources resources;
	
	public HttpHelp httpHelp;
	public Gson gson;
	
	//顶部titleBar
	public TitleBackFragment titleBackFragment;
	
	/**
	 * 说明:初试化布局
	 *
	 */
	abstract public void initView();
	/**
	 * 说明:设置参数
	 *
	 */
	abstract public void setData();
	
	abstract public void requestData(boolean showDialog);
	
	public Intent intent=null;
	
	/**
	 * 说明:是否第一次创建该activity
	 */
	public boolean isFirstCreate=true;

	public BitmapHelp bitmapHelp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.context=this;
		resources=getResources();
		// Registers this activity in the shared CacheData.activityList.
		CacheData.activityList.add(this);
		gson=GsonHelp.newInstance();
		httpHelp=new HttpHelp(this);
		bitmapHelp=BitmapHelp.newInstance(context);
		// Set back to true on every onCreate, including recreation after a configuration change;
		// nothing in this class sets it to false.
		isFirstCreate=true;
	}

	abstract public void showFragment(Fragment fragment);
	
	/**
	 * 添加顶部标题
	 * @param fragment
	 */
	public final void addTitleFragment(Fragment fragment){
		FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
		// The activity's layout must contain title_fragment_content; replace drops the fragment
		// already shown there.
		transaction.replace(R.id.title_fragment_content, fragment);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 添加Fragment到指定布局当中
	 * @param fragment
	 * @param view_id
	 */
	public final void addFragment(Fragment fragment,int view_id){
		FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
		transaction.add(view_id,fragment);
		transaction.commitAllowingStateLoss();
	}
	public final void addReplaceFragment(Fragment fragment,int view_id){
		FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
		transaction.replace(view_id,fragment);
		transaction.commitAllowingStateLoss();
	}
	/**
	 * 删除Fragment 
	 * @param fragment
	 */
	public final void removeFragment(Fragment fragment){
		FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
		transaction.remove(fragment);
		transaction.commitAllowingStateLoss();
	}
	/**
	 * Empty default so subclasses need not handle clicks.
	 */
	@Override
	public void onClick(View v) {
	}
	
	
	@Override  
	protected void onResume() {  
		super.onResume();  
		// Each SDK is told the activity resumed after the framework's onResume; onPause makes the
		// matching calls so each visible period is paired.
		MobclickAgent.onResume(this);  	
		StatService.onResume(this);  
		Lotuseed.onResume(this);
	}  
	@Override  
	protected void onPause() {  
		super.onPause();  
		MobclickAgent.onPause(this);
		StatService.onPause(this);  
		Lotuseed.onPause(this);
	}  
	
}
