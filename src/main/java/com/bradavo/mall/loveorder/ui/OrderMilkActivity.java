/*
 * Screen for ordering a recurring milk delivery: it shows the goods passed in the launching
 * Intent, lets the user pick a start date, a day count and a quantity, and then submits the order
 * and starts payment. integral2Money is the single place that recomputes the total and the points
 * deduction, and every control that changes quantity, days or the points toggle calls it.
 * submitOrderData posts the order, and mHandler receives the reply under what 2003, branches on
 * mType into one of three payment flows, and reports the payment result to the server. The
 * delivery address comes either from the JSON cached under "address_key" (onResume) or from
 * AddressActvity (onActivityResult), and mActivityReslutFlag keeps the first from overwriting the
 * second.
 */
package com.bradavo.mall.loveorder.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.alipay.AliPayHelp;
import com.bradavo.mall.alipay.Result;
import com.bradavo.mall.alipay.UppayHelp;
import com.bradavo.mall.alipay.WeiXinPayHelp;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.config.ServiceAPI;
import com.bradavo.mall.model.AddresInfo;
import com.bradavo.mall.model.Goods;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.AddressActvity;
import com.bradavo.mall.net.NoticeServices;
import com.bradavo.mall.pub.ui.LoginActivity;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.AlipayWidget;
import com.bradavo.mall.widget.UiHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkUI;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 预定牛奶的界面
 */
public class OrderMilkActivity extends ThinkBaseActivity implements View.OnClickListener {
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView; // 标题

	@ThinkBindingView(id = R.id.delivery_view)
	private View mChoiceAdresssView; //配送信息
	@ThinkBindingView(id = R.id.show_times_textview)
	private TextView mShowDateTextView; //预定开始时间

	private Goods mGoods;
	private AddresInfo mAddressInfo;
	/**
	 * Already includes the two-day offset added in initView, so it is the earliest start date the
	 * date picker accepts, not the raw server clock.
	 */
	private long mServiceNowTime; //服务器时间
	
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView; //返回
	// 预定时间
	@ThinkBindingView(id = R.id.choice_times_radiogroup)
	private RadioGroup mOrderDayRadioGroup;

	// 数量
	@ThinkBindingView(id = R.id.amount_money_textview)
	private TextView mShowAllPriceTextView;
	@ThinkBindingView(id = R.id.add_button)
	private Button mAddButton;
	@ThinkBindingView(id = R.id.surplus_button)
	private Button mSurplusButton;
	@ThinkBindingView(id = R.id.show_amount_textview)
	private TextView mAmountTextView;

	// 留言
	@ThinkBindingView(id = R.id.remark_edittext)
	private EditText mBackEditText;
	
	@ThinkBindingView(id = R.id.milk_book_textview)
	private TextView mBookTextView;
	
	@ThinkBindingView(id = R.id.milk_alipay_widget)
	private AlipayWidget mAlipayType;
	
	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;
	
	@ThinkBindingView(id = R.id.score_textview)
	private TextView mScoreTextView; // 积分
	@ThinkBindingView(id = R.id.money_textview)
	private TextView mMoneyTextView; // 积分抵扣金额
	
	/**
	 * Money deducted by points in currency units; set to 0.0 when the points toggle is off, and
	 * that value is what the order and the payment amount subtract.
	 */
	private double mSocre2Money;
	/**
	 * Order quantity, kept at 1 or more and mirrored into mAmountTextView, which onClick and the
	 * day listener parse back into this field.
	 */
	private int mAmout;
	/**
	 * Delivery day count from the radio group; one of 15, 30 or 60 when set by the day listener.
	 */
	private int mDays;
	/**
	 * Last parsed user points; keeps its previous value when the user's integral string is empty.
	 */
	private int mIntegral;
	/**
	 * Rounds down (FLOOR) so points-derived amounts never round up past what the points cover;
	 * m2DecimalFormat uses the default rounding.
	 */
	private DecimalFormat mDeciamlFormat;
	
	private double mPrice;
	private double mAllPrice;
	
