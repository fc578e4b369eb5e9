/*
 * The user's account home screen: it shows profile fields, badges for pending order counts, and a
 * message count, and keeps them in sync with the server. Each window attach, each regained focus,
 * and each pull-to-refresh clears two fields and calls Config.getUserInfo with mHandler. mHandler
 * sends what 3002 to login_result and 3003 to userInfo_result. Both copy the reply's "users" map
 * into the stored UserMode entity and save it, and bingMyinfo then redraws the screen from that
 * entity. Logging out clears the entity and redraws. Two back presses within two seconds end the
 * process.
 */
package com.bradavo.mall.myaida.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.tuikuan.BackListActivity;
import com.bradavo.mall.net.ExitEvent;
import com.bradavo.mall.ui.HomeActivity;
import com.bradavo.mall.ui.MallUILApplication;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkAnalyze;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.unit.ThinkUI;
import com.teltenor.core.wedget.BadgeView;
import com.teltenor.event.ThinkEventBus;

import java.util.Map;

/**
 * 我爱大--首页
 * 
 */
@SuppressLint("NewApi")
public class MyAidaActivity extends ThinkBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener {

	private static final String TAG = MyAidaActivity.class.getSimpleName();
	@ThinkBindingView(id = R.id.scrollview)
	PullToRefreshScrollView mScrollView;
	/**
	 * "1" makes a header tap open UserInfoActivity; any other value, including null, opens
	 * WriteUserInfoActivity. It is set from must_info_flag, and userInfo_result forces it to "1"
	 * when a username is present.
	 */
	private String userInfoFlag;
	@ThinkBindingView(id = R.id.user_header_imageview)
	private ImageView mHeaderImageView;
	@ThinkBindingView(id = R.id.msg_count)
	private Button mMsgButton;

	/**
	 * Both reply codes end the pull-to-refresh animation before the result is parsed, so the
	 * spinner stops whether or not parsing succeeds.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3002:
				mScrollView.onRefreshComplete();
				login_result(msg.obj);
				break;
			case 3003:
				mScrollView.onRefreshComplete();
				userInfo_result(msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. initView runs after it and uses mScrollView
		// directly, so the bound fields must already be filled by then.
		setAllowTouchFinish(false);
		setContentView(R.layout.activity_myaida);
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 初始化
	 * 
	 */
	private void initView() {
		findViewById(R.id.tele).setOnClickListener(this);
		findViewById(R.id.idacard).setOnClickListener(this);
		findViewById(R.id.user_header_imageview).setOnClickListener(this);
		mScrollView.setOnRefreshListener(this);
		// Default header by sex: "1" picks the female image; any other value, null included, picks
		// the male image.
		if ("1".equals(UserMode.getEntity(this).sex)) {
			((ImageView) ThinkUI.findViewById(this,
					R.id.user_header_imageview))
					.setImageResource(R.drawable.female_defalut_header);
		} else {
			((ImageView) ThinkUI.findViewById(this,
					R.id.user_header_imageview))
					.setImageResource(R.drawable.male_defalut_header);
		}

	}

