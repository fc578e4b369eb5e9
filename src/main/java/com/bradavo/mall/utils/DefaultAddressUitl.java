/*
 * Builds the text of a delivery address and stores a default address as JSON. The area part comes
 * from the "provinceAddress" preferences, keyed by the address's area code.
 */
package com.bradavo.mall.utils;

import android.content.Context;

import com.bradavo.mall.http.GsonHelp;
import com.bradavo.mall.model.addr.UserAddress;

/**
 * 说明:收货地址的显示与默认地址的保存
 */
public class DefaultAddressUitl {

	/** 默认地址的存储键 */
	private static final String DEFAULT_ADDRESS = "defaultAddress";

	/**
	 * 完整地址:地区名(由地区编码在provinceAddress中查得)+详细地址
	 */
	public static String getCompleteAddr(Context context, UserAddress address) {
		// An unknown or null area code gives an empty area name, so only the detail address is
		// returned.
		String area = context.getSharedPreferences("provinceAddress", Context.MODE_PRIVATE)
				.getString(TUtils.safeStr(address.getArea()), "");
		return area + TUtils.safeStr(address.getAddress());
	}

	public static void saveDefaultAddress(Context context, UserAddress address) {
		// Saved under "defaultAddress" in TUtils' main data file, where TUtils.getSaveData with
		// the same key reads it back.
		TUtils.savaData(DEFAULT_ADDRESS, GsonHelp.newInstance().toJson(address), context);
	}
}
