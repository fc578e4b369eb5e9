/*
 * Shows one user's orders (request op "4") in a pull-to-refresh list loaded a page at a time.
 * getData sends the request for page mPage; the response comes back to mHandler as what 3001,
 * which ends the loading and refresh states and hands the map to list_result. list_result adds
 * display fields to each order and to its goods, then either replaces the adapter's list (page 1)
 * or appends to it, and advances mPage. Pulling down resets to page 1, and pulling up fetches the
 * next page. Clicks on the back button, on a goods entry and on an order number are all routed
 * through onClick using tags set by ComAdapter.
 */
package com.bradavo.mall.myaida.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.adapter.ComAdapter;
import com.bradavo.mall.myaida.ui.tuikuan.TuiKuanUnit;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderCompActivity extends ThinkBaseActivity implements
        android.view.View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    @ThinkBindingView(id = R.id.title_bar_center_textview)
    TextView mTitleView;
    @ThinkBindingView(id = R.id.title_bar_left_imageview)
    private ImageView mBackImageView;
    @ThinkBindingView(id = R.id.list)
    PullToRefreshListView mListView;
    ComAdapter mAdapter;
    /**
     * Empty-state image, installed as the list's empty view each time a response is handled.
     */
    ImageView tv;
    /**
     * Number of the next page to request. It starts at 1 and goes up only after a successful
     * response.
     */
    private int mPage = 1;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3001:
                    // The loading view and the refresh indicator are cleared before parsing, so
                    // they also close when the response is null or an error.
                    OrderCompActivity.this.findViewById(R.id.loading).setVisibility(View.GONE);
                    mListView.onRefreshComplete();
                    list_result(msg.obj);
                    break;
            }
            ;
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ordercom);
        super.onCreate(savedInstanceState);
        initView();
        getData();
    }

    private void initView() {
        mTitleView.setText(R.string.title_comp);
        mTitleView.setVisibility(View.VISIBLE);
        mBackImageView.setVisibility(View.VISIBLE);
        mBackImageView.setImageResource(R.drawable.white_back_selector);
        mBackImageView.setOnClickListener(this);
        mAdapter = new ComAdapter(this, null);
        mAdapter.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        tv = new ImageView(this);
        tv.setImageResource(R.drawable.list_is_empty);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_imageview:
                finish();
                break;
            // The tag holds "orderIndex,goodsIndex": for example, "2,1" selects goods 1 of the
            // adapter's order 2. Only orders of type "1" open the shop detail screen, using the
            // order's communityshopID and communityshop entries; any other type only shows a
            // message.
            case 9000:// 去商品详情
                String[] indexs = v.getTag().toString().split(",");
                int index = Integer.parseInt(indexs[0]);
                int top = Integer.parseInt(indexs[1]);
                Map item_map = (Map) mAdapter.getList().get(index);
                if (item_map.get("type").toString().equals("1")) {
                    List<Map> good_list = (List<Map>) item_map.get("goods");
                    Map good_map = good_list.get(top);
                    String shequid = item_map.get("communityshopID").toString();
                    String goodid = good_map.get("goodsID").toString();
                    Map communityMap = (Map) item_map.get("communityshop");
                    Intent intent = new Intent(this, CloudShopDetailActivity.class);
                    intent.putExtra("id_key", goodid);
                    intent.putExtra("shopid_key", shequid);
                    intent.putExtra("community_key", communityMap.get("community") + "");
                    intent.putExtra("shopname_key", communityMap.get("name") + "");
                    startActivity(intent);
                } else {
                    Tools.showMsg(this, "该类型不支持");
                }
                break;
            case R.id.num:
                // Here the tag is a single adapter index. The order's id is passed to
                // OrderDescActivity with ordertype 4, which matches the op sent in getData.
                int tag = Integer.parseInt(v.getTag().toString());
                Map map = (Map) mAdapter.getList().get(tag);
                String orderid = map.get("id").toString();
                Intent intent2 = new Intent(this, OrderDescActivity.class);
                intent2.putExtra("orderid", orderid);
                intent2.putExtra("ordertype", 4);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * 发送url
     */
    private void getData() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        // Request parameters name the module, controller and action, plus op 4, the page number
        // and the current uid. The reply comes back to mHandler tagged 3001.
        Map<String, String> map = new HashMap<String, String>(4);
        map.put("m", "mobile");
        map.put("c", "users");
        map.put("a", "orders");
        map.put("op", "4");
        map.put("p", mPage + "");
        map.put("uid", UserMode.getEntity(this).uid);
        ThinkHttRunnable runnbale = new ThinkHttRunnable("http://d.mall.example/index.php", map, 1,
                2);
        runnbale.exec(mHandler, 3001);
    }

    private void list_result(Object obj) {
        // A null response object is treated as a network failure. A resultcode other than "1"
        // shows the server's info text, and in both cases the list and mPage stay as they were.
        mListView.setEmptyView(tv);
        if (obj != null) {
            Map<String, Object> map = (Map<String, Object>) obj;
            String code = map.get("resultcode").toString().trim();
            if (code.equals("1")) {
                List<Map> list = (List<Map>) map.get("list");
                if (list != null) {
                    for (Map item : list) {
                        String summoney = item.get("paidmoney").toString();
                        // Money fields get a "￥" prefix for display; for example, paidmoney "12.5"
                        // becomes "￥12.5" in summoney1.
                        String summoney1 = new StringBuilder("￥").append(summoney).toString();
                        item.put("summoney1", summoney1);
                        item.put("delete", "");
                        item.put("fukuan", "付款");
                        item.put("check", false);
                        String paytime = item.get("paytime").toString();
                        // paytime is read as seconds and multiplied by 1000 to get the
                        // milliseconds Date expects, then formatted as yyyy-MM-dd.
                        long time_long = Long.parseLong(paytime);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String time = sdf.format(new Date(time_long * 1000));
                        item.put("time", time);
                        item.put("status", TuiKuanUnit.getOrderStatus(item.get("state") + "", item.get("methods") + ""));
                        Object child = item.get("goods");
                        String type = item.get("type").toString();
                        Map communityMap = (Map) item.get("communityshop");
                        if (child != null) {
                            List<Map> list2 = (List<Map>) child;
                            for (Map item2 : list2) {
                                item2.put("price", "￥" + item2.get("price"));
                                item2.put("saleprice", "￥" + item2.get("saleprice"));
                                // The quantity text depends on the order type. Type "4" appends
                                // the months value, type "3" appends the days value, and other
                                // types give only "*" and the count: number 2 with months 3
                                // becomes "*2(3个月）", while a plain type gives "*2".
                                if (type.equals("4")) {
                                    item2.put("number",
                                            "*" + item2.get("number") + "(" + item2.get("months") + "个月）");
                                } else if (type.equals("3")) {
                                    item2.put("number", "*" + item2.get("number") + "(" + item2.get("days") + "天)");
                                } else {
                                    item2.put("number", "*" + item2.get("number"));
                                }
                                item2.put("shopname", communityMap.get("name"));
                                // masterpic is treated as a path relative to the server and is
                                // prefixed with the host to form the image address.
                                item2.put("goodimg", "http://d.mall.example" + item2.get("masterpic"));
                                // A refunds text is only added to goods whose refund value equals
                                // the string "11".
                                if ("11".equals(item2.get("refund"))) {
                                    String refunds = TuiKuanUnit.getRefunds(item2.get("refund"));
                                    item2.put("refunds", refunds);
                                }
                            }
                        }
                    }
                }
                // Page 1 replaces the adapter's contents and later pages are appended. mPage then
                // moves on, so after the first page loads the next pull-up asks for p=2.
                if (mPage == 1) {
                    mAdapter.setList(list);
                } else {
                    mAdapter.addList(list);
                }
                mAdapter.notifyDataSetChanged();
                mPage++;
            } else {
                String info = map.get("info").toString();
                Tools.showMsg(this, info);
            }
        } else {
            showNetErrorMsg();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to page 1 makes the response replace the list instead of appending to it. The
        // posted runnable closes the refresh indicator on the next pass of the UI loop, without
        // waiting for the response.
        mPage = 1;
        getData();
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // mPage already points past the last page loaded, so this requests the following page.
        getData();
    }

}
