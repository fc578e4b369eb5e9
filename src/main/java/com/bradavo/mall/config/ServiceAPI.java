/*
 * Static helpers that build request parameter maps for the mall endpoint and pass them to
 * ThinkHttRunnable. Its exec delivers the reply to the caller's Handler under the caller's
 * resouceCode, so callers must supply a Handler that switches on that code.
 */
package com.bradavo.mall.config;

import android.content.Context;
import android.os.Handler;

import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.model.UserMode;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkStringU;

import java.util.HashMap;
import java.util.Map;

public class ServiceAPI {

	/**
	 * 获取 推荐信息
	 */
	public static void getDaShuJuTuiJan(Context cont, String columnId, Handler handler, int resouceCode) {
		// Without a last-selected shop nothing is sent, and the handler gets no message for this
		// code.
		Communicaty shop = Config.getLastShop(cont);
		if (shop != null) {
			UserMode mode = UserMode.getEntity(cont);
			String pid = ThinkSharedDataHelp.getString(cont, "lastgoodid");
			// An empty or missing stored product id is sent as the literal "false", so productId
			// is always in the request.
			if (ThinkStringU.isEmpty(pid)) {
				pid = "false";
			}
			Map<String, String> args = new HashMap<String, String>();
			args.put("a", "userrecommend");
			args.put("c", "index");
			args.put("m", "mobile");
			args.put("shopID", shop.getId() + "");
			args.put("uid", mode.uid + "");
			args.put("columnId", columnId + "");
			args.put("productId", pid);

			ThinkHttRunnable thr = new ThinkHttRunnable("http://mall-api.example/index.php", args, 1, 2);
			thr.exec(handler, resouceCode);

		}
	}

	/**
	 * 获取 积分
	 */
	public static void getJifenNow(Context cont, String uid, Handler handler, int resouceCode) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("a", "integral");
		args.put("c", "users");
		args.put("m", "mobile");

		ThinkHttRunnable thr = new ThinkHttRunnable("http://mall-api.example/index.php", args, 1, 2);
		thr.exec(handler, resouceCode);
	}
}
