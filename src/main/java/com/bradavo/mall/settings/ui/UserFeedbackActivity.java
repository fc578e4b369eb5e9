/*
 * Collects free-text feedback and sends it to the server. initView sets up the title bar, where
 * the right-hand image acts as the submit button, and attaches a watcher. On every edit the
 * watcher updates the character-count label and shows a hint once the text reaches 140 characters.
 * Blank text is refused with a toast; otherwise submitUserFeedBack posts the trimmed text with the
 * user id and stored device number. mSubmitObligationHandler shows the server's msg and closes the
 * screen only when that message equals the localized success string.
 */
package com.bradavo.mall.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.net.ThinkHttRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈界面
 */
public class UserFeedbackActivity extends ThinkBaseActivity implements
		View.OnClickListener {
    /*******************
     * 标题栏相关
     ********************/
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView; //返回ImageView
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;  //标题TextView
	@ThinkBindingView(id = R.id.title_bar_right_imageview)
	private ImageView mSubmitImageView; //提交ImageView
	
    /******************
     * 内容相关
     ********************/
	@ThinkBindingView(id = R.id.settings_feedback_suggestions_edtitext)
	private EditText mFeedbackEditText;  //反馈问题内容   
	@ThinkBindingView(id = R.id.count_textview)
	private TextView mLimitTextView;   //限制字符个数
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings_feedback);
		super.onCreate(savedInstanceState);
		initView();
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		//设置返回按钮点击时间
		mBackImageView.setOnClickListener(this);
		// 设置返回键显示
		mBackImageView.setVisibility(View.VISIBLE);
		// 设置标题
		mTitleTextView.setVisibility(View.VISIBLE);	
		// 设置提交键显示
		mSubmitImageView.setVisibility(View.VISIBLE);
		// 设置提价ImageView点击事件
		mSubmitImageView.setOnClickListener(this);
		// 设置提交ImageView背景
		mSubmitImageView.setImageResource(R.drawable.submit_feedback_selector);
		// 设置标题
		mTitleTextView.setText(getString(R.string.settings_feedback_and_suggestions));
		mFeedbackEditText.addTextChangedListener(new TextWatcher() {
			private int mCount;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当前输入的字数
				mCount = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		
		mFeedbackEditText.addTextChangedListener(new TextWatcher() {
			private int mCount; // 当前输入的字数

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mCount = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The length is checked after every change, so the hint repeats on each edit while
				// the text is 140 characters or longer; the text itself is not shortened.
				if (mFeedbackEditText.getText().length() >= 140) {
					Tools.showMsg(UserFeedbackActivity.this,
							UserFeedbackActivity.this
							.getString(R.string.settins_feedback_hint));
				}
				// The label shows the whole current length read from the Editable, e.g. 3 after
				// typing three characters into an empty field.
				mLimitTextView
						.setText(getString(R.string.settings_feedback_limit,
								editable.length()));
			}
		});
		// Sets the label for the empty field, before any edit has triggered the watcher.
		mLimitTextView
				.setText(this.getString(R.string.settings_feedback_limit, 0));		
		
	}

	/**
	 * 提交用户反馈内容
	 */
	private void submitUserFeedBack() {
		Map<String, String> map = new HashMap<String, String>();
		// Leading and trailing whitespace is dropped from what is sent, though the counter above
		// counted it.
		String question = mFeedbackEditText.getText().toString().trim();
		map.put("q", question);
		map.put("platform", "android");
		// The uid is sent only for a logged-in user with a non-empty id; otherwise "-1" is sent.
		if (UserMode.getEntity(UserFeedbackActivity.this).UserLogin()
				&& UserMode.getEntity(UserFeedbackActivity.this).uid != null
				&& !UserMode.getEntity(UserFeedbackActivity.this).uid.equals("")) {
			map.put("uid", UserMode.getEntity(UserFeedbackActivity.this).uid);
		} else {
			map.put("uid", "-1");
		}
		map.put("a", "usersFeedback");
		map.put("m", "mobile");
		map.put("c", "goods");
		// The device number is read from shared data under the devicenum key and sent alongside
		// the feedback.
		map.put("devicenum",ThinkSharedDataHelp.getString(this, "devicenum"));
		ThinkHttRunnable runable = new ThinkHttRunnable(
				"http://d.mall.example/index.php", map,
				1, 2);
		// The reply goes to mSubmitObligationHandler under the same what code it checks for.
		runable.exec(mSubmitObligationHandler, 0x07d3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview: {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before finishing so it doesn't stay on screen after this
			// activity closes.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(mBackImageView.getWindowToken(), 0);
			}
			finish();
			break;
		}

		case R.id.title_bar_right_imageview: {
			// 提交数据
			if (mFeedbackEditText.getText() != null
					&& "".equals(mFeedbackEditText.getText().toString().trim())) {
				Tools.showMsg(UserFeedbackActivity.this, getResources().getString(
						R.string.settins_feedback_empty_toast_hint));
			} else {
				submitUserFeedBack();
			}
			break;
		}
		default: {
			break;
		}
		}
	}
	
	
    /**
     * 请求用户用户反馈接口
     */
    private Handler mSubmitObligationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x07d3: {
                    @SuppressWarnings("unchecked")
					Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    // A non-empty reply always shows its msg, but the screen closes only on an
                    // exact match with the success string, so any other message leaves the typed
                    // text in place for another try.
                    if (resultMap != null && resultMap.size() > 0) {
                    	Tools.showMsg(UserFeedbackActivity.this, resultMap.get("msg").toString());
                        if (resultMap.get("msg").equals(getResources().getString(R.string.settins_feedback_submit_sucssese_hint))) {
                            finish();
                        }
                    } else {
                        //提示网络异常
                        showNetErrorMsg();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
}
