/*
 * Intent that carries objects and maps as JSON string extras, read back on the receiving side by
 * ThinkBaseActivity.getIntetnObjcet and getIntentMap; the constructors only forward to Intent.
 */
package com.teltenor.core.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teltenor.core.unit.ThinkJsonU;

import java.util.Map;

public class ThinkIntent extends Intent {
	
	public ThinkIntent() {
		super();
	}

	public ThinkIntent(Intent o) {
		super(o);
	}

	public ThinkIntent(String action, Uri uri) {
		super(action, uri);
	}

	public ThinkIntent(Context packageContext, Class<?> cls) {
		super(packageContext, cls);
	}

	public ThinkIntent(String action, Uri uri, Context packageContext,
			Class<?> cls) {
		super(action, uri, packageContext, cls);
	}

	public ThinkIntent(String action) {
		super(action);
	}

	public void putObject(String key, Object clazz){
		// Converted with ThinkJsonU.ClassToJSon and stored under key as a plain string.
		@SuppressWarnings("unchecked")
		String json = ThinkJsonU.ClassToJSon(clazz);
		this.putExtra(key, json);
	}
	
	public void putMap(String key, Map map){
		// The receiver must parse this string, since only the JSON text is stored.
		String json = ThinkJsonU.MapToJSON(map);
		this.putExtra(key, json);
	}

}
