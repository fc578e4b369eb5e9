/*
 * Extends AlertDialog to show text in the wp_dialog layout, either with a visible title or as
 * untitled HTML content. It can also dismiss itself after a set delay: onStart posts the dismissal
 * and onStop removes it, so setDismissExpired must be called before show. create picks the Holo
 * light theme on API 14 and above.
 */
package com.bradavo.mall.pub.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bradavo.mall.ui.R;

/**********************************************************
 * 标题提示框类<br>
 * 适用于Window Phone点击弹出样式的提示框（带标题）
 **********************************************************/
public class WPDialog extends AlertDialog{
    /**
     * Created anew on each start that has a delay, and cleared in onStop.
     */
    private Handler expiredHandler;
    private long dismissExpired;//隐藏时间


    public WPDialog(Context context, int theme) {
        super(context, theme);
    }

    public WPDialog(Context context) {
        super(context);
    }

    public static WPDialog create(Context context){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new WPDialog(context, AlertDialog.THEME_HOLO_LIGHT) : new WPDialog(context);
    }

    public long getDismissExpired() {
        return dismissExpired;
    }

    /**
     * 设置多长时间后自动隐藏对话框
     * @param dismissExpired 单位：毫秒
     */
    public void setDismissExpired(long dismissExpired) {
        this.dismissExpired = dismissExpired;
    }


    /**
     * 设置提示框的提示信息
     * @param msg 信息
     * @param title 标题
     */
    public void setMessageTitle(CharSequence msg,CharSequence title){
        // Inflates a new layout on each call and replaces the dialog view, so only the latest
        // setMessage or setMessageTitle call takes effect.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.wp_dialog,null);
        TextView tv = (TextView) v.findViewById(R.id.dialog_title);
        tv.setText(title);
        tv.setVisibility(View.VISIBLE);
        TextView cv = (TextView) v.findViewById(R.id.dialog_content);
        cv.setText(msg);
        setView(v);
    }

    @Override
    public void setMessage(CharSequence msg) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.wp_dialog, null);
        TextView tv = (TextView) v.findViewById(R.id.dialog_title);
        tv.setVisibility(View.GONE);
        v.findViewById(R.id.dialog_line).setVisibility(View.GONE);
        TextView cv = (TextView) v.findViewById(R.id.dialog_content);
        // The message is parsed as HTML, so "<b>Hi</b>" shows bold text while plain line breaks
        // collapse.
        cv.setText(Html.fromHtml(msg.toString()));
        setView(v);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A delay of zero, the default, or a negative value means the dialog stays until it is
        // closed.
        if(dismissExpired>0){
            expiredHandler = new Handler();
            expiredHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the dismissal when the dialog has already been closed by other means.
                    if(isShowing())
                        WPDialog.this.dismiss();
                }
            },dismissExpired);
        }

    }

    @Override
    protected void onStop() {
        if(expiredHandler!=null){
            // Drops any pending dismissal, so a delay left from one showing cannot close a later
            // one.
            expiredHandler.removeCallbacksAndMessages(null);
            expiredHandler = null;
        }
        super.onStop();
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
