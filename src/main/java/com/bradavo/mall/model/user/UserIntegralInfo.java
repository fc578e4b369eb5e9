/*
 * Holds an image string and a ResultInfo payload on top of BaseAPPMode. ResultInfo groups the
 * integral value, a discount count and four order counts, all kept as strings.
 */
package com.bradavo.mall.model.user;

import com.bradavo.mall.model.base.BaseAPPMode;

public class UserIntegralInfo extends BaseAPPMode {
	
	/**
	 * Separate from ResultInfo's own img; the two are read through getimg and getImg respectively.
	 */
	private String img;

	private ResultInfo data;

	public String getimg(){
		return img;
	}

	public void setimg(String img){
		this.img = img;
	}

	public ResultInfo getData() {
		return data;
	}

	public void setData(ResultInfo data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so it can only be constructed through an enclosing UserIntegralInfo
	 * instance.
	 */
	public class ResultInfo{
		private String img;
		
		/**
		 * These values start as empty strings rather than null, so a ResultInfo whose setters were
		 * never called hands "" to callers.
		 */
		private String integral = "";

		private String discount_num = "";
		private String orders_count_7 = "";
		private String orders_count_2 = "";
		private String orders_count_3 = "";
		private String orders_count_4 = "";

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getintegral(){
			return integral;
		}

		public void setintegral(String integral){
			this.integral = integral;
		}

		

		public String getDiscount_num(){
			return discount_num;
		}

		public void setDiscount_num(String discount_num){
			this.discount_num = discount_num;
		}

		

		public String getorders_count_7(){
			return orders_count_7;
		}

		public void setorders_count_7(String orders_count_7){
			this.orders_count_7 = orders_count_7;
		}

		

		public String getorders_count_2() {
			return orders_count_2;
		}

		public void setorders_count_2(String orders_count_2) {
			this.orders_count_2 = orders_count_2;
		}

		public String getorders_count_3() {
			return orders_count_3;
		}

		public void setorders_count_3(String orders_count_3) {
			this.orders_count_3 = orders_count_3;
		}

		public String getorders_count_4() {
			return orders_count_4;
		}

		public void setorders_count_4(String orders_count_4) {
			this.orders_count_4 = orders_count_4;
		}
	}

}
