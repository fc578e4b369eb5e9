/*
 * Shows a product description in a scrollable screen under a title bar. The text comes from the
 * "desc" intent extra, and the left title-bar image closes the screen. The scroll view's
 * pull-to-refresh listener is wired to this activity, but the handler is empty.
 */
package com.bradavo.mall.cloudshop.detail.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;

public class GoodDetailActivity extends ThinkBaseActivity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {

    @ThinkBindingView(id = R.id.scrollview)
    PullToRefreshScrollView mScrollView;
    @ThinkBindingView(id = R.id.shop_introduce_textview)
    TextView mGoodDesc;
    @ThinkBindingView(id = R.id.title_bar_left_imageview)
    ImageView mLeftView;
    @ThinkBindingView(id = R.id.title_bar_center_textview)
    TextView mTitleView;

    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before the superclass onCreate runs, and the bound view fields are
        // used only after that call.
        setContentView(R.layout.activity_gooddetail);
        super.onCreate(savedInstanceState);

        String desc = getIntent().getStringExtra("desc");
        // A missing "desc" extra leaves whatever text the layout already holds.
        if (desc != null) {
            mGoodDesc.setText(desc);
        }

        initView();
    }

    private void initView() {
        mTitleView.setText("商品描述");
        mTitleView.setVisibility(View.VISIBLE);
        mScrollView.setOnRefreshListener(this);

        mLeftView.setVisibility(View.VISIBLE);
        mLeftView.setImageResource(R.drawable.white_back_selector);

        mLeftView.setOnClickListener(this);
    }

    /**
     * Pull gestures end in this empty handler, so nothing is reloaded.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onClick(View v) {
        // Only the left title-bar image is handled; any other clicked view is ignored.
        switch (v.getId()) {

            case R.id.title_bar_left_imageview:
                finish();
                break;
        }
    }
}
