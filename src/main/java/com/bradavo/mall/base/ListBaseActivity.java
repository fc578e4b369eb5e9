/*
 * Base Activity for paged lists. A subclass calls setListURL once; after that, pulling down
 * reloads page 1 and pulling up requests the next page, with the page number sent under pageKey.
 * Each reply arrives on mListHandler, which stops the refresh animation, hides the loading bar and
 * passes the data to onDateCallBack. The subclass parses the data there and calls freshListView,
 * which replaces or appends to mList and pushes it to mThinkAdapter. mPage and mList are the state
 * shared by these steps.
 */
package com.bradavo.mall.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.widget.THorizontalScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.net.ThinkHttRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页列表的基类：标题栏、下拉刷新列表、底部推荐。
 * setListURL 请求第 mPage 页（pageKey 为页码参数），结果交给 onDateCallBack；
 * 下拉重新请求第 1 页，上拉请求下一页。
 * 子类可在 super.onCreate 之前设置自己的布局（含同样的 id），否则使用默认布局。
 */
public class ListBaseActivity extends ThinkBaseActivity {

	private static final int LIST_WHAT = 1000;

	public PullToRefreshListView mListView;
	public ThinkAdapter mThinkAdapter;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageView backImageView;
	public TextView titleTextView;
	public ImageView rightImageView;
	public ImageView mArrowImageView;
	public View mTitleBarView;
	public ProgressBar mLoadingPB;
	public THorizontalScrollView mTuijianWidget;
	/**
	 * Page number, starting at 1. Pull-down resets it to 1, pull-up adds 1, and freshListView
	 * subtracts 1 again when a later page comes back empty.
	 */
	protected int mPage = 1;

	/**
	 * Rows gathered across all loaded pages. The adapter receives this same list object.
	 */
	private List<Map> mList = new ArrayList<Map>();
	private String mUrl;
	private Map<String, String> mArgs;
	private int mResultType;
	private String mPageKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the default layout only when no layout with R.id.list is set yet. This must happen
		// before super.onCreate, and the lookups below expect the same ids in either layout.
		if (findViewById(R.id.list) == null) {
			setContentView(R.layout.activity_list_base);
		}
		super.onCreate(savedInstanceState);
		mListView = (PullToRefreshListView) findViewById(R.id.list);
		backImageView = (ImageView) findViewById(R.id.title_bar_left_imageview);
		titleTextView = (TextView) findViewById(R.id.title_bar_center_textview);
		rightImageView = (ImageView) findViewById(R.id.title_bar_right_imageview);
		mArrowImageView = (ImageView) findViewById(R.id.arrow_imageview);
		mTitleBarView = findViewById(R.id.custom_title_bar_view);
		mLoadingPB = (ProgressBar) findViewById(R.id.loading);
		mTuijianWidget = (THorizontalScrollView) findViewById(R.id.tuijian);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				request();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage++;
				request();
			}
		});
	}

	/**
	 * 设置列表数据的地址并请求第 mPage 页
	 * @param resultType ThinkHttRunnable 的结果类型（2 为 JSON Map）
	 * @param pageKey 页码参数名
	 */
	public void setListURL(String url, Map<String, String> args, int resultType, String pageKey) {
		mUrl = url;
		mArgs = args;
		mResultType = resultType;
		mPageKey = pageKey;
		request();
	}

	private void request() {
		// Before setListURL there is nothing to load, so a pull only stops the refresh indicator.
		if (mUrl == null) {
			mListView.onRefreshComplete();
			return;
		}
		// Copies the base arguments so the page number never goes into the caller's map. For
		// example, args {cid=5} with pageKey "p" on page 3 sends {cid=5, p=3}.
		Map<String, String> args = new HashMap<String, String>(mArgs);
		args.put(mPageKey, String.valueOf(mPage));
		new ThinkHttRunnable(mUrl, args, ThinkHttRunnable.TYPE_GET, mResultType).exec(mListHandler, LIST_WHAT);
	}

	private Handler mListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LIST_WHAT) {
				mListView.onRefreshComplete();
				if (mLoadingPB != null) {
					mLoadingPB.setVisibility(View.GONE);
				}
				onDateCallBack(msg.obj);
			}
		}
	};

	/** 列表数据返回（JSON Map，失败为 null），子类解析后调用 freshListView */
	public void onDateCallBack(Object obj) {
	}

	/** 第 1 页替换列表，以后各页追加；没有更多时页码退回 */
	public void freshListView(List<Map> list) {
		// Example: page 1 clears the list and then adds the new rows. If page 3 comes back empty,
		// mPage drops back to 2, so the next pull-up asks for page 3 again. A null list on page 1
		// leaves the list empty.
		if (mPage <= 1) {
			mList.clear();
		} else if (list == null || list.size() == 0) {
			mPage--;
		}
		if (list != null) {
			mList.addAll(list);
		}
		// Rows are kept even without an adapter, but they are only shown once a subclass has set
		// mThinkAdapter.
		if (mThinkAdapter != null) {
			mThinkAdapter.setList(mList);
			mThinkAdapter.notifyDataSetChanged();
		}
	}

	public List<Map> getmList() {
		return mList;
	}

	/** 行点击，及行内按钮（Button，tag 为行号）的点击 */
	public void setOnClick(AdapterView.OnItemClickListener itemClickListener, View.OnClickListener clickListener) {
		mListView.setOnItemClickListener(itemClickListener);
		// When a click listener is passed, mThinkAdapter must already be set.
		if (clickListener != null) {
			mThinkAdapter.setOnClickListener(clickListener);
		}
	}
}
