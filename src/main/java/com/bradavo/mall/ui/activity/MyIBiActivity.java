/*
 * Shows the user's coin page in a WebView, loaded with the session token in its query string. The
 * title bar's right action opens WebWithTitleActivity on the rules page. Script on the page can
 * call the JSMethod object registered as JSInviteFriend, whose callback opens
 * InviteFriendActivity. The base class's data methods are left empty here.
 */
package com.bradavo.mall.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.JSMethod;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;

@SuppressLint("SetJavaScriptEnabled")
public class MyIBiActivity extends ParentFragmentActivity {

    private WebView webView;
    /**
     * Created in onCreate before initView, which registers it with the WebView and sets its
     * callback.
     */
    private JSMethod jsMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webwithtitle);
        jsMethod = new JSMethod();
        initView();
    }

    @Override
    public void initView() {
        titleBackFragment = new TitleBackFragment().newInstance("", -1, resources.getString(R.string.ibi_title), resources.getString(R.string.ibi_user_title), 0, "");
        addTitleFragment(titleBackFragment);
        titleBackFragment.setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() {
            @Override
            public void onClikLeft() {

            }

            @Override
            public void onClikRight() {
                // intent is a field of the base class and is reused here rather than declared
                // locally.
                intent = new Intent(context, WebWithTitleActivity.class);
                intent.putExtra("titleFlag", resources.getString(R.string.ibi_user_title));
                intent.putExtra("url", "http://mall.example/index.php/Rule/view/v/ib_rule.html");
                startActivity(intent);
            }

            @Override
            public void onClikMiddle() {

            }
        });
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width; LOAD_NO_CACHE makes
        // each load fetch from the network.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Returning true for every URL means the WebView never follows a link itself; nothing else
        // is done with the URL, so taps on page links lead nowhere.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        webView.loadUrl("http://mall.example/index.php?m=Home&c=Rule&a=mycoin&token=" + UserMode.getEntity(context).getToken());
        // Page script reaches jsMethod under the name JSInviteFriend; the listener set just below
        // turns its click into opening InviteFriendActivity.
        webView.addJavascriptInterface(jsMethod, "JSInviteFriend");

        jsMethod.setOnJSCallBackListener(new JSMethod.JSCallBackListener() {
            @Override
            public void onJSClick() {
                intent = new Intent(context, InviteFriendActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void requestData(boolean isShow) {

    }

    @Override
    public void setData() {

    }

    @Override
    public void showFragment(Fragment fragment) {

    }
}
