/*
 * Holds the result of an order status check (trade number, pay type and added score) and builds it
 * from a reply's "data" member through Gson.
 */
package com.bradavo.mall.model.order;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述  校验订单状态参数
 */

public class OrderCheck {

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    private String paytype;

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    private String out_trade_no;

    public String getAddscore() {
        return addscore;
    }

    public void setAddscore(String addscore) {
        this.addscore = addscore;
    }

    private String addscore;

    /**
     * Reads "data" with getString, so a missing key throws JSONException and an empty string
     * returns null. Otherwise Gson maps matching keys, such as out_trade_no, onto the same-named
     * fields.
     */
    public static OrderCheck formObject(String result) throws JSONException {

        JSONObject json = new JSONObject(result);
        String outtrade = json.getString("data");
        return !TextUtils.isEmpty(outtrade) ? (new Gson().fromJson(outtrade, OrderCheck.class)) : null;
    }

}
