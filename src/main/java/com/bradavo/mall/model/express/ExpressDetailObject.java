/*
 * Holds one express-delivery record as string fields with getters and setters. Fees and points
 * stay unparsed strings.
 */
package com.bradavo.mall.model.express;

/**
 * 快递详情信息
 */
public class ExpressDetailObject {
	
	/**
	 * id
	 */
	private String id;
	/**
	 * 用户积分
	 */
	private String UserIntegral;
	/**
	 * 快递费用
	 */
	private String express_fee;
	/**
	 * 快递积分
	 */
	
	private String express_integral; 
	
	/**
	 * Shop name, origin city and address are stored as given, with no validation or trimming.
	 */
	private String shopname; 
	
	private String fromcity; 
	
	private String address; 

	
	
	
	public String getId() {
		return id;
	}




	public void setId(String id) {
		this.id = id;
	}




	public String getUserIntegral() {
		return UserIntegral;
	}




	/**
	 * The field name starts with a capital letter, so the assignment needs no this.
	 */
	public void setUserIntegral(String userIntegral) {
		UserIntegral = userIntegral;
	}




	public String getExpress_fee() {
		return express_fee;
	}




	public void setExpress_fee(String express_fee) {
		this.express_fee = express_fee;
	}




	public String getExpress_integral() {
		return express_integral;
	}




	public void setExpress_integral(String express_integral) {
		this.express_integral = express_integral;
	}




	public String getShopname() {
		return shopname;
	}




	public void setShopname(String shopname) {
		this.shopname = shopname;
	}




	public String getFromcity() {
		return fromcity;
	}




	public void setFromcity(String fromcity) {
		this.fromcity = fromcity;
	}




	public String getAddress() {
		return address;
	}




	public void setAddress(String address) {
		this.address = address;
	}




	
}
