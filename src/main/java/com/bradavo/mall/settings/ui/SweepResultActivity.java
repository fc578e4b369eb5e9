/*
 * Records a purchase against a scanned card number. The number arrives as the "result" intent
 * extra, and the screen shows it with the current time and the merchant name while the user types
 * an amount. On submit, a non-blank amount is posted in the background with the submit view
 * disabled. mSubmitApplicationHandler then gets the reply on the main thread: it shows the
 * server's info text and closes, or re-enables submit and reports a network error when the reply
 * is empty. Touches the views don't handle hide the keyboard.
 */
package com.bradavo.mall.settings.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.model.MerchantMode;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkUI;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫码支付界面
 */
public class SweepResultActivity extends ThinkBaseActivity implements
		View.OnClickListener {
	/*******************
	 * 标题栏相关
	 ********************/
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView; // 返回ImageView
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView; // 标题TextView
	/*******************
	 * 内容相关
	 ********************/
	private String mIdaCardNumber; //idaCard编号
	/**
	 * Found by findViewById in initView rather than through the binding annotation used for the
	 * title bar fields.
	 */
	private EditText mDiscountEditText; //折扣
	private String mConsumeDate;  //消费时间
	/**
	 * Same formatted text as mConsumeDate; this copy is the one submitSweepInfo sends as xftime.
	 */
	private String mOtherFormatDate;  //yyyy-MM-dd HH:mm

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sweep_result);
		super.onCreate(savedInstanceState);
		// Read once; it is shown on screen and later sent as idacard.
		mIdaCardNumber = this.getIntent().getStringExtra("result");
		// 初始化View
		initView(mIdaCardNumber);
	}

	/**
	 * 初始化View
	 * 
	 * @param results
	 */
	private void initView(String results) {
		// 设置返回点击事件
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		// 设置标题
		mTitleTextView.setText("增加消费记录");
		mDiscountEditText = (EditText) findViewById(R.id.discount_edittext);
		// Without a card number nothing below runs, so the fields stay blank, no time is captured,
		// and the submit view never gets a click listener.
		if (results != null) {
			// 设置IDA卡号信息
			((TextView) ThinkUI.findViewById(this,
					R.id.settins_sweep_ida_card_textview)).setText(getString(
					R.string.settings_business_ida_card_number, results));
			// 设置当前时间
			SimpleDateFormat formatter1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			// The time is captured once, when the screen opens, and that value is sent regardless
			// of when submit is pressed.
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			mConsumeDate = formatter1.format(curDate);
			mOtherFormatDate = formatter1.format(curDate);
			// 设置时间信息
			((TextView) ThinkUI.findViewById(this, R.id.settins_date_textview))
					.setText(getString(R.string.settings_discount_date,
							mConsumeDate));
			// 设置店铺信息
			((TextView) ThinkUI.findViewById(this,
					R.id.settins_business_name_textview))
					.setText(getString(
							R.string.settings_business_name,
							MerchantMode.getEntity(getApplicationContext()).merchant));
			((TextView) ThinkUI.findViewById(this,
					R.id.settings_sweep_submit_textview))
					.setOnClickListener(this);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview: {
			finish();
			break;
		}

		case R.id.settings_sweep_submit_textview: {
			// 提交扫码信息
			if (mDiscountEditText.getText() == null ||
					mDiscountEditText.getText().toString().trim().equals("")) {
				Tools.showMsg(this,
						getString(R.string.settings_input_discount_money));
			} else
			  submitSweepInfo();
			break;
		}

		}
	}

	/**
	 * 提交扫码支付信息
	 */
	private void submitSweepInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("merchantid",
				MerchantMode.getEntity(getApplicationContext()).merchantid);
		map.put("idacard", mIdaCardNumber);
		map.put("money", mDiscountEditText.getText().toString().trim());
		map.put("xftime", mOtherFormatDate);
		map.put("platform", "android");
		map.put("a", "sk");
		if (UserMode.getEntity(SweepResultActivity.this).UserLogin()
				&& UserMode.getEntity(SweepResultActivity.this).uid != null
				&& !UserMode.getEntity(SweepResultActivity.this).uid.equals("")) {
			map.put("uid", UserMode.getEntity(SweepResultActivity.this).uid);
		} else {
			map.put("uid", "-1");
		}
		// 设置提交提报按钮不可用
		((TextView) ThinkUI.findViewById(this,
				R.id.settings_sweep_submit_textview)).setEnabled(false);
		ThinkHttRunnable runable = new ThinkHttRunnable(
				"http://d.mall.example/index.php?m=mobile&c=merchant&a=sk", map,
				2, 2);
		// The what code given here must match the case the handler switches on, or the reply is
		// ignored.
		runable.exec(mSubmitApplicationHandler, 0x07d4);
	}

	/**
	 * 提交消费记录结果处理
	 */
	private Handler mSubmitApplicationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x07d4: {
				@SuppressWarnings("unchecked")
				Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
				// A null or empty reply counts as a network failure; any non-empty reply shows its
				// info text and finishes the screen.
				if (resultMap != null && resultMap.size() > 0) {
					Tools.showMsg(SweepResultActivity.this, resultMap.get("info")
							.toString());
					finish();
				} else {
					((TextView) ThinkUI.findViewById(SweepResultActivity.this,
							R.id.settings_sweep_submit_textview))
							.setEnabled(true);
					// 提示网络异常
					showNetErrorMsg();
				}
				break;
			}
			default:
				break;
			}
		}

	};	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // The activity's onTouchEvent only receives touches no view consumed, so tapping empty
		 // space hides the keyboard opened for the amount field.
		 InputMethodManager imm = (InputMethodManager) getSystemService(SweepResultActivity.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(mDiscountEditText.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
}
