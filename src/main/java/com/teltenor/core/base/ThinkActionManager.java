/*
 * Holds two static keys, one built from the package name and one supplied from outside, and
 * reports whether they match; getCopyRight returns false until InitThink has set mKey and setCoypy
 * has set a non-empty copy key.
 */
package com.teltenor.core.base;

import android.content.Context;

import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;

public class ThinkActionManager {
	
	private static String mKey = "";
	
	private static String copykey = "";
	
	/**
	 * 初始化Key
	 */
	public static void InitThink(Context context, boolean debug){
		String key = ThinkEncryption.MD5(context.getPackageName());
		// The package-name hash followed by ThinkEncryption.toString of that same hash.
		mKey = key + ThinkEncryption.toString(key);
		ThinkLog.setDebug(debug);
	}
	
	public static void setCoypy(String key){
		ThinkActionManager.copykey = key;
	}
	public static boolean getCopyRight(){
		// An unset copy key or a skipped InitThink call both make this false.
		if(ThinkStringU.isEmpty(mKey)||ThinkStringU.isEmpty(copykey)||!mKey.equals(copykey)){
			return false;
		}else{
			return true;
		}
	}
}
