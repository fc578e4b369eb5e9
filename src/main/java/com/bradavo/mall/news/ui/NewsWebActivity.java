/*
 * Shows a web page whose URL and title come from a "bundle" extra, and routes some in-page links
 * to native screens. shouldOverrideUrlLoading parses URLs containing "context" as "|key=value"
 * segments and opens a screen chosen by the numeric type. Video URLs go to an external player,
 * tel: links to the dialer, and other links load in the same WebView. Shop and community ids come
 * from the bundle, falling back to the saved area JSON, and are forwarded for supermarket items.
 * The back key steps through web history first, and a "key" extra of "start" launches
 * StartActivity when leaving.
 */
package com.bradavo.mall.news.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.loveorder.ui.MilkDetailActivity;
import com.bradavo.mall.loveorder.ui.OrderNewsActivity;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.neaby.ui.NearbyDetailActivity;
import com.bradavo.mall.pub.ui.WebActivity;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.StartActivity;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.unit.ThinkUI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class NewsWebActivity extends ThinkBaseActivity {
	private static final String TAG = WebActivity.class.getName();
	/**
	 * Replaced in onNewIntent; refresh reads the URL, title and ids from it.
	 */
	Bundle mBundle;
	String mUrl;
	@ThinkBindingView(id = R.id.webview)
	WebView mWebView;
	String mShopid = "";
	String mXiaoquID = "";
	String mShopName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
		super.onCreate(savedInstanceState);
		mBundle = getIntent().getBundleExtra("bundle");

		// initView must run before refresh, since refresh uses mWebView and mBundle.
		initView();
		InitData();
		refresh();

	}

	private void InitData() {

	}

	/**
	 * 获取小区id、店铺id
	 */
	private void getMyinfo() {
		// Reads the saved "savearea" JSON and sets shop and community ids only if it parses into
		// Communicaty; the shop name is left unchanged.
		Map<String, String> map = ThinkSharedDataHelp.getData(this, "savearea",
				new String[] { "savearea" });

		if (map != null && map.get("savearea") != null) {
			String area_info = map.get("savearea").toString();
			if (!ThinkStringU.isEmpty(area_info)) {
				Communicaty model = new Communicaty();
				if (ThinkJsonU.JsonToObject(area_info, model)) {
					mShopid = model.getId();
					mXiaoquID = model.getXiaoquId();
				}
			} else {
				ThinkLog.e(TAG, "area_info is null");
			}
		}
	}

	private void initView() {
		ImageView imgLeft = (ImageView) ThinkUI.findViewById(this,
				R.id.title_bar_left_imageview);
		imgLeft.setVisibility(View.VISIBLE);
		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When launched with key "start", StartActivity is opened before this screen
				// finishes.
				String jumsg = getIntent().getStringExtra("key");
				if (jumsg != null && jumsg.equals("start")) {
					Intent it = new Intent(NewsWebActivity.this,
							StartActivity.class);
					startActivity(it);
				}
				finish();
			}
		});

		String title = mBundle.getString("title");
		if (TextUtils.isEmpty(title)) {
			title = "推荐专题";
		}
		((TextView) ThinkUI.findViewById(this, R.id.title_bar_center_textview))
				.setText(title);

		// An empty community id triggers the saved-area fallback, which overwrites the shop id as
		// well.
		mXiaoquID = mBundle.getString("community_key");
		mShopid = mBundle.getString("shopid_key");
		mShopName = mBundle.getString("shopname_key");
		if (ThinkStringU.isEmpty(mXiaoquID)) {
			getMyinfo();
		}

		// JavaScript is enabled and caching is off, so each load is fetched fresh; wide viewport
		// plus overview mode fits the page to the screen width.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// indexOf > 0 means a match at index 0 is not counted.
				if (url.indexOf("Context") > 0 || url.indexOf("context") > 0) {

					try {
						// Decoding first turns encoded separators into literal "|" and "="; if
						// decoding throws, the raw URL is parsed.
						url = URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					Map<String, String> openContext = new HashMap<String, String>();
					// The first segment is skipped. Example: "...context|type=1|goodsid=42/"
					// yields type "1" and goodsid "42/"; only the text between the first and
					// second "=" is kept as the value.
					String[] tempString = url.split("\\|");
					for (int j = 1; j < tempString.length; j++) {
						String[] valueString = tempString[j].split("=");
						if (valueString.length > 1) {
							openContext.put(valueString[0], valueString[1]);
						}
					}
					Intent intent;
					String goodsid;
					// A missing or non-numeric type, including null, which parseInt rejects,
					// leaves -1, so the default branch runs and nothing is loaded.
					int typeValue = -1;
					try {
						typeValue = Integer.parseInt(openContext.get("type"));
					} catch (NumberFormatException e) {
					}
					switch (typeValue) {

					case 11:// 附近商户
						goodsid = openContext.get("goodsid").toString();
						intent = new Intent(NewsWebActivity.this,
								NearbyDetailActivity.class);
						intent.putExtra("id", goodsid);
						startActivity(intent);
						return true;
					case 1:// 云超市商品跳转
						String temp = openContext.get("goodsid").toString();
						// A trailing slash is trimmed, so "42/" becomes "42".
						if (temp.endsWith("/")) {
							temp = temp.substring(0, temp.length() - 1);
						}
						Intent intent1 = new Intent(NewsWebActivity.this,
								CloudShopDetailActivity.class);
						intent1.putExtra("id_key", temp);
						intent1.putExtra("shopid_key",
								mShopid);
						intent1.putExtra(
								"community_key", mXiaoquID);
						intent1.putExtra(
								"shopname_key",
								mShopName);
						intent1.putExtra(
								"webIn", true);
						startActivity(intent1);
						return true;
					case 3:// 定制牛奶跳转
						intent = new Intent(NewsWebActivity.this,
								MilkDetailActivity.class);
						String milktemp = openContext.get("goodsid").toString();
						intent.putExtra("order_milk_info_key",
								milktemp);
						startActivity(intent);
						return true;

					case 4:// 鲜奶订购跳转
						Intent intent2 = new Intent(NewsWebActivity.this,
								OrderNewsActivity.class);
						startActivity(intent2);
						return true;
					case 16:
						mWebView.loadUrl(url);
					default:
						break;
					}
					// Every context URL is consumed here; only type 16 loads anything in the
					// WebView.
					return true;
				} else if (url.toLowerCase().indexOf(".3gp") != -1
						|| url.toLowerCase().indexOf(".mp4") != -1
						|| url.toLowerCase().indexOf(".flv") != -1) {
					// 处理视频播放
					Intent getAlbum = new Intent(Intent.ACTION_VIEW);

					// The extension may appear anywhere in the lowercased URL; the link is handed
					// to any installed video player.
					getAlbum.setDataAndType(Uri.parse(url), "video/*");

					startActivity(getAlbum);
				} else if (url.toLowerCase().startsWith("tel:")) {
					Intent it = new Intent();
					// ACTION_DIAL only prefills the number in the dialer.
					it.setAction(Intent.ACTION_DIAL);
					it.setData(Uri.parse(url));
					startActivity(it);
				} else {
					// Loading here keeps the page in WebView history, which onKeyDown uses for
					// back navigation.
					mWebView.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				((ProgressBar) ThinkUI.findViewById(NewsWebActivity.this,
						R.id.loading)).setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				((ProgressBar) ThinkUI.findViewById(NewsWebActivity.this,
						R.id.loading)).setVisibility(View.VISIBLE);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 stops a held back key from stepping back through several pages.
		if (mWebView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			mWebView.goBack();
			return true;
		} else {
			// With no web history left, a "start" launch also opens StartActivity before default
			// back handling closes this screen.
			String jumsg = getIntent().getStringExtra("key");
			if (keyCode == KeyEvent.KEYCODE_BACK && jumsg != null
					&& jumsg.equals("start")) {
				Intent it = new Intent(this, StartActivity.class);
				startActivity(it);
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mBundle = intent.getBundleExtra("bundle");
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Loads the URL only if present, then resets the title and ids from the bundle, as initView
	 * does.
	 */
	private void refresh() {
		mUrl = mBundle.getString("url");
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}

		String title = mBundle.getString("title");
		if (TextUtils.isEmpty(title)) {
			title = "推荐专题";
		}
		((TextView) ThinkUI.findViewById(this, R.id.title_bar_center_textview))
				.setText(title);
		mXiaoquID = mBundle.getString("community_key");
		mShopid = mBundle.getString("shopid_key");
		mShopName = mBundle.getString("shopname_key");
		if (ThinkStringU.isEmpty(mXiaoquID)) {
			getMyinfo();
		}
	}

}
