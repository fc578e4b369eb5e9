/*
 * Models one entry of an order list: String fields for buyer, payment, shipping, amounts and
 * times, plus the cart goods it contains. Instances arrive in two ways: formList turns a server
 * JSON reply into a list through Gson, and the Parcelable members let an order pass between
 * Android components. Parcel transfer writes each String field in a fixed order and the goods list
 * as one JSON string. The Parcel constructor reads them back in that same order, so writeToParcel
 * and the constructor must always change together.
 */
package com.bradavo.mall.model.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述  订单列表
 */
public class ItemOrderList implements Parcelable {
    /**
     * Every order value, including amounts and times, is kept as the String received, so callers
     * must parse numbers themselves. Gson fills these fields by matching JSON keys to the field
     * names, so renaming a field stops it being filled.
     */
    private String id;
    private String orderid;
    private String presale;
    private String isdel;
    private String issend;
    private String ispay;
    private String paytype;
    private String uid;
    private String sendmethod;
    private String sentime;
    private String buyername;
    private String tel;
    private String buyeraddress;
    private String postage;
    private String postagedesc;
    private String summoney;
    private String discount;
    private String discountmoney;
    private String scoretomoney;
    private String goods_summoney;
    private String paidmoney;
    private String paytime;
    private String signtime;
    private String addtime;
    private String macid;
    private String mark;
    private String user_mark;
    private String tradeNo;
    private String tradeState;
    /**
     * Goods in this order, filled by Gson from the nested JSON array and carried across a Parcel
     * as JSON text.
     */
    private ArrayList<ItemShoppingCarGoods> cart_list;

    public String getGoods_summoney() {
        return goods_summoney;
    }

    public void setGoods_summoney(String goods_summoney) {
        this.goods_summoney = goods_summoney;
    }

    public ArrayList<ItemShoppingCarGoods> getCart_list() {
        return cart_list;
    }

    public void setCart_list(ArrayList<ItemShoppingCarGoods> cart_list) {
        this.cart_list = cart_list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPresale() {
        return presale;
    }

    public void setPresale(String presale) {
        this.presale = presale;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public String getIssend() {
        return issend;
    }

    public void setIssend(String issend) {
        this.issend = issend;
    }

    public String getIspay() {
        return ispay;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSendmethod() {
        return sendmethod;
    }

    public void setSendmethod(String sendmethod) {
        this.sendmethod = sendmethod;
    }

    public String getSentime() {
        return sentime;
    }

    public void setSentime(String sentime) {
        this.sentime = sentime;
    }

    public String getBuyername() {
        return buyername;
    }

    public void setBuyername(String buyername) {
        this.buyername = buyername;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getBuyeraddress() {
        return buyeraddress;
    }

    public void setBuyeraddress(String buyeraddress) {
        this.buyeraddress = buyeraddress;
    }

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

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountmoney() {
        return discountmoney;
    }

    public void setDiscountmoney(String discountmoney) {
        this.discountmoney = discountmoney;
    }

    public String getScoretomoney() {
        return scoretomoney;
    }

    public void setScoretomoney(String scoretomoney) {
        this.scoretomoney = scoretomoney;
    }

    public String getPaidmoney() {
        return paidmoney;
    }

    public void setPaidmoney(String paidmoney) {
        this.paidmoney = paidmoney;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public String getSigntime() {
        return signtime;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getMacid() {
        return macid;
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getTradeState() {
        return tradeState;
    }

    public void setTradeState(String tradeState) {
        this.tradeState = tradeState;
    }

    public String getPostagedesc() {
        return postagedesc;
    }

    public void setPostagedesc(String postagedesc) {
        this.postagedesc = postagedesc;
    }

    public String getUser_mark() {
        return user_mark;
    }

    public void setUser_mark(String user_mark) {
        this.user_mark = user_mark;
    }

    /**
     * Parses the reply as a JSON object and takes its "list" member as text. optString yields an
     * empty string when the key is missing and "null" when the value is JSON null, and both cases
     * return null instead of a list. For example, {"list":[{"orderid":"A1"}]} gives a one-element
     * list with orderid A1, while {"list":null} gives null. Text that is not a JSON object throws
     * JSONException, and a "list" member that is not an array of objects makes Gson throw.
     */
    public static ArrayList<ItemOrderList> formList(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ItemOrderList objects instead of untyped maps.
        Type type = new TypeToken<ArrayList<ItemOrderList>>() {
        }.getType();
        String resultlist = json.optString("list");
        return !TextUtils.isEmpty(resultlist) && !resultlist.equals("null") ? (new Gson().fromJson(resultlist, type)) : null;

    }
    /**
     * Android looks up this public static field named CREATOR to rebuild orders from a Parcel.
     * createFromParcel hands off to the Parcel constructor, and newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<ItemOrderList> CREATOR = new Creator<ItemOrderList>() {

        @Override
        public ItemOrderList[] newArray(int size) {
            return new ItemOrderList[size];
        }

        @Override
        public ItemOrderList createFromParcel(Parcel source) {
            return new ItemOrderList(source);
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Parcel values carry no
     * names, so swapping or inserting one read shifts every later field onto the wrong value.
     */
    public ItemOrderList(Parcel source) {
        id = source.readString();
        orderid = source.readString();
        presale = source.readString();
        isdel = source.readString();
        issend = source.readString();
        ispay = source.readString();
        paytype = source.readString();
        uid = source.readString();
        sendmethod = source.readString();
        sentime = source.readString();
        buyername = source.readString();
        tel = source.readString();
        buyeraddress = source.readString();
        postage = source.readString();
        postagedesc = source.readString();
        summoney = source.readString();
        discount = source.readString();
        discountmoney = source.readString();
        scoretomoney = source.readString();
        goods_summoney = source.readString();
        paidmoney = source.readString();
        paytime = source.readString();
        signtime = source.readString();
        addtime = source.readString();
        macid = source.readString();
        mark = source.readString();
        user_mark = source.readString();
        tradeNo = source.readString();
        tradeState = source.readString();
        // The goods list travels as one Gson JSON string rather than as Parcelable items. A null
        // list was written as the text "null", which Gson turns back into null, and an empty list
        // round-trips as an empty list.
        cart_list = new Gson().fromJson(source.readString(), new TypeToken<ArrayList<ItemShoppingCarGoods>>() {
        }.getType());
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 29 String fields and then the goods list, in the order the Parcel constructor
     * reads them; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(orderid);
        dest.writeString(presale);
        dest.writeString(isdel);
        dest.writeString(issend);
        dest.writeString(ispay);
        dest.writeString(paytype);
        dest.writeString(uid);
        dest.writeString(sendmethod);
        dest.writeString(sentime);
        dest.writeString(buyername);
        dest.writeString(tel);
        dest.writeString(buyeraddress);
        dest.writeString(postage);
        dest.writeString(postagedesc);
        dest.writeString(summoney);
        dest.writeString(discount);
        dest.writeString(discountmoney);
        dest.writeString(scoretomoney);
        dest.writeString(goods_summoney);
        dest.writeString(paidmoney);
        dest.writeString(paytime);
        dest.writeString(signtime);
        dest.writeString(addtime);
        dest.writeString(macid);
        dest.writeString(mark);
        dest.writeString(user_mark);
        dest.writeString(tradeNo);
        dest.writeString(tradeState);
        // Gson writes the list as one JSON array string, so each goods item is carried by its
        // field values as Gson sees them, not by its own writeToParcel.
        dest.writeString(new Gson().toJson(cart_list));
    }
}
