/*
 * Shows a web page under a title bar, built from the launching Intent's extras: "url" is loaded,
 * "titleFlag" sets the title, and "web_isShare" chooses between a bar with a share icon and a
 * plain one. onCreate sets the layout and the share helper, reads the share flag, then calls
 * initView. initView must run after setContentView because it looks up the WebView by id. Links
 * the page follows are checked for a "goodsid" parameter; when one has a value, GoodDetailActivity
 * opens instead of the link loading.
 */
package com.bradavo.mall.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradavo.mall.support.progresswebview.ProgressWebView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.ShareUtil;
import com.bradavo.mall.utils.TUtils;

/**
 * 包含头部的web页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebWithTitleActivity extends ParentFragmentActivity {

	private ProgressWebView webView;
	private boolean isShare = false; 
	private ShareUtil shareUtil;
	
	public void showFragment(Fragment f) {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webwithtitle);
		this.shareUtil = new ShareUtil(context);
		// Defaults to false, so the share icon appears only when the caller sets the extra to
		// true.
		isShare = this.getIntent().getBooleanExtra("web_isShare", false);
		initView();
	}

	public void initView() {
		if (isShare) {
			titleBackFragment = new TitleBackFragment().newInstance("", -1, getIntent().getStringExtra("titleFlag"), "", R.drawable.good_detail_share, "");
			titleBackFragment.setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() {
				public void onClikRight() {
					String og_title = getIntent().getStringExtra("good_title");
					// The "good_title" extra, passed through safeStr, serves as both share title
					// and share text, and the shared link is the same "url" extra the page was
					// loaded from.
					shareUtil.showShare(context, "", true, TUtils.safeStr(og_title), TUtils.safeStr(og_title), WebWithTitleActivity.this.getIntent().getStringExtra("url"));
				}
				public void onClikMiddle() {}
				public void onClikLeft() {}
			});
		} else {
			titleBackFragment = new TitleBackFragment().newInstance(getIntent().getStringExtra("titleFlag"), "");
		}
		addTitleFragment(titleBackFragment);
		webView = (ProgressWebView)findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();  
		webSettings.setUseWideViewPort(true);  
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setJavaScriptEnabled(true);  
		// Caching is off, so each visit fetches the page from the network again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		String url = getIntent().getStringExtra("url");
		webView.setWebViewClient(new WebViewClient(){
            // Any link containing "goodsid" with a value after "=" opens GoodDetailActivity and returns true, so
            // the WebView stays on the current page. Other links return false and load in place.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	boolean flag = false;
            	// indexOf finds the text anywhere in the URL, not only as a query key, and parsing
            	// starts from that point.
            	int idx = url.indexOf("goodsid");
        		if (idx >=0) {
        			// Example: for "...?a=1&goodsid=42&b=2" the substring is "goodsid=42&b=2";
        			// splitting on "&" and then on "=" yields "42" as the product id.
        			String[] spt = url.substring(idx).split("&");
        			String[] kv = spt[0].split("=");
        			// A bare "goodsid" or "goodsid=" splits into one piece, so the link loads
        			// normally.
        			if (kv.length < 2) {
        				return false;
        			}
        			String goodid = kv[1];
        			WebWithTitleActivity.this.intent = new Intent(context, GoodDetailActivity.class);
        			WebWithTitleActivity.this.intent.putExtra("goodID", goodid);
        			WebWithTitleActivity.this.intent.putExtra("url", url);
        			startActivity(WebWithTitleActivity.this.intent);
        			flag = true;
        		}
        		return flag;
            }
		});
		webView.loadUrl(url);
	}

	public void setData() {}
	public void requestData(boolean checkNet) {}
}
