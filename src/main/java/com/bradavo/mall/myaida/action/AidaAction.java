/*
 * Hands the URL and parameter map to a ThinkHttRunnable built with the fixed arguments 1 and 2,
 * then runs it with the caller's Handler and message code.
 */
package com.bradavo.mall.myaida.action;

import android.os.Handler;

import com.teltenor.core.net.ThinkHttRunnable;

import java.util.Map;

public class AidaAction {


	public static void get(String url, Map map, Handler mHandler, int what) {
		ThinkHttRunnable ht = new ThinkHttRunnable(url, map, 1, 2);
		ht.exec(mHandler, what);
	}
	
	
}
