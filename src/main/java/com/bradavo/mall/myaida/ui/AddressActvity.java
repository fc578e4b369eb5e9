/*
 * Lists the user's saved delivery addresses through the paging list base and reloads them on every
 * onResume. Each loaded row is decorated for display: delete visibility, community label and
 * street visibility. The chosen default address is stored as JSON in shared data under
 * "address_key". Deleting asks for confirmation, sends a delete request and reloads on success.
 * Tapping a row either opens the edit screen or, when launched with news_key "news", returns the
 * row as result code 2.
 */
package com.bradavo.mall.myaida.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bradavo.mall.base.ListBaseActivity;
import com.bradavo.mall.model.AddresInfo;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.UiHelper;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressActvity extends ListBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = AddressActvity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.title_address);
		ImageView add = (ImageView) findViewById(R.id.title_bar_right_imageview);
		add.setImageResource(R.drawable.add_button);
		add.setOnClickListener(this);
		add.setVisibility(View.VISIBLE);
		// The adapter starts with no data; rows arrive through freshListView. Clicks on row views,
		// including the delete button, come back to onClick.
		mThinkAdapter = new ThinkAdapter(this, R.layout.adapter_address, null, null);
		mThinkAdapter.setOnClickListener(this);
		mListView.setAdapter(mThinkAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// The list reloads here so that changes made in AddAddressActivity show up on return.
		initURL();
		super.onResume();
	}

	private void initURL() {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		UserMode um = UserMode.getEntity(this);
		Map<String, String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "addrs");
		map.put("op", "list");
		map.put("uid", um.uid);
		setListURL("http://api.mall.example/index.php", map, 2, "p");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDateCallBack(Object obj) {
		findViewById(R.id.loading).setVisibility(View.GONE);
		if (obj != null) {
			Map<String, Object> map = (Map<String, Object>) obj;
			String code = map.get("resultcode").toString();
			if (code.equals("1")) {
				Object list_obj = map.get("list");
				if (list_obj != null) {
					List<Map> list = (List<Map>) list_obj;
					mPage = 1;
					int index = 0;
					// An empty list overwrites any saved address with an empty string.
					if (list.size() == 0) {
						Map<String, String> save_map = new HashMap<String, String>();
						save_map.put("address", "");
						ThinkSharedDataHelp.saveData(this, "address_key", save_map);
					}

					// 自动判断是否默认地址
					boolean default_add = false;
					for (Map map2 : list) {
						String type = map2.get("type").toString();
						if (type.equals("1")) {
							default_add = true;
						}
					}
					// 没有设置默认地址
					if (!default_add && list.size() > 0) {
						Map m = list.get(0);
						String json = ThinkJsonU.MapToJSON(m);
						Map<String, String> save_map = new HashMap<String, String>();
						save_map.put("address", json);
						ThinkSharedDataHelp.saveData(this, "address_key", save_map);
					}

					// Each type "1" row hides its delete button and overwrites the saved address,
					// so if two rows have type "1", the later one stays stored.
					for (Map map2 : list) {
						String type = map2.get("type").toString();
						if (type.equals("1")) {
							String key = ThinkAdapter.getStyle("delete", "setVisibility");
							map2.put(key, View.INVISIBLE);
							// 添加默认地址 存储共享文件中
							String json = ThinkJsonU.MapToJSON(map2);
							Map<String, String> save_map = new HashMap<String, String>();
							save_map.put("address", json);
							ThinkSharedDataHelp.saveData(this, "address_key", save_map);

						} else {
							String key = ThinkAdapter.getStyle("delete", "setVisibility");
							map2.put(key, View.VISIBLE);
						}
						// 显示小区地址

						Object shqu = map2.get("shequ");
						// The community label is shown with a leading "-". A missing or empty
						// value gets the fixed fallback text.
						if (shqu == null || shqu.equals("")) {
							map2.put("shequ", "-" + "其他小区");
						} else {
							map2.put("shequ", "-" + shqu.toString());
						}

						map2.put("delete", "");
						String key = ThinkAdapter.getStyle("jiedao", "setVisibility");
						// A null street becomes "", and an empty street hides its view.
						String jiedao = map2.get("jiedao") == null ? "" : map2.get("jiedao") + "";
						if (jiedao == null || jiedao.equals("")) {
							map2.put(key, View.GONE);
						} else {
							map2.put(key, View.VISIBLE);
						}
						index++;
					}
					freshListView(list);
				} else {
					ThinkLog.e(TAG, "find list is null");
				}
			}

			else {
				String info = map.get("info").toString();
				Tools.showMsg(this, info);
			}

		} else {
			showNetErrorMsg();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			// The tag holds the row position as text, and delete parses it back into an adapter
			// index.
			final String delete_index = v.getTag().toString();
			UiHelper.showQuestionDialog_ex(this, "提示", "您确定删除该地址么?", new UiHelper.OnClickYesListener() {

				@Override
				public void onClickYes() {
					delete(delete_index);

				}
			}, null);
			break;
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.title_bar_right_imageview:
			Intent intent = new Intent(this, AddAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the address as JSON under the same "address_key" that onDateCallBack writes. A null
	 * address only shows a prompt.
	 */
	private void saveCommunity(AddresInfo addresInfo) {
		if (addresInfo != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("address", ThinkJsonU.ClassToJSon(addresInfo));
			ThinkSharedDataHelp.saveData(this, "address_key", map);
		} else {
			Tools.showMsg(this, "地址信息不能为空！");
		}
	}

	// 删除地址
	private void delete(String index) {
		if (index != null) {
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
			Map map = (Map) mThinkAdapter.getItem(Integer.parseInt(index));
			Map<String, String> m = new HashMap<String, String>(4);
			m.put("m", "mobile");
			m.put("c", "users");
			m.put("a", "addrs");
			m.put("op", "del");
			m.put("uid", map.get("uid").toString());
			m.put("id", map.get("id").toString());
			ThinkHttRunnable ht = new ThinkHttRunnable("http://api.mall.example/index.php", m, 1, 2);
			ht.exec(mHandler, 3001);
		}
	}

	/**
	 * Only the delete request posts to this Handler, so 3001 here means a delete reply.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3001:
				findViewById(R.id.loading).setVisibility(View.GONE);
				result_dele(msg.obj);
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * On success the list is requested again through initURL, which also refreshes the stored
	 * default address.
	 */
	protected void result_dele(Object obj) {
		if (obj != null) {
			Map<String, Object> map = (Map<String, Object>) obj;
			String code = map.get("resultcode").toString().trim();
			if (code.equals("1")) {
				Tools.showMsg(this, "删除成功");
				initURL();
			}

			else {
				String info = map.get("info").toString();
				Tools.showMsg(this, info);
			}

		} else {
			showNetErrorMsg();
		}

	}

	// 选择地址 哪各设置 配送地址
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map map = (Map) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, AddAddressActivity.class);
		intent.putExtra("name", map.get("name").toString());
		intent.putExtra("tele", map.get("tele").toString());
		intent.putExtra("addrs", map.get("addrs").toString());
		intent.putExtra("type", map.get("type").toString());
		intent.putExtra("jiedao", map.get("jiedao").toString());
		intent.putExtra("areaid", map.get("areaid").toString());
		intent.putExtra("shequid", map.get("shequid").toString());
		String area = "";
		String shequ = "";
		if (map.get("area") != null) {
			area = map.get("area").toString();

		}
		if (map.get("shequ") != null) {
			shequ = map.get("shequ").toString();
		}
		intent.putExtra("area", area);
		intent.putExtra("shequ", shequ);
		intent.putExtra("id", map.get("id").toString());
		// A caller that passed news_key "news" gets the row back as result code 2 and this screen
		// closes. Otherwise the edit screen opens.
		if ("news".equals(getIntent().getStringExtra("news_key"))) {
			setResult(2, intent);
			finish();
		} else {
			startActivity(intent);
		}

	}
}
