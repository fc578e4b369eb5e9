/*
 * Shows one merchant's detail screen. An id from the launching intent drives a ThinkHttRunnable
 * request, and the result comes back to mHandler as message 2004. The handler hides the spinner
 * and fills in the name, introduction, address and discount text, plus up to three images each for
 * the discount and merchant galleries. It also stores the phone value in mMerchantDialer. The dial
 * button reads that field, so before the response arrives, or when it has no phone, pressing it
 * shows a message instead of the confirmation dialog that starts a call.
 */
package com.bradavo.mall.neaby.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyDetailActivity extends ThinkBaseActivity implements View.OnClickListener {

	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;

	@ThinkBindingView(id = R.id.dialer_button)
	private Button mDialerButton;

	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;

	/**
	 * Holds the raw "tele" value from the latest response; it stays null until the handler runs,
	 * and it is treated as absent when null or equal to the empty string.
	 */
	private Object mMerchantDialer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView uses the @ThinkBindingView fields
		// right after it, so those fields must be bound from this layout by the time
		// super.onCreate returns.
		this.setContentView(R.layout.activity_merchant_detail);
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		mBackImageView.setOnClickListener(this);
		mBackImageView.setVisibility(View.VISIBLE);
		mTitleTextView.setText(R.string.nearby_preferential_merchant_detail_title);
		// Without an "id" extra no request is sent, so the screen keeps only its static title and
		// the dial button reports no number.
		if (this.getIntent().getStringExtra("id") != null) {
			this.getRequestData(this.getIntent().getStringExtra("id").toString());
		}

		mDialerButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.dialer_button:
			// equals("") compares the stored Object with a String, so only a String value of ""
			// counts as empty; toString then turns any other value into the text used for dialing.
			if (mMerchantDialer != null && !mMerchantDialer.equals("")) {
				this.showDialerDialog(mMerchantDialer.toString());
			} else {
				Tools.showMsg(this, "商家没有电话号码");
			}
			break;
		}
	}

	private void showDialerDialog(final String tel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要拨打商家电话" + tel + "吗？");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The number goes into a tel: URI unchanged, e.g. "123" gives tel:123, and
				// ACTION_CALL asks to place the call directly rather than open the dialer.
				Intent telIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
				startActivity(telIntent);
			}
		});
		// The cancel listener does nothing; the dialog dismisses itself when either button is
		// pressed.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * 根据传递进来的id获取商家的详细信息
	 */
	private void getRequestData(String id) {
		// 显示等待框
		if (mLoadingPB != null && !mLoadingPB.isShown()) {
			// The spinner is made visible only when not already shown; the handler hides it again
			// when any message arrives, whatever its what code.
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		// The query names module "mobile", controller "merchant" and action "view", then adds the
		// merchant id and the platform.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("m", "mobile");
		paramMap.put("c", "merchant");
		paramMap.put("a", "view");
		paramMap.put("id", id);
		paramMap.put("platform", "android");
		// A logged-in user with a non-empty uid sends that uid; every other case sends "-1", so
		// the request always has a uid key.
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null && !UserMode.getEntity(this).uid.equals("")) {
			paramMap.put("uid", UserMode.getEntity(this).uid);
		} else {
			paramMap.put("uid", "-1");
		}
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://mall.example/index.php", paramMap, 1, 2);
		// 2004 is the what code the result message carries; handleMessage fills the screen only
		// for that value.
		runnable.exec(this.mHandler, 2004);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden before the mUIShow check, so it is cleared even when the rest
			// of the handling is skipped.
			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}

			if (!mUIShow)
				return;
			switch (msg.what) {
			case 2004:
				if (msg.obj != null) {
					// The response must be a map whose "view" entry is itself a map of merchant
					// fields; these casts throw ClassCastException if the shapes differ.
					Map requstResultMap = (Map) msg.obj;
					if (requstResultMap.get("view") != null) {
						Map merchantMap = (Map) requstResultMap.get("view");
						// 商家的缩略图
						if (merchantMap.get("img") != null) {
							// "img" is appended to the host with no slash, while the gallery paths
							// below add "/", so this value must carry its own leading slash.
							ImageLoader.getInstance().displayImage("http://mall.example" + merchantMap.get("img"),
									(ImageView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.thumbail_imageview),
									Config.IMAGE_ORDER_OPTIONS);
						}
						// 显示商家的名称
						((TextView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.name_textview)).setText(merchantMap.get("name").toString());
						// 显示商家的简介，电话，地址等
						StringBuilder sb = new StringBuilder();
						// The parts are joined with HTML line breaks and rendered through
						// Html.fromHtml. For descs "A" and address "B", the result is the intro
						// label plus A, two br tags, then the address label plus B. If only the
						// address is present, no break is added.
						if (merchantMap.get("descs") != null && !"".equals(merchantMap.get("descs"))) {
							sb.append("商家介绍:").append(merchantMap.get("descs").toString());
						}
						if (merchantMap.get("address") != null && !"".equals(merchantMap.get("address"))) {
							if (sb.length() > 0) {
								sb.append("<br/><br/>");
							}
							sb.append("地址:").append(merchantMap.get("address").toString());
						}
						// 设置电话号码
						mMerchantDialer = merchantMap.get("tele");
						((TextView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.merchant_introduce_textview)).setText(Html.fromHtml(sb.toString()));

						// 显示最新优惠和商家图片等
						StringBuilder discountSB = new StringBuilder();
						// 是否有最新优惠标示
						Map discountMap = (Map) merchantMap.get("yhinfo");
						// The discount block runs only when yhinfo exists and its isyh flag is
						// present and non-empty; yh supplies the text and imglist supplies the
						// images.
						if (discountMap != null && discountMap.get("isyh") != null && !discountMap.get("isyh").equals("")) {
							// yh标示优惠的内容
							if (discountMap.get("yh") != null && !"".equals(discountMap.get("yh"))) {
								discountSB.append(discountMap.get("yh"));
							}
							// imglist标示获取优惠的图片列表
							if (discountMap.get("imglist") != null && !"".equals(discountMap.get("imglist"))) {
								List<String> discountImgList = (List<String>) discountMap.get("imglist");
								// Only the first three entries are shown. An empty list hides the
								// pictures caption, and lists of one, two, or three or more reveal
								// that many of the three fixed image views. For example, five URLs
								// show entries 0 to 2.
								if (discountImgList.size() == 0) {
									((TextView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.merchant_hit_pic_textview)).setVisibility(View.GONE);
								} else if (discountImgList.size() == 1) {
									ImageView discountFirstImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this,
											R.id.discount_first_imageview));
									discountFirstImageView.setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage("http://mall.example/" + discountImgList.get(0), discountFirstImageView);
								} else if (discountImgList.size() == 2) {
									ImageView discountFirstImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this,
											R.id.discount_first_imageview));
									discountFirstImageView.setVisibility(View.VISIBLE);
									ImageView discountSecondImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this,
											R.id.discount_second_imageview));
									discountSecondImageView.setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage("http://mall.example/" + discountImgList.get(0), discountFirstImageView);
									ImageLoader.getInstance().displayImage("http://mall.example/" + discountImgList.get(1), discountSecondImageView);
								} else {
									ImageView discountFirstImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this,
											R.id.discount_first_imageview));
									discountFirstImageView.setVisibility(View.VISIBLE);
									ImageView discountSecondImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this,
											R.id.discount_second_imageview));
									discountSecondImageView.setVisibility(View.VISIBLE);
									ImageView discountThirdImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this,
											R.id.discount_third_imageview));
									discountThirdImageView.setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage("http://mall.example/" + discountImgList.get(0), discountFirstImageView);
									ImageLoader.getInstance().displayImage("http://mall.example/" + discountImgList.get(1), discountSecondImageView);
									ImageLoader.getInstance().displayImage("http://mall.example/" + discountImgList.get(2), discountThirdImageView);
								}
							}
						}

						// iszk为2时显示折扣
						if ("2".equals(merchantMap.get("iszk")) && merchantMap.get("zk") != null && !merchantMap.get("zk").toString().equals("")) {
							// Discount text and the zk value are separated by three spaces, e.g.
							// yh "X" and zk "Y" give "X   Y"; zk is added only when iszk equals
							// the string "2".
							if (discountSB != null && discountSB.length() > 0) {
								discountSB.append("   ");
							}
							discountSB.append(merchantMap.get("zk").toString());
						}

						// The discount view is made visible only when some text was collected;
						// otherwise it keeps its layout visibility.
						if (!discountSB.toString().equals("")) {
							((TextView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.merchant_discount_textview)).setVisibility(View.VISIBLE);
							((TextView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.merchant_discount_textview)).setText(Html.fromHtml(discountSB.toString()));
						}

						// 商家的图片
						if (merchantMap.get("imgs") != null) {
							List<String> merchantImgList = (List<String>) merchantMap.get("imgs");

							// This uses the same three-slot scheme as the discount images, filling
							// the perferent_* views; an empty list hides the same caption view as
							// an empty discount list.
							if (merchantImgList.size() == 0) {
								((TextView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.merchant_hit_pic_textview)).setVisibility(View.GONE);
							} else if (merchantImgList.size() == 1) {
								ImageView merchantFirstImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.perferent_first_imageview));
								merchantFirstImageView.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("http://mall.example/" + merchantImgList.get(0), merchantFirstImageView);
							} else if (merchantImgList.size() == 2) {
								ImageView merchantFirstImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.perferent_first_imageview));
								merchantFirstImageView.setVisibility(View.VISIBLE);
								ImageView merchantSecondImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.perferent_second_imageview));
								merchantSecondImageView.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("http://mall.example/" + merchantImgList.get(0), merchantFirstImageView);
								ImageLoader.getInstance().displayImage("http://mall.example/" + merchantImgList.get(1), merchantSecondImageView);
							} else {
								ImageView merchantFirstImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.perferent_first_imageview));
								merchantFirstImageView.setVisibility(View.VISIBLE);
								ImageView merchantSecondImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.perferent_second_imageview));
								merchantSecondImageView.setVisibility(View.VISIBLE);
								ImageView merchantThirdImageView = ((ImageView) ThinkUI.findViewById(NearbyDetailActivity.this, R.id.perferent_third_imageview));
								merchantThirdImageView.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("http://mall.example/" + merchantImgList.get(0), merchantFirstImageView);
								ImageLoader.getInstance().displayImage("http://mall.example/" + merchantImgList.get(1), merchantSecondImageView);
								ImageLoader.getInstance().displayImage("http://mall.example/" + merchantImgList.get(2), merchantThirdImageView);
							}
						}
					}
				}
				break;
			// Other what codes are ignored, though the spinner was already hidden above.
			default:
				break;
			}
		};
	};
}
