/*
 * Shows the settings screen: a push notification switch, cache clearing behind a confirmation
 * dialog, a manual update check, and links to the feedback and about screens. onCreate creates the
 * UpdateUtil and registers this screen as its listener before initView wires any row. Of its
 * callbacks, only onNoUpdata reacts here, with a toast. The push switch is set from JpushUtils at
 * start, and every later change of the switch resumes or stops push through its listener.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bradavo.mall.constants.CacheData;
import com.bradavo.mall.widget.TCustomDialog;
import com.bradavo.mall.jpush.JpushUtils;
import com.bradavo.mall.model.user.UpdateBase;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.UpdateUtil;

/**
 * <p>描述：设置界面</p>
 */
public class SettingActivity extends ParentFragmentActivity implements UpdateUtil.UpdataCallBackListener{
	ToggleButton mToggleBtn;
	TCustomDialog customDialog;
	UpdateBase updateBase;
	private UpdateUtil updateUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		updateUtil = new UpdateUtil(context);
		updateUtil.setUpdataCallBackListener(this);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_push_notify_rel:// 推送开关
			// Tapping the row only flips the switch; the switch's change listener then does the
			// actual resume or stop.
			if (mToggleBtn.isChecked()) {
				mToggleBtn.setChecked(false);
			} else {
				mToggleBtn.setChecked(true);
			}
			break;
		case R.id.set_clear_cache:// 清空缓存
			customDialog = new TCustomDialog(
					context,
					"提示",
					"缓存可以方便您离线预览,确认要清空缓存吗?",
					"取消",
					"确定",
					true,
					new TCustomDialog.DialogListener() {

						@Override
						public void okClick(int position) {
							// The cache is cleared before the progress dialog appears. The dialog
							// then stays for a fixed 2000 ms until the posted Runnable closes it
							// and shows the success toast.
							TUtils.clearCache(CacheData.IMAGES_CACHE);
							TUtils.openPragressDialog(context,"清除缓存中……");
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									TUtils.closePragressDialog();
									TUtils.showToast(context,"清除缓存成功");
								}
							},2000);

						}

						@Override
						public void dissmissClick() {

						}

						@Override
						public void cancelClick() {

						}
					});
			break;
		case R.id.set_feedback:// 意见反馈
			Intent feedIntent = new Intent(this, FeedbackActivity.class);
			startActivity(feedIntent);
			break;
		case R.id.setting_update:// 软件更新
				// clearSaveData runs before excute, so this check starts without the data
				// UpdateUtil saved earlier; if nothing newer is found, onNoUpdata shows a toast.
				updateUtil.clearSaveData();
				updateUtil.excute(true);
			break;
		case R.id.setting_about:// 关于
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void showFragment(Fragment fragment) {

	}

	@Override
	public void initView() {
	    titleBackFragment = new TitleBackFragment().newInstance("设置", "");
        addTitleFragment(titleBackFragment);
		mToggleBtn = (ToggleButton) findViewById(R.id.set_toggle_button);
		RelativeLayout mPushNotifyRel = (RelativeLayout) findViewById(R.id.set_push_notify_rel);
		mPushNotifyRel.setOnClickListener(this);
		TextView mFeedbackRel = (TextView) findViewById(R.id.set_feedback);
		mFeedbackRel.setOnClickListener(this);
		TextView mClearCache = (TextView) findViewById(R.id.set_clear_cache);
		mClearCache.setOnClickListener(this);
		TextView mUpdate = (TextView) findViewById(R.id.setting_update);
		mUpdate.setOnClickListener(this);
		TextView mSetAbout = (TextView) findViewById(R.id.setting_about);
		mSetAbout.setOnClickListener(this);

		// The stored push state is applied before the listener is attached, so setting it here
		// calls neither resume nor stop.
		mToggleBtn.setChecked(JpushUtils
				.newInstance(context).isJpushEnalbe());

		// Every change of the check state, whether from the switch itself or from the row click
		// above, calls resume when checked and stop when unchecked.
		mToggleBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							JpushUtils.newInstance(
									context).resume();
						} else {
							JpushUtils.newInstance(
									context).stop();
						}
					}
				});

	}

	@Override
	public void setData() {

	}

	@Override
	public void onClickOK(boolean isForce) {

	}

	@Override
	public void onClickCancle(boolean isForce) {

	}

	@Override
	public void onDissmiss(boolean isForce) {

	}

	@Override
	public void onNoUpdata(String newVersion) {
		// UpdateUtil calls this when the check finds nothing newer.
		TUtils.showToast(context, "已经是最新版本");
	}

	@Override
	public void requestData(boolean isShow) {

	}

}
