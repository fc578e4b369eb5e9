/*
 * Runs the launch screen: it wipes app data when the installed version changes, sets up statistics
 * and the notice service, then requests public settings on every resume. Replies come back through
 * mHandler: code 3000 stores the settings, may show a forced-update dialog and picks a saved shop
 * area, while 2004 fills that area from a community list. Most outcomes post code 2000, which
 * opens the guide or the home screen unless the update dialog is showing. Observer callbacks 3001
 * and 3002 also post 2000.
 */
package com.bradavo.mall.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.net.NoticeServices;
import com.bradavo.mall.utils.DataCleanManager;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.UiHelper;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.net.ThinkAnalyze;
import com.teltenor.core.net.observer.Observer;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkUI;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class StartActivity extends ThinkBaseActivity implements Observer {

	private static final String TAG = StartActivity.class.getName();
	/**
	 * Kept so startApp can refuse to leave the screen while the forced-update dialog is on screen.
	 */
	private Dialog mVersionUpdateDialog;
	/**
	 * Text from the launching intent, passed on unchanged to the next screen as the "msg" extra.
	 */
	private String mMsg = "";
	private Context mContext;

	/**
	 * Read from saved data in onCreate; true (also the default when nothing is saved) sends
	 * startApp to GuideActivity instead of HomeActivity.
	 */
	private boolean isGoToGuide = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before any value is written, so the flags saved just below survive a data wipe on a
		// version change.
		clearCache();
		ThinkSharedDataHelp.saveString(this, "start_key", "1");
		ThinkSharedDataHelp.saveString(this, "fore_back_key", "fore");
		setAllowTouchFinish(false);
		setContentView(R.layout.activity_start);
		isGoToGuide = TUtils.getSaveData(this, "isGoToGuideFile").getBoolean("isGoToGuide", true);
		super.onCreate(savedInstanceState);
		StatService.setAppChannel(this, "aidao2oandroid", true);
		StatService.setOn(this, 1);
		// 日志发送策略
		StatService.setLogSenderDelayed(10);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
		// 判断session的间隔时间
		StatService.setSessionTimeOut(30);
		StatService.setDebugOn(true);
		// 共享数据初始化
		MallUILApplication.initSession();
		mMsg = getIntent().getStringExtra("msg");
		mContext = this;
		startService();
	}

	@SuppressWarnings("deprecation")
	private void showAd() {
		String icon_path_name = ThinkSharedDataHelp.getString(this, "home_icon_path");

		// Same file name pattern that deleteSaveFile removes: the cache directory plus the stored
		// icon path plus ".png".
		String save_path = getCacheDir() + "/" + icon_path_name + ".png";

		File f = new File(save_path);
		if (f.exists()) {
			Bitmap bp = BitmapFactory.decodeFile(save_path);
			if (bp != null) {
				((ImageView) ThinkUI.findViewById(this, R.id.ad)).setImageBitmap(bp);
				((ImageView) ThinkUI.findViewById(this, R.id.ad)).setVisibility(View.VISIBLE);
				// The splash image is shown for two seconds before message 2000 moves on.
				mHandler.sendEmptyMessageDelayed(2000, 2000);
			}
		}

	}

	/**
	 * 开启通知服务
	 */
	private void startService() {
		Intent intent = new Intent(this, NoticeServices.class);
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on every resume, so returning from the update download page sends a new
		// request.
		Config.getPublicInfo(mHandler);
		bigData();

	}

	private void bigData() {
		String oldVersion = ThinkSharedDataHelp.getString(mContext, "oldversion");
		String nowVersion = Config.getVersion(mContext);
		// Versions, oldversion and lowestversion included, are compared part by part with
		// compareVersion.
		String oldChannel = ThinkSharedDataHelp.getString(mContext, "oldchannel");
		// "oldversion" is written only when the user accepts a forced update, so a smaller stored
		// value means the app was upgraded since then.
		if (!TextUtils.isEmpty(oldVersion)) {
			if (compareVersion(oldVersion, nowVersion) < 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("savearea", "");
				ThinkSharedDataHelp.saveData(mContext, "savearea", map);
				Config.bigData(mHandler, nowVersion, oldVersion, "ida_tencent", oldChannel);
			}
		} else {
			// With no stored old version, the saved area is cleared only for builds below 2.3.4,
			// but the report is always sent.
			if (compareVersion(nowVersion, "2.3.4") < 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("savearea", "");
				ThinkSharedDataHelp.saveData(mContext, "savearea", map);
			}
			Config.bigData(mHandler, nowVersion, oldVersion, "ida_tencent", oldChannel);
		}

	}

	/**
	 * Compares dot-separated numbers one part at a time and treats missing or blank parts as 0,
	 * e.g. "2.3.10" vs "2.3.9" gives 1 because 10 > 9, and "2.3" vs "2.3.0" gives 0; a part that
	 * is not a whole number throws NumberFormatException.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length && pa[i].trim().length() > 0 ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length && pb[i].trim().length() > 0 ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	protected void startApp() {
		// A dialog that is still showing blocks navigation, so a 2000 message that arrives behind
		// it does nothing.
		if (mVersionUpdateDialog == null || !mVersionUpdateDialog.isShowing()) {
			Intent intent;
			if (isGoToGuide) {
				intent = new Intent(StartActivity.this, GuideActivity.class);
			} else {
				intent = new Intent(StartActivity.this, HomeActivity.class);
			}
			intent.putExtra("animation_key", "1");
			if (mMsg == null) {
				mMsg = "";
			}
			intent.putExtra("msg", mMsg);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Handles message 3000. A null reply is logged and launch goes on after one second, so a
	 * failed request does not leave the user on the launch screen.
	 */
	protected void result_pub(Object obj) {
		if (obj != null) {
			Map map = (Map) obj;

			Map<String, Object> scoreToMoneyMap = (Map) map.get("scoretomoney");
			Map<String, String> moneyMap = new HashMap<String, String>();
			// Keys "1" and "2" of scoretomoney must both be present; a missing one throws on
			// toString().
			moneyMap.put("scoreKey", scoreToMoneyMap.get("1").toString());
			moneyMap.put("moneyKey", scoreToMoneyMap.get("2").toString());
			ThinkSharedDataHelp.saveData(this, "money_number", moneyMap);
			/**
			 * 强制更新
			 */
			Map<String, Object> updateState = (Map) map.get("updateState");

			Map<String, String> paramMap = (Map) updateState.get("andriod");

			String forceReason = paramMap.get("reason");
			String isForceUpdate = paramMap.get("forceupdate");
			String forceLowestVersion = paramMap.get("lowestversion");

			Map<String, String> forceInfoMap = new HashMap<String, String>();
			forceInfoMap.put("reason", forceReason);
			forceInfoMap.put("forceupdate", isForceUpdate);
			forceInfoMap.put("lowestversion", forceLowestVersion);
			forceInfoMap.put("url", paramMap.get("url"));
			// Only builds the dialog; control returns here, so the area check below still runs and
			// may post 2000, which startApp ignores while the dialog shows.
			forceUpdateVersion(forceInfoMap);
			String isShowAd = Tools.obj2String(map.get("is_bigdata"));
			if (!TextUtils.isEmpty(isShowAd)) {
				if (isShowAd.equals("")) {

					if (map.get("home_icon_path") != null) {
						String home_icon_path = map.get("home_icon_path").toString();
						String olde_icon_path = ThinkSharedDataHelp.getString(this, "home_icon_path") + "";

						if (!home_icon_path.equals(olde_icon_path)) {
							ThinkSharedDataHelp.saveString(this, "home_icon_path", home_icon_path);
							Config.startdown(mContext, home_icon_path, mHandler, this);
						}

					}

				} else {
					deleteSaveFile();
				}
			} else {
				deleteSaveFile();
			}
			// String concatenation stores "null" when the key is missing, not an empty value.
			ThinkSharedDataHelp.saveString(this, "show_recommend_key", map.get("is_bigdata") + "");

			/**
			 * 积分可抵现百分比
			 */

			ThinkSharedDataHelp.saveString(this, "percent_score_key", map.get("integral") + "");
			isCurrentShopDisabled(map);
		} else {

			ThinkLog.e(TAG, "find getpublicmessage is null");
			mHandler.sendEmptyMessageDelayed(2000, 1000);
		}
	}

	/**
	 * Checks the saved area against the "shop" list. A matching id keeps launch going through
	 * saveShop with the first "cshop" entry. No match keeps the old area and starts after one
	 * second. With no saved area, saveShop picks one.
	 */
	private void isCurrentShopDisabled(Map map) {
		List<Map> recommends = (List<Map>) map.get("cshop");
		List<Map> shops = (List<Map>) map.get("shop");

		if (!Tools.listIsEmpty(shops)) {
			String objectString = (String) ThinkSharedDataHelp.getData(this, "savearea",
					new String[] { "savearea" }).get("savearea");
			Map currentMap = ThinkAnalyze.AnalyzeResult(objectString);
			if (currentMap != null) {

				boolean isFind = false;
				for (Map shop : shops) {
					// The saved id is turned into a string before comparing, so a shop id held as
					// a number never matches; a shop without an id throws NullPointerException.
					if (shop.get("id").equals("" + currentMap.get("id"))) {
						// No break follows, so duplicate ids call saveShop again and queue more
						// 2000 messages.
						saveShop(recommends);
						isFind = true;
					}
				}
				if (!isFind) {
					mHandler.sendEmptyMessageDelayed(2000, 1000);
				}

			} else {
				saveShop(recommends);
			}
		} else {

			String objectString = (String) ThinkSharedDataHelp.getData(this, "savearea",
					new String[] { "savearea" }).get("savearea");
			Map<String, Object> currentMap = ThinkAnalyze.AnalyzeResult(objectString);
			// With an empty shop list, an existing area is kept as is.
			if (currentMap != null) {
				mHandler.sendEmptyMessageDelayed(2000, 1000);
			} else {
				saveShop(recommends);
			}

		}
	}

	/**
	 * Stores the first recommended shop as JSON under "savearea". With no recommendations it asks
	 * Config for the community list instead, so the launch waits for that reply.
	 */
	private void saveShop(List<Map> recommends) {
		if (!Tools.listIsEmpty(recommends)) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("savearea", ThinkJsonU.MapToJSON(recommends.get(0)));
			ThinkSharedDataHelp.saveData(this, "savearea", map1);
			mHandler.sendEmptyMessageDelayed(2000, 1000);
		} else {
			Config.getCommunityList(mHandler, mContext);
		}
	}

	/**
	 * Dispatches on msg.what: 2000 starts the next screen, 3000 handles public settings and 2004
	 * handles a community list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2000:
				startApp();
				break;
			case 3000:

				result_pub(msg.obj);
				break;
			case 2004:
				getFirstOfListShop(msg);
				break;
			}
			super.handleMessage(msg);
		}

		// Builds the area from the first shop of the first community. If any level is null or
		// empty nothing is saved and no 2000 is posted here.
		private void getFirstOfListShop(Message msg) {
			Map map = (Map) msg.obj;
			if (map != null) {
				List<Map> list = (List) map.get("list");
				if (!Tools.listIsEmpty(list)) {
					Map map1 = list.get(0);
					if (map1 != null) {
						List<Map> communityshop = (List) map1.get("communityshop");
						if (!Tools.listIsEmpty(communityshop)) {
							Communicaty c = new Communicaty();
							// id, name and area are required and throw when missing, while
							// community falls back to "" and ad becomes "null".
							c.setId(communityshop.get(0).get("id").toString());
							c.setName(communityshop.get(0).get("name").toString());
							c.setArea(communityshop.get(0).get("area").toString());
							c.setXiaoquId(communityshop.get(0).get("community") != null ? communityshop
									.get(0).get("community") + "" : "");
							c.setAddress((communityshop.get(0).get("ad") + "").toString());
							String svae_info = ThinkJsonU.ClassToJSon(c);

							Map<String, String> map1212 = new HashMap<String, String>();
							map1212.put("savearea", svae_info);
							ThinkSharedDataHelp.saveData(StartActivity.this, "savearea", map1212);

							mHandler.sendEmptyMessageDelayed(2000, 2000);
						}

					}

				}
			}
		}

	};

	/**
	 * 强制更新
	 */
	@SuppressWarnings("unchecked")
	private void forceUpdateVersion(final Map<String, String> paramMap) {

		if (paramMap != null) {

			if (paramMap.get("forceupdate") != null) {
				if (!paramMap.get("forceupdate").equals("")) {
					if (paramMap.get("forceupdate").equals("1")) {

						// The dialog appears only for forceupdate "1" and a lowest version above
						// the current one, e.g. lowest "2.4.0" against current "2.3.9", so the
						// dialog is shown.
						if (compareVersion(paramMap.get("lowestversion").toString(),
								Config.getVersion(this)) > 0) {

							mVersionUpdateDialog = UiHelper.showQuestionDialog_ex(this,
									getString(R.string.force_update), paramMap.get("reason"),
									new UiHelper.OnClickYesListener() {

										@Override
										public void onClickYes() {

											// Recorded before leaving, so the next launch with a
											// newer build sees a smaller oldversion and bigData
											// sends the upgrade report.
											ThinkSharedDataHelp.saveString(mContext, "oldversion",
													Config.getVersion(mContext));

											// 去下载更新新的版本
											Intent intent = new Intent("android.intent.action.VIEW");
											intent.setData(Uri.parse(paramMap.get("url")));
											startActivity(intent);
										}
									}, new UiHelper.OnClickNoListener() {

										@Override
										public void onClickNo() {
											// Refusing a forced update ends the whole process
											// instead of continuing to the home screen.
											System.exit(0);
										}
									});

							return;
						}
					}
				}
			}
		}

	}

	@Override
	public void Update(int what, final String opCode) {

		switch (what) {
		case 3001:

			// Update may be called off the main thread, so scheduling is posted to the UI thread
			// before using mHandler.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mHandler.sendEmptyMessageDelayed(2000, 1000);
				}
			});
			break;
		case 3002:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mHandler.sendEmptyMessageDelayed(2000, 1000);
				}
			});
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming Back keeps the user on the launch screen until navigation happens.
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 升级后清除之前的缓存
	 */
	private void clearCache() {
		String currentVersion = Config.getVersion(StartActivity.this);
		// The default "0" differs from any real version, so a first install also triggers the
		// wipe.
		String oldVersion = TUtils.getSaveData(StartActivity.this, "VERSION").getString(
				"currentVersion", "0");
		if (!currentVersion.equals(oldVersion)) {
			DataCleanManager.cleanApplicationData(StartActivity.this);
		}
		// Written after the wipe so the stored version survives it and the next launch compares
		// against it.
		TUtils.saveData(StartActivity.this, "VERSION").putString("currentVersion", currentVersion)
				.commit();
	}

	/**
	 * Removes the cached splash image named after the stored home_icon_path; the stored path
	 * itself is left in place.
	 */
	private void deleteSaveFile() {
		String oldDir = ThinkSharedDataHelp.getString(this, "home_icon_path");
		if (!TextUtils.isEmpty(oldDir)) {
			File f = new File(getCacheDir() + "/" + oldDir + ".png");
			// 判断文件是否存在
			if (f.exists()) {
				f.delete();
			}
		}
	}

}
