/*
 * Shows the contact screen, whose phone icon opens a bottom popup with a cancel entry and a number
 * entry. onClick sends the back button to finish and the icon to showDialerDialog, which builds a
 * new popup on each tap. Tapping the number starts a call and closes the popup.
 */
package com.bradavo.mall.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.unit.ThinkUI;

/**
 * 描述：联系我们
 *
 */
public class AddUsActivity extends ThinkBaseActivity implements View.OnClickListener{

    @ThinkBindingView(id=R.id.title_bar_left_imageview)
    private ImageView mBackImageView;

    @ThinkBindingView(id=R.id.title_bar_center_textview)
    private TextView mTitleTextView;

    @ThinkBindingView(id=R.id.tel_imageview)
    private ImageView mTelImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_us);
        super.onCreate(savedInstanceState);
        mBackImageView.setVisibility(View.VISIBLE);
        mBackImageView.setOnClickListener(this);

        mTitleTextView.setText(getString(R.string.settings_add_us));
        mTelImageView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_bar_left_imageview:
                finish();
                break;
            case R.id.tel_imageview:
                showDialerDialog();
                break;
        }
    }

    /**
     * The popup is a final local so both anonymous listeners below can dismiss it; no field keeps
     * it after this method returns.
     */
    private void showDialerDialog(){
        View view =  getLayoutInflater().inflate(R.layout.view_tel_dialog, null);
        final PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shape_corner));
        // Focusable plus outside-touchable, with the background drawable set just above, lets a
        // tap outside the popup dismiss it.
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        // Anchored to the window's decor view at the bottom, horizontally centred, and shifted by
        // the given x and y offsets.
        pw.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 400, 10);

        TextView cancelTextView = ThinkUI.findViewById(view, R.id.cancle_textview);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        TextView mTelTextView = ThinkUI.findViewById(view, R.id.tel_textview);
        mTelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call at once rather than opening the dialer, so it needs
                // the CALL_PHONE permission.
                Intent telIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "55500"));
                startActivity(telIntent);
                pw.dismiss();
            }
        });
    }
}
