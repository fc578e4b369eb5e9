/*
 * Product detail screen: it shows the goods page in a WebView loaded from the "url" extra and lets
 * a logged-in user add the chosen quantity to the cart. The cart badge is driven by
 * Constants.shopcar_number, which setData refreshes from allData, the last parsed server response.
 * onResume calls setData whenever a user is logged in, and requestData (cart count) and UpCartNum
 * (add to cart) call it after a result code of 1. A successful add, or an OK result from a
 * launched screen, sets RESULT_OK so the caller learns the cart changed. Tapping the badge or the
 * add button while logged out opens LoginActivity instead.
 */
package com.bradavo.mall.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mall.constants.Constants;
import com.bradavo.mall.widget.TCustomDialog;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.home.HomeData;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.ShareUtil;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.widget.AddAndSubView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

/**
 * 商品详情界面
 */
public class GoodDetailActivity extends ParentFragmentActivity {
    /**
     * Last response parsed by requestData or UpCartNum; setData reads its count, so it stays null
     * until one of those callbacks parses a result.
     */
    protected HomeData allData;
    private RelativeLayout mBottomLayout;
    private AddAndSubView mAddSub;
    private TextView mMessageNotify;
    private String mGoodID;
    /**
     * Request code for the ShoppingCarActivity launch; onActivityResult does not compare it, so
     * any RESULT_OK is forwarded.
     */
    private static final int REQUESTSHOPCAR = 1;
    private String url;
    /**
     * Value of the "come" extra, 0 when absent; when it is 99, a tap on the cart badge finishes
     * this screen instead of opening a new ShoppingCarActivity.
     */
    private int requesttype;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);

        Intent intent = this.getIntent();
        mGoodID = intent.getStringExtra("goodID");
        url = intent.getStringExtra("url");
        requesttype = intent.getIntExtra("come",0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getEntity is null-checked before userLogin is called on it, so with no stored user the
        // refresh is skipped rather than throwing.
        if (UserMode.getEntity(context)!=null&&UserMode.getEntity(context).userLogin()) {
            setData();
        }
    }

    /**
     * 展示动画效果
     */
    private void startAnimScale(Context context, View view) {
        // Scale animation played on the cart badge after a successful add.
        Animation shake = AnimationUtils.loadAnimation(context,
                R.anim.scale_shoping_cart);

        view.startAnimation(shake);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.message_imageview:
            case R.id.message_notification:
                if (UserMode.getEntity(context)!=null && UserMode.getEntity(context).userLogin()) {
                    // With "come" equal to 99 the screen simply closes, returning to the caller
                    // instead of stacking another cart screen on top.
                    if(requesttype == 99){
                        finish();
                    }else{
                        intent = new Intent(context, ShoppingCarActivity.class);
                        startActivityForResult(intent, REQUESTSHOPCAR);
                    }

                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Adding to the cart needs a logged-in user; otherwise LoginActivity opens and nothing
            // is posted.
            case R.id.good_detail_submit: {
                if (UserMode.getEntity(context)!=null && UserMode.getEntity(context).userLogin()) {
                    UpCartNum(false);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        // Title bar with a back icon on the left and a share icon on the right; the right click
        // shares the same url the WebView shows.
        titleBackFragment = new TitleBackFragment()
                .newInstance("", R.drawable.back, "商品详情", "", R.drawable.good_detail_share, "");
        titleBackFragment
                .setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() {
                    @Override
                    public void onClikRight() {
                        ShareUtil shareUtil = ShareUtil.getInstance(GoodDetailActivity.this);
                        shareUtil.showShare(context,null,true,"示例商城，鲜果有你","示例商城，鲜果有你",url);
                    }

                    @Override
                    public void onClikMiddle() {

                    }

                    @Override
                    public void onClikLeft() {

                    }
                });
        addTitleFragment(titleBackFragment);
        mBottomLayout = (RelativeLayout) findViewById(R.id.good_detail_bottom_rel);
        findViewById(R.id.shopping_cart_frame).setOnClickListener(this);
        findViewById(R.id.message_imageview).setOnClickListener(this);
        findViewById(R.id.message_notification).setOnClickListener(this);
        TextView submit = (TextView) findViewById(R.id.good_detail_submit);
        submit.setOnClickListener(this);
        mMessageNotify = (TextView) findViewById(R.id.message_notification);
        mAddSub = (AddAndSubView) findViewById(R.id.message_add_sub);
        // Quantity starts at 1; UpCartNum sends whatever the control holds at the moment of the
        // tap.
        mAddSub.setNum(1);

        WebView mWebView = (WebView) findViewById(R.id.good_detail_webview);
        WebSettings webSettings = mWebView.getSettings();
        // Wide viewport plus overview mode fit the page to the screen width, and LOAD_NO_CACHE
        // makes each load fetch fresh content.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Returning true means the WebView does not follow links itself, and nothing else
                // loads them, so link taps inside the page leave it as loaded.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the WebView is hidden and the no_result placeholder is shown
                // with a network message plus a toast.
                findViewById(R.id.no_result).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.noData_text)).setText("加载失败,请检查网络");
                mWebView.setVisibility(View.GONE);
                TUtils.showToast(context, "加载失败");
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public void setData() {
        // Only a non-empty count replaces the stored number; for example, a count of "3" sets
        // shopcar_number to 3 and shows the badge reading 3, while "0" hides it.
        if (allData != null && !TextUtils.isEmpty(allData.getCount())) {
            Constants.shopcar_number = Integer.parseInt(allData.getCount());
        }
        if (Constants.shopcar_number < 1) {
            // Below 1 the badge is made INVISIBLE rather than GONE, so the layout keeps its space.
            mMessageNotify.setVisibility(View.INVISIBLE);
        } else {
            mMessageNotify.setVisibility(View.VISIBLE);
        }
        // Prefixing with "" turns the int into text; passing the bare int to setText would be
        // taken as a string resource id.
        mMessageNotify.setText("" + Constants.shopcar_number);
    }


    @Override
    public void requestData(boolean isShow) {
        RequestParams params = new RequestParams();
        // Callers must make sure a user entity exists, since its token is read directly with no
        // null check.
        params.addBodyParameter("token", UserMode.getEntity(context).getToken());
        httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Goods&a=CartCount", params, isShow,
                new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println("result" + result);
                        allData = gson.fromJson(result, HomeData.class);
                        if (allData != null) {
                            // Result code 1 means success; any other code, or a failed request,
                            // leaves the badge unchanged without telling the user.
                            if (allData.getResultcode() == 1) {
                                setData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String errMsg) {
                    }
                });
    }

    private void UpCartNum(boolean isShow) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("goodsid", mGoodID);
        params.addBodyParameter("token", UserMode.getEntity(context).getToken());
        params.addBodyParameter("num", mAddSub.getNum());
        httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Goods&a=AddCart", params,
                isShow, new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        allData = gson.fromJson(result, HomeData.class);
                        if (allData != null) {
                            // On success the badge is refreshed from the response count, animated,
                            // and RESULT_OK is set; otherwise the server's info message is shown
                            // as a toast.
                            if (allData.getResultcode() == 1) {
                                setData();
                                startAnimScale(GoodDetailActivity.this, mMessageNotify);
                                setResult(Activity.RESULT_OK);
                            }else {
                                TUtils.showToast(context, allData.getInfo());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String errMsg) {

                    }
                });
    }

    TCustomDialog customDialog;

    /**
     * Builds into customDialog a login prompt whose confirm button opens LoginActivity; cancel and
     * dismiss do nothing.
     */
    private void showMyDialog() {
        customDialog = new TCustomDialog(context, "提示", "账户没有登录，是否跳转到登录界面", "取消", "确定", true,
                new TCustomDialog.DialogListener() {
                    @Override
                    public void dissmissClick() {
                    }

                    @Override
                    public void okClick(int position) {
                        Intent intent = new Intent(GoodDetailActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void cancelClick() {
                    }
                });
    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a launched screen, whatever its request code, is passed up to this
        // screen's own caller.
        if (resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
    }
}
