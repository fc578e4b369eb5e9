/*
 * Shows the shop's home screen: a product list whose header holds a banner carousel, four shortcut
 * buttons, three promotion images and a rotating news headline. On creation it shows the home JSON
 * saved by the last successful load, then fetches fresh data through a pull-to-refresh that starts
 * itself after 500 ms. Both paths fill the shared listData and allData fields and call setData to
 * update the header. Every click handler reads allData. Tapping a list item's cart button checks
 * login, remembers where the button sits, posts an add-to-cart request and, on success, flies the
 * product picture toward the cart and reports the new cart count to the host through
 * listenerFragment. A location lookup started at creation writes the address into the title bar.
 */
package com.bradavo.mall.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.constants.Constants;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.http.UrlHelp;
import com.bradavo.mall.model.base.BaseAPPMode;
import com.bradavo.mall.model.home.HomeBannerProject;
import com.bradavo.mall.model.home.HomeData;
import com.bradavo.mall.model.home.HomeGoodsProject;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.support.customview.AutoAdAdapter;
import com.bradavo.mall.support.customview.AutoAdView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.activity.BodyListActvity;
import com.bradavo.mall.ui.activity.GoodDetailActivity;
import com.bradavo.mall.ui.activity.InviteFriendActivity;
import com.bradavo.mall.ui.activity.LoginActivity;
import com.bradavo.mall.ui.activity.OrderListActivity;
import com.bradavo.mall.ui.activity.SearchActivity;
import com.bradavo.mall.ui.activity.WebWithTitleActivity;
import com.bradavo.mall.ui.adapter.HomeListViewAdapter;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.utils.LocationUtils;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.TbAnimation;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class HomeFragment extends ChildFragment implements LocationUtils.LoctionSuccess{

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    /**
     * Created once in onCreateView and handed to the adapter, so refreshes clear and refill this
     * same list instead of replacing it. List rows sit one position after their index here because
     * of the header.
     */
    private ArrayList<HomeGoodsProject> listData;
    private HomeListViewAdapter adapter;
    /**
     * Image that flies toward the cart after a successful add, loaded with the tapped product's
     * picture.
     */
    private ImageView animationImg;
    //头部布局控件
    private View headView;
    private AutoAdView adView;          //轮播图
    private TextView inviteBtn;         //按钮，邀请朋友
    private TextView orderBtn;
    private TextView newUserBtn;        //按钮，新人专享
    private TextView myExpressBtn;
    private TextView titletop;
    private ImageView huodong1Img;
    private ImageView huodong2Img;
    private ImageView huodong3Img;
    private ProgressBar progressBar;
    private ImageView searchImg;        //搜索按钮
    /**
     * Index into allData's news list of the headline being shown. The rotation loop advances it
     * and wraps it to 0.
     */
    private int index_news = 0;         //轮询
    /**
     * Keeps the headline loop to a single instance, because setData runs on the cache load and
     * again on every refresh.
     */
    private boolean isNewsStarted = false;
    private TextView locationText;
    /**
     * Last parsed home response, from the cache or the network, and null until one arrives. Click
     * handlers and the headline loop read it.
     */
    protected HomeData allData;
    private ViewTreeObserver observer;
    /**
     * Set by the first pre-draw pass so the promotion images are resized only once.
     */
    private boolean isInit = false;
    /**
     * Login state when the home data was last requested; onResume compares it with the current
     * state.
     */
    boolean isLogin = false;
    private TbAnimation tbAnimation;
    /**
     * Window coordinates of the tapped cart button, stored before the add-to-cart request and used
     * as the start point of the fly animation when it succeeds.
     */
    protected int[] location;
    /**
     * Key under which the raw JSON of the last home response with a goods list is saved.
     */
    private String CACHE_HOME_DATA = "homeData";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        isLogin = UserMode.getEntity(context).userLogin();
        listData = new ArrayList<>();
        tbAnimation = new TbAnimation(context);
        // The cache is read here but applied only after initView, because the adapter and header
        // views it fills are created there.
        String cacheData = TUtils.getSaveData(CACHE_HOME_DATA, context);

        initView(view);

        // Cached content is shown only if it parses and contains a goods list, so the screen is
        // not empty while the network load runs.
        if (!TextUtils.isEmpty(cacheData)){
            allData = gson.fromJson(cacheData, HomeData.class);
            if (allData != null && allData.getGoods_list() != null){
                listData.clear();
                listData.addAll(allData.getGoods_list());
                adapter.notifyDataSetChanged();
                setData();
            }
        }
        // The cart count is fetched separately from the home data so the host can show it straight
        // away.
        requestShopCarNumber(false);
        LocationUtils locationUtils= LocationUtils.getInstance(context, -1L, 100.0F);
        // The fragment registers itself before starting, so LocSuccess or LocLose receives the
        // outcome.
        locationUtils.setLoctionCallBack(this);
        locationUtils.startLocation();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop halts the carousel, so it is restarted here. The isStart check avoids starting it
        // twice.
        if (adView != null && !adView.isStart){
            adView.startPlay();
        }
        // The home URL is built from the user entity, so a login or logout made on another screen
        // triggers a fresh load when the user returns.
        if (isLogin != UserMode.getEntity(context).userLogin()){
            isLogin = UserMode.getEntity(context).userLogin();
            requestData(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the carousel while the fragment is not visible.
        if (adView != null && adView.isStart){
            adView.stopPlay();
        }
    }

    @Override
    public void initView(View view) {

        //标题栏
        locationText = (TextView) view.findViewById(R.id.home_loaction_Text);
        searchImg = (ImageView) view.findViewById(R.id.home_search);

        //轮播图列表
        headView = LayoutInflater.from(context).inflate(R.layout.home_headview, null);
        adView = (AutoAdView) headView.findViewById(R.id.home_adview);
        inviteBtn = (TextView) headView.findViewById(R.id.home_top_1);
        orderBtn = (TextView) headView.findViewById(R.id.home_top_2);
        newUserBtn = (TextView) headView.findViewById(R.id.home_top_3);
        myExpressBtn = (TextView) headView.findViewById(R.id.home_top_4);
        animationImg = (ImageView) view.findViewById(R.id.animationImg);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        huodong1Img = (ImageView) headView.findViewById(R.id.home_huodong1_img);
        huodong2Img = (ImageView) headView.findViewById(R.id.home_huodong2_img);
        huodong3Img = (ImageView) headView.findViewById(R.id.home_huodong3_img);
        titletop = (TextView) headView.findViewById(R.id.home_titletop);
        listView = (ListView) view.findViewById(R.id.home_listview);
        // Added before setAdapter below, which older Android versions require for header views.
        listView.addHeaderView(headView);

        adView.setPagerOnClick(new AutoAdAdapter.PagerOnClick() {
            @Override
            public void onClickPagerItem(int position) {
                // The tap is ignored unless allData holds a banner list with an entry at this
                // position.
                if (allData != null && allData.getBanner_list() != null && allData.getBanner_list().get(position)!= null
                        && allData.getBanner_list().size() > 0 && position < allData.getBanner_list().size()) {
                    // A banner with an empty url does nothing when tapped.
                    if (!TextUtils.isEmpty(allData.getBanner_list().get(position).getUrl())) {
                        // A banner with a non-empty oid other than "0" opens product detail with
                        // that oid. Otherwise its url opens in a web page titled with the banner
                        // title, so oid "0" means a plain link.
                        if (!TextUtils.isEmpty(allData.getBanner_list().get(position).getOid())
                                && !"0".equals(allData.getBanner_list().get(position).getOid())) {
                            Intent intent = new Intent();
                            intent.setClass(context, GoodDetailActivity.class);
                            intent.putExtra("goodID", allData.getBanner_list().get(position).getOid());
                            intent.putExtra("url", allData.getBanner_list().get(position).getUrl());
                            startActivityForResult(intent, 1000);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, WebWithTitleActivity.class);
                            intent.putExtra("titleFlag", allData.getBanner_list().get(position).getTitle());
                            intent.putExtra("url", allData.getBanner_list().get(position).getUrl());
                            startActivityForResult(intent, 1000);
                        }
                    }
                }
            }
        });

        //商品列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so list position n maps to listData index n-1. For
                // example, position 3 opens listData.get(2), and a header tap is ignored.
                if (position > 0 && position - 1 < listData.size()) {
                    HomeGoodsProject itemData = listData.get(position - 1);
                    intent = new Intent(context, GoodDetailActivity.class);
                    intent.putExtra("goodID", itemData.getId());
                    intent.putExtra("url", itemData.getUrl());
                    startActivityForResult(intent, 1000);
                }
            }
        });

        // The adapter receives the same listData instance, so notifyDataSetChanged after clear and
        // addAll is enough to redraw it.
        adapter = new HomeListViewAdapter(context, listData, true);
        listView.setAdapter(adapter);
        adapter.setAdapterCallBackListener(new HomeListViewAdapter.AdapterCallBackListener() {
            @Override
            public void onClickAapterCallBack(View v, int position) {
                // Unlike the row click, this callback's position is already a listData index, with
                // no header offset.
                if (position < listData.size()) {
                    // Logged-out users are sent to the login screen and no cart request is made.
                    if (!UserMode.getEntity(context).userLogin()) {
                        intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        // Taps are ignored while a previous fly animation runs. The location and
                        // picture are set before the request because its success handler animates
                        // from them.
                        if (tbAnimation.getIsAnimationFinish()){
                            location = new int[2];
                            v.getLocationInWindow(location);
                            bitmapHelp.display(animationImg, listData.get(position).getMasterpic());
                            HomeGoodsProject itemData = listData.get(position);
                            requestBuyData(false,itemData.getId());
                        }
                    }
                }
            }
        });


        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr);
        refreshLayout.setLastUpdateTimeRelateObject(context);
        // A horizontal swipe, such as one on the banner carousel, does not start a
        // pull-to-refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setEnabledNextPtrAtOnce(false);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each pull reloads the home data without the request's own progress display. Both
                // request callbacks end the refresh indicator.
                requestData(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // A pull is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
       // The first network load goes through the same refresh path, posted to run 500 ms after
       // this setup returns.
       refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            },500);


        //首行点击
        titletop.setOnClickListener(this);
        //顶部控件
        searchImg.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        orderBtn.setOnClickListener(this);
        newUserBtn.setOnClickListener(this);
        myExpressBtn.setOnClickListener(this);
        changeWidgetSize();

    }

    private void changeWidgetSize() {
        // A pre-draw listener is used because the images' measured widths are known only after
        // layout.
        observer = huodong1Img.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // After the first pass this does nothing but return true, which lets every draw go
                // ahead.
                if (!isInit) {
                    isInit = true;
                    int bitmapWith1 = huodong1Img.getMeasuredWidth();
                    // The left image takes a 7:9 width-to-height shape using integer arithmetic.
                    // For example, width 350 px gives height 450 px.
                    int bitmapHeight1 = (bitmapWith1 * 9 / 7);
                    int bitmapWith2 = huodong2Img.getMeasuredWidth();
                    // The two right images split the left image's height minus a 3 dp gap. For
                    // example, 450 px with 3 dp equal to 9 px gives (450-9)/2 = 220 px each.
                    int bitmapHeight2 = (bitmapHeight1 - TUtils.dipTopx(context, 3)) / 2;
                    LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(bitmapWith1, bitmapHeight1);
                    LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(bitmapWith2, bitmapHeight2);
                    huodong1Img.setLayoutParams(p1);
                    huodong2Img.setLayoutParams(p2);
                    huodong3Img.setLayoutParams(p2);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cleared on each click so a case that starts nothing leaves no earlier intent behind.
        intent = null;
        switch (v.getId()) {
            case R.id.home_search://搜索框
                intent = new Intent(context, SearchActivity.class);
                startActivityForResult(intent,1000);
                break;
            case R.id.home_top_1:
                intent = new Intent(getActivity(), InviteFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.home_top_2:
                // The order button opens nothing here and hands the click to the host with
                // arguments 1 and -1.
                if (listenerFragment != null) {
                    listenerFragment.onFragmentClick(v, 1,-1);
                }
                break;
            case R.id.home_top_3:
                intent = new Intent(context, BodyListActvity.class);
                // The new-user list takes its title from the button text and is opened with type
                // flag "0" and new-user flag "2".
                intent.putExtra("titleFlag",newUserBtn.getText().toString());
                intent.putExtra("bodyTypeFlag","0");
                intent.putExtra("bodyIsNewUserFlag","2");
                startActivityForResult(intent, 1000);
                break;
            case R.id.home_top_4:
                // The order list opens with type "3" for logged-in users. Otherwise the login
                // screen opens.
                if (UserMode.getEntity(context) == null || !UserMode.getEntity(context).userLogin()) {
                    intent = new Intent(context, LoginActivity.class);
                } else {
                    intent = new Intent(context, OrderListActivity.class);
                    intent.putExtra("type", String.valueOf(3));
                }
                startActivityForResult(intent, 1000);
                break;
            case R.id.home_huodong1_img:
                // Each promotion image gets its listener in setData only when tj_list has an entry
                // at its index, so the indexed get matches a shown image. The oid rule is the same
                // as for banners: a non-empty oid other than "0" opens product detail, anything
                // else opens the url as a web page.
                if (!TextUtils.isEmpty(allData.getTj_list().get(0).getOid())
                        && !"0".equals(allData.getTj_list().get(0).getOid())) {
                    intent = new Intent(context, GoodDetailActivity.class);
                    intent.putExtra("goodID", allData.getTj_list().get(0).getOid());
                    intent.putExtra("url", allData.getTj_list().get(0).getUrl());
                } else {
                    intent = new Intent(context, WebWithTitleActivity.class);
                    intent.putExtra("titleFlag",allData.getTj_list().get(0).getTitle());
                    intent.putExtra("url", allData.getTj_list().get(0).getUrl());
                }
                startActivityForResult(intent, 1000);
                break;
            case R.id.home_huodong2_img:
                if (!TextUtils.isEmpty(allData.getTj_list().get(1).getOid())
                        && !"0".equals(allData.getTj_list().get(1).getOid())) {
                    intent = new Intent(context, GoodDetailActivity.class);
                    intent.putExtra("goodID", allData.getTj_list().get(1).getOid());
                    intent.putExtra("url", allData.getTj_list().get(1).getUrl());
                } else {
                    intent = new Intent(context, WebWithTitleActivity.class);
                    intent.putExtra("titleFlag",allData.getTj_list().get(1).getTitle());
                    intent.putExtra("url", allData.getTj_list().get(1).getUrl());
                }
                startActivityForResult(intent, 1000);
                break;
            case R.id.home_huodong3_img:
                if (!TextUtils.isEmpty(allData.getTj_list().get(2).getOid())
                        && !"0".equals(allData.getTj_list().get(2).getOid())) {
                    intent = new Intent(context, GoodDetailActivity.class);
                    intent.putExtra("goodID", allData.getTj_list().get(2).getOid());
                    intent.putExtra("url", allData.getTj_list().get(2).getUrl());
                } else {
                    intent =new Intent(context, WebWithTitleActivity.class);
                    intent.putExtra("titleFlag",allData.getTj_list().get(2).getTitle());
                    intent.putExtra("url", allData.getTj_list().get(2).getUrl());
                }
                startActivityForResult(intent, 1000);
                break;
            case R.id.home_titletop:
                // Opens the article for the headline currently shown, chosen by index_news.
                if (allData != null && allData.getnews_list() != null && index_news < allData.getnews_list().size()) {
                    intent = new Intent(context, WebWithTitleActivity.class);
                    intent.putExtra("titleFlag", resources.getString(R.string.ifruit_detail_title));
                    intent.putExtra("url", allData.getnews_list().get(index_news).getUrl());
                    startActivityForResult(intent, 1000);
                }
                break;
        }
    }


    @Override
    public void setData() {
        // Expects allData with non-null banner and tj lists. Callers check only allData and its
        // goods list.
        ArrayList<String> imgData = new ArrayList<>();
        int i = 0;
        for (i = 0; i < allData.getBanner_list().size(); i++) {
            imgData.add(allData.getBanner_list().get(i).getPath());
        }
        // Banner paths are added in list order, so carousel page i matches banner_list index i
        // used by the banner click handler.
        adView.setDatas(imgData);

        for (i = 0; i < allData.getTj_list().size(); i++) {
            // Only the first three tj entries are shown. Extra entries are ignored.
            switch ( i) {
                case 0:
                    huodong1Img.setOnClickListener(this);
                    bitmapHelp.display(huodong1Img, allData.getTj_list().get(i).getPath());
                    break;
                case 1:
                    huodong2Img.setOnClickListener(this);
                    bitmapHelp.display(huodong2Img, allData.getTj_list().get(i).getPath());
                    break;
                case 2:
                    huodong3Img.setOnClickListener(this);
                    bitmapHelp.display(huodong3Img, allData.getTj_list().get(i).getPath());
                    break;
            }
        }
        // Later refreshes do not restart the loop. The running loop reads the new news list
        // through allData.
        if (!isNewsStarted && allData.getnews_list() != null && allData.getnews_list().size() > 0) {
            isNewsStarted = true;
            startTextInAnimation(titletop);
        }
    }

    /**
     * Runs the headline loop. The view slides in from twice its own height below over 300 ms, with
     * the current title set as the slide starts. After 3 s it slides up by its height over 300 ms,
     * and the slide-out's end starts the next slide-in. Each headline therefore stays about 3.6 s
     * per cycle.
     */
    private void startTextInAnimation(final View v) {
        Animation animationTran = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 2.0f,
                Animation.ABSOLUTE, 1.0f
        );
        animationTran.setDuration(300);
        animationTran.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The title is set only if index_news is inside the current list, which may have
                // shrunk after a refresh.
                if (allData.getnews_list() != null && index_news < allData.getnews_list().size()) {
                    titletop.setText(allData.getnews_list().get(index_news).getTitle());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A Handler created here posts to the thread running the animation callbacks,
                // which is the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animationTran = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0.0f,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -v.getHeight()
                        );
                        animationTran.setDuration(300);
                        animationTran.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The index moves at the start of the slide-out, so the next
                                // slide-in shows the next title. With 3 items it goes 0, 1, 2, 0,
                                // and it resets to 0 if the list is gone.
                                if (allData != null && allData.getnews_list() != null && index_news < allData.getnews_list().size() - 1) {
                                    index_news++;
                                } else {
                                    index_news = 0;
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The loop continues through callbacks rather than a growing call
                                // stack, and has no stop condition.
                                startTextInAnimation(titletop);
                            }
                        });
                        v.startAnimation(animationTran);

                    }
                }, 3000);
            }
        });
        v.startAnimation(animationTran);
    }

    @Override
    public void requestData(boolean isShow) {
        // The home URL depends on the current user entity. The isShow flag is passed through to
        // the request helper.
        httpHelp.doPostRequest(UrlHelp.getHomeUrl(UserMode.getEntity(context),context), new RequestParams(), isShow, new HttpHelp.HttpHelpCallBack() {
            @Override
            public void onSuccess(String result) {
                refreshLayout.refreshComplete();
                // allData is replaced even when the response lacks a goods list, so click handlers
                // see the new object while the list keeps its old rows.
                allData = gson.fromJson(result, HomeData.class);
                if (allData != null && allData.getGoods_list() != null) {

                    listData.clear();
                    listData.addAll(allData.getGoods_list());
                    adapter.notifyDataSetChanged();
                    setData();
                    // Only responses with a goods list are cached, which matches the check
                    // onCreateView makes when it reads the cache back.
                    TUtils.savaData(CACHE_HOME_DATA,result,context);
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
                // On failure the refresh indicator stops and the previous data stays on screen.
                refreshLayout.refreshComplete();
            }
        });
    }
    public void requestBuyData(boolean isShow, String goodId) {
        // The progress bar is shown for the request and hidden in both callbacks.
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("goodsid", goodId);
        // Each tap adds one unit of the given product.
        params.addBodyParameter("num", "1");
        httpHelp.doPostRequest("http://mall.example/index.php?m=Mobile&c=Goods&a=AddCart", params, isShow, new HttpHelp.HttpHelpCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseAPPMode baseData = gson.fromJson(result, BaseAPPMode.class);
                if (baseData != null) {
                    // A resultcode of 1 means the item was added. Any other code shows the
                    // server's info text as a toast.
                    if (1 == baseData.getResultcode()) {
                        // The count string becomes the shared cart count. For example, "5" gives
                        // 5, and an empty count gives 0.
                        Constants.shopcar_number = (baseData != null && !TextUtils.isEmpty(baseData.getCount())) ? Integer.valueOf(baseData.getCount()) : 0;
                        tbAnimation.setAnimationListener(new TbAnimation.AnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                if (listenerFragment != null){
                                    listenerFragment.onFragmentClick(null,1,Constants.shopcar_number);
                                }
                            }
                        });
                        // Starts from the stored button coordinates with y raised by 120 dp. The
                        // host receives the new count only when the animation ends.
                        tbAnimation.startAnimation(animationImg, location[0], location[1] - TUtils.dipTopx(context,120));
                    } else {
                        TUtils.showToast(context, baseData.getInfo());
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 请求购物车数量
     */
    private void requestShopCarNumber(boolean isShow) {
        // Fetched once at creation to seed the shared cart count.
        httpHelp.doPostRequest("http://mall.example/index.php?m=Mobile&c=Goods&a=CartCount", new RequestParams(), isShow, new HttpHelp.HttpHelpCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseAPPMode data = gson.fromJson(result, BaseAPPMode.class);
                Constants.shopcar_number = (data != null && !TextUtils.isEmpty(data.getCount())) ? Integer.valueOf(data.getCount()) : 0;
                if (listenerFragment != null) {
                    // Pushes the count to the host with the same arguments used after a successful
                    // add.
                    listenerFragment.onFragmentClick(null, 1, Constants.shopcar_number);
                }
            }

            @Override
            public void onFailure(HttpException exception, String errMsg) { }
        });

    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    @Override
    public void LocSuccess(String address, double lng, double lat) {
        // The address from the location helper replaces the title bar text.
        locationText.setText(address);//给TextView赋值
    }

    @Override
    public void LocLose() {

    }
}
