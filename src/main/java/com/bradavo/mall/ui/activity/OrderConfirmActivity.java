/*
 * Collects the cart items handed over in the launching Intent and shows an order confirmation
 * screen. Each change of delivery method, address, pickup shop, coupon or points deduction sends
 * the same cart to the server's price-check endpoint. The response fills the shared price fields
 * (payable total, trade number, allowed coupon and points amounts, discount) that the views and
 * the final order request read. Placing the order sends only the trade number from the latest
 * price check plus an optional note. The server's pay type then decides between the success screen
 * and the payment screen, and that screen's result picks the order list tab before this screen
 * closes.
 */
package com.bradavo.mall.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.widget.TCustomDialog;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.addr.AddressDefaultInfo;
import com.bradavo.mall.model.addr.UserAddress;
import com.bradavo.mall.model.base.BaseResult;
import com.bradavo.mall.model.order.ItemShoppingCarGoods;
import com.bradavo.mall.model.order.OrderCheckPrice;
import com.bradavo.mall.model.order.OrderPayData;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.AppPreferences;
import com.bradavo.mall.utils.DefaultAddressUitl;
import com.bradavo.mall.utils.PayUtils;
import com.bradavo.mall.utils.TUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Several requests run the price check and all write into the same fields. Whichever response
 * arrives last sets what is shown and which trade_no the order will use.
 */
public class OrderConfirmActivity extends ParentFragmentActivity implements View.OnClickListener {

    /**
     * Cart lines from the Intent extra "cart". The code expects at least one item, since onCreate
     * and initView read index 0 without checking.
     */
    private ArrayList<ItemShoppingCarGoods> datas;

    private View v_sendtype_chose, v_loc, v_coupon, v_item_one, v_item_two, v_loctips, v_locinfo, v_postage, v_closestshop;
    private TextView txt_sendtype, txt_loc_name, txt_loc_phone, txt_loc_addr, txt_closestshop;
    private TextView txt_coupon, txt_coupon_desc, txt_i_icon, txt_total, txt_sale, txt_transport, txt_pay, txt_totalcount,
            txt_userpay, txt_postage_desc;
    private EditText edit_bak;
    private TextView txt_item_name, txt_item_size, txt_item_price, txt_item_num, txt_item_totalprice;
    private ImageView txt_item_img, img_item_one, img_item_two;

    private Dialog mDialog;
    private static final int REQUEST_ADDR = 1;
    private static final int REQUEST_SHOPS = 2;
    private static final int REQUEST_COUPON = 3;
    private static final int REQUEST_PAYSUCESS = 4;
    private static final int PAY_ZERO = 6;

    /**
     * Values of sendType that are sent as "sendmethod". Only these two are ever assigned, and the
     * pay click checks fields for each one.
     */
    private static final int SENDTYPEBYSELF = 1;
    private static final int SENDTYPEBYOTHER = 3;

    /**
     * Pickup shop id, first loaded from preferences in initView. It must be non-empty before a
     * pickup order can be placed.
     */
    private String communityshopid = "";
    private int sendType;// 1为自提，3为物流配送
    /**
     * Never changed here, so every price check sends "sentime" as 1.
     */
    private int sendTime = 1;
    private String buyerName = "";
    private String phoneNum = "";
    private String buyerAddr = "";
    private String mShopAddr = "";
    private String mUserPhone = "";
    private String cart_list;
    /**
     * Coupon code the user confirmed, set only in setChooseCoupone. The coupon checkbox listener
     * reads it to decide whether ticking the box should re-price with a coupon.
     */
    private String couponId = "";
    /**
     * Points-deduction flag sent as "ifscoretomoney": DEFAULTIICON (0) or USEIICON (1). The points
     * checkbox listener switches it.
     */
    private int ifscoretomoney = 0;
    private String couponValue = "0";
    /**
     * Discount the server actually granted for the coupon, as a decimal string. setCouponView
     * parses it, so it must stay a number; it starts as "0".
     */
    private String real_couponValue = "0";
    private String totalPayMoney;// 实际支付
    private String trade_no;// 订单号
    private String title_order;
    private String allow_money;// 可使用优惠券值
    private String scoretomoney;// 爱币使用金额
    private String txtbak;// 商家留言
    private String ibiMount;

    /**
     * These flags record that a points or coupon deduction is in effect, so that clearing or
     * switching a checkbox can tell whether a price check without it is needed.
     */
    private boolean isUseIIcon = false;
    private boolean isUseCoupon = false;
    /**
     * Set by the single-login callback so that showSeverTips skips exactly one server message
     * while the screen is closing.
     */
    private boolean isShowLoginDilog = false;

    private static final int DEFAULTIICON = 0;
    private static final int USEIICON = 1;

    private CheckBox ck_copon, ck_i_icon;

