/*
 * Shows one order passed in the launching intent ("item") with its goods list ("cart") and a
 * display state ("type"), and lets the user open those goods, confirm receipt, cancel, or go on to
 * payment. onCreate must read the extras and derive trade_no, totalPayMoney, sendType, orderid and
 * title_order before initView, which builds every row and button from them. Button clicks post to
 * the server through httpHelp. A success there, or a RESULT_OK coming back from a child screen,
 * becomes this screen's RESULT_OK so the caller can react. Every request shares the mSingleLogin
 * callback, whose isShowLoginDilog flag makes showSeverTips skip one toast.
 */
package com.bradavo.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.base.BaseAPPMode;
import com.bradavo.mall.model.base.BaseResult;
import com.bradavo.mall.model.order.ItemOrderList;
import com.bradavo.mall.model.order.ItemShoppingCarGoods;
import com.bradavo.mall.model.order.OrderCheckPrice;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.PayUtils;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;

public class OrderDetailActivity extends ParentFragmentActivity implements
		View.OnClickListener {

	/**
	 * Used when starting OrderItemListActivity (the multi-goods row), while REQUEST_ITEMLIST is
	 * used when starting GoodDetailActivity; both only pass RESULT_OK on.
	 */
	private static final int REQUEST_DETAIL = 1;
	private static final int REQUEST_ITEMLIST = 2;
	/**
	 * Compared with sendType, which is parsed from the order's sendmethod string; in initView any
	 * other value changes neither the address block nor the postage row.
	 */
	private static final int SENDTYPEBYSELF = 1;
	private static final int SENDTYPEBYOTHER = 3;
	private static final int REQUEST_PAYSUCESS = 4;
	private View v_userinfo;
	private View v_paytype;
	private View v_item_one;
	private View v_item_two;
	private View v_postage;
	private TextView txt_bak;
	private Button btn_confirm;
	private Button btn_cancel;
	private TextView txt_item_name;
	private TextView txt_item_size;
	private TextView txt_item_price;
	private TextView txt_item_num;
	private TextView txt_item_totalprice;
	private ImageView txt_item_img;
	private ImageView img_item_one;
	private ImageView img_item_two;
	private TextView txt_totalcount;
	private ItemOrderList item;
	private ArrayList<ItemShoppingCarGoods> datas;
	private int mOrderState;
	/**
	 * Starts as the order's orderid and is replaced by out_trade_no from the checkorder response
	 * just before the pay screen opens.
	 */
	private String trade_no;
	private String totalPayMoney;
	private int sendType;
	private String orderid;
	private String title_order;
	private View ll_showbak;
	private boolean isShowLoginDilog = false;
	/**
	 * Sent as the "p" and "size" body fields with every confirm and cancel request; neither value
	 * changes anywhere in this class.
	 */
	private int page = 1;
	private int defaultsize = 20;
	/**
	 * True only when the goods include nature 2 and no nature 1; it is sent to OrderPayActivity as
	 * the "jump" extra.
	 */
	private boolean isAllVitrueGoods = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		item = getIntent().getParcelableExtra("item");
		datas = getIntent().getParcelableArrayListExtra("cart");
		mOrderState = getIntent().getIntExtra("type", 0);

		isAllVitrueGoods = validateContainNatrueGoods(datas);

		// A missing "item" extra makes these calls throw, and an empty cart list makes
		// datas.get(0) throw, so callers must pass both.
		trade_no = item.getOrderid();
		totalPayMoney = item.getPaidmoney();
		sendType = Integer.parseInt(item.getSendmethod());
		orderid = item.getId();
		title_order = datas.get(0).getName();
		initView();
	}

	/**
	 * 验证包含的商品类型是否存在实体类型商品. 如果包含实体类型商品返回false
	 */
	private boolean validateContainNatrueGoods(
			ArrayList<ItemShoppingCarGoods> lists) {
		// Example: natures "2","2" give true; "1","2" give false; only "3", or an empty list, give
		// false because iViture stays false. A non-numeric nature throws NumberFormatException.
		boolean iViture = false;
		boolean iNormal = false;
		for (int i = 0; i < lists.size(); i++) {
			int type = Integer.parseInt(lists.get(i).getNature());
			if (type == 1) {
				iNormal = true;
			}
			if (type == 2) {
				iViture = true;
			}
		}
		return (iViture == true && iNormal == false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// All three request codes forward RESULT_OK, but only a pay success also closes this
		// screen; for the other two the result is kept until the user leaves.
		switch (requestCode) {
		case REQUEST_DETAIL:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
			}
			break;
		case REQUEST_ITEMLIST:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
			}
			break;
		case REQUEST_PAYSUCESS:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderconfirm_rl_towitem:
			Intent _intent = new Intent(context, OrderItemListActivity.class);
			_intent.putParcelableArrayListExtra("cart", datas);
			_intent.putExtra("come", 99);
			startActivityForResult(_intent, REQUEST_DETAIL);
			break;
		case R.id.orderconfirm_rl_oneitem:
			// This local item shadows the order field and is the first goods entry, which is the
			// only one shown in the single-item row.
			ItemShoppingCarGoods item = datas.get(0);
			if (item != null) {
				Intent mintent = new Intent(context, GoodDetailActivity.class);
				mintent.putExtra("goodID", item.getGoodid());
				mintent.putExtra("url", item.getUrl());
				startActivityForResult(mintent, REQUEST_ITEMLIST);
			}
			break;
		case R.id.orderdetail_btn_confirm:

			// In state 3 the button posts op 6 for this order, and in state 7 it starts the
			// payment check; in any other state the click does nothing.
			switch (mOrderState) {
			case 3:
				int mtype = 6;
				requestConfirmData(true, mtype + "", orderid);
				break;
			case 7:
				requestPayData(true);
				break;
			}

			break;
		case R.id.orderdetail_btn_cancel:
			// Cancel posts op 5 to the same endpoint that confirm uses; only the op value tells
			// the two requests apart.
			int type = 5;
			requestCancleData(true, type + "", orderid);
			break;
		}
	}

	/**
	 * The pay screen is only reached through this check. The response is parsed twice, first as
	 * BaseResult for the result code and then as OrderCheckPrice for the trade number. A code
	 * other than 1 shows the server's info text, and a parse error shows a toast.
	 */
	private void requestPayData(boolean isShow) {
		if (isShow) {
			TUtils.openPragressDialog(context, "加载中...");
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("out_trade_no", trade_no);
		httpHelp
				.doPostRequestwithSingleLogin(
						"http://mall.example/index.php?m=Mobile&c=orders&a=checkorder",
						params, isShow, new HttpHelp.HttpHelpCallBack() {

							@Override
							public void onSuccess(String result) {
								BaseResult baseResult = gson.fromJson(result,
										BaseResult.class);
								if (1 == baseResult.getResultcode()) {
									try {
										OrderCheckPrice item = OrderCheckPrice
												.formObject(result);
										// OrderPayActivity gets the server's trade number rather
										// than the order id, so a later retry sends this updated
										// value as out_trade_no.
										trade_no = item.getOut_trade_no();
										Intent payintent = new Intent(context,
												OrderPayActivity.class);
										payintent.putExtra("total",
												totalPayMoney);
										payintent.putExtra("no", trade_no);
										payintent.putExtra("title", title_order);
										payintent.putExtra("jump",
												isAllVitrueGoods);
										startActivityForResult(payintent,
												REQUEST_PAYSUCESS);
									} catch (JSONException e) {
										e.printStackTrace();
										TUtils.showToast(context, "数据解析失败");
									}
								} else {
									showSeverTips(baseResult.getInfo());
								}
							}

							@Override
							public void onFailure(HttpException exception,
									String errMsg) {

							}
						}, mSingleLogin);
	}

	/**
	 * Posts the op code with the order id; on result code 1 it shows the server message, sets
	 * RESULT_OK and finishes, otherwise the message goes through showSeverTips.
	 */
	private void requestConfirmData(boolean isShow, String type, String orderid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("op", type);
		params.addBodyParameter("id", orderid);
		params.addBodyParameter("p", page + "");
		params.addBodyParameter("size", defaultsize + "");
		httpHelp.doPostRequestwithSingleLogin(
				"http://mall.example/index.php?m=Mobile&c=users&a=orders", params, isShow,new HttpHelp.HttpHelpCallBack() {

			@Override
			public void onSuccess(String result) {
				BaseAPPMode baseResult = gson.fromJson(result,
						BaseAPPMode.class);
				if (1 == baseResult.getResultcode()) {
					TUtils.showToast(context, baseResult.getInfo());
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					showSeverTips(baseResult.getInfo());
				}
			}

			@Override
			public void onFailure(HttpException exception, String errMsg) {

			}
		}, mSingleLogin);
	}

	/**
	 * Same request and result handling as requestConfirmData, with the raw response also written
	 * to the log.
	 */
	private void requestCancleData(boolean isShow, String type, String orderid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("op", type);
		params.addBodyParameter("id", orderid);
		params.addBodyParameter("p", page + "");
		params.addBodyParameter("size", defaultsize + "");
		httpHelp.doPostRequestwithSingleLogin(
				"http://mall.example/index.php?m=Mobile&c=users&a=orders", params, isShow,
				new HttpHelp.HttpHelpCallBack() {

					@Override
					public void onSuccess(String result) {
						Log.i("Gson", result);
						BaseAPPMode baseResult = gson.fromJson(result,
								BaseAPPMode.class);
						if (baseResult.getResultcode() == 1) {
							TUtils.showToast(context, baseResult.getInfo());
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							showSeverTips(baseResult.getInfo());
						}

					}

					@Override
					public void onFailure(HttpException exception,
							String errMsg) {

					}
				}, mSingleLogin);
	}

	/**
	 * Shared by all three requests; the flag is set before finish so the next showSeverTips call
	 * drops its toast and clears the flag.
	 */
	private HttpHelp.HttpHelpCallBackWithSingleLogin mSingleLogin = new HttpHelp.HttpHelpCallBackWithSingleLogin() {
		@Override
		public void onSingleLogin(boolean isLogin) {
			isShowLoginDilog = true;
			// Result code reported to the caller when the single-login check fires
			setResult(-20014);
			finish();
		}
	};

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newInstance("订单详情", "");
		addTitleFragment(titleBackFragment);

		v_userinfo = findViewById(R.id.orderdetail_ll_userinfo);
		v_paytype = findViewById(R.id.orderdetail_rl_paytype);
		v_item_one = findViewById(R.id.orderconfirm_rl_oneitem);
		v_item_two = findViewById(R.id.orderconfirm_rl_towitem);
		v_postage = findViewById(R.id.orderdetail_rl_postage);

		txt_bak = (TextView) findViewById(R.id.orderdetail_txt_bak);
		btn_confirm = (Button) findViewById(R.id.orderdetail_btn_confirm);
		btn_cancel = (Button) findViewById(R.id.orderdetail_btn_cancel);

		txt_item_name = (TextView) findViewById(R.id.orderconfirm_txt_name);
		txt_item_size = (TextView) findViewById(R.id.orderconfirm_txt_size);
		txt_item_price = (TextView) findViewById(R.id.orderconfirm_txt_price);
		txt_item_num = (TextView) findViewById(R.id.orderconfirm_txt_count);
		txt_item_totalprice = (TextView) findViewById(R.id.orderconfirm_txt_itemtotal);
		txt_item_img = (ImageView) findViewById(R.id.orderconfirm_img_itemicon);
		img_item_one = (ImageView) findViewById(R.id.orderconfirm_img1);
		img_item_two = (ImageView) findViewById(R.id.orderconfirm_img2);

		txt_totalcount = (TextView) findViewById(R.id.orderconfirm_txt_totalcount);

		ll_showbak = findViewById(R.id.ll_showbak);

		TextView txt_name = (TextView) findViewById(R.id.orderdetail_txt_name);
		TextView txt_tel = (TextView) findViewById(R.id.orderdetail_txt_tel);
		TextView txt_addr = (TextView) findViewById(R.id.orderdetail_txt_addr);
		TextView txt_addr_tips = (TextView) findViewById(R.id.orderdetail_txt_addrtips);
		TextView txt_orderid = (TextView) findViewById(R.id.orderdetail_txt_orderid);
		TextView txt_ordertime = (TextView) findViewById(R.id.orderdetail_txt_ordertime);
		TextView txt_orderstate = (TextView) findViewById(R.id.orderdetail_txt_orderstate);

		TextView txt_totalpay = (TextView) findViewById(R.id.orderdetail_txt_totalpay);
		TextView txt_coupon = (TextView) findViewById(R.id.orderdetail_txt_coupon);
		TextView txt_userpay = (TextView) findViewById(R.id.orderdetail_txt_userpay);

		TextView txt_paytype = (TextView) findViewById(R.id.orderdetail_txt_paytype);
		TextView txt_postage = (TextView) findViewById(R.id.orderdetail_txt_postage);
		TextView txt_postage_desc = (TextView) findViewById(R.id.orderdetail_txt_postagedesc);
		TextView txt_coupon_desc = (TextView) findViewById(R.id.orderdetail_txt_coupondesc);

		// States 2 and 4 hide both buttons, 3 shows only the confirm-receipt button, and 7 shows
		// pay and cancel. Other states keep the layout's own visibility.
		switch (mOrderState) {
		case 2:
			btn_confirm.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			break;
		case 3:
			btn_confirm.setVisibility(View.VISIBLE);
			btn_confirm.setText("确认收货");
			btn_cancel.setVisibility(View.GONE);
			break;
		case 4:
			btn_confirm.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			break;
		case 7:
			btn_confirm.setVisibility(View.VISIBLE);
			btn_confirm.setText("立即支付");
			btn_cancel.setVisibility(View.VISIBLE);
			break;
		}

		txt_addr.setText(item.getBuyeraddress());
		txt_orderid.setText(item.getOrderid());
		// addtime is in seconds and is multiplied by 1000 to get milliseconds, e.g. "60" becomes
		// 60000.
		txt_ordertime.setText(TUtils.getFormatTimeByCustom(
				Long.parseLong(item.getAddtime()) * 1000,
				"yyyy-MM-dd HH:mm:ss"));
		txt_orderstate.setText(getTitleString(mOrderState));

		txt_totalpay.setText("¥" + item.getGoods_summoney());
		// This text is overwritten by the discount branch below, which always sets txt_coupon.
		txt_coupon.setText("¥-" + item.getDiscountmoney());
		txt_postage.setText("¥" + item.getPostage());
		
		txt_userpay.setText("¥" + item.getPaidmoney());
		
		
		txt_postage_desc.setText(item.getPostagedesc());
		

		txt_bak.setText(item.getUser_mark());

		if (TextUtils.isEmpty(item.getUser_mark())) {
			ll_showbak.setVisibility(View.GONE);
		} else {
			ll_showbak.setVisibility(View.VISIBLE);
		}

		String couponM = item.getDiscountmoney();
		String scoreM = item.getScoretomoney();

		if (sendType == SENDTYPEBYOTHER) {
			v_userinfo.setVisibility(View.VISIBLE);
			txt_name.setText(item.getBuyername());
			txt_tel.setText(item.getTel());
			txt_addr_tips.setText("收货地址");
			v_postage.setVisibility(View.VISIBLE);
		} else if (sendType == SENDTYPEBYSELF) {
			v_userinfo.setVisibility(View.GONE);
			txt_addr_tips.setText("自提点");
			v_postage.setVisibility(View.GONE);
		}

		// Coupon money wins over score money. With discount "5.00" and score "3.00" the row shows
		// ¥-5.00; with discount "0" and score "3.00" it shows ¥-3.00; with both zero it shows
		// ¥0.00 and hides the description. Both strings must parse as doubles.
		if (Double.parseDouble(couponM) > 0) {
			txt_coupon.setText("¥-" + item.getDiscountmoney());
			txt_coupon_desc.setText("优惠券抵扣¥" + item.getDiscountmoney());
			txt_coupon_desc.setVisibility(View.VISIBLE);
		} else if (Double.parseDouble(scoreM) > 0) {
			txt_coupon.setText("¥-" + item.getScoretomoney());
			txt_coupon_desc.setText("i币抵扣¥" + item.getScoretomoney());
			txt_coupon_desc.setVisibility(View.VISIBLE);
		} else {
			txt_coupon.setText("¥0.00");
			txt_coupon_desc.setVisibility(View.GONE);
		}

		// State 7 is the unpaid state, so no pay method row is shown.
		if (mOrderState == 7) {
			v_paytype.setVisibility(View.GONE);
		} else {
			v_paytype.setVisibility(View.VISIBLE);
			txt_paytype.setText(getPaytype(item.getPaytype()));
		}

		if (datas.size() == 1) {
			v_item_one.setVisibility(View.VISIBLE);
			v_item_two.setVisibility(View.GONE);

			// This local item shadows the order field; below it, item means the only goods entry.
			ItemShoppingCarGoods item = datas.get(0);

			double price_sale = Double.parseDouble(item.getSaleprice());
			txt_item_name.setText(item.getName());
			txt_item_size.setText(item.getSpec() + item.getCompany() + "/份");
			txt_item_price.setText("¥"+PayUtils.formatTowNuber(price_sale));
			txt_item_num.setText("x" + item.getNum());
			// Subtotal is quantity times sale price, e.g. num "3" and saleprice "12.5" give 37.5
			// before PayUtils.formatTowNuber formats it.
			txt_item_totalprice.setText(PayUtils.getSpanColorOrange(context, "小计：", 
					"¥"+PayUtils.formatTowNuber(Integer.parseInt(item.getNum())*price_sale)));
			bitmapHelp.display(txt_item_img, datas.get(0).getMasterpic());
		} else {
			// Two or more goods show only the first two images, with the count summed over every
			// entry; this branch reads index 1, so it relies on the size being greater than 1.
			v_item_one.setVisibility(View.GONE);
			v_item_two.setVisibility(View.VISIBLE);

			bitmapHelp.display(img_item_one, datas.get(0).getMasterpic());
			bitmapHelp.display(img_item_two, datas.get(1).getMasterpic());
			txt_totalcount.setText("共" + getTotalNum(datas) + "份");
		}

		v_item_one.setOnClickListener(this);
		v_item_two.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

	}

	/**
	 * Codes 2, 4 and 6 map to labels; any other code gives an empty label, and a non-numeric code
	 * throws NumberFormatException.
	 */
	private CharSequence getPaytype(String paytype) {
		CharSequence string = "";
		int type = Integer.parseInt(paytype);
		switch (type) {
		case 2:
			string = "支付宝支付";
			break;
		case 4:
			string = "微信支付";
			break;
		case 6:
			string = "优惠后实付金额为0";
			break;
		}
		return string;
	}

	/**
	 * Case 1 and unlisted states both give the plain default title.
	 */
	private String getTitleString(int requestType) {
		String title = "订单";
		switch (requestType) {
		case 1:
			title = "订单";
			break;
		case 2:
			title = "待发货订单";
			break;
		case 3:
			title = "待收货订单";
			break;
		case 4:
			title = "已完成订单";
			break;
		case 7:
			title = "待付款订单";
			break;
		}
		return title;
	}

	/**
	 * Adds every entry's parsed num, e.g. "2","1","3" give 6; an empty list gives 0.
	 */
	private int getTotalNum(ArrayList<ItemShoppingCarGoods> goods) {
		int num = 0;
		for (int i = 0; i < goods.size(); i++) {
			num += Integer.parseInt(goods.get(i).getNum());
		}
		return num;
	}

	@Override
	public void setData() {

	}

	@Override
	public void requestData(boolean isShow) {
	}


	/**
	 * Skips exactly one toast after the single-login callback has fired, then shows later tips
	 * again.
	 */
	private void showSeverTips(String tips) {
		if (isShowLoginDilog) {
			isShowLoginDilog = false;
		} else {
			TUtils.showToast(context, tips);
		}
	}

	@Override
	public void showFragment(Fragment fragment) {

	}
}
