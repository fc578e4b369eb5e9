/*
 * Screen for adding a delivery address or editing an existing one; the mode comes from the intent
 * extras. onCreate prefills the fields from the extras and starts an area request. The area reply
 * fills the area spinner, and each area selection rebuilds the community spinner. The submit
 * button checks the fields and sends an add or edit request. One Handler takes every reply by
 * message code (3001 area, 3002 add, 3003 edit), and the request code and the response handlers
 * share mAreaId, mXiaoquId and mDefault.
 */
package com.bradavo.mall.myaida.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkStringU;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAddressActivity extends ThinkBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private static final String TAG = AddAddressActivity.class.getSimpleName();

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	TextView titleTextView;

	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	ImageView backImageView;

	@ThinkBindingView(id = R.id.name)
	EditText mName;

	@ThinkBindingView(id = R.id.phone)
	EditText mPhone;

	@ThinkBindingView(id = R.id.address)
	EditText mAddress;

	@ThinkBindingView(id = R.id.street)
	EditText mStreet;

	@ThinkBindingView(id = R.id.area)
	Spinner mSpinner;

	@ThinkBindingView(id = R.id.xiaoqu)
	Spinner mXiaoqu;

	@ThinkBindingView(id = R.id.defaults)
	CheckBox mCheckBox;

	/**
	 * Area entries from the last successful area reply, in the same order as the area spinner.
	 * Each map holds "name" and "id" and may hold a "shequ" list of community maps.
	 */
	private List<Map> mList;
	/**
	 * Stays null until an area reply arrives. While it is empty, both submit paths request the
	 * areas again instead of sending.
	 */
	private String mAreaId = null;
	/**
	 * Community id for the current community selection; it is set whenever the community spinner
	 * is rebuilt or changed. If no area was ever selected it stays null, and the string
	 * concatenation at submit sends the text "null".
	 */
	private String mXiaoquId = null;
	/**
	 * Sent as "type". It is 1 while the default checkbox is checked and 0 otherwise.
	 */
	private int mDefault = 0;
	/**
	 * Stays true only when none of the name, jiedao, tele or addrs extras is present.
	 */
	private boolean isAdd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView dereferences the annotated view fields right after super.onCreate, so the
		// layout must already be set when the base class runs.
		setContentView(R.layout.activity_addaddress);
		super.onCreate(savedInstanceState);
		initView();
		// The prefilled area and community can only be selected after this reply arrives, in
		// setAreaAdapter and setXiaoquAdapter.
		getArea();
	}

	private void initView() {
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		titleTextView.setVisibility(View.VISIBLE);
		mCheckBox.setOnCheckedChangeListener(this);
		// 初始值
		String name = getIntent().getStringExtra("name");
		// Any one of these four extras switches the screen to edit mode. The type extra does not.
		if (name != null) {
			mName.setText(name);
			isAdd = false;
		}
		String jiedao = getIntent().getStringExtra("jiedao");
		if (jiedao != null) {
			mStreet.setText(jiedao);
			isAdd = false;
		}
		String phone = getIntent().getStringExtra("tele");
		if (phone != null) {
			mPhone.setText(phone);
			isAdd = false;
		}
		String address = getIntent().getStringExtra("addrs");
		if (address != null) {
			mAddress.setText(address);
			isAdd = false;
		}
		String type = getIntent().getStringExtra("type");
		// Checking the box here fires onCheckedChanged, which sets mDefault to 1 for the later
		// submit.
		if (type != null && type.equals("1")) {
			mCheckBox.setChecked(true);
		}
		// 判断 是否添加 或者 修改
		if (isAdd) {
			titleTextView.setText(R.string.title_add_address);
		} else {
			titleTextView.setText(R.string.title_updata_address);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// 添加 或者 修改 模式
			if (isAdd) {
				subAddAddress();
			} else {
				subUpdaeAddress();

			}

			break;
		case R.id.title_bar_left_imageview:
			finish();
			break;
		default:
			break;
		}

	}

	// 修改地址
	private void subUpdaeAddress() {
		String name = mName.getText().toString().trim();
		if (ThinkStringU.isEmpty(name)) {
			Tools.showMsg(this, "请填写姓名");
			return;
		}
		String phone = mPhone.getText().toString().trim();
		if (ThinkStringU.isEmpty(phone)) {
			Tools.showMsg(this, "请填写电话");
			return;
		}
		// Line breaks are removed after trimming, so "Room 5\n3F" is sent as "Room 53F".
		String address = mAddress.getText().toString().trim().replaceAll("\n", "");
		if (ThinkStringU.isEmpty(address)) {
			Tools.showMsg(this, "请填写详细地址");
			return;
		}
		String street = mStreet.getText().toString().trim();
		// An empty area id means the area reply has not arrived or was not a success, so the areas
		// are fetched again and the user must press submit again.
		if (ThinkStringU.isEmpty(mAreaId)) {
			Tools.showMsg(this, "网络出现问题,正在重新连接..");
			getArea();
			return;
		}
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		UserMode um = UserMode.getEntity(this);
		Map<String, String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "addrs");
		map.put("op", "edit");
		map.put("uid", um.uid);
		// This id comes from the row map that AddressActvity passes when it opens an existing
		// address.
		String id = getIntent().getStringExtra("id");
		map.put("id", id);
		map.put("jiedao", street);
		map.put("name", name);
		map.put("tele", phone);
		map.put("areaid", mAreaId);
		map.put("addrs", address);
		// When the appended extra community is selected, this sends "-1".
		map.put("shequid", mXiaoquId + "");
		map.put("type", mDefault + "");
		ThinkHttRunnable ht = new ThinkHttRunnable("http://api.mall.example/index.php", map, 1, 2);
		ht.exec(mHandler, 3003);

	}

	// 添加地址
	private void subAddAddress() {
		String name = mName.getText().toString().trim();
		if (ThinkStringU.isEmpty(name)) {
			Tools.showMsg(this, "请填写姓名");
			return;
		}
		String phone = mPhone.getText().toString().trim();
		if (ThinkStringU.isEmpty(phone)) {
			Tools.showMsg(this, "请填写电话");
			return;
		}
		String address = mAddress.getText().toString().trim().replaceAll("\n", "");
		if (ThinkStringU.isEmpty(address)) {
			Tools.showMsg(this, "请填写详细地址");
			return;
		}
		String street = mStreet.getText().toString().trim();
		if (ThinkStringU.isEmpty(mAreaId)) {
			Tools.showMsg(this, "网络出现问题,正在重新连接..");
			getArea();
			return;
		}
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		UserMode um = UserMode.getEntity(this);
		Map<String, String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "addrs");
		map.put("jiedao", street);
		map.put("op", "add");
		map.put("uid", um.uid);
		map.put("name", name);
		map.put("tele", phone);
		map.put("areaid", mAreaId);
		map.put("addrs", address);
		map.put("shequid", mXiaoquId + "");
		map.put("type", mDefault + "");
		ThinkHttRunnable ht = new ThinkHttRunnable("http://api.mall.example/index.php", map, 1, 2);
		ht.exec(mHandler, 3002);

	}

	// 获得地址;
	private void getArea() {
		// The loading overlay stays visible until the handler receives 3001.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "getarea");
		map.put("areaid", "0");
		map.put("shequid", "0");
		map.put("type", "1");
		ThinkHttRunnable ht = new ThinkHttRunnable("http://api.mall.example/index.php", map, 1, 2);
		ht.exec(mHandler, 3001);

	}

	@SuppressWarnings("unchecked")
	protected void result_area(Object obj) {
		if (obj != null) {
			Map<String, Object> map = (Map<String, Object>) obj;
			String code = map.get("resultcode").toString();
			if (code.equals("1")) {
				mList = (List<Map>) map.get("list");
				String[] mStringArr = new String[mList.size()];
				int index = 0;
				for (Map map2 : mList) {
					mStringArr[index] = map2.get("name").toString();
					if (index == 0) {
						mAreaId = map2.get("id").toString();
					}
					index++;

				}
				setAreaAdapter(mStringArr);
			}

			else {
				String info = map.get("info").toString();
				Tools.showMsg(this, info);
			}

		} else {
			showNetErrorMsg();
		}

	}

	/**
	 * Add and edit share this handler. Only the success message differs, and on success the screen
	 * closes.
	 */
	protected void result_add(Object obj, String msg) {
		if (obj != null) {
			Map<String, Object> map = (Map<String, Object>) obj;
			String code = map.get("resultcode").toString();
			if (code.equals("1")) {
				Tools.showMsg(this, msg);
				finish();
			}

			else {
				String info = map.get("info").toString();
				Tools.showMsg(this, info);
			}

		} else {
			showNetErrorMsg();
		}

	}

	public void setAreaAdapter(final String[] list) {
		ArrayAdapter<String> mStringArrArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		// 为适配器设置下拉列表下拉时的菜单样式。
		mStringArrArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		mSpinner.setAdapter(mStringArrArrayAdapter);
		// 为下拉列表设置各种事件的响应，这个事响应菜单被选中
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The community list is copied so that appending the extra entry does not change
				// the list stored in mList; otherwise reselecting an area would add the entry
				// again. A missing list becomes empty, so the extra entry is always present.
				if (mList != null) {
					mAreaId = mList.get(arg2).get("id").toString();
					List<Map> list = (List<Map>) mList.get(arg2).get("shequ");
					if (list == null)
						list = new ArrayList<Map>(1);
					else
						list = new ArrayList<Map>(list);
					// The extra entry goes last. For example, an area with two communities shows
					// three choices, and the third has id "-1".
					Map map = new HashMap<String, String>(2);
					map.put("id", "-1");
					map.put("name", "其他小区");
					list.add(map);
					setXiaoquAdapter(list);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 选中传入的区域
		String area = getIntent().getStringExtra("area");
		// Finds the first area name equal to the extra. For ["A","B"] and "B" the index is 1. If
		// nothing matches, the index ends at list.length and the spinner keeps position 0.
		if (area != null) {
			int index = 0;
			for (String string : list) {
				if (string.equals(area))
					break;
				index++;
			}
			if (index < list.length)
				mSpinner.setSelection(index);
		}

	}

	/**
	 * Builds the names in list order and takes the first entry's id as the current community. A
	 * null list gives an empty spinner.
	 */
	public void setXiaoquAdapter(List<Map> list) {
		String[] XiaoquStringArr;
		if (list != null) {
			XiaoquStringArr = new String[list.size()];
			int i = 0;
			for (Map map : list) {
				XiaoquStringArr[i] = map.get("name").toString();
				if (i == 0)
					mXiaoquId = map.get("id").toString();
				i++;
			}
		} else {
			XiaoquStringArr = new String[0];
		}

		ArrayAdapter<String> mStringArrArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, XiaoquStringArr);
		mStringArrArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		mXiaoqu.setAdapter(mStringArrArrayAdapter);
		mXiaoqu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (mList != null) {
					// The index is looked up in the list given to this call, which matches the
					// adapter order.
					mXiaoquId = list.get(arg2).get("id").toString();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 选中传入的小区
		String shequid = getIntent().getStringExtra("shequid");
		if (list != null) {
			int i = 0;
			for (Map map : list) {
				String id = map.get("id").toString();
				if (id.equals(shequid))
					break;
				i++;
			}
			if (i < XiaoquStringArr.length)
				mXiaoqu.setSelection(i);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean arg1) {
		if (v.isChecked()) {
			mDefault = 1;
		} else {
			mDefault = 0;

		}

	}

	/**
	 * The message codes match the exec calls above, and every case hides the loading overlay
	 * before handling the result. The Handler is created while the activity is being built, so it
	 * uses that thread's looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 3001:
				findViewById(R.id.loading).setVisibility(View.GONE);
				result_area(msg.obj);
				break;
			case 3002:
				findViewById(R.id.loading).setVisibility(View.GONE);
				result_add(msg.obj, "添加地址成功");
				break;
			case 3003:
				findViewById(R.id.loading).setVisibility(View.GONE);
				result_add(msg.obj, "修改地址成功");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 强制隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (mName != null)
			imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
		if (mPhone != null)
			imm.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
		if (mAddress != null)
			imm.hideSoftInputFromWindow(mAddress.getWindowToken(), 0);
		if (mStreet != null)
			imm.hideSoftInputFromWindow(mStreet.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
}