    /**
     * True when every cart item is promotional; initView then hides the coupon and points rows.
     */
    private boolean isShowCoupon = false;
    /**
     * True when the cart holds only nature-2 goods. It hides the coupon rows, is passed on as the
     * "jump" extra, and selects order list tab "4" after payment.
     */
    private boolean isAllVitrueGoods =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderconfirm);
        // The cart must be read and both flags computed before initView, because initView reads
        // isShowCoupon, isAllVitrueGoods and datas.
        datas = getIntent().getParcelableArrayListExtra("cart");
        isShowCoupon = validateIsShowCoupon(datas);
        isAllVitrueGoods = validateContainNatrueGoods(datas);
        title_order = datas.get(0).getName();
        // Starts in pickup mode. The first price check therefore sends the user's account phone
        // and the stored shop address.
        sendType = 1;
        initView();
        // setData has to run after initView, because formParams reads ck_copon, which initView
        // assigns.
        setData();
    }

    /**
     * Returns true only if at least one item has nature 2 and none has nature 1. For example,
     * natures {2,2} give true and {2,1} give false. Other values are ignored, and a non-numeric
     * nature throws NumberFormatException.
     */
    private boolean validateContainNatrueGoods(ArrayList<ItemShoppingCarGoods> lists) {
        boolean iViture = false;
        boolean iNormal = false;
        for (int i = 0; i < lists.size(); i++) {
            int type = Integer.parseInt(lists.get(i).getNature());
            if (type == 1) {
                iNormal = true;
            }
            if (type == 2) {
                iViture = true;
            }
        }
        return (iViture && (!iNormal));
    }

    /**
     * Returns true only if at least one item has promottg above 0 and none has promottg equal to
     * 0. For example, {3,1} gives true and {3,0} gives false. Negative values count as neither.
     */
    private boolean validateIsShowCoupon(ArrayList<ItemShoppingCarGoods> datas) {
        boolean isPromot = false;
        boolean isNormal = false;
        for (int i = 0; i < datas.size(); i++) {
            if (Integer.parseInt(datas.get(i).getPromottg()) > 0) {
                isPromot = true;
            }
            if (Integer.parseInt(datas.get(i).getPromottg()) == 0) {
                isNormal = true;
            }
        }
        return (isPromot && (!isNormal));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // An address picked from the address list replaces the delivery fields, swaps the hint
            // panel for the address panel, and re-prices the order, since postage may depend on
            // the address.
            case REQUEST_ADDR:
                if (resultCode == RESULT_OK) {
                    UserAddress userAddr = (UserAddress) data.getSerializableExtra("address");
                    v_loctips.setVisibility(View.GONE);
                    v_locinfo.setVisibility(View.VISIBLE);
                    buyerAddr = DefaultAddressUitl.getCompleteAddr(context, userAddr);
                    buyerName = userAddr.getConsignee();
                    phoneNum = userAddr.getPhone();
                    txt_loc_name.setText(buyerName);
                    txt_loc_phone.setText(phoneNum);
                    txt_loc_addr.setText(buyerAddr);
                    requestShowMoneyData(true, couponId, ifscoretomoney);
                }
                break;
            // Reached from the shop row, which starts the shop picker with request code 2.
            case REQUEST_SHOPS:
                if (resultCode == RESULT_OK) {
                    mShopAddr = data.getStringExtra("addr");
                    txt_closestshop.setText(mShopAddr);
                    String tmpid = data.getStringExtra("id");
                    // Re-prices only when a different shop was picked. The new shop is also saved
                    // to preferences so the next order screen starts with it.
                    if (!communityshopid.equals(tmpid)) {
                        communityshopid = tmpid;
                        AppPreferences.instance().putString("order_shopaddr", mShopAddr);
                        AppPreferences.instance().putString("order_shopid", communityshopid);
                        requestShowMoneyData(true, couponId, ifscoretomoney);
                    }
                }
                // Result code -20014 from the shop picker also closes this screen, without setting
                // a result.
                if (resultCode == -20014) {
                    finish();
                }
                break;
            case REQUEST_COUPON:
                if (resultCode == RESULT_OK) {
                    String tempid = data.getStringExtra("couponCode");
                    String tempvalue = data.getStringExtra("couponValue");
                    requestOnResultShowCouponMoneyData(true, tempid, ifscoretomoney, tempvalue);
                }
                break;
            // The payment or success screen sent back RESULT_OK: open the order list on tab "4"
            // for all-virtual carts or tab "2" otherwise, then close. Any result other than -20014
            // still returns RESULT_OK to the caller.
            case REQUEST_PAYSUCESS:
                if (resultCode == RESULT_OK) {
                    if (isAllVitrueGoods) {
                        Intent intent = new Intent(context, OrderListActivity.class);
                        intent.putExtra("type", "4");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, OrderListActivity.class);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                    }
                    setResult(RESULT_OK);
                    OrderConfirmActivity.this.finish();
                } else if (resultCode == -20014) {
                    finish();
                } else {
                    setResult(RESULT_OK);
                    OrderConfirmActivity.this.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns a discount amount into the negative figure shown in the discount row. For example,
     * "15" becomes "-15.0" because a double is joined to a string. Empty, zero or negative input
     * gives "0", and non-numeric input throws NumberFormatException.
     */
    private String getSaleMoney(String money) {
        String s = "";
        if (!TextUtils.isEmpty(money)) {
            double result = Double.parseDouble(money);
            if (result> 0.0) {
                s = -result + "";
            } else {
                s = "0";
            }
        } else {
            s = "0";
        }
        return s;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two-item summary row opens the full item list with the same cart.
            case R.id.orderconfirm_rl_towitem:
                Intent _intent = new Intent(this, OrderItemListActivity.class);
                _intent.putParcelableArrayListExtra("cart", datas);
                startActivity(_intent);
                break;
            case R.id.orderconfirm_rl_chose:
                showDialog(this);
                break;
            case R.id.orderconfirm_rl_shop:
                Intent shopintent = new Intent(this, AddrsManagerActivity.class);
                startActivityForResult(shopintent, 2);
                break;
            case R.id.orderconfirm_ll_addr:
                Intent intent = new Intent(this, MyAddressActivity.class);
                intent.putExtra("choose", true);
                startActivityForResult(intent, REQUEST_ADDR);
                break;
            case R.id.orderconfirm_rl_coupon:
                Intent cuoponintent = new Intent(this, CouponUseActvity.class);
                cuoponintent.putExtra("couponValue", allow_money);
                cuoponintent.putExtra("goodOrderId", trade_no);
                startActivityForResult(cuoponintent, REQUEST_COUPON);
                break;
            // Checks the field the current send type needs before ordering. Pickup needs a shop id
            // and delivery needs a consignee name; a failed check shows a toast and returns
            // without a request.
            case R.id.orderconfirm_txt_pay:
                switch (sendType) {
                case SENDTYPEBYSELF:
                    if (TextUtils.isEmpty(communityshopid)) {
                        TUtils.showToast(context, "请选择提货点");
                        return;
                    }
                    break;
                case SENDTYPEBYOTHER:
                    if (TextUtils.isEmpty(buyerName)) {
                        TUtils.showToast(context, "请填写收货地址");
                        return;
                    }
                    break;
                }
                // The order request sends only trade_no, so it depends on a price check having
                // already succeeded and stored that number.
                requestAddOrder(true);
                break;
            default:
                break;
        }
    }

    /**
     * The Dialog object is created once and reused, but its content view is inflated again on each
     * call, so the click listeners always point at fresh views.
     */
    private void showDialog(Context context) {
        if(mDialog == null)
            mDialog = new Dialog(context, R.style.TCustomDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.pop_choose_distribution_way, null);
        View v_dialog_byshop = v.findViewById(R.id.orderconfirm_rl_byshop);
        View v_dialog_byother = v.findViewById(R.id.orderconfirm_rl_byother);

        // Pickup hides the address row and postage row, shows the shop row, and re-prices with the
        // current coupon and points settings.
        v_dialog_byshop.setOnClickListener(new View.OnClickListener() {// 所选--门店自提

                    @Override
                    public void onClick(View v) {
                        closeDialog();
                        txt_sendtype.setText("到店自提");
                        v_loc.setVisibility(View.GONE);
                        v_closestshop.setVisibility(View.VISIBLE);
                        sendType = 1;
                        v_postage.setVisibility(View.GONE);
                        requestShowMoneyData(true, couponId, ifscoretomoney);
                    }
                });
        v_dialog_byother.setOnClickListener(new View.OnClickListener() {// 所选快递配送

                    @Override
                    public void onClick(View v) {
                        closeDialog();
                        txt_sendtype.setText("快递配送");
                        v_loc.setVisibility(View.VISIBLE);
                        v_closestshop.setVisibility(View.GONE);
                        sendType = 3;
                        v_postage.setVisibility(View.VISIBLE);
                        // No consignee has been chosen yet, so the default address is fetched
                        // first; requestDefaultLoc runs the price check itself when it returns.
                        if (TextUtils.isEmpty(buyerName)) {
                            requestDefaultLoc(true);
                        } else {
                            requestShowMoneyData(true, couponId, ifscoretomoney);
                        }
                    }
                });
        mDialog.setContentView(v);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so calling it with no dialog or an already closed
     * one does nothing.
     */
    private void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void initView() {
        titleBackFragment = new TitleBackFragment().newInstance("订单确认", "");
        addTitleFragment(titleBackFragment);
        v_sendtype_chose = findViewById(R.id.orderconfirm_rl_chose);

        v_closestshop = findViewById(R.id.orderconfirm_rl_shop);
        v_loc = findViewById(R.id.orderconfirm_ll_addr);
        v_coupon = findViewById(R.id.orderconfirm_rl_coupon);
        v_item_one = findViewById(R.id.orderconfirm_rl_oneitem);
        v_item_two = findViewById(R.id.orderconfirm_rl_towitem);
        v_loctips = findViewById(R.id.orderconfirm_rl_loctips);
        v_locinfo = findViewById(R.id.orderconfirm_rl_locinfo);
        v_postage = findViewById(R.id.orderconfirm_rl_postage);
        txt_sendtype = (TextView) findViewById(R.id.orderconfirm_txt_chose);

        txt_closestshop = (TextView) findViewById(R.id.orderconfirm_txt_shop);
        txt_loc_name = (TextView) findViewById(R.id.orderconfirm_txt_loc_name);
        txt_loc_phone = (TextView) findViewById(R.id.orderconfirm_txt_loc_phone);
        txt_loc_addr = (TextView) findViewById(R.id.orderconfirm_txt_loc_addr);
        txt_coupon = (TextView) findViewById(R.id.orderconfirm_txt_cuopon);
        txt_i_icon = (TextView) findViewById(R.id.orderconfirm_txt_i_icon);
        txt_total = (TextView) findViewById(R.id.orderconfirm_txt_total);
        txt_sale = (TextView) findViewById(R.id.orderconfirm_txt_sale);
        txt_transport = (TextView) findViewById(R.id.orderconfirm_txt_transport);
        txt_pay = (TextView) findViewById(R.id.orderconfirm_txt_pay);
        txt_totalcount = (TextView) findViewById(R.id.orderconfirm_txt_totalcount);
        txt_userpay = (TextView) findViewById(R.id.orderconfirm_txt_showpaymoney);

        txt_coupon_desc = (TextView) findViewById(R.id.orderconfirm_txt_coupondesc);
        txt_postage_desc = (TextView) findViewById(R.id.orderconfirm_txt_postagedesc);
        edit_bak = (EditText) findViewById(R.id.orderconfirm_edittext_bak);

        txt_item_name = (TextView) findViewById(R.id.orderconfirm_txt_name);
        txt_item_size = (TextView) findViewById(R.id.orderconfirm_txt_size);
        txt_item_price = (TextView) findViewById(R.id.orderconfirm_txt_price);
        txt_item_num = (TextView) findViewById(R.id.orderconfirm_txt_count);
        txt_item_totalprice = (TextView) findViewById(R.id.orderconfirm_txt_itemtotal);
        txt_item_img = (ImageView) findViewById(R.id.orderconfirm_img_itemicon);

        img_item_one = (ImageView) findViewById(R.id.orderconfirm_img1);
        img_item_two = (ImageView) findViewById(R.id.orderconfirm_img2);



        // These rows show only when the cart is neither all-promotional nor all-virtual, and hide
        // otherwise.
        View view_coupon = findViewById(R.id.ll_coupon_layout);
        View view_icon = findViewById(R.id.ll_i_icon_layout);
        TextView tv_tips_coupon = (TextView) findViewById(R.id.tv_tips_coupon);

        if (!isShowCoupon && !isAllVitrueGoods) {
            view_coupon.setVisibility(View.VISIBLE);
            view_icon.setVisibility(View.VISIBLE);
            tv_tips_coupon.setVisibility(View.VISIBLE);
        } else {
            view_coupon.setVisibility(View.GONE);
            view_icon.setVisibility(View.GONE);
            tv_tips_coupon.setVisibility(View.GONE);
        }

        ck_copon = (CheckBox) findViewById(R.id.orderconfirm_ck_coupon);
        ck_i_icon = (CheckBox) findViewById(R.id.orderconfirm_ck_i_icon);

        // The postage row starts hidden to match the pickup mode that onCreate sets.
        v_postage.setVisibility(View.GONE);
        v_closestshop.setOnClickListener(this);
        v_loc.setOnClickListener(this);
        txt_pay.setOnClickListener(this);
        v_item_two.setOnClickListener(this);
        v_coupon.setOnClickListener(this);
        v_sendtype_chose.setOnClickListener(this);
        ck_copon.setOnCheckedChangeListener(onCuopnCheckChangeListner);
        ck_i_icon.setOnCheckedChangeListener(onIIconCheckChangeListner);
        txt_sale.setText("¥0");
        // A single item shows its full detail row. The subtotal is the quantity times the unit
        // sale price; for example, 3 × 12.5 gives 37.5, formatted by PayUtils.formatTowNuber.
        if (datas.size() == 1) {
            v_item_one.setVisibility(View.VISIBLE);
            v_item_two.setVisibility(View.GONE);
            ItemShoppingCarGoods item = datas.get(0);
            double price_sale = Double.parseDouble(item.getSaleprice());// 单价
            txt_item_name.setText(item.getName());
            txt_item_size.setText(item.getSpec()+item.getCompany()+"/份");
            txt_item_price.setText("¥" + PayUtils.formatTowNuber(price_sale));
            txt_item_num.setText("x" + item.getNum());
            txt_item_totalprice.setText(PayUtils.getSpanColorOrange(context, "小计：", "¥"
                    + PayUtils.formatTowNuber(Integer.parseInt(item.getNum()) * price_sale)));
            bitmapHelp.display(txt_item_img, datas.get(0).getMasterpic());
        } else {
            v_item_one.setVisibility(View.GONE);
            v_item_two.setVisibility(View.VISIBLE);
            bitmapHelp.display(img_item_one, datas.get(0).getMasterpic());
            bitmapHelp.display(img_item_two, datas.get(1).getMasterpic());
            txt_totalcount.setText("共" + getTotalNum(datas) + "份");
        }
        // The shop saved by an earlier shop pick is restored here, so a returning user can order
        // for pickup without choosing a shop again.
        String shopaddr = AppPreferences.instance().getString("order_shopaddr");
        mShopAddr = shopaddr;
        txt_closestshop.setText(mShopAddr);
        String shopid = AppPreferences.instance().getString("order_shopid");
        communityshopid = shopid;
        mUserPhone = UserMode.getEntity(context).getPhone();

    }

    /**
     * Adds up every item's quantity string. For example, quantities "2" and "3" give 5, shown as a
     * total of 5 portions. A non-numeric quantity throws NumberFormatException.
     */
    private int getTotalNum(ArrayList<ItemShoppingCarGoods> goods) {
        int num = 0;
        for (int i = 0; i < goods.size(); i++) {
            num += Integer.parseInt(goods.get(i).getNum());
        }
        return num;
    }

    @Override
    public void setData() {
        // The cart is serialized once here, and every later price check sends this same JSON. This
        // has to happen before the first requestShowMoneyData, because formParams reads cart_list.
        cart_list = gson.toJson(datas, new TypeToken<List<ItemShoppingCarGoods>>() {
        }.getType());

        requestShowMoneyData(true, couponId, ifscoretomoney);

    }

    /**
     * 获取默认地址
     *
     * @param isShow
     */
    private void requestDefaultLoc(boolean isShow) {
        // Fetches the account's default address. It is used when the user switches to delivery
        // before picking an address.
        if (isShow)
            TUtils.openPragressDialog(context, "加载中...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", UserMode.getEntity(context).getUserId());
        String url = "http://203.0.113.10:8004/v1/ucenter/getAddressDefault";
        httpHelp.doPostRequestwithSingleLogin(url, params, isShow, new HttpHelp.HttpHelpCallBack() {

            @Override
            public void onSuccess(String result) {
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                // This endpoint reports success with result code 0, while the order endpoints here
                // use 1.
                if (baseResult.getResultcode() == 0) {
                    AddressDefaultInfo defaultAddress = gson.fromJson(result, AddressDefaultInfo.class);
                    if (defaultAddress != null) {
                        UserAddress userAddr = defaultAddress.getData();
                        if (userAddr != null) {
                            String name = userAddr.getConsignee();
                            // An empty consignee counts as having no default address: the hint
                            // panel stays visible and buyerName stays empty, so the pay click
                            // still asks for an address.
                            if (!TextUtils.isEmpty(name)) {
                                v_loctips.setVisibility(View.GONE);
                                v_locinfo.setVisibility(View.VISIBLE);
                                buyerAddr = DefaultAddressUitl.getCompleteAddr(context, userAddr);
                                buyerName = name;
                                phoneNum = userAddr.getPhone();
                                txt_loc_name.setText(buyerName);
                                txt_loc_phone.setText(phoneNum);
                                txt_loc_addr.setText(buyerAddr);
                            } else {
                                v_loctips.setVisibility(View.VISIBLE);
                                v_locinfo.setVisibility(View.GONE);
                            }
                        } else {
                            v_loctips.setVisibility(View.VISIBLE);
                            v_locinfo.setVisibility(View.GONE);
                        }
                    } else {
                        v_loctips.setVisibility(View.VISIBLE);
                        v_locinfo.setVisibility(View.GONE);
                    }
                } else {
                    showSeverTips(baseResult.getInfo());
                }
                // The price check runs whenever this response arrives, whether or not an address
                // was found. This keeps postage in line with the delivery mode that was just
                // chosen.
                requestShowMoneyData(true, couponId, ifscoretomoney);
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
            }
        },mSingleLogin);
    }

    /**
     * Runs the price check with the settings now in the fields. On success it stores the payable
     * total, trade number, allowed coupon amount, allowed points amount and discount, then redraws
     * the price rows. It does not redraw the coupon discount text.
     */
    private void requestShowMoneyData(boolean isShow, String discount, int ifscoretomoney) {
        if (isShow)
            TUtils.openPragressDialog(context, "加载中...");
        RequestParams params = formParams(discount, ifscoretomoney);

        String url = "http://mall.example/index.php?m=Mobile&c=orders&a=checkmoney";
        httpHelp.doPostRequestwithSingleLogin(url, params, isShow, new HttpHelp.HttpHelpCallBack() {

            @Override
            public void onSuccess(String result) {
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (1 == baseResult.getResultcode()) {
                    try {
                        OrderCheckPrice item = OrderCheckPrice.formObject(result);
                        // The fields have to be assigned before setPriceView, because that method
                        // reads scoretomoney and totalPayMoney from the fields and not from the
                        // item.
                        totalPayMoney = item.getPaidmoney();
                        trade_no = item.getOut_trade_no();
                        allow_money = item.getAllowdmoney();
                        scoretomoney = item.getAllowsmoney();
                        real_couponValue = item.getDiscountmoney();
                        setPriceView(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TUtils.showToast(context, "加载失败，请重试");
                    }
                } else {
                    showSeverTips(baseResult.getInfo());
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
            }
        },mSingleLogin);
    }

    /**
     * Builds the shared price-check body. Delivery sends the consignee's phone and address; pickup
     * sends the account phone and the shop address.
     */
    public RequestParams formParams(String discount, int ifscoretomoney) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("cart_list", cart_list);
        params.addBodyParameter("sendmethod", "" + sendType);
        params.addBodyParameter("communityshopid", communityshopid);
        params.addBodyParameter("sentime", "" + sendTime);//送货时间
        params.addBodyParameter("buyername", buyerName);
        if (sendType == SENDTYPEBYOTHER) {// 送货上门
            params.addBodyParameter("tel", phoneNum);
            params.addBodyParameter("buyeraddress", buyerAddr);
        } else {// 门店自提
            params.addBodyParameter("tel", mUserPhone);
            params.addBodyParameter("buyeraddress", mShopAddr);
        }
        // With the coupon box ticked, a code is sent only if it is non-empty. With the box clear,
        // an empty "discount" is always sent, so clearing the box drops the coupon even when a
        // code is passed in.
        if (ck_copon.isChecked()) {
            if (!TextUtils.isEmpty(discount)) {
                params.addBodyParameter("discount", discount);
            }
        } else {
            params.addBodyParameter("discount", "");
        }
        params.addBodyParameter("ifscoretomoney", "" + ifscoretomoney);
        return params;
    }

    /**
     * Prices a coupon just picked in the coupon screen before it is committed. The body matches
     * formParams, except that the discount ignores the checkbox and the points flag is always "0".
     */
    private void requestOnResultShowCouponMoneyData(boolean isShow, final String discount, int ifscoretomoney,
            final String tempvalue) {
        if (isShow)
            TUtils.openPragressDialog(context, "加载中...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("cart_list", cart_list);
        params.addBodyParameter("sendmethod", "" + sendType);
        params.addBodyParameter("communityshopid", communityshopid);
        params.addBodyParameter("sentime", "" + sendTime);
        params.addBodyParameter("buyername", buyerName);
        if (sendType == SENDTYPEBYOTHER) {// 送货上门
            params.addBodyParameter("tel", phoneNum);
            params.addBodyParameter("buyeraddress", buyerAddr);
        } else {// 门店自提
            params.addBodyParameter("tel", mUserPhone);
            params.addBodyParameter("buyeraddress", mShopAddr);
        }
        if (!TextUtils.isEmpty(discount)) {
            params.addBodyParameter("discount", discount);
        }
        params.addBodyParameter("ifscoretomoney", "0");// 不使用爱币
        String url = "http://mall.example/index.php?m=Mobile&c=orders&a=checkmoney";
        httpHelp.doPostRequestwithSingleLogin(url, params, isShow, new HttpHelp.HttpHelpCallBack() {

            @Override
            public void onSuccess(String result) {
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (1 == baseResult.getResultcode()) {
                    try {
                        final OrderCheckPrice item = OrderCheckPrice.formObject(result);
                        // Assigned before the dialog appears. If the user cancels, the follow-up
                        // request with the old coupon assigns it again.
                        real_couponValue = item.getDiscountmoney();

                        // The coupon's face value is larger than what the server can deduct; for
                        // example, a 20 coupon on 15 of eligible goods. The user must accept
                        // losing the remainder or go back to the coupon used before.
                        if (Double.parseDouble(tempvalue) > Double.parseDouble(real_couponValue)) {
                            new TCustomDialog(context, null,
                                    "当前优惠券面额大于可抵扣金额，使用将不找零，建议选择更多的可抵扣商品进行使用！", "放弃使用", "确定使用", true,
                                    new TCustomDialog.DialogListener() {

                                        @Override
                                        public void okClick(int position) {
                                            // Accepting stores the prices from this response and
                                            // commits the new coupon, which also redraws the
                                            // discount and price rows.
                                            setMoneyDate(item);
                                            setChooseCoupone(discount, tempvalue, item);
                                        }

                                        @Override
                                        public void dissmissClick() {
                                        }

                                        @Override
                                        public void cancelClick() {
                                            // Cancelling re-prices with the coupon that was
                                            // committed earlier. couponId has not been changed
                                            // yet, so this restores the earlier state.
                                            requestShowCouponMoneyData(true, couponId,
                                                    OrderConfirmActivity.this.ifscoretomoney);
                                        }
                                    });
                        } else {
                            setMoneyDate(item);
                            setChooseCoupone(discount, tempvalue, item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TUtils.showToast(context, "加载失败，请重试");
                    }
                } else {
                    showSeverTips(baseResult.getInfo());
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
            }
        }, mSingleLogin);
    }

    /**
     * Commits a priced coupon and shows its face value in the coupon row.
     */
    public void setChooseCoupone(String discount, final String tempvalue, OrderCheckPrice item) {
        // couponId is set before the checkbox is ticked, so the coupon listener that fires sees
        // the new code and re-prices with it and with points off.
        couponId = discount;
        couponValue = tempvalue;

        txt_coupon.setText(PayUtils.getSpanColorOrange(context, "使用优惠券", "¥" + couponValue));
        isUseCoupon = true;
        if (!ck_copon.isChecked()) {
            ck_copon.setChecked(true);
        }
        setCouponView();
        setPriceView(item);
    }

    /**
     * Stores the prices from a response without touching real_couponValue, which the caller has
     * already set.
     */
    private void setMoneyDate(final OrderCheckPrice item) {
        totalPayMoney = item.getPaidmoney();
        trade_no = item.getOut_trade_no();
        allow_money = item.getAllowdmoney();
        scoretomoney = item.getAllowsmoney();
    }

    /**
     * 加载计算后的数据
     */
    private void requestShowCouponMoneyData(boolean isShow, String discount, int ifscoretomoney) {
        if (isShow)
            TUtils.openPragressDialog(context, "加载中...");
        RequestParams params = formParams(discount, ifscoretomoney);
        String url = "http://mall.example/index.php?m=Mobile&c=orders&a=checkmoney";
        httpHelp.doPostRequestwithSingleLogin(url, params, isShow, new HttpHelp.HttpHelpCallBack() {

            @Override
            public void onSuccess(String result) {
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (1 == baseResult.getResultcode()) {
                    try {
                        OrderCheckPrice item = OrderCheckPrice.formObject(result);
                        totalPayMoney = item.getPaidmoney();
                        trade_no = item.getOut_trade_no();
                        allow_money = item.getAllowdmoney();
                        scoretomoney = item.getAllowsmoney();
                        real_couponValue = item.getDiscountmoney();
                        if (ck_copon.isChecked()) {
                            setCouponView();
                        }
                        setPriceView(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TUtils.showToast(context, "加载失败，请重试");
                    }
                } else {
                    showSeverTips(baseResult.getInfo());
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
            }
        },mSingleLogin);
    }

    private void requestAddOrder(boolean isShow) {
        if (isShow)
            TUtils.openPragressDialog(context, "加载中...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("out_trade_no", trade_no);
        // The note is sent only when the user typed something; an empty box leaves out the
        // "user_mark" parameter.
        String bak_temp = edit_bak.getText().toString();
        if (!TextUtils.isEmpty(bak_temp)) {
            params.addBodyParameter("user_mark", bak_temp);// 商家留言
        }
        String url = "http://mall.example/index.php?m=Mobile&c=orders&a=add";
        httpHelp.doPostRequestwithSingleLogin(url, params, isShow, new HttpHelp.HttpHelpCallBack() {

            @Override
            public void onSuccess(String result) {
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (1 == baseResult.getResultcode()) {
                    try {
                        OrderPayData data = OrderPayData.formObject(result);
                        ibiMount = data.getAddscore();
                        String paytype = data.getPaytype();
                        // Pay type PAY_ZERO (6) means nothing is left to pay, so the success
                        // screen opens directly. Any other value, or a missing value, goes to the
                        // payment screen.
                        if (!TextUtils.isEmpty(paytype) && Integer.parseInt(paytype) == PAY_ZERO) {
                            jumpSucess();
                        } else {
                            Intent payintent = new Intent(OrderConfirmActivity.this, OrderPayActivity.class);
                            payintent.putExtra("total", totalPayMoney);
                            payintent.putExtra("no", trade_no);
                            payintent.putExtra("title", title_order);
                            payintent.putExtra("type", 99);
                            payintent.putExtra("jump", isAllVitrueGoods);
                            // Both the payment screen and the success screen return to
                            // REQUEST_PAYSUCESS, so onActivityResult handles the end of the order
                            // the same way for both.
                            startActivityForResult(payintent, REQUEST_PAYSUCESS);
                            // Sets a static flag on MainActivity. Only the payment-screen path
                            // sets it.
                            MainActivity.isAddCarSuccee = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showSeverTips(baseResult.getInfo());
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
            }
        },mSingleLogin);
    }

    /**
     * Passes the points amount from the order response and the all-virtual flag to the success
     * screen.
     */
    private void jumpSucess() {
        Intent intent = new Intent(context, OrderPaySucess.class);
        intent.putExtra("mount", ibiMount);
        intent.putExtra("jump", isAllVitrueGoods);
        startActivityForResult(intent, REQUEST_PAYSUCESS);
    }

    @Override
    public void requestData(boolean isShow) {
    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    /**
     * Coupon and points deductions exclude each other. Ticking the coupon box clears the points
     * box. That listener then resets ifscoretomoney to 0 and makes no request, because the coupon
     * box is already ticked.
     */
    private CompoundButton.OnCheckedChangeListener onCuopnCheckChangeListner = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (ck_i_icon.isChecked()) {
                    ck_i_icon.setChecked(false);
                }
                // With a committed coupon, ticking re-prices with that coupon and points off.
                // Without one, it only undoes a points deduction still in effect and zeroes the
                // discount row.
                if (!TextUtils.isEmpty(couponId)) {
                    isUseCoupon = true;
                    txt_coupon_desc.setVisibility(View.VISIBLE);
                    requestShowCouponMoneyData(true, couponId, DEFAULTIICON);
                } else {
                    if (isUseIIcon) {
                        requestShowMoneyData(true, "", ifscoretomoney);
                        isUseIIcon = false;
                    }
                    txt_sale.setText("¥0");
                    txt_coupon_desc.setText("");
                }
            } else {
                // This branch runs after the box has been cleared, so the check is only true when
                // the points box is clear as well. The order is then re-priced without any
                // deduction if a coupon had been committed.
                if (!(ck_copon.isChecked() || ck_i_icon.isChecked())) {
                    if (!TextUtils.isEmpty(couponId)) {
                        requestShowMoneyData(true, "", DEFAULTIICON);
                        isUseIIcon = false;
                    }
                    txt_sale.setText("¥0");
                    txt_coupon_desc.setText("");
                }
            }
        }

    };

    /**
     * Ticking the points box clears the coupon box. The coupon listener that this triggers does
     * nothing, because the points box is already ticked.
     */
    private CompoundButton.OnCheckedChangeListener onIIconCheckChangeListner = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (ck_copon.isChecked()) {
                    ck_copon.setChecked(false);
                }
                // scoretomoney comes from the last price check and may be empty before any
                // response. In that case it is treated as 0, so no points deduction is shown.
                double mMoney = TextUtils.isEmpty(scoretomoney) ? 0.0 : Double.parseDouble(scoretomoney);
                ifscoretomoney = USEIICON;
                if (mMoney > 0.0) {
                    isUseIIcon = true;
                    // For example, an allowed amount of "5.00" shows "¥-5.0" in the discount row
                    // before the server returns the new total.
                    txt_sale.setText("¥" + getSaleMoney(scoretomoney));
                    txt_coupon_desc.setText("i币抵扣¥" + scoretomoney);
                    txt_coupon_desc.setVisibility(View.VISIBLE);
                    requestShowMoneyData(true, "", ifscoretomoney);
                } else {
                    // No points can be used, but a coupon was in effect; re-price without it so
                    // the total no longer includes the coupon.
                    if (isUseCoupon) {
                        requestShowMoneyData(true, "", ifscoretomoney);
                        isUseCoupon = false;
                    }

                    txt_sale.setText("¥0");
                    txt_coupon_desc.setText("");
                }
            } else {
                ifscoretomoney = DEFAULTIICON;
            }

            // Runs for both checked states. It only acts when both boxes end up clear: it undoes a
            // points deduction still in effect and zeroes the discount row.
            if (!(ck_copon.isChecked() || ck_i_icon.isChecked())) {
                if (isUseIIcon) {
                    requestShowMoneyData(true, "", ifscoretomoney);
                    isUseIIcon = false;
                }
                txt_sale.setText("¥0");
                txt_coupon_desc.setText("");
            }
        }

    };

    /**
     * Shows the discount text only when the granted discount is above 0. The discount row shows
     * the negated amount; for example, "15" becomes "¥-15.0".
     */
    private void setCouponView() {
        if (Double.parseDouble(real_couponValue) > 0.0) {
            txt_coupon_desc.setText("优惠券抵扣¥" + real_couponValue);
        } else {
            txt_coupon_desc.setText("");
        }
        txt_sale.setText("¥" + getSaleMoney(real_couponValue));
    }

    /**
     * Redraws the totals. The points row and payable total come from fields, and goods total,
     * postage and postage description come from the item. Callers must store the fields first.
     */
    private void setPriceView(OrderCheckPrice item) {
        txt_i_icon.setText(PayUtils.getSpanColorOrange(context, "可使用i币抵扣", "¥" + scoretomoney));
        txt_total.setText("¥" + item.getGoods_summoney());//商品总额
        txt_transport.setText("¥" + item.getPostage());//运费
        txt_userpay.setText(PayUtils.getSpanColor(context, getResources().getColor(R.color.reddark), "实际支付: ", "¥"
                + totalPayMoney));//实际支付
        txt_postage_desc.setText(item.getPostagedesc());//运费说明
    }

    /**
     * After a single-login event, the next server message is swallowed once and the flag is reset;
     * otherwise the message is shown as a toast.
     */
    private void showSeverTips(String tips) {
        if (isShowLoginDilog) {
            isShowLoginDilog = false;
        } else {
            TUtils.showToast(context, tips);
        }
    }
    /**
     * Passed to every request in this screen. When the server reports a single-login conflict, it
     * flags the next message to be skipped and closes the screen.
     */
    private HttpHelp.HttpHelpCallBackWithSingleLogin mSingleLogin = new HttpHelp.HttpHelpCallBackWithSingleLogin() {
        @Override
        public void onSingleLogin(boolean isLogin) {
            isShowLoginDilog=true;
            finish();
        }
    };
}