	/**
	 * Set to 1 by onActivityResult for request 1 and cleared in onResume, so an address just
	 * returned by AddressActvity is not replaced by the cached one.
	 */
	private int mActivityReslutFlag;
	private DecimalFormat m2DecimalFormat;
	
	private Context mContext;
	/**
	 * Written only when an AliPay result arrives (what 2004).
	 */
	private String mPayStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_milk_detail);
		// initView uses the annotated view fields, so it runs after the layout is set and
		// super.onCreate has returned.
		super.onCreate(savedInstanceState);
		initView();
		mContext = this;

	}

	/**
	 * 初始化
	 */
	@SuppressLint("NewApi")
	private void initView() {
		mAmout = 1;
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setImageResource(R.drawable.white_back_selector);
		mBackImageView.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mSurplusButton.setOnClickListener(this);
		mBookTextView.setOnClickListener(this);
		mChoiceAdresssView.setOnClickListener(this);
		
		mDeciamlFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		// Example: 7.999 formats as "7.99" here, while the default rounding of m2DecimalFormat
		// would give "8.00".
		mDeciamlFormat.setRoundingMode(RoundingMode.FLOOR);
		m2DecimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		// 标题
		mTitleTextView.setTextColor(getResources().getColor(R.color.love_order_detail_title_text_color));
		mTitleTextView.setText(getResources().getString(R.string.love_order_milk_title));
		mAlipayType.setAlipayType(Config.getAlipayType());
		mAlipayType.setEnableRB4Type(false);
		
		mGoods = (Goods) this.getIntent().getSerializableExtra("order_milk_info_key");
		if (mGoods != null) {
			ImageLoader imageloader = ImageLoader.getInstance();
			imageloader.displayImage(mGoods.getMthumbimg(), (ImageView) ThinkUI.findViewById(this, R.id.order_milk_detail_imageview), Config.IMAGE_OPTIONS_ROUNDED);
			((TextView) ThinkUI.findViewById(this, R.id.title_textview)).setText(mGoods.getName() + " " + mGoods.getNorm());
			
			// Argument string "a;b" becomes "a  b  "; each part is followed by two spaces.
			StringBuilder sb = new StringBuilder();
			if (mGoods.getGoodsArgs() != null) {
				String[] args = mGoods.getGoodsArgs().split(";");
				for (int i = 0; i < args.length; i++) {
					sb.append(args[i]).append("  ");
				}
			}

			((TextView) ThinkUI.findViewById(this, R.id.brand_textview)).setText(sb.toString());
			
			((TextView) ThinkUI.findViewById(this, R.id.price_textview)).setText("￥" + mGoods.getPrice());
			
			mPrice = mGoods.getPrice();
			
			// 服务器时间(秒)转毫秒, 再往后推两天
			mServiceNowTime = mGoods.getNowTime() * 1000L + 172800000L;
			SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
			mShowDateTextView.setText(dateformat1.format(new Date(mServiceNowTime)));
		}
		// Default of 15 days; the radio listener and onClick overwrite it from the checked button.
		mDays = 15;
		mOrderDayRadioGroup.setOnCheckedChangeListener(onCheckedListenter);
		
		((View)ThinkUI.findViewById(this, R.id.order_milk_detial_customerscrollview)).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwards touches to onTouchEvent so the keyboard hides, and returns false so the
				// scroll view still scrolls.
				onTouchEvent(event);
				return false;
			}});
		
		mNoOffTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				integral2Money();
			}
		});
		// Initial run so the total and points labels are filled before any user input.
		integral2Money();
	}

	/**
	 * 指定时间
	 */
	private void initDate(long nowTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(1000L * nowTime);
		if ((date.getMonth() + 1) == 2) {
			if (date.getDay() <= 25) {
				date.setDate(1);
				date.setMonth(3);
			} else {
				date.setDate(1);
				date.setMonth(4);
			}
		} else {
			if (date.getDay() <= 28) {
				date.setDate(1);
				date.setMonth(date.getMonth() + 1);
			} else {
				date.setDate(1);
				date.setMonth(date.getMonth() + 2);
			}
		}
		mShowDateTextView.setText(format.format(date));
	}

	/**
	 * 初始化收货地址
	 */
	private void initAddressInfo() {
		if (UserMode.getEntity(this).UserLogin()) {
			// Reads the JSON that saveAddressInfo stores under the same key and field name.
			Map userInfo = ThinkSharedDataHelp.getData(this, "address_key", new String[] { "address" });
			String jsAdder = (String) userInfo.get("address");
			if (jsAdder != null && (!jsAdder.equals(""))) {
				mAddressInfo = new AddresInfo();
				Boolean isSuccess = ThinkJsonU.JsonToObject(jsAdder, mAddressInfo);
				if (isSuccess) {
					// A parsed address counts as usable only with a non-empty id; the order button
					// also requires an id.
					if (mAddressInfo.getId() != null && !mAddressInfo.getId().equals("")) {
						((TextView) ThinkUI.findViewById(this, R.id.choice_address_consignee_suffix_textview)).setText(mAddressInfo.getName());
						((TextView) ThinkUI.findViewById(this, R.id.choice_address_tel_textview)).setText(mAddressInfo.getTele());

						((TextView) ThinkUI.findViewById(this, R.id.choice_address_elivery_address_suffix_textview)).setText(mAddressInfo.getArea() + "-" + mAddressInfo.getJiedao() + mAddressInfo.getShequ() + mAddressInfo.getAddrs());// 地址
					} else {
						Tools.showMsg(this, "请求地址失败");
					}

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each click re-reads days and quantity from the UI first, so every branch below works on
		// what is currently shown.
		RadioButton radioButton = (RadioButton) findViewById(mOrderDayRadioGroup.getCheckedRadioButtonId());
		String days = radioButton.getText().toString();// 得到点击的数据
		// Drops the last character of the button label and parses the rest, so a label of digits
		// plus one trailing character yields that number.
		mDays = Integer.parseInt(days.substring(0, days.length() - 1));// 得到订购天数
		mAmout = Integer.parseInt(mAmountTextView.getText().toString());
		switch (v.getId()) {
		case R.id.delivery_view:
			if(UserMode.getEntity(this).UserLogin()){
			Intent intent = new Intent(this, AddressActvity.class);
			intent.putExtra("news_key", "news");
			// Request code 1 is what onActivityResult matches to take the chosen address.
			startActivityForResult(intent, 1);
			}else{
				Intent intent = new Intent(this, LoginActivity.class); // 请先登录
				this.startActivity(intent);
			}
			
			break;
		case R.id.surplus_button:
			// Quantity never goes below 1.
			if (mAmout > 1)
				mAmout--;
			integral2Money();
			break;
		case R.id.add_button:
			mAmout++;
			integral2Money();
			break;
		case R.id.choice_times_imagebuton:
			showTimes();
			break;
		case R.id.milk_book_textview:
			if(UserMode.getEntity(this).UserLogin()){
				if (mAddressInfo != null && mAddressInfo.getId() != null) {
					// The payment type picked in the widget is stored before submitting; mHandler
					// uses it to choose the payment flow when the order reply arrives.
					mType = mAlipayType.getType();
					// The address text here joins area and the rest with a space, while the
					// on-screen form uses "-".
					submitOrderData(mGoods.getId(), mDays, UserMode.getEntity(this).uid, mAddressInfo.getTele(), mAddressInfo.getName(), mAddressInfo.getArea() + " " + mAddressInfo.getJiedao() + mAddressInfo.getShequ() + mAddressInfo.getAddrs(), mAddressInfo.getAreaid(), mShowDateTextView.getText().toString(), mAmout, mGoods.getPrice());
				} else {
					Tools.showMsg(this, "请添加收货人信息");
				}
			}else
			{
				Intent intent = new Intent(this, LoginActivity.class); // 请先登录
				this.startActivity(intent);
			}
			
			break;

		case R.id.title_bar_left_imageview:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 立即购买牛奶
	 */
	private void confirmBuyMilk() {
		UiHelper.showQuestionDialog_ex(this, "订购", "确定要购买该牛奶吗？", new UiHelper.OnClickYesListener() {

			@Override
			public void onClickYes() {
				// Passes only the area as the address text, unlike the order button in onClick,
				// which appends street, community and detailed address.
				submitOrderData(mGoods.getId(), mDays, UserMode.getEntity(OrderMilkActivity.this).uid, mAddressInfo.getTele(), mAddressInfo.getName(), mAddressInfo.getArea(), mAddressInfo.getAreaid(), mShowDateTextView.getText().toString(), mAmout, mGoods.getPrice());
			}
		}, null);

	}

	/**
	 * 显示预定时间
	 */
	private void showTimes() {
		// 指定时间
		Calendar c = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// Formatting and re-parsing both dates drops the time of day, so only calendar
					// days are compared; the earliest allowed day itself is accepted.
					Date nowDate = dateformat1.parse(dateformat1.format(new Date(mServiceNowTime)));
					Date date2 = dateformat1.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					String dt1 = dateformat1.format(nowDate);
					String dt2 = dateformat1.format(date2);
					if (nowDate.after(date2)) {
						Tools.showMsg(OrderMilkActivity.this, "当前时间不可用");
					} else {
						// Month and day are written without zero padding, unlike the yyyy-MM-dd
						// text set in initView.
						mShowDateTextView.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		};
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
		Date Curnowdate;
		try {
			// The picker opens on the earliest allowed day rather than on today's device date.
			Curnowdate = dateformat1.parse(dateformat1.format(new Date(mServiceNowTime)));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(Curnowdate);
			DatePickerDialog dateDialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			dateDialog.show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 订购天数
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedListenter = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			mAmout = Integer.parseInt(mAmountTextView.getText().toString());
			// Unknown button ids fall back to 15 days.
			mDays = 15;
			switch (checkedId) {
			case R.id.choice_times_15_radiobuttons:
				mDays = 15;
				break;
			case R.id.choice_times_30_radiobuttons:
				mDays = 30;
				break;
			case R.id.choice_times_60_radiobuttons:
				mDays = 60;
				break;

			default:
				break;
			}
			// Recomputes so the total reflects the new day count.
			integral2Money();
		}
	};
	/**
	 * Shared by the UnionPay and WeChat branches of mHandler and closed when their follow-up
	 * messages (3015, 8234) arrive.
	 */
	ProgressDialog mProgressDialog = null;
	/**
	 * Payment type: 2 AliPay, 3 UnionPay (UppayHelp), 4 WeChat; other values submit the order but
	 * start no payment in mHandler.
	 */
	private int mType = 2;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mBackEditText.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
	@ThinkBindingView(id = R.id.no_off_togglebutton)
	private ToggleButton mNoOffTB;
	/**
	 * Transaction number from the 3015 reply, passed to UppayHelp.UppayResult when the payment
	 * screen returns.
	 */
	private String tn = "";
	/**
	 * Order number from the 2003 reply, used in every payment-result report to the server.
	 */
	private String ordernums = "";
	@Override
	protected void onResume() {
		super.onResume();
		

		// onActivityResult runs before onResume, so a just-picked address sets the flag and skips
		// the cached reload for this one resume.
		if (mActivityReslutFlag == 0)
			initAddressInfo();
		mActivityReslutFlag = 0;

		// 获取积分
		ServiceAPI.getJifenNow(this, UserMode.getEntity(this).uid, mHandler, 4000);
		
		// A non-empty "weixinpay" value is a WeChat result recorded elsewhere; clearing it first
		// means it is reported once, with "success" mapped to status "1" and anything else to "2".
		String weixinRes = ThinkSharedDataHelp.getString(this,"weixinpay");
		if(!TextUtils.isEmpty(weixinRes)){
			ThinkSharedDataHelp.saveString(mContext,"weixinpay","");
			String status = "2";
			if (weixinRes.equals("success")) {
				status = "1";
			}
			Config.feedbackServer(mHandler, ordernums, status);
		}
	}
	/**保存收货地址
	 */
	private void saveAddressInfo(AddresInfo addressInfo) {
		if (addressInfo != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("address", ThinkJsonU.ClassToJSon(addressInfo));
			// Stored where initAddressInfo reads it, as the JSON under "address" in "address_key".
			ThinkSharedDataHelp.saveData(this, "address_key", map);
		} else {
			Tools.showMsg(this, "地址信息不能为空！");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			mActivityReslutFlag = 1;
			switch (resultCode) {
			// Result code 2 carries the picked address as Intent extras; other result codes keep
			// the current address.
			case 2:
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

				((TextView) ThinkUI.findViewById(this, R.id.choice_address_consignee_suffix_textview)).setText(mAddressInfo.getName());
				((TextView) ThinkUI.findViewById(this, R.id.choice_address_tel_textview)).setText(mAddressInfo.getTele());

				((TextView) ThinkUI.findViewById(this, R.id.choice_address_elivery_address_suffix_textview)).setText(mAddressInfo.getArea() + "-" + mAddressInfo.getJiedao() + mAddressInfo.getShequ() + mAddressInfo.getAddrs());// 地址
				break;
			default:
				break;
			}
			break;
		}
		// Runs for any result with data, including request 1, and uses tn and ordernums left by
		// the last UnionPay order.
		if (data != null) {
			UppayHelp.UppayResult(data, this, tn, ordernums, mHandler);
		}
	}
	/**积分转成钱
	 */
	private void integral2Money() {
		mAmountTextView.setText(mAmout + "");
		// Worked example: price 5.0, quantity 2, 15 days gives 150.0.
		mAllPrice = mPrice * mAmout * mDays;
		double socreRate = 0;
		if (UserMode.getEntity(this).UserLogin()) {
			String tmphtml = UserMode.getEntity(this).integral;
			if (tmphtml != null && (!tmphtml.equals(""))) {
				mIntegral = Integer.parseInt(tmphtml);
				Map tmpRateMap = ThinkSharedDataHelp.getData(this, "money_number", new String[] { "scoreKey", "moneyKey" });
				int money2 = Integer.parseInt(tmpRateMap.get("moneyKey").toString());
				int socre = Integer.parseInt(tmpRateMap.get("scoreKey").toString());
				// Points needed per money unit; e.g. scoreKey 100 and moneyKey 1 give 100. A money
				// value of 0 gives rate 0, which turns the deduction off below.
				socreRate = money2 == 0 ? 0 : (double) socre / money2;
			}
			mAllPrice = Double.parseDouble(m2DecimalFormat.format(mAllPrice));
			String str2 = ThinkSharedDataHelp.getString(this, "percent_score_key");
			double percent = Double.parseDouble(str2);
			// Ceiling for the deduction: with percent 0.1, 150.00 × 0.1 gives 15.00.
			Double max_jifen = mAllPrice * percent;
			max_jifen = Double.parseDouble(mDeciamlFormat.format(max_jifen));
			// Orders under 0.02 or with no usable rate get no deduction.
			if (mAllPrice < 0.02f || socreRate == 0) {
				mSocre2Money = 0.0;
			} else {
				// Points converted to money, rounded down: 800 points at rate 100 give 8.00, below
				// the 15.00 ceiling, so the deduction is 8.0.
				Double exchangeMoney = Double.parseDouble(mDeciamlFormat.format(mIntegral / socreRate));
				if (exchangeMoney >= max_jifen) {
					mSocre2Money = max_jifen;
				} else {
					mSocre2Money = exchangeMoney;
				}
			}
		} else {
			mSocre2Money = 0.0;
			socreRate = 0;
		}

		DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
		// Converts the deduction back to points for display: 8.0 × 100 shows "800".
		double tmpScore2Money = mSocre2Money * socreRate;
		tmpScore2Money = Double.valueOf(df.format(tmpScore2Money));
		mScoreTextView.setText((int) tmpScore2Money + "");
		// Labels show the possible deduction even when the toggle is off; only the total and the
		// submitted values drop it.
		mMoneyTextView.setText(mSocre2Money + "");

		if (!mNoOffTB.isChecked())
			mSocre2Money = 0.0;
		DecimalFormat deciamlFormat = new DecimalFormat("##0.00");
		// With the example and the toggle on: 150.00 − 8.0 shows ¥142.00; with it off, ¥150.00.
		mShowAllPriceTextView.setText("￥" + deciamlFormat.format(mAllPrice - mSocre2Money));

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any reply hides the loading bar shown by submitOrderData.
			if (mLoadingPB != null && mLoadingPB.isShown())
				mLoadingPB.setVisibility(View.GONE);
			switch (msg.what) {
			// 提交订单
			case 2003:
				if (msg.obj != null) {
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					if (map != null) {
						String resultcode = map.get("resultcode").toString();
						// Result code "50" marks an accepted order; "list" then holds num,
						// summoney and notify_url for payment.
						if ("50".equals(resultcode)) {
							StatService.onEvent(OrderMilkActivity.this,"MilkOrderSuccess","MilkOrderSuccess",1);
							Map<String, String> paydata = (Map<String, String>) map.get("list");
							DecimalFormat decimalFormat = new DecimalFormat("##0.00");
							String description = mGoods.getName();
							// Removes each entry of Config.SPECIAL_CHAR_ARRAY from the goods name
							// before using it as the payment description.
							for (String tmp : Config.SPECIAL_CHAR_ARRAY) {
								description = description.replace(tmp, "");
							}
							if (mType == 2) {
								ordernums = paydata.get("num").toString();
								AliPayHelp aliPay = new AliPayHelp(OrderMilkActivity.this,
										paydata.get("num").toString(),
										description,
										paydata.get("num").toString(),
										 decimalFormat.format(Double.parseDouble(paydata.get("summoney").toString())-mSocre2Money),
										 paydata.get("notify_url").toString());
								aliPay.exec(mHandler, 2004);
							} else if (mType == 3) {
								ordernums = paydata.get("num").toString();
								String tmpOrderTime = "";
								try{
									tmpOrderTime = map.get("orderTime").toString();
								}catch(Exception e){
									
								}
								mProgressDialog = ProgressDialog.show(OrderMilkActivity.this, "", "请稍候...", true);
								// Asks for a UnionPay transaction number; the reply arrives as
								// what 3015.
								UppayHelp.getUppaySn(decimalFormat.format(Double.parseDouble(paydata.get("summoney").toString())-mSocre2Money), tmpOrderTime, paydata.get("num").toString(), mHandler);
							} else if (mType == 4) {
								ordernums = paydata.get("num").toString();
									mProgressDialog = ProgressDialog.show(mContext, "", "请稍候...", true);
									IWXAPI msgApi = WeiXinPayHelp.getsInstance(mContext).getWXAPI();
									// Payment needs the WeChat app installed and supporting the
									// API; otherwise the screen closes after a message.
									boolean isPaySupported = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
									if(!isPaySupported){
										mProgressDialog.dismiss();
										Tools.showMsg(mContext, "微信客户端未安装，请安装微信客户端后再支付");
										OrderMilkActivity.this.finish();
									}else{
										// Requests WeChat payment parameters; the reply arrives as
										// what 8234.
										Config.mmpay(Tools.getUserId(mContext), ordernums, mHandler);
									}
									
								} 
						} else {
							if (!TextUtils.isEmpty((String) map.get("info")))
								Tools.showMsg(OrderMilkActivity.this, map.get("info") + "");
						}
					}

				} else {
					showNetErrorMsg();
				}
				break;

			case 8234:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				WeiXinPayHelp.weiXinPay(msg, mContext);
				break;
			case 3015:// 服务器返回TN流程号
			{
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (msg.obj == null || msg.obj == null) {
					break;
				}
				Map<String, Object> tmpUppayMap = (Map<String, Object>) msg.obj;
				// Result code "1" carries the transaction number, which is saved for
				// onActivityResult and used to open the UnionPay payment screen.
				String payStatus = tmpUppayMap.get("resultcode").toString();
				if (payStatus.equals("1")) {
					String tmp = tmpUppayMap.get("tn").toString();
					tn = tmp;
					UppayHelp.startApkUppay(OrderMilkActivity.this, tmp);
				} else {
					Tools.showMsg(OrderMilkActivity.this, tmpUppayMap.get("info").toString());
					NoticeServices.setShowLocalNotification(1);// 支付失败提醒
				}
			}
				break;

			case 4000: {
				if (msg.obj != null) {
					Map<String, Object> jifenMap = (Map<String, Object>) msg.obj;
					// Reply to the points request from onResume; on success the stored integral is
					// updated and the totals recomputed with it.
					String payStatus = jifenMap.get("resultcode").toString();
					if (payStatus.equals("1")) {
						String jifen = jifenMap.get("integral").toString();
						UserMode.getEntity(OrderMilkActivity.this).integral = jifen;
						integral2Money();
					}
				}
			}
				break;

			case 2004: {
				if (msg.obj != null) {
					String tmp = (String) msg.obj;
					Result resultObj = new Result(tmp);
					String resultStatus = resultObj.getResult();
					Tools.showMsg(OrderMilkActivity.this, resultStatus);
					String status = "2";
					// Success is detected only by exact match with the success text from Result;
					// every other text reports status "2" to the server.
					if (!resultStatus.equals("操作成功")) {
						status = "2";
						NoticeServices.setShowLocalNotification(1);// 支付失败提醒
					} else {
						status = "1";
						StatService.onEvent(OrderMilkActivity.this,"MilkPaySuccess","MilkPaySuccess",1);
					}
					mPayStatus = status;
					Config.feedbackServer(mHandler, ordernums, status);
				} else {
					NoticeServices.setShowLocalNotification(1);// 支付失败提醒
				}
			}
				break;
			case 8001:
				finish();
				break;
			case 5022:
				Log.e("paysuccess", msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the order request; summoney, scoretomoney and paidmoney come from the fields set by
	 * integral2Money, so it must already have run for the current quantity and days. The price
	 * argument is not put in the request.
	 */
	private void submitOrderData(String id, int days, String uid, String tel, String byname, String area, String areaid, String delivertime, int amount, double price) {
		// The payment type is saved before the request, whether or not the order succeeds.
		Config.saveRecentPayType(this,mType);
		if (mLoadingPB != null && !mLoadingPB.isShown())
			mLoadingPB.setVisibility(View.VISIBLE);
		Map<String, String> paramList = new HashMap<String, String>();
		paramList.put("m", "mobile");
		paramList.put("c", "dy");
		paramList.put("a", "buy");
		paramList.put("id", id);
		paramList.put("days", days + "");
		paramList.put("uid", uid);
		paramList.put("tel", tel);
		paramList.put("byname", byname);
		paramList.put("byaddress", area);
		paramList.put("area", areaid);
		paramList.put("deliver_time", delivertime);
		paramList.put("geshu", amount + "");
		paramList.put("back", mBackEditText.getText().toString());
		paramList.put("idacard", UserMode.getEntity(this).idacard);
		paramList.put("summoney", mAllPrice + "");
		paramList.put("scoretomoney", mSocre2Money + "");
		paramList.put("paidmoney",new DecimalFormat("##0.00").format(mAllPrice - mSocre2Money)+"");
		paramList.put("action", "bygoods");
		paramList.put("platform", "android");
		paramList.put("paytype", mType+"");
		paramList.put("goodsid", id);
		// The later put replaces the uid added above, with "-1" used when no user is logged in.
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null && !UserMode.getEntity(this).equals("")) {
			paramList.put("uid", UserMode.getEntity(this).uid);
		} else {
			paramList.put("uid", "-1");
		}
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://api.mall.example/index.php", paramList, 1, 2);
		// The server reply comes back to mHandler as what 2003.
		runnable.exec(mHandler, 2003);
	}
}
