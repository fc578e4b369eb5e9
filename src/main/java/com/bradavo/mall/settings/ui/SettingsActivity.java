/*
 * Hosts the settings list and routes each row tap to a screen, a share chooser, a cache wipe, an
 * update check or an environment switch. The cache wipe and the update check finish asynchronously
 * and report to mHandler: the wipe with CLEAR_CACHE_WHAT from its own thread, and the check with
 * 2004 through ThinkHttRunnable. mHandler hides the spinner, then refreshes the cache size or
 * decides whether to offer an upgrade. mContext is set in initView and read by the handler and the
 * environment dialog.
 */
package com.bradavo.mall.settings.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.MerchantMode;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.DataCleanManager;
import com.bradavo.mall.utils.UpdateUtil;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.UiHelper;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.net.ThinkHttRunnable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：设置主页面
 *
 */
public class SettingsActivity extends ThinkBaseActivity implements View.OnClickListener{

	/**
	 * Message code for a finished cache wipe; it must differ from 2004, the code of the update
	 * reply.
	 */
	private static final int CLEAR_CACHE_WHAT = 1;
	
    @ThinkBindingView(id=R.id.settings_business_sweep_relativelayout)
    private RelativeLayout mMerchantRL;

    @ThinkBindingView(id=R.id.settings_feedback_suggestions_relativelayout)
    private RelativeLayout mFeedbackRL;

    @ThinkBindingView(id=R.id.settings_add_us_relativelayout)
    private RelativeLayout mAddUsRL;

    @ThinkBindingView(id=R.id.settings_about_us_relativelayout)
    private RelativeLayout mAboutUsRl;

    @ThinkBindingView(id=R.id.settings_clear_cache_relativelayout)
    private RelativeLayout mClearCaheRL;

    @ThinkBindingView(id=R.id.settings_tell_friend_relativelayout)
    private RelativeLayout mTellFriendRL;

    @ThinkBindingView(id=R.id.title_bar_center_textview)
    private TextView mTitleTextView;

    @ThinkBindingView(id=R.id.settings_software_upgrade_textview)
    private TextView mUpgradeTextView;
    @ThinkBindingView(id=R.id.settings_clear_cache_show_size_textview)
    private TextView mCacheSizeTextView;

    @ThinkBindingView(id=R.id.loading)
    private ProgressBar mLoadingPB;

