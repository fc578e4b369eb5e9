/*
 * Lists the user's unpaid orders, lets them check and delete orders, and pays for one order or
 * several at once, with an optional coupon. Every network and payment reply comes back through
 * mHandler by message code and is routed on from there. Paying one row calls getOrderInfo, then
 * result_order works out mPayMoney and verifies the order. Paying the checked rows calls
 * allPayMoeny and judgePayMoney, then verifies. A successful verify reply (8000) goes to goodsPay,
 * which picks the Alipay, union-pay or WeChat path by payType.
 */
package com.bradavo.mall.myaida.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.alipay.AliPayHelp;
import com.bradavo.mall.alipay.Result;
import com.bradavo.mall.alipay.UppayHelp;
import com.bradavo.mall.alipay.WeiXinPayHelp;
import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.coupon.ui.CouponChoiceActivity;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.adapter.UnPayAdapter;
import com.bradavo.mall.net.NoticeServices;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.PopWindowPay;
import com.bradavo.mall.widget.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderUnPayListActivity extends ThinkBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2, CompoundButton.OnCheckedChangeListener {

	@ThinkBindingView(id = R.id.list)
	PullToRefreshListView mListView;
	/**
	 * Row data is a List of Map, one map per order, with a "goods" list of maps inside each;
	 * list_result adds the display keys and the "check" flag that the other methods read.
	 */
	UnPayAdapter mAadapter;
	@ThinkBindingView(id = R.id.all)
	CheckBox mAllCheck;
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	TextView mTitleView;
	@ThinkBindingView(id = R.id.allmoney)
	TextView mAllMoney;
	/**
	 * Payment method chosen in the popup: 2 is Alipay, 3 is union pay through yhkPay, and 4 is
	 * WeChat, as dispatched in goodsPay and pay.
	 */
	private int payType;
	private String mPayTitle;
	private String mTradeNum;
	private double mPayMoney;
	private String mVerifyOrders;
	/**
	 * Set to "1" for a successful payment and "2" otherwise; the 8001 reply removes paid rows only
	 * when it is "1".
	 */
	private String mResult;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private PopWindowPay popWindowPay;
	private boolean isAllCheck;
	/**
	 * Comma-joined order numbers of the last payment started by goodsPay; onResume sends them with
	 * the WeChat result feedback.
	 */
	private String ordernums = "";
	/**
	 * Coupon value from CouponChoiceActivity; each payment start resets it to 0, so a coupon
	 * applies only to the payment it was chosen for.
	 */
	private Double couponMoney = 0d;
	private String couponCode = "";
	private boolean isShowCoupon = true;
	/**
	 * Holds the per-order amount without postage for the checked rows, index-aligned with
	 * tempPostageMoneyList; both are filled by allPayMoeny and read by judgePayMoney.
	 */
	private ArrayList<Float> tempPayMoneyList = new ArrayList<Float>();
	private ArrayList<Float> tempPostageMoneyList = new ArrayList<Float>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_unpay);
		super.onCreate(savedInstanceState);

		initView();
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		ThinkLog.e("OrderUnPayListActivity", "onResume");

		// isRefresh is false only after a union-pay start, so returning from that flow skips one
		// reload and re-arms it.
		if (isRefresh) {
			mPage = 1;
			getData();
		} else {
			isRefresh = true;
		}
		// A WeChat result is picked up from shared preferences under "weixinpay"; it is cleared
		// first so each result is reported to the server only once.
		String weixinRes = ThinkSharedDataHelp.getString(this,
				"weixinpay");

		if (!TextUtils.isEmpty(weixinRes)) {
			ThinkSharedDataHelp.saveString(mContext, "weixinpay",
					"");
			String resultStatus = "2";
			if (weixinRes.equals("success")) {
				resultStatus = "1";
			}
			mResult = resultStatus;
			Config.feedbackServer(this.mHandler, ordernums, resultStatus);
		}

	}

	private void initView() {
		mTitleView.setText(R.string.title_unpay);
		mTitleView.setVisibility(View.VISIBLE);
		mBackImageView.setVisibility(View.VISIBLE);
		mAllCheck.setOnClickListener(this);
		mBackImageView.setImageResource(R.drawable.white_back_selector);
		mBackImageView.setOnClickListener(this);
		mAadapter = new UnPayAdapter(this, null);
		mAadapter.setOnClickListener(this);
		mAadapter.setOnCheckedChangeListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mAadapter);

		// Image shown by the list as its empty view; list_result attaches it on each load reply.
		tv = new ImageView(this);
		tv.setImageResource(R.drawable.list_is_empty);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		tv.setScaleType(ImageView.ScaleType.CENTER);
	}

	/**
	 * Next page to request; it resets to 1 on a pull-down, a delete and a resume reload, and
	 * list_result moves it forward after each successful page.
	 */
	private int mPage = 1;

	/**
	 * Requests one page of unpaid orders (op "1") for the current user; the reply arrives as
	 * message 3001 and is handled by list_result.
	 */
	public void getData() {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "orders");
		map.put("op", "1");
		map.put("p", new StringBuilder(String.valueOf(mPage)).toString());
		map.put("uid", UserMode.getEntity(this).uid);
		ThinkHttRunnable runnbale = new ThinkHttRunnable("http://api.example/index.php", map,
				1, 2);
		runnbale.exec(mHandler, 3001);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The tag holds "orderIndex,goodsIndex", e.g. "2,0" opens the first good of the third
		// order; only orders of type "1" open a detail page.
		case 9000:
			String[] indexs = v.getTag().toString().split(",");
			int index2 = Integer.parseInt(indexs[0]);
			int top2 = Integer.parseInt(indexs[1]);

			Map item_map = (Map) mAadapter.getList().get(index2);
			if (item_map.get("type").toString().equals("1")) {
				List<Map> good_list = (List<Map>) item_map.get("goods");
				Map good_map = good_list.get(top2);
				String shequid = item_map.get("communityshopID").toString();
				String goodid = good_map.get("goodsID").toString();

				Map communityMap = (Map) item_map.get("communityshop");

				Intent intent = new Intent(this, CloudShopDetailActivity.class);
				intent.putExtra("id_key", goodid);
				intent.putExtra("shopid_key", shequid);
				intent.putExtra("community_key", "" + communityMap.get("community"));
				intent.putExtra("shopname_key", "" + communityMap.get("name"));
				startActivity(intent);
			} else {
				Tools.showMsg(this, "该类型不支持");
				return;
			}
			break;
		case R.id.all:
			boolean check = ((CheckBox) v).isChecked();
			// Only orders whose ifTrueOrders is "1" get checked and added to the total; unchecking
			// clears every row.
			if (check) {
				List<Map> list = mAadapter.getList();
				float allmoney = 0;
				if (list != null) {
					for (Map map : list) {
						if (map.get("ifTrueOrders").toString().equals("1")) {
							map.put("check", true);
							float money = Float.parseFloat(map.get("summoney")
									.toString());
							allmoney = allmoney + money;
						}
					}
					mAllMoney.setText("合计:￥" + allmoney);
					mAadapter.notifyDataSetChanged();
				}
			} else {
				List<Map> list = mAadapter.getList();
				if (list != null) {
					for (Map map : list) {
						map.put("check", false);
					}
					mAllMoney.setText("合计:￥0");
					mAadapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.allfukuan:
			isAllCheck = true;
			isAllPay = false;
			allPayMoeny(v);
			break;
		case R.id.delete:
			// Each of the delete, num and fukuan buttons carries its row index as the tag.
			int index = Integer.parseInt(v.getTag().toString());
			delete(index);
			break;
		case R.id.num:
			int tag = Integer.parseInt(v.getTag().toString());
			Map selectedMap = (Map) mAadapter.getList().get(tag);
			String orderid = selectedMap.get("id").toString();
			Intent intent = new Intent(this, OrderDescActivity.class);
			intent.putExtra("orderid", orderid);
			intent.putExtra("ordertype", 1);
			intent.putExtra("coupon_orderids_key", selectedMap.get("num").toString());
			intent.putExtra("isValid", selectedMap.get("ifTrueOrders").toString());
			startActivity(intent);
			break;
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.fukuan:
			// Single-order payment: coupon state is reset and isAllCheck is cleared so the reply
			// handling knows this is not a bulk payment.
			isAllCheck = false;
			couponMoney = 0d;
			couponCode = "";
			mVerifyOrders = "";
			List<Map> allList = mAadapter.getList();
			Map map1 = allList.get(Integer.parseInt(v.getTag().toString()));

			// score-paid, integral goods and order types 3/4 can't use coupons
			if (Float.valueOf("" + map1.get("scoretomoney")) > 0 || "1".equals(map1.get("integralgoods").toString())
					|| "3".equals(map1.get("type").toString())
					|| "4".equals(map1.get("type").toString())) {
				isShowCoupon = false;
			} else {
				isShowCoupon = true;
			}

			// The order number goes to the coupon chooser so it can offer coupons valid for this
			// order.
			mVerifyOrders = map1.get("num").toString();
			popWindowPay = new PopWindowPay(this, v, isShowCoupon,
					new PopWindowPay.PopWindowPayCallBack() {
						@Override
						public void onClickOk(View v, int type) {
							payType = type;
							// payIndex records the row being paid so that a success result can
							// later remove exactly that row from the list.
							int index = Integer.parseInt(v.getTag().toString());
							payIndex = index;
							payMoney(index);
						}

						@Override
						public void onClickCancle(View v, int type) {

						}

						@Override
						public void onChoice(View view) {
							Intent intent = new Intent(OrderUnPayListActivity.this, CouponChoiceActivity.class);
							intent.putExtra("coupon_orderids_key",mVerifyOrders);
							startActivityForResult(intent, 2);
						}
					});
			popWindowPay.showAsDropDown(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches full details for the order at this row; the reply (3005) goes to result_order, which
	 * computes the amount and starts verification.
	 */
	private void payMoney(int index) {
		List<Map> list = mAadapter.getList();
		Map mp = list.get(index);
		String orderid = mp.get("id").toString();
		getOrderInfo(orderid);
	}

	/**
	 * Rows checked at the time of bulk payment; onActivityResult removes them by "num" after a
	 * successful payment.
	 */
	List<Map> payAllList;
	float allNoPostageMoney = 0;
	float allmoney = 0;
	/**
	 * True only while the bulk popup is open; judgePayMoney does nothing otherwise, so coupon
	 * results during single payment do not touch mPayMoney.
	 */
	boolean isAllPay = false;
	/**
	 * Collects every checked row, sums its amounts with and without postage, builds the
	 * comma-joined order list and a payment title, then opens the pay popup. An empty selection
	 * only shows a message.
	 */
	private void allPayMoeny(View v) {
		List<Map> list = mAadapter.getList();
		boolean isSelect = false;
		String tradenum = "";
		String tradeno = "";
		String title = "";
		float scoretomoney = 0;
		boolean isJifenGood = false;
		allNoPostageMoney = 0;
		allmoney = 0;
		payIndex = -1;
		isAllPay = false;
		mVerifyOrders = "";
		couponCode = "";
		tempPayMoneyList.clear();
		tempPostageMoneyList.clear();
		StringBuilder sb = new StringBuilder();
		Map<String, Integer> numPmap = new HashMap<String, Integer>();
		// Every row must carry a Boolean "check"; list_result sets it to false, so the unboxing
		// below has a value for each loaded row.
		if (!Tools.listIsEmpty(list)) {
			for (Map map : list) {
				Boolean b = (Boolean) map.get("check");
				if (b) {
					isSelect = true;
					List<Map> goods = (List<Map>) map.get("goods");
					boolean buy = true;
					for (Map item : goods) {
						String goodsid = item.get("goodsID").toString();
						String numbers = item.get("number").toString();
						Map c_map = (Map) map.get("communityshop");

						if (c_map != null) {
							Object obShopId = c_map.get("community");
							if (obShopId != null) {
								String shopid = obShopId.toString();

							}
						}
						// number was stored with a "*" prefix by list_result, so "*3" becomes 3.
						int num = Integer.parseInt(numbers.replace("*", ""));
						int trueStock = Integer.parseInt(item.get("truestock") == null ? "99999" : item
								.get("truestock").toString());

					}

					if (buy) {
						// strip the "合计:￥" prefix
						float money = Float.parseFloat(map.get("summoney1")
								.toString().substring(4));
						// With summoney1 "合计:￥24.50" and postage "6.00", money is 24.5 and
						// noPostageMoney is 18.5.
						float noPostageMoney = money
								- Float.parseFloat(map.get("postage")
										.toString());
						String integralgoods = map.get("integralgoods").toString();
						// Integral goods and order types 3 or 4 hide the coupon option for the
						// whole bulk payment, as does any score-to-money amount.
						if ("1".equals(integralgoods) || "3".equals(map.get("type").toString())
								|| "4".equals(map.get("type").toString())) {
							isJifenGood = true;
						}

						tradeno = map.get("num").toString();

						sb.append(map.get("num").toString()).append(",");

						allNoPostageMoney += noPostageMoney;
						allmoney += money;
						tempPayMoneyList.add(noPostageMoney);
						tempPostageMoneyList.add(Float.parseFloat(map.get("postage")
								.toString()));
						scoretomoney += Float.parseFloat(map.get(
								"scoretomoney").toString());
					}
				}
			}
			List<Map> selectList = new ArrayList<Map>();
			for (int i = 0; i < list.size(); i++) {
				Boolean check = (Boolean) list.get(i).get("check");
				if (check) {
					selectList.add(list.get(i));
				}
			}

			payAllList = selectList;

			// One checked order with one good uses that good's name as the title; otherwise the
			// title wraps a good's name in the order_num_prefix and order_and_so_on strings.
			if (selectList.size() == 1) {
				List<Map> goodsList = (List<Map>) selectList.get(0).get("goods");
				if (!Tools.listIsEmpty(goodsList)) {
					if (goodsList.size() == 1) {
						title = goodsList.get(0).get("goodsname").toString();
					} else {
						title = mContext.getString(R.string.order_num_prefix)
								+ goodsList.get(0).get("goodsname")
								+ mContext.getString(R.string.order_and_so_on);
					}
				}
				selectList.get(0).get("num").toString();
			} else if (selectList.size() > 1) {
				title = mContext.getString(R.string.order_num_prefix)
						+ ((Map) ((List<Map>) selectList.get(selectList.size() - 1).get("goods"))
								.get(0)).get("goodsname").toString()
						+ mContext.getString(R.string.order_and_so_on);
				for (int i = selectList.size() - 1; i >= 0; i--) {
					tradenum = tradenum
							+ selectList.get(i).get("num").toString();
				}

			}

		}

		if (isSelect) {
			isAllPay = true;
			// The trade number is the last checked order number plus six random characters, e.g.
			// "A1001" becomes "A1001" followed by six more.
			tradeno = tradeno + ThinkStringU.getRandomString(6);
			// Drops the trailing comma, so "A1,B2," becomes "A1,B2"; isSelect guarantees at least
			// one entry.
			mVerifyOrders = sb.toString().substring(0, sb.length() - 1);
			mPayTitle = title;
			mTradeNum = tradeno;
			couponMoney = 0d;

			if (scoretomoney > 0 || isJifenGood) {
				isShowCoupon = false;
			} else {
				isShowCoupon = true;
			}
			// Sets mPayMoney before any coupon is chosen, so the popup can proceed without one.
			judgePayMoney();
			popWindowPay = new PopWindowPay(this, v, isShowCoupon,
					new PopWindowPay.PopWindowPayCallBack() {
						@Override
						public void onClickOk(View v, int type) {
							payType = type;
							findViewById(R.id.loading).setVisibility(
									View.VISIBLE);
							// Verification runs with the current mVerifyOrders and couponCode; its
							// 8000 reply continues in goodsPay.
							isAllPay = false;
							Config.verifyOrder(mVerifyOrders, couponCode, mHandler);
						}

						@Override
						public void onClickCancle(View v, int type) {
							isAllPay = false;
						}

						@Override
						public void onChoice(View view) {
							Intent intent = new Intent(OrderUnPayListActivity.this, CouponChoiceActivity.class);
							intent.putExtra("coupon_orderids_key",mVerifyOrders);
							startActivityForResult(intent, 2);
						}
					});
			popWindowPay.showAsDropDown(mTitleView);
		} else {
			Tools.showMsg(this, "请选择订单");
		}
	}

	/**
	 * Spreads the coupon across the checked orders in order: each order's non-postage amount
	 * absorbs what is left of the coupon, and all postage is added back at the end. Example:
	 * amounts [10, 5], postage [0, 2], coupon 12. The first order goes to 0, is charged 0.01 and
	 * leaves 2.01; the second pays 2.99, and adding 2 postage gives 5.00.
	 */
	private void judgePayMoney() {
		if (!isAllPay) {
			return;
		}

		double surplusCoupon = couponMoney;
		mPayMoney = 0;

		float allPostage  = allmoney - allNoPostageMoney;

		for (int i = 0; i < tempPayMoneyList.size(); i++) {
			double tempPayMoney = tempPayMoneyList.get(i) - surplusCoupon;
			// Once an order absorbs the remaining coupon, surplusCoupon becomes 0 and later orders
			// pay in full.
			if (tempPayMoney <= 0) {
				if (tempPostageMoneyList.get(i) > 0) {
					surplusCoupon = surplusCoupon-tempPayMoneyList.get(i);
				} else {
					// an order without postage is charged at least 0.01
					mPayMoney += 0.01d;
					surplusCoupon = surplusCoupon-tempPayMoneyList.get(i)+0.01d;
				}
			} else {
				mPayMoney += tempPayMoney;
				surplusCoupon = 0;
			}
		}
		mPayMoney += allPostage;
	}

	/**
	 * Shows a question dialog with msg; the yes action does nothing and the other parameters are
	 * not read.
	 */
	public void dialerMerchantOK(String msg, String tradeno,
			final String body, final float allmoney) {
		UiHelper.showQuestionDialog_ex(this, "提示", msg,
				new UiHelper.OnClickYesListener() {

					@Override
					public void onClickYes() {
					}

				}, null);
	}

	/**
	 * Requests one order's details (action "ordersinfo"); the reply is routed as message 3005.
	 */
	private void getOrderInfo(String orderid) {
		Map<String, String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "ordersinfo");
		map.put("uid", UserMode.getEntity(this).uid);
		map.put("id", orderid);
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://api.example/index.php", map,
				1, 2);
		runnable.exec(mHandler, 3005);
	}

	/**
	 * Computes the single-order amount from paidmoney, postage and couponMoney using BigDecimal,
	 * then verifies the order. With paidmoney 20, postage 5 and coupon 25, only the postage of 5
	 * is charged; with postage 0 and the same coupon, 0.01 is charged.
	 */
	protected void result_order(Object obj) {
		if (obj != null) {
			Map<String, Object> obj_map = (Map<String, Object>) obj;
			Map<String, Object> map = (Map<String, Object>) obj_map.get("list");
			String code = obj_map.get("resultcode").toString();
			if (code.trim().equals("1")) {
				List<Map> list = (List<Map>) map.get("goods");
				String tempTime = map.get("dateline").toString();

				boolean cunhuo = true;

				if (cunhuo) {
					String tradenos = map.get("num").toString();
					String buyTitle = "";
					if (list != null) {
						if (list.size() == 1) {
							buyTitle = list.get(0).get("goodsname").toString();
						} else if (list.size() > 1) {
							buyTitle = mContext
									.getString(R.string.order_num_prefix)
									+ list.get(0).get("goodsname").toString()
									+ mContext
											.getString(R.string.order_and_so_on);
						}
					}
					String summoney = map.get("paidmoney").toString();
					String postage = map.get("postage").toString();
					BigDecimal bd = new BigDecimal(summoney);
					BigDecimal bd1 = new BigDecimal(postage);

					if (Double.valueOf(postage) != 0) {
						if (bd.subtract(new BigDecimal(couponMoney)).doubleValue() <= 0) {
							mPayMoney = bd1.doubleValue();
						} else {
							mPayMoney = bd.subtract(new BigDecimal(couponMoney)).add(bd1)
									.doubleValue();
						}
					} else {
						if (bd.subtract(new BigDecimal(couponMoney)).doubleValue() <= 0) {
							mPayMoney = 0.01d;
						} else {
							mPayMoney = bd.subtract(new BigDecimal(couponMoney)).doubleValue();
						}

					}

					mPayTitle = buyTitle;
					mVerifyOrders = tradenos;
					mTradeNum = tradenos;
					// The loading view stays visible until the 8000 verify reply is handled.
					findViewById(R.id.loading).setVisibility(View.VISIBLE);
					Config.verifyOrder(mVerifyOrders,couponCode, mHandler);
				} else {
					Tools.showMsg(this, "对不起库存不足");
				}
			}
		}
	}

	/**
	 * Formats the amount to two decimals and strips every Config.SPECIAL_CHAR_ARRAY entry from the
	 * title before handing off. Alipay reports back as message 8888; WeChat is used only when the
	 * app is installed and supports the API.
	 */
	private void pay(int type, String title, String tradeno, String body,
			double allmoney) {
		String paymoney = moneyformat(allmoney);
		for (String specialChar : Config.SPECIAL_CHAR_ARRAY) {
			title = title.replace(specialChar, "");
		}
		switch (type) {
		case 2:
			AliPayHelp help = new AliPayHelp(this, tradeno, title, body,
					paymoney + "", "http://api.example/alipay/notify_url.php");
			help.exec(mHandler, 8888);
			break;
		case 4:
			// The progress dialog is dismissed by the next handler message or by the not-installed
			// branch.
			mProgressDialog = ProgressDialog.show(mContext, "", "请稍候...", true);
			IWXAPI wxph = WeiXinPayHelp.getsInstance(mContext).getWXAPI();
			boolean boosIsWXAppInstalledAndSupported = false;
			if (wxph.isWXAppInstalled() && wxph.isWXAppSupportAPI()) {
				boosIsWXAppInstalledAndSupported = true;
			}

			if (boosIsWXAppInstalledAndSupported) {
				Config.mmpay(Tools.getUserId(mContext), mVerifyOrders, mHandler);
			} else {
				mProgressDialog.dismiss();
				Tools.showMsg(mContext, "微信客户端未安装，请安装微信客户端后再支付");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests a union-pay serial for the amount and trade number; the reply carrying "tn" is
	 * handled under 3015, which launches the union-pay app.
	 */
	private void yhkPay(String tradeNo, double money, String dateTime) {
		String paymoney = moneyformat(money);
		mProgressDialog = ProgressDialog.show(this, "", "请稍候...", true);
		UppayHelp.getUppaySn(paymoney + "", dateTime, tradeNo, mHandler);
	}

	/**
	 * Records body (the comma-joined order numbers) as ordernums, then picks the payment path;
	 * union pay also disables the next resume reload.
	 */
	private void goodsPay(int type, String title, String tradeno, String body,
			double summoney, String datetime) {
		switch (type) {
		case 2:
			ordernums = body;
			pay(2, title, tradeno, body, summoney);
			break;
		case 4:
			ordernums = body;
			pay(4, title, tradeno, body, summoney);
			break;
		case 3:
			ordernums = body;
			isRefresh = false;
			yhkPay(body, summoney, datetime);
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes the order at this row on the server (op "3"); message 3002 goes to result_dele,
	 * which reloads from page 1 on success.
	 */
	private void delete(final int index) {
		Map order = (Map) mAadapter.getList().get(index);
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "orders");
		map.put("op", "3");
		map.put("id", order.get("id").toString());
		map.put("uid", UserMode.getEntity(this).uid);
		ThinkHttRunnable runnbale = new ThinkHttRunnable("http://api.example/index.php", map,
				1, 2);
		runnbale.exec(mHandler, 3002);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		mPage = 1;
		getData();
	}

	ImageView tv;

	/**
	 * Prepares each order for display: summoney1 becomes "合计:￥" plus paidmoney plus postage, so
	 * "18.50" and "6.00" give "合计:￥24.50". Goods get "￥" and "*" prefixes and an image URL built
	 * from masterpic. Page 1 replaces the list and later pages append to it.
	 */
	protected void list_result(Object obj) {
		mListView.setEmptyView(tv);
		if (obj != null) {
			Map<String, Object> map = (Map<String, Object>) obj;
			String code = map.get("resultcode").toString().trim();
			Log.v("zrxaaa","code = "+code);
			if (code.equals("1")) {
				List<Map> list = (List<Map>) map.get("list");
				if (list != null) {
					for (Map item : list) {
						String summoney = item.get("paidmoney").toString();
						String postage = item.get("postage").toString();
						BigDecimal bd = new BigDecimal(summoney);
						BigDecimal bd1 = new BigDecimal(postage);
						String summoney1 = "合计:￥" + bd.add(bd1).toString();
						item.put("summoney1", summoney1);
						item.put("delete", "");
						item.put("fukuan", "付款");
						item.put("check", false);
						Object child = item.get("goods");
						Map mapsss = (Map) item.get("communityshop");
						if (child != null) {
							List<Map> list2 = (List<Map>) child;
							if (list2 != null && list2.size() > 0) {
								for (Map item2 : list2) {
									item2.put("price",
											"￥" + item2.get("price"));
									item2.put("saleprice",
											"￥" + item2.get("saleprice"));
									item2.put("number",
											"*" + item2.get("number"));
									item2.put("goodimg",
											"http://api.example"
													+ item2.get("masterpic"));
									// Every good is labelled with its order's communityshop name,
									// so each order with goods needs a communityshop map.
									item2.put("shopname", mapsss.get("name"));
								}
							}
						}

					}
				}
				if (mPage == 1) {
					mAadapter.setList(list);
				} else {
					mAadapter.addList(list);
				}
				mPage++;
				mAadapter.notifyDataSetChanged();
			} else {

				String info = map.get("info").toString();
				Tools.showMsg(this, info);
			}
		}
	}

	protected void result_dele(Object obj) {
		if (obj != null) {
			Map<String, Object> map = (Map<String, Object>) obj;
			String code = map.get("resultcode").toString();
			if (code.trim().equals("1")) {
				Tools.showMsg(OrderUnPayListActivity.this, "删除成功");
				mPage = 1;
				getData();
			} else {
				String info = map.get("info").toString();
				Tools.showMsg(this, info);

			}
		} else {
			showNetErrorMsg();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getData();
	}

	/**
	 * Updates the row's "check" flag and recomputes the total over eligible rows from summoney1.
	 * The select-all box is checked only when every eligible row is checked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton b, boolean ischeck) {
		switch (b.getId()) {
		case R.id.check:
			int select = Integer.parseInt(b.getTag().toString());
			List<Map> list = mAadapter.getList();
			if (list != null) {
				Map map = list.get(select);
				map.put("check", ischeck);
				boolean allselect = true;
				float allmoney = 0;
				for (Map item : list) {
					if (item.get("ifTrueOrders").toString().equals("1")) {
						boolean check = (Boolean) item.get("check");
						if (check) {
							// substring(4) drops the four characters "合计:￥", so "合计:￥24.50" gives
							// 24.5.
							float money = Float.parseFloat(item
									.get("summoney1").toString().substring(4));
							allmoney = allmoney + money;
						} else {
							allselect = false;
						}
					}
				}
				mAllMoney.setText("合计:" + moneyformat(allmoney) + "元");
				// mAllCheck reacts to clicks, not to check changes, so setting it here does not
				// re-run the select-all branch of onClick.
				mAllCheck.setChecked(allselect);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Always two decimals: 3.456 gives "3.46" and 0.1 gives "0.10".
	 */
	private String moneyformat(double money) {
		DecimalFormat dcmFmt = new DecimalFormat("0.00");
		return dcmFmt.format(money);
	}
	/**
	 * -1 means no single row is being paid, which sends a success result down the bulk-removal
	 * branch.
	 */
	int payIndex = -1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request 2 is the coupon chooser; its result updates the popup's coupon text and, for
			// bulk payment, recomputes mPayMoney.
			case 2:
				if (data != null) {
					couponCode = data.getStringExtra("couponCode");
					couponMoney = Double.valueOf(data.getStringExtra("couponMoney"));
					popWindowPay.couponText.setText(couponMoney+"元代金券"+"(卡号："+couponCode+")");
					judgePayMoney();
				}
				break;
			default:
				// Any other request code is treated as a payment result carrying "pay_result" of
				// success, fail or cancel; any exception while reading it is only printed.
				if (data == null) {
					return;
				}
				try {
					String str = data.getExtras().getString("pay_result");
					String msg = "";
					if (str.equalsIgnoreCase("success")) {
						Log.v("zrxaaa","支付成功 payIndex = "+payIndex);
						msg = "支付成功";
						if(payIndex>-1){
							List<Map> list = mAadapter.getList();
							list.remove(payIndex);
							mAadapter.setList(list);
							mAadapter.notifyDataSetChanged();
							payIndex = -1;
						}else{
							if (payAllList!=null && payAllList.size()>0) {
								List<Map> list = mAadapter.getList();
								// When every loaded row was paid, the list is cleared; otherwise
								// rows are removed by matching "num".
								if (list.size() == payAllList.size()) {
									list.clear();
								}else{
									for (int i = 0; i < payAllList.size(); i++) {
										for (int j = 0; j < list.size(); j++) {
											if(list.get(j).get("num").toString().equals(payAllList.get(i).get("num").toString())){
												list.remove(j);
											}
										}
									}
								}
								payAllList.clear();
								mAadapter.setList(list);
								mAadapter.notifyDataSetChanged();
							}
						}
						StatService.onEvent(this, "UnpayPaySuccess", "UnpayPaySuccess");
					} else if (str.equalsIgnoreCase("fail")) {
						msg = "支付失败";
						NoticeServices.setShowLocalNotification(1);
					} else if (str.equalsIgnoreCase("cancel")) {
						msg = "取消支付";
						NoticeServices.setShowLocalNotification(1);
					}
					Tools.showMsg(this, msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}


	/**
	 * Removes from the list every order whose "num" appears in the comma-joined mVerifyOrders,
	 * then refreshes the adapter.
	 */
	private void deletePaidOrder() {
		List<Map> allOrder = mAadapter.getList();
		List<Map> deleteOrder = new ArrayList<Map>();
		String[] deleteArr = mVerifyOrders.split(",");
		for (int i = 0; i < allOrder.size(); i++) {
			for (int j = 0; j < deleteArr.length; j++) {
				if (deleteArr[j].equals(allOrder.get(i).get("num"))) {
					deleteOrder.add(allOrder.get(i));
				}
			}
		}
		mAadapter.getList().removeAll(deleteOrder);
		mAadapter.setList(allOrder);
		mAadapter.notifyDataSetChanged();
	}
	boolean isRefresh = true;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any pending progress dialog is dismissed before each message is handled, whatever
			// its code.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
				case 8888:
					mAllCheck.setChecked(false);
					// Status "1" is reported only when the Alipay result text equals "操作成功"; every
					// other text reports "2". The stored mResult then decides whether 8001 removes
					// the paid rows.
					Result result = new Result((String) msg.obj);

					String resultStatus = "2";

					String results = result.getResult();
					Tools.showMsg(OrderUnPayListActivity.this, results);
					if (results.equals("操作成功")) {
						ThinkLog.e("OrderUnPayListActivity", "handler");
						resultStatus = "1";
						StatService.onEvent(OrderUnPayListActivity.this, "UnpayPaySuccess", "UnpayPaySuccess");
					}

					mResult = resultStatus;
					Config.feedbackServer(OrderUnPayListActivity.this.mHandler,
							mVerifyOrders, resultStatus);
					break;
				// Page load reply: hides loading, ends the pull-to-refresh animation and hands the
				// data to list_result.
				case 3001:
					Log.v("zrxaaa","3001");
					findViewById(R.id.loading).setVisibility(View.GONE);
					mListView.onRefreshComplete();
					list_result(msg.obj);
					break;
				case 3002:
					findViewById(R.id.loading).setVisibility(View.GONE);
					result_dele(msg.obj);
					break;
				case 3005:
					result_order(msg.obj);
					break;
				case 3015:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					if (msg.obj != null) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (null != msg.obj) {
							Map result_sn = (Map) msg.obj;
							if (result_sn.get("resultcode").toString().equals("1")) {
								String sn = result_sn.get("tn").toString();
								UppayHelp.startApkUppay(OrderUnPayListActivity.this, sn);
							} else {
								Tools.showMsg(OrderUnPayListActivity.this,
										result_sn.get("info").toString());
							}
						}
					}
					break;
				// Removes the paid orders only when the last payment was marked successful.
				case 8001:
					if ("1".equals(mResult)) {
						deletePaidOrder();
					}
					break;
				case 8000:
					Map resultMap = (Map) msg.obj;
					String resultCode = resultMap.get("resultcode").toString();
					String info = resultMap.get("info").toString();

					// A resultcode of "1" moves on to payment with the stored payType, title,
					// trade number, order list and mPayMoney; any other code hides loading and
					// shows the server's info.
					if ("1".equals(resultCode)) {
						if (isAllCheck) {
							goodsPay(payType, mPayTitle, mTradeNum, mVerifyOrders,
									mPayMoney, "");
						} else {
							goodsPay(payType, mPayTitle, mTradeNum, mVerifyOrders,
									mPayMoney, "");
						}
					} else {
						findViewById(R.id.loading).setVisibility(View.GONE);
						Tools.showMsg(OrderUnPayListActivity.this, info.toString());
					}
					break;
				// Hands the reply to WeChat payment after clearing the loading view and dialog.
				case 8234:
					findViewById(R.id.loading).setVisibility(View.GONE);
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					WeiXinPayHelp.weiXinPay(msg, OrderUnPayListActivity.this.mContext);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

}
