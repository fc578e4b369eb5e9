/*
 * Shows the current user's refundable orders in a pull-to-refresh list and lets the user confirm
 * receipt, start a refund, call the shop, or open order and product details. getData posts a paged
 * request whose reply reaches mHandler under DataKey1, and list_result adds display fields to each
 * order and its goods before filling TuikuanAdapter. Receipt confirmation and order deletion send
 * their own requests, answered under DataKey2 and DataKey5, and both end by resetting mPage to 1
 * and calling getData again. mPage is the shared paging state: onResume and pull-down reset it,
 * each successful list reply increments it, and pull-up reuses it to fetch the next page.
 */
package com.bradavo.mall.myaida.ui.tuikuan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.OrderDescActivity;
import com.bradavo.mall.myaida.ui.adapter.TuikuanAdapter;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退款列表
 */
public class BackListActivity extends ThinkBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    @ThinkBindingView(id = R.id.list)
    PullToRefreshListView mListView;
    /**
     * Created in initView with a null list; list_result replaces its list on page 1 and appends on
     * later pages, and onClick looks orders up in it by the position stored in each button's tag.
     */
    TuikuanAdapter mAadapter;
    /**
     * Image shown when the list has no rows; it is built in initView but only attached in
     * list_result, so it cannot appear before the first reply.
     */
    ImageView tv;

    @ThinkBindingView(id = R.id.loading)
    private ProgressBar mLoadingPB;

    @ThinkBindingView(id = R.id.title_bar_center_textview)
    TextView mTitleView;

    @ThinkBindingView(id = R.id.title_bar_left_imageview)
    private ImageView mBackImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_backlist);
        // initView reads the @ThinkBindingView fields, so it stays after setContentView and
        // super.onCreate.
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mTitleView.setText("退  款");
        mTitleView.setVisibility(View.VISIBLE);

        mBackImageView.setVisibility(View.VISIBLE);
        mBackImageView.setImageResource(R.drawable.white_back_selector);
        mBackImageView.setOnClickListener(this);
        mAadapter = new TuikuanAdapter(this, null);
        mAadapter.setOnClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setAdapter(mAadapter);
        // 列表为空时显示的图片
        tv = new ImageView(this);
        tv.setImageResource(R.drawable.list_is_empty);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        tv.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    protected void onResume() {
        // Every return to this screen reloads from page 1, so changes made in the refund or detail
        // screens show up and the adapter list is replaced rather than appended to.
        mPage = 1;
        getData();
        super.onResume();
    }

    //获取退款订单列表
    //参数说明： op=8表示获取的是退款订单，p为当前第几页，uid是当前用户id
    public void getData() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>(4);
        map.put("m", "mobile");
        map.put("c", "users");
        map.put("a", "orders");
        map.put("op", "8");
        // The page sent here decides how list_result treats the reply: 1 replaces the adapter
        // list, anything higher appends to it.
        map.put("p", mPage + "");
        map.put("uid", UserMode.getEntity(this).uid);
        ThinkHttRunnable runnbale = new ThinkHttRunnable("http://shop.example/index.php", map, 1, CallConfig);
        // The reply comes back to mHandler with what set to DataKey1, whose branch hides the
        // loading view, ends the refresh animation and calls list_result.
        runnbale.exec(mHandler, DataKey1);
    }

    /**
     * 订单列表 结果返回
     * @param obj 结果
     */
    protected void list_result(Object obj) {
        // Attached on each reply rather than in initView, so the empty image only shows once a
        // response has arrived.
        mListView.setEmptyView(tv);
        if (obj != null) {
            //返回Map集合
            Map<String, Object> map = (Map) obj;
            //返回状态，1表示成功
            String code = map.get("resultcode").toString().trim();
            if (code.equals("1")) {
                List<Map> list = (List<Map>) map.get("list");
                // Each order map is filled in place with the text and flag keys the row layout
                // reads; these same map objects go into the adapter and are read again in onClick.
                if (!Tools.listIsEmpty(list)) {
                    for (Map item : list) {
                        // paidmoney is concatenated as-is, so 25.5 gives "合计:￥25.5", and a missing
                        // key gives "合计:￥null".
                        String summoney = "" + item.get("paidmoney");
                        String summoney1 = "合计:￥" + summoney;
                        item.put("summoney1", summoney1);
                        item.put("delete", "");
                        item.put("fukuan", "付款");
                        item.put("check", false);
                        //订单状态
                        String status = TuiKuanUnit.OrderStatus("" + item.get("state"));
                        item.put("status", status);
                        String key = ThinkAdapter.getStyle("status", "setVisibility");
                        // A non-empty status text stores 0 (View.VISIBLE) under the getStyle key
                        // for status; null or empty stores 4 (View.INVISIBLE), which hides the
                        // label but keeps its space.
                        if (status != null && !status.equals("")) {
                            item.put(key, 0);
                        } else {
                            item.put(key, 4);
                        }
                        item.put("drawback_button", "");
                        item.put("gathering_button", "");
                        item.put("dialer_button", "");
                        // The shipping label is always stored as visible (0), and its text is
                        // rebuilt from issend and methods by TuiKuanUnit.
                        item.put(ThinkAdapter.getStyle("issend", "setVisibility"), 0);
                        item.put("issend", TuiKuanUnit.getSendGoodsState(item.get("issend").toString(), "" + item.get("methods")));
                        Object child = item.get("goods");
                        Map mapsss = (Map) item.get("communityshop");
                        if (child != null) {
                            List<Map> list2 = (List<Map>) child;
                            // Each goods entry gets display strings from its raw fields, e.g.
                            // price 12 becomes "￥12" and number 3 becomes "*3", plus the order's
                            // shop name and a refund label.
                            for (Map item2 : list2) {
                                item2.put("prices", "￥" + item2.get("price"));
                                item2.put("saleprices", "￥" + item2.get("saleprice"));
                                item2.put("numbers", "*" + item2.get("number"));
                                item2.put("goodimg", "http://shop.example" + item2.get("masterpic"));
                                item2.put("shopname", mapsss.get("name"));
                                String refunds = TuiKuanUnit.getRefunds(item2.get("refund"));
                                item2.put("refunds", refunds);
                            }
                        }


                    }
                }
                // Example: after onResume p=1 replaces the list and mPage becomes 2; a pull-up
                // then sends p=2 and appends. A null list leaves the adapter unchanged, but mPage
                // still advances.
                if (mPage == 1) {
                    if (list != null) {
                        mAadapter.setList(list);
                    }
                } else {
                    if (list != null) {
                        mAadapter.addList(list);
                    }
                }
                mPage++;
                mAadapter.notifyDataSetChanged();
            } else {
                // A non-success reply shows the server's info text and leaves mPage unchanged, so
                // the next pull-up asks for the same page again.
                String info = map.get("info").toString();
                Tools.showMsg(this, info);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Row buttons carry their order's adapter position in the view tag; each row case parses
        // it and looks the order map up in mAadapter's list.
        switch (v.getId()) {

            //返回
            case R.id.title_bar_left_imageview:
                finish();
                break;
            //收货
            case R.id.gathering_button:
                if (mAadapter.getList() != null) {
                    Map map = (Map) mAadapter.getList().get(Integer.parseInt(v.getTag().toString()));
                    // This only opens the confirmation dialog; the request is sent from its yes
                    // callback.
                    dialerMerchantOK(map.get("id").toString());
                }
                break;
            //退款
            case R.id.drawback_button:
                if (mAadapter.getList() != null) {
                    Map map = (Map) mAadapter.getList().get(Integer.parseInt(v.getTag().toString()));
                    String isSend = map.get("issend").toString();
                    String payType = map.get("paytype").toString();
                    String state = map.get("state").toString();
                    String isPay = map.get("ispay").toString();
                    final String orderId = map.get("id").toString();

                   // An unshipped order (issend "0") can only be deleted, after confirmation, and
                   // only when paytype is "1"; any other paytype does nothing here. Shipped orders
                   // go to the goods selection screen.
                   if (isSend.equals("0")) {//判断是否发货

                        //没有付款的提示
                      if (payType.equals("1")){
                        UiHelper.showQuestionDialog_ex(this, "删除订单", "该宝贝还未付款，退款退货将删除订单，点“确定”继续", new UiHelper.OnClickYesListener() {
                              @Override
                              public void onClickYes() {
                                  delete(orderId);
                              }
                          }, null);
                      }


                    } else {
                        //跳转选择退货商品页
                        exitMoney(ThinkJsonU.MapToJSON(map));
                    }
                }
                break;
            //联系商家
            case R.id.dialer_button:
                if (mAadapter.getList() != null) {
                    Map map = (Map) mAadapter.getList().get(Integer.parseInt(v.getTag().toString()));
                    if (map.get("communityshop") != null) {
                        Map shop = (Map) map.get("communityshop");
                        // A shop without a tel entry still opens the dialog, with an empty number.
                        dialerMerchant(shop.get("tel") != null ? shop.get("tel").toString() : "");
                    }
                }
                break;
            //跳转到订单详情页
            case R.id.num:
                int tag = Integer.parseInt(v.getTag().toString());

                //订单id
                String orderid = ((Map) mAadapter.getList().get(tag)).get("id").toString();
                Intent intent = new Intent(this, OrderDescActivity.class);
                intent.putExtra("orderid", orderid);
                // type is 8, the same op value getData sends for this list.
                intent.putExtra("ordertype",type);
                startActivity(intent);
                break;
            //跳转到商品详情页，tag为 "订单位置,商品位置"
            case 9000:
                // Example: tag "2,1" selects the third order in the adapter list and its second
                // goods entry.
                String[] strings = v.getTag().toString().split(",");

                int index2 = Integer.parseInt(strings[0]);
                int top2 = Integer.parseInt(strings[1]);
                Map item_map = (Map) mAadapter.getList().get(index2);

                // Only orders with type "1" open the product page, which needs the goods ID, the
                // shop ID and the shop's community and name; other types show a notice instead.
                if (item_map.get("type").toString().equals("1")) {
                    List<Map> good_list =  (List<Map>) item_map.get("goods");
                    Map good_map = good_list.get(top2);
                    //店铺id
                    String shequid = item_map.get("communityshopID").toString();
                    //商品id
                    String goodid =  good_map.get("goodsID").toString();
                    Intent intent2 = new Intent(this, CloudShopDetailActivity.class);
                    Map communityMap = (Map) item_map.get("communityshop");
                    intent2.putExtra("id_key", goodid);
                    intent2.putExtra("shopid_key", shequid);
                    intent2.putExtra("community_key", communityMap.get("community") + "");
                    intent2.putExtra("shopname_key", communityMap.get("name") + "");
                    startActivity(intent2);
                } else {
                    Tools.showMsg(this, "该类型不支持");
                }
                break;

            default:
                break;

        }

    }

    //确认收货
    public void dialerMerchantOK(final String order_id) {
        // Nothing is sent unless the user taps yes.
        UiHelper.showQuestionDialog_ex(this, "确认收货", "您确认收货吗?", new UiHelper.OnClickYesListener() {
            @Override
            public void onClickYes() {
                ConfirmReceipt(order_id);

            }}, null);

    }

    /**
     * Message key for the receipt reply; DataKey1, DataKey2 and DataKey5 must all differ because
     * mHandler routes replies by msg.what alone.
     */
    private static final int DataKey2 = 3002;

    //收货 接口
    private void ConfirmReceipt(String order) {
        // The progress bar is hidden later either by the DataKey1 branch after the reload that
        // follows a non-null reply, or directly when the reply is null.
        if (mLoadingPB != null && !mLoadingPB.isShown()) {
            mLoadingPB.setVisibility(View.VISIBLE);
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("m", "mobile");
        paramMap.put("c", "users");
        paramMap.put("a", "orders");
        paramMap.put("uid", UserMode.getEntity(getBaseContext()).uid);
        paramMap.put("op", "5");
        paramMap.put("id", order);

        ThinkHttRunnable runnable_login = new ThinkHttRunnable("http://shop.example/index.php",
                paramMap, 1, CallConfig);
        runnable_login.exec(mHandler, DataKey2);

    }

    /*退款 跳转选择退货商品 并且传递一个map类型的data*/
    public void exitMoney(String datas) {
        //选择商品后，需要填写退货款信息
        Intent intent = new Intent(this, BackSelectGoodActivity.class);
        // The whole order map travels as a JSON string under "data"; BackSelectGoodActivity strips
        // backslashes from it and parses it back.
        intent.putExtra("data", datas);
        startActivity(intent);
    }

    //订单页面的功能
    private final static int type = 8;

    /**
     * 拨打商家电话
     *
     * @param tel 电话号码
     */
    private void dialerMerchant(final String tel) {
        UiHelper.showQuestionDialog_ex(this, "联系商家", "确定要拨打商家电话" + tel + "吗?", new UiHelper.OnClickYesListener() {
            @Override
            public void onClickYes() {
                // ACTION_CALL places the call without showing the dialer, which on Android
                // requires the CALL_PHONE permission.
                Intent telIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel));
                startActivity(telIntent);

            }
        }, null);

    }


    /**
     * Passed unchanged to every ThinkHttRunnable this class creates.
     */
    private static final int CallConfig = 2;
    private static final int DataKey1 = 3001;
    /**
     * Next page to request; starts at 1 and is only advanced by a reply with resultcode "1".
     */
    private int mPage = 1;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //请求成功，返回结果
                case DataKey1:
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    //下拉刷新也需要将其结束 主要是下拉刷新画面里的图标恢复原状
                    mListView.onRefreshComplete();
                    list_result(msg.obj);
                    break;
                // Any non-null reply, whatever its result code, triggers a reload from page 1; the
                // loading view stays up until that reload answers.
                case DataKey2:
                    if (msg.obj == null) {
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        showNetErrorMsg();
                        break;
                    }
                    Map mapResult = (Map) msg.obj;
                    String message = (String) mapResult.get("info");
                    mPage = 1;
                    getData();
                    break;
                case DataKey5:
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    result_dele(msg.obj);
                    break;
            }
        }
    };

    /**
     * 下拉刷新
     * @param refreshView 刷新view
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to 1 makes list_result replace the list instead of appending to it.
        mPage = 1;
        getData();
    }

    /**
     * 上拉翻页
     * @param refreshView 刷新view
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // mPage keeps the value the last successful reply left, so this fetches the following
        // page.
        getData();
    }

    private static final int DataKey5 = 3005;


    private void delete(String orderId) {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>(4);
        map.put("m", "mobile");
        map.put("c", "users");
        map.put("a", "orders");
        // The deletion reply arrives under DataKey5 and is handled by result_dele.
        map.put("op", "3");
        map.put("id", orderId);
        //用户uid
        map.put("uid", UserMode.getEntity(this).uid);


        ThinkHttRunnable runnbale = new ThinkHttRunnable("http://shop.example/index.php", map, 1, CallConfig);
        runnbale.exec(mHandler, DataKey5);
    }

    protected void result_dele(Object obj) {
        if (obj != null) {
            Map<String, Object> map = (Map) obj;
            String code = map.get("resultcode").toString().trim();
            // After a successful delete the list reloads from page 1, so the removed order
            // disappears.
            if (code.equals("1")) {
                Tools.showMsg(this, "删除成功");
                mPage = 1;
                getData();
            } else {
                String info = map.get("info").toString();
                Tools.showMsg(this, info);
            }

        } else {

            showNetErrorMsg();
        }
    }

}
