/*
 * Hosts the four-tab main screen: each tab button loads its screen into the frame layout through
 * the base class, and tabs 2 and 3 open the login screen instead when no user is logged in. On
 * create it requests version information, shows any msg extra in a dialog and may select a tab
 * from the index extra. HTTP and user-info replies arrive on mHandler by message code and update
 * the cart badge or start the update prompt. mLastButton holds the selected tab and is reapplied
 * whenever the window regains focus, a receiver registered in onResume switches back to tab1, and
 * Back needs two presses within two seconds to exit.
 */
package com.bradavo.mall.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.MyAidaActivity;
import com.bradavo.mall.net.ActivityResultEvent;
import com.bradavo.mall.net.EnterEvent;
import com.bradavo.mall.net.ExitEvent;
import com.bradavo.mall.pub.ui.LoginActivity;
import com.bradavo.mall.settings.ui.SettingsActivity;
import com.bradavo.mall.shoppingcart.ui.ShoppingCartActivity;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.utils.UpdateUtil;
import com.bradavo.mall.widget.UiHelper;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.unit.ThinkUI;
import com.teltenor.core.wedget.BadgeView;
import com.teltenor.event.ThinkEventBus;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends ThinkBaseActivity implements View.OnClickListener {
	ReceiveBroadCast mReceiveBroadCast;
	/**
	 * isFirstShow makes the default selection of tab1 happen once; mIndex, set by initView, blocks
	 * it when the index extra is nonzero.
	 */
	boolean isFirstShow = true;
	int mIndex = 0;
	private Context mContext;
	ToggleButton mLastButton;
	AlertDialog ad;
	/**
	 * Time of the last Back press that showed the exit hint; it starts at 0, so the first press is
	 * always more than two seconds later.
	 */
	private long mExitTime;
	BadgeView badge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// start_key is set to 0 here and to 1 on the double-Back exit path.
		ThinkSharedDataHelp.saveString(HomeActivity.this,
				"start_key", "0");
		setAllowTouchFinish(false);
		// The layout and badge are set up before super.onCreate, so the base class starts with the
		// content view already in place.
		setContentView(R.layout.activity_home);
		mContext = this;
		badge = (BadgeView) findViewById(R.id.badge);
		badge.setVisibility(View.GONE);
		super.onCreate(savedInstanceState);
		getVersionData();
		showMsg(getIntent());
		initView(getIntent());
		MobclickAgent.updateOnlineConfig(mContext);
		AnalyticsConfig.enableEncrypt(true);
	}

	private void showMsg(Intent intent) {
		String msg = intent.getStringExtra("msg");
		if (!ThinkStringU.isEmpty(msg)) {
			// Blanks the extra in this intent so a later call with the same intent does not show
			// the message again.
			intent.putExtra("msg", "");

			// A new dialog is built only when none exists or the previous one is no longer
			// showing, so two messages never stack.
			if (ad == null) {
				dialog(msg);
			} else if (!ad.isShowing()) {
				dialog(msg);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ThinkLog.e("test", "onNewIntent....");
		showMsg(intent);
		initView(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == 2) {
				ThinkEventBus.getDefault().post(new ActivityResultEvent());
			}
			break;

		default:
			break;
		}
	}

	private void initView(Intent intent) {
		// Index 2 selects the cart tab and 3 the account tab; index 0 leaves onWindowFocusChanged
		// to select tab1.
		int index = intent.getIntExtra("index", 0);
		mIndex = index;
		if (index > 0) {
			switch (index) {
			case 2:
				// The clicks are posted rather than made directly, so they run after the current
				// lifecycle call returns; tab3 waits a further 200 ms.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.tab2).performClick();
					}
				}, 0);
				break;
			case 3:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						findViewById(R.id.tab3).performClick();
					}
				}, 200);
				break;
			}
		}
	}

	public void setShoppingCartCount() {
		// Logged-in users get a user-info request on mHandler; otherwise the badge is hidden
		// without any request.
		if (UserMode.getEntity(this).UserLogin()) {
			Config.getUserInfo(mHandler);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests the first page of the cart list for the current uid; the reply comes back on
	 * mHandler as message 2002.
	 */
	private void getListData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "goods");
		map.put("m", "mobile");
		map.put("a", "shoppingcart");
		map.put("action", "shcartpage");
		map.put("isrecommend", "0");
		map.put("sceneno", "0");
		map.put("uid", UserMode.getEntity(this).uid);
		map.put("platform", "android");
		map.put("p", "0");
		int type = 1;
		ThinkHttRunnable thinkHttRunnable = new ThinkHttRunnable("http://d.shop.example/index.php",
				map, type, 2);
		thinkHttRunnable.exec(mHandler, 2002);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				if (null != msg.obj) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) msg.obj; // 购物车列表，如果长度不为0，则显示徽章
					if (null != map) {
						List<Map> list = (List<Map>) map.get("list");
						if (null != list && list.size() > 0) {
							// The badge shows the number of list entries, e.g. a three-entry list
							// shows 3; an empty or missing list hides it.
							badge.setText(list.size() + "");
							badge.setVisibility(View.VISIBLE);
						} else {
							badge.setVisibility(View.GONE);
						}
					} else {
						badge.setVisibility(View.GONE);
					}
				} else {
					badge.setVisibility(View.GONE);
				}
				break;
			case 3003:
				if (null != msg.obj) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					// Only resultcode 1 counts as success; any other code hides the badge.
					if (map.get("resultcode").toString().equals("1")) {
						Map<String, Object> user = (Map<String, Object>) map.get("users");
						if (null != user) {
							UserMode userMode = UserMode.getEntity(HomeActivity.this);
							// Concatenating with an empty string turns a missing count into the
							// text null, which the check below treats as no badge.
							userMode.shoppingcart_count = user.get("shoppingcart_count") + "";
							if (userMode.shoppingcart_count == null
									|| userMode.shoppingcart_count.equals("")) {
								userMode.shoppingcart_count = "0";
							}
							// The count is saved to the user model whether or not the badge ends
							// up visible.
							userMode.Save(getBaseContext());
							if (!TextUtils.isEmpty(userMode.shoppingcart_count)
									&& !"null".equals(userMode.shoppingcart_count)) {
								// A count of 0 hides the badge, while e.g. 5 is shown as the badge
								// text.
								if (Integer.parseInt(userMode.shoppingcart_count) > 0) {
									badge.setText(userMode.shoppingcart_count);
									badge.setVisibility(View.VISIBLE);
								} else {
									badge.setVisibility(View.GONE);
								}
							} else {
								badge.setVisibility(View.GONE);
							}
						} else {
							badge.setVisibility(View.GONE);
						}
					} else {
						badge.setVisibility(View.GONE);
					}
				} else {
					badge.setVisibility(View.GONE);
				}
				break;
			case 2004:
				findNewVersion(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The confirm button only closes the dialog; keeping it in ad lets showMsg check whether one
	 * is already open.
	 */
	protected void dialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		ad = builder.create();
		ad.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tab1:
			Intent intent = new Intent(this, RecommendActivity2.class);
			// The animation_key value 1 that GuideActivity passes in is forwarded to the first
			// tab's screen; any other value adds nothing.
			String isAnimationFlag = getIntent().getStringExtra("animation_key");
			if ("1".equals(isAnimationFlag)) {
				intent.putExtra("animation_key", "1");
			}
			ChangeActivity(R.id.framelayout, "tab1", intent);

			changTabButton(v);
			// Analytics start and end events bracket the time spent on the recommend and cart
			// tabs; tabs 3 and 4 end both.
			StatService.onEventStart(HomeActivity.this, "recommendActivity id", "recommend");

			ThinkEventBus.getDefault().post(new EnterEvent());
			break;
		case R.id.tab2:
			if (UserMode.getEntity(HomeActivity.this).UserLogin()) {
				Intent intent2 = new Intent(this, ShoppingCartActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ChangeActivity(R.id.framelayout, "tab2", intent2);
				changTabButton(v);
				StatService.onEventStart(HomeActivity.this, "shoppingCartActivity",
						"ShoppingCart");

				StatService.onEventEnd(HomeActivity.this, "recommendActivity id",
						"recommend");
			} else {

				// The tap has already toggled this tab's button, so the previous tab is re-checked
				// before login opens; with no previous tab the button stays as toggled.
				if (null != mLastButton) {
					changTabButton(mLastButton);
				}
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.tab3:

			if (UserMode.getEntity(HomeActivity.this).UserLogin()) {
				Intent intent3 = new Intent(this, MyAidaActivity.class);
				ChangeActivity(R.id.framelayout, "tab3", intent3);
				changTabButton(v);
				StatService.onEventEnd(HomeActivity.this, "recommendActivity id",
						"recommend");

				StatService.onEventEnd(HomeActivity.this, "shoppingCartActivity",
						"ShoppingCart");

			} else {
				if (null != mLastButton) {
					changTabButton(mLastButton);
				}
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
			}

			break;
		case R.id.tab4:
			Intent intent4 = new Intent(this, SettingsActivity.class);
			ChangeActivity(R.id.framelayout, "tab4", intent4);
			changTabButton(v);
			StatService.onEventEnd(HomeActivity.this, "recommendActivity id",
					"recommend");

			StatService.onEventEnd(HomeActivity.this, "shoppingCartActivity",
					"ShoppingCart");

			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Runs on every focus gain: the first time, with no index extra, it selects tab1; each
			// time it reapplies mLastButton's checked state, e.g. after returning from login, and
			// posts EnterEvent.
			if (isFirstShow && mIndex == 0) {
				ToggleButton button = (ToggleButton) ThinkUI.findViewById(this,
						R.id.tab1);
				button.performClick();
				isFirstShow = false;
			}
			if (null != mLastButton) {
				changTabButton(mLastButton);
			}

			ThinkEventBus.getDefault().post(new EnterEvent());
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Unchecks all four tabs and then checks v, so exactly one tab shows as selected and
	 * mLastButton tracks it; v must be one of the tab ToggleButtons.
	 */
	private void changTabButton(View v) {
		ToggleButton button1 = (ToggleButton) ThinkUI.findViewById(this, R.id.tab1);
		button1.setChecked(false);
		ToggleButton button2 = (ToggleButton) ThinkUI.findViewById(this, R.id.tab2);
		button2.setChecked(false);
		ToggleButton button3 = (ToggleButton) ThinkUI.findViewById(this, R.id.tab3);
		button3.setChecked(false);
		ToggleButton button4 = (ToggleButton) ThinkUI.findViewById(this, R.id.tab4);
		button4.setChecked(false);

		mLastButton = (ToggleButton) v;
		mLastButton.setChecked(true);
	}

	@Override
	protected void onResume() {
		// The receiver is registered on each resume; onStop unregisters it and clears the field,
		// so the next onResume creates a fresh one.
		if (mReceiveBroadCast == null) {
			mReceiveBroadCast = new ReceiveBroadCast();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bradavo.mall.broadcastreceiver");
		registerReceiver(mReceiveBroadCast, filter);
		// The cart badge is refreshed on every resume.
		setShoppingCartCount();

		super.onResume();
		sendBroadcast(new Intent("action.come_in_ida"));
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		// The null check keeps unregisterReceiver from being called for a receiver that is not
		// registered, which would throw IllegalArgumentException.
		if (null != mReceiveBroadCast) {
			unregisterReceiver(mReceiveBroadCast);
			mReceiveBroadCast = null;
		}
		super.onStop();
	}

	/**
	 * 更新软件
	 * 
	 * @param verName
	 * @param content
	 * @param downLink
	 */
	private void upgradeSoft(String verName, String content,final String downLink, final int saveVersion) {
		ThinkSharedDataHelp.getData(this,"force_update_key",new String[]{"reason", "forceupdate", "lowestversion"});
		UiHelper.showQuestionDialog_ex(this, verName, content, new UiHelper.OnClickYesListener() {	//更新

			@Override
			public void onClickYes() {
				// Before the download link opens in a viewer, the installed version and the
				// channel are saved as oldversion and oldchannel.
				ThinkSharedDataHelp.saveString(mContext, "oldversion", Config.getVersion(mContext));
				ThinkSharedDataHelp.saveString(mContext, "oldchannel", "ida_tencent");
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(downLink));
				startActivity(intent);
			}
		}, new UiHelper.OnClickNoListener() {		//暂不更新

			@Override
			public void onClickNo() {
				// Declining stores the offered version number as skipped, so findNewVersion stays
				// silent until a higher number is published.
				Map<String,String> versionMap = new HashMap<String, String>();
				versionMap.put("new_version_key", saveVersion+"");
				ThinkSharedDataHelp.saveData(HomeActivity.this, "version_key", versionMap);
			}
		});
	}

	/**
	 * 查看是否有新版本
	 * 
	 * @param msg
	 */
	private void findNewVersion(Message msg) {
		// Reads the first entry of the list reply; a missing or empty version ends the check
		// without a prompt.
		if (null != msg.obj) {
			@SuppressWarnings("unchecked")
			Map<String, List<Map>> map = (Map<String, List<Map>>) msg.obj;
			if (null != map) {
				List<Map> maps = map.get("list");
				if (null != maps && maps.size() > 0) {
					
					Map mapss = maps.get(0);
					if (null == mapss.get("version") || "".equals(mapss.get("version"))) {
						return;
					}
					// The version text becomes an integer by dropping its dots, e.g. 2.1.0 becomes
					// 210; a saved skip of 205 still prompts, while a saved 210 does not.
					String newVers = mapss.get("version").toString().replace(".","");
					int newVersion = Integer.parseInt(newVers);

					// saveVersion stays -1 when nothing was saved, so any parsed version passes
					// the first comparison.
					Map versionMap = ThinkSharedDataHelp.getData(this, "version_key", new String[]{"new_version_key"});
					int saveVersion = -1;
					if(null != versionMap && versionMap.size() > 0){
						if(null != versionMap.get("new_version_key") && !"".equals(versionMap.get("new_version_key"))){
							saveVersion = Integer.parseInt(versionMap.get("new_version_key").toString());
						}
					}
					if(saveVersion < newVersion){
						// UpdateUtil.isNewer must also report the server version as newer than the
						// installed one before the dialog shows the entry's name, descs and
						// address.
						if (UpdateUtil.isNewer(mapss.get("version").toString(), Config.getVersion(this))) { // 查看新版本
							if(saveVersion < newVersion){
								upgradeSoft(mapss.get("name").toString(), mapss.get(
										"descs").toString(), mapss.get("address")
										.toString(),newVersion);
							}
							
						}
					}
				}
			}
		}
	}

	/**
	 * 获取版本信息
	 */
	private void getVersionData() {
		// Asks for the latest release information; findNewVersion handles the reply as message
		// 2004.
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "mobile");
		map.put("c", "index");
		map.put("a", "shengji");
		map.put("platform", "android");
		ThinkHttRunnable thinkHttRunnable = new ThinkHttRunnable("http://d.shop.example/index.php",
				map, 1, 2);
		thinkHttRunnable.exec(mHandler, 2004);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms both
			// count as first presses. A first press on any tab other than tab1 only switches to
			// tab1.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				if (mLastButton == null || mLastButton.getId() != R.id.tab1) {
					((ToggleButton) ThinkUI.findViewById(HomeActivity.this,
							R.id.tab1)).performClick();
					return true;
				}
				// 如果连续两次退出应用，则退出
				Tools.showMsg(this, getString(R.string.exit_app_toast_hint));
				mExitTime = System.currentTimeMillis();
			} else {
				// The exit posts ExitEvent, sets start_key to 1, finishes, notifies analytics and
				// then ends the process with System.exit.
				ThinkEventBus.getDefault().post(new ExitEvent());
				ThinkSharedDataHelp.saveString(HomeActivity.this,
						"start_key", "1");
				HomeActivity.this.finish();
				MobclickAgent.onKillProcess(mContext);
				System.exit(0);
			}
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast with this action selects tab1 by clicking its button, taking the same
			// path as a user tap.
			if (action.equals("com.bradavo.mall.broadcastreceiver")) {
				ToggleButton button = (ToggleButton) ThinkUI.findViewById(
						HomeActivity.this, R.id.tab1);
				button.performClick();
			}
		}
	}
}
