/*
 * Shows one parcel passed in the intent under "delivery_key": an icon and coloured status for
 * received or not received, plus company, number, address, receiver, phone and date. initView
 * fills the views once from that ExpressDelivery. When the intent carries "key" equal to "start",
 * both the hardware back key and the title bar back button open StartActivity before this screen
 * closes.
 */
package com.bradavo.mall.express.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.model.ExpressDelivery;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.StartActivity;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.unit.ThinkUI;

/**
 * 快递详细
 * 
 */
public class DeliveryDetailActivity extends ThinkBaseActivity {

    @ThinkBindingView(id = R.id.title_bar_left_imageview)
    private ImageView mBackImageView;

    @ThinkBindingView(id = R.id.title_bar_center_textview)
    private TextView mTitleTextView;

    @ThinkBindingView(id = R.id.delivery_detail_status_textview)
    private TextView mStatusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs; mBackImageView and mStatusTextView are
        // assigned in this class only through their @ThinkBindingView annotations.
        setContentView(R.layout.activity_my_express_delivery_detail);
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Opening from the start page, the back key opens StartActivity and
        // closes this screen.
        String key = getIntent().getStringExtra("key");

        // Other keys and other launches go straight to the base handler; after this branch
        // super.onKeyDown still runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && key != null && key.equals("start")) {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        mBackImageView.setVisibility(View.VISIBLE);
        mBackImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // 从启动页面进入
                String key = getIntent().getStringExtra("key");
                // Mirrors onKeyDown so both back paths behave the same for a launch from the start
                // page.
                if (key != null && key.equals("start")) {
                    Intent intent = new Intent(DeliveryDetailActivity.this, StartActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        });
        // The title view is looked up directly here as well, even though the field also carries a
        // binding annotation.
        mTitleTextView = (TextView) findViewById(R.id.title_bar_center_textview);
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.my_express_delivery_detail_title);

        ExpressDelivery expressDelivery =
                (ExpressDelivery) getIntent().getSerializableExtra("delivery_key");

        // Without the extra, the views keep their layout defaults. The number shown drops its
        // first three characters, because the list screen prepended a prefix to it.
        if (expressDelivery != null) {

            // The same rule as the list screen: only state "2" means received.
            if (expressDelivery.getState().equals("2")) {
                ((ImageView) ThinkUI.findViewById(this, R.id.delivery_detail_imageview))
                        .setImageResource(R.drawable.express_receive);
                mStatusTextView.setTextColor(getResources()
                        .getColor(R.color.delivery_receive_text_color));
                mStatusTextView.setText("已领取");
            } else {
                ((ImageView) ThinkUI.findViewById(this, R.id.delivery_detail_imageview))
                        .setImageResource(R.drawable.express_unreceive);
                mStatusTextView.setTextColor(getResources().getColor(
                        R.color.delivery_unreceive_text_color));
                mStatusTextView.setText("未领取");
            }

            ((TextView) ThinkUI.findViewById(this, R.id.company_suffix_textview)).setText(
                    expressDelivery.getCompanyname());

            ((TextView) ThinkUI.findViewById(this, R.id.odrer_number_suffix_textview)).setText(
                    expressDelivery.getNum().substring(3));

            ((TextView) ThinkUI.findViewById(this, R.id.receive_address_suffix_textview)).setText(
                    expressDelivery.getAddress());

            ((TextView) ThinkUI.findViewById(this, R.id.receiver_suffix_textview)).setText(
                    expressDelivery.getName());

            ((TextView) ThinkUI.findViewById(this, R.id.contact_phone_suffix_textview)).setText(
                    expressDelivery.getTel());
            ((TextView) ThinkUI.findViewById(this, R.id.date_textview)).setText(
                    expressDelivery.getDate());
        }
    }
}
