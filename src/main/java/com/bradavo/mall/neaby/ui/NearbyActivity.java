/*
 * Shows a paged merchant list under a rotating ad header. The list is filtered either by a chosen
 * area and community or by the device's current position, and a kind filter is picked from a popup
 * under the title. initView picks the starting community from the logged-in user's profile or from
 * saved preferences, requests the ads and sets the list URL. After that, onActivityResult and the
 * kind popup rebuild the URL, and the nearby tab takes a location fix and queries by coordinates.
 * Ad and kind responses reach mDataHandler as message codes 1 and 2004, while list pages arrive
 * through onDateCallBack, which rewrites each row before display.
 */
package com.bradavo.mall.neaby.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.bradavo.mall.base.ListBaseActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.neaby.ui.adapter.PopupWindowAdapter;
import com.bradavo.mall.ui.MallUILApplication;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.AdWidget;
import com.bradavo.mall.widget.UiHelper;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.net.ThinkAnalyze;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The title bar views, mListView, mPage, mThinkAdapter, mLoadingPB and setListURL used below all
 * come from ListBaseActivity.
 */
public class NearbyActivity extends ListBaseActivity implements View.OnClickListener {
	private MallUILApplication mContext;
	/**
	 * 分类弹窗的锚点视图
	 */
	private View mView;
	/**
	 * Stays null until the first nearby request, when initGPS takes the application's shared
	 * client; onDestroy stops it if it is still running.
	 */
	private LocationClient mLocationClient;
	/**
	 * These are the two values of mCurrentFlag, and a kind change in the popup switches on them to
	 * reload by community or to locate again.
	 */
	public static final int NEARBY_CHOICE_COMMUNITY = 0;
	public static final int NEARBY_LOCATION = 1;
	private View mLeftView;
	private TextView tv1;
	private ImageView iv1;
	private TextView tv2;
	private ImageView iv2;
	private AdWidget aw;
	/**
	 * Holds the raw ad rows from the recommend response, and ad clicks index into it modulo its
	 * size.
	 */
	private List<Map> mAdList;
	/**
	 * Set to "yes" once the community picker returns a choice; it is then passed back to the
	 * picker and stops onActivityResult from falling back to the saved personal community.
	 */
	private String mIsClik;
	private View view;
	/**
	 * 记录当前列表种类
	 */
	private int mCurrentFlag;
	private List<Map> mAdapterList;
	private ListView mKindListView;
	/**
	 * When present it holds areaid, shequid and name; null means no community, and the list
	 * request then sends "0" for both ids.
	 */
	private Map mChoiceMap;// 从选择社区过来的json
	/**
	 * "0" matches the "全部" row that the kind response gets at its top.
	 */
	private String mKind = "0";// 当前选择种类
	private PopupWindow mPopupWindow;
	private Dialog mLocationDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (MallUILApplication) getApplication();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	private void initView() {
		mArrowImageView.setVisibility(View.VISIBLE);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		titleTextView.setText(getString(R.string.neaby_title));
		titleTextView.setOnClickListener(this);
		// The right icon is hidden here but still gets its image and listener, so showing it later
		// needs no further setup.
		rightImageView.setVisibility(View.GONE);
		rightImageView.setImageResource(R.drawable.category_selector);
		rightImageView.setOnClickListener(this);
		LinearLayout root_view = (LinearLayout) findViewById(R.id.root_view);
		view = getLayoutInflater().inflate(R.layout.view_nearby_navi, null);
		tv1 = (TextView) view.findViewById(R.id.nearby_choice_community_textview);
		tv1.setOnClickListener(this);
		mLeftView = view.findViewById(R.id.choice_rl);
		mLeftView.setOnClickListener(this);
		tv1.setTextColor(getResources().getColor(R.color.stress_text_color));
		iv1 = (ImageView) view.findViewById(R.id.choice_communicaty_iv);
		iv1.setImageResource(R.color.stress_text_color);
		tv2 = (TextView) view.findViewById(R.id.nearby_textview);
		tv2.setOnClickListener(this);
		iv2 = (ImageView) view.findViewById(R.id.nearby_iv);

		// Index 1 puts the navigation bar just after the root's first child.
		root_view.addView(view, 1);
		View view1 = getLayoutInflater().inflate(R.layout.view_ad, null);
		aw = (AdWidget) view1.findViewById(R.id.ad);
		aw.InitView(1);
		aw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdList != null && mAdList.size() > 0) {
					// The modulo maps the widget's position back into the ad list; for example,
					// with 3 ads, position 7 opens ad 1.
					int index = position % mAdList.size();
					if (mAdList.get(index).get("oid") != null) {
						Intent intent = new Intent(NearbyActivity.this, NearbyDetailActivity.class);
						intent.putExtra("id", mAdList.get(index).get("oid").toString());
						startActivity(intent);
					}
				}
			}
		});
		// The header is added before setAdapter is called below, which older Android versions
		// require for ListView headers.
		mListView.mListView.addHeaderView(view1);
		/**
		 * 判断是否登入用户，获取确定的小区，种类，店家
		 */
		ThinkAnalyze.AnalyzeResult(ThinkJsonU.ClassToJSon(UserMode.getEntity(this)));
		// A logged-in user whose profile area is not "0" gets a choice built from the profile,
		// with the community name preferred over the area name. It is saved as "person_nearby" so
		// onActivityResult can fall back to it. Every other case reads the "nearby" preference.
		if (UserMode.getEntity(NearbyActivity.this).UserLogin()) {
			Map map = ThinkAnalyze.AnalyzeResult(ThinkJsonU.ClassToJSon(UserMode.getEntity(NearbyActivity.this)));
			if (map != null && map.size() > 0 && !map.get("areaid").equals("0")) {
				Map itemMap = new HashMap();
				itemMap.put("areaid", map.get("areaid"));
				itemMap.put("shequid", map.get("shequid"));
				if (map.get("shequname") != null && !map.get("shequname").equals("")) {
					itemMap.put("name", map.get("shequname"));
				} else {
					itemMap.put("name", map.get("areaname"));
				}
				mChoiceMap = itemMap;
				String json = ThinkJsonU.MapToJSON(mChoiceMap);
				Map jsonMap = new HashMap();
				jsonMap.put("person_nearby", json);
				ThinkSharedDataHelp.saveData(NearbyActivity.this, "person_nearby", jsonMap);
			} else {
				Map jsonMap = ThinkSharedDataHelp.getData(NearbyActivity.this, "nearby", new String[] { "nearby" });
				String string = (String) jsonMap.get("nearby");
				mChoiceMap = ThinkAnalyze.AnalyzeResult(string);
			}
		} else {
			Map jsonMap = ThinkSharedDataHelp.getData(NearbyActivity.this, "nearby", new String[] { "nearby" });
			String string = (String) jsonMap.get("nearby");
			mChoiceMap = ThinkAnalyze.AnalyzeResult(string);
		}
		mThinkAdapter = new ThinkAdapter(this, R.layout.item_nearby, ImageLoader.getInstance(),
				Config.IMAGE_OPTIONS_ROUNDED);
		// With no choice the left tab shows "全部小区".
		tv1.setText(mChoiceMap != null ? mChoiceMap.get("name").toString() : "全部小区");
		getRecommendData();
		setListUrl(mChoiceMap != null ? mChoiceMap.get("areaid").toString() : "0", mKind,
				mChoiceMap != null ? mChoiceMap.get("shequid").toString() : "0");
		mListView.setAdapter(mThinkAdapter);
		// Rows open the detail screen through onItemListener, and the second listener does
		// nothing.
		setOnClick(onItemListener, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_left_imageview:
				finish();
				break;
			case R.id.title_bar_center_textview:
				// The anchor is kept because the popup only opens later, from mDataHandler, once
				// the kind list arrives.
				mView = v;
				getKindData();
				break;
			case R.id.choice_rl:
				Intent intent = new Intent(NearbyActivity.this, CommunityChoiceActivity.class);
				intent.putExtra("click", mIsClik);
				// Request code 2 is sent, but onActivityResult does not check the request code.
				startActivityForResult(intent, 2);
				break;
			case R.id.nearby_textview:
				mCurrentFlag = NEARBY_LOCATION;
				rightImageView.setVisibility(View.INVISIBLE);
				tv2.setTextColor(getResources().getColor(R.color.stress_text_color));
				iv2.setImageResource(R.color.stress_text_color);
				tv1.setTextColor(getResources().getColor(R.color.list_title_color));
				iv1.setImageResource(R.color.gray_bg);
				// Paging restarts at 1 for each new query; the same reset happens in the popup and
				// in onActivityResult.
				mPage = 1;
				dingwei();
				break;
			default:
				break;
		}
	}

	/**
	 * 提示打开gps
	 */
	private void showLocationDialog() {
		// Answering yes calls Config.openGPS. The dialog is kept in a field so that onDestroy can
		// dismiss it.
		mLocationDialog = UiHelper.showQuestionDialog_ex(this, "定位提示", "要去打开GPS或GPRS吗?", new UiHelper.OnClickYesListener() {
			@Override
			public void onClickYes() {
				Config.openGPS(NearbyActivity.this);
			}
		}, null);
	}

	/**
	 * Makes sure the client exists and is started, then asks for a fix. One second later it
	 * queries with whatever MallUILApplication.X and Y hold at that moment, so an earlier position
	 * is used if the new fix has not landed, and then it stops the client.
	 */
	private void dingwei() {
		if (mLocationClient == null) {
			initGPS();
		}
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			ThinkLog.d("LocSDK3", "locClient is null or not started");
		}
		// iv1 is only used to post the delayed task onto the UI thread.
		iv1.postDelayed(new Runnable() {
			@Override
			public void run() {
				getLocationData(MallUILApplication.X, MallUILApplication.Y, mKind);
				if (mLocationClient.isStarted()) {
					mLocationClient.stop();
				}
			}
		}, 1000);
	}

	private void showPopupWindow(View v) {
		// The popup is built once, at half the screen width, and reused on later opens.
		if (mPopupWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.view_nearby_popup_content, null);
			mKindListView = (ListView) view.findViewById(R.id.popup_listview);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			mPopupWindow = new PopupWindow(view, width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A background drawable plus focus lets a touch outside the popup, or the back key,
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		// The x offset centres the popup under the title. For example, with a 1080 screen the
		// popup is 540 wide, and a 200-wide title gives -(270 - 100) = -170. The y offset is half
		// the gap between the bar height and the title height.
		mPopupWindow.showAsDropDown(v, -(mPopupWindow.getWidth() / 2 - titleTextView.getWidth() / 2),
				(mTitleBarView.getHeight() - titleTextView.getHeight()) / 2);
		// The listener is set again on every show and always reads the current adapter.
		mKindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mKindListView != null && mKindListView.getAdapter() != null) {
					mPage = 1;
					Map itemMap = (Map) mKindListView.getAdapter().getItem(position);
					titleTextView.setText(itemMap.get("name").toString());
					// The "0" row means all kinds, so the title goes back to the default text.
					if ("0".equals(itemMap.get("id").toString())) {
						titleTextView.setText(mContext.getString(R.string.neaby_title));
					}
					mKind = itemMap.get("id").toString();
					// The new kind reloads whichever mode is active.
					switch (mCurrentFlag) {
						case NEARBY_CHOICE_COMMUNITY:
							setListUrl(mChoiceMap != null ? mChoiceMap.get("areaid").toString() : "0", mKind,
									mChoiceMap != null ? mChoiceMap.get("shequid").toString() : "0");
							break;
						case NEARBY_LOCATION:
							dingwei();
							break;
					}
					mPopupWindow.dismiss();
				}
			}
		});
	}

	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map itemMap = (Map) parent.getAdapter().getItem(position);
			Intent intent = new Intent(NearbyActivity.this, NearbyDetailActivity.class);
			intent.putExtra("id", itemMap.get("id").toString());
			startActivity(intent);
		}
	};

	@Override
	public void onDateCallBack(Object t) {
		if (t != null) {
			mAdapterList = (List<Map>) ((Map) t).get("list");
			/** 补全图片地址，设置优惠信息显示 */
			if (!Tools.listIsEmpty(mAdapterList)) {
				for (Map map : mAdapterList) {
					if (map.get("img") != null && !map.get("img").equals("")) {
						// Non-empty image paths get the image host prepended, and empty or missing
						// ones are left alone.
						map.put("img", "http://m.mall.example" + map.get("img"));
					}
					// This is the key name that ThinkAdapter reads for the visibility of the "yh"
					// view. isyh "2" shows the yh text, otherwise iszk "2" copies zk into yh, and
					// otherwise yh becomes a blank and the view is hidden.
					String istype = ThinkAdapter.getStyle("yh", "setVisibility");
					if (map.get("isyh") != null && map.get("isyh").toString().equals("2")) {
						if (map.get("yh") != null && !map.get("yh").equals("")) {
							map.put("yh", map.get("yh").toString().trim());
							map.put(istype, View.VISIBLE);
						} else {
							map.put(istype, View.INVISIBLE);
						}
					} else if (map.get("iszk") != null && map.get("iszk").toString().equals("2")) {
						if (map.get("zk") != null && !map.get("zk").equals("")) {
							map.put("yh", map.get("zk").toString().trim());
							map.put(istype, View.VISIBLE);
						} else {
							map.put(istype, View.INVISIBLE);
						}
					} else {
						map.put("yh", " ");
						map.put(istype, View.INVISIBLE);
					}
				}
			}
			freshListView(mAdapterList);
		} else {
			showNetErrorMsg();
		}
	}

	private Handler mDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any reply hides the loading bar, whatever its code.
			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}
			switch (msg.what) {
				case 1:
					if (msg.obj != null) {
						Map lm = (Map) msg.obj;
						if (lm.get("list") != null) {
							mAdList = (List<Map>) lm.get("list");
							List<Map<String, Object>> adList = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < mAdList.size(); i++) {
								Map map = new HashMap();
								// Each ad path is prefixed with the server host under the key
								// "url", which is the key aw.setData is told to read.
								map.put("url", "http://d.mall.example/" + mAdList.get(i).get("path"));
								adList.add(map);
							}
							aw.setData(adList, "url");
						}
					}
					break;
				case 2004:
					if (msg.obj != null) {
						Map lm = (Map) msg.obj;
						if (lm.get("list") != null) {
							List<Map> kindList = (List<Map>) lm.get("list");
							Map map = new HashMap();
							map.put("id", "0");
							map.put("name", "全部");
							// The response list itself is modified, with the "全部" row added at the
							// top.
							kindList.add(0, map);
							PopupWindowAdapter adapter = new PopupWindowAdapter(kindList);
							// The popup must be shown before the adapter is set, because
							// mKindListView is created in showPopupWindow on its first call.
							showPopupWindow(mView);
							mKindListView.setAdapter(adapter);
						}
					}
					break;
			}
		}
	};

	/**
	 * 设置适配器数据的url
	 * 
	 * @param areaid
	 * @param chiceKind
	 * @param shequid
	 */
	private void setListUrl(String areaid, String chiceKind, String shequid) {
		if (mLoadingPB != null) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map map = new HashMap<String, String>();
		map.put("c", "merchant");
		map.put("m", "mobile");
		map.put("areaid", areaid);
		map.put("a", "merchants");
		map.put("merchantlx", chiceKind);
		map.put("shequid", shequid);
		map.put("platform", "android");
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null
				&& !UserMode.getEntity(this).equals("")) {
			map.put("uid", UserMode.getEntity(this).uid);
		} else {
			map.put("uid", "-1");
		}
		setListURL("http://d.mall.example/index.php", map, 2, "p");
	}

	/**
	 * Builds the coordinate query in the same way, turning x and y into strings by concatenation
	 * and sending a fixed "rad" of 2500.
	 */
	private void getLocationData(double x, double y, String chiceKind) {
		if (mLoadingPB != null) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map map = new HashMap<String, String>();
		map.put("c", "merchant");
		map.put("m", "mobile");
		map.put("x", x + "");
		map.put("a", "merchantsfj");
		map.put("merchantlx", chiceKind);
		map.put("y", y + "");
		map.put("rad", "2500");
		map.put("platform", "android");
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null
				&& !UserMode.getEntity(this).equals("")) {
			map.put("uid", UserMode.getEntity(this).uid);
		} else {
			map.put("uid", "-1");
		}
		setListURL("http://d.mall.example/index.php", map, 2, "p");
	}

	/**
	 * 获取推荐广告数据
	 */
	private void getRecommendData() {
		Map map = new HashMap<String, String>();
		map.put("c", "index");
		map.put("m", "mobile");
		map.put("a", "tj");
		map.put("otype", "11");
		map.put("platform", "android");
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null
				&& !UserMode.getEntity(this).equals("")) {
			map.put("uid", UserMode.getEntity(this).uid);
		} else {
			map.put("uid", "-1");
		}
		ThinkHttRunnable hptr = new ThinkHttRunnable("http://d.mall.example/index.php", map, 1, 2);
		hptr.exec(mDataHandler, 1);
	}

	/**
	 * 获取分类数据
	 */
	private void getKindData() {
		if (mLoadingPB != null) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map map = new HashMap<String, String>();
		map.put("c", "merchant");
		map.put("m", "mobile");
		map.put("a", "lx");
		map.put("platform", "android");
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null
				&& !UserMode.getEntity(this).equals("")) {
			map.put("uid", UserMode.getEntity(this).uid);
		} else {
			map.put("uid", "-1");
		}
		ThinkHttRunnable hptr = new ThinkHttRunnable("http://d.mall.example/index.php", map, 1, 2);
		hptr.exec(mDataHandler, 2004);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPage = 1;
		if (data != null && data.getStringExtra("isClick") != null && data.getStringExtra("isClick").equals("yes")) {
			Map jsonMap = ThinkSharedDataHelp.getData(NearbyActivity.this, "nearby", new String[] { "nearby" });
			String string = (String) jsonMap.get("nearby");
			mChoiceMap = ThinkAnalyze.AnalyzeResult(string);
			mIsClik = "yes";
		} else {
			if (mIsClik == null || !mIsClik.equals("yes")) {
				if (UserMode.getEntity(NearbyActivity.this).UserLogin()) {
					Map jsonMap = ThinkSharedDataHelp.getData(NearbyActivity.this, "person_nearby",
							new String[] { "person_nearby" });
					String string = (String) jsonMap.get("person_nearby");
					mChoiceMap = ThinkAnalyze.AnalyzeResult(string);
				}
			}
		}
		if (mChoiceMap != null) {
			mCurrentFlag = NEARBY_CHOICE_COMMUNITY;
			tv1.setTextColor(getResources().getColor(R.color.stress_text_color));
			iv1.setImageResource(R.color.stress_text_color);
			tv2.setTextColor(getResources().getColor(R.color.list_title_color));
			iv2.setImageResource(R.color.gray_bg);
			tv1.setText(mChoiceMap.get("name").toString());
			setListUrl(mChoiceMap.get("areaid").toString(), mKind, mChoiceMap.get("shequid").toString());
		}
	}

	/**
	 * Uses the application's shared client and listener, so the location result lands in
	 * application state instead of in this activity.
	 */
	private void initGPS() {
		mLocationClient = mContext.mLocationClient;
		mLocationClient.registerLocationListener(mContext.mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.disableCache(true);// 禁止启用缓存定位
		option.setPriority(1);// 定位优先级
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onDestroy() {
		// The ad widget is released first. An open GPS dialog is dismissed so its window is not
		// left attached, and a running location client is stopped.
		aw.onDestroy();
		super.onDestroy();
		if (mLocationDialog != null) {
			if (mLocationDialog.isShowing()) {
				mLocationDialog.dismiss();
			}
			mLocationDialog = null;
		}
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
	}
}
