/*
 * Holds the request addresses the app calls, built from a few base strings, and builds two
 * addresses that carry per-call values. The shop endpoints select a PHP module, controller and
 * action through the m, c and a query parameters. The account endpoints are REST paths on a
 * separate host. Every constant is concatenated once when the class initializes, so editing a base
 * string changes every address derived from it. getHomeUrl turns a UserMode into query parameters,
 * sending free-text fields through encodeParam, and appends the device id from TUtils.
 */
package com.bradavo.mall.http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.utils.TUtils;

public class UrlHelp {

	public static final String IGUOGUO = "iguoguo";
	// 静态变量
	public static final String BASE_APP_URL = "http://shop.example/index.php?m=Mobile";
	/**
	 * Has no query string of its own, so each address built on it adds either "?m=..." or a path
	 * segment; for example, RULE_IBi_URL becomes ".../index.php/Rule/view/v/ib_rule.html".
	 */
	public static final String BASE_APP_URLEX = "http://shop.example/index.php";
	// 生鲜商品列表
	public static final String BODYLIST_URL = BASE_APP_URL + "&c=Goods&a=GoodsList";
	// 生鲜百科列表
	public static final String NEWSLIST_URL = BASE_APP_URL + "&c=News&a=NewsList";

	/** 基础接口url */
	public static final String BASE_FDDEBACK_URL = "http://shop.example/index.php?m=Mobile&c=Msg&a=";
	/**
	 * These prefixes end in "&a=", so appending an action name gives a complete route; for
	 * example, BASE_GOODS_URL + "CartCount" selects controller Goods, action CartCount.
	 */
	public static final String BASE_GOODS_URL = "http://shop.example/index.php?m=Mobile&c=Goods&a=";
	public static final String BASE_ORDER_URL = "http://shop.example/index.php?m=Mobile&c=orders&a=";
	/**
	 * Despite its name, it targets the users controller and is also the base for the user info,
	 * message, upload and industry lookups.
	 */
	public static final String BASE_ORDERLIST_URL = "http://shop.example/index.php?m=Mobile&c=users&a=";
	public static final String SEARCH_GOODS_URL = BASE_APP_URL + "&c=Goods&a=GoodsSearch";
	public static final String USERINFO_MONEY = BASE_ORDERLIST_URL + "getinfo";
	public static final String ORDER_ADD_URL = BASE_ORDER_URL + "add";
	public static final String ORDER_PAYSUCESS_CALLBACK = BASE_ORDER_URL + "checkpaystate";
	public static final String ORDER_CHECKORDER_URL = BASE_ORDER_URL + "checkorder";
	public static final String ORDER_CHECKMONEY_URL = BASE_ORDER_URL + "checkmoney";
	public static final String ORDER_LIST = BASE_ORDERLIST_URL + "orders";
	public static final String COUPONLIST_URL = BASE_APP_URL + "&c=Users&a=Voucher";
	public static final String MESSAGE_URL = BASE_ORDERLIST_URL + "mymsg";
	public static final String BINDVOUCHER_URL = BASE_APP_URL + "&c=Users&a=bindVoucher";
	public static final String COUPONUSELIST_URL = BASE_APP_URL + "&c=Users&a=UsableVoucher";
	public static final String FEEDBACK_MESSAGE_URL = BASE_FDDEBACK_URL + "msg";
	public static final String CATEGORYLIST_URL = BASE_APP_URL + "&c=Category&a=CategoryList";
	public static final String ADDR_URL_SHOPS = BASE_GOODS_URL + "getcommunitylist";
	public static final String SHOPPINGCAR_AMOUNT_URL = BASE_GOODS_URL + "CartCount";
	public static final String SHOPPINGCAR_LIST_URL = BASE_GOODS_URL + "CartList";
	public static final String SHOPPINGCAR_DELITEM_URL =  BASE_GOODS_URL + "DelCart";
	public static final String SHOPPINGCAR_UPDATEITEM_URL =  BASE_GOODS_URL + "UpCartNum";
	public static final String SHOPPINGCAR_ADDITEM_URL =  BASE_GOODS_URL + "AddCart";
	/**
	 * Ends in "token=", so the caller must append the token itself; APP_UPDATECOUNT_URL likewise
	 * ends in "version=".
	 */
	public static final String MY_IBi_URL =BASE_APP_URLEX + "?m=Home&c=Rule&a=mycoin&token=";
	public static final String RULE_IBi_URL = BASE_APP_URLEX + "/Rule/view/v/ib_rule.html";
	public static final String RULE_COUPON_URL =BASE_APP_URLEX + "/Rule/view/v/voucher_rule.html";
	public static final String INVITE_FRIEND_URL =BASE_APP_URL + "&c=Users&a=InvitationCode";//邀请
	public static final String INVITE_EXCHANGE_URL =BASE_APP_URL + "&c=Users&a=InvitationChange";//兑换
	public static final String APP_UPDATE_URL = BASE_APP_URL + "&c=Index&a=updateState";
	public static final String APP_UPDATECOUNT_URL = BASE_APP_URL + "&c=index&a=downCount&version=";
	public static final String USERINFO_UPLOAD = BASE_ORDERLIST_URL + "upload"; // 用户资料上传
	public static final String EDUCATION_INDUSTRY_URL = BASE_ORDERLIST_URL + "getmess"; // 获取行业教育
	public static final String RULE_REGISTERPOR_URL =  BASE_APP_URLEX + "?m=Home&c=Rule&a=view&v=3"; // 获取注册协议

