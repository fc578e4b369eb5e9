/*
 * Read-only holder for one home-page product card, with getters and no setters.
 */
package com.bradavo.mall.model.home;

/**
 * 首页商品
 */
public class HomeGoodsProject {

	private String id;
	private String url;
	private String masterpic;
	private String name;
	private String spec;
	private String company;
	/**
	 * Both price and saleprice are kept as strings, so they must be parsed before any arithmetic
	 * or comparison.
	 */
	private String price;
	private String saleprice;
	private String sales_volume;
	private String promottgstr;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getMasterpic() {
		return masterpic;
	}

	public String getName() {
		return name;
	}

	public String getSpec() {
		return spec;
	}

	public String getCompany() {
		return company;
	}

	public String getPrice() {
		return price;
	}

	public String getSaleprice() {
		return saleprice;
	}

	public String getSales_volume() {
		return sales_volume;
	}

	public String getPromottgstr() {
		return promottgstr;
	}

}
