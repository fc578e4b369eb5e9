/*
 * Shows a pull-to-refresh list of gifts for an amount and a month count passed in the intent. On
 * start, the list is filled from the static OrderNewsActivity.giftListData instead of a fresh
 * request. Pulling down reloads page 1, and pulling up requests the next page. Each request's
 * reply goes through mHandler as message 2004, then setData, then onDateCallBack. Page 1 replaces
 * the adapter data and also writes it back into OrderNewsActivity.giftListData, while later pages
 * are appended. The exchange text passes the incoming extras on to OrderNewsConfirmOrderActivity.
 */
package com.bradavo.mall.loveorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.loveorder.adapter.GiftsAdapter;
import com.bradavo.mall.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderNewsGiftActivity extends ThinkBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;
	@ThinkBindingView(id = R.id.list)
	private PullToRefreshListView mListView;
	@ThinkBindingView(id = R.id.empty_textview)
	private TextView mEmptyTextView;

	/**
	 * mPage is the page sent as "p". It starts at 1 in initView, and the pull handlers and the
	 * error rollback change it.
	 */
	private int mPage;
	private List<Integer> mAmountList;
	private String mNum;
	private String mMonth;
	private List<Map> mList;
	private ThinkAdapter mThinkAdapter;
	private List<Map> mAdapterList;
	/**
	 * The adapter is static, so it is replaced each time a new instance runs initView. It stays
	 * reachable from other classes while this screen lives.
	 */
	public static GiftsAdapter mGiftsAdapter;

	@ThinkBindingView(id = R.id.header_textview)
	private TextView mHeaderTextView;

	@ThinkBindingView(id = R.id.love_order_news_exchange_textview)
	private TextView mExchangeTextView;

	/**
	 * Only message code 2004 is routed to setData, but the progress bar is hidden for every
	 * message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case 2004:
				setData(msg);
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_news_gift_list);
		super.onCreate(savedInstanceState);
		// The month and amount extras are read before initView, because initView builds the
		// adapter from mNum.
		mMonth = getIntent().getStringExtra("months_key");
		mNum = getIntent().getStringExtra("amount_key");

		initView();
		// The first display reuses the shared gift list held by OrderNewsActivity, so no request
		// is made until the user pulls.
		mGiftsAdapter.setDataList(OrderNewsActivity.giftListData);
		mGiftsAdapter.notifyDataSetChanged();
	}

	/*** 
	 * @描述： 监听网络请求回调
	 */
	public void onDateCallBack(Object data) {
		if (mLoadingPB != null && mLoadingPB.isShown()) {
			mLoadingPB.setVisibility(View.GONE);
		}
		// A null reply counts as a failed request. A non-null reply without "list" only refreshes
		// the adapter.
		if (data != null) {
			Map dataMap = (Map) data;
			List<Map> dataList = (List<Map>) dataMap.get("list");
			if (null != dataList) {
				// On page 1, the reply list replaces the adapter data and is stored in the shared
				// static field. The cast means the reply list must be an ArrayList. An empty first
				// page rewrites the header with 0 as its third value.
				if (mPage == 1) {
					mGiftsAdapter.setDataList(OrderNewsActivity.giftListData = (ArrayList<Map>) dataList);
					if (mGiftsAdapter.getDataList().size() == 0) {
						mHeaderTextView.setText(getString(R.string.love_order_news_choice_gift_header_hint, new String[] { String.valueOf(mNum),
								getIntent().getStringExtra("months_key"), "0" }));
					}
				} else {
					mGiftsAdapter.getDataList().addAll(dataList);
				}

			}
			mGiftsAdapter.notifyDataSetChanged();

		} else {
			// A failed request rolls the page back so the next pull-up asks for the same page
			// again. For example, if page 3 fails, mPage returns to 2, and the next pull-up
			// requests 3 again. Page 1 is never lowered.
			if (mPage > 1) {
				mPage = mPage - 1;
			}
			showNetErrorMsg();
		}
	}

	/***
	 * 刷新listview
	 */
	@SuppressWarnings("unchecked")
	protected void freshListView(List<Map> mDataList) {
		// This is a second refresh path built on mList and mThinkAdapter. A null list on page 1
		// clears the shown items, and a null list on later pages only ends the refresh animation.
		// Otherwise, page 1 clears the items before the new ones are appended.
		if (mPage == 1 && mDataList == null) {
			ThinkLog.e("ListBaseActivity", "freshListView find list is null");
			mList.clear();
			mThinkAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			return;
		}
		if (mDataList == null) {
			mListView.onRefreshComplete();
			return;
		}
		if (mList != null && mThinkAdapter != null) {
			if (mPage == 1) {
				mList.clear();
			}
			mList.addAll(mDataList);
			mThinkAdapter.setList(mList);
			mThinkAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		} else {
			ThinkLog.e("ListBaseActivity", "freshListView find ThinkAdapter is null");
		}

	}

	/***
	 * 获取数据
	 * @param month
	 * @param num
	 */
	private void getData(String month, String num) {
		if (mLoadingPB != null) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("m", "mobile");
		paramMap.put("c", "dy");
		paramMap.put("a", "gifts");
		paramMap.put("id", "1");
		paramMap.put("months", month);
		paramMap.put("num", num);
		// The current page number is sent with each request. The pull handlers set it before
		// calling this method.
		paramMap.put("p", String.valueOf(mPage));
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://api.shop.example/index.php", paramMap, 1, 2);
		runnable.exec(mHandler, 2004);
	}

	private void initView() {

		mPage = 1;
		mAdapterList = new ArrayList<Map>();
		mAmountList = new ArrayList<Integer>();
		mList = new ArrayList<Map>();
		// mNum must hold an integer string, or parseInt throws and the screen fails to start.
		mGiftsAdapter = new GiftsAdapter(this, Integer.parseInt(mNum));
		mThinkAdapter = new ThinkAdapter(this, R.layout.item_news_gift, ImageLoader.getInstance(), Config.IMAGE_OPTIONS_ROUNDED);
		mListView.setAdapter(mGiftsAdapter);

		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setImageResource(R.drawable.white_back_selector);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setText(R.string.love_order_news_choice_gift);

		mListView.setOnRefreshListener(this);

		mEmptyTextView.setText(R.string.love_order_news_no_gift_hint);
		mListView.setEmptyView(mEmptyTextView);

		// The header uses the amount, the month count and the amount again as its three format
		// values.
		mHeaderTextView.setText(getString(R.string.love_order_news_choice_gift_header_hint,
				new String[] { getIntent().getStringExtra("amount_key"), getIntent().getStringExtra("months_key"),
						getIntent().getStringExtra("amount_key") }));

		mExchangeTextView.setOnClickListener(this);

	}

	/**
	 * 监听事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.love_order_news_exchange_textview:
			// Address, amount, months, name, delivery date, total price and back key are copied
			// unchanged from this screen's intent.
			Intent intent = new Intent(this, OrderNewsConfirmOrderActivity.class);
			intent.putExtra("address_key", getIntent().getSerializableExtra("address_key"));
			intent.putExtra("amount_key", getIntent().getStringExtra("amount_key"));
			intent.putExtra("months_key", getIntent().getStringExtra("months_key"));
			intent.putExtra("name_key", getIntent().getStringExtra("name_key"));
			intent.putExtra("delivery_date_key", getIntent().getStringExtra("delivery_date_key"));
			intent.putExtra("all_price_key", getIntent().getStringExtra("all_price_key"));
			intent.putExtra("back_key", getIntent().getStringExtra("back_key"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理网络请求返回的数据
	 */
	private void setData(Message msg) {
		Object obj = msg.obj;
		// The pull-to-refresh animation is ended before the data is handled, so it stops whether
		// or not the request worked.
		mListView.onRefreshComplete();
		onDateCallBack(obj);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down resets to page 1, so the reply replaces the list instead of being appended
		// to it.
		mPage = 1;
		getData(mMonth, mNum);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request, and onDateCallBack lowers it again if the reply
		// is null.
		mPage = mPage + 1;
		getData(mMonth, mNum);
	}
}
