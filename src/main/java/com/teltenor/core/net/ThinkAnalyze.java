/*
 * Turns a JSON object string into nested Java maps and lists. AnalyzeResult parses the text and
 * passes the root to AnalyzeHelpJsonObject, which walks each key recursively. Nested objects
 * become maps, and arrays become lists of maps or else lists of strings. Booleans become the
 * strings "true" or "false", while numbers and strings are kept as they are. Both methods return
 * null on bad input instead of throwing.
 */
package com.teltenor.core.net;

import com.teltenor.core.unit.ThinkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 解析类
 */
public class ThinkAnalyze {

	/**
	 * 描述：解析结果字符串 返回Map<String, Object>
	 * @param result
	 * @return
	 */
	public static Map<String, Object> AnalyzeResult(String result) {
		if (result == null) {
			ThinkLog.e("Analyze", "find result is null");
			return null;
		}

		JSONObject json;
		try {
			json = new JSONObject(result);
			return AnalyzeHelpJsonObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			ThinkLog.e("Analyze", "解析数据失败:" + e.getMessage());
		}
		return null;
	}

	/**
	 * 描述：递归解析json对象
	 * @param obj
	 * @return
	 */
	public static Map<String, Object> AnalyzeHelpJsonObject(JSONObject obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			Iterator<String> iter = obj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				Object value = obj.get(key);
				if (value == null) {
					map.put(key, "");
					continue;
				}
				if (value instanceof JSONObject) {
					Map<String, Object> maps = AnalyzeHelpJsonObject((JSONObject) value);
					map.put(key, maps);
				}
				if (value instanceof Integer) {
					map.put(key, (Integer) value);
				}
				if (value instanceof String) {
					map.put(key, (String) value);
				}
				if (value instanceof Float) {
					map.put(key, (Float) value);
				}
				if (value instanceof Long) {
					map.put(key, (Long) value);
				}
				if (value instanceof Double) {
					map.put(key, (Double) value);
				}
				// Booleans are stored as text, so true becomes "true" and callers must read every
				// flag as a String.
				if (value instanceof Boolean) {
					String svalue = value + "";
					map.put(key, svalue);
				}


				if (value instanceof JSONArray) {
					JSONArray array = (JSONArray) value;
					int length = array.length();
					// The first element that is not an object makes getJSONObject throw. The catch
					// then rebuilds the whole list as strings, so [1,"x"] becomes ["1","x"].
					try {
						List<Map> list = new ArrayList<Map>(length);
						for (int index = 0; index < length; index++) {
							Map<String, Object> map2 = AnalyzeHelpJsonObject(array.getJSONObject(index));
							list.add(map2);
						}
						map.put(key, list);
					} catch (Exception e) {
						// 数组元素不是对象时按字符串保存
						List<String> list = new ArrayList<String>(length);
						for (int index = 0; index < length; index++) {
							list.add(array.getString(index));
						}
						map.put(key, list);
					}
				}
			}
			// A value equal to JSONObject.NULL matches none of the branches above, so its key is
			// left out. An exception while reading any key discards the partial map, and the
			// method returns null.
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			ThinkLog.e("Analyze", "AnalyzeHelpJsonObject ... 解析异常");
			try {
				return null;
			} catch (Exception e1) {
				return null;
			}
		}
	}
}
