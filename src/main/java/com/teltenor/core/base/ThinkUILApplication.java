/*
 * Application that reads the key from manifest meta-data, starts the remote rights check, and sets
 * up the image loader only if ThinkActionManager.getCopyRight passes at that moment. It also keeps
 * four maps with plain getters and setters as app-wide state.
 */
package com.teltenor.core.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.teltenor.core.img.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Map;
import java.util.Vector;

public class ThinkUILApplication extends Application {

	@Override
	@TargetApi(9)
	public void onCreate() {
		super.onCreate();
		
		// Sets the copy key now; the rights reply comes back through a Handler on this thread, so
		// it cannot be handled before onCreate returns and cannot affect the check just below.
		InitThink();
		if(ThinkActionManager.getCopyRight()){
			initImageLoader(getApplicationContext());
		}else{
			Log.e("ThinkUILApplication", "Sorry, can not load properly due to permission issues Picture Frame");
		}  
	}

	private void InitThink(){
		ApplicationInfo info;
		try {
			info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			// Stores whatever the ThinkKey entry holds, which may be null.
			String think = info.metaData.getString("ThinkKey");
			ThinkActionManager.setCoypy(think);
		} catch (PackageManager.NameNotFoundException e) {
		}
		finally{
			// In finally, so the rights check starts even when the package lookup fails.
			ThinkNetRight.getEntity(this.getBaseContext());
		}
	}
	
	public static void initImageLoader(Context context){
		StorageUtils.getOwnCacheDirectory(
        context.getApplicationContext(), 
				"aida/Cache");
 		// Lowered thread priority, one cached size per image in memory, an unlimited disk cache in
 		// the app cache directory with MD5 file names, and newest tasks processed first.
 		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 3)
			.denyCacheImageMultipleSizesInMemory()
			.discCache(new UnlimitedDiscCache(new File(context.getCacheDir()+"/")))
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);
	}
	
	private Map<String,Vector<Boolean>> mSweepCategoryMap ;
	
	private Map<String,Integer> testmap;

	/**
	 * 用来记录订购奶和打扫的
	 */
	private Map<String, Vector<Boolean>> mOrderMilkMap;
	
	private Map<String ,Integer> mOrderMilkIndexMap ;
	
	public Map<String,Vector<Boolean>> getmSweepCategoryMap() {
		return mSweepCategoryMap;
	}

	public void setmSweepCategoryMap(Map<String,Vector<Boolean>> mSweepCategoryMap) {
		this.mSweepCategoryMap = mSweepCategoryMap;
	}

	public Map<String,Integer> getTestmap() {
		return testmap;
	}

	public void setTestmap(Map<String,Integer> testmap) {
		this.testmap = testmap;
	}

	public Map<String, Vector<Boolean>> getmOrderMilkMap() {
		return mOrderMilkMap;
	}

	public void setmOrderMilkMap(Map<String, Vector<Boolean>> mOrderMilkMap) {
		this.mOrderMilkMap = mOrderMilkMap;
	}

	public Map<String, Integer> getmOrderMilkIndexMap() {
		return mOrderMilkIndexMap;
	}

	public void setmOrderMilkIndexMap(Map<String, Integer> mOrderMilkIndexMap) {
		this.mOrderMilkIndexMap = mOrderMilkIndexMap;
	}
	
	

}