	/** 注册登录等接口 */
	public static final String BASE_USER_URL = "http://203.0.113.10:8004";
	/**
	 * All account paths share BASE_USER_URL and the "/v1/ucenter" prefix, independent of the shop
	 * base, so changing BASE_APP_URL leaves them untouched.
	 */
	public static final String REGIST_URL = BASE_USER_URL + "/v1/ucenter/register";
	public static final String LOGIN_URL = BASE_USER_URL + "/v1/ucenter/login";
	public static final String LOGOUT_URL = BASE_USER_URL + "/v1/ucenter/logout";
	public static final String GETINFO_URL = BASE_USER_URL + "/v1/ucenter/getInfo";
	public static final String GETEXTENDINFO_URL = BASE_USER_URL + "/v1/ucenter/getExtendInfo";
	public static final String RESETPASS_URL = BASE_USER_URL + "/v1/ucenter/resetPass";
	public static final String PHONE_URL = BASE_USER_URL + "/v1/ucenter/phone";
	public static final String ISPHONEEXISTS_URL = BASE_USER_URL + "/v1/ucenter/isPhoneExists";
	public static final String UPDATEINFO_URL = BASE_USER_URL + "/v1/ucenter/updateInfo";
	public static final String ADDADDRESS_URL =  BASE_USER_URL + "/v1/ucenter/address";
	public static final String ADDADDRESS_DEFAULT_URL =  BASE_USER_URL + "/v1/ucenter/getAddressDefault";
	public static final String GETADDRESSLIST_URL =  BASE_USER_URL + "/v1/ucenter/getAddressList";
	public static final String UPDATEEMAIL_URL = BASE_USER_URL + "/v1/ucenter/email";
	public static final String CAPTCHA_URL = BASE_USER_URL + "/v1/ucenter/captcha";
	public static final String CAPTCHA_VERIFY_URL = BASE_USER_URL + "/v1/ucenter/validCaptcha";

	/**
	 * Appends the token verbatim without encoding; token "abc" gives
	 * "...&c=Index&a=UpdateToken&token=abc".
	 */
	public static String getUpdateTokenUrl(String token) {
		String str = BASE_APP_URL + "&c=Index&a=UpdateToken&token=" ;
		return str + token;
	}

	/**
	 * userMode must be non-null, since its getters are called directly. Parameters are appended in
	 * a fixed order. Phone, nickname, name, email and createtime are URL-encoded; uid, sex, token
	 * and device_id go in as their raw string form.
	 */
	public static String getHomeUrl(UserMode userMode, Context context) {
		String str = BASE_APP_URL + "&c=Index&a=Index";
		StringBuilder sb = new StringBuilder();
		sb.append(str);
		sb.append("&phone=");
		sb.append(encodeParam(userMode.getPhone()));
		sb.append("&uid=");
		sb.append(userMode.getUserId());
		sb.append("&nickname=");
		sb.append(encodeParam(userMode.getNickname()));

		sb.append("&name=");
		sb.append(encodeParam(userMode.getName()));
		sb.append("&email=");
		sb.append(encodeParam(userMode.getEmail()));
		sb.append("&sex=");
		sb.append(userMode.getSex());
		sb.append("&createtime=");
		sb.append(encodeParam(userMode.getCreateTime()));
		sb.append("&token=");
		sb.append(userMode.getToken());

		sb.append("&device_id=");
		// The IMEI-based id from TUtils is appended without encoding, as the last parameter.
		sb.append(TUtils.getImei(context));
		return sb.toString();
	}

	/**
	 * String.valueOf turns null into the text "null", which is then encoded like any other value.
	 * Encoding is form-style UTF-8, so "Li Na" becomes "Li+Na" and "@" becomes "%40". UTF-8 is a
	 * charset every Java runtime must support, so the fallback returning the plain text is not
	 * reached in practice.
	 */
	private static String encodeParam(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

}
