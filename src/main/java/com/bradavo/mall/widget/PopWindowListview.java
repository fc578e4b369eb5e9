/*
 * Shows a bottom-anchored popup that lists ProvinceCode entries through ProvincelistAdapter and
 * reports the tapped row index to a PopListview listener. The constructor builds the whole view
 * and window. showAsDropDown slides the panel in. dismiss is reached from a row tap or a tap on
 * the background view; it slides the panel out and removes the window once the animation ends.
 * Only the position is reported, so the caller needs the same list it passed in to map the index
 * back to an entry.
 */
package com.bradavo.mall.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavo.mall.model.addr.ProvinceCode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.ProvincelistAdapter;

import java.util.List;

public class PopWindowListview {

    private TextView viewBg;
    private LinearLayout layout;
    private PopupWindow popupWindow;

    /**
     * Set through setOnPopwindowListviewBackListenet; while it is null, tapping a row just closes
     * the popup.
     */
    private PopListview listener;

    public interface PopListview {
        void onSelectItem(int position);
    }

    public PopWindowListview(Context mContext, List<ProvinceCode> data) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.pop_list, null);
        layout = (LinearLayout) view.findViewById(R.id.pop);
        ((TextView) view.findViewById(R.id.pop_title)).setText("省市地址");
        viewBg = (TextView) view.findViewById(R.id.pop_chocie_pic_bg);
        viewBg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        ListView listview = (ListView) view.findViewById(R.id.pop_select);
        listview.setAdapter(new ProvincelistAdapter(mContext, data));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The listener gets the adapter position before the exit animation begins.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelectItem(position);
                }
                dismiss();
            }
        });
        // WRAP_CONTENT height sizes the window to the panel rather than the whole screen; the true
        // flag makes the window focusable.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnPopwindowListviewBackListenet(PopListview listener) {
        this.listener = listener;
    }

    // 下方弹出
    public void showAsDropDown(View view) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        TranslateAnimation animationTran = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        // The slide-in lasts 350 ms while the background fade lasts 250 ms, so the panel is still
        // moving for 100 ms after the fade has finished.
        animationTran.setDuration(350);

        AlphaAnimation animationAlpha = new AlphaAnimation(0, 1);
        animationAlpha.setDuration(250);
        viewBg.startAnimation(animationAlpha);

        layout.startAnimation(animationTran);
    }

    public void dismiss() {
        TranslateAnimation animationTran = new TranslateAnimation(0f, 0f, 0f, layout.getHeight());
        animationTran.setDuration(250);
        AlphaAnimation animationAlpha = new AlphaAnimation(1, 0);
        animationAlpha.setDuration(250);
        viewBg.startAnimation(animationAlpha);
        layout.startAnimation(animationTran);
        // The 250 ms delay matches both exit animations, so the window is removed only after they
        // finish; new Handler() needs a thread with a looper, so call this from the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                popupWindow.dismiss();
            }
        }, 250);
    }

}
