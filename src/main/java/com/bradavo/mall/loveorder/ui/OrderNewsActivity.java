/*
 * Runs the order screen for a newspaper subscription, from the price shown to the order hand-off
 * and the payment result. On create it requests the product from the server, fills the header
 * views and the default delivery date, and prices the order. Each change to amount, months or the
 * points toggle reruns integral2Money, which keeps mAllPrice and mSocre2Money current. Every
 * server or payment reply comes back through mHandler, keyed by message what: 2004 product, 3001
 * gifts, 2003 submit result, 3000 payment result. The address is loaded from shared preferences on
 * resume or taken from the address activity, and mActivityResultFlag keeps a fresh pick from being
 * overwritten by the stored one.
 */
package com.bradavo.mall.loveorder.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bradavo.mall.alipay.AliPayHelp;
import com.bradavo.mall.alipay.Result;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.AddresInfo;
import com.bradavo.mall.model.Goods;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.AddressActvity;
import com.bradavo.mall.net.NoticeServices;
import com.bradavo.mall.pub.ui.LoginActivity;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.UiHelper;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkUI;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	因爱订购界面
 */
public class OrderNewsActivity extends ThinkBaseActivity implements
		View.OnClickListener {

	/**
	 * Delivery area; its id has a case in onClick that opens address selection when logged in and
	 * the login screen otherwise.
	 */
	@ThinkBindingView(id = R.id.delivery_view)
	private View ChoiceAddressView;
	/* 商品信息 */
	private Goods mGoods;
	/**
	 * Stays null until an address is read from preferences or picked; booking stops with a prompt
	 * while it or its id is null.
	 */
	private AddresInfo mAddressInfo;

	/* 控件 */
	@ThinkBindingView(id = R.id.add_button)
	private Button mAddButton;
	/**
	 * Positions 0, 1 and 2 set mMonth to 3, 6 and 12.
	 */
	@ThinkBindingView(id = R.id.choice_months_spinner)
	private Spinner mChoiceMonthsSpinner;
	@ThinkBindingView(id = R.id.amount_money_textview)
	private TextView mAllPriceTextView;
	@ThinkBindingView(id = R.id.money_textview)
	private TextView mMoneyTextView;
	/**
	 * Watched by monthEditTextWatcher, which clears input that does not end in a number starting
	 * 1-9.
	 */
	@ThinkBindingView(id = R.id.love_order_news_months_edittext)
	private EditText mMonthEditText;
	@ThinkBindingView(id = R.id.score_textview)
	private TextView mScoreTextView;
	@ThinkBindingView(id = R.id.show_times_textview)
	private TextView mShowDateTextView;
	@ThinkBindingView(id = R.id.surplus_button)
	private Button mSurplusButton;
	/**
	 * Holds the amount as text; onClick and the month watcher parse it back into mAmount, so it
	 * must always hold an integer, which integral2Money writes.
	 */
	@ThinkBindingView(id = R.id.show_amount_textview)
	private TextView mAmountTextView;

	@ThinkBindingView(id = R.id.choice_times_imagebuton)
	private ImageButton mChoiceDateImageButton;

	@ThinkBindingView(id = R.id.love_order_news_remark_edittext)
	private EditText mBackEditText;
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	@ThinkBindingView(id = R.id.custom_title_bar_view)
	private View mTitleBarView;
	@ThinkBindingView(id = R.id.love_order_news_book_textview)
	private TextView mBookTextView;
	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;
	@ThinkBindingView(id = R.id.no_off_togglebutton)
	private ToggleButton mNoOffTB;

	/* 附加变量 */
	private DecimalFormat mDeciamlFormat;
	/**
	 * Starts at 3 to match spinner position 0 and is overwritten by either the spinner or the
	 * month edit text, whichever changed last.
	 */
	private int mMonth;
	/**
	 * Starts at 1; the minus button never takes it below 1.
	 */
	private int mAmount;
	// 积分购买相关
	private int mIntegral;
	/**
	 * Money paid with points, in one-decimal steps; it is 0 when the user is not logged in or the
	 * toggle is off.
	 */
	private double mSocre2Money;
	/**
	 * Unit price times amount times months, before the points offset.
	 */
	private double mAllPrice;
	private DecimalFormat m2DecimalFormat;
	/**
	 * Set to 1 when the address activity returns, so the following onResume skips reloading the
	 * stored address; onResume then resets it to 0.
	 */
	private int mActivityResultFlag;

	/**
	 * Static, so the gift list from the latest 3001 reply outlives this activity instance.
	 */
	public static ArrayList<Map> giftListData;

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		// Hides the loading bar for every message before handling it.
		public void handleMessage(Message msg) {
			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}

			switch (msg.what) {
			// 支付宝返回信息
			case 3000:
				// Payment result: the result text is shown, any text other than the fixed success
				// text calls setShowLocalNotification(1), and the screen closes; a null result
				// calls it too but keeps the screen open.
				if (msg.obj != null) {
					Result resultObj = new Result((String) msg.obj);
					String result = resultObj.getResult();// 同步返回需要验证的信息
					Tools.showMsg(OrderNewsActivity.this, result);

					if(!result.equals("操作成功"))
					{
						NoticeServices.setShowLocalNotification(1);
					}

					finish();

				} else {
					
					NoticeServices.setShowLocalNotification(1);

				}
				break;

			// 请求因爱订阅信息
			case 2004:
				// Only the first entry of "list" is used; price, id, nowtime and name are read
				// without null checks, so the reply must carry them.
				if (msg.obj != null) {
					Map map = (Map) msg.obj;
					if (map != null && map.size() > 0) {
						List<Map> listMap = (List<Map>) map.get("list");
						if (listMap != null && listMap.size() > 0) {
							ImageLoader loader = ImageLoader.getInstance();
							loader.displayImage(
									listMap.get(0).get("img") != null ? "http://d.mall.example/"+listMap.get(0).get("img").toString()
											: "",
									(ImageView) ThinkUI.findViewById(
											OrderNewsActivity.this,
											R.id.order_news_imageview),
									Config.IMAGE_OPTIONS_ROUNDED);
							((TextView) ThinkUI.findViewById(
									OrderNewsActivity.this,
									R.id.order_news_title_textview))
									.setText(listMap.get(0).get("name")
											.toString());

							((TextView) ThinkUI.findViewById(
									OrderNewsActivity.this,
									R.id.order_news_brand_textview))
									.setText(listMap.get(0).get("gys") != null ? listMap
											.get(0).get("gys").toString() : "");

							((TextView) ThinkUI.findViewById(
									OrderNewsActivity.this,
									R.id.order_news_price_textview))
									.setText(listMap.get(0).get("price") != null ? "￥"
											+ listMap.get(0).get("price")
													.toString() : "");

							// Price becomes known only here, so the later integral2Money call
							// reprices an order that showed 0 until now.
							mGoods.setPrice(Double.parseDouble(listMap.get(0)
									.get("price").toString()));

							mGoods.setId(listMap.get(0).get("id").toString());
							mGoods.setNowTime(Long.parseLong(listMap.get(0)
									.get("nowtime").toString()));
							mGoods.setName(listMap.get(0).get("name").toString());
							// The default delivery date comes from the server time in seconds, not
							// the device clock.
							initDate(mGoods.getNowTime());
							
							integral2Money();
						}
					}
				}
				break;

			// 点击提交后返回提示信息
			case 2003:
				// resultcode "50" starts payment; the charge is summoney minus the points offset
				// in two decimals, e.g. summoney 36.00 with offset 5.9 gives "30.10".
				if (msg.obj != null) {
					Map dataMap = (Map) msg.obj;
					Tools.showMsg(OrderNewsActivity.this, dataMap.get("info")
							.toString());
					if (dataMap != null) {
						if ("50".equals(dataMap.get("resultcode").toString())) {
							Map map = (Map)dataMap.get("list");
							DecimalFormat deciamlFormat=new DecimalFormat("##0.00"); 
							String name = mGoods.getName();
							
							//过滤特殊字符
							for(String specialChar : Config.SPECIAL_CHAR_ARRAY)
							{
								// Strips every entry of Config.SPECIAL_CHAR_ARRAY from the product
								// name before it becomes the payment subject.
								name = name.replace(specialChar, "");
							}
							
							AliPayHelp aliPayHelp = new AliPayHelp(
									OrderNewsActivity.this, 
									map.get("num").toString(),//out_trade_no, 
									name,//subject, 
									map.get("num").toString(),//body, 
									deciamlFormat.format(Double.parseDouble(map.get("summoney").toString())-mSocre2Money),//totalFee, 
									map.get("notify_url").toString());//notifyUrl
							
							// The payment reply is posted back to this handler as message 3000.
							aliPayHelp.exec(mHandler, 3000);
						}
					} else {
						showNetErrorMsg();
					}
				} else {
					showNetErrorMsg();
				}
				break;

			// 获得赠品
			case 3001:
				Map mResultMap = (Map) msg.obj;
				giftListData = (ArrayList<Map>) mResultMap.get("list");
				if (giftListData != null) {
					Intent intent = null;
					// An empty gift list goes straight to order confirmation, any gifts open the
					// gift screen; both get the same string extras.
					if (giftListData.size() == 0) {
						intent = new Intent(OrderNewsActivity.this,
								OrderNewsConfirmOrderActivity.class);
					} else {
						intent = new Intent(OrderNewsActivity.this,
								OrderNewsGiftActivity.class);
					}

					intent.putExtra("address_key", mAddressInfo);
					intent.putExtra("amount_key", mAmount + "");
					intent.putExtra("months_key", mMonth + "");
					intent.putExtra("name_key", mGoods.getName() + "");
					intent.putExtra("delivery_date_key",
							mShowDateTextView.getText().toString() + "");
					intent.putExtra("all_price_key", mAllPrice + "");
					intent.putExtra("back_key", mBackEditText.getText()
							.toString());
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher monthEditTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The pattern is anchored only at the end, so find() accepts any text ending in a
			// digit run that starts 1-9: "12" and "a5" are kept, "0" or "x" clear the field.
			Pattern p = Pattern.compile("[1-9][0-9]*$");
			Matcher m = p.matcher(s.toString());
			if (!m.find()) {
				mMonthEditText.getText().clear();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field leaves mMonth unchanged, so clearing the text keeps the previous
			// month count.
			mAmount = Integer.parseInt(mAmountTextView.getText().toString());
			if (s != null && !"".equals(s.toString())) {
				mMonth = Integer.parseInt(s.toString());
			}
			integral2Money();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_new_order);
		// initView uses the annotated view fields right after this call, so they must be populated
		// by the time super.onCreate returns.
		super.onCreate(savedInstanceState);
		initView();
		requestData();
	}

	@SuppressLint("NewApi")
	public void initView() {
		
		// Created before any reply so the handler and integral2Money can use it; its price stays
		// at the Goods default until the 2004 reply.
		mGoods = new Goods();

		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setImageResource(R.drawable.white_back_selector);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setTextColor(getResources().getColor(
				R.color.love_order_detail_title_text_color));
		mTitleTextView.setText(R.string.love_order_news_title);

		mTitleBarView.setBackgroundColor(getResources().getColor(
				R.color.love_order_detail_title_bar_color));

		mSurplusButton.setOnClickListener(this);
		mChoiceDateImageButton.setOnClickListener(this);
		mBookTextView.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		// One decimal with FLOOR rounding and US symbols, so the output always uses '.' and parses
		// back with Double.parseDouble; e.g. 12.39 becomes "12.3".
		mDeciamlFormat = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
		mDeciamlFormat.setRoundingMode(RoundingMode.FLOOR);
		// Two decimals with the default HALF_EVEN rounding, used to round the total before the
		// points logic compares it.
		m2DecimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));

		mMonth = 3;
		mAmount = 1;

		mMonthEditText.addTextChangedListener(monthEditTextWatcher);

		((View) ThinkUI.findViewById(this, R.id.order_news_scrollview_content_rl))
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Forwards touches on the scroll content to onTouchEvent to hide the
						// keyboard; returning false leaves the touch to the scroll view.
						onTouchEvent(event);
						return false;
					}
				});

		mNoOffTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				integral2Money();
			}
		});

		integral2Money();

		String[] spinnerArray = getResources().getStringArray(
				R.array.order_month_array);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, spinnerArray);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mChoiceMonthsSpinner.setAdapter(spinnerArrayAdapter);

		mChoiceMonthsSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						switch (position) {
						case 0:
							mMonth = 3;
							break;
						case 1:
							mMonth = 6;
							break;
						case 2:
							mMonth = 12;
							break;
						default:
							break;
						}

						integral2Money();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Re-reads the amount from its text view before every click, so the plus and minus buttons
		// always start from the displayed value.
		mAmount = Integer.parseInt(mAmountTextView.getText().toString());
		switch (v.getId()) {
		case R.id.delivery_view:
			// 地址选择
			if (UserMode.getEntity(this).UserLogin()) {
				Intent intent = new Intent(this, AddressActvity.class);
				intent.putExtra("news_key", "news");
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.surplus_button:
			if (mAmount > 1) {
				mAmount = mAmount - 1;
			}
			integral2Money();
			break;
		case R.id.add_button:
			mAmount = mAmount + 1;
			integral2Money();
			break;
		case R.id.choice_times_imagebuton:
			// 选择时间
			showDate();
			break;

		case R.id.love_order_news_book_textview:
			// Booking needs a login, an address with an id and a product id from the 2004 reply;
			// it then only requests gifts, and the flow goes on in handler case 3001.
			if (UserMode.getEntity(this).UserLogin()) {
				// 下订单
				if (mAddressInfo == null || mAddressInfo.getId() == null) {
					Tools.showMsg(this, "请添加收货人信息");
					return;
				}
				if (mGoods.getId() == null || mGoods.getId().equals("")) {
					Tools.showMsg(this, "请返回后再进入购买");
					return;
				}
				getData(mMonth + "", mAmount + "");
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.title_bar_left_imageview:
			finish();
			break;
		default:
			break;
		}
	}

	/*
	 * 选择地址后获得地址信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// Any return from request 1 sets the flag, even when the result is not an address.
			this.mActivityResultFlag = 1;
			switch (resultCode) {
			// Result code 2 carries the address fields as string extras; the shown address joins
			// area, "-", jiedao, shequ and addrs.
			case 2:
				// 这里接收选择地址后回调的数据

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

				((TextView) ThinkUI
						.findViewById(this,
								R.id.choice_address_consignee_suffix_textview))
						.setText(mAddressInfo.getName());
				((TextView) ThinkUI.findViewById(this,
						R.id.choice_address_tel_textview)).setText(mAddressInfo
						.getTele());
				((TextView) ThinkUI
						.findViewById(
								this,
								R.id.choice_address_elivery_address_suffix_textview))
						.setText(mAddressInfo.getArea() + "-"
								+ mAddressInfo.getJiedao()
								+ mAddressInfo.getShequ()
								+ mAddressInfo.getAddrs());
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 请求因爱订阅信息
	 */
	private void requestData() {

		if (mLoadingPB != null) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "dy");
		map.put("m", "mobile");
		map.put("id", "1");
		map.put("a", "view");
		map.put("platform", "android");

		// Sends the logged-in uid when it is non-empty and "-1" otherwise.
		if (UserMode.getEntity(OrderNewsActivity.this).UserLogin()
				&& UserMode.getEntity(OrderNewsActivity.this).uid != null
				&& !UserMode.getEntity(OrderNewsActivity.this).uid.equals("")) {
			map.put("uid", UserMode.getEntity(OrderNewsActivity.this).uid);
		} else {
			map.put("uid", "-1");
		}

		ThinkHttRunnable runnable = new ThinkHttRunnable("http://d.mall.example/index.php", map,
				1, 2);
		// The reply arrives as message 2004.
		runnable.exec(mHandler, 2004);
	}

	/**
	 * Picks the first delivery day: February before the 25th gives March 1, February from the 25th
	 * gives April 1, other months before the 28th give the 1st of next month, otherwise the 1st of
	 * the month after. setDate(1) runs before setMonth so a day such as 31 cannot spill into a
	 * later month, and setMonth rolls past December, e.g. November 30 gives January 1 of the next
	 * year.
	 */
	private void initDate(long time) {
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
		dateformat1.setTimeZone(TimeZone.getTimeZone("GMT+0"));

		long datetime = time;
		// 获取当前时间
		Date date1 = new Date(datetime * 1000);
		// 默认设置为下一个月
		if (date1.getMonth() + 1 == 2) {

			if (date1.getDate() < 25) {
				date1.setDate(1);
				date1.setMonth(2);
			} else {
				date1.setDate(1);
				date1.setMonth(3);
			}
		} else {
			if (date1.getDate() < 28) {
				date1.setDate(1);
				date1.setMonth(date1.getMonth() + 1);
			} else {
				date1.setDate(1);
				date1.setMonth(date1.getMonth() + 2);
			}
		}
		mShowDateTextView.setText(dateformat1.format(date1));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the stored address on every resume except the one right after the address
		// activity returns.
		if (this.mActivityResultFlag == 0) {
			initAddressInfo();
		}
		this.mActivityResultFlag = 0;
	}

	/**
	 * 保存默认地址信息
	 * 
	 * @param address
	 */
	private void saveAddressInfo(AddresInfo address) {
		// Stores the address as JSON under "address_key"/"address", the same keys initAddressInfo
		// reads.
		if (address != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("address", ThinkJsonU.ClassToJSon(address));
			ThinkSharedDataHelp.saveData(this, "address_key", map);
		} else {
			Tools.showMsg(this, "地址信息不能为空！");
		}
	}

	/**
	 * 初始化默认地址信息
	 * 
	 */
	private void initAddressInfo() {

		// Does nothing when logged out; a stored address that parses but has no id shows an error
		// prompt instead of filling the views.
		if (UserMode.getEntity(this).UserLogin()) {
			Map addressMap = ThinkSharedDataHelp
					.getData(this, "address_key",
							new String[] { "address" });

			if (addressMap != null && addressMap.size() > 0) {
				String objectString = addressMap.get("address")
						.toString();
				if (objectString != null && !objectString.equals("")) {
					mAddressInfo = new AddresInfo();
					Boolean isSuccess = ThinkJsonU.JsonToObject(objectString,
							mAddressInfo);
					if (isSuccess) {
						ThinkLog.e("TAG", mAddressInfo.toString());
						if (mAddressInfo.getId() != null
								&& !mAddressInfo.getId().equals("")) {
							((TextView) ThinkUI
									.findViewById(this,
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
							Tools.showMsg(OrderNewsActivity.this, "请求地址失败");
						}
					}
				}
			}
		}
	}

	/***
	 * 买赠
	 */
	private void getData(String months, String amount) {

		// Gift request for the chosen months and amount, page "1"; the reply arrives as message
		// 3001.
		if (mLoadingPB != null) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("m", "mobile");
		paramMap.put("c", "dy");
		paramMap.put("a", "gifts");
		paramMap.put("id", "1");
		paramMap.put("months", months);// 月数
		paramMap.put("num", amount); // 数量
		paramMap.put("p", "1");
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://d.mall.example/index.php",
				paramMap, 1, 2);
		runnable.exec(mHandler, 3001);
	}

	/**
	 * 提交订单信息
	 * 
	 * @param id
	 * @param months
	 * @param uid
	 * @param tel
	 * @param byname
	 * @param byaddress
	 * @param area
	 * @param deliver_time
	 * @param geshu
	 * @param summoney
	 */
	private void submitOrderData(String id, int months, String uid,
			String tel, String byname, String byaddress, String area,
			String deliver_time, int geshu, double summoney) {

		// summoney is sent from mAllPrice, not from the summoney argument, and paidmoney is
		// mAllPrice minus the points offset.
		if (mLoadingPB != null && !mLoadingPB.isShown()) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("m", "mobile");
		paramMap.put("c", "dy");
		paramMap.put("a", "buy");// 请求数据方式
		paramMap.put("id", id + "");// 商品id
		paramMap.put("months", months + "");// 月数
		paramMap.put("uid", uid + "");// 购买者id
		paramMap.put("tel", tel + "");// 接收人电话
		paramMap.put("byname", byname + "");// 接收人姓名
		paramMap.put("byaddress", byaddress + "");// 接收人地址
		paramMap.put("area", area + "");// 区域id
		paramMap.put("deliver_time", deliver_time + "");//买刊时间
		paramMap.put("back", mBackEditText.getText().toString());
		paramMap.put("idacard", UserMode.getEntity(this).idacard);
		paramMap.put("geshu", geshu + "");// 数量
		paramMap.put("summoney", mAllPrice + "");// 总共金额
		paramMap.put("scoretomoney", mSocre2Money + "");
		paramMap.put("paidmoney", (mAllPrice - mSocre2Money) + "");// 实付金额
		paramMap.put("action", "bygoods");// 固定写“bygoods”即可
		paramMap.put("goodsid", id);
		paramMap.put("platform", "android");
		paramMap.put("paytype", "2");// 1表示积分兑换 2表示提交到订单页

		if (UserMode.getEntity(this).UserLogin()
				&& UserMode.getEntity(this).uid != null
				&& !UserMode.getEntity(this).uid.equals("")) {
			// This put replaces the uid from the argument, so the sent uid depends only on the
			// login state.
			paramMap.put("uid", UserMode.getEntity(this).uid);
		} else {
			paramMap.put("uid", "-1");// 没有登录或者登录了uid为null或空字串时，都传入"-1"
		}

		ThinkHttRunnable runnable = new ThinkHttRunnable("http://d.mall.example/index.php",
				paramMap, 1, 2);
		// The reply arrives as message 2003, where resultcode "50" leads to payment.
		runnable.exec(mHandler, 2003);
	}

	/**
	 * 确认订阅
	 * 
	 */
	private void confirmBuyNews() {
		// On confirm, submits the current goods, months, amount and address; mAddressInfo must be
		// non-null here.
		UiHelper.showQuestionDialog_ex(this, "订购", 
				"确定要购买报纸吗？",

				new UiHelper.OnClickYesListener() {

					@Override
					public void onClickYes() {
						submitOrderData(mGoods.getId(), mMonth, 
								UserMode.getEntity(OrderNewsActivity.this).uid, 
								mAddressInfo.getTele(), 
								mAddressInfo.getName(), 
								mAddressInfo.getArea()+" "+mAddressInfo.getJiedao()+mAddressInfo.getShequ()+mAddressInfo.getAddrs(), 
								mAddressInfo.getAreaid(), 
								mShowDateTextView.getText().toString(),
								mAmount, mGoods.getPrice());

					}
				}, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Hides the keyboard opened from the remark field on any touch routed here, then lets the
		// default handling run.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mBackEditText.getWindowToken(), 0);

		return super.onTouchEvent(event);
	}

	/**
	 * 弹出日期选择框
	 */
	private void showDate() {

		Calendar.getInstance();

		final SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");

		DatePickerDialog dlg = null;

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				try {
					// Formatting and parsing again cuts the server time down to midnight of that
					// day, so a date picked for today is not treated as before today.
					Date nowDate = dateformat1.parse(dateformat1.format(mGoods.getNowTime() * 1000L));

					// monthOfYear from the picker is zero-based, hence the +1.
					Date date2 = dateformat1.parse(year + "-"
							+ (monthOfYear + 1) + "-" + dayOfMonth);
					// Any date before today is rejected before the month rules are applied.
					if (nowDate.after(date2)) {
						Tools.showMsg(OrderNewsActivity.this, "当前时间不可用");
					} else {

						// 默认设置为下一个月
						if (nowDate.getMonth() == 1) {

							// In February before the 25th the picked date must not fall before
							// March 1 of the picked year.
							if (nowDate.getDate() < 25) {
								String mDateStr = year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth;
								String mnearDateStr = year + "-03-01";
								if (dateformat1.parse(mnearDateStr).after(
										dateformat1.parse(mDateStr))) {
									Tools.showMsg(OrderNewsActivity.this,
											"当前时间不可用");
								} else {
									mShowDateTextView
											.setText(dateformat1.format(dateformat1
													.parse(mDateStr)));
								}

							} else {
								// From February 25th the picked month is moved one month later
								// before the check against April 1; lenient parsing rolls month 13
								// into January of the next year.
								String mDateStr = year + "-"
										+ (monthOfYear + 2) + "-" + dayOfMonth;
								String mnearDateStr = year + "-04-01";
								if (dateformat1.parse(mnearDateStr).after(
										dateformat1.parse(mDateStr))) {
									Tools.showMsg(OrderNewsActivity.this,
											"当前时间不可用");
								} else {
									mShowDateTextView
											.setText(dateformat1.format(dateformat1
													.parse(mDateStr)));
								}
							}
						} else {
							// Before the 28th of other months, any date after today is accepted as
							// picked.
							if (nowDate.getDate() < 28) {
								// from next month
								String mDateStr = year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth;
								if (dateformat1.parse(mDateStr).after(nowDate)) {
									mShowDateTextView
											.setText(dateformat1.format(dateformat1
													.parse(mDateStr)));

								} else {
									Tools.showMsg(OrderNewsActivity.this,
											"当前只能订购从" + (monthOfYear + 2)
													+ "月1号起的报纸！");
								}
							} else {
								// from next next month

								String mnearDateStr = (nowDate.getYear() + 1900) + "-"
										+ (nowDate.getMonth() + 2) + "-" + 1;

								// The picked month is moved one month later, e.g. November 1
								// picked on October 29 becomes December 1, which is after November
								// 1 and is shown.
								String mDateStr = year + "-"
										+ (monthOfYear + 2) + "-" + dayOfMonth;
								if (dateformat1.parse(mDateStr).after(
										dateformat1.parse(mnearDateStr))) {
									mShowDateTextView
											.setText(dateformat1.format(dateformat1
													.parse(mDateStr)));
								} else {
									Tools.showMsg(OrderNewsActivity.this,
											"当前只能订购从" + (monthOfYear + 3)
													+ "月1号起的报纸！");
								}
							}
						}

					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		};

		// 选择器所显示的日期
		int selYear = 0;
		// The dialog opens at year 0 and month 0 if parsing fails.
		int selMonth = 0;
		int selDay = 0;

		try {
			Date nowDate = dateformat1.parse(dateformat1.format(mGoods.getNowTime()*1000L));
			// The dialog takes a zero-based month, so getMonth()+1 preselects next month and +2
			// the month after, mirroring initDate, always on day 1; e.g. February 10 preselects
			// March 1.
			if (nowDate.getMonth()+1 == 2) {
				if (nowDate.getDate() < 25) {

					selYear = nowDate.getYear() + 1900;
					selMonth = nowDate.getMonth() + 1;
					selDay = 1;
				} else {
					selYear = nowDate.getYear() + 1900;
					selMonth = nowDate.getMonth() + 1 + 1;
					selDay = 1;
				}
			} else {
				if (nowDate.getDate() < 28) {
					selYear = nowDate.getYear() + 1900;
					selMonth = nowDate.getMonth() + 1;
					selDay = 1;
				} else {
					selYear = nowDate.getYear() + 1900;
					selMonth = nowDate.getMonth() + 1 + 1;
					selDay = 1;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}


		dlg = new DatePickerDialog(OrderNewsActivity.this, listener, selYear,
				selMonth, selDay);
		dlg.show();
		
		// Runs after show() so the dialog's view tree exists for the search.
		hideDay(dlg);
	}
	
	// 隐藏日期选择框中的"日"列
	private void hideDay(DatePickerDialog dlg)
	{
		int sdkNumber = 0; 
		
		try {
			// Build.VERSION.SDK is a string; if it cannot be parsed the value 0 falls into the
			// below-11 branch.
			sdkNumber = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkNumber = 0;
		}
		
		DatePicker datePicker = findDatePicker((ViewGroup) dlg.getWindow().getDecorView());  
		if(datePicker != null){  
		    // Below 11 the wider of the first and third columns is hidden; levels 11 to 14 are
		    // left unchanged.
		    if(sdkNumber < 11){  
		        //2.3以下  
		        int width1 = ((ViewGroup)datePicker.getChildAt(0)).getChildAt(0).getLayoutParams().width;
		        int width2 = ((ViewGroup)datePicker.getChildAt(0)).getChildAt(2).getLayoutParams().width;
		        if(width1 > width2){
		        	((ViewGroup)datePicker.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		        }else{
		        	((ViewGroup)datePicker.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
		        }
		    } else if(sdkNumber > 14){  
		        //4.0以上  
		        try {
		        // Reads the current text of the first and third columns; the one with the shorter
		        // text is hidden, unless it contains "月", in which case the middle column is
		        // hidden instead.
		        String text0String = ((TextView)((ViewGroup)((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(1)).getText().toString();
		        String text2String = ((TextView)((ViewGroup)((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2)).getChildAt(1)).getText().toString();
		        if(text0String.length() > text2String.length()){
		            if(text2String.contains("月")){
		            	View view =((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1);
		        		view.setVisibility(View.GONE);
		            }else {
		            	View view =((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2);
	            		view.setVisibility(View.GONE);
				      }
		         } else {
		            if(text0String.contains("月")){
		            	View view =((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1);
		        		view.setVisibility(View.GONE);
		            }else {
		            	View view =((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(0);
	            		view.setVisibility(View.GONE);
				   }
		       }
		        } catch (RuntimeException e) {
		        	e.printStackTrace();
		        }
		    }  
		  }  
	}
	
	private DatePicker findDatePicker(ViewGroup group) {  
        if (group != null) {  
            // Depth-first search that returns the first DatePicker found, or null.
            for (int i = 0, j = group.getChildCount(); i < j; i++) {  
                View child = group.getChildAt(i);  
                if (child instanceof DatePicker) {  
                    return (DatePicker) child;  
                } else if (child instanceof ViewGroup) {  
                    DatePicker result = findDatePicker((ViewGroup) child);  
                    if (result != null)   
                        return result;  
                }  
            }  
        }  
        return null;  
    }

	/**
	 * 积分转换为送宝币
	 */
	private void integral2Money() {

		// Writes mAmount back to its text view first, which keeps that view parseable for onClick
		// and the month watcher.
		mAmountTextView.setText(mAmount + "");
		if (mGoods != null) {
			mAllPrice = mGoods.getPrice() * mAmount * mMonth;
		}

		// 默认的积分兑送宝币比例
		float scoreMoneyScale = 0;

		// Example: price 12, amount 1, 3 months gives 36.0; scoreKey 100 and moneyKey 1 give a
		// scale of 100, and 500 points give currentMoney 5.0.
		if (UserMode.getEntity(this).UserLogin() && mNoOffTB.isChecked()) {

			String userIntegralString = UserMode.getEntity(this).integral;
			// 判断是否为空字符串或者null 不为空时进行赋值
			if (userIntegralString != null && !userIntegralString.equals("")) {
				mIntegral = Integer.parseInt(userIntegralString);
				// 获得积分的送宝币比例
				Map scoreMoneyMap = ThinkSharedDataHelp.getData(this,
						"money_number", new String[] { "scoreKey", "moneyKey" });

				// 积分与送宝币的比例
				int moneyKey = Integer.parseInt(scoreMoneyMap.get("moneyKey")
						.toString());
				int scoreKey = Integer.parseInt(scoreMoneyMap.get("scoreKey")
						.toString());
				scoreMoneyScale = (float) scoreKey / moneyKey;
			}

			mAllPrice = Double.parseDouble(m2DecimalFormat.format(mAllPrice));
			
			// Totals under 0.2, or no usable ratio, get no offset.
			if (mAllPrice >= 0.2f&&scoreMoneyScale!=0) {
				double currentMoney = Double.parseDouble(mDeciamlFormat
						.format(mIntegral / scoreMoneyScale));
				// When the points cover the whole total the offset stops just short of it, floored
				// to one decimal, e.g. 36.0 gives 35.8 after the floor format.
				if (mAllPrice <= currentMoney) {

					mSocre2Money = Double.parseDouble(mDeciamlFormat
							.format(mAllPrice - 0.1f));
				} else {

					// 如果积分兑换出来的宝币与总宝币数差0.1就减0.1抵消最后一笔钱
					if ((mAllPrice - currentMoney) >= 0.1) {
						mSocre2Money = (double) currentMoney;
					} else {
						// When the points fall within 0.1 of the total, 0.1 is taken off the
						// offset so some money is still paid.
						mSocre2Money = currentMoney - 0.1f;
					}
				}
			} else {
				mSocre2Money = 0;
			}

		} else {
			mSocre2Money = 0;
			scoreMoneyScale = 0;
		}

		// Points shown as used are the offset times the ratio, truncated, e.g. 5.0 × 100 gives
		// 500.
		mScoreTextView.setText(((int) (mSocre2Money * scoreMoneyScale)) + "");
		mMoneyTextView.setText(mSocre2Money + "");

		DecimalFormat e=new DecimalFormat("##0.00"); 
		// The amount to pay is the total minus the offset in two decimals, e.g. 36.00 − 5.0 gives
		// "￥31.00".
		mAllPriceTextView.setText("￥" + e.format(mAllPrice - mSocre2Money) + "");// 实付款

	}
	
	
}
