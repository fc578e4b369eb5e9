/*
 * Confirms a newspaper subscription order with optional gifts, works out the payable amount after
 * an optional points deduction, submits the order and then starts the chosen payment channel.
 * initView fills the screen from intent extras and OrderNewsActivity.giftListData. integral2Money
 * recomputes mAllPrice and mSocre2Money whenever the toggle changes or the points balance is
 * refreshed. onClick calls submitOrderData, and mHandler then dispatches each async reply by its
 * message code: 2003 order reply, 3000 AliPayHelp result, 3015 UppayHelp serial, 8234
 * WeiXinPayHelp data, 4000 points refresh, 8001 close. The fields mType, ordernums and tn carry
 * the payment state from the handler to onResume and onActivityResult, which report the payment
 * outcome.
 */
package com.bradavo.mall.loveorder.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.alipay.AliPayHelp;
import com.bradavo.mall.alipay.Result;
import com.bradavo.mall.alipay.UppayHelp;
import com.bradavo.mall.alipay.WeiXinPayHelp;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.config.ServiceAPI;
import com.bradavo.mall.loveorder.adapter.ConfirmBuyGiftAdapter;
import com.bradavo.mall.model.AddresInfo;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.net.NoticeServices;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.AlipayWidget;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.net.ThinkHttRunnable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderNewsConfirmOrderActivity extends ThinkBaseActivity implements View.OnClickListener {

	@ThinkBindingView(id = R.id.gift_rl)
	private RelativeLayout mGiftRL;
	@ThinkBindingView(id = R.id.gift_allprice_suffix)
	private TextView mGiftAllPriceTextView;
	@ThinkBindingView(id = R.id.all_amount_textview)
	private TextView mGiftAllAmountTextView;
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	@ThinkBindingView(id = R.id.listview)
	private ListView mListView;
	@ThinkBindingView(id = R.id.address_suffix)
	private TextView mAddressTextView;
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	@ThinkBindingView(id = R.id.order_footer_coupon_layout)
	private LinearLayout mCouponLayout;
	@ThinkBindingView(id = R.id.love_order_news_confirm_buy_textview)
	private TextView mConfirmBuyTextView;

	@ThinkBindingView(id = R.id.amount_textview)
	private TextView mAllPriceTextView;

	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;
	@ThinkBindingView(id = R.id.news_name_suffix)
	private TextView mNewsNameTextView;
	@ThinkBindingView(id = R.id.news_time_suffix)
	private TextView mNewsTimeTextView;
	@ThinkBindingView(id = R.id.news_delivery_date_suffix)
	private TextView mNewsDeliveryDateTextView;
	@ThinkBindingView(id = R.id.news_amount_suffix)
	private TextView mNewsAmountTextView;
	@ThinkBindingView(id = R.id.news_total_suffix)
	private TextView mNewsTotalTextView;

	@ThinkBindingView(id = R.id.no_off_togglebutton)
	private ToggleButton mNoOffTB;
	@ThinkBindingView(id = R.id.score_textview)
	private TextView mScoreTextView;
	@ThinkBindingView(id = R.id.money_textview)
	private TextView mMoneyTextView;

	@ThinkBindingView(id = R.id.alipay_widget)
	private AlipayWidget mAlipayType;

	private double mSocre2Money;
	private List<Map> contentMapList;
	private String mDeliveryDate, mNewsName, mNewsAmount, mMonth, mPayStatus;
	private AddresInfo mAddressInfo;
	@ThinkBindingView(id = R.id.back_suffix)
	private EditText mBackEditText;
	private Context mContext;
	private double mGiftAllPrice, mNewsAllPrice, mAllPrice;
	private DecimalFormat mDeciamlFormat, m2DecimalFormat;

	private int mType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news_gifts_order);
		super.onCreate(savedInstanceState);
		initView();
		mContext = this;
	}

	// ProgressDialog
	ProgressDialog mProgressDialog = null;

	@SuppressLint("NewApi")
	private void initView() {
		// Both formats use US symbols so their output always has a '.' separator and can be fed
		// back to Double.parseDouble. This one floors, so 12.349 becomes "12.34". The second keeps
		// the default HALF_EVEN rounding, so 12.349 becomes "12.35".
		mDeciamlFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		mDeciamlFormat.setRoundingMode(RoundingMode.FLOOR);
		m2DecimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		// 设置标题
		mBackImageView.setImageResource(R.drawable.white_back_selector);
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setText(R.string.love_order_news_confirm_order);

		mConfirmBuyTextView.setOnClickListener(this);

		mCouponLayout.setVisibility(View.GONE);

		mNewsAmount = getIntent().getStringExtra("amount_key");
		mNewsAmountTextView.setText(mNewsAmount + "份");
		mNewsName = getIntent().getStringExtra("name_key");
		mNewsNameTextView.setText(mNewsName);
		mMonth = getIntent().getStringExtra("months_key");
		mNewsTimeTextView.setText(mMonth + "个月");
		mDeliveryDate = getIntent().getStringExtra("delivery_date_key");
		mNewsDeliveryDateTextView.setText(mDeliveryDate);

		// The extra must be present and numeric: a missing value makes parseDouble throw, and the
		// activity fails to start.
		mNewsAllPrice = Double.parseDouble(getIntent().getStringExtra("all_price_key"));
		mNewsTotalTextView.setText(m2DecimalFormat.format(mNewsAllPrice) + "元");
		// The address extra is required, because the next line dereferences it right away.
		mAddressInfo = (AddresInfo) getIntent().getSerializableExtra("address_key");
		mAddressTextView.setText(mAddressInfo.getArea() + "-" + mAddressInfo.getJiedao() + mAddressInfo.getShequ()
				+ mAddressInfo.getAddrs());
		mBackEditText.setText(getIntent().getStringExtra("back_key"));

		// 礼品
		contentMapList = new ArrayList<Map>();
		int giftAmount = 0;
		// Only gift rows with a non-empty, positive amount are kept. For example, saleprice 12.5
		// with amount 2 adds 25.0 to mGiftAllPrice and 2 to giftAmount, while rows with amount "0"
		// or "" are skipped.
		List<Map> mapList = OrderNewsActivity.giftListData;
		for (int i = 0; i < mapList.size(); i++) {
			if (mapList.get(i).get("amount") == null || mapList.get(i).get("amount").equals("")) {
				continue;
			} else {
				if (Integer.parseInt(mapList.get(i).get("amount").toString()) > 0) {
					contentMapList.add(mapList.get(i));
					// 礼品总价格
					mGiftAllPrice += Double.parseDouble(mapList.get(i).get("saleprice").toString()) * Integer.parseInt(mapList.get(i).get("amount").toString());
					giftAmount += Integer.parseInt(mapList.get(i).get("amount").toString());
				}
			}
		}
		ConfirmBuyGiftAdapter giftAdapter = new ConfirmBuyGiftAdapter(contentMapList);
		mListView.setAdapter(giftAdapter);
		// The whole gift section stays hidden when no gift was chosen.
		if (contentMapList.size() > 0) {
			mGiftRL.setVisibility(View.VISIBLE);
			mGiftAllPriceTextView.setText(m2DecimalFormat.format(mGiftAllPrice) + "元");
			mGiftAllAmountTextView.setText(giftAmount + "件");
		} else {
			mGiftRL.setVisibility(View.GONE);
		}

		mNoOffTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				integral2Money();
			}
		});
		// Runs once with the toggle's initial state, so the totals are shown before any user
		// interaction.
		integral2Money();

		// 支付方式初始化
		mAlipayType.setAlipayType(Config.getAlipayType());
		mAlipayType.setEnableRB4Type(false);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.love_order_news_confirm_buy_textview:
			// The payment type is read at submit time; the order reply handler later branches on
			// it (2, 3 or 4).
			mType = mAlipayType.getType();
			String address = mAddressInfo.getArea() + " " + mAddressInfo.getJiedao() + mAddressInfo.getShequ()
					+ mAddressInfo.getAddrs();
			// The fixed "1" is sent both as the product id and as goodsid.
			submitOrderData("1", mMonth, UserMode.getEntity(this).uid, mAddressInfo.getTele(), mAddressInfo.getName(),
					address, mAddressInfo.getAreaid(), mDeliveryDate, mNewsAmount);
			break;
		}
	}

	/**
	 * Sets mAllPrice to the newspaper total plus the gift total, and sets mSocre2Money to the
	 * money that points can cover. The money value is floored to cents and capped at mAllPrice
	 * times the stored percent. Worked example: scoreKey 100 and moneyKey 1 give a ratio of 100
	 * points per unit of money. With 550 points, mAllPrice 50 and percent 0.1, the cap is 5.00 and
	 * the points are worth 5.50, so 5.00 is used. Guests, users with an empty balance, a zero
	 * ratio or a total below 0.02 get no deduction.
	 */
	private void integral2Money() {
		// 积分兑换比例
		int score = 0;
		double score2MoneyRatio = 0d;
		mAllPrice = mNewsAllPrice + mGiftAllPrice;
		if (UserMode.getEntity(this).UserLogin()) {
			String integralString = UserMode.getEntity(this).integral;
			if (integralString == null || integralString.equals("")) {
				score = 0;
			} else {
				score = Integer.parseInt(integralString);
				// 积分兑换是key-value
				Map map = ThinkSharedDataHelp.getData(this, "money_number", new String[] { "scoreKey", "moneyKey" });
				int moneyKey = Integer.parseInt(map.get("moneyKey").toString());
				int scoreKey = Integer.parseInt(map.get("scoreKey").toString());
				score2MoneyRatio = (double) scoreKey / moneyKey;
			}
			// Rounds the total to cents, but only for logged-in users; guests keep the raw sum.
			mAllPrice = Double.parseDouble(m2DecimalFormat.format(mAllPrice));

			// 积分兑换的人民币
			double percent = Double
					.parseDouble(ThinkSharedDataHelp.getString(this, "percent_score_key"));
			double max_jifen = mAllPrice * percent;
			max_jifen = Double.parseDouble(mDeciamlFormat.format(max_jifen));
			if (mAllPrice < 0.02f || score2MoneyRatio == 0) {
				mSocre2Money = 0.0;
			} else {
				Double scoreToMonry = Double.parseDouble(mDeciamlFormat.format(score / score2MoneyRatio));
				if (scoreToMonry >= max_jifen) {
					scoreToMonry = max_jifen;
				}
				mSocre2Money = scoreToMonry;
			}
		} else {
			mSocre2Money = 0.0d;
		}

		// The points shown are the money used times the ratio (5.00 × 100 gives 500), rounded to
		// two places and then truncated to an int.
		DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
		double d = mSocre2Money * score2MoneyRatio;
		d = Double.valueOf(df.format(d));
		mScoreTextView.setText((int) (d) + "");
		mMoneyTextView.setText(mSocre2Money + "");

		// The labels above show the available deduction even when the toggle is off. Zeroing
		// mSocre2Money here keeps it out of the displayed total, the submitted scoretomoney and
		// the amount passed to the payment helpers.
		if (!mNoOffTB.isChecked()) {
			mSocre2Money = 0.0;
		}
		// This format uses the default locale, but its output is only displayed and never parsed.
		DecimalFormat deciamlFormat = new DecimalFormat("##0.00");
		mAllPriceTextView.setText("总金额" + deciamlFormat.format(mAllPrice - mSocre2Money) + "元");
	}

	/**
	 * Builds the order request from the arguments, the remark field, the gift list and the
	 * computed amounts. It shows the loading bar and sends the request asynchronously, and the
	 * reply reaches mHandler as message 2003.
	 */
	private void submitOrderData(String goodId, String month, String uid, String tel, String consignor,
			String address, String area, String deliverTime, String amout) {

		Config.saveRecentPayType(this, mType);
		if (mLoadingPB != null && !mLoadingPB.isShown()) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		String methodUrl = "http://api.shop.example/index.php";
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("m", "mobile");
		paramMap.put("c", "dy");
		paramMap.put("a", "buy");
		paramMap.put("id", goodId + "");
		paramMap.put("months", month + "");
		paramMap.put("uid", uid + "");
		paramMap.put("tel", tel + "");
		paramMap.put("byname", consignor + "");
		paramMap.put("byaddress", address + "");
		paramMap.put("area", area + "");
		paramMap.put("deliver_time", deliverTime + "");
		paramMap.put("paytype", mType + "");
		StringBuilder sb = new StringBuilder();
		// The remark text is followed by one bracketed entry per gift. For example, remark "hi"
		// and gift Cup at 12.5 × 2 give "hi,[Cup,单价:12.5,数量:2]".
		sb.append(mBackEditText.getText().toString());
		for (int i = 0; i < contentMapList.size(); i++) {
			sb.append(",");
			sb.append("[").append(contentMapList.get(i).get("name")).append(",").append("单价:")
					.append(contentMapList.get(i).get("saleprice")).append(",").append("数量:")
					.append(contentMapList.get(i).get("amount")).append("]");
		}
		paramMap.put("back", sb.toString());
		paramMap.put("idacard", UserMode.getEntity(this).idacard);
		paramMap.put("geshu", amout + "");
		paramMap.put("summoney", mAllPrice + "");
		paramMap.put("scoretomoney", mSocre2Money + "");
		// Subtracting BigDecimals built from the printed doubles avoids binary error. With
		// doubles, 0.3 - 0.1 gives 0.19999999999999998, while this way gives 0.2.
		BigDecimal bd = new BigDecimal("" + mAllPrice);
		BigDecimal bd1 = new BigDecimal("" + mSocre2Money);
		paramMap.put("paidmoney", bd.subtract(bd1) + "");
		paramMap.put("action", "bygoods");
		paramMap.put("goodsid", goodId);
		paramMap.put("platform", "android");
		// This overwrites the uid put earlier; anyone not logged in with a non-empty uid is sent
		// as "-1".
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null
				&& !UserMode.getEntity(this).uid.equals("")) {
			paramMap.put("uid", UserMode.getEntity(this).uid);
		} else {
			paramMap.put("uid", "-1");
		}

		ThinkHttRunnable runnable = new ThinkHttRunnable(methodUrl, paramMap, 1, 2);
		runnable.exec(mHandler, 2003);
	}

	/**
	 * Set from a 3015 reply and passed to UppayHelp.UppayResult when the payment screen returns.
	 */
	private String tn = "";
	/**
	 * Holds the order number from the last successful order reply, so that later payment results
	 * can be reported against it.
	 */
	private String ordernums = "";

	/**
	 * Built on the thread that creates the activity, so replies run on the UI thread. Every
	 * message hides the loading bar first.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case 2003:
				if (msg.obj != null) {
					Map dataMap = (Map) msg.obj;
					if (dataMap != null) {
						// The code "50" marks a placed order; any other code shows the server's
						// info text.
						if ("50".equals(dataMap.get("resultcode").toString())) {

							StatService.onEvent(OrderNewsConfirmOrderActivity.this, "NewsOrderSuccess", "NewsOrderSuccess");

							Map map = (Map) dataMap.get("list");
							DecimalFormat deciamlFormat = new DecimalFormat("##0.00");

							String name = mNewsName;
							// Every entry of Config.SPECIAL_CHAR_ARRAY is removed from the product
							// name before it is used as the payment subject.
							for (String specialChar : Config.SPECIAL_CHAR_ARRAY) {
								name = name.replace(specialChar, "");
							}

							// orderTime is optional: when it is missing, toString throws, the
							// exception is swallowed and dateTime stays empty.
							String dateTime = "";
							try {
								dateTime = dataMap.get("orderTime").toString();
							} catch (Exception e) {
							}

							if (mType == 2) {
								ordernums = map.get("num").toString();
								// The amount charged is the server's summoney minus the local
								// points deduction, formatted to two decimals; the result comes
								// back as message 3000.
								AliPayHelp aliPayHelp = new AliPayHelp(OrderNewsConfirmOrderActivity.this, map.get("num").toString(), name, map
										.get("num").toString(),
										deciamlFormat.format(Double.parseDouble(map.get("summoney").toString())
												- mSocre2Money), map.get("notify_url").toString());
								aliPayHelp.exec(mHandler, 3000);
							} else if (mType == 3) {
								ordernums = map.get("num").toString();
								mProgressDialog = ProgressDialog.show(mContext, "", "请稍候...", true);
								UppayHelp.getUppaySn(
										deciamlFormat.format(Double.parseDouble(map.get("summoney").toString())
												- mSocre2Money), dateTime, map.get("num").toString(), mHandler);
							} else if (mType == 4) {
								ordernums = map.get("num").toString();

								mProgressDialog = ProgressDialog.show(mContext, "", "请稍候...", true);
								IWXAPI wxph = WeiXinPayHelp.getsInstance(mContext).getWXAPI();
								boolean boosIsWXAppInstalledAndSupported = false;
								// 微信客户端中支持微信支付
								if (wxph.isWXAppInstalled() && wxph.isWXAppSupportAPI()) {
									boosIsWXAppInstalledAndSupported = true;
								}
								// Without a WeChat client that supports payment, the dialog is
								// closed, the user is told, and the activity finishes before any
								// payment request.
								if (!boosIsWXAppInstalledAndSupported) {
									mProgressDialog.dismiss();
									Tools.showMsg(mContext, "微信客户端未安装，请安装微信客户端后再支付");
									finish();
									return;
								}
								Config.mmpay(Tools.getUserId(mContext), ordernums, mHandler);
							}

						} else {
							Tools.showMsg(OrderNewsConfirmOrderActivity.this, dataMap.get("info").toString());
						}
					} else {
						showNetErrorMsg();
					}
				} else {
					showNetErrorMsg();
				}
				break;
			// The payment counts as successful only when the result text equals "操作成功"; anything
			// else reports status "2" and sets the local notification flag.
			case 3000:
				if (msg.obj != null) {
					Result resultObj = new Result((String) msg.obj);
					String result = resultObj.getResult();
					Tools.showMsg(OrderNewsConfirmOrderActivity.this, result);
					String type = "2";
					if (!result.equals("操作成功")) {
						type = "2";
						NoticeServices.setShowLocalNotification(1);
					} else {
						type = "1";
						StatService.onEvent(OrderNewsConfirmOrderActivity.this, "NewsPaySuccess", "NewsPaySuccess");
					}
					mPayStatus = type;
					Config.feedbackServer(mHandler, ordernums, mPayStatus);
				} else {
					NoticeServices.setShowLocalNotification(1);
				}
				break;
			// Reply to the points request from onResume: on resultcode "1", the cached balance is
			// replaced and the totals are recomputed.
			case 4000:
				if (msg.obj != null) {
					Map dataMap = (Map) msg.obj;
					if (dataMap.get("resultcode").toString().equals("1")) {
						String jifens = dataMap.get("integral").toString();
						UserMode.getEntity(OrderNewsConfirmOrderActivity.this).integral = jifens;
						integral2Money();
					}
				}
				break;
			// The serial number is kept in tn, because onActivityResult needs it once the payment
			// screen returns.
			case 3015:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (msg.obj != null) {
					Map result = (Map) msg.obj;
					if (result.get("resultcode").toString().equals("1")) {
						tn = result.get("tn").toString();
						UppayHelp.startApkUppay(OrderNewsConfirmOrderActivity.this, tn);
					} else {
						Tools.showMsg(OrderNewsConfirmOrderActivity.this, result.get("info").toString());
						NoticeServices.setShowLocalNotification(1);
					}
				}
				break;
			case 8234:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				WeiXinPayHelp.weiXinPay(msg, mContext);
				break;
			case 8001:
				finish();
				break;
			}
		}
	};

	/**
	 * Each return to the screen refreshes the points balance (answered as message 4000) and checks
	 * for a stored WeChat payment result.
	 */
	@Override
	protected void onResume() {
		// 订阅界面要刷新积分
		ServiceAPI.getJifenNow(this, UserMode.getEntity(this).uid, mHandler, 4000);
		super.onResume();
		String weixinRes = ThinkSharedDataHelp.getString(this, "weixinpay");
		if (!TextUtils.isEmpty(weixinRes)) {
			// 清楚缓存的值
			ThinkSharedDataHelp.saveString(mContext, "weixinpay", "");
			String type = "2";
			if (weixinRes.equals("success")) {
				type = "1";
			}
			Config.feedbackServer(mHandler, ordernums, type);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying data is passed on with the saved tn and ordernums; requestCode and
		// resultCode are not checked.
		if (null != data) {
			UppayHelp.UppayResult(data, OrderNewsConfirmOrderActivity.this, tn, ordernums, mHandler);
		}
	};

}
