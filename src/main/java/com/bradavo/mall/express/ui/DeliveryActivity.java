/*
 * Shows the logged-in user's express parcels as a list and opens a detail screen for a tapped one.
 * initView sets up the adapter, title bar and item listener, then, only when UserMode reports a
 * login, setListUrl builds the request with the phone number and uid and passes it to the base
 * class. Loaded data comes back through onDateCallBack. It adds display keys to each row map: the
 * prefixed number, the formatted time, an icon, and the state text and colour. It then sorts the
 * rows with this class's compare. A tap rebuilds an ExpressDelivery from the row map and passes it
 * to DeliveryDetailActivity.
 */
package com.bradavo.mall.express.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.base.ListBaseActivity;
import com.bradavo.mall.cloudshop.ui.CloudShopActivity;
import com.bradavo.mall.model.ExpressDelivery;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.img.core.adapter.ThinkAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快递列表
 */
public class DeliveryActivity extends ListBaseActivity implements View.OnClickListener, Comparator {

    private Context mContext;

    int mPage = 1;

    @SuppressWarnings("rawtypes")
    private List<Map> mAdapterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }

    @SuppressWarnings("rawtypes")
    private void initView() {
        mAdapterList = new ArrayList<Map>();
        // The adapter starts with no data; rows are supplied later through setList in
        // onDateCallBack.
        mThinkAdapter = new ThinkAdapter(this, R.layout.item_my_express_delivery, null, null);
        mListView.setAdapter(mThinkAdapter);

        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);

        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.my_express_delivery_title);

        AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, DeliveryDetailActivity.class);

                // Row maps reaching here are the ones edited in onDateCallBack, so "num" already
                // carries the number prefix, which the detail screen strips again.
                Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);

                ExpressDelivery expressDelivery = new ExpressDelivery();
                expressDelivery.setId(map.get("id"));
                expressDelivery.setState(map.get("state"));
                expressDelivery.setCompanyname(map.get("companyname"));
                expressDelivery.setStateString(map.get("state_str"));
                expressDelivery.setAddress(map.get("address"));
                expressDelivery.setName(map.get("name"));
                expressDelivery.setTel(map.get("tel"));
                expressDelivery.setNum(map.get("num").toString());
                SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // "dateline" holds seconds; multiplying by 1000 gives the milliseconds
                // SimpleDateFormat expects, e.g. "60" becomes 60000 ms. A missing or non-numeric
                // value throws here.
                String times =
                        mDateFormat.format(Long.parseLong(map.get("dateline").toString()) * 1000);
                expressDelivery.setDate(times);
                expressDelivery.setRtimes(map.get("dateline"));

                // The detail screen reads this object back under the same "delivery_key" with
                // getSerializableExtra.
                intent.putExtra("delivery_key", expressDelivery);
                startActivity(intent);
            }
        };

        setOnClick(onItemClick, null);

        // 获取快递列表URL
        if (UserMode.getEntity(this).UserLogin()) {
            setListUrl(UserMode.getEntity(this).tele);
        } else {
            // Without a login no list request is made; only this message is shown.
            Tools.showMsg(this, "未登陆");
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void setListUrl(String tele) {

        // mLoadingPB may be null, so the indicator is shown only when it exists.
        if (mLoadingPB != null) {
            mLoadingPB.setVisibility(View.VISIBLE);
        }

        String tel = tele;
        Map<String, String> map = new HashMap<String, String>();
        map.put("tel", tel);
        map.put("platform", "android");

        String url = "http://shop.example/index.php?m=Mobile&c=FastMail&a=getfashmail";

        // uid falls back to "-1" when the user is not logged in or the stored uid is null or
        // empty.
        if (UserMode.getEntity(this).UserLogin()) {
            if (UserMode.getEntity(this).uid != null && !UserMode.getEntity(this).uid.equals("")) {
                map.put("uid", UserMode.getEntity(this).uid);
            } else {
                map.put("uid", "-1");
            }
        } else {

            map.put("uid", "-1");
        }
        setListURL(url, map, 2, "p");
    }

    @Override
    public void onClick(View view) {
        if (backImageView == view) {
            finish();
        } else if (rightImageView == view) {
            Intent intent = new Intent(this, CloudShopActivity.class);
            startActivity(intent);
        }
    }

    /**
     * PS：类型转换可能有风险
     */
    @SuppressWarnings({"rawtypes"})
    @Override
    public void onDateCallBack(Object obj) {
        if (obj != null) {
            // The response is expected to be a map whose "list" entry is a list of maps; each of
            // those maps is edited in place below.
            mAdapterList = (List<Map>) ((Map) obj).get("list");
            if (mAdapterList != null) {

                for (Map item : mAdapterList) {
                    // The resource prefix is prepended to every number; a null "num" leaves just
                    // the prefix.
                    String num = mContext.getString(R.string.my_express_delievery_num_preffix);
                    StringBuilder builder = new StringBuilder(num).append(
                            item.get("num") != null ? item.get("num").toString() : "");
                    num = builder.toString();

                    item.put("num", num);

                    // state1 starts as a copy of state_str, but both branches below replace it
                    // with fixed text.
                    item.put("state1", item.get("state_str").toString());

                    // getStyle yields the key under which the adapter looks for a setTextColor
                    // value for the state1 view; the red colour stored below is overwritten in
                    // either branch.
                    String style = ThinkAdapter.getStyle("state1", "setTextColor");
                    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String times =
                            mDateFormat.format(Long.parseLong(item.get("dateline").toString()) * 1000);

                    item.put("time", times);
                    item.put(style, 0xffff0000);

                    // Only state "2" counts as received; every other value is shown as not
                    // received.
                    if (item.get("state").equals("2")) {
                        item.put("thumbnails_imageview", R.drawable.express_receive);
                        item.put("state1", "已领取");
                        item.put(style, getResources().getColor(R.color.list_time_color));
                    } else {
                        item.put("thumbnails_imageview", R.drawable.express_unreceive);
                        item.put("state1", "未领取");
                        item.put(style, getResources().getColor(R.color.stress_text_color));
                    }
                }
            }

            if (mAdapterList != null) {
                // Rows are sorted before freshListView, and the list returned by getmList is
                // sorted again with the same comparator before it reaches the adapter.
                Collections.sort(mAdapterList, this);
            }

            freshListView(mAdapterList);

            List<Map> list = getmList();
            if (list != null) {
                Collections.sort(list, this);
            }

            mThinkAdapter.setList(list);
            mThinkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 比较器排序
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public int compare(Object obj1, Object obj2) {
        // Orders rows by their state text, compared as strings in ascending order, so "1" comes
        // before "2". Both states are also parsed as ints, so a non-numeric state throws
        // NumberFormatException during the sort.
        Map map1 = (Map) obj1;
        Map map2 = (Map) obj2;
        int i = Integer.parseInt(map1.get("state").toString());
        int j = Integer.parseInt(map2.get("state").toString());

        return map1.get("state").toString().compareTo(map2.get("state").toString());
    }

    @Override
    protected void onResume() {
        // Statistics page tracking; each onResume report is paired with the onPause report below.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
