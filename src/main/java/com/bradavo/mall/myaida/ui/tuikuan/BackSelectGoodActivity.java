/*
 * Lets the user choose which goods of one order to refund and passes the choice on to
 * BackWriteInfoActivity. initData rebuilds the order from the JSON string in the "data" extra,
 * keeps only goods whose refund state is "0", "7" or "10" in mList, and adds the cost of goods in
 * state "11" to refundedmoney. Row checkboxes and the all box both write the boolean "check" key
 * of the maps in mList, which suer reads to collect goods IDs and a refund amount capped by
 * paidmoney minus refundedmoney.
 */
package com.bradavo.mall.myaida.ui.tuikuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.net.ThinkAnalyze;
import com.teltenor.core.unit.ThinkUI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 退货退款 选择商品 Activity
 */
public class BackSelectGoodActivity extends ThinkBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    //标题
    @ThinkBindingView(id = R.id.title_bar_center_textview)
    private TextView mTitleTextView;

    @ThinkBindingView(id = R.id.title_bar_left_imageview)
    private ImageView mBackImageView;

    @ThinkBindingView(id = R.id.mylist)
    ListView mListView;

    @ThinkBindingView(id = R.id.order_textview)
    TextView mOrder_number;

    ThinkAdapter mAdapter;
    //商品列表
    List<Map> mList;
    /**
     * Order map parsed from the "data" extra; when it is null nothing is shown and mAdapter stays
     * unset.
     */
    Map mMap;
    //配送方式
    private String mDeliveryMethods;
    //店铺名称
    private String mShopName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_back_select_good);
        super.onCreate(savedInstanceState);
        initview();
        // initData writes to the annotated text and list views, so it runs after super.onCreate.
        initData();
    }

    /*处理json字符串*/
    private void initData() {
        //获取传递的数值
        String data = getIntent().getStringExtra("data");
        //清除斜杠
        data = data.replace("\\", "");
        //将json字符串转化为map
        mMap = ThinkAnalyze.AnalyzeResult(data);
        //可退款的商品列表
        List<Map> filterList = new ArrayList<Map>();
        //已退款商品合计
        double sunmoney = 0;
        if (mMap != null) {
            //填入订单号
            mOrder_number.setText("订单号:" + mMap.get("num"));
            //配送方式
            mDeliveryMethods = mMap.get("methods") + "";
            //店铺
            Map<String, String> community = (Map) mMap.get("communityshop");
            if (community != null) {
                mShopName = community.get("name");
            }
            //获取原有的商品列表
            mList = (List<Map>) mMap.get("goods");
            if (mList != null) {
                for (Map map : mList) {
                    //筛选退款状态为 0、7、10 的商品
                    if (map.get("refund") != null && (map.get("refund").equals("0") || map.get("refund").equals("7") || map.get("refund").equals("10"))) {
                        // Each kept item gets display strings, e.g. saleprice 9.9 becomes "￥9.9"
                        // and number 2 becomes "*2", and starts unchecked; suer and
                        // onCheckedChanged cast "check" to Boolean, so every item in mList needs
                        // this key.
                        map.put("youfei", "邮费:" + mMap.get("postage"));
                        map.put("masterpic", "http://shop.example/" + map.get("masterpic"));
                        map.put("saleprices", "￥" + map.get("saleprice"));
                        map.put("prices", "￥" + map.get("price"));
                        map.put("numbers", "*" + map.get("number"));
                        map.put("check", false);
                        filterList.add(map);
                    }

                    //退款状态为 11 的商品计入已退款金额
                    if ("11".equals(map.get("refund"))) {
                        // Goods in refund state "11" add number × old_price to refundedmoney, e.g.
                        // 2 × 15.0 adds 30.0, which suer later subtracts from paidmoney.
                        double goodprice = Double.parseDouble(map.get("old_price").toString());
                        int number = Integer.parseInt(map.get("number").toString());
                        sunmoney += number * goodprice;


                        if (map.get("refund").equals("11")) {
                            refundedmoney += number * goodprice;
                        }
                    }
                }
            }

            // From here on mList holds only the selectable goods, so row positions in checkbox
            // tags refer to this filtered list.
            mList = filterList;
            // paidmoney and postage are added as BigDecimal, e.g. "30.5" and "10" show 40.5; a
            // missing or non-numeric value throws NumberFormatException.
            BigDecimal bd = new BigDecimal(mMap.get("paidmoney") + "");

            BigDecimal bd1 = new BigDecimal(mMap.get("postage") + "");

            ((TextView) ThinkUI.findViewById(this, R.id.paidmoney)).setText(bd.add(bd1) + "");

            ((TextView) ThinkUI.findViewById(this, R.id.scoretomoney)).setText(mMap.get("scoretomoney") + "");
            //商品适配器 布局文件adapter_tuikuan
            mAdapter = new ThinkAdapter(this, R.layout.adapter_tuikuan, ImageLoader.getInstance(), Config.IMAGE_OPTIONS);
            mAdapter.setList(mList);
            mAdapter.setOnClickListener(this);
            mAdapter.setOnCheckedChangeListener(this);
            mListView.setAdapter(mAdapter);
        }
    }

    private void initview() {

        /*返回键*/
        mBackImageView.setVisibility(View.VISIBLE);
        mBackImageView.setOnClickListener(this);
        /*标题*/
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText("选择退款商品");
        /*全选*/
        ((CheckBox) ThinkUI.findViewById(this, R.id.all)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.title_bar_left_imageview:
                finish();
                break;
            //确认
            case R.id.sure:
                suer();
                break;
            default:
                break;

        }

    }


    /**
     * 填写退款申请
     */
    private void suer() {

        // select records whether any row is checked and isAllselect whether every row is; an empty
        // mList leaves them false and true.
        boolean select = false;
        boolean isAllselect = true;
        List<String> list = new ArrayList<String>();
        double sunmoney = 0;
        if (mList != null) {
            for (Map map : mList) {
                boolean ischeck = (Boolean) map.get("check");
                if (ischeck) {
                    select = true;
                    list.add(map.get("goodsID") + "");
                    double goodprice = Double.parseDouble(map.get("old_price").toString());
                    int number = Integer.parseInt(map.get("number").toString());
                    sunmoney += number * goodprice;
                } else {
                    isAllselect = false;
                }
            }
        }
        double paimoney = Double.parseDouble(mMap.get("paidmoney").toString());
        double postage = Double.parseDouble(mMap.get("postage") + "");
        //计算退款金额
        double restMoney = paimoney - refundedmoney;
        // Example: paidmoney 100 with 30 already refunded leaves 70, so goods worth 2 × 40 = 80
        // are sent as a refund of 70.
        if (sunmoney > restMoney) {
            //退款金额不超过剩余实付金额
            sunmoney = restMoney;
        }
        //退款申请，实退金额sunmoney	,价格 allpay
        if (select) {
            // A partial selection on an order with paidmoney 0 is refused; a full selection goes
            // ahead even then.
            if (!isAllselect && paimoney == 0) {
                Tools.showMsg(this, "实付金额小于等于运费，运费不可退！");
            } else {
                Intent intent = new Intent(this, BackWriteInfoActivity.class);
                String[] goodsids = new String[list.size()];
                list.toArray(goodsids);
                // goodids carries the selected goodsID values as a String array; paimoeny is sent
                // as a string, while allpay is a double of paidmoney plus postage.
                intent.putExtra("goodids", goodsids);
                intent.putExtra("num", mMap.get("num") + "");
                //实退金额
                intent.putExtra("paimoeny", sunmoney + "");
                //退款总价格
                intent.putExtra("allpay", paimoney + postage);
                //是否已发货
                intent.putExtra("issend", mMap.get("issend") + "");
                //是否全选
                intent.putExtra("is_allcheck", isAllselect);
                intent.putExtra("deliveryType", mDeliveryMethods);
                //店铺名称
                intent.putExtra("shopname", mShopName);
                startActivity(intent);
                // This screen finishes after starting the form, so leaving the form goes back to
                // the screen before this one.
                finish();
            }

        } else {
            Tools.showMsg(this, "未选择退款商品");
        }

    }

    /**
     * Sum of number × old_price over goods in refund state "11", filled by initData and read by
     * suer.
     */
    private double refundedmoney = 0;

    /**
     * 列表项选择框的监听事件
     *
     * @param b       CompoundButton
     * @param ischeck true选中，false不选中
     */
    @Override
    public void onCheckedChanged(CompoundButton b, boolean ischeck) {
        switch (b.getId()) {
            //全选
            case R.id.all:
                // Writes the same value into every row and redraws; the row branch's setChecked
                // calls on this box come back through here as well.
                if (mList != null) {
                    for (Map map : mList) {
                        map.put("check", ischeck);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            //复选框
            case R.id.check:
                // Row checkboxes carry their position in mList as the tag.
                int select = Integer.parseInt(b.getTag().toString());
                if (mList != null) {
                    Map map = mList.get(select);
                    map.put("check", ischeck);
                }
                int sum = 0;
                for (Map map : mList) {
                    boolean check = (Boolean) map.get("check");

                    if (check) {
                        sum += 1;
                    }
                }

                // The all box is only changed when no row or every row is checked; each such
                // setChecked re-enters this method for R.id.all, which rewrites every row to the
                // value they already share.
                if (sum == 0) {
                    ((CheckBox) ThinkUI.findViewById(this, R.id.all)).setChecked(false);
                }
                if (sum == mList.size()) {
                    ((CheckBox) ThinkUI.findViewById(this, R.id.all)).setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    private static final String TAG = BackSelectGoodActivity.class.getName();
}
