/*
 * Shows the about screen: a visible title bar whose back button closes the activity, a fixed
 * title, and a version line built from a label string followed by the value of Config.getVersion.
 */
package com.bradavo.mall.settings.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.ui.R;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;

/**
 * 描述：关于我们
 *
 */
public class AboutUsActivity extends ThinkBaseActivity implements View.OnClickListener{

    @ThinkBindingView(id=R.id.title_bar_left_imageview)
    private ImageView mBackImageView;

    @ThinkBindingView(id=R.id.title_bar_center_textview)
    private TextView mTitleTextView;

    @ThinkBindingView(id=R.id.app_version_textview)
    private TextView mVersionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the annotated fields are read right after
        // it without being assigned here, so this order lets them resolve against this layout.
        setContentView(R.layout.activity_settings_about_us);
        super.onCreate(savedInstanceState);
        mBackImageView.setVisibility(View.VISIBLE);
        mBackImageView.setOnClickListener(this);

        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(getString(R.string.settings_about_us));
        mVersionTextView.setText(getString(R.string.settings_about_us_version) + Config.getVersion(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_bar_left_imageview:
                finish();
                break;
        }
    }
}