	/**
	 * 绑定用户数据
	 * 
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private void bingMyinfo() {
		// The entity is turned into JSON and parsed back into a map, so every stored field can be
		// read by key and handed to ThinkUI.Build. A null map stops binding entirely.
		Map m = ThinkAnalyze
				.AnalyzeResult(ThinkJsonU.ClassToJSon(UserMode.getEntity(this)));
		if (m == null) {
			ThinkLog.e(TAG, "find user info is null");
			return;
		}
		String shequname = m.get("shequname").toString().trim();
		String otheraddrs = m.get("otheraddrs").toString();
		// A non-empty otheraddrs replaces shequname in the map, so that text is what shows in the
		// community field.
		if (!ThinkStringU.isEmpty(otheraddrs)) {
			m.put("shequname", otheraddrs);
		}
		ThinkLog.e("test", m.get("tele").toString());
		// Hands the map and the root view to ThinkUI.Build to fill the screen's views.
		ThinkUI.Build(this, null, null, findViewById(R.id.root), m);
		String daishouhuocount = m.get("daishouhuo_count").toString();
		// Each badge shows only for a non-empty count other than "0". Its fixed id (80001, 80002
		// or 80003) lets a later call find the badge it created with findViewById, update it, and
		// avoid stacking a second badge.
		if (!ThinkStringU.isEmpty(daishouhuocount)
				&& !daishouhuocount.equals("0")) {
			BadgeView badgeView = (BadgeView) findViewById(80001);
			if (badgeView == null) {
				badgeView = new BadgeView(this, (View) findViewById(R.id.daishouhuo));
				badgeView.setText(daishouhuocount);
				badgeView.setTextColor(Color.WHITE);
				badgeView.setTextSize(12);
				badgeView.setId(80001);
				badgeView.setBadgePosition(2);
				badgeView.show();
			} else {
				badgeView.setText(daishouhuocount);
				badgeView.setVisibility(View.VISIBLE);
			}
		} else {
			// A zero or empty count only hides a badge that already exists; none is created.
			BadgeView badgeView = (BadgeView) findViewById(80001);
			if (badgeView != null) {
				badgeView.setVisibility(View.GONE);
			}
		}

		// Same show, update or hide rule as above, for the unpaid count under id 80002.
		String daifukuancount = m.get("daifukuan_count").toString();
		if (!ThinkStringU.isEmpty(daifukuancount)
				&& !daifukuancount.equals("0")) {
			BadgeView badgeView = (BadgeView) findViewById(80002);
			if (badgeView == null) {
				badgeView = new BadgeView(this, (View) findViewById(R.id.daifukuan));
				badgeView.setText(daifukuancount);
				badgeView.setTextColor(Color.WHITE);
				badgeView.setTextSize(12);
				badgeView.setId(80002);

				badgeView.setBadgePosition(2);
				badgeView.show();
			} else {
				badgeView.setText(daifukuancount);
				badgeView.setVisibility(View.VISIBLE);
			}
		} else {
			BadgeView badgeView = (BadgeView) findViewById(80002);
			if (badgeView != null) {
				badgeView.setVisibility(View.GONE);
			}
		}

		// Same rule for the refund count under id 80003.
		String tuikuancount = m.get("tuikuan_count").toString();
		if (!ThinkStringU.isEmpty(tuikuancount) && !tuikuancount.equals("0")) {
			BadgeView badgeView = (BadgeView) findViewById(80003);
			if (badgeView == null) {
				badgeView = new BadgeView(this, (View) findViewById(R.id.daituikuan));
				badgeView.setText(tuikuancount);
				badgeView.setTextColor(Color.WHITE);
				badgeView.setTextSize(12);
				badgeView.setId(80003);

				badgeView.setBadgePosition(2);
				badgeView.show();
			} else {
				badgeView.setText(tuikuancount);
				badgeView.setVisibility(View.VISIBLE);
			}
		} else {
			BadgeView badgeView = (BadgeView) findViewById(80003);
			if (badgeView != null) {
				badgeView.setVisibility(View.GONE);
			}
		}
		String msgCount = m.get("msg_count").toString();
		// Skips empty and literal "null" text. Counts over 99 are capped in the label, e.g. "150"
		// shows "99+" while "42" shows "42".
		if (msgCount != null && !msgCount.equals("") && !msgCount.equals("null")) {
			int count = Integer.parseInt(msgCount);
			if(count > 99)
			{
				mMsgButton.setText("99+");
			}
			else 
			{
				mMsgButton.setText(msgCount);
			}
			
		}

		((TextView) ThinkUI.findViewById(this, R.id.myaida_sign_textview))
				.setShadowLayer(16, -8, 6, Color.WHITE);
		((TextView) ThinkUI.findViewById(this, R.id.myaida_sign_textview))
				.setText("" + m.get("nick"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onAttachedToWindow() {
		((TextView) ThinkUI.findViewById(this, R.id.integral)).setText("");
		((TextView) ThinkUI.findViewById(this, R.id.idacard)).setText("");
		// Starts a fresh user-info request each time the window attaches.
		Config.getUserInfo(this.mHandler);
		super.onAttachedToWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Also refetches each time the screen regains focus, e.g. when returning from an edit
		// screen, so changed data shows up.
		if (hasFocus) {
			((TextView) ThinkUI.findViewById(this, R.id.integral)).setText("");
			((TextView) ThinkUI.findViewById(this, R.id.idacard)).setText("");
			Config.getUserInfo(this.mHandler);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_header_imageview:
			Intent intent = null;
			if ("1".equals(this.userInfoFlag)) {
				intent = new Intent(this, UserInfoActivity.class);
			} else {
				intent = new Intent(this, WriteUserInfoActivity.class);
			}
			this.startActivity(intent);
			break;
		case R.id.msg_count:
			intent = new Intent(this, MsgActivity.class);
			this.startActivity(intent);
			break;
		case R.id.xiugai:
			// The current area and community text are passed along so UpdateAreaActivity starts
			// from the values on screen.
			String areaname = ((TextView) ThinkUI.findViewById(this,
					R.id.areaname)).getText().toString().trim();
			String shequname = ((TextView) ThinkUI.findViewById(this,
					R.id.shequname)).getText().toString().trim();
			intent = new Intent(this, UpdateAreaActivity.class);
			intent.putExtra("area", areaname);
			intent.putExtra("shequname", shequname);
			this.startActivity(intent);
			break;
		case R.id.tele:
			intent = new Intent(this, BingPhoneActivity.class);
			this.startActivity(intent);
			break;
		case R.id.idacard:
			intent = new Intent(this, MyAidaCodeActivity.class);
			this.startActivity(intent);
			break;
		case R.id.daifukuang:
			intent = new Intent(this, OrderUnPayListActivity.class);
			this.startActivity(intent);
			break;
		case R.id.daishouhuog:
			intent = new Intent(this, DrawbackActivity.class);
			this.startActivity(intent);
			break;
		case R.id.daipingjia:
			Tools.showMsg(this, "待评价");
			break;
		case R.id.tuikuan:
			intent = new Intent(this, BackListActivity.class);
			this.startActivity(intent);
			break;
		case R.id.alldingdan:
			intent = new Intent(this, OrderCompActivity.class);
			this.startActivity(intent);
			break;
		case R.id.guanlidizhi:
			intent = new Intent(this, AddressActvity.class);
			this.startActivity(intent);
			break;
		case R.id.xiugaimima:
			intent = new Intent(this, UptatePassActivity.class);
			this.startActivity(intent);
			break;
		case R.id.tuichu:
			// Logout order: clear the stored user, rebind so the screen shows the emptied fields,
			// reset the HTTP arguments, broadcast the change, and update the cart count. That last
			// step casts the parent, so this screen must be hosted in HomeActivity.
			UserMode user = UserMode.getEntity(getBaseContext());
			user.clearData(getBaseContext());
			bingMyinfo();
			MallUILApplication mContext = (MallUILApplication) getApplication();
			mContext.initHttpGetArg();
			sendBroadcast(new Intent("com.bradavo.mall.broadcastreceiver"));
			((HomeActivity) this.getParent()).setShoppingCartCount();
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// A pull sends the same request. mHandler ends the refresh animation when the reply
		// arrives.
		Config.getUserInfo(this.mHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取用户信息结果
	 * 
	 * @param result
	 */
	protected void userInfo_result(Object result) {
		// Nothing happens on a null result or a resultcode other than "1"; a failed fetch leaves
		// the screen as it was.
		if (result != null) {
			Map<String, Object> m = (Map) result;
			if (m.get("resultcode").toString().equals("1")) {
				Map<String, Object> users = (Map<String, Object>) m.get("users");
				if (users != null) {

					UserMode u = UserMode.getEntity(this);
					u.avatar = Tools.obj2String(users.get("img"));
					// Concatenating with "" turns a missing uid into the text "null" rather than
					// throwing.
					u.uid = ("" + users.get("uid")).toString();
					u.idacard = Tools.obj2String(users.get("idacard"));
					String tele = Tools.obj2String(users.get("tele"));
					// An empty phone number is stored as a prompt text, so the phone field asks
					// the user to bind one.
					if (ThinkStringU.isEmpty(tele)) {
						tele = "点击绑定手机";
					}
					u.tele = tele;
					u.bianma = Tools.obj2String(users.get("bianma"));
					u.integral = Tools.obj2String(users.get("integral"));
					u.areaid = Tools.obj2String(users.get("areaid"));
					u.shequid = Tools.obj2String(users.get("shequid"));
					u.areaname = Tools.obj2String(users.get("areaname"));
					u.shequname = Tools.obj2String(users.get("shequname"));
					u.otheraddrs = Tools.obj2String(users.get("otheraddrs"));
					u.daifukuan_count = Tools.obj2String(users
							.get("daifukuan_count"));
					u.daishouhuo_count = Tools.obj2String(users
							.get("daishouhuo_count"));
					u.msg_count = Tools.obj2String(users.get("msg_count"));
					if(users.get("fastmail_count") != null){
						u.fastmail_count = Tools.obj2String(users
								.get("fastmail_count"));
					}
					if(users.get("tuikuan_count") != null){
						u.tuikuan_count = Tools.obj2String(users
								.get("tuikuan_count"));
					}
					if (users.get("must_info_flag") != null) {
						u.must_info_flag = Tools.obj2String(users
								.get("must_info_flag"));
						this.userInfoFlag = Tools.obj2String(users
								.get("must_info_flag"));
					}

					// A non-empty username sets userInfoFlag to "1", overriding must_info_flag. A
					// username of "0" is treated as no nickname.
					if (!TextUtils.isEmpty(Tools.obj2String(users
							.get("username")))) {
						this.userInfoFlag = "1";
						String nickName = Tools.obj2String(users.get("username"));
						if (nickName != null && !nickName.equals("0")) {
							u.nick = nickName;
						} else {
							u.nick = "";
						}
					} else {
						u.nick = "";
					}

					u.birthday = Tools.obj2String(users.get("birthday"));
					u.email = Tools.obj2String(users.get("email"));
					u.sex = Tools.obj2String(users.get("sex"));
					u.session = Tools.obj2String(users.get("session_id"));
					u.Save(this);
				}

				// Runs even when "users" is missing, so the screen is redrawn from whatever the
				// entity already holds.
				bingMyinfo();
				if (users != null) {
					// The avatar URL is the site base with the "img" value appended.
					ImageLoader.getInstance().displayImage(
							"http://mall.example/" + users.get("img"),
							this.mHeaderImageView);
				}

			}
		}
	}

