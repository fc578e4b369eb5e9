/*
 * Validates a new password typed twice and submits it for a user id, then stores the new password
 * in the saved user profile on success. subNewPass checks the two fields locally and sends the
 * request, and the reply comes back to mHandler as message 3001.
 */
package com.bradavo.mall.myaida.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkStringU;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 * 
 */
public class UptatePassActivity extends ThinkBaseActivity implements
		View.OnClickListener {

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	TextView titleTextView;
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	ImageView backImageView;

	@ThinkBindingView(id = R.id.password)
	EditText mPassword;
	@ThinkBindingView(id = R.id.repassword)
	EditText mRepassword;

	String mUid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView uses the annotated fields straight
		// after.
		this.setContentView(R.layout.activity_uptepass);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.title_updatepass);

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3001:
				UptatePassActivity.this.findViewById(R.id.loading)
						.setVisibility(View.GONE);
				Object result_sub = msg.obj;
				// A null reply means a network failure; otherwise resultcode "1" is success and
				// any other code shows the server's "info" message.
				if (result_sub != null) {
					Map<String, Object> data = (Map<String, Object>) result_sub;
					if (data.get("resultcode").toString().equals("1")) {
						Tools.showMsg(UptatePassActivity.this, "修改密码成功");
						UserMode mode = UserMode.getEntity(getBaseContext());
						// The locally saved profile gets the same trimmed value that was sent, so
						// the stored password matches the server.
						mode.password=mPassword.getText().toString().trim();
						mode.Save(getBaseContext());
						UptatePassActivity.this.finish();
					} else {
						String info = data.get("info").toString();
						Tools.showMsg(UptatePassActivity.this, info);
					}
				} else {
					showNetErrorMsg();
				}
				break;

			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			this.finish();
			break;
		case R.id.btn:
			subNewPass();
			break;
		}
	}

	private void subNewPass() {
		String password = mPassword.getText().toString().trim();
		String repassword = mRepassword.getText().toString().trim();
		// Checks run in order and stop at the first failure: empty, shorter than 6 (for example
		// "12345" fails and "123456" passes), then a mismatch with the confirmation.
		if (ThinkStringU.isEmpty(password)) {
			Tools.showMsg(this, "请输入新密码");
		} else if (password.length() < 6) {
			Tools.showMsg(this, "新密码长度至少大于6");
		} else if (!password.equals(repassword)) {
			Tools.showMsg(this, "确认密码和新密码不一致");
		} else {
			this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			Map<String, String> params = new HashMap<String, String>(4);
			params.put("m", "mobile");
			params.put("c", "users");
			params.put("a", "editpass");
			// A "uid" intent extra takes precedence; without it the logged-in user's uid from
			// UserMode is used.
			mUid = this.getIntent().getStringExtra("uid");
			mUid = (mUid == null) ? UserMode.getEntity(getBaseContext()).uid
					: mUid;
			params.put("uid", mUid);
			params.put("password", password);
			params.put("repassword", repassword);
			ThinkHttRunnable exec = new ThinkHttRunnable(
					"http://d.shop.example/index.php", params, 1, 2);
			exec.exec(mHandler, 3001);

		}
	}
}
