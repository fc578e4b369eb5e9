/*
 * Keeps one process-wide merchant login record, loaded on first use from the shared-data store
 * under merchant_key. save writes it back and clearData empties it. A non-empty uid marks the
 * merchant as logged in, and save writes only in that state.
 */
package com.bradavo.mall.model;

import android.content.Context;

import com.teltenor.core.file.ThinkSharedDataHelp;

import java.util.HashMap;
import java.util.Map;

/***
 * 商户信息类
 */
public class MerchantMode{
	private static MerchantMode mUser = null;
	/**
	 * The four keys read from the store; they match the keys that save and clearData write.
	 */
	private static String[] params = {"uid","username","merchantid","merchant"};
	
	public String username = "";
	public String merchantid = "";
	public String uid = "";
	public String merchant = "";
	
	private MerchantMode(Context context) {
		Map<String,String> usermap = ThinkSharedDataHelp.getData(context, "merchant_key", params);
		// Reads nothing unless more than one entry is stored. Once it does, all four keys are
		// dereferenced, so a missing key throws a NullPointerException.
		if(usermap.size()>1){
			uid = usermap.get("uid").toString();
			username = usermap.get("username").toString();
			merchantid = usermap.get("merchantid").toString();
			merchant = usermap.get("merchant").toString();
		}
	}

	/**获取商户实例*/
	public synchronized static MerchantMode getEntity(Context context) {
		// Only the first call builds the instance, so later calls ignore their Context and do not
		// re-read the stored data.
		if (mUser == null){
			mUser = new MerchantMode(context);
		}
		return mUser;
	}
	
	/**判断商户是否登录*/
	public boolean merchantLogin(){
		// A null uid passes the equals check and is caught by the second test, so both null and
		// empty mean logged out.
		if("".equals(uid) || uid == null)
			return false;
		return true;
	}
	
	/**保存商户登录信息*/
	public void save(Context contex){
		if(merchantLogin()){
			Map<String,String> map = new HashMap<String,String>(7);
			map.put("uid",uid);
			map.put("username",username);
			map.put("merchantid",merchantid);
			map.put("merchant",merchant);
			ThinkSharedDataHelp.saveData(contex, "merchant_key", map);
		}
	}
	
	/**清除商户登录信息*/
	public void clearData(Context context){
		uid = null;
		username = "";
		merchantid ="";
		merchant = "";
		// uid is null here, so save() would skip the write; the stored values are emptied directly.
		Map<String,String> map = new HashMap<String,String>(7);
		map.put("uid","");
		map.put("username",username);
		map.put("merchantid",merchantid);
		map.put("merchant",merchant);
		ThinkSharedDataHelp.saveData(context, "merchant_key", map);
	}
}
