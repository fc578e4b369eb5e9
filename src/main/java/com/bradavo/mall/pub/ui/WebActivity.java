/*
 * Hosts a WebView that loads the "url" intent extra on every resume and intercepts in-page
 * navigation. Pipe-delimited links containing "Context" open native detail screens, video and tel:
 * links go to system apps, and any other link loads in the same view. The shop and community ids
 * passed to the product screen come from intent extras, and from the "savearea" shared data JSON
 * when the community extra is empty. The back arrow and the hardware back key share one rule: when
 * the activity was started with key "start", they open StartActivity before finishing, but the
 * back key first steps back through WebView history.
 */
package com.bradavo.mall.pub.ui;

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

public class WebActivity extends ThinkBaseActivity {
    @ThinkBindingView(id = R.id.webview)
    WebView mWebView;

    /**
     * Read again from the intent on each onResume rather than kept from onCreate.
     */
    String mUrl;
    private final static String TAG = WebActivity.class.getName();
    /**
     * These "" defaults are overwritten in initView by getStringExtra, which yields null for an
     * absent extra.
     */
    String mShopid = "";
    String mXiaoquID = "";
    String mShopName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the annotated mWebView is first touched in
        // initView, which runs after both calls.
        setContentView(R.layout.activity_web);
        super.onCreate(savedInstanceState);
        initView();
        InitData();
    }

    private void InitData() {

    }

    /**
     * Reads key "savearea" from the "savearea" store and parses it as a Communicaty. Only a
     * successful parse replaces mShopid and mXiaoquID. An empty value logs an error, and a null
     * map or value leaves the fields untouched, so mShopName is never changed here.
     */
    private void getMyinfo() {

        Map<String, String> map = ThinkSharedDataHelp.getData(this,"savearea",new String[]{"savearea"});
        if(map != null){
            Object obj = map.get("savearea");
            if(obj != null){
                String area_info = obj.toString();
                if(!ThinkStringU.isEmpty(area_info))
                {

                    Communicaty comm = new Communicaty();
                    if(ThinkJsonU.JsonToObject(area_info,comm))
                    {
                        mShopid = comm.getId();
                        mXiaoquID = comm.getXiaoquId();
                    }

                }else
                {
                    ThinkLog.e(TAG,"area_info is null");
                }
            }
        }
    }

    private void initView(){
        ImageView backImageView = (ImageView) ThinkUI.findViewById(this,R.id.title_bar_left_imageview);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is read at click time, so the back arrow follows the same "start" rule
                // as onKeyDown.
                String keyStr = getIntent().getStringExtra("key");
                if (keyStr!=null && keyStr.equals("start")){
                    Intent intent = new Intent(WebActivity.this, StartActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        // An empty or absent "title" extra falls back to a fixed default title.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)){
            title = "推荐专题";
        }

        TextView titleTextView = (TextView) ThinkUI.findViewById(this,R.id.title_bar_center_textview);
        titleTextView.setText(title);

        mXiaoquID = getIntent().getStringExtra("community_key");
        mShopid = getIntent().getStringExtra("shopid_key");
        mShopName = getIntent().getStringExtra("shopname_key");

        // The shop id from the extra is kept unless the saved area parses, in which case both ids
        // come from the saved area.
        if(ThinkStringU.isEmpty(mXiaoquID) == true)
        {
            getMyinfo();
        }


        WebSettings settings = mWebView.getSettings();
        // Wide viewport with overview mode makes pages lay out at their own width and zoom out to
        // fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        // With no cache, every load, including history navigation, fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "Context" at index 0 does not match. The decoded URL is split on '|', the first
                // segment is skipped, and each later key=value segment is read; a "type", if present,
                // must be numeric. Example: "...Context|type=1|goodsid=42" gives type 1 and goodsid 42.
                if (url.indexOf("Context")>0){
                    //url  enc（Utf-8）
                    try {
                        url = URLDecoder.decode(url,"UTF-8");
                    } catch (UnsupportedEncodingException e) {

                    }
                    Map map = new HashMap();
                    String abc[] = url.split("\\|");
                    for (int i=1;i<abc.length;i++){
                        String key[] = abc[i].split("=");
                        if (key.length > 1) {
                            map.put(key[0],key[1]);
                        }
                    }
                    // An absent "type" gives 0, which hits the default case. The link is still
                    // consumed and nothing opens.
                    int type = map.get("type") == null ? 0 : Integer.parseInt(map.get("type").toString());
                    switch (type){
                        case 1://商品
                            // Types 1, 3 and 11 read "goodsid" with toString, so those links must
                            // carry that segment.
                            String gooid1 = map.get("goodsid").toString();
                            Intent intent1 = new Intent(WebActivity.this, CloudShopDetailActivity.class);
                            intent1.putExtra("id_key", gooid1);
                            intent1.putExtra("shopid_key", mShopid);
                            intent1.putExtra("community_key",mXiaoquID);
                            intent1.putExtra("shopname_key",mShopName);
                            startActivity(intent1);
                            break;
                        case 3://奶品
                            Intent intent = new Intent(WebActivity.this, MilkDetailActivity.class);
                            String gooid = map.get("goodsid").toString();
                            intent.putExtra("order_milk_info_key",gooid);
                            startActivity(intent);
                            break;
                        case 4://送奶订单首页
                            Intent intent2 = new Intent(WebActivity.this, OrderNewsActivity.class);
                            startActivity(intent2);
                            break;
                        case 11://超市

                            String gooid2 = map.get("goodsid").toString();
                            Intent intent3 = new Intent(WebActivity.this,NearbyDetailActivity.class);
                            intent3.putExtra("id",gooid2);
                            startActivity(intent3);
                            break;
                        case 16://网页
                            // Loads the whole decoded URL, pipe segments included, into this same
                            // view.
                            mWebView.loadUrl(url);
                            break;
                        default:
                            break;
                    }
                }else if (url.toLowerCase().indexOf(".3gp")!=-1||url.toLowerCase().indexOf(".mp4")!=-1||url.toLowerCase().indexOf(".flv")!=-1){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    startActivity(intent);
                }
                else if(url.toLowerCase().startsWith("tel:")){
                    Intent it=new Intent();
                    // DIAL only opens the dialer with the number filled in; the user still places
                    // the call.
                    it.setAction("android.intent.action.DIAL");
                    it.setData(Uri.parse(url));
                    startActivity(it);
                }else{
                    // Ordinary links stay inside this WebView instead of going to an external
                    // browser.
                    mWebView.loadUrl(url);
                }

                // Returning true tells the WebView not to load the URL itself. Every branch that
                // should show a page calls loadUrl explicitly.
                return  true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is looked up on each callback; onPageStarted shows it and onPageFinished
                // hides it for every page.
                ProgressBar loadProgressBar = (ProgressBar) ThinkUI.findViewById(WebActivity.this,R.id.loading);
                loadProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ProgressBar loadProgressBar = (ProgressBar) ThinkUI.findViewById(WebActivity.this,R.id.loading);
                loadProgressBar.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event with history available is consumed by goBack. Held-key repeats
        // and any other key fall through.
        if ((mWebView.canGoBack()) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            mWebView.goBack();
            return true;
        } else {

            String keyStr = getIntent().getStringExtra("key");
            // With no history left, a back press from a "start" launch opens StartActivity and
            // finishes, and the event is still passed to the superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyStr!=null && keyStr.equals("start")){
                Intent intent = new Intent(this, StartActivity.class);
                startActivity(intent);
                finish();
            }

            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from a launched detail screen reloads the starting
        // page and drops any in-page navigation.
        mUrl = getIntent().getStringExtra("url");
        if (mUrl!=null){
            mWebView.loadUrl(mUrl);
        }
        super.onResume();
    }
}
