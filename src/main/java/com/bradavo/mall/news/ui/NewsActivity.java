/*
 * Shows a paged news list for one of four categories chosen by tabs, and opens a tapped item in
 * NewsWebActivity. changeTab resets the page counter and rows, then requestData starts a request
 * tagged with the category code. mHandler receives the reply on the thread that created it and
 * passes it to result_list only if the category still matches type, so a late reply for a tab the
 * user has left is dropped. result_list appends each non-empty page and advances mPage, and the
 * pull-up and pull-down callbacks reuse the same path.
 */
package com.bradavo.mall.news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends ThinkBaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	/**
	 * Category codes sent as newstype. The handler compares msg.what with type, so these values
	 * also tag each reply and must stay distinct.
	 */
	static final int PINWEI = 2;
	static final int GUANJIA = 3;
	static final int LEXIANG = 4;
	static final int JINGXUAN = 5;

	private PullToRefreshListView mListView;
	/**
	 * Rows backing the adapter, one map per item from the server's "list" with at least "id" and
	 * optionally "path". It is cleared on tab change and whenever page 1 arrives.
	 */
	private List<Map> mAdapterList = new ArrayList<Map>();
	private ThinkAdapter mThinkAdapter;
	/**
	 * Starts at JINGXUAN, which is why initView highlights tab 1 before the first load.
	 */
	int type = JINGXUAN;
	/**
	 * Next page to request. When it is 1, the next non-empty reply replaces the rows instead of
	 * appending.
	 */
	int mPage = 1;
	ProgressBar mLoadingPB;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageView listempty;
	final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_loading)
			.showImageForEmptyUri(R.drawable.icon_loading)
			.showImageOnFail(R.drawable.icon_loading).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The pull-to-refresh list counts a header row at position 0, so the first item
			// arrives as 1 and maps to index 0; a position of 0 is left unchanged.
			if (position > 0)
				position -= 1;
			String id2 = ((Map) mAdapterList.get(position)).get("id")
					.toString();
			String url = "http://d.newsportal.example/index.php?c=news&a=view&id="
					+ id2;

			// The detail URL built above always contains "?", so the session id is appended with
			// "&".
			if (url.indexOf("?") > 0) {
				url += ("&session_id=" + UserMode
						.getEntity(NewsActivity.this).session);
			} else {
				url += ("?session_id=" + UserMode.getEntity(NewsActivity.this).session);
			}
			// The detail page title follows the current tab and falls back to news_title if type
			// matches no case.
			int titleid = R.string.news_title;
			switch (type) {
			case PINWEI:
				titleid = R.string.news_tab4;
				break;
			case GUANJIA:
				titleid = R.string.news_tab2;
				break;
			case LEXIANG:
				titleid = R.string.news_tab3;
				break;
			case JINGXUAN:
				titleid = R.string.news_tab1;
				break;
			}
			Intent it = new Intent(NewsActivity.this, NewsWebActivity.class);
			Bundle bundle = new Bundle();
			// Shop and community extras are passed through so the detail page can use them for its
			// product links.
			bundle.putString("shopid_key", getIntent().getStringExtra("shopid_key"));
			bundle.putString("community_key", getIntent().getStringExtra("community_key"));
			bundle.putString("shopname_key", getIntent().getStringExtra("shopname_key"));
			bundle.putString("url", url);
			bundle.putString("title", getString(titleid));
			it.putExtra("bundle", bundle);
			startActivity(it);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setAllowTouchFinish(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		initView();
		// Must run after initView, because changeTab uses listempty, mListView and mThinkAdapter.
		changeTab(type);

	}

	private void initView() {
		ImageView imgLeft = (ImageView) findViewById(R.id.title_bar_left_imageview);
		imgLeft.setVisibility(View.VISIBLE);
		imgLeft.setOnClickListener(this);
		((TextView) ThinkUI.findViewById(this, R.id.title_bar_center_textview))
				.setText(R.string.news_title);
		mLoadingPB = (ProgressBar) findViewById(R.id.loading);
		mLoadingPB.setVisibility(View.VISIBLE);
		mThinkAdapter = new ThinkAdapter(this, R.layout.item_news, imageLoader,
				IMAGE_OPTIONS);
		mThinkAdapter.setList(mAdapterList);
		clearTabView();
		((TextView) ThinkUI.findViewById(this, R.id.news_text1))
				.setTextColor(getResources().getColor(R.color.orange));
		((View) ThinkUI.findViewById(this, R.id.news_line1))
				.setVisibility(View.VISIBLE);

		mListView = (PullToRefreshListView) ThinkUI.findViewById(this,
				R.id.news_list);
		mListView.setAdapter(mThinkAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(itemClickListener);
		listempty = ((ImageView) ThinkUI
				.findViewById(this, R.id.news_listempty));

	}

	@Override
	public void onClick(View v) {
		// Each tab case sets type, resets all tab styles, highlights its own label and underline,
		// and reloads from page 1.
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.news_tab1:
			type = JINGXUAN;
			clearTabView();
			((TextView) ThinkUI.findViewById(this, R.id.news_text1))
					.setTextColor(getResources().getColor(R.color.orange));
			((View) ThinkUI.findViewById(this, R.id.news_line1))
					.setVisibility(View.VISIBLE);
			changeTab(type);
			break;
		case R.id.news_tab2:
			type = GUANJIA;
			clearTabView();
			((TextView) ThinkUI.findViewById(this, R.id.news_text2))
					.setTextColor(getResources().getColor(R.color.orange));
			((View) ThinkUI.findViewById(this, R.id.news_line2))
					.setVisibility(View.VISIBLE);
			changeTab(type);
			break;
		case R.id.news_tab3:
			type = LEXIANG;
			clearTabView();
			((TextView) ThinkUI.findViewById(this, R.id.news_text3))
					.setTextColor(getResources().getColor(R.color.orange));
			((View) ThinkUI.findViewById(this, R.id.news_line3))
					.setVisibility(View.VISIBLE);
			changeTab(type);
			break;
		case R.id.news_tab4:
			type = PINWEI;
			clearTabView();
			((TextView) ThinkUI.findViewById(this, R.id.news_text4))
					.setTextColor(getResources().getColor(R.color.orange));
			((View) ThinkUI.findViewById(this, R.id.news_line4))
					.setVisibility(View.VISIBLE);
			changeTab(type);
			break;

		}

	}

	/**
	 * Resets all four labels to the default colour and hides every underline; callers then
	 * highlight one tab.
	 */
	private void clearTabView() {
		((TextView) ThinkUI.findViewById(this, R.id.news_text1))
				.setTextColor(getResources().getColor(R.color.TextColorBlack3));
		((TextView) ThinkUI.findViewById(this, R.id.news_text2))
				.setTextColor(getResources().getColor(R.color.TextColorBlack3));
		((TextView) ThinkUI.findViewById(this, R.id.news_text3))
				.setTextColor(getResources().getColor(R.color.TextColorBlack3));
		((TextView) ThinkUI.findViewById(this, R.id.news_text4))
				.setTextColor(getResources().getColor(R.color.TextColorBlack3));
		((View) ThinkUI.findViewById(this, R.id.news_line1))
				.setVisibility(View.GONE);
		((View) ThinkUI.findViewById(this, R.id.news_line2))
				.setVisibility(View.GONE);
		((View) ThinkUI.findViewById(this, R.id.news_line3))
				.setVisibility(View.GONE);
		((View) ThinkUI.findViewById(this, R.id.news_line4))
				.setVisibility(View.GONE);

	}

	/**
	 * Clears the rows and notifies the adapter before requesting, so the old category's items
	 * vanish at once rather than when the reply comes.
	 */
	private void changeTab(int newtype) {
		listempty.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mPage = 1;
		mAdapterList.clear();
		mThinkAdapter.notifyDataSetChanged();
		requestData(newtype);

	}

	/**
	 * Every reply hides the spinner and ends the refresh animation, even a discarded one. Example:
	 * switching from JINGXUAN (5) to GUANJIA (3) before page 1 of 5 returns gives msg.what 5
	 * against type 3, so that reply is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mLoadingPB != null && mLoadingPB.isShown())
				mLoadingPB.setVisibility(View.GONE);
			mListView.onRefreshComplete();
			switch (msg.what) {

			case PINWEI:
			case GUANJIA:
			case LEXIANG:
			case JINGXUAN:

				if (type == msg.what) {
					result_list(msg.obj);
				}

				break;

			}

		}
	};

	private void requestData(int newtype) {
		mLoadingPB.setVisibility(View.VISIBLE);

		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "mobile");
		map.put("c", "News");
		map.put("a", "index");
		// p is read now, so it is the page after the last one loaded, or 1 after a reset.
		map.put("p", mPage + "");
		map.put("newstype", newtype + "");
		map.put("platform", "android");
		ThinkHttRunnable test = new ThinkHttRunnable(
				"http://d.newsportal.example/index.php", map, 1, 2);
		test.exec(mHandler, newtype);
	}

	/**
	 * obj is the parsed reply map; null is treated as a network failure.
	 */
	public void result_list(Object obj) {
		if (obj != null) {
			Map<String, Object> map = (Map<String, Object>) obj;

			List<Map> treeMaps = (List<Map>) map.get("list");
			if (treeMaps != null && treeMaps.size() > 0) {
				// Page 1 replaces rows here, which covers pull-down refresh, where the list is not
				// cleared beforehand.
				if (mPage == 1)
					mAdapterList.clear();
				for (Map maps : treeMaps) {
					// A non-empty relative image path is rewritten onto the site base so the image
					// loader gets a full URL.
					if (maps.get("path") != null
							&& !maps.get("path").equals("")) {
						maps.put("path",
								"http://d.newsportal.example/" + maps.get("path"));
					}

				}
				// The page advances only when rows arrived, so an empty page is requested again
				// with the same number.
				mPage++;
				mAdapterList.addAll(treeMaps);
				mThinkAdapter.notifyDataSetChanged();
				listempty.setVisibility(View.GONE);
			} else {
				// An empty first page swaps the list for the empty image; an empty later page with
				// rows shown only shows a message.
				if (mPage == 1) {
					mListView.setVisibility(View.GONE);
					listempty.setVisibility(View.VISIBLE);
				} else if (mPage > 1 && mAdapterList.size() > 0) {
					showMsg("已无更多");
				}
			}
		} else {
			// On failure, the empty image appears only if nothing is on screen; the error message
			// is shown either way.
			if (mPage == 1 && mAdapterList.size() == 0) {
				mListView.setVisibility(View.GONE);
				listempty.setVisibility(View.VISIBLE);
			}
			showNetErrorMsg();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Skipped while the spinner is visible. Otherwise it resets to page 1 without clearing, so
		// rows stay until result_list replaces them.
		if (!mLoadingPB.isShown()) {
			mPage = 1;
			requestData(type);
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// mPage already points past the last loaded page, so this fetches the next one.
		requestData(type);

	}

}
