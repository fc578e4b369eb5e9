/*
 * Loads and shows the detail of one item. onCreate binds the views, shows the progress bar and
 * starts a background HTTP request with fixed parameters. The reply comes back through mHandler,
 * which hides the progress bar and hands the message to setData. setData fills three text views
 * and the image carousel from the first entry of the reply's "list", or shows the network error
 * message. The back icon closes the screen, and the book text opens OrderNewsActivity.
 */
package com.bradavo.mall.loveorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.widget.AdWidget;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderNewsDetailActivity extends ThinkBaseActivity implements View.OnClickListener {
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	@ThinkBindingView(id = R.id.love_order_news_book_textview)
	private TextView mBookTextView;
	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;
	@ThinkBindingView(id = R.id.order_news_info_detail_adwidget)
	private AdWidget mAd;
	/**
	 * This handler is created while the activity is built, so replies are handled on that thread's
	 * looper. It does not check msg.what, so any message it gets is treated as the detail reply.
	 * It hides the progress bar first, so the bar goes away on both success and error.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}
			setData(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_news_detail);
		super.onCreate(savedInstanceState);
		initView();
		getDetailData();
	}

	/***
	 * 初始化view
	 */
	private void initView() {
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setImageResource(R.drawable.white_back_selector);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setText(R.string.love_order_news_detail_title);
		mBackImageView.setOnClickListener(this);
		mBookTextView.setOnClickListener(this);
		mAd.InitView(1);
	}

	/***
	 * 获取详细信息的数据
	 */
	private void getDetailData() {
		// The bar is made visible only when isShown reports it hidden, so calling this again does
		// not toggle it off.
		if (mLoadingPB != null && !mLoadingPB.isShown()) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("m", "mobile");
		paramMap.put("c", "dy");
		paramMap.put("a", "view");
		paramMap.put("id", "1");
		// The request runs through ThinkHttRunnable. Its result is posted to mHandler with code
		// 2004, and the handler passes it straight to setData.
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://api.shop.example/index.php", paramMap, 1, 2);
		runnable.exec(mHandler, 2004);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.love_order_news_book_textview:
			Intent bookIntent = new Intent(this, OrderNewsActivity.class);
			startActivity(bookIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * The reply is expected as a Map whose "list" holds maps with the keys descs, name, gys and
	 * imglist. Only the first entry is shown. A null reply or an empty list both lead to
	 * showNetErrorMsg.
	 */
	private void setData(Message msg) {
		Object obj = msg.obj;
		if (obj != null) {
			Map returnMap = (Map) obj;
			List<Map> list = (List<Map>) returnMap.get("list");
			if (list != null && list.size() > 0) {
				Map<String, Object> map = list.get(0);

				TextView tvGoodsArg = (TextView) ThinkUI.findViewById(this, R.id.order_news_info_detail_goods_arg_textview);

				// The descs value is rendered as HTML, so markup in it becomes styled text rather
				// than literal tags.
				tvGoodsArg.setText(Html.fromHtml(map.get("descs").toString()));

				TextView tvGoodName = (TextView) ThinkUI.findViewById(this, R.id.order_news_info_detail_goodsname_textview);
				tvGoodName.setText(map.get("name").toString());

				TextView tvMerchant = (TextView) ThinkUI.findViewById(this, R.id.order_news_info_merchant_textview);
				tvMerchant.setText(map.get("gys").toString());

				// Image paths come back relative to the API host root and are prefixed to make
				// full URLs. Each one is wrapped in a map under "url", because mAd.setData takes a
				// list of maps plus the key to read. For example, two paths give two maps, each
				// with a single "url" entry.
				List<String> pictureUrlList = (List<String>) map.get("imglist");
				List<Map<String, Object>> listUrl = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < pictureUrlList.size(); i++) {
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("url", "http://api.shop.example/" + pictureUrlList.get(i));
					listUrl.add(dataMap);
				}
				mAd.setData(listUrl, "url");

				// After a successful load, the current user model is fetched and saved again.
				UserMode userMode = UserMode.getEntity(this);
				userMode.Save(this);
			}else {
				showNetErrorMsg();
			}
		}else {
			showNetErrorMsg();
		}
	}

}
