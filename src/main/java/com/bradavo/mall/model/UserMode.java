package com.bradavo.mall.model;

import android.content.Context;

import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.unit.ThinkJsonU;

import java.util.HashMap;
import java.util.Map;

/***
 * 用户信息类
 */
public class UserMode {
	private static UserMode mUser = null;

	public String username = "";
	public String idacard = "";
	public String truename = "";
	public String tele = "点击绑定手机";// 手机号码
	public String uid = "-1";// 用户id
	public String avatar = "";// 用户头像
	public String usertype = "";// 用户类型
	public String password = "";// 用户登录密码
	public String bianma = "";// 用户编码
	public String integral = "";// 积分
	public String areaid = "";// 所在区域ID
	public String shequid = "-1";// 所在小区id
	public String areaname = "";// 所在区域
	public String shequname = "";// 所在小区
	public String otheraddrs = "";// 其他地址
	public String jiedao = "";// 所在街道
	public String loginname = "";// 用户登录名
	public String daifukuan_count = "";// 待付款
	public String daishouhuo_count = "";// 待收货
	public String tuikuan_count = "";// 退款
	public String fastmail_count = "";// 快递
	public String shoppingcart_count = "0";// 购物车数量
	public String nick = "";// 用户昵称
	public String sex = "";
	public String email = "";// 邮箱
	public String birthday = "";// 生日
	public String must_info_flag = "";// 是否需要完善用户信息
	public String session = "";

	public String msg_count = "";//消息总数

	private UserMode(Context context) {
	}

	/** 返回一个用户实例，首次创建时从本地存储的JSON中恢复 */
	public synchronized static UserMode getEntity(Context context) {
		// The constructor reads nothing. Fields are restored here from the JSON stored under
		// "usermode". A field that JSON does not set keeps its default, e.g. uid "-1", so the user
		// is not logged in.
		if (mUser == null){
			mUser = new UserMode(context);
			String userinfo = ThinkSharedDataHelp.getString(context, "usermode");
			ThinkJsonU.JsonToObject(userinfo, mUser);
		}
		return mUser;
	}

	/**
	 * Reads the shared instance, not this; once clearData has dropped it, reads this (cleared).
	 */
	public boolean UserLogin() {
		UserMode user = mUser != null ? mUser : this;
		if (user.uid == null  || user.uid.equals("-1") || user.uid.equals(""))
			return false;
		return true;
	}

	/**
	 * Serializes the shared instance, not this; once clearData has dropped it, this (cleared).
	 */
	public void Save(Context context) {
		String userinfo = ThinkJsonU.ClassToJSon(mUser != null ? mUser : this);
		ThinkSharedDataHelp.saveString(context, "usermode", userinfo);
	}

	/**
	 * Resets most fields. password, loginname and shoppingcart_count are kept and written back to
	 * storage.
	 */
	public void clearData(Context context) {
		mUser.username = "";
		mUser.idacard="";
		mUser.truename = "";
		mUser.tele = "点击绑定手机"; // 手机号码
		mUser.uid = "-1";// 用户id
		mUser.avatar = "";// 用户头像
		mUser.usertype = "";// 用户类型
		mUser.bianma = "";// 用户编码
		mUser.integral = "";// 积分
		mUser.areaid = "";// 所在区域
		// Cleared to "", while a freshly created instance starts at "-1".
		mUser.shequid = "";// 所在小区
		mUser.areaname = "编辑您的社区";
		mUser.shequname = "编辑您的小区";
		mUser.otheraddrs = "";// 其他地址
		mUser.jiedao = "";// 所在街道
		mUser.daifukuan_count = "";// 待付款
		mUser.daishouhuo_count = "";// 待收货
		mUser.tuikuan_count = "";// 退款
		mUser.fastmail_count = "";// 快递
		mUser.nick = "";
		mUser.sex = "";
		mUser.email = "";
		mUser.birthday = "";
		mUser.must_info_flag = "0";
		mUser.session = "";
		mUser.msg_count = "0";
		// The JSON is taken before the instance is dropped. The next getEntity rebuilds from these
		// reset values, with uid "-1", so UserLogin returns false.
		String userinfo = ThinkJsonU.ClassToJSon(mUser);
		mUser = null;
		ThinkSharedDataHelp.saveString(context, "usermode", userinfo);
		
		Map<String, String> save_map = new HashMap<String, String>();
		// Also overwrites the saved address with an empty one.
		save_map.put("address", "");
		ThinkSharedDataHelp.saveData(context, "address_key", save_map);
	}
}