	/**
	 * 获取用户信息结果
	 * <p>
	 * 同用户信息接口
	 * </p>
	 * 
	 * @param result
	 */
	protected void login_result(Object result) {
		// Same copy into UserMode as userInfo_result, with these differences: must_info_flag is
		// copied only when username is non-empty, the nickname check looks for null rather than
		// empty, and the avatar load comes before bingMyinfo.
		if (result != null) {
			Map<String, Object> m = (Map) result;
			if (m.get("resultcode").toString().equals("1")) {
				Map<String, Object> users = (Map<String, Object>) m.get("users");

				if (users != null) {
					UserMode u = UserMode.getEntity(this);
					u.avatar = Tools.obj2String(users.get("img"));
					u.uid = ("" + users.get("uid")).toString();
					u.idacard = Tools.obj2String(users.get("idacard"));
					String tele = Tools.obj2String(users.get("tele"));
					if (ThinkStringU.isEmpty(tele)) {
						tele = "点击绑定手机";
					}
					u.tele = tele;
					u.bianma = Tools.obj2String(users.get("bianma"));
					u.integral = Tools.obj2String(users.get("integral"));
					u.areaid = Tools.obj2String(users.get("areaid"));
					u.shequid = Tools.obj2String(users.get("shequid"));
					u.areaname = Tools.obj2String(users.get("areaname"));
					u.shequname = Tools.obj2String(users.get("shequname"));
					u.otheraddrs = Tools.obj2String(users.get("otheraddrs"));
					u.daifukuan_count = Tools.obj2String(users
							.get("daifukuan_count"));
					u.daishouhuo_count = Tools.obj2String(users
							.get("daishouhuo_count"));
					u.msg_count = Tools.obj2String(users.get("msg_count"));
					if(users.get("fastmail_count") != null){
						u.fastmail_count = Tools.obj2String(users
								.get("fastmail_count"));
					}
					if(users.get("tuikuan_count") != null){
						u.tuikuan_count = Tools.obj2String(users
								.get("tuikuan_count"));
					}
					if (!TextUtils.isEmpty(Tools.obj2String(users
							.get("username")))) {
						u.must_info_flag = Tools.obj2String(users
								.get("must_info_flag"));
						this.userInfoFlag = Tools.obj2String(users
								.get("must_info_flag"));
					}

					if (users.get("username") != null) {
						String nickName = Tools.obj2String(users.get("username"));
						if (nickName != null && !nickName.equals("0")) {
							u.nick = nickName;
						} else {
							u.nick = "";
						}
					} else {
						u.nick = "";
					}
					u.birthday = Tools.obj2String(users.get("birthday"));
					u.email = Tools.obj2String(users.get("email"));
					u.sex = Tools.obj2String(users.get("sex"));
					u.session = Tools.obj2String(users.get("session_id"));
					u.Save(this);
				}
				if (users != null) {
					ImageLoader.getInstance().displayImage(
							"http://mall.example/" + users.get("img"),
							this.mHeaderImageView);
				}
				bingMyinfo();

				// After binding, the header image is set to the default picked by the newly saved
				// sex.
				if ("1".equals(UserMode.getEntity(this).sex)) {
					((ImageView) ThinkUI.findViewById(this,
							R.id.user_header_imageview))
							.setImageResource(R.drawable.female_defalut_header);
				} else {
					((ImageView) ThinkUI.findViewById(this,
							R.id.user_header_imageview))
							.setImageResource(R.drawable.male_defalut_header);
				}
			}
		}
	}

	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// For example, a first press at t shows the hint. A second press at t+1500 ms exits,
			// while one at t+2500 ms shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Tools.showMsg(this, getString(R.string.exit_app_toast_hint));
				mExitTime = System.currentTimeMillis();
			} else {
				// Exit posts ExitEvent, stores "start_key" as "1", finishes this activity, then
				// ends the whole process.
				ThinkEventBus.getDefault().post(new ExitEvent());
				ThinkSharedDataHelp.saveString(this, "start_key", "1");
				this.finish();
				System.exit(0);
			}
			break;

		default:
			// Other keys go to the default handling; the back key is always reported as consumed.
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

}
