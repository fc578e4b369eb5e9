/*
 * Sends an order's amount, time and number to the server's serial-number endpoint through
 * ThinkHttRunnable. The caller's Handler is passed on to the request.
 */
package com.bradavo.mall.config;

import android.os.Handler;

import com.teltenor.core.net.ThinkHttRunnable;

import java.util.HashMap;
import java.util.Map;

public class CommonFun {

    public static void getUppaySn(String money,String orderTime,String orderNum,Handler handler) {
        Map<String, String> m = new HashMap<String,String>();
        m.put("money", money);
		m.put("orderTime", orderTime);
		m.put("orderNumber", orderNum);
        ThinkHttRunnable thread = new ThinkHttRunnable(
                "http://shop-api.example/index.php?m=mobile&c=Unionpay&a=serialNumber", m,
                1, 2);
        // Uses the same exec code, 3000, as Config.getPublicInfo.
        thread.exec(handler, 3000);
    }

}
