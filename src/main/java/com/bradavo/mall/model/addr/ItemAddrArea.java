/*
 * Represents an area as a type/name pair and parses a JSON object with a "zoning" map into a list
 * of such pairs. formList deserializes with Gson into the inner itemAddrZone, then creates one
 * ItemAddrArea per map entry, with the key as type and the value as name.
 */
package com.bradavo.mall.model.addr;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class ItemAddrArea {

	private String name;
	private String type;

	/**
	 * Takes type first and name second, the reverse of the field order.
	 */
	public ItemAddrArea(String type, String name) {
		super();
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "ItemAddrArea [name=" + name + ", type=" + type + "]";
	}

	public class itemAddrZone{
		private Map<String, String> zoning;

		public Map<String, String> getZoning() {
			return zoning;
		}
	}
	/**
	 * If the JSON has no "zoning" field, getZoning() returns null and the loop throws
	 * NullPointerException. List order follows the iteration order of the map Gson builds.
	 */
	public static ArrayList<ItemAddrArea> formList(String result)
			throws JSONException {
		ArrayList<ItemAddrArea> lists = new ArrayList<ItemAddrArea>();
		itemAddrZone zone = new Gson().fromJson(result, itemAddrZone.class);
		for (String key : zone.getZoning().keySet()) {
			ItemAddrArea item = new ItemAddrArea(key, zone.getZoning().get(key));
			lists.add(item);
		}
		return lists;
	}

}
