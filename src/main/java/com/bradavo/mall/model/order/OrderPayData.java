/*
 * Holds the payment details returned for an order and builds them from a response string.
 * formObject reads the outer JSON with org.json, takes the text under "data" and lets Gson fill
 * the fields from it; alipay and wx carry the per-channel payloads.
 */
package com.bradavo.mall.model.order;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayData {
	private String addscore;
	private OrderAliPay alipay;
	private String out_trade_no;
	private String paidmoney;
	private String paytype;
	private OrderWeixinPay wx;
	
	
	public String getAddscore() {
		return addscore;
	}
	public void setAddscore(String addscore) {
		this.addscore = addscore;
	}
	public OrderAliPay getAlipay() {
		return alipay;
	}
	public void setAlipay(OrderAliPay alipay) {
		this.alipay = alipay;
	}
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
	public String getPaidmoney() {
		return paidmoney;
	}
	public void setPaidmoney(String paidmoney) {
		this.paidmoney = paidmoney;
	}
	public String getPaytype() {
		return paytype;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public OrderWeixinPay getWx() {
		return wx;
	}
	public void setWx(OrderWeixinPay wx) {
		this.wx = wx;
	}
	
	/**
	 * Throws JSONException when the input is not a JSON object or has no "data" key. Returns null
	 * when "data" is empty, otherwise a new instance whose fields Gson matched by name.
	 */
	public static OrderPayData formObject(String json) throws JSONException{
		JSONObject jsonObj=new JSONObject(json);
		String result=jsonObj.getString("data");
		if(!TextUtils.isEmpty(result)){
			Gson gson=new Gson();
			OrderPayData data=gson.fromJson(result, OrderPayData.class);
			return data;
		}
		return null;
	}
	@Override
	public String toString() {
		return "OrderPayData [alipay=" + alipay + ", out_trade_no="
				+ out_trade_no + ", paidmoney=" + paidmoney + ", paytype="
				+ paytype + ", wx=" + wx + "]";
	}
	
}
