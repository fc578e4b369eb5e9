/*
 * Runs the payment step for one order. It reads the total, trade number and title from the
 * starting intent and confirms the order with the server, then lets the user pick WeChat or
 * Alipay. Each pick runs a check-order request and then an add-order request with the pay type.
 * That reply either says nothing is owed, which jumps straight to the success screen, or carries
 * the data the pay SDK needs. Alipay results come back through mHandler and WeChat results through
 * a SUSSES_RECEIVED_ACTION broadcast; both ask checkpaystate to confirm before OrderPaySucess
 * opens.
 */
package com.bradavo.mall.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.mall.widget.TCustomDialog;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.base.BaseResult;
import com.bradavo.mall.model.order.OrderAliPay;
import com.bradavo.mall.model.order.OrderCheck;
import com.bradavo.mall.model.order.OrderPayData;
import com.bradavo.mall.model.order.OrderWeixinPay;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.utils.PayUtils;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.alipay.AliPayHelp;
import com.bradavo.mall.utils.alipay.PayResult;
import com.bradavo.mall.utils.weixin.WeiXinPayHelp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;

public class OrderPayActivity extends ParentFragmentActivity {
    private TextView txt_total;
    /**
     * Order number sent as out_trade_no, or as orderid, in every request; it starts from the no
     * extra and may be replaced by the number the server returns in requestData.
     */
    private String trade_no;
    /**
     * Score amount taken from addscore in an add-order reply and forwarded to the success screen
     * as its mount extra; it stays null until such a reply is parsed.
     */
    private String ibiMount;
    private String totalPayMoney;
    private String mTitle;
    public String PARTNER;
    public String RSA_PRIVATE;
    public String SELLER;
    public String RSA_PUBLIC;
    private View v_weixin;
    private View v_ali;
    /**
     * Set when the single-login callback fires, so that showSeverTips drops exactly one following
     * server tip and then clears the flag.
     */
    private boolean isShowLoginDilog = false;

    /**
     * Default notify address, overwritten by the notify_url of the Alipay block in the add-order
     * reply before it is handed to AliPayHelp.
     */
    private String notifyUrl = "http://mall.example/alipay/notify_url.php";
    private MessageReceiver mMessageReceiver;
    /**
     * Entry mode from the type extra, defaulting to 0; only the value 99 changes what abandoning
     * payment does in showDialog.
     */
    private int type;
    public static final String SUSSES_RECEIVED_ACTION = "com.bradavo.mall.ui.SUSSES_RECEIVED_ACTION";

    /**
     * Pay type the server returns when the order needs no payment, compared against the parsed
     * paytype string.
     */
    private static final int PAY_ZERO = 6;// 0元
    /**
     * Value passed to requestCheckOrder to select Alipay; the add request itself sends the literal
     * paytype "2".
     */
    private static final int PAY_ALI = 0x02; //支付宝

    /**
     * Value passed to requestCheckOrder to select WeChat; the add request itself sends the literal
     * paytype "4".
     */
    private static final int PAY_WEIXIN = 0x04; //微信
    /**
     * The what code AliPayHelp is given for its result message, matched in mHandler.
     */
    private static final int SDK_PAY_FLAG = 0x4;
    /**
     * From the jump extra; forwarded to OrderPaySucess, where it chooses which message to show.
     */
    private boolean isAllVitrueGoods = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initView because initView displays totalPayMoney.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        Intent intent = getIntent();
        totalPayMoney = intent.getStringExtra("total");
        trade_no = intent.getStringExtra("no");
        mTitle = intent.getStringExtra("title");
        type = intent.getIntExtra("type", 0);
        isAllVitrueGoods = intent.getBooleanExtra("jump", false);
        initView();
        // The receiver is unregistered in onDestroy, so it stays registered for the whole life of
        // the activity.
        registerMessageReceiver();// used for receive msg
        // Initial check with a progress dialog; its reply can replace trade_no before the user
        // picks a pay method.
        requestData(true);
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects where this receiver runs relative to others when the action is
        // sent as an ordered broadcast.
        filter.setPriority(1000);
        filter.addAction(SUSSES_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public void initView() {
        ImageView title = (ImageView) findViewById(R.id.img_back);
        // The back image asks for confirmation instead of finishing, the same as the back key.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        txt_total = (TextView) findViewById(R.id.orderpay_txt_total);
        v_weixin = findViewById(R.id.orderpay_ll_weixin);
        v_ali = findViewById(R.id.orderpay_ll_alipay);
        v_weixin.setOnClickListener(this);
        v_ali.setOnClickListener(this);

        // Prefix from PayUtils.getRMb followed by the raw total string exactly as it arrived in
        // the extra.
        txt_total.setText(PayUtils.getRMb(context) + totalPayMoney);
    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.orderpay_ll_weixin:
                requestCheckOrder(false, PAY_WEIXIN);
                break;
            case R.id.orderpay_ll_alipay:
                requestCheckOrder(false, PAY_ALI);
                break;
            default:
                break;
        }
    }

