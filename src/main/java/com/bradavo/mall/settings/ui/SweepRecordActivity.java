/*
 * Shows a merchant's consumption records in a list with a date-range search header. subInitView
 * builds the header, fills both date fields with today's date and starts an unfiltered load. The
 * header controls all route through onClick, which can reload every record, open a date picker for
 * one field, or check the range in searchRecoder before requesting again. requstRecordData only
 * assembles parameters for setListURL, and the response comes back through onDateCallBack, which
 * turns each row's raw fields into display text before freshListView shows them.
 */
package com.bradavo.mall.settings.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bradavo.mall.base.ListBaseActivity;
import com.bradavo.mall.model.MerchantMode;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.img.core.adapter.ThinkAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消费记录
 *
 */
public class SweepRecordActivity extends ListBaseActivity implements
		View.OnClickListener {
	private View mHeaderView; // 顶部视图
	private Button mSearchRecordButton; // 搜索Button
	private TextView mStartTextView; // 开始日期
	private TextView mEndTextView; // 结束日期
	private Button mAllRecordButton;// 全部记录按钮

	/**
	 * Rows from the latest response; onDateCallBack replaces this reference with each reply rather
	 * than appending to it.
	 */
	private List<Map> mAdapterList; // 数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		subInitView();
	}

	@SuppressLint("SimpleDateFormat")
	private void subInitView() {
		// 初始化ListView数据集合
		mAdapterList = new ArrayList<Map>();
		// 返回点击事件注册
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		// 设置标题
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(getString(R.string.settings_sweep_record_title));
		// 加载顶部视图
		mHeaderView = getLayoutInflater().inflate(R.layout.view_sweep_record,
				null);
		// The header is added to the inner list view so it scrolls with the records, and it is
		// added before the adapter is set below.
		mListView.mListView.addHeaderView(mHeaderView);

		// 全部记录事件
		mAllRecordButton = (Button) mHeaderView
				.findViewById(R.id.all_record_button);
		mAllRecordButton.setOnClickListener(this);
		// 注册条件搜索View
		mSearchRecordButton = (Button) mHeaderView
				.findViewById(R.id.search_button);
		mSearchRecordButton.setOnClickListener(this);
		// 初始化开始、结束日期View
		mStartTextView = (TextView) mHeaderView
				.findViewById(R.id.start_time_textview);
		mStartTextView.setOnClickListener(this);
		mEndTextView = (TextView) mHeaderView.findViewById(R.id.end_textview);
		mEndTextView.setOnClickListener(this);
		// 设置初始化搜索日期
		Calendar calendar = Calendar.getInstance();
		// Today's date is first built without zero padding, then parsed and reformatted, so month
		// 3 and day 5 become 03 and 05 in both fields; Calendar.MONTH is zero-based, hence the +1.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ (calendar.get(Calendar.DAY_OF_MONTH)));
			mStartTextView.setText(sdf.format(date));
			mEndTextView.setText(sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 设置ListView适配器
		mThinkAdapter = new ThinkAdapter(this, R.layout.item_sweep_record, null,
				null);
		// The adapter starts with no data; rows are supplied later through freshListView in
		// onDateCallBack.
		mListView.setAdapter(mThinkAdapter);
		// 初始化请求
		requstRecordData("", "");
	}

	/**
	 * 請求數據
	 */
	private void requstRecordData(String startDate, String endDate) {
		if (mLoadingPB != null) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		// 获取消费记录
		Map<String, String> paramMap = new HashMap<String, String>();
		// 开始日期
		paramMap.put("starttime", startDate);
		// 结束日期
		paramMap.put("endtime", endDate);
		// 商店ID
		paramMap.put("merchantid",
				MerchantMode.getEntity(SweepRecordActivity.this).merchantid);
		// These fixed values are sent with every request, whatever date filter is used.
		paramMap.put("m", "mobile");
		paramMap.put("c", "merchant");
		paramMap.put("a", "users");
		paramMap.put("platform", "android");
		// The user id is sent only when the user is logged in and the uid is non-null and
		// non-empty; otherwise "-1" is sent in its place.
		if (UserMode.getEntity(SweepRecordActivity.this).UserLogin()
				&& UserMode.getEntity(SweepRecordActivity.this).uid != null
				&& !UserMode.getEntity(SweepRecordActivity.this).uid.equals("")) {
			paramMap.put("uid",
					UserMode.getEntity(SweepRecordActivity.this).uid);
		} else {
			paramMap.put("uid", "-1");
		}
		// Empty start and end strings, as used by the first load and the all-records button, send
		// no date limits; the parameters go to setListURL, and results arrive through the
		// onDateCallBack override.
		setListURL("http://d.mall.example/index.php", paramMap, 2, "p");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回事件
		case R.id.title_bar_left_imageview: {
			finish();
			break;
		}
		// 全部记录按钮
		case R.id.all_record_button: {
			// Paging goes back to the first page and the request carries no dates, while the date
			// fields keep whatever they currently show.
			mPage = 1;
			requstRecordData("", "");
			break;
		}

		// Picking a date only changes the field's text; nothing is requested until the search
		// button is pressed.
		case R.id.start_time_textview: {
			showDateDialog(mStartTextView);
			break;
		}
		case R.id.end_textview: {
			showDateDialog(mEndTextView);
			break;
		}

		case R.id.search_button: {
			searchRecoder();
			break;
		}
		}
	}

	/**
	 * 搜索符合条件的数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void searchRecoder() {
		// 判断是否是正确的日期格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Both fields only ever hold yyyy-MM-dd text written by this activity; if parsing
			// still fails, the exception is logged and no search is made.
			Date startdate = sdf.parse(mStartTextView.getText().toString());
			Date endDate = sdf.parse(mEndTextView.getText().toString());
			// Equal dates pass this check, so a single-day search works; only a start strictly
			// after the end is refused, with a message and no request.
			if (startdate.after(endDate)) {
				Tools.showMsg(this, "开始时间应该小于结束时间");
			} else {
				// The shown rows are cleared and paging reset, so results for the new range
				// replace the old ones instead of following them.
				getmList().clear();
				mPage = 1;
				requstRecordData(mStartTextView.getText().toString(),
						mEndTextView.getText().toString());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示日期选择对话框
	 * 
	 * @param tv
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDateDialog(final TextView tv) {
		// 获取日历对象
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				// The picker's month is zero-based, so 1 is added; an unpadded string such as
				// year-3-5 is parsed and reformatted to yyyy-MM-dd before being written into the
				// field that opened the dialog.
				String data = year + "-" + (month + 1) + "-" + dayOfMonth;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					tv.setText(sdf.format(sdf.parse(data)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		};
		// The picker always opens on today's date, not on the date the field currently shows.
		DatePickerDialog dialog = new DatePickerDialog(SweepRecordActivity.this,
				listener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * 回调数据
	 */
	@Override
	public void onDateCallBack(Object obj) {
		// A null response leaves the list untouched.
		if (obj != null) {
			// The response is read as a map whose list entry holds one map per record.
			mAdapterList = (List<Map>) ((Map) obj).get("list");
			if (mAdapterList != null && mAdapterList.size() > 0) {
				for (Map map : mAdapterList) {
					// Each row map is rewritten in place with labelled text, e.g. a money value of
					// 25 becomes 消费金额:25元, and these same maps are what the adapter displays.
					map.put("idacard", "社员卡号:" + map.get("idacard").toString());
					map.put("money", "消费金额:" + map.get("money").toString() + "元");
					// 时间戳
					long cousumeTime = Long.parseLong(map.get("xftime")
							.toString());
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					// xftime holds Unix seconds, so it is multiplied by 1000 for Date, e.g. 86400
					// becomes 86400000 ms; the day shown depends on the device's time zone.
					map.put("xftime", df.format(new Date(cousumeTime * 1000)));
				}
			}
			// This is also called when the list is null or empty, so the view refreshes even when
			// a query has no rows.
			freshListView(mAdapterList);
		}
	}
}
