/*
 * Starts a one-time remote rights check whose reply can revoke the copy key held by
 * ThinkActionManager. getEntity records the current package name and creates the single instance,
 * and its constructor runs a ThinkHttRunnable that reports to a static Handler with what 3000. The
 * handler passes the reply to check, which looks for the package in the decrypted list.
 */
package com.teltenor.core.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltenor.core.img.utils.ThinkSimpleCrypto;
import com.teltenor.core.net.ThinkAnalyze;
import com.teltenor.core.net.ThinkHttRunnable;

import java.util.List;
import java.util.Map;

class ThinkNetRight {
	
	static ThinkNetRight mThinkNetRight;
	
	/**
	 * Overwritten on every getEntity call and read by check when the reply arrives.
	 */
	static String mPage=null;
	
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, so that thread
	 * needs one.
	 */
	private static Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3000:
				check(msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private ThinkNetRight(){
		ThinkHttRunnable runnable = new com.teltenor.core.net.ThinkHttRunnable();
		runnable.exec(mHandler,3000);
	}
	
	public synchronized static ThinkNetRight getEntity(Context context){
		//获取當前业务名称
		mPage=context.getPackageName();
		if(mThinkNetRight==null){
			mThinkNetRight = new ThinkNetRight();
		}
		return mThinkNetRight;
	}
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected static void check(Object objs){
		if(objs!=null){
			String data = objs.toString();
			// The reply is split on a fixed marker and only its second part is decrypted; replies
			// with fewer than two parts are ignored.
			String[] infos = data.split("AAAA");
			if(infos.length>=2){
				ThinkSimpleCrypto pto = ThinkSimpleCrypto.getEntity("androids");
				data = pto.decrypt(infos[1]);
				Map map = ThinkAnalyze.AnalyzeResult(data);
				// A status other than "1", or a missing list, leaves the copy key as it is.
				if(map.get("status").toString().equals("1")){
					List<Map> list = (List<Map>) map.get("list");
					if(list!=null){
						boolean right = false;
						// Any item that maps mPage to "1" after trimming grants the right, and
						// later items cannot take it back.
						for(Map item:list){
							if(item.get(mPage)!=null){
								String rights = item.get(mPage).toString();
								if(rights.trim().equals("1")){
									right = true;
								}
							}
						}
						// Replaces the copy key with a fixed value, which getCopyRight then
						// compares against mKey.
						if(!right)
							ThinkActionManager.setCoypy("xxxxxxx");
					}
				}
			}
		}
	}
	
}
