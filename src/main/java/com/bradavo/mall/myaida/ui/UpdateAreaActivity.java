/*
 * Lets the user change their area and community in two linked spinners and save the choice to the
 * server. getArea requests the area list, and the handler routes the reply (what 3001) to
 * result_area, which fills the area spinner and preselects the area passed in the intent.
 * Selecting an area rebuilds the community spinner from that area's "shequ" list, always adding a
 * trailing "其他社区" (other community) entry that reveals a free-text input. The submit path,
 * subArea, sends mAreaId, mShequId and any typed address, and the reply (what 3002) goes to
 * result_sub, which closes the screen on success.
 */
package com.bradavo.mall.myaida.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心--修改个人区域&小区
 */
public class UpdateAreaActivity extends ThinkBaseActivity implements
		View.OnClickListener {
	private static final String TAG = UpdateAreaActivity.class.getName();

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	TextView titleTextView;
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	ImageView backImageView;

	@ThinkBindingView(id = R.id.input)
	EditText mInput;
	@ThinkBindingView(id = R.id.area)
	Spinner mSpinner1;
	@ThinkBindingView(id = R.id.xiaoqu)
	Spinner mSpinner2;

	/**
	 * Id of the selected area; null until an area list has loaded, and subArea refuses to submit
	 * while it is null.
	 */
	private String mAreaId = null;
	/**
	 * Id of the selected community; null means "other community", so the typed text in mInput must
	 * be used instead.
	 */
	private String mShequId = null;
	/**
	 * Raw area entries from the getarea reply, indexed the same as the area spinner's items.
	 */
	private List<Map> mList;
	/**
	 * Community entries of the currently selected area, indexed the same as the community
	 * spinner's items minus the trailing "other" entry.
	 */
	private List<Map> mShequList;

	/**
	 * Turns network replies back into UI work on the main thread: 3001 carries the area list and
	 * 3002 the submit result, both as msg.obj.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			UpdateAreaActivity.this.findViewById(R.id.loading).setVisibility(
					View.GONE);
			// Replies are only applied while mUIShow is true; the loading indicator is hidden
			// either way.
			if (mUIShow) {
				switch (msg.what) {
				case 3001:
					UpdateAreaActivity.this.findViewById(R.id.loading)
							.setVisibility(View.GONE);
					Object result_area = msg.obj;
					result_area(result_area);
					break;
				case 3002:
					UpdateAreaActivity.this.findViewById(R.id.loading)
							.setVisibility(View.GONE);
					Object result_sub = msg.obj;
					result_sub(result_sub);
					break;
				}
				super.handleMessage(msg);

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView uses the annotated view fields
		// right after, so those fields must be filled once super.onCreate returns.
		this.setContentView(R.layout.activity_updateara);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.title_area);
		// Both spinners stay disabled until result_area gets a successful reply, so nothing can be
		// chosen before mList exists.
		mSpinner1.setEnabled(false);
		mSpinner2.setEnabled(false);
		getArea();

	}

	/**
	 * 获取区域
	 */
	private void getArea() {
		this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		// Asks for the area list with zero area and community ids; the reply arrives in mHandler
		// as message 3001.
		Map<String, String> params = new HashMap<String, String>(4);
		params.put("m", "mobile");
		params.put("c", "users");
		params.put("a", "getarea");
		params.put("areaid", "0");
		params.put("shequid", "0");
		params.put("type", "1");
		this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		ThinkHttRunnable exec = new ThinkHttRunnable(
				"http://d.shop.example/index.php", params, 1, 2);
		exec.exec(mHandler, 3001);
	}

	protected void result_area(Object result_area) {
		if (result_area != null) {
			// The reply is a parsed map; resultcode "1" means success, and any other code shows
			// the server's "info" text instead.
			Map<String, Object> data = (Map<String, Object>) result_area;
			if (data.get("resultcode").toString().equals("1")) {
				mSpinner1.setEnabled(true);
				mSpinner2.setEnabled(true);
				List<Map> list = (List<Map>) data.get("list");
				this.mList = list;
				String[] mItems = new String[list.size()];
				int i = 0;
				int position = 0;
				// The current area name from the intent picks the default item; if no name
				// matches, position stays 0 and the first area is shown.
				String area = this.getIntent().getStringExtra("area");
				for (Map maps : list) {
					String name = maps.get("name").toString();
					mItems[i] = name;
					if (name.equals(area)) {
						mAreaId = maps.get("id").toString();
						position = i;
					}
					i++;
				}
				setAreaAdapter(mItems, position);

			} else {
				String info = data.get("info").toString();
				Tools.showMsg(this, info);
			}
		} else {
			showNetErrorMsg();
		}
	}

	protected void result_sub(Object result_sub) {
		if (result_sub != null) {
			Map<String, Object> data = (Map<String, Object>) result_sub;
			if (data.get("resultcode").toString().equals("1")) {
				Tools.showMsg(this, "修改成功");
				this.finish();
			} else {
				String info = data.get("info").toString();
				Tools.showMsg(this, info);
			}
		} else {
			showNetErrorMsg();
		}
	}

	/**
	 * 设置区域Adapter
	 * */
	public void setAreaAdapter(String[] mItems, int default_position) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner1.setAdapter(adapter);
		mSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (mList != null) {
					// Each area selection, including the initial one the Spinner reports, replaces
					// the area id and the community list, so the two spinners stay in step.
					mAreaId = mList.get(arg2).get("id").toString();
					mShequList = (List<Map>) mList.get(arg2).get("shequ");
					String[] mItems = null;
					if (mShequList != null) {
						// One extra slot for the "other" entry: a list of 2 communities gives 3
						// items, the first community's id becomes the default, and index 2 is
						// "其他社区".
						mItems = new String[mShequList.size() + 1];
						int i = 0;
						for (Map maps : mShequList) {
							mItems[i] = maps.get("name").toString();
							if (i == 0) {
								mShequId = maps.get("id").toString();
							}
							i++;
						}
						mItems[i] = "其他社区";
						setShequAdapter(mItems);
					} else {
						// With no community list the only choice is "other", so the id is cleared
						// and the text input becomes mandatory.
						mShequId = null;
						mItems = new String[] { "其他社区" };
						setShequAdapter(mItems);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Guards an empty area list: with 0 items, position 0 is not less than 0, so no selection
		// is made.
		if (default_position < mItems.length) {
			mSpinner1.setSelection(default_position);
		}
	}

	protected void setShequAdapter(String[] mItems) {
		// A single item can only be the "other" entry, so the input is shown; otherwise it stays
		// hidden until "other" is picked.
		if (mItems.length == 1) {
			this.mInput.setVisibility(View.VISIBLE);
		} else {
			this.mInput.setVisibility(View.GONE);
		}
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItems);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner2.setAdapter(adapter1);
		mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (mShequList != null) {
					// Indexes below the list size are real communities; the last index is "other",
					// which clears mShequId and shows the input.
					if (arg2 < mShequList.size()) {
						mShequId = mShequList.get(arg2).get("id").toString();
						mInput.setVisibility(View.INVISIBLE);
					} else {
						mShequId = null;
						mInput.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Preselects the user's current community by name from the intent.
		String shequname = this.getIntent().getStringExtra("shequname");
		if (shequname != null) {
			int position = 0;
			for (String str : mItems) {
				if (str.equals(shequname)) {
					mShequId = mShequList.get(position).get("id").toString();
					break;
				}
				position++;
			}
			// If no item matched, position ends at mItems.length, so the "other" entry is selected
			// and the name is copied into the input; for example, items [A, B, 其他社区] with name "C"
			// select index 2 and fill "C".
			if (position < mItems.length) {
				mSpinner2.setSelection(position);
			} else {
				mSpinner2.setSelection(mItems.length - 1);
				mInput.setText(shequname);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			this.finish();
			break;
		case R.id.sub:
			subArea();
			break;
		}
	}

	private void subArea() {
		if (this.mAreaId == null) {
			Tools.showMsg(this, "请选择区域");
			return;
		} else {
			String otheraddrs = this.mInput.getText().toString().trim();
			if (this.mShequId == null) {
				// With no community chosen, the typed address must be at least 2 characters after
				// trimming: "A" is rejected, "AB" is sent.
				if (otheraddrs.length() <= 1) {
					Tools.showMsg(this, "请填写您的社区");
					return;
				}
			}
			this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			Map<String, String> params = new HashMap<String, String>(4);
			params.put("m", "mobile");
			params.put("c", "users");
			params.put("a", "community");
			params.put("uid", UserMode.getEntity(this).uid);
			params.put("areaid", mAreaId);
			// A null community id is sent as "0", and the typed address is sent only while the
			// input is visible, so text left behind a real community choice is dropped.
			if (mShequId != null) {
				params.put("shequid", mShequId);
			} else {
				params.put("shequid", "0");
			}
			if (this.mInput.getVisibility() == View.VISIBLE) {
				params.put("otheraddrs", otheraddrs);
			} else {
				params.put("otheraddrs", "");
			}
			ThinkHttRunnable exec = new ThinkHttRunnable(
					"http://d.shop.example/index.php", params, 1, 2);
			exec.exec(mHandler, 3002);
		}
	}
}