    /**
     * Shared first step for both pay buttons: posts out_trade_no to checkorder, and on resultcode
     * 1 goes on to the add request of the chosen method. The type parameter shadows the type
     * field. Every failing branch calls resetFailState, so the progress dialog is closed.
     */
    private void requestCheckOrder(boolean isShow, final int type) {
        TUtils.getUnableCancleDialog(context, "加载中...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("out_trade_no", trade_no);
        httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=orders&a=checkorder", params, isShow, new HttpHelp.HttpHelpCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (1 == baseResult.getResultcode()) {
                    if (type == PAY_ALI) {
                        requestAliData(false);
                    } else {
                        IWXAPI wxph = WeiXinPayHelp.getsInstance(context).getWXAPI();
                        // WeChat must be both installed and support the API; otherwise a toast is
                        // shown and no add-order request is sent.
                        boolean isApi = wxph.isWXAppInstalled() && wxph.isWXAppSupportAPI();
                        if (!isApi) {
                            resetFailState();
                            TUtils.showToast(context, getResources().getString(R.string.tips_weixin_uninstall));
                        } else {
                            requestWinxinData(false);
                        }

                    }
                } else {
                    resetFailState();
                    showSeverTips(baseResult.getInfo());
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
                resetFailState();
            }
        }, mSingleLogin);
    }

    // 支付宝支付
    private void requestAliData(boolean isShow) {
        // Registers the order for Alipay with paytype "2". Any parse failure in the reply,
        // including a non-numeric paytype, lands in the catch and only closes the dialog.
        RequestParams params = new RequestParams();
        params.addBodyParameter("out_trade_no", trade_no);
        params.addBodyParameter("paytype", "2");
        httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=orders&a=add", params, isShow, new HttpHelp.HttpHelpCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (1 == baseResult.getResultcode()) {
                    try {
                        OrderPayData data = OrderPayData.formObject(result);
                        OrderAliPay alidata = data.getAlipay();
                        notifyUrl = alidata.getNotify_url();
                        ibiMount = data.getAddscore();
                        String paytype = data.getPaytype();
                        // A reply with paytype "6" skips the SDK and opens the success page
                        // directly; any other number starts Alipay.
                        if (Integer.parseInt(paytype) == PAY_ZERO) {
                            TUtils.closePragressDialog();
                            // 跳转到成功页面
                            jumpSucess();
                        } else {
                            TUtils.closePragressDialog();
                            AliPayHelp alipay = new AliPayHelp(OrderPayActivity.this, trade_no, mTitle, getResources().getString(R.string.text_fruit), totalPayMoney, notifyUrl);
                            // The SDK result returns to mHandler as a message whose what is
                            // SDK_PAY_FLAG.
                            alipay.alippay(mHandler, SDK_PAY_FLAG);


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetFailState();
                    }
                } else {
                    // Unlike the WeChat path, a result code other than 1 closes the dialog here
                    // without showing the server tip.
                    resetFailState();
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
                resetFailState();
            }
        }, mSingleLogin);
    }


    // 微信支付
    private void requestWinxinData(boolean isShow) {
        // Same flow as requestAliData, but it sends paytype "4" and reads the wx block of the
        // reply.
        RequestParams params = new RequestParams();
        params.addBodyParameter("out_trade_no", trade_no);
        params.addBodyParameter("paytype", "4");
        httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=orders&a=add", params, isShow, new HttpHelp.HttpHelpCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (1 == baseResult.getResultcode()) {
                    try {
                        OrderPayData data = OrderPayData.formObject(result);
                        OrderWeixinPay weixindata = data.getWx();
                        ibiMount = data.getAddscore();
                        String paytype = data.getPaytype();
                        if (Integer.parseInt(paytype) == PAY_ZERO) {
                            // 跳转到成功页面
                            TUtils.closePragressDialog();
                            jumpSucess();
                        } else {
                            TUtils.closePragressDialog();
                            // With no wx block, nothing is launched and only the dialog is closed;
                            // the outcome of a launched WeChat payment arrives later as a
                            // broadcast to MessageReceiver.
                            if (weixindata != null) {
                                //微信支付
                                WeiXinPayHelp.getsInstance(context).pay(weixindata);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetFailState();
                    }
                } else {
                    resetFailState();
                    showSeverTips(baseResult.getInfo());
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
                resetFailState();
            }
        }, mSingleLogin);
    }


    /**
     * Single place every failure path uses to close the progress dialog.
     */
    public void resetFailState() {
        TUtils.closePragressDialog();
    }

    @Override
    public void requestData(boolean isShow) {
        if (isShow) {
            TUtils.openPragressDialog(context, "加载中...");
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("out_trade_no", trade_no);
        httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=orders&a=checkorder", params, isShow, new HttpHelp.HttpHelpCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (1 == baseResult.getResultcode()) {
                    try {
                        OrderCheck item = OrderCheck.formObject(result);
                        trade_no = item.getOut_trade_no();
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
        }, mSingleLogin);
    }

    // 后台验证回调
    public void requestSuceessCallback(boolean isShow) {
        if (isShow) {
            TUtils.openPragressDialog(context, "加载中...");
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderid", trade_no);
        httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=orders&a=checkpaystate", params, isShow, new HttpHelp.HttpHelpCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (1 == baseResult.getResultcode()) {
                    jumpSucess();

                } else {
                    showSeverTips(baseResult.getInfo());
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
            }
        }, mSingleLogin);
    }

    // 单点登录失效时关闭页面
    private HttpHelp.HttpHelpCallBackWithSingleLogin mSingleLogin = new HttpHelp.HttpHelpCallBackWithSingleLogin() {
        @Override
        public void onSingleLogin(boolean isLogin) {
            isShowLoginDilog = true;
            setResult(-20014);
            finish();
        }
    };

    // 跳转到成功页面
    private void jumpSucess() {
        // Started for a result with request code 1, so that onActivityResult can close this screen
        // once the success page returns.
        Intent intent = new Intent(context, OrderPaySucess.class);
        intent.putExtra("mount", ibiMount);
        intent.putExtra("jump", isAllVitrueGoods);
        startActivityForResult(intent, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from request 1, including a cancel, finishes this screen with RESULT_OK.
        if (requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it only shows the abandon dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void showDialog() {
        // okClick leaves the payment; with type 99 it also opens OrderListActivity with type "7".
        // The other two callbacks do nothing, so the user stays on the page.
        new TCustomDialog(context, "确定要放弃支付吗？", "该订单30分钟后将被取消，请尽快完成支付", "继续支付", "放弃付款", true, new TCustomDialog.DialogListener() {
            @Override
            public void okClick(int position) {
                if (type == 99) {
                    finish();
                    Intent intent =
                            new Intent(context,
                                    OrderListActivity.class);
                    intent.putExtra("type", "7");
                    startActivity(intent);
                } else {
                    finish();
                }
            }

            @Override
            public void dissmissClick() {
            }

            @Override
            public void cancelClick() {
            }
        });
    }

    private void showSeverTips(String tips) {
        // The flag is consumed once: the first tip after a single-login event is dropped, and
        // later tips are shown.
        if (isShowLoginDilog) {
            isShowLoginDilog = false;
        } else {
            TUtils.showToast(context, tips);
        }
    }

    /**
     * Created with the default Handler constructor, so it runs on the looper of the thread that
     * builds the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj holds the raw result string from the Alipay SDK, which PayResult
                    // splits into a status and an info text.
                    PayResult payResult = new PayResult((String) msg.obj);
                    resetFailState();
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A 9000 status alone does not open the success page; the server must
                        // first confirm the order through checkpaystate.
                        requestSuceessCallback(true);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // "8000"：支付结果待确认
                        Toast.makeText(context, getResources().getString(R.string.tips_aliy8000), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值视为支付失败
                        if (!TextUtils.isEmpty(resultInfo)) {
                            TUtils.showToast(context, resultInfo);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Code 0 in the broadcast counts as success and runs the same server confirmation as Alipay; a
     * missing code defaults to -1 and counts as failure, and msg is shown only if it is non-empty.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("code", -1);
            String msg = intent.getStringExtra("msg");
            resetFailState();
            if (code == 0) {
                // 后台验证回调 成功则跳转到成功页面
                requestSuceessCallback(true);
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    TUtils.showToast(context, msg);
                }
            }
        }
    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(mMessageReceiver);
    }
}
