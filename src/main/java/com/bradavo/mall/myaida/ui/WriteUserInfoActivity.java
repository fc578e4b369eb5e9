/*
 * Collects nickname, birthday, email and sex and sends them to the server. onCreate finds the form
 * views, which are protected so FixUserInfoActivity can prefill them. The submit button calls
 * submit, which checks the nickname and sends a ThinkHttRunnable request whose reply goes to
 * mHandler. When resultcode is "1", the current form values are written into the stored UserMode
 * and the screen closes. The server's info text is shown in every parsed reply.
 */
package com.bradavo.mall.myaida.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkStringU;

import java.util.HashMap;
import java.util.Map;

/**
 * 完善个人资料：昵称、生日、邮箱、性别，提交后保存到本地用户信息
 */
public class WriteUserInfoActivity extends ThinkBaseActivity implements View.OnClickListener {
	private ImageView mBackImageView;
	protected TextView mTitleTextView;
	private ProgressBar mLoadingPB;
	protected EditText mNickEditText;
	protected EditText mBirthdayEditText;
	protected EditText mEmailEditText;
	protected RadioGroup mSexRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_write_user_info);
		super.onCreate(savedInstanceState);
		// FixUserInfoActivity 继承本类，控件在此查找（注解只绑定本类声明的字段）
		mBackImageView = (ImageView) findViewById(R.id.title_bar_left_imageview);
		// Title and form fields are protected so the subclass can overwrite the title and prefill
		// values after this method returns.
		mTitleTextView = (TextView) findViewById(R.id.title_bar_center_textview);
		mLoadingPB = (ProgressBar) findViewById(R.id.loading);
		mNickEditText = (EditText) findViewById(R.id.username);
		mBirthdayEditText = (EditText) findViewById(R.id.birthday);
		mEmailEditText = (EditText) findViewById(R.id.email);
		mSexRadioGroup = (RadioGroup) findViewById(R.id.sex_radiogroup);
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setText(R.string.user_info_write_title);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.btn:
			submit();
			break;
		}
	}

	private String sex() {
		// Turns the radio group into the values sent to the server. The female button gives "1",
		// and anything else, including no selection, gives "2".
		return mSexRadioGroup.getCheckedRadioButtonId() == R.id.sex_female ? "1" : "2";
	}

	private void submit() {
		// Only the nickname is required. Birthday and email are sent trimmed even when empty.
		if (ThinkStringU.isEmpty(mNickEditText.getText().toString().trim())) {
			Tools.showMsg(this, "请输入昵称");
			return;
		}
		// The spinner stays visible until mHandler gets a reply, whether it succeeds or not.
		mLoadingPB.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "edituserinfo");
		// The uid is read from the stored user at the moment of submitting.
		map.put("uid", UserMode.getEntity(this).uid);
		map.put("username", mNickEditText.getText().toString().trim());
		map.put("birthday", mBirthdayEditText.getText().toString().trim());
		map.put("email", mEmailEditText.getText().toString().trim());
		map.put("sex", sex());
		// mHandler is given to exec, so the reply is handled in handleMessage below along with
		// 3001.
		new ThinkHttRunnable("http://d.shop.example/index.php", map, 1, 2).exec(mHandler, 3001);
	}

	/**
	 * The Handler is created while the activity is being built, so handleMessage runs on that
	 * thread and may update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoadingPB.setVisibility(View.GONE);
			// A null obj means there is no parsed reply, so it is treated as a network error.
			if (msg.obj == null) {
				showNetErrorMsg();
				return;
			}
			Map map = (Map) msg.obj;
			// Only a resultcode of "1" counts as success. Any other value leaves the stored user
			// unchanged and the form open.
			if ("1".equals(Tools.obj2String(map.get("resultcode")))) {
				UserMode user = UserMode.getEntity(WriteUserInfoActivity.this);
				// The saved values are re-read from the form when the reply arrives, not taken
				// from the request map.
				user.username = mNickEditText.getText().toString().trim();
				user.birthday = mBirthdayEditText.getText().toString().trim();
				user.email = mEmailEditText.getText().toString().trim();
				user.sex = sex();
				// must_info_flag becomes "1" only on this success path, before Save stores the
				// user.
				user.must_info_flag = "1";
				user.Save(WriteUserInfoActivity.this);
				finish();
			}
			// Runs after both success and failure, showing whatever info text the server returned.
			Tools.showMsg(WriteUserInfoActivity.this, Tools.obj2String(map.get("info")));
		}
	};
}
