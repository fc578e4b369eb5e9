/*
 * Acts as the launch screen. When needed, it reports the current and previously stored version and
 * channel to the server; it also configures the statistics service and runs an update check with
 * excute(false). The update callbacks decide where the app goes next. An unforced dialog choice,
 * or a no-update result after 2000 ms, opens GuideActivity while the stored guideFlag is true and
 * MainActivity otherwise, then finishes this screen. When isForce is true, these callbacks do not
 * navigate.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.bradavo.mall.jpush.JpushUtils;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.UpdateUtil;

import java.util.HashMap;

/**
 * <p>
 * 描述：启动activity
 * </p>
 */
public class StartActivity extends ParentFragmentActivity implements
		UpdateUtil.UpdataCallBackListener {
	private boolean isGoToGuide = true;
	private String oldVersion;
	private String oldChannel;
	private String nowVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		bigData();
		// guideFlag defaults to true, so with nothing stored the guide is shown.
		isGoToGuide = TUtils.getSaveData(context, "guideFlag").getBoolean(
				"guideFlag", true);
		UpdateUtil updateUtil = new UpdateUtil(context);
		updateUtil.excute(false);
		updateUtil.setUpdataCallBackListener(this);

		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(0);
		StatService.setSendLogStrategy(this,
				SendStrategyEnum.SET_TIME_INTERVAL, 12, true);
		StatService.setDebugOn(false);
	}

	@Override
	protected void onResume() {
		JpushUtils.newInstance(context).onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JpushUtils.newInstance(context).onPause();
	}

	@Override
	public void showFragment(Fragment fragment) {

	}

	@Override
	public void initView() {

	}

	@Override
	public void setData() {

	}

	private void bigData() {
		// Reads the stored version and channel; nowVersion is the installed version name.
		oldVersion = TUtils.getSaveData("oldversion", context);
		oldChannel = TUtils.getSaveData("oldchannel", context);
		nowVersion = TUtils.getVersionName(context);

		// An empty stored version always sends the report; otherwise it is sent only when
		// UpdateUtil.isNewer(nowVersion, oldVersion) returns true.
		if (!TextUtils.isEmpty(oldVersion)) {
			if (UpdateUtil.isNewer(nowVersion, oldVersion)) {// 这个版本高于上一个版本
				requestData(false);
			}
		} else {
			requestData(false);
		}
	}

	@Override
	public void onClickOK(boolean isForce) {
		// Only unforced choices continue, to the guide or main screen; onClickCancle below does
		// the same for the other button.
		if (!isForce) {
			if (isGoToGuide) {// 判断走新手引导
				intent = new Intent(context, GuideActivity.class);
			} else {
				intent = new Intent(context, MainActivity.class);
			}
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClickCancle(boolean isForce) {
		if (!isForce) {
			if (isGoToGuide) {// 判断走新手引导
				intent = new Intent(context, GuideActivity.class);
			} else {
				intent = new Intent(context, MainActivity.class);
			}
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onDissmiss(boolean isForce) {
	}

	@Override
	public void onNoUpdata(String newVersion) {
		// Waits 2000 ms so the launch screen stays visible before moving on.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isGoToGuide) {// 判断走新手引导
					intent = new Intent(context, GuideActivity.class);
				} else {
					intent = new Intent(context, MainActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, 2000);
	}

	@Override
	public void requestData(boolean isShow) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("updateversion", nowVersion);
		map.put("downloadversion", oldVersion);
		map.put("upatechannel", "idaforofficial");
		map.put("downloadchannel", oldChannel);
		map.put("m", "mobile");
		map.put("c", "index");
		map.put("a", "common");
		// The callback is null, so the server's reply is not read; the request only reports the
		// values in the map.
		httpHelp.doGetRequest(map, "http://mall.example/index.php?", isShow, null);
	}

}