    private Context mContext;
    /**
     * Created with the activity on its thread, so messages posted from clearCache's thread are
     * handled on that thread, where views may be touched.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(mLoadingPB != null && mLoadingPB.isShown()) {
            	mLoadingPB.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case CLEAR_CACHE_WHAT:
                	// Shows File.length of the cache directory as a plain number, in a view that
                	// initView keeps hidden.
                	mCacheSizeTextView.setText(mContext.getCacheDir().length()+"");
                	Tools.showMsg(SettingsActivity.this, getString(R.string.settings_clear_cache_success));
                    break;
                case 2004:
                    if(msg.obj != null) {
                        Map infMap = (Map) msg.obj;
                        // Reads only the first entry of the reply's "list"; its name, descs and
                        // address are needed only when a newer version is offered.
                        Map infMap2 = (Map) ((List)infMap.get("list")).get(0);
                        // A missing or empty version counts as no update and shows the same
                        // message as an older or equal one.
                        if(infMap2.get("version") == null || "".equals(infMap2.get("version"))) {
                            Tools.showMsg(SettingsActivity.this, "当前没有新版本");
                        } else {
                            // Versions are compared part by part, so "1.10" is newer than "1.9".
                            if(UpdateUtil.isNewer(infMap2.get("version").toString(), Config.getVersion(mContext))) {
                                // name becomes the dialog title, descs its text, and address the
                                // link opened on yes.
                                upgradeSoft(infMap2.get("name").toString(), infMap2.get("descs").toString(), infMap2.get("address").toString());
                            }else {
                                Tools.showMsg(SettingsActivity.this, "当前没有新版本");
                            }
                        }
                    } else {
                        showNetErrorMsg();
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAllowTouchFinish(false);
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Sets mContext first because the handler and the environment dialog read it. The merchant and
     * contact rows get listeners but are then hidden, so they cannot be tapped.
     */
    private void initView() {
        mContext = this;
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(getString(R.string.setting_title));

        mMerchantRL.setOnClickListener(this);
        mFeedbackRL.setOnClickListener(this);
        mAddUsRL.setOnClickListener(this);
        mAboutUsRl.setOnClickListener(this);
        mClearCaheRL.setOnClickListener(this);
        mUpgradeTextView.setOnClickListener(this);
        mTellFriendRL.setOnClickListener(this);
        mCacheSizeTextView.setVisibility(View.GONE);
        mCacheSizeTextView.setText(getCacheDir().length()+"");
        
        mMerchantRL.setVisibility(View.GONE);
        mAddUsRL.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.settings_business_sweep_relativelayout:
            	// Without a saved merchant login the login screen opens first; with one, the
            	// scanner opens directly.
            	if(!MerchantMode.getEntity(this).merchantLogin()){
            		Intent merchantIntent = new Intent(this,MerchantLoginActivity.class);
            		startActivity(merchantIntent);
            	}else{
            		Intent merchantIntent = new Intent(this,MipCaptureActivity.class);
            		startActivity(merchantIntent);
            	}
                break;
            case R.id.settings_add_us_relativelayout:
                Intent addUsIntent = new Intent(this, AddUsActivity.class);
                startActivity(addUsIntent);
                break;
            case R.id.settings_about_us_relativelayout:
                Intent aboutUsIntent = new Intent(this, AboutUsActivity.class);
                startActivity(aboutUsIntent);
                break;
            case R.id.settings_feedback_suggestions_relativelayout:
                Intent feedbackIntent = new Intent(this, UserFeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.settings_tell_friend_relativelayout:
                Intent tellFriendInntent = new Intent(Intent.ACTION_SEND);
                tellFriendInntent.setType("text/plain");
                tellFriendInntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                tellFriendInntent.putExtra(Intent.EXTRA_TEXT, "快去下载时报爱达吧，下载地址：\n" + "http://m.mall.example/index.php?c=client&a=index");
                // The chooser is titled with this activity's title.
                startActivity(Intent.createChooser(tellFriendInntent, getTitle()));
                break;
            case R.id.settings_clear_cache_relativelayout:
                clearCache(this, getPackageName());
                break;
            case R.id.settings_software_upgrade_textview:
                getData();
                break;
            case R.id.env_change_textview:
                final String[] envs = { "正式环境", "测试环境" };
                // The stored value is the chosen index as text, with "0" used when nothing is
                // saved, so picking the second entry saves "1" and the next opening preselects it.
                // A non-numeric stored value would make parseInt throw.
                String choice = ThinkSharedDataHelp.getString(mContext, "env");
                if(TextUtils.isEmpty(choice)) {
                    choice = "0";
                }
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setSingleChoiceItems(envs, Integer.parseInt(choice), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After saving the index, the app's launch intent is started with
                        // FLAG_ACTIVITY_CLEAR_TOP, and System.exit then ends this process.
                        ThinkSharedDataHelp.saveString(mContext, "env", which + "");
                        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                        System.exit(0);
                    }
                });
                ad.setTitle("切换环境");
                ad.show();
                break;
        }
    }

    /**
     * Deletes the cache directory's files on a new thread so the UI thread is not blocked, then
     * posts CLEAR_CACHE_WHAT for the handler to refresh the size and confirm. The mContext
     * parameter shadows the field of the same name.
     */
    public void clearCache(final Context mContext, String packageName) {
        new Thread(){
            public void run() {
                DataCleanManager.deleteFilesByDirectory(mContext.getCacheDir());
                Message message = mHandler.obtainMessage();
                message.what = CLEAR_CACHE_WHAT;
                mHandler.sendMessage(message);
            };
        }.start();
    }

    /**
     * Shows the spinner and builds the upgrade query with the same uid rule as merchant login, a
     * logged-in non-empty uid or else "-1". It then asks ThinkHttRunnable to deliver the reply to
     * mHandler as 2004.
     */
    private void getData(){
        if(mLoadingPB != null && !mLoadingPB.isShown()) {
            mLoadingPB.setVisibility(View.VISIBLE);
        }
        Map<String,String> dataMap = new HashMap<String,String>();
        dataMap.put("m", "mobile");
        dataMap.put("c", "index");
        dataMap.put("a", "shengji");
        dataMap.put("platform","android");
        if(UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null  && !"".equals(UserMode.getEntity(this).uid)) {
            dataMap.put("uid", UserMode.getEntity(this).uid);
        } else {
            dataMap.put("uid", "-1");
        }
        ThinkHttRunnable runnable = new ThinkHttRunnable("https://d.mall.example/index.php", dataMap, 1, 2);
        runnable.exec(mHandler, 2004);
    }

    /**
     * @param url 更新地址
     */
    private void upgradeSoft(String title,String msg,final String url){
        // Only a yes tap acts, opening url with ACTION_VIEW, for instance in a browser for an http
        // address.
        UiHelper.showQuestionDialog_ex(this, title, msg, new UiHelper.OnClickYesListener() {
            public void onClickYes() {
                Intent upgradeIntent = new Intent(Intent.ACTION_VIEW);
                upgradeIntent.setData(Uri.parse(url));
                startActivity(upgradeIntent);
            }
        }, null);
    }
}
