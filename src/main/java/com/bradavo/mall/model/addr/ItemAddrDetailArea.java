/*
 * A pickup point with an id and an address, plus a parser for the list field of a JSON reply.
 */
package com.bradavo.mall.model.addr;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区自提点
 */
public class ItemAddrDetailArea {

	private String id;
	private String addr;

	public String getId() {
		return id;
	}

	public String getAddr() {
		return addr;
	}

	/**
	 * 解析自提点列表:list
	 */
	public static ArrayList<ItemAddrDetailArea> formList(String result)
			throws JSONException {
		// If list is missing or Gson reads it as null, the method returns an empty list instead of
		// null. A result that is not valid JSON throws JSONException.
		String list = new JSONObject(result).optString("list");
		ArrayList<ItemAddrDetailArea> lists = new Gson().fromJson(list,
				new TypeToken<ArrayList<ItemAddrDetailArea>>() {
				}.getType());
		return lists == null ? new ArrayList<ItemAddrDetailArea>() : lists;
	}

}
