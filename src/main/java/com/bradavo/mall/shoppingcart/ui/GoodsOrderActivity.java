/*
 * Shows an order confirmation screen for goods bought together or singly, submits the orders and
 * starts payment. constructAdapterList splits the goods into order groups, and an
 * ExpandableListView shows each group with one extra row holding a delivery spinner, a postage
 * label and a note field. Many maps keyed by group index share the per-group state. Selecting a
 * spinner item runs countPrice, which fills the postage and total maps and then calls
 * integral2Money to price either a voucher or a points discount. The buy button builds one JSON
 * map per group and posts it; the reply handler then starts Alipay, WeChat Pay or a plain success
 * message, depending on the chosen pay type.
 */
package com.bradavo.mall.shoppingcart.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.alipay.AliPayHelp;
import com.bradavo.mall.alipay.Result;
import com.bradavo.mall.alipay.UppayHelp;
import com.bradavo.mall.alipay.WeiXinPayHelp;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.config.ServiceAPI;
import com.bradavo.mall.coupon.ui.CouponChoiceActivity;
import com.bradavo.mall.model.AddresInfo;
import com.bradavo.mall.model.DeliveryMethod;
import com.bradavo.mall.model.Goods;
import com.bradavo.mall.model.PublicObject;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.AddressActvity;
import com.bradavo.mall.net.NoticeServices;
import com.bradavo.mall.pub.ui.LoginActivity;
import com.bradavo.mall.ui.HomeActivity;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.AlipayWidget;
import com.bradavo.mall.widget.UiHelper;
import com.bradavo.mall.widget.WarningWidget;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.unit.ThinkUI;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Handles clicks for both the buy button and the title bar back image through the shared onClick
 * switch.
 */
