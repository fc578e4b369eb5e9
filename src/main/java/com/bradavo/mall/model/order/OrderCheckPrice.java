/*
 * Holds an order's price figures as Strings: goods total, postage and its description, sum,
 * discount, the money and 桃币 caps for vouchers and 桃币, and the final paid amount. formObject
 * builds an instance from the "data" member of a server reply, and Gson maps each JSON key onto
 * the field with the same name. toString prints most of these figures on one line. No arithmetic
 * happens here; every amount stays as sent.
 */
package com.bradavo.mall.model.order;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述  订单价格参数
 */

public class OrderCheckPrice {

    public String getGoods_summoney() {
        return goods_summoney;
    }

    public void setGoods_summoney(String goods_summoney) {
        this.goods_summoney = goods_summoney;
    }

    /**
     * Gson fills fields by their exact names, so a field such as goods_summoney must keep its
     * underscore to match the reply key.
     */
    private String goods_summoney;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    private String out_trade_no;

    public String getPostage() {
        return postage;
    }

    public void setPostage(String postage) {
        this.postage = postage;
    }

    public String getSummoney() {
        return summoney;
    }

    public void setSummoney(String summoney) {
        this.summoney = summoney;
    }

    private String postage;

    public String getDiscountmoney() {
        return discountmoney;
    }

    public void setDiscountmoney(String discountmoney) {
        this.discountmoney = discountmoney;
    }

    private String summoney;

    private String discountmoney;

    public String getAllowdmoney() {
        return allowdmoney;
    }

    public void setAllowdmoney(String allowdmoney) {
        this.allowdmoney = allowdmoney;
    }

    /**
     * 购物券最多可抵金额
     */
    private String allowdmoney;

    public String getScoretomoney() {
        return scoretomoney;
    }

    public void setScoretomoney(String scoretomoney) {
        this.scoretomoney = scoretomoney;
    }

    /**
     * 桃币最多可抵金额
     */
    private String scoretomoney;

    public String getAllowsmoney() {
        return allowsmoney;
    }

    public void setAllowsmoney(String allowsmoney) {
        this.allowsmoney = allowsmoney;
    }

    /**
     * 桃币最多可抵桃币数量
     */
    private String allowsmoney;

    public String getPaidmoney() {
        return paidmoney;
    }

    public void setPaidmoney(String paidmoney) {
        this.paidmoney = paidmoney;
    }

    private String paidmoney;

    public String getPostagedesc() {
        return postagedesc;
    }

    public void setPostagedesc(String postagedesc) {
        this.postagedesc = postagedesc;
    }

    private String postagedesc;

    /**
     * A missing "data" key throws JSONException from getString, and an empty value returns null.
     * Otherwise Gson fills the fields whose names match keys and leaves the unmatched fields null.
     * For example, {"data":{"postage":"5","paidmoney":"95"}} sets those two fields and leaves the
     * rest null.
     */
    public static OrderCheckPrice formObject(String result) throws JSONException {

        JSONObject json = new JSONObject(result);
        String outtrade = json.getString("data");

        return !TextUtils.isEmpty(outtrade) ? (new Gson().fromJson(outtrade, OrderCheckPrice.class)) : null;
    }

    /**
     * Prints out_trade_no, postage, summoney, discountmoney, allowdmoney, scoretomoney,
     * allowsmoney and paidmoney; goods_summoney and postagedesc are not included.
     */
    @Override
    public String toString() {
        return "OrderCheckPrice [out_trade_no=" + out_trade_no + ", postage=" + postage +  ", summoney=" + summoney
                + ", discountmoney=" + discountmoney + ", allowdmoney="
                + allowdmoney + ", scoretomoney=" + scoretomoney
                + ", allowsmoney=" + allowsmoney + ", paidmoney=" + paidmoney
                + "]";
    }
}
