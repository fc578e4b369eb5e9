/*
 * Models one order's full detail: buyer, payment, shipping, amount and time fields as Strings,
 * plus the cart goods. An instance can be built in three ways: the all-fields constructor,
 * formList parsing a JSON reply's "list" member through Gson, or the Parcel constructor used by
 * CREATOR. writeToParcel and the Parcel constructor share one field order. Unlike ItemOrderList,
 * the goods list is parcelled item by item through ItemShoppingCarGoods' own Parcelable support.
 * Compared with ItemOrderList, it has no postagedesc, goods_summoney or user_mark fields.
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
 * @描述  订单详情
 */

public class OrderDetail implements Parcelable {
    /**
     * Values are kept as the raw Strings of the reply. Gson matches JSON keys to these field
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
    private String summoney;
    private String discount;
    private String discountmoney;
    private String scoretomoney;
    private String paidmoney;
    private String paytime;
    private String signtime;
    private String addtime;
    private String macid;
    private String mark;
    private String tradeNo;
    private String tradeState;

    public ArrayList<ItemShoppingCarGoods> getCart_list() {
        return cart_list;
    }

    public void setCart_list(ArrayList<ItemShoppingCarGoods> cart_list) {
        this.cart_list = cart_list;
    }

    /**
     * Goods in the order. The field is null when the reply or the constructor supplies none, and
     * the constructor and setter store the given list itself.
     */
    private ArrayList<ItemShoppingCarGoods> cart_list;

    /**
     * Assigns each argument to its field in declaration order, with senmethod stored in sendmethod
     * and addtieme stored in addtime. The list argument is kept by reference, so later changes to
     * it show up in this order.
     */
    public OrderDetail(String id, String orderid, String presale, String isdel, String issend, String ispay, String paytype, String uid, String senmethod, String sentime, String buyername, String tel, String buyeraddress, String postage, String summoney, String discount, String discountmoney, String scoretomoney, String paidmoney, String paytime, String signtime, String addtieme, String macid, String mark, String tradeNo, String tradeState, ArrayList<ItemShoppingCarGoods> cart_list) {
        this.id = id;
        this.orderid = orderid;
        this.presale = presale;
        this.isdel = isdel;
        this.issend = issend;
        this.ispay = ispay;
        this.paytype = paytype;
        this.uid = uid;
        this.sendmethod = senmethod;
        this.sentime = sentime;
        this.buyername = buyername;
        this.tel = tel;
        this.buyeraddress = buyeraddress;
        this.postage = postage;
        this.summoney = summoney;
        this.discount = discount;
        this.discountmoney = discountmoney;
        this.scoretomoney = scoretomoney;
        this.paidmoney = paidmoney;
        this.paytime = paytime;
        this.signtime = signtime;
        this.addtime = addtieme;
        this.macid = macid;
        this.mark = mark;
        this.tradeNo = tradeNo;
        this.tradeState = tradeState;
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

    /**
     * Parses the same way as ItemOrderList.formList. The "list" member is read with optString, and
     * a missing key (empty string) or a JSON null (the text "null") gives null. Any other text is
     * parsed by Gson as an array of OrderDetail, and input that is not a JSON object throws
     * JSONException.
     */
    public static ArrayList<OrderDetail> formList(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // TypeToken keeps the element type so Gson builds OrderDetail objects, not generic maps.
        Type type = new TypeToken<ArrayList<OrderDetail>>() {
        }.getType();
        String resultlist = json.optString("list");
        // For example, {"list":[{"orderid":"A1","cart_list":[]}]} yields one OrderDetail with
        // orderid A1 and an empty goods list.
        return !TextUtils.isEmpty(resultlist) && !resultlist.equals("null") ? (new Gson().fromJson(resultlist, type)) : null;

    }

    /**
     * Joins every field into one bracketed line, including cart_list rendered through each item's
     * toString.
     */
    @Override
    public String toString() {
        return "ItemOrderList [id=" + id + ", orderid=" + orderid + ", presale=" + presale + ", isdel=" + isdel + ", issend=" + issend + ", ispay=" + ispay + ", paytype=" + paytype + ", uid=" + uid + ", sendmethod=" + sendmethod + ", sentime=" + sentime + ", buyername=" + buyername + ", tel=" + tel + ", buyeraddress=" + buyeraddress + ", postage=" + postage + ", summoney=" + summoney + ", discount=" + discount + ", discountmoney=" + discountmoney + ", scoretomoney=" + scoretomoney + ", paidmoney=" + paidmoney + ", paytime=" + paytime + ", signtime=" + signtime + ", addtime=" + addtime + ", macid=" + macid + ", mark=" + mark + ", tradeNo=" + tradeNo + ", tradeState=" + tradeState + ", cart_list=" + cart_list + "]";
    }

    /**
     * Android finds this public static CREATOR field by name when unparceling. createFromParcel
     * delegates to the Parcel constructor, and newArray allocates an empty array of the requested
     * size.
     */
    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }

        @Override
        public OrderDetail createFromParcel(Parcel source) {
            return new OrderDetail(source);
        }
    };

    /**
     * Reads the 26 String fields in exactly the order writeToParcel writes them. Parcel data has
     * no field names, so a read out of order assigns every later value to the wrong field.
     */
    public OrderDetail(Parcel source) {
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
        summoney = source.readString();
        discount = source.readString();
        discountmoney = source.readString();
        scoretomoney = source.readString();
        paidmoney = source.readString();
        paytime = source.readString();
        signtime = source.readString();
        addtime = source.readString();
        macid = source.readString();
        mark = source.readString();
        tradeNo = source.readString();
        tradeState = source.readString();
        // Rebuilds the goods list item by item with ItemShoppingCarGoods.CREATOR. A list written
        // as null comes back as null, and an empty list comes back empty. This read must stay last
        // because writeTypedList is the last write.
        cart_list = source.createTypedArrayList(ItemShoppingCarGoods.CREATOR);

    }

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 26 Strings and then the goods list, in the order the Parcel constructor reads
     * them; the flag argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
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
        dest.writeString(summoney);
        dest.writeString(discount);
        dest.writeString(discountmoney);
        dest.writeString(scoretomoney);
        dest.writeString(paidmoney);
        dest.writeString(paytime);
        dest.writeString(signtime);
        dest.writeString(addtime);
        dest.writeString(macid);
        dest.writeString(mark);
        dest.writeString(tradeNo);
        dest.writeString(tradeState);
        // writeTypedList stores the item count and then lets each ItemShoppingCarGoods write
        // itself, so that class's parcel layout becomes part of this payload. It pairs only with
        // the createTypedArrayList call in the Parcel constructor.
        dest.writeTypedList(cart_list);
    }

}
