/*
 * Shows one shop order's details and lets the user pay for it, ask for a refund or confirm
 * receipt. On each resume the intent extras set orderid, ordertype and validity, initView sets
 * which buttons show, and getOrderInfo requests the order. The reply reaches mHandler as message
 * 3001, and result_order turns it into mMap, rewrites display strings in reCreateMap, fills the
 * goods and refund lists and sets the buttons again. Paying runs pay, then the showPayType popup,
 * then alipay, which stores the trade fields and asks Config.verifyOrder to check the order. The
 * handler's 8000 branch then starts the chosen payment, and payment results go back through
 * Config.feedbackServer. Network replies and state changes all pass through mHandler, and mMap
 * must be loaded before any refund, receipt or payment action reads it.
 */
package com.bradavo.mall.myaida.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.alipay.AliPayHelp;
import com.bradavo.mall.alipay.Result;
import com.bradavo.mall.alipay.WeiXinPayHelp;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.coupon.ui.CouponChoiceActivity;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.tuikuan.BackSelectGoodActivity;
import com.bradavo.mall.myaida.ui.tuikuan.TuiKuanUnit;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.PopWindowPay;
import com.bradavo.mall.widget.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkUI;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked"})
public class OrderDescActivity extends ThinkBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
    private static final String TAG = OrderDescActivity.class.getName();
     // Order ids from the "coupon_orderids_key" extra; they are only passed on to the coupon
     // chooser, not used to load this screen's order.
     private String orderNum;
    @ThinkBindingView(id = R.id.goodslist)
    private LinearLayout nGoods;
    @ThinkBindingView(id = R.id.title_bar_center_textview)
    private TextView mTitleTextView;
    @ThinkBindingView(id = R.id.activity_text)
    private TextView mActivityTextView;
    // Refund button and confirm-receipt button; setView assigns them on every call, and refused
    // reads their visibility.
    private Button button2;
    private Button button3;
    @ThinkBindingView(id = R.id.coupon_name)
    private TextView mCouponNameTextView;
    @ThinkBindingView(id = R.id.coupon_code)
    private TextView mCouponCodeTextView;
    @ThinkBindingView(id = R.id.coupon_mark)
    private TextView mCouponMarkTextView;

    @ThinkBindingView(id = R.id.title_bar_left_imageview)
    private ImageView mBackImageView;
    ProgressDialog mProgressDialog;
    private PopWindowPay popWindowPay;
    // Order detail map from the last successful 3001 reply. It stays null until then, so refused,
    // intentData and alipay must not run before result_order has stored it.
    private Map<String, Object> mMap;
    // Starts as the "isValid" extra and is replaced by the server's "ifTrueOrders"; a value of "0"
    // hides the pay button.
    private String mOrderValid;
    @ThinkBindingView(id = R.id.no_off_togglebutton)
    ToggleButton mToggleButton;
    @ThinkBindingView(id = R.id.scrollView)
    PullToRefreshScrollView mPullToRefreshScrollView;
    // orderid and ordertype come from the intent in onResume; ordertype -1 means the extra was
    // missing and picks the status-only layout in initView.
    String orderid = null;
    int ordertype = -1;
    // Chosen payment type: 2 takes the Alipay path, 4 is checked for an installed WeChat client,
    // and in alipay any other value skips payment.
    int payType;
    // Order number from the server; pay does nothing while it is still null, so the pay button has
    // no effect before the first reply arrives.
    String ordernumber = null;
    // mTradeNo, mPayTitile, mPayOrder and mPayMoney are filled by alipay and read later by the
    // 8000 handler branch, once order verification answers.
    private String mTradeNo;
    private String mPayTitile;
    private String mPayOrder;
    private float mPayMoney;
    private Context mContext;
    private String tn = "";
    // Order number reported with payment results to Config.feedbackServer, both from the 8888
    // branch and from the WeChat result read in onResume.
    private String ordernums = "";
    // Passed to PopWindowPay; result_order sets it to false when points were used or the order is
    // a points or type 3/4 order.
    private boolean isShowCoupon = true;
    // Dispatches on msg.what: 3001 is the order-detail reply, 3003/3004 are action replies, 8000
    // is the order-verification answer, 8888 is the Alipay result, 8234 starts WeChat pay, and
    // 8001 ends loading.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8001:
                    // Closes the screen only when the last recorded pay status is "1"; otherwise
                    // only the loading view is hidden.
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    if ("1".equals(mPayStatus)) {
                        finish();
                    }
                    break;
                case 8888:
                    // The Alipay result string is parsed by Result. Only the exact text "操作成功"
                    // counts as paid (status "1"); any other text is shown to the user and
                    // reported as "2".
                    Result result2 = new Result((String) msg.obj);
                    String results = result2.getResult();
                    String resultStatus = "2";
                    if (results.equals("操作成功")) {
                        resultStatus = "1";
                        Tools.showMsg(OrderDescActivity.this, "支付成功");
                        StatService.onEvent(OrderDescActivity.this, "OrderDetailPaySuccess", "OrderDetailPaySuccess");
                    } else {
                        Tools.showMsg(OrderDescActivity.this, results);
                    }
                    // Stored so that the 8001 branch can tell whether to finish after the status
                    // is sent with the order number.
                    mPayStatus = resultStatus;
                    Config.feedbackServer(mHandler, ordernums, resultStatus);
                    break;
                case 8234://微信支付
                    // The progress dialog opened in alipay for payType 4 is dismissed before the
                    // WeChat SDK takes over.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    WeiXinPayHelp.weiXinPay(msg, mContext);
                    break;
                case 5022:
                    Log.v("paysuccess", msg.obj.toString());
                    break;
                case 3001:
                    // Ends the pull-to-refresh animation whatever the reply, then hands the raw
                    // reply, which may be null, to result_order.
                    mPullToRefreshScrollView.onRefreshComplete();
                    result_order(msg.obj);
                    break;
                case 3003:
                case 3004:
                    // Both action codes share one handler; confirmReceipt uses 3004, and a
                    // successful result closes the screen.
                    result_gen(msg.obj);
                    break;
                case 8000:
                    // Verification reply: resultcode "1" lets payment go ahead using the fields
                    // alipay stored; any other code clears the dialog and loading view and shows
                    // the server's info text.
                    Map resultMap = (Map) msg.obj;
                    String resultCode = resultMap.get("resultcode").toString();
                    String info = resultMap.get("info").toString();
                    if ("1".equals(resultCode)) {
                        if (payType == 2) {
                            // mPayMoney is turned into text with string concatenation, so the
                            // amount sent is the float's default string form.
                            AliPayHelp helps = new AliPayHelp(OrderDescActivity.this, mTradeNo, mPayTitile, mPayOrder, mPayMoney + "", "http://shop.example/alipay/notify_url.php");
                            helps.exec(mHandler, 8888);
                        } else {
                            // Any payType other than 2 reaches this branch, including 4, so WeChat
                            // payment starts through Config.mmpay with the order number.
                            Config.mmpay(Tools.getUserId(mContext), mPayOrder, mHandler);
                        }

                    } else {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        Tools.showMsg(OrderDescActivity.this, info);
                    }
                    break;
                default:
                    break;
            }
            // Base handling runs after every case, including unknown codes.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        setContentView(R.layout.activity_orderdesc);
        super.onCreate(savedInstanceState);
        // Kept as the Activity context for dialogs, pay helpers and intents created inside
        // callbacks.
        mContext = this;
        // When the shared list exists it is emptied and this screen added, so afterwards it holds
        // only this instance.
        if (DrawbackActivity.activityList != null) {
            if (DrawbackActivity.activityList.size() != 0) {
                DrawbackActivity.activityList.clear();
            }
            DrawbackActivity.activityList.add(this);
        }
        orderNum = getIntent().getStringExtra("coupon_orderids_key");
        // Starts with the last pay type used; pay later sets it to 2 and the popup choice replaces
        // it.
        payType = Config.getRecentPayType(this);
        mPullToRefreshScrollView.setOnRefreshListener(this);
        // The refund section stays hidden until result_order receives a successful reply.
        findViewById(R.id.tuikuangroup).setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        // Extras are read again on each resume rather than once in onCreate, so the layout and
        // request follow the intent currently held.
        orderid = getIntent().getStringExtra("orderid");
        ordertype = getIntent().getIntExtra("ordertype", -1);
        mOrderValid = getIntent().getStringExtra("isValid");
        initView();
        getOrderInfo();
        super.onResume();
        // A WeChat payment result is handed over through shared preferences; clearing it right
        // away means each result is reported to the server once.
        String weixinRes = ThinkSharedDataHelp.getString(this, "weixinpay");
        if (!TextUtils.isEmpty(weixinRes)) {
            ThinkSharedDataHelp.saveString(mContext, "weixinpay", "");
            mPayStatus = "2";
            if (weixinRes.equals("success")) {
                mPayStatus = "1";
            }
            Config.feedbackServer(mHandler, ordernums, mPayStatus);
        }
    }

    private void initView() {

        // Starting layout by order type. Types -1, 3 and 4 show only the status text, type 1 shows
        // the pay button and toggle unless isValid is "0", type 2 shows the refund and receipt
        // buttons, and the rest show none. result_order may change this later.
        switch (ordertype) {
            case -1:
                setView(false, false, false, true);
                break;
            case 1:
                if (!TextUtils.isEmpty(mOrderValid) && mOrderValid.equals("0")) {
                    setView(false, false, false, false);
                    break;
                }
                setView(true, false, false, false);
                break;
            case 2:
                setView(false, true, true, false);
                break;
            case 3:
                setView(false, false, false, true);
                break;
            case 4:
                setView(false, false, false, true);
                break;
            case 8:
                setView(false, false, false, false);
                break;
            default:
                setView(false, false, false, false);
                break;
        }
        mBackImageView.setVisibility(View.VISIBLE);
        mBackImageView.setOnClickListener(this);
        mTitleTextView.setText(getString(R.string.title_order_desc));
        mTitleTextView.setVisibility(View.VISIBLE);
        getOrderInfo();
    }

    private void getOrderInfo() {
        // Query for the order-detail endpoint: module mobile, controller users, action ordersinfo,
        // with the user id, order id and ordertype as "op"; the reply comes back as message 3001.
        Map<String, String> map = new HashMap<String, String>(4);
        map.put("m", "mobile");
        map.put("c", "users");
        map.put("a", "ordersinfo");
        map.put("uid", UserMode.getEntity(this).uid);
        map.put("id", orderid);
        map.put("op", ordertype + "");
        ThinkHttRunnable runnable = new ThinkHttRunnable("http://shop.example/index.php", map, 1, 2);
        runnable.exec(mHandler, 3001);
    }


    // btn1 also controls the toggle button, and info controls the status text. Each call sets all
    // four parts, so the last call in result_order decides the final layout.
    private void setView(boolean btn1, boolean btn2, boolean btn3,
                         boolean info) {
        button2 = (Button) ThinkUI.findViewById(this, R.id.btn2);
        button3 = (Button) ThinkUI.findViewById(this, R.id.btn3);
        if (btn1 == false) {
            mToggleButton.setVisibility(View.GONE);
            ((Button) ThinkUI.findViewById(this, R.id.btn1)).setVisibility(View.GONE);
        } else {
            ((Button) ThinkUI.findViewById(this, R.id.btn1)).setVisibility(View.VISIBLE);
            mToggleButton.setVisibility(View.VISIBLE);
        }
        if (btn2 == false) {
            ((Button) ThinkUI.findViewById(this, R.id.btn2)).setVisibility(View.GONE);
        } else {
            ((Button) ThinkUI.findViewById(this, R.id.btn2)).setVisibility(View.VISIBLE);
        }
        if (btn3 == false) {
            ((Button) ThinkUI.findViewById(this, R.id.btn3)).setVisibility(View.GONE);
        } else {
            ((Button) ThinkUI.findViewById(this, R.id.btn3)).setVisibility(View.VISIBLE);
        }
        if (info == false) {
            ((TextView) ThinkUI.findViewById(this, R.id.status)).setVisibility(View.GONE);
        } else {
            ((TextView) ThinkUI.findViewById(this, R.id.status)).setVisibility(View.VISIBLE);
        }
        ((Button) ThinkUI.findViewById(this, R.id.btn1)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pay();
            }
        });
    }

    //判断退款
    public void refused() {
        // Works only when both btn2 and btn3 are visible, which result_order arranges for
        // ordertype 2, for states 7, 10 and 11, and for a non-"0" refund field.
        if (button2.getVisibility() == View.VISIBLE && button3.getVisibility() == View.VISIBLE) {
            final String order_id = mMap.get("id").toString();// 订单ID
            String payState = mMap.get("ispay") + "";
            // issend here holds the "发货状态:" string that reCreateMap wrote, so the compared values
            // below include that prefix; changing that prefix in reCreateMap breaks these checks.
            String isSend = mMap.get("issend").toString();
            String isRefund = mMap.get("is_refund").toString();
            String refundTimes = mMap.get("refund_times").toString();
            if (isRefund.equals("1")) {// 可以退款时再按支付和发货状态判断
                // Refund is allowed for pay states 1, 3 or 5 with no earlier refund and the goods
                // unsent or signed for. For example ispay "3", refund_times "0" and issend
                // "发货状态:未发货" enables the refund button, but the receipt button stays off because
                // nothing was signed for.
                if ((payState.equals("1") || payState.equals("3") || payState
                        .equals("5"))
                        && (Integer.parseInt(refundTimes) < 1)
                        && (isSend.equals("发货状态:未发货") || isSend
                        .equals("发货状态:已签收"))) {
                    button2.setEnabled(true);
                } else {
                    button2.setEnabled(false);
                }
                // Confirm receipt needs pay state 1 or 3 and the signed-for shipping state; pay
                // state 5 alone is not enough.
                if (((payState.equals("1") || payState.equals("3")) && isSend
                        .equals("发货状态:已签收"))) {
                    button3.setEnabled(true);
                } else {
                    button3.setEnabled(false);
                }
            } else {
                button2.setEnabled(false);
                button3.setEnabled(false);
            }
            // Listeners are set on each successful load even when the buttons are disabled, since
            // a disabled button ignores clicks.
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    intentData();
                }
            });
            button3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialerMerchantOK(order_id);
                }
            });
        }
    }

    public void intentData() {
        // The whole order map is passed as JSON, including the display strings added by
        // reCreateMap and createListView, so the goods-selection screen gets the rewritten values.
        Intent intent = new Intent(mContext, BackSelectGoodActivity.class);
        String datas = ThinkJsonU.MapToJSON(mMap);
        intent.putExtra("data", datas);
        startActivity(intent);

    }

    public void dialerMerchantOK(final String order_id) {
        // Asks the user first; only the yes callback sends the confirm request, and the dialog
        // gets no listener for no.
        UiHelper.showQuestionDialog_ex(mContext, "确认收货", "您确认收货吗?", new UiHelper.OnClickYesListener() {

            @Override
            public void onClickYes() {
                confirmReceipt(order_id);
            }
        }, null);
    }

    // Shared result for order actions: null means a network failure, resultcode "1" shows success
    // and closes the screen, and any other code shows the server's info text.
    protected void result_gen(Object obj) {
        if (obj != null) {
            Map<String, Object> map = (Map<String, Object>) obj;
            String code = map.get("resultcode").toString().trim();
            if (code.equals("1")) {
                Tools.showMsg(OrderDescActivity.this, "操作成功");
                finish();
            } else {
                String info = map.get("info").toString();
                Tools.showMsg(OrderDescActivity.this, info);
            }
        } else {
            this.showNetErrorMsg();
        }
    }

    private void alipay() {
        // The amount paid and the postage are read as BigDecimal; the coupon is taken off the paid
        // amount only, never off postage.
        BigDecimal bd = new BigDecimal(mMap.get("paidmoney").toString());
        BigDecimal bd1 = new BigDecimal(mMap.get("postage").toString());
        List<Map> list2 = (List<Map>) mMap.get("goods");
        String tradenos = mMap.get("num").toString();
        String buyTitle = "";
        if(list2 != null){
            // Pay title: with one item it is the item name; with more it is the prefix string, the
            // first item's name and the "and so on" string. With no goods or a null list it stays
            // empty.
            if (list2.size() == 1) {
		        buyTitle = list2.get(0).get("goodsname").toString();
		    } else if (list2.size() > 1){
		        buyTitle = getString(R.string.order_num_prefix) + list2.get(0).get("goodsname").toString() + getString(R.string.order_and_so_on);
		    }
        }
        // 去掉商品名中的特殊字符
        for (String x : Config.SPECIAL_CHAR_ARRAY) {
            buyTitle = buyTitle.replace(x, "");
        }
        if (payType == 4) {
            // 验证微信支付是否可用
            mProgressDialog = ProgressDialog.show(mContext, "", "请稍候...", true);
            IWXAPI wxph = WeiXinPayHelp.getsInstance(mContext).getWXAPI();
            boolean isPay = wxph.isWXAppInstalled() && wxph.isWXAppSupportAPI() ? true : false;
            if (!isPay) {// Wx不可用 给出提示 安装微信客户端
                mProgressDialog.dismiss();
                Tools.showMsg(mContext, "微信客户端未安装，请安装微信客户端后再支付");
                return;
            }
        }
        if (payType == 2 || payType == 4) {
            ordernums = tradenos;
            mPayTitile = buyTitle;
            mPayOrder = tradenos;
            mTradeNo = tradenos;
            // Amount to pay is paid money minus coupon, with at least 0.01 when there is no
            // postage, plus postage. For example 10.00 paid, a 12.0 coupon and 5 postage gives 0 +
            // 5 = 5.0; with 0 postage it gives 0.01; 30.00 paid, a 5.0 coupon and 6 postage gives
            // 31.0.
            mPayMoney = bd.subtract(new BigDecimal(couponMoney)).floatValue();
            if (mPayMoney <= 0) {
                if (bd1.floatValue() > 0) {
                    mPayMoney = 0;
                } else {
                    mPayMoney = 0.01f;
                }
            }
            mPayMoney = mPayMoney + bd1.floatValue();
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            // Payment does not start here: the server checks the order number and coupon code
            // first, and the 8000 branch then reads the fields set above.
            Config.verifyOrder(ordernums, couponCode, mHandler);
        }
    }

    protected void result_order(Object obj) {
        if (obj != null) {
            Map<String, Object> map = (Map<String, Object>) obj;
            String code = map.get("resultcode").toString().trim();
            if (code.equals("1")) {
                // Success: the refund section is shown, mMap is replaced, and ordernumber becomes
                // non-null, which lets pay act.
                findViewById(R.id.tuikuangroup).setVisibility(View.VISIBLE);
                mMap = (Map<String, Object>) map.get("list");
                ordernumber = mMap.get("num").toString();
                mOrderValid = mMap.get("ifTrueOrders").toString();
                // Must run before the status reads and ThinkUI.Build below, because it adds the
                // display keys ("issend", "status", "tuikuanmoney" and others) they use.
                reCreateMap();
                String status2 = String.valueOf(mMap.get("status"));
                String status3 = TuiKuanUnit.getOrderStatus(mMap.get("state") + "", mMap.get("methods") + "");
                int status = Integer.parseInt(mMap.get("state").toString());
                String refund = mMap.get("refund").toString();
                // The server state picks the layout: 5, 6, 8 and 9 show the status text only; 7,
                // 10, 11 or any non-"0" refund shows the refund and receipt buttons. The ordertype
                // checks after this replace the choice for types 8, 4 and 2.
                if (status == 8 || status == 6 || status == 5 || status == 9) {
                    setView(false, false, false, true);
                    ((TextView) ThinkUI.findViewById(this, R.id.status)).setText(status2);
                } else if (status == 7 || status == 10 || status == 11
                        || !refund.equals("0")) {
                    setView(false, true, true, false);
                }
                if (ordertype == 8) {
                    setView(false, false, false, true);

                }
                if (ordertype == 4) {
                    setView(false, false, false, true);
                    ((TextView) ThinkUI.findViewById(this, R.id.status)).setText(status3);

                }
                // Server validity "0" hides the pay button even if an earlier setView showed it.
                if (!TextUtils.isEmpty(mOrderValid) && mOrderValid.equals("0")) {
                    ((TextView) ThinkUI.findViewById(this, R.id.btn1)).setVisibility(View.GONE);
                }
                if (status == 5) {
                    findViewById(R.id.jujuetuikuanyuaning).setVisibility(View.GONE);
                }
                // Compares against the text Tools.addMoneySymbol produced in reCreateMap, so a
                // zero refund hides the refund-amount row only while that formatting gives
                // "￥0.00".
                if (mMap.get("tuikuanmoney").toString().equals("￥0.00")) {
                    findViewById(R.id.tuikuanjinger).setVisibility(View.GONE);
                }
                String refundtxt = (String) mMap.get("refundtxt");
                if (TextUtils.isEmpty(refundtxt)) {
                    findViewById(R.id.tuikuangyuaning).setVisibility(View.GONE);
                }
                // The list fills the reject-reason text from the latest record; the next check
                // hides that view again unless state is 7 or 10, and for state 5 it was already
                // hidden above.
                createRefundRecordList();
                if (status != 7 && status != 10) {
                    findViewById(R.id.jujuetuikuanyuaning).setVisibility(View.GONE);
                }
                if (mMap.get("activity") != null) {
                    // Only the entry with key "1" is shown; a map without that key would fail
                    // here.
                    HashMap<String, HashMap<String, Object>> activityList = (HashMap<String, HashMap<String, Object>>) mMap.get("activity");
                    if (activityList != null && activityList.size() != 0) {
                        mActivityTextView.setText("优惠信息：" + activityList.get("1").get("name"));
                        mActivityTextView.setVisibility(View.VISIBLE);
                    } else {
                        mActivityTextView.setVisibility(View.GONE);
                    }
                }
                // By this point mMap holds the display strings from reCreateMap; the goods rows
                // are built next with the shop name from "communityshop".
                ThinkUI.Build(this, null, null, findViewById(R.id.root), mMap);
                String shopName = ((Map) mMap.get("communityshop")).get("name") + "";
                createListView(mMap, shopName);
                // A missing points deduction counts as 0.00, so the summary always has a number.
                double scoretomoney = Double.parseDouble(mMap.get("scoretomoney") != null ? mMap.get("scoretomoney") + "" : "0.00");
                BigDecimal bd = new BigDecimal(mMap.get("paidmoney").toString());
                BigDecimal bd1 = new BigDecimal(mMap.get("postage").toString());
                String info;
                // Summary text: type 1 shows paid money plus postage as still due, type 8 shows
                // paid money alone, and the rest show paid money plus postage as paid. For example
                // paidmoney 20.50 and postage 5 gives 25.50.
                if (ordertype == 1) {
                    findViewById(R.id.issend).setVisibility(View.GONE);
                    info = "使用商城币抵扣:" + scoretomoney + "元,"
                            + "待付:" + (bd.add(bd1)).toString() + "元";
                } else if (ordertype == 8) {
                    info = "使用商城币抵扣:" + scoretomoney + "元,"
                            + "实付:" + bd.toString() + "元";
                } else {
                    info = "使用商城币抵扣:" + scoretomoney + "元,"
                            + "实付:" + (bd.add(bd1)).toString() + "元";
                }

                ((TextView) ThinkUI.findViewById(this, R.id.paymoreinfo)).setVisibility(View.VISIBLE);
                ((TextView) ThinkUI.findViewById(this, R.id.paymoreinfo)).setText(info);
                // Coupons are offered only when no points were used, integralgoods is "0" and the
                // order type is neither 3 nor 4.
                if (scoretomoney <= 0 && "0".equals(mMap.get("integralgoods") + "") && !"3".equals(mMap.get("type") + "") && !"4".equals(mMap.get("type") + "")) {
                    isShowCoupon = true;
                } else {
                    isShowCoupon = false;
                }
                // When a voucher was used its amount and code replace the payment summary line; an
                // empty string counts as no voucher.
                if (!(mMap.get("voucher") == null || "".equals(mMap.get("voucher")))) {
                    HashMap<String, String> couponList = (HashMap<String, String>) mMap.get("voucher");
                    if (couponList != null && couponList.size() != 0) {
                        mCouponNameTextView.setText("使用代金券：" + couponList.get("voucher_use_money") + "元");
                        mCouponCodeTextView.setText("卡号：" + couponList.get("voucherCode"));
                        mCouponNameTextView.setVisibility(View.VISIBLE);
                        mCouponCodeTextView.setVisibility(View.VISIBLE);
                        mCouponMarkTextView.setVisibility(View.VISIBLE);
                        ((TextView) ThinkUI.findViewById(this, R.id.paymoreinfo)).setVisibility(View.GONE);
                    } else {
                        mCouponNameTextView.setVisibility(View.GONE);
                        mCouponCodeTextView.setVisibility(View.GONE);
                        mCouponMarkTextView.setVisibility(View.GONE);
                    }
                }
                // Type 2 orders get both buttons back after any state-based choice above, so
                // refused then sets whether they are enabled.
                if (ordertype == 2) {
                    setView(false, true, true, false);
                }
                // Runs last, once mMap and the final button visibility are both set.
                refused();

            } else {
                String info = map.get("info").toString();
                Tools.showMsg(OrderDescActivity.this, info);
            }
        } else {
            this.showNetErrorMsg();
        }

    }


    private void reCreateMap() {
        // Overwrites or adds display strings in mMap. The server fields byname, tel, byaddress,
        // issend and summoney must be non-null, or toString fails; "bak" and "postage" have
        // fallbacks.
        mMap.put("name", "收货人:" + mMap.get("byname").toString());
        mMap.put("phone", "" + mMap.get("tel").toString());
        mMap.put("address", "收货地址:" + mMap.get("byaddress").toString());
        mMap.put("issend", "发货状态:" + TuiKuanUnit.getSendGoodsState(mMap.get("issend").toString(), mMap.get("methods") + ""));
        mMap.put("peisong", TuiKuanUnit.getDeliveryMethod(String.valueOf(mMap.get("methods"))));
        mMap.put("post", "邮费:" + (mMap.get("postage") == null ? "0.0" : mMap.get("postage") + "") + "元");
        mMap.put("paytype", TuiKuanUnit.getPayType(String.valueOf(mMap.get("paytype"))));
        mMap.put("allmoney", "总金额:￥" + mMap.get("summoney").toString());
        if (mMap.get("bak") != null) {
            mMap.put("desc", "备注:" + mMap.get("bak").toString());
        } else {
            mMap.put("desc", "备注:");
        }
        // Points text comes from locally saved values, not from this order; if nothing is stored,
        // "jifen" is not set.
        Map jifen_map = ThinkSharedDataHelp.getData(this, "money_number", new String[]{
                "scoreKey",
                "moneyKey"
        });

        if (jifen_map != null) {
            String jifen = "可用" + jifen_map.get("scoreKey") + "积分抵扣" + jifen_map.get("moneyKey") + "元";
            mMap.put("jifen", jifen);
        }
        String jifendikou = Tools.addMoneySymbol(mMap.get("scoretomoney"));
        String tuikuanmoney = Tools.addMoneySymbol(mMap.get("refundmoney"));
        mMap.put("jifendikou", jifendikou);
        mMap.put("tuikuanmoney", tuikuanmoney);

        mMap.put("shijimoney", Tools.addMoneySymbol(mMap.get("paidmoney")));
        // "status" becomes the readable state used for the status text in result_order; the
        // numeric "state" stays for the layout checks.
        mMap.put("status", TuiKuanUnit.OrderStatus(mMap.get("state") + ""));

    }

    /**
     * 生成退款记录列表
     */
    private void createRefundRecordList() {
        // An empty or missing list hides the history view; otherwise the rows are rebuilt from
        // scratch so a refresh does not repeat them.
        List<Map<String, String>> refundLists = (List<Map<String, String>>) mMap.get("refundlist");
        if (!Tools.listIsEmpty(refundLists)) {
            int count = refundLists.size();
            // The reject reason shown on its own comes from the last record in the list.
            String rejectrefundtxt = refundLists.get(count - 1).get("rejectrefundtxt");
            ((TextView) ThinkUI.findViewById(findViewById(R.id.jujuetuikuanyuaning), R.id.rejectrefundtxt)).setText(rejectrefundtxt);
            ((View) ThinkUI.findViewById(this, R.id.history_refund_info_view)).setVisibility(View.VISIBLE);
            LinearLayout refundView = (LinearLayout) ThinkUI.findViewById(this, R.id.info_view);
            refundView.removeAllViews();
            for (int j = 0; j < refundLists.size(); j++) {
                // Each record gets one row with its date formatted as yy-MM-dd HH:mm, its reason,
                // and its check result plus reject text.
                View view = getLayoutInflater().inflate(R.layout.item_refund_info, null);
                ((TextView) ThinkUI.findViewById(view, R.id.time_textview)).setText(Tools.formatDate(refundLists.get(j).get("dateline") + "", "yy-MM-dd HH:mm"));
                ((TextView) ThinkUI.findViewById(view, R.id.reason_textview)).setText("退款原因:" + refundLists.get(j).get("refundtxt") + ";  审核结果:"
                        + TuiKuanUnit.refundCheckStatus(refundLists.get(j).get("refund_state")) + "," + refundLists.get(j).get("rejectrefundtxt"));
                refundView.addView(view);
            }
        } else {
            ((View) ThinkUI.findViewById(this, R.id.history_refund_info_view)).setVisibility(View.GONE);

        }
    }

    private void createListView(Map<String, Object> map, String shopName) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) map
                .get("goods");

        // With no goods the previous rows stay as they were, because the return comes before
        // removeAllViews.
        if (Tools.listIsEmpty(list)) {
            return;
        }


        nGoods.removeAllViews();

        for (Map<String, Object> item2 : list) {

            View view = View.inflate(this, R.layout.adapter_unpay3, null);

            // Adds display keys to each goods map in place, so these keys are also present in mMap
            // when intentData sends it as JSON.
            item2.put("prices", "￥" + item2.get("price"));
            item2.put("saleprices", "￥" + item2.get("saleprice"));

            item2.put("numbers", "*" + item2.get("number"));
            item2.put("shopname", shopName);
            item2.put("goodimg", "http://shop.example"
                    + item2.get("masterpic"));
            // A non-zero month count overrides a day count, since it writes the same "days2" key
            // afterwards.
            if (item2.get("days") != null && !item2.get("days").toString().equals("0")) {
                item2.put("days2", "(" + item2.get("days").toString() + "天)");
            }
            if (item2.get("months") != null && !item2.get("months").toString().equals("0")) {
                item2.put("days2", "(" + item2.get("months").toString() + "月)");
            }
            item2.put("tuikuanstauts", "");
            // Refund status is shown for every known ordertype, but for -1 only when the item's
            // refund value is "11"; otherwise it stays empty.
            if (ordertype != -1 || "11".equals(item2.get("refund"))) {
                item2.put("tuikuanstauts", TuiKuanUnit.getRefunds(item2.get("refund")));
            }
            // A delivery time replaces the shop name with the start-of-delivery date.
            if (!(item2.get("deliver_time") == null || item2.get("deliver_time").toString().equals("0"))) {
                item2.put("shopname", "起送日期:" + Tools.formatDate(item2.get("deliver_time").toString(), "yyyy-MM-dd"));
            }
            ThinkUI.Build(this, ImageLoader.getInstance(), Config.IMAGE_OPTIONS, view, item2);
            nGoods.addView(view);
        }

    }

    @Override
    public void onClick(View v) {
        // In the code shown, only the back image registers this listener; refused sets its own
        // listener on btn3.
        switch (v.getId()) {
            case R.id.btn3:
                confirmReceipt(orderid);
                break;
            case R.id.title_bar_left_imageview:
                finish();
                break;
        }
    }

    private String couponCode = "";
    private Double couponMoney = 0.0;
    private String mPayStatus;//支付状态

    /**
     * 去掉类型为1的支付方式后显示支付方式
     */
    private void pay() {
        if (ordernumber != null) {
            // Per the original comment, type 1 is removed from the options: the first entry equal
            // to 1 is set to 0, and later ones stay. The default is Alipay (2) until the popup
            // returns a choice.
            int[] type = Config.getAlipayType();
            for (int i = 0; i < type.length; i++) {
                if (type[i] == 1) {
                    type[i] = 0;
                    break;
                }
            }
            payType = 2;
            showPayType(type);
        }

    }

    /**
     * 显示支付方式
     */
    private void showPayType(int[] type) {
        // The coupon is reset each time the popup opens, so a coupon picked for an earlier popup
        // is not used unless chosen again.
        couponCode = "";
        couponMoney = 0.0;
        popWindowPay = new PopWindowPay(OrderDescActivity.this, null, isShowCoupon, new PopWindowPay.PopWindowPayCallBack() {
            @Override
            public void onClickOk(View view, int type) {
                // The popup's type replaces payType before alipay decides which provider path to
                // take.
                payType = type;
                alipay();
            }

            @Override
            public void onClickCancle(View view, int type) {

            }

            @Override
            public void onChoice(View view) {
                Intent intent = new Intent(OrderDescActivity.this, CouponChoiceActivity.class);
                intent.putExtra("coupon_orderids_key", orderNum);
                // Request code 2 brings the chosen coupon back through onActivityResult.
                startActivityForResult(intent, 2);
            }
        });
        popWindowPay.showAsDropDown(mTitleTextView);

    }


    //确认收货
    private void confirmReceipt(final String order) {
        // Confirm-receipt request uses action "orders" with op "5"; it is sent to the same
        // endpoint as the detail query, and the reply comes back as 3004 to result_gen.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("m", "mobile");
        paramMap.put("c", "users");
        paramMap.put("a", "orders");
        paramMap.put("uid", UserMode.getEntity(getBaseContext()).uid);
        paramMap.put("op", "5");
        paramMap.put("id", order);
        ThinkHttRunnable runnable = new ThinkHttRunnable("http://shop.example/index.php", paramMap, 1, 2);
        runnable.exec(mHandler, 3004);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-to-refresh reloads the order; the 3001 branch ends the refresh animation.
        getOrderInfo();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 2, the coupon chooser, is handled; its code and amount are used by the next
        // alipay call and shown in the open popup.
        switch (requestCode) {
            case 2:
                if(data != null){
                    couponCode = data.getStringExtra("couponCode");
                    couponMoney = Double.valueOf(data.getStringExtra("couponMoney"));
                    popWindowPay.couponText.setText( couponMoney + "元代金券(卡号：" + couponCode + ")");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
