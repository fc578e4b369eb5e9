/*
 * Cart line item that can be passed between Android components as a Parcelable. Every value is a
 * string, and num is the only one with a setter, so the quantity is the only field that can change
 * after construction. The Parcel constructor and writeToParcel must handle the eleven fields in
 * the same order.
 */
package com.bradavo.mall.model.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购物车商品(cart_list 的一项; 也按原字段名提交给服务器)
 */
public class ItemShoppingCarGoods implements Parcelable {

	private String goodid;
	private String name;
	/** "1"普通商品 "2"积分商品 */
	private String nature;
	private String promottg;
	private String price;
	private String saleprice;
	private String spec;
	private String company;
	private String num;
	private String masterpic;
	private String url;

	public String getGoodid() {
		return goodid;
	}

	public String getName() {
		return name;
	}

	public String getNature() {
		return nature;
	}

	public String getPromottg() {
		return promottg;
	}

	public String getPrice() {
		return price;
	}

	public String getSaleprice() {
		return saleprice;
	}

	public String getSpec() {
		return spec;
	}

	public String getCompany() {
		return company;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getMasterpic() {
		return masterpic;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Parcelable requires this static CREATOR. It rebuilds items through the Parcel constructor,
	 * and newArray gives typed arrays of the requested size.
	 */
	public static final Creator<ItemShoppingCarGoods> CREATOR = new Creator<ItemShoppingCarGoods>() {

		@Override
		public ItemShoppingCarGoods[] newArray(int size) {
			return new ItemShoppingCarGoods[size];
		}

		@Override
		public ItemShoppingCarGoods createFromParcel(Parcel source) {
			return new ItemShoppingCarGoods(source);
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
	 * at the same position in both methods, or every value after it shifts into the wrong field.
	 */
	public ItemShoppingCarGoods(Parcel source) {
		goodid = source.readString();
		name = source.readString();
		nature = source.readString();
		promottg = source.readString();
		price = source.readString();
		saleprice = source.readString();
		spec = source.readString();
		company = source.readString();
		num = source.readString();
		masterpic = source.readString();
		url = source.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goodid);
		dest.writeString(name);
		dest.writeString(nature);
		dest.writeString(promottg);
		dest.writeString(price);
		dest.writeString(saleprice);
		dest.writeString(spec);
		dest.writeString(company);
		dest.writeString(num);
		dest.writeString(masterpic);
		dest.writeString(url);
	}

}