@SuppressLint("NewApi")
public class GoodsOrderActivity extends ThinkBaseActivity implements
		OnClickListener {

	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	@ThinkBindingView(id = R.id.title_warning)
	private WarningWidget mWarning;
	@ThinkBindingView(id = R.id.expandableListview)
	private ExpandableListView mListView;
	@ThinkBindingView(id = R.id.buy_button)
	private Button mBuyButton;
	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;

	private Context mContext;
	private View footerView;
	private TextView mScoreTextView;
	private TextView mMoneyTextView;
	private TextView mCouponTextView;
	private ToggleButton mNoOffTB;
	private ToggleButton mCouponTB;
	private LinearLayout mCouponLayout;
	private EditText mBackEditText;
	/**
	 * Holds either the single Goods passed in the "goods" extra or the shared cart list in
	 * ShoppingCartActivity.mShoppingList.
	 */
	private List<Goods> mGetGoodsList = null;
	private DecimalFormat mDeciamlFormat;
	private DecimalFormat m2DecimalFormat;// 保留两位小数点
	private int mIntegral;
	private AddresInfo mAddressInfo;
	/**
	 * Maps a group index to its delivery type: 1 for in-store pickup, 2 for free delivery, 3 for
	 * same-city express. constructAdapterList sets the default and the spinner listener changes
	 * it.
	 */
	private HashMap<Integer, Integer> mDeliveryMethod;
	/**
	 * Each inner list is one order group, and each is created holding one goods, so get(0) is
	 * always valid. The index into this list is the key used by every per-group map below.
	 */
	private List<List<Goods>> mGroupedList;
	/**
	 * Group index to the postage counted in totals. It is forced to 0 for groups that reach the
	 * activity threshold, and countItemPrice resets every entry to 0.
	 */
	private HashMap<Integer, Double> mPostageMap;
	/**
	 * Group index to the note text the user typed, saved on each edit so it survives row
	 * rebinding.
	 */
	private HashMap<Integer, String> mBackContentMap;
	/**
	 * Group index to whether the group's goods total reaches the activity threshold. A true value
	 * removes postage from that group's total.
	 */
	private HashMap<Integer, Boolean> misAttachActicityMap;
	/**
	 * Group index to the last selected spinner position, restored when the row is rebuilt.
	 */
	private HashMap<Integer, Integer> mSpinnerMap;
	/**
	 * After countPrice this holds goods plus postage, or goods only for activity groups.
	 * countItemPrice overwrites it with goods-only totals.
	 */
	private HashMap<Integer, Double> mItemAllMoneyMap;// 记录每组订单的金额
	/**
	 * Goods-only totals, used by getChildView for the activity threshold check.
	 */
	private HashMap<Integer, Double> mItemAllMoneyMapActivity;//记录Key值对应的所有商品的价格
	private RelativeLayout mJifenLayout;
	/**
	 * Keyed by rank in the descending sort done in integral2Money, not by group index. Each value
	 * maps the group index to the voucher amount applied to that group.
	 */
	LinkedHashMap<Integer, Map<Integer, Double>> mItemCouponUseMoney = new LinkedHashMap<Integer, Map<Integer, Double>>();
	private OrderGroupAdapter mOrderGroupAdapter;
	/**
	 * Index of the group with the highest total. In points mode only this group carries the points
	 * discount in constructJson.
	 */
	private Integer tallestKey;
	/**
	 * Scratch maximum for integral2Money. It is reset to 0 at the end of each pass so the next
	 * search starts fresh.
	 */
	private double tallestPrice;
	/**
	 * Money value of the points applied. It is set to 0 when the points toggle is off.
	 */
	private double mSocre2Money;
	/**
	 * Goods of every group plus every entry of mPostageMap, set by countPrice.
	 */
	private double mAllPrice;
	private AlipayWidget mAlipayType;
	/**
	 * Voucher-mode amount to pay, summed in integral2Money and sent to Alipay when the voucher
	 * toggle is checked.
	 */
	private double payPrice = 0;
	/**
	 * Entries of mItemAllMoneyMap sorted by value, largest first. constructJson reads it in
	 * voucher mode.
	 */
	private List<Map.Entry<Integer, Double>> mItemAllMoneyMapSort;

	/**
	 * Read from mAlipayType on buy. The reply handler treats 2 as Alipay, 4 as WeChat Pay and 1 as
	 * an order that needs no online payment.
	 */
	private int type;// 支付方式

	ProgressDialog mProgressDialog;

	/**
	 * Taken from the "key" extra. A non-empty value marks the order as recommended and is sent as
	 * sceneno.
	 */
	String mScene = "";// 情景分销参数

	/**
	 * Set from the "tn" field of a 3015 reply and passed to UppayHelp.UppayResult when an activity
	 * result comes back.
	 */
	private String tn = "";

	private TextView mActivityTextView;
	/**
	 * Comma-joined order numbers from the server. They are reported back with the payment result.
	 */
	private String ordernums = "";
	/**
	 * Set to 1 by an address-screen result so the following onResume skips reloading the saved
	 * address.
	 */
	private int mActivityResultFlag;
	/**
	 * True when some group is set to pickup while its community differs from the delivery address.
	 * It triggers the confirmation dialog on buy.
	 */
	private boolean isIdentical;
	/**
	 * Makes getChildView paint mismatching goods rows red after a multi-group mismatch warning.
	 */
	private boolean isShowRed;

	private double couponMoney = 0;// 代金券对应金额
	private String couponCode = "";// 优惠码号

	private float activityInfoMoney = 0;// 活动信息要求金额
	private RadioGroup mRg;
	private String activityInfoName = "";// 活动信息名
	private ArrayList<PublicObject> couponData;

	/**
	 * Requests activity info, builds the views and the groups, then loads the saved address into
	 * the header.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goods_order);
		super.onCreate(savedInstanceState);

		mContext = this;
		getActivityInfo_2();
		initView();
		mScene = getIntent().getStringExtra("key");

		initAddressInfo();
	}

	@Override
	protected void onResume() {
		// Skips the reload once after the address screen returns, because editAddress has already
		// filled mAddressInfo from the result.
		super.onResume();

		if (mActivityResultFlag == 0) {// 从地址选择页面返回，不刷新
			initAddressInfo();
			if (mOrderGroupAdapter != null) {
				mOrderGroupAdapter.notifyDataSetChanged();
			}
		}
		mActivityResultFlag = 0;

		UserMode uesr = UserMode.getEntity(this);
		// Asks the server for the current points balance. The 4000 reply updates UserMode and
		// reruns integral2Money.
		ServiceAPI.getJifenNow(this, uesr.uid, mHandler, 4000);

		StatService.onResume(this);

		// A WeChat payment result is left in shared data under "weixinpay". It is cleared before
		// reporting so each result is sent to the server only once, with status 1 for "success"
		// and 2 for anything else.
		String weixinRes = ThinkSharedDataHelp.getString(this, "weixinpay"); // 读取微信支付的结果
		if (!TextUtils.isEmpty(weixinRes)) {
			ThinkSharedDataHelp.saveString(mContext, "weixinpay", "");
			String resultStatus = "2";
			if (weixinRes.equals("success")) {
				resultStatus = "1";
			}
			Config.feedbackServer(mHandler, ordernums, resultStatus);
		}
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	private void initView() {
		tallestKey = 0;
		// Both formats use US symbols so the output always has a dot decimal and can be parsed
		// back with Double.parseDouble. This one rounds down (FLOOR) and is used for points caps;
		// m2DecimalFormat keeps the default half-even rounding.
		mDeciamlFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		mDeciamlFormat.setRoundingMode(RoundingMode.FLOOR);
		m2DecimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		mBackContentMap = new HashMap<Integer, String>();
		mSpinnerMap = new HashMap<Integer, Integer>();
		mItemAllMoneyMap = new HashMap<Integer, Double>();
		mItemAllMoneyMapActivity = new HashMap<Integer, Double>();
		misAttachActicityMap = new HashMap<Integer, Boolean>();
		mDeliveryMethod = new HashMap<Integer, Integer>();
		mPostageMap = new HashMap<Integer, Double>();

		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setText(getString(R.string.shopping_cart_goods_order_title));

		// The list header shows the delivery address. Tapping it opens the address chooser with
		// request code 1 if logged in, otherwise the login screen.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.view_choice_address, null);
		headerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserMode uesr = UserMode.getEntity(v.getContext());
				if (uesr.UserLogin()) {
					isShowRed = false;
					Intent intent = new Intent(v.getContext(),
							AddressActvity.class);
					intent.putExtra("news_key", "news");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(v.getContext(),
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		mListView.addHeaderView(headerView);

		footerView = LayoutInflater.from(this).inflate(
				R.layout.view_order_footer, null);
		mScoreTextView = (TextView) footerView
				.findViewById(R.id.score_textview);
		mMoneyTextView = (TextView) footerView
				.findViewById(R.id.money_textview);
		mCouponTextView = (TextView) footerView
				.findViewById(R.id.order_footer_coupon_text);
		mNoOffTB = (ToggleButton) footerView
				.findViewById(R.id.no_off_togglebutton);
		mCouponTB = (ToggleButton) footerView
				.findViewById(R.id.order_footer_coupon_togglebutton);
		mCouponLayout = (LinearLayout) footerView
				.findViewById(R.id.order_footer_coupon_layout);
		mJifenLayout = (RelativeLayout) footerView
				.findViewById(R.id.order_footer_jifen_layout);
		mAlipayType = (AlipayWidget) footerView
				.findViewById(R.id.alipay_widget);
		mAlipayType.setAlipayType(Config.getAlipayType());

		// The two toggles exclude each other: checking one unchecks the other, while both may be
		// off. Rebinding the rows reruns setSpinnerAdapter, whose selection callback recomputes
		// prices in the mode now selected.
		mNoOffTB.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean ischeck) {
				if (ischeck) {
					mCouponTB.setChecked(false);
				}
				if (null != mListView) {
					mListView.clearFocus();
				}
				if (null != mBackEditText) {
					mBackEditText.clearFocus();
				}
				mOrderGroupAdapter.notifyDataSetChanged();
			}
		});

		mCouponTB.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean ischeck) {
				if (ischeck) {
					mNoOffTB.setChecked(false);
				}
				if (null != mListView) {
					mListView.clearFocus();
				}
				if (null != mBackEditText) {
					mBackEditText.clearFocus();
				}
				mOrderGroupAdapter.notifyDataSetChanged();
			}
		});

		// Opening the voucher chooser switches to voucher mode first. The chosen voucher comes
		// back with request code 2.
		mCouponLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mCouponTB.isChecked()) {
					mCouponTB.setChecked(true);
					mNoOffTB.setChecked(false);
				}
				Intent intent = new Intent(GoodsOrderActivity.this,
						CouponChoiceActivity.class);
				startActivityForResult(intent, 2);

			}
		});

		mListView.addFooterView(footerView);
		mListView.setGroupIndicator(null);

		// 接收活动信息
		activityInfoMoney = getIntent().getFloatExtra("activityInfoMoney", 0);
		activityInfoName = getIntent().getStringExtra("activityInfoName");

		constructAdapterList();
		// Goods bought with points hide both the voucher and the points sections.
		if ("1".equals(getIntent().getStringExtra("integralgoods"))) {
			mCouponLayout.setVisibility(View.GONE);
			mJifenLayout.setVisibility(View.GONE);
		}
		// Runs with the default delivery methods from constructAdapterList, before any spinner
		// selection.
		showPayHDFK();  //显示货到付款
		
		countItemPriceActivity();  //统计Key值对应的商品总金额，和相应活动的比较

		// Seeds zero postage and the goods-only total for each group and decides its activity
		// flag. Example: price 12.5 with amount "2" gives 25; with activityInfoMoney 20 the group
		// is flagged true.
		for (int i = 0; i < mGroupedList.size(); i++) {
			mPostageMap.put(i, 0d);

			 double amount = 0;
			 for (int j = 0; j < mGroupedList.get(i).size(); j++) {
				 amount += mGroupedList.get(i).get(j).getPrice() *
				 Integer.parseInt(mGroupedList.get(i).get(j).getAmount());
			 }
			 // A group qualifies if a non-zero threshold came in the intent, or if activity info
			 // has arrived and the total reaches its lines value.
			 if ((activityInfoMoney != 0 && amount >= activityInfoMoney) ||
						(this.getCouponData() != null && this.getCouponData().size()>0 &&
						amount >= Double.valueOf(this.getCouponData().get(0).getLines()))) {
			 misAttachActicityMap.put(i, true);
			 } else {
			 misAttachActicityMap.put(i, false);
			 }
			 mItemAllMoneyMap.put(i, amount);
		}

		mOrderGroupAdapter = new OrderGroupAdapter();
		mListView.setAdapter(mOrderGroupAdapter);
		mListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Returning false leaves child clicks to the default handling.
				return false;
			}
		});

		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwards touches so onTouchEvent can hide the keyboard. Returning false keeps
				// normal list scrolling.
				GoodsOrderActivity.this.onTouchEvent(event);
				return false;
			}
		});

		mListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int position, long id) {
				// Consuming group clicks stops the user from collapsing a group.
				return true;
			}
		});

		// Every group is expanded so the goods rows and the delivery row are always shown.
		for (int i = 0; i < mOrderGroupAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}

		this.mBuyButton.setOnClickListener(this);
	}

	/**
	 * 统计Key值对应的商品总价格
	 */
	private void countItemPriceActivity()
	{
		// Recomputes goods-only totals, price times amount, for the activity check.
		// Integer.parseInt throws if an amount string is not a whole number.
		for (int i = 0; i < mGroupedList.size(); i++) {
			double amount = 0;
			for (int j = 0; j < mGroupedList.get(i).size(); j++) {
				amount += mGroupedList.get(i).get(j).getPrice() *
				Integer.parseInt(mGroupedList.get(i).get(j).getAmount());
			}
			mItemAllMoneyMapActivity.put(i, amount);
		}
	}
	/**
	 * initialize the address information from the local memory.
	 */
	private void initAddressInfo() {

		// Reads the address saved as JSON under "address_key"/"address". Nothing changes when the
		// user is logged out or nothing is saved, so mAddressInfo keeps any earlier value.
		if (UserMode.getEntity(this).UserLogin()) {
			String objectString = (String) ThinkSharedDataHelp.getData(this,
					"address_key",
					new String[] { "address" }).get(
					"address");
			if (objectString != null && !objectString.equals("")) {
				mAddressInfo = new AddresInfo();
				Boolean isSuccess = (Boolean) ThinkJsonU.JsonToObject(
						objectString, mAddressInfo);
				// A parsed address without an id is reported as a failed address request and the
				// header is left as it was.
				if (isSuccess) {
					if (mAddressInfo.getId() != null
							&& !mAddressInfo.getId().equals("")) {
						((TextView) ThinkUI.findViewById(this,
								R.id.choice_address_consignee_suffix_textview))
								.setText(mAddressInfo.getName());
						((TextView) ThinkUI.findViewById(this,
								R.id.choice_address_tel_textview))
								.setText(mAddressInfo.getTele());
						((TextView) ThinkUI
								.findViewById(
										this,
										R.id.choice_address_elivery_address_suffix_textview))
								.setText(mAddressInfo.getArea()
										+ "-"
										+ mAddressInfo.getJiedao()
										+ mAddressInfo.getShequ()
										+ mAddressInfo.getAddrs());
					} else {
						Tools.showMsg(this, "请求地址失败");
					}
				}
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_button: {
			// The pay type is read at tap time, so changing the widget after a failed submit takes
			// effect on the next tap.
			type = mAlipayType.getType();
			if (UserMode.getEntity(this).UserLogin()) {
				// An order needs a logged-in user and an address with an id. Otherwise the user is
				// sent to login or asked to add a consignee.
				if (mAddressInfo != null && mAddressInfo.getId() != null) {
					// The JSON is built before the mismatch check so the dialog's confirm button
					// can submit exactly this payload.
					String resultJson = constructJson();
					if (isIdentical) {
						String hint = "";
						String leftString = "";
						String rightString = "";
						int flag = 0;
						// With one group the dialog names the shop and both addresses, and its
						// left button (flag 0) goes back home. With several groups the mismatching
						// rows turn red and the left button (flag 1) only leads back to check the
						// order.
						if (mGroupedList.size() == 1) {
							Goods goods = mGroupedList.get(0).get(0);
							hint = "\r\n您购买的商品来自社区店:"
									+ goods.getCommunityName() + "\r\n自提地址为:"
									+ goods.getBusinessAddress()
									+ "\r\n收货地址为:"
									+ ((TextView) ThinkUI
											.findViewById(
													this,
													R.id.choice_address_elivery_address_suffix_textview))
											.getText() + "\r\n\r\n两个地址不一致\r\n";
							leftString = "切换社区店";
							rightString = "继续购买";
							flag = 0;
						} else {
							isShowRed = true;
							leftString = "检查订单";
							rightString = "继续购买";
							hint = "\r\n订单中的自提地址与收货地址不一致\r\n";
							flag = 1;
							mOrderGroupAdapter.notifyDataSetChanged();
						}
						confirmBuyGoods(resultJson, hint, leftString,
								rightString, flag);
					} else {
						submitData(resultJson);
					}
				} else {
					Tools.showMsg(this, "请添加收货人信息");
				}
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		}
		case R.id.title_bar_left_imageview:
			finish();
			break;
		}
	}

	/**
	 * Construct the commodity list data to coordinate with server.
	 * 
	 * @return
	 */
	@SuppressLint("UseValueOf") private String constructJson() {

		// Builds one order map per group. Voucher mode sends voucher fields and a per-group
		// voucher amount; otherwise the points discount goes only to the group at tallestKey.
		List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		int i;
		for (i = 0; i < mGroupedList.size(); i++) {
			// This branch reads mItemAllMoneyMapSort and mItemCouponUseMoney, so integral2Money
			// must already have run with the voucher toggle checked.
			if(mCouponTB.isChecked()){
				map = new HashMap<String, Object>();
				map.put("state", 6);
				map.put("issend", 2);
				map.put("ispay", 2);
				map.put("paytime", "0");
				map.put("name", UserMode.getEntity(this).username);
				map.put("uid", UserMode.getEntity(this).uid);
				map.put("idacard", UserMode.getEntity(this).idacard);
				map.put("communityshopID", mGroupedList.get(i).get(0)
						.getCommunityId());
				map.put("supplierID", mGroupedList.get(i).get(0).getSupplierID());
				map.put("methods", mDeliveryMethod.get(i));
				map.put("tel", mAddressInfo.getTele());
				map.put("byname", mAddressInfo.getName());
				map.put("byaddress", mAddressInfo.getArea() + "  "
						+ mAddressInfo.getJiedao() + mAddressInfo.getShequ()
						+ mAddressInfo.getAddrs());
				map.put("bak",
						mBackContentMap.get(Integer.valueOf(i)) == null ? ""
								: mBackContentMap.get(Integer.valueOf(i)).trim());
				map.put("subtype", mGroupedList.get(i).get(0).getClazz());// 订单类型
				map.put("paytype", type);
				map.put("state", "1");// 订单状态
				Double postageMoney = mPostageMap.get(i);
				map.put("postage", m2DecimalFormat.format(postageMoney));
				map.put("summoney",
						m2DecimalFormat.format(mItemAllMoneyMap.get(Integer.valueOf(i))));
				map.put("voucherCode", couponCode);
				// The activity id is sent only for a qualifying group and only once activity info
				// has arrived.
				if (misAttachActicityMap.get(i) && this.getCouponData()!=null && 
						this.getCouponData().size()!=0) {
					map.put("activityID", this.getCouponData().get(0).getId());// 活动id
				} else {
					map.put("activityID", "");
				}
				float paidmoney = 0;
				// Finds the group's rank j in the sorted list to look up its voucher share.
				// Example: total 50 with 30 of voucher gives voucher_use_money "30.00" and
				// paidmoney "20.00".
				for(int j = 0 ;j < mItemAllMoneyMapSort.size();j++){
					if(i == mItemAllMoneyMapSort.get(j).getKey().intValue()){
						BigDecimal bigDecimal = new BigDecimal(mItemAllMoneyMapSort.get(j).getValue());
						BigDecimal bigDecimal2 = new BigDecimal(mItemCouponUseMoney.get(j).get(i));
						paidmoney = bigDecimal.subtract(bigDecimal2).floatValue();
						map.put("voucher_use_money",m2DecimalFormat.format(mItemCouponUseMoney.get(j).get(i)) + "");
						map.put("paidmoney", m2DecimalFormat.format(paidmoney));
					}
				}
					System.out.println("代金券使用金额："+mItemCouponUseMoney.get(i).get(i) + "实付金额："+paidmoney+"合计："+
							m2DecimalFormat.format(mItemAllMoneyMap.get(i)));
			}else{
				map = new HashMap<String, Object>();
				map.put("state", 6);
				map.put("issend", 2);
				map.put("ispay", 2);
				map.put("paytime", "0");
				map.put("name", UserMode.getEntity(this).username);
				map.put("uid", UserMode.getEntity(this).uid);
				map.put("idacard", UserMode.getEntity(this).idacard);
				map.put("communityshopID", mGroupedList.get(i).get(0)
						.getCommunityId());
				map.put("supplierID", mGroupedList.get(i).get(0).getSupplierID());
				map.put("methods", mDeliveryMethod.get(i));
				map.put("tel", mAddressInfo.getTele());
				map.put("byname", mAddressInfo.getName());
				map.put("byaddress", mAddressInfo.getArea() + "  "
						+ mAddressInfo.getJiedao() + mAddressInfo.getShequ()
						+ mAddressInfo.getAddrs());
				map.put("bak",
						mBackContentMap.get(Integer.valueOf(i)) == null ? ""
								: mBackContentMap.get(Integer.valueOf(i)).trim());
				map.put("subtype", mGroupedList.get(i).get(0).getClazz());// 订单类型
				map.put("paytype", type);
				map.put("state", "1");// 订单状态
				map.put("postage", mPostageMap.get(Integer.valueOf(i)) + "");
				map.put("summoney",
						m2DecimalFormat.format(mItemAllMoneyMap.get(Integer.valueOf(i))));
				map.put("voucherCode", "");
				if (misAttachActicityMap.get(i) && this.getCouponData()!=null && 
						this.getCouponData().size()!=0) {
					map.put("activityID", this.getCouponData().get(0).getId());// 活动id
				} else {
					map.put("activityID", "");
				}
				// Example: total 80.00 and points money 8 give 72.0. Only the tallestKey group
				// sends that value and the points money; every other group pays its full total
				// with scoretomoney 0.
				double paidmoney = Double.parseDouble(m2DecimalFormat
						.format(mItemAllMoneyMap.get(Integer.valueOf(i))
								- mSocre2Money));
				if (tallestKey == i) {
					map.put("scoretomoney", mSocre2Money);
					map.put("paidmoney", paidmoney + "");
				} else {
					map.put("scoretomoney", 0);
					map.put("paidmoney", mItemAllMoneyMap.get(Integer.valueOf(i)) + "");
				}
			}
			// The group's goods are serialized as a JSON list inside each order map.
			map.put("goodslist", ThinkJsonU.ListClassToJson(mGroupedList.get(i)));
			orderList.add(map);
		}
		String s = ThinkJsonU.ListMapToJson(orderList);
		return s;
	}

	/**
	 * 是否需要用户确认订单，并弹出对话框对用户进行提醒。
	 * 
	 */
	private void confirmBuyGoods(final String jsonString, String hint,
			String leftString, String rightString, final int flag) {

		// The yes button submits the prepared JSON. rightString is passed before leftString, so
		// "continue buying" is the confirming choice.
		UiHelper.showQuestionDialog_ex(this, "订购", hint,
				new UiHelper.OnClickYesListener() {
					@Override
					public void onClickYes() {
						submitData(jsonString);
					}
				}, new UiHelper.OnClickNoListener() {
					@Override
					public void onClickNo() {
						// Flag 0 restarts HomeActivity in a cleared task and closes this screen.
						// Flag 1 does nothing more, leaving the red rows for the user to check.
						if (flag == 0) {
							Intent intent = new Intent(GoodsOrderActivity.this,
									HomeActivity.class);
							intent.putExtra("animation_key", "1");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}
					}
				}, rightString, leftString, true);
	}

	/**
	 * 将商品数据提交到服务器
	 */
	private void submitData(String orderJson) {
		
		// The pay type is stored as the recent choice before the request is sent.
		Config.saveRecentPayType(this, type);

		if (mLoadingPB != null && !mLoadingPB.isShown()) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("bygoods", orderJson);
		paramMap.put("platform", "android");
		paramMap.put("a", "add");
		// A missing or empty uid is sent as "-1", which marks guest data.
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null && !UserMode
				.getEntity(this).uid.equals("")) {
			paramMap.put("uid", UserMode.getEntity(this).uid);
		} else {
			paramMap.put("uid", "-1");// 表示是游客的数据
		}
		// Builds a comma-separated id list of every goods in every group, then drops the trailing
		// comma.
		String goodsId = "";
		for (List<Goods> subList : mGroupedList) {
			for (Goods goods : subList) {
				goodsId += goods.getId() + ",";
			}
		}
		goodsId = goodsId.substring(0, goodsId.length() - 1);
		String endString = "";
		if (!ThinkStringU.isEmpty(mScene)) {
			endString = "&isrecommend=1&sceneno=" + mScene;
		} else {
			endString = "&isrecommend=0&sceneno=0";
		}
		// The button stays disabled while the request runs. The 2003 handler enables it again only
		// on failure paths.
		this.mBuyButton.setEnabled(false);
		ThinkHttRunnable runnable = new ThinkHttRunnable(
				"http://shop.example/index.php?m=mobile&c=orders&a=add&goodsid="
						+ goodsId + endString, paramMap, 2, 2);
			runnable.exec(mHandler, 2003);

	}

	/**
	 * 根据组内商品的配送方式填充配送方式下拉框
	 * 
	 * @param group
	 *            商品组的位置
	 * @param spinner
	 *            配送方式下拉框
	 */
	private void setSpinnerAdapter(final int group, final Spinner spinner,
			final TextView amoutTextView, final TextView postageTextView) {

		// Builds the delivery options for one group from the goods with the fewest delivery
		// methods, taking the first one on ties. Example: method counts 3, 2, 2 pick index 1.
		final List<String> spinnerAdapterList = new ArrayList<String>();
		/* 根据商品的购买方式进行数据的添加 */
		int size = -1;
		int index = -1;
		for (int i = 0; i < mGroupedList.get(group).size(); i++) {
			int currentSize = mGroupedList.get(group).get(i).getDeliveryList()
					.size();
			if (i == 0) {
				size = currentSize;
				index = i;
			} else {
				if (currentSize < size) {
					size = currentSize;
					index = i;
				}
			}
		}
		List<DeliveryMethod> deliveryMethodList = mGroupedList.get(group)
				.get(index).getDeliveryList();
		if (null == deliveryMethodList) {
			return;
		}
		// Same-city express is inserted at the front and the other options are appended, so
		// express becomes position 0 whenever a goods offers it.
		for (int i = 0; i < deliveryMethodList.size(); i++) {
			if (deliveryMethodList.get(i).getType().equals("3")) {
				spinnerAdapterList.add(0, "同城快递");
			} else if (deliveryMethodList.get(i).getType().equals("2")) {
				spinnerAdapterList.add("免费送货");
			} else {
				spinnerAdapterList.add("到店自提");
			}
		}

		// Free delivery is removed if any goods in the group has an empty free field, or belongs
		// to a community other than the address's.
		for (int i = 0; i < mGroupedList.get(group).size(); i++) {
			if ((mGroupedList.get(group).get(i).getFree() == null ||
					mGroupedList.get(group).get(i).getFree().equals(""))
					&& spinnerAdapterList.contains("免费送货")) {
				spinnerAdapterList.remove("免费送货");
			}
			if (mAddressInfo != null) {
				if (mGroupedList.get(group).get(i).getXiaoquId() != null
						&& !mGroupedList.get(group).get(i).getXiaoquId()
								.equals(mAddressInfo.getShequid())
						&& spinnerAdapterList.contains("免费送货")) {
					spinnerAdapterList.remove("免费送货");
				}
			}

		}
		final Goods firstGoods = mGroupedList.get(group).get(0);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerAdapterList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Remembering the position lets getChildView restore it when the row is rebuilt.
				mSpinnerMap.put(group, position);

				double allPostage = 0;
				// Postage is summed over every goods in the group using each goods' entries that
				// match the chosen method.
				if (!"2".equals(firstGoods.getVirtualComm())) {
					for (int i = 0; i < mGroupedList.get(group).size(); i++) {
						List<DeliveryMethod> deliveryList = mGroupedList.get(
								group).get(i).getDeliveryList();
						if (spinnerAdapterList.get(position).equals("到店自提")) {
							mDeliveryMethod.put(group, 1);
							for (int j = 0; j < deliveryList.size(); j++) {
								if (deliveryList.get(j).getType()
										.equals("1")) {
									allPostage += Double.parseDouble(deliveryList
											.get(j).getPostage());
								}
							}
						} else if (spinnerAdapterList.get(position).equals(
								"免费送货")) {
							mDeliveryMethod.put(group, 2);
							for (int j = 0; j < deliveryList.size(); j++) {
								if (deliveryList.get(j).getType()
										.equals("2")) {
									allPostage += Double.parseDouble(deliveryList
											.get(j).getPostage());
								}
							}
						} else {
							mDeliveryMethod.put(group, 3);
							for (int j = 0; j < deliveryList.size(); j++) {
								if (deliveryList.get(j).getType()
										.equals("3")) {
									// Express postage for goods of class "3" with isAdd "1" is
									// multiplied by quantity. Example: postage 5, amount 2, plus a
									// second goods at 5 gives 15.
									if("3".equals(mGroupedList.get(group)
											.get(i).getClazz())){
										if("1".equals(deliveryList.get(j).getIsAdd())){
											allPostage += Double.parseDouble(deliveryList
													.get(j).getPostage())*Integer.parseInt(mGroupedList.get(group)
															.get(i).getAmount());
										}else{
											allPostage += Double.parseDouble(deliveryList
													.get(j).getPostage());
										}
										
									}else{
									allPostage += Double.parseDouble(deliveryList
											.get(j).getPostage());
								}}
							}
						}
					}
				} else {
					// Goods whose virtual field is "2" use only the first goods' first delivery
					// postage, without matching the method type.
					allPostage = Double.parseDouble(firstGoods
							.getDeliveryList().get(0).getPostage());
				}

				// Recomputes the mismatch flag, then the group and overall totals, then the
				// postage label and the cash-on-delivery option. A qualifying group shows 0
				// postage.
				isIdentical = isShowDialog();
				countPrice(group, amoutTextView, allPostage);
				if (misAttachActicityMap.get(group)) {
					postageTextView.setText(mContext.getString(
							R.string.order_postage, 0d));
				} else {
					postageTextView.setText(mContext.getString(
							R.string.order_postage, allPostage));
				}
				showPayHDFK();  //显示货到付款字样
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Sets the flag once for the default delivery methods, before any item is selected.
		isIdentical = isShowDialog();

	}

	/**
	 * 商品的地址与收货地址不一致
	 * 
	 * @return
	 */
	private boolean isShowDialog() {
		// Compares each group's first goods community with the address community, but only for
		// groups set to pickup (method 1). Without an address it always returns false.
		for (int i = 0; i < mGroupedList.size(); i++) {
			String xiaoQuId = mGroupedList.get(i).get(0).getXiaoquId();

			if (mAddressInfo != null) {
				String sheQuId = mAddressInfo.getShequid();
				if (xiaoQuId != null && !xiaoQuId.equals(sheQuId)
						&& mDeliveryMethod.get(Integer.valueOf(i)) == 1) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request 1 is the address chooser; only result code 2 carries an address to apply.
		case 1:
			mActivityResultFlag = 1;
			switch (resultCode) {
			case 2:
				editAddress(data);
				break;

			default:
				break;
			}
			break;
		case 2:
			//判断是否是从代金劵选择页面返回
			if(data!=null){
				couponCode = data.getStringExtra("couponCode");
				couponMoney = Double.valueOf(data.getStringExtra("couponMoney"));
				mCouponTextView.setText(couponMoney+"元代金券(卡号："+couponCode+")");
			}
			break;
		}
		
		// Every result that carries data, address and voucher ones included, is also passed to
		// UppayResult with the last tn and order numbers.
		if(data != null){
			UppayHelp.UppayResult(data, this, tn, ordernums, mHandler);
		}

	}

	/**
	 * 在地址列表中编辑地址
	 * 
	 * @param data
	 */
	private void editAddress(Intent data) {
		// Builds the address from the result extras and refreshes the header.
		mAddressInfo = new AddresInfo();
		mAddressInfo.setArea(data.getStringExtra("area"));
		mAddressInfo.setAddrs(data.getStringExtra("addrs"));
		mAddressInfo.setName(data.getStringExtra("name"));
		mAddressInfo.setTele(data.getStringExtra("tele"));
		mAddressInfo.setId(data.getStringExtra("id"));
		mAddressInfo.setAreaid(data.getStringExtra("areaid"));
		mAddressInfo.setShequ(data.getStringExtra("shequ"));
		mAddressInfo.setShequid(data.getStringExtra("shequid"));
		mAddressInfo.setJiedao(data.getStringExtra("jiedao"));
		mAddressInfo.setType(data.getStringExtra("type"));

		((TextView) ThinkUI.findViewById(this,
				R.id.choice_address_consignee_suffix_textview))
				.setText(mAddressInfo.getName());
		((TextView) ThinkUI.findViewById(this,
				R.id.choice_address_tel_textview)).setText(mAddressInfo
				.getTele());
		((TextView) ThinkUI.findViewById(this,
				R.id.choice_address_elivery_address_suffix_textview))
				.setText(mAddressInfo.getArea() + "-" + mAddressInfo.getJiedao()
						+ mAddressInfo.getShequ() + mAddressInfo.getAddrs());
		// Rebinding the list reruns setSpinnerAdapter, which checks free delivery and the mismatch
		// flag again against the new community.
		isIdentical = false;
		mOrderGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据快递方式计算订单的总价格
	 * 
	 * @param position
	 *            商品组的位置
	 * @param textView
	 *            显示商品总价格的控件
	 * @param allPostage
	 *            快递费用
	 */
	private void countPrice(int position, TextView textView, double allPostage) {
		// Example: group A with goods 30 and postage 5 (not qualifying) and group B with goods 100
		// and postage 8 (qualifying) give totals 35 and 100, postage {A:5, B:0} and mAllPrice 135.
		mPostageMap.put(position, allPostage);
		double amount = 0;
		double allAmount = 0;
		int i;
		for (i = 0; i < mGroupedList.get(position).size(); i++) {
			amount += mGroupedList.get(position).get(i).getPrice()
					* Integer.parseInt(mGroupedList.get(position).get(i)
							.getAmount());
		}

		if (misAttachActicityMap.get(position)) {
			textView.setText(getString(R.string.love_order_milk_total_text, 
					amount));
			mItemAllMoneyMap.put(position, amount);
			mPostageMap.put(position, 0d);
		} else {
			textView.setText(getString(R.string.love_order_milk_total_text, 
					amount + allPostage));
			mItemAllMoneyMap.put(position, amount + allPostage);
			mPostageMap.put(position, allPostage);
		}

		for (i = 0; i < mGroupedList.size(); i++) {
			List<Goods> cartChildList = mGroupedList.get(i);
			for (int j = 0; j < cartChildList.size(); j++) {
				allAmount += cartChildList.get(j).getPrice()
						* Integer.parseInt(cartChildList.get(j).getAmount());
			}
		}
		// The allPostage parameter is reused here to total mPostageMap across all groups.
		allPostage = 0;
		Set<Integer> keySet = mPostageMap.keySet();
		for (Iterator<Integer> it = keySet.iterator(); it.hasNext();) {
			allPostage += mPostageMap.get(it.next());
		}
		mAllPrice = allAmount + allPostage;
		integral2Money();
	}

	/**
	 * 根据商品总价格计算并显示积分的兑现规则，即多少积分兑换多少金钱
	 */
	private void integral2Money() {

		// Voucher mode spreads couponMoney over groups from the largest total down, applying it
		// only to goods, never postage. Example: voucher 50 with totals 40 (no postage) and 30
		// (postage 5) uses 39.99 and 10.01, giving payPrice 0.01 + 14.99 + 5 = 20.00.
		if (mCouponTB.isChecked()) {
			//代金券排序
			mItemAllMoneyMapSort = new ArrayList<Map.Entry<Integer, Double>>(
					mItemAllMoneyMap.entrySet());
			Collections.sort(mItemAllMoneyMapSort,
					new Comparator<Map.Entry<Integer, Double>>() {
						// 降序排序
						public int compare(Map.Entry<Integer, Double> o1,
								Map.Entry<Integer, Double> o2) {
							return o2.getValue().compareTo(o1.getValue());
						}
					});
			
			double surplusCoupon = couponMoney;
			payPrice = 0d;
			for(int i=0;i <  mItemAllMoneyMapSort.size();i++)
			{
				//计算实付金额
				 Map<Integer, Double> map = new HashMap<Integer, Double>();
				 
				 double allMoneyAndNoPostMoney = mItemAllMoneyMapSort.get(i).getValue()-mPostageMap.get(mItemAllMoneyMapSort.get(i).getKey());
				 
				 // When the voucher covers all the goods of a group with no postage, 0.01 is left
				 // unpaid so that group's amount stays above zero.
				 if( allMoneyAndNoPostMoney > surplusCoupon)
				 {
					 map.put(mItemAllMoneyMapSort.get(i).getKey(),surplusCoupon);
					 surplusCoupon = 0;
				 }else
				 {
					 if(mPostageMap.get(mItemAllMoneyMapSort.get(i).getKey()) != 0)
					 {
						 map.put(mItemAllMoneyMapSort.get(i).getKey(), allMoneyAndNoPostMoney);
						 surplusCoupon = surplusCoupon-allMoneyAndNoPostMoney;
					 }else
					 {
						 map.put(mItemAllMoneyMapSort.get(i).getKey(),allMoneyAndNoPostMoney - 0.01);
						 surplusCoupon = surplusCoupon-allMoneyAndNoPostMoney + 0.01;
					 }
				 }
				 // Keyed by rank i, the same index constructJson finds by searching
				 // mItemAllMoneyMapSort.
				 mItemCouponUseMoney.put(i, map);
				 
				 BigDecimal bigDecimal = new BigDecimal(allMoneyAndNoPostMoney);
				 BigDecimal bigDecimal2 = new BigDecimal(mItemCouponUseMoney.get(i).get(mItemAllMoneyMapSort.get(i).getKey()));
				 float paidmoney = bigDecimal.subtract(bigDecimal2).floatValue();
				 payPrice += paidmoney;
				 System.out.println("代金券使用金额"+mItemCouponUseMoney.get(i).get(i)+"实付："+paidmoney);
			}
			//加邮费
			for (Iterator<Integer> it = mPostageMap.keySet().iterator(); it
					.hasNext();) {
				payPrice += mPostageMap.get(it.next());
			}
			
			((TextView) ThinkUI.findViewById(footerView, R.id.amount_textview))
			.setText(getString(
					R.string.special_privision_order_amount_money, payPrice));
			
		} else {
			//积分逻辑
			for (Iterator<Integer> it = mItemAllMoneyMap.keySet().iterator(); it
					.hasNext();) {
				Integer key = it.next();
				double value = mItemAllMoneyMap.get(key);
				if (value > tallestPrice) {
					tallestPrice = value;
					tallestKey = key;
				}
			}

			double number = 0;
			double percent = 0;
			UserMode user = UserMode.getEntity(this);
			// 获取积分
			if (UserMode.getEntity(this).UserLogin()) {
				String jifenStr = UserMode.getEntity(this).integral;
				if (jifenStr != null && !jifenStr.equals("")) {
					mIntegral = Integer.parseInt(jifenStr);
					// The stored exchange rule gives number = scoreKey / moneyKey, the points
					// needed per unit of money. Example: 100 and 1 give 100.
					Map map = ThinkSharedDataHelp.getData(this,
							"money_number", new String[] { "scoreKey",
									"moneyKey" });

					if (map.size() > 0) {
						int moneyKey = Integer
								.parseInt(map.get("moneyKey").toString());
						int scoreKey = Integer.parseInt(map.get("scoreKey")
								.toString());
						number = (double) scoreKey / moneyKey;

					} else {
						Tools.showMsg(this, "暂时不能获取积分兑换规则");
					}
				}

				tallestPrice = Double.parseDouble(m2DecimalFormat
						.format(tallestPrice));
				percent = Double.parseDouble(ThinkSharedDataHelp.getString(this,
						"percent_score_key"));
				// A 100% cap is lowered to 99.9% so the points money stays below the group's
				// total.
				if (percent == 1.00) {
					percent = 0.999;
				}
				// Example: balance 500 points at 100 per unit gives 5.00 available. A top group of
				// 80 at percent 0.5 caps the discount at 40, so 5 is used and 500 points are
				// shown. A group under 0.02 or a missing rule gives 0.
				double max_jifen = tallestPrice * percent;
				max_jifen = Double.parseDouble(mDeciamlFormat.format(max_jifen));
				if (tallestPrice < 0.02 || number == 0)
					mSocre2Money = 0;
				else {
					double allJifenSocre = Double
							.parseDouble(mDeciamlFormat.format(mIntegral
									/ number));
					if (allJifenSocre >= max_jifen) {
						mSocre2Money = max_jifen;
					} else {
						mSocre2Money = allJifenSocre;
					}

					mScoreTextView.setText(String.valueOf((int) (mSocre2Money*number)));
					mMoneyTextView.setText(String.valueOf(mSocre2Money));
				}

			} else {
				mSocre2Money = 0;
				number = 0;
			}
			tallestPrice = 0;
			DecimalFormat df2 = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
			double tem = mSocre2Money * number;
			// Rounding the product to two decimals before the int cast stops a value such as
			// 499.9999 from showing as 499.
			tem = Double.valueOf(df2.format(tem));
			mScoreTextView.setText(String.valueOf((int) tem));
			mMoneyTextView.setText(String.valueOf(mSocre2Money));

			// The points and money are shown even when the toggle is off; only the value used for
			// payment is zeroed.
			if (!mNoOffTB.isChecked()) {
				mSocre2Money = 0;
			}

			// This local payPrice hides the field, so the field keeps its last voucher-mode value.
			double payPrice = mAllPrice - mSocre2Money;
			((TextView) ThinkUI.findViewById(footerView, R.id.amount_textview))
					.setText(getString(
							R.string.special_privision_order_amount_money,
							payPrice));
		}
	}

	/**
	 * Initialize the ExpandableListView data, when it contains one or several
	 * deliver message.
	 */
	private void constructAdapterList() {
		mGroupedList = new ArrayList<List<Goods>>();

		// A single "goods" extra means buy-now; otherwise the whole cart is used.
		if (getIntent().getSerializableExtra("goods") != null) {
			mGetGoodsList = new ArrayList<Goods>();
			mGetGoodsList.add((Goods) getIntent().getSerializableExtra("goods"));

		} else {
			mGetGoodsList = ShoppingCartActivity.mShoppingList;
		}
		List<Goods> communicatyList = null;
		// Goods join an existing group only if the shop matches, neither is of type "12", and both
		// delivery type sets are equal (checked by containsAll both ways). Example: {1,3} joins
		// {3,1}, but {1} starts a new group. A goods that matches no group is added as a new group
		// after the last one is checked.
		for (int i = 0; i < mGetGoodsList.size(); i++) {
			Goods goods = mGetGoodsList.get(i);
			if (communicatyList != null && communicatyList.size() > 0) {
				for (int j = 0; j < mGroupedList.size(); j++) {
					if (mGroupedList.get(j).get(0).getCommunityId()
							.equals(goods.getCommunityId())) {
						if (goods.getGoodsType().equals("12")) {
							communicatyList = new ArrayList<Goods>();
							communicatyList.add(goods);
							mGroupedList.add(communicatyList);
							break;
						} else {
							if (mGroupedList.get(j).get(0).getGoodsType()
									.equals("12")) {
								if (j + 1 < mGroupedList.size()) {
									continue;
								}
								communicatyList = new ArrayList<Goods>();
								communicatyList.add(goods);
								mGroupedList.add(communicatyList);
								break;

							} else {
								List<String> mainList = new ArrayList<String>();
								for (int k = 0; k < mGroupedList.get(j).get(0)
										.getDeliveryList().size(); k++) {
									mainList.add(mGroupedList.get(j).get(0)
											.getDeliveryList().get(k).getType());
								}

								List<String> viceList = new ArrayList<String>();
								for (int l = 0; l < goods.getDeliveryList()
										.size(); l++) {
									viceList.add(goods.getDeliveryList().get(l)
											.getType());
								}

								if (mainList.containsAll(viceList)
										&& viceList.containsAll(mainList)) {
									mGroupedList.get(j).add(goods);
									break;
								}

								if (j + 1 < mGroupedList.size()) {
									continue;
								}
								communicatyList = new ArrayList<Goods>();
								communicatyList.add(goods);
								mGroupedList.add(communicatyList);
								break;
							}
						}
					} else {
						if (j + 1 < mGroupedList.size()) {
							continue;
						}
						communicatyList = new ArrayList<Goods>();
						communicatyList.add(goods);
						mGroupedList.add(communicatyList);
						break;
					}
				}
			} else {
				communicatyList = new ArrayList<Goods>();
				communicatyList.add(goods);
				mGroupedList.add(communicatyList);
			}
		}

		/* 设置默认的递送方式 */
		for (int i = 0; i < mGroupedList.size(); i++) {
			for (Goods goods : mGroupedList.get(i)) {
				List<DeliveryMethod> list = goods.getDeliveryList();
				mDeliveryMethod.put(i, Integer.parseInt(list.get(0).getType()));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Hides the soft keyboard opened by the note field on any touch of the list or screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (mBackEditText != null) {
			imm.hideSoftInputFromWindow(mBackEditText.getWindowToken(), 0);
		}

		return super.onTouchEvent(event);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The loading bar is hidden for every message, whatever its code.
			if (mLoadingPB != null && mLoadingPB.isShown())
				mLoadingPB.setVisibility(View.GONE);
			switch (msg.what) {
			// Reply to submitData. A resultcode of "1" with a non-empty order list leads to
			// payment; every other path enables the buy button again.
			case 2003: // 数据请求完毕
				if (msg.obj != null) {
					Map map = (Map) msg.obj;
					ThinkLog.e("test", ThinkJsonU.MapToJSON(map));
					if (map.get("resultcode").toString().trim().equals("1")) {
						StatService.onEvent(GoodsOrderActivity.this,
								"OrderSuccess", "OrderSuccess");
						List<Map> orderList = (List<Map>) map.get("order");
						if (!Tools.listIsEmpty(orderList)) {
							StringBuilder orderSB = new StringBuilder();
							double allPrice = 0;
							// Joins the order numbers with commas and sums their server-side
							// summoney.
							for (int i = 0; i < orderList.size(); i++) {
								if (i != 0) {
									orderSB.append(",");
								}
								orderSB.append(orderList.get(i).get("num")
										.toString());
								allPrice += Double.parseDouble(orderList.get(i)
										.get("summoney").toString());
								orderList.get(i).get("dateline").toString();
							}
							String aliNo = "";
							String body = "";
							// One order uses its own number for the Alipay trade number. Several
							// orders use the last order number plus six random characters. The
							// body names the first goods of group 0 and adds the "and so on"
							// suffix when there are more goods.
							if (orderList.size() == 1) {
								aliNo += orderList.get(0).get("num").toString();

								if (mGroupedList.get(0).size() > 1) {
									body = mContext
											.getString(R.string.order_num_prefix)
											+ mGroupedList.get(0).get(0)
													.getName()
											+ mContext
													.getString(R.string.order_and_so_on);
								} else {
									body = mGroupedList.get(0).get(0).getName();
								}
							} else if (orderList.size() > 1) {
								for (int i = 0; i < orderList.size(); i++) {
									aliNo = orderList.get(i).get("num")
											.toString();
								}
								aliNo += ThinkStringU.getRandomString(6);
								body = mContext
										.getString(R.string.order_num_prefix)
										+ mGroupedList.get(0).get(0).getName()
										+ mContext
												.getString(R.string.order_and_so_on);
							}
							DecimalFormat df = new DecimalFormat("##0.00");

							for (String chars : Config.SPECIAL_CHAR_ARRAY) {
								body = body.replace(chars, "");
							}
							// Points money is zeroed again here so Alipay is charged the server
							// total without a discount the user switched off.
							if (!mNoOffTB.isChecked()) {
								mSocre2Money = 0;
							}
							if (type == 2) {
								ordernums = orderSB.toString();
								AliPayHelp aliPayHelp;
								// Voucher mode charges payPrice from integral2Money; points mode
								// charges the server sum minus mSocre2Money.
								if(mCouponTB.isChecked()){
									aliPayHelp = new AliPayHelp(GoodsOrderActivity.this,
											aliNo, body, orderSB.toString(),
											df.format(payPrice),
											"http://shop.example/alipay/notify_url.php");
								}else{
									aliPayHelp = new AliPayHelp(GoodsOrderActivity.this,
									aliNo, body, orderSB.toString(),
									df.format(allPrice - mSocre2Money),
									"http://shop.example/alipay/notify_url.php");
								}
								
								aliPayHelp.exec(mHandler, 2004);
							} else if (type == 4) {
								ordernums = orderSB.toString();
								
								mProgressDialog = ProgressDialog.show(GoodsOrderActivity.this, "",
										"请稍候...", true);
								IWXAPI wxph = WeiXinPayHelp.getsInstance(
										mContext).getWXAPI();

								// WeChat Pay needs the client installed and supporting the API.
								// Otherwise the screen closes after a message; the orders are
								// already created.
								boolean isInstalled = false;
								if (wxph.isWXAppInstalled()
										&& wxph.isWXAppSupportAPI()) {
									isInstalled = true;
								}
								if (!isInstalled) {
									mProgressDialog.dismiss();
									Tools.showMsg(mContext, "微信客户端未安装，请安装微信客户端后再支付");
									finish();
								} else {
									Config.mmpay(Tools.getUserId(mContext),ordernums, 
											mHandler);
								}

							} else if (type == 1) {
								// Pay type 1 needs no online payment, so the screen closes after a
								// success message.
								Tools.showMsg(GoodsOrderActivity.this, "下单成功，请进入待收货列表查看");
								finish();
							}

						} else {
							mBuyButton.setEnabled(true);
							showNetErrorMsg();
						}
					} else {
						mBuyButton.setEnabled(true);
						Tools.showMsg(GoodsOrderActivity.this,
								map.get("info").toString());
					}
				} else {
					mBuyButton.setEnabled(true);
					showNetErrorMsg();
				}
				break;
			// Alipay result. The result text "操作成功" counts as success (status 1) and sets
			// Config.fushlist; anything else requests a local notification. Both outcomes are
			// reported with ordernums.
			case 2004: // 支付宝返回的数据
				if (msg.obj != null) {
					Result result = new Result((String) msg.obj);
					String results = result.getResult();
					Tools.showMsg(GoodsOrderActivity.this, results);
					String resutStatus = "2";
					if (results.equals("操作成功")) {
						resutStatus = "1";
						Config.fushlist = true;
						
						StatService.onEvent(GoodsOrderActivity.this,
								"OrderPaySuccess", "OrderPaySuccess");
					} else {
						NoticeServices.setShowLocalNotification(1);
					}

					Config.feedbackServer(mHandler, ordernums, resutStatus);
				} else {
					NoticeServices.setShowLocalNotification(1);
					showNetErrorMsg();
				}

				break;

			// Stores the fresh points balance on the UserMode entity and recomputes the points
			// discount.
			case 4000:

				if (msg.obj != null) {
					Map jifen = (Map) msg.obj;
					if (jifen.get("resultcode").toString().equals("1")) {
						String jifens = jifen.get("integral").toString();
						UserMode uesr = UserMode.getEntity(GoodsOrderActivity.this);
						uesr.integral = jifens;
						integral2Money();// 重新计算积分兑换金额
					}
				}
				break;

			// Activity info: keeps the first entry and recomputes each group's qualification the
			// same way initView does. The loop runs even when msg.obj is null.
			case 3000:
				if (msg.obj != null) {
						ArrayList<Map<String, Object>> mapPublic = (ArrayList<Map<String, Object>>)((Map)msg.obj).get("activityInfo");

						setCouponData(mapPublic);
						if(mOrderGroupAdapter!=null)
							mOrderGroupAdapter.notifyDataSetChanged();
				}
				
				for (int i = 0; i < mGroupedList.size(); i++) {
					double amount = 0;
					for (int j = 0; j < mGroupedList.get(i).size(); j++) {
						amount += mGroupedList.get(i).get(j).getPrice()
								* Integer.parseInt(mGroupedList.get(i).get(j)
										.getAmount());
					}
						if ((activityInfoMoney != 0 && amount >= activityInfoMoney) ||
								(GoodsOrderActivity.this.getCouponData() != null && 
								GoodsOrderActivity.this.getCouponData().size()>0 &&
								amount >= Double.valueOf(GoodsOrderActivity.this.getCouponData().get(0).getLines()))) {
						misAttachActicityMap.put(i, true);

					} else {
						misAttachActicityMap.put(i, false);
					}
				}
				break;
			case 5022:
				Log.e("paysucess", msg.obj.toString());
				break;
			case 8001:
				finish();
				break;
			// Dismisses the wait dialog shown for WeChat Pay and passes the message on to
			// WeiXinPayHelp.weiXinPay.
			case 8234:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				WeiXinPayHelp.weiXinPay(msg, mContext);
				break;

			// Stores tn and starts the UPPay app on success; otherwise shows the server info and
			// requests a local notification.
			case 3015:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (msg.obj != null) {
					Map result_sn= (Map) msg.obj;
					if (result_sn.get("resultcode").toString().equals("1")) {
						String sn = result_sn.get("tn").toString();
						tn = sn;
						UppayHelp.startApkUppay(GoodsOrderActivity.this, sn);
					} else {
						Tools.showMsg(GoodsOrderActivity.this, result_sn.get("info").toString());
						NoticeServices.setShowLocalNotification(1);
					}
				}
				break;
			}

		};
	};

	private void showPayHDFK()
	{
		// An empty or missing group list leaves the payment widget unchanged.
		if(mGroupedList  == null
				|| (mGroupedList != null && mGroupedList.size() == 0))
		{
			return;
		}
		
		// Passes true only when every group uses method 2 (free delivery); one other method
		// anywhere passes false.
		boolean isGone = true;
		for(int i=0;i<mGroupedList.size();i++)
		{
			if(mDeliveryMethod.get(Integer.valueOf(i)) != 2)
			{
				isGone = false;
				break;
			}
		}

		//开启或关闭货到付款
		mAlipayType.setEnableRB4Type(isGone);
	}
	
	/**
	 * 适配器，用于填充ExpandableListView
	 * 
	 */
	class OrderGroupAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroupedList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions double as ids, which hasStableIds reports as stable.
			return childPosition;
		}

		/**
		 * A new view is inflated on every call, so the note text and spinner position live in the
		 * activity's maps and are restored here. Rows below the group's size show goods; the extra
		 * last row is the delivery row.
		 */
		@Override
		public View getChildView(final int groupPosition, final int child,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final int group = groupPosition;
			View v = null;
			if (child < mGroupedList.get(groupPosition).size()) {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_order_child, null);
				((TextView) ThinkUI.findViewById(v, R.id.name_textview))
						.setText(mGroupedList.get(groupPosition).get(child)
								.getName());
				final TextView amountTextView = (TextView) ThinkUI.findViewById(
						v, R.id.show_amount_textview);
				((TextView) ThinkUI.findViewById(v, R.id.price_textview))
						.setText("￥"
								+ mGroupedList.get(groupPosition).get(child)
										.getPrice());
				((TextView) ThinkUI.findViewById(v, R.id.shopname_texview))
						.setText(mGroupedList.get(groupPosition).get(child)
								.getCommunityName());
				amountTextView.setText(mGroupedList.get(groupPosition)
						.get(child).getAmount());

				((Button) ThinkUI.findViewById(v, R.id.surplus_button))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mListView.clearFocus();
								int amount = Integer.parseInt(amountTextView
										.getText().toString());
								// Quantity cannot go below 1. countItemPrice then resets postage
								// to 0 and totals to goods only, until the rebound spinner row
								// runs countPrice again.
								if (amount > 1) {
									amountTextView
											.setText(String
													.valueOf(--amount));
									mGroupedList.get(group).get(child)
											.setAmount(String.valueOf(amount));

									mOrderGroupAdapter.notifyDataSetChanged();
									countItemPrice();
									countItemPriceActivity();
								} else {
									Tools.showMsg(GoodsOrderActivity.this,
											"订购数量至少为1");
								}
							}
						});
				((Button) ThinkUI.findViewById(v, R.id.add_button))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mListView.clearFocus();

								if (mBackEditText != null) {
									mBackEditText.clearFocus();
								}
								int amount = Integer.parseInt(amountTextView
										.getText().toString());

								String exchangeNum = mGroupedList.get(group)
										.get(child).getStock();
								String GoodsType = mGroupedList.get(group)
										.get(child).getClazz();
								// Goods of class "1" have no stock limit. Other goods grow only
								// while below a non-empty stock, and an empty stock makes the
								// button do nothing.
								if ("1".equals(GoodsType)) {
									amountTextView
											.setText(String.valueOf(++amount));
									mGroupedList.get(group).get(child)
											.setAmount(String.valueOf(amount));
									mOrderGroupAdapter.notifyDataSetChanged();
									countItemPrice();
									countItemPriceActivity();
								} else {
									if (exchangeNum != null
											&& !exchangeNum.equals("")) {
										if (amount < Integer
												.parseInt(exchangeNum)) {
											amountTextView
													.setText(String
															.valueOf(++amount));
											mGroupedList.get(group).get(child)
													.setAmount(String.valueOf(amount));
											mOrderGroupAdapter.notifyDataSetChanged();
											countItemPrice();
											countItemPriceActivity();
										} else {
											Tools.showMsg(
													GoodsOrderActivity.this,
													"订购数量不能超过库存");
										}
									}
								}

							}
						});
				ImageLoader.getInstance()
						.displayImage(
								mGroupedList.get(groupPosition).get(child)
										.getMthumbimg(),
								(ImageView) ThinkUI.findViewById(v,
										R.id.thumbnail_imageview),
								Config.IMAGE_OPTIONS_ROUNDED);
				
				// A non-null isShowRed implies an address is set, since it is only set after the
				// buy check passes.
				if (isShowRed && mGroupedList.get(groupPosition).get(child).getXiaoquId()!= null && !mGroupedList
						.get(groupPosition).get(child).getXiaoquId()
						.equals(mAddressInfo.getShequid())) {
					v.setBackgroundResource(R.drawable.order__red_hape_corner);
				}
			} else {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_order_special_child, null);
				final Spinner spinner = (Spinner) v
						.findViewById(R.id.delivery_method_spinner);
				final TextView postageTextView = (TextView) v
						.findViewById(R.id.international_textview);
				// This field and mBackEditText always refer to the views of the last delivery row
				// bound.
				mActivityTextView = (TextView) v.findViewById(R.id.activity_textview);
				setSpinnerAdapter(groupPosition, spinner,
						(TextView) ThinkUI.findViewById(v, R.id.amount_textview),
						postageTextView);
				// Uses goods-only totals against the intent threshold or the activity lines. The
				// label shows the intent's activity name if there is one, otherwise the activity
				// info name.
				if ((activityInfoMoney != 0f && mItemAllMoneyMapActivity.get(groupPosition) 
						>= activityInfoMoney) || 
						(getCouponData() != null && 
								GoodsOrderActivity.this.getCouponData().size()>0 && 
								mItemAllMoneyMapActivity.get(groupPosition) 
								>= Double.valueOf(GoodsOrderActivity.this.getCouponData().get(0).getLines()))
								) {
					misAttachActicityMap.put(groupPosition, true);
					mActivityTextView.setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(activityInfoName)){
						mActivityTextView.setText("优惠信息："+getCouponData().get(0).getName());
					}else{
						mActivityTextView.setText("优惠信息："+activityInfoName);
					}
					
				} else {
					misAttachActicityMap.put(groupPosition, false);
					mActivityTextView.setVisibility(View.GONE);
				}

				mBackEditText = (EditText) v.findViewById(R.id.back_eidttext);
				// Each edit is saved under this row's group so the text survives the next rebind.
				mBackEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						mBackContentMap.put(group, s.toString());
					}

				});

				// Restoring the text fires afterTextChanged, which writes the same value back to
				// the map.
				if (mBackContentMap.get(group) != null && mBackEditText != null)
					mBackEditText.setText(mBackContentMap.get(Integer
							.valueOf(group)));
				if (mSpinnerMap.get(group) != null) {
					// Falls back to position 0 when the saved position no longer exists, such as
					// after free delivery was removed for a new address.
					if (spinner.getAdapter().getCount() <= mSpinnerMap
							.get(Integer.valueOf(group))) {
						spinner.setSelection(0);
					} else {
						spinner.setSelection(mSpinnerMap
								.get(Integer.valueOf(group)));
					}
				}
			}
			return v;
		}
		/**
		 * 统计每个Key值相对应的商品总价格
		 */
		private void countItemPrice()
		{
			// Resets postage to 0 and stores goods-only totals for every group. The spinner
			// callback adds postage back on the next rebind.
			for (int i = 0; i < mGroupedList.size(); i++) {
				 
				mPostageMap.put(i, 0d);
				 
				 double amount = 0;
				 for (int j = 0; j < mGroupedList.get(i).size(); j++) {
					 amount += mGroupedList.get(i).get(j).getPrice() *
					 Integer.parseInt(mGroupedList.get(i).get(j).getAmount());
				 }
				 mItemAllMoneyMap.put(i, amount);
			}
		} 
		
		@Override
		public int getChildrenCount(int groupPosition) {
			// 多的一行是用来填充Spinner的
			return mGroupedList.get(groupPosition).size() + 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupedList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroupedList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView tv;
			View v;
			// The first group gets the R.layout.test view; every later group gets a plain gray
			// TextView as a separator.
			if (groupPosition == 0) {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.test, null);
			} else {
				tv = new TextView(parent.getContext());
				tv.setBackgroundColor(parent.getContext().getResources()
						.getColor(R.color.gray_bg1));
				v = tv;
			}
			return v;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	
	private void getActivityInfo_2() {
		// Asks for activity info, handing over mHandler so the reply can arrive as a message.
		Config.getPublicInfo(mHandler);
	}
	/**
	 * Keeps only the first entry of the list. Each field is built with "" +, so a missing key
	 * becomes the string "null".
	 */
	private void setCouponData(ArrayList<Map<String, Object>> mapPublic) {
			if(mapPublic == null || mapPublic.size() == 0)
				return;
		
			if(couponData!=null){
				couponData.clear();
				couponData = null;
			}
			couponData = new ArrayList<PublicObject>();
			couponData.add(new PublicObject());
			couponData.get(0).setId("" + mapPublic.get(0).get("id"));
			couponData.get(0).setName("" + mapPublic.get(0).get("name"));
			couponData.get(0).setType("" + mapPublic.get(0).get("type"));
			couponData.get(0).setStime("" + mapPublic.get(0).get("stime"));
			couponData.get(0).setEtime("" + mapPublic.get(0).get("etime"));
			couponData.get(0).setLines("" + mapPublic.get(0).get("lines"));
			couponData.get(0).setDateline("" + mapPublic.get(0).get("dateline"));
	}
	
	private  ArrayList<PublicObject> getCouponData() {
		
		return this.couponData;
		
	}
	
}
