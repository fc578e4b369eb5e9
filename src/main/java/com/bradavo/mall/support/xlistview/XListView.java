/*
 * ListView with a pull-down refresh header and a load-more footer. The header is row 0 and starts
 * collapsed. onTouchEvent grows it while the user drags down at the top and starts a refresh on
 * release past REFRESH_HEIGHT. Dragging up at the bottom past LOAD_DISTANCE, or tapping the
 * footer, starts a load. The refreshing and loading flags block repeat callbacks until the owner
 * calls stopRefresh or stopLoadMore.
 */
package com.bradavo.mall.support.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavo.mall.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 说明:下拉刷新、上拉(或点击底部)加载更多的ListView。头部占一个位置,列表项位置从1开始
 */
public class XListView extends ListView {

	/** 下拉超过此高度(px)松手即刷新 */
	private static final int REFRESH_HEIGHT = 60;
	/** 底部上拉超过此距离(px)松手即加载 */
	private static final int LOAD_DISTANCE = 50;
	/** 拉动阻力 */
	private static final float OFFSET_RADIO = 1.8f;

	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private View footerView;
	private View footerContent;
	private TextView footerHint;
	private View footerProgress;

	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = true;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean footerAdded = false;

	/**
	 * -1 means no gesture is being tracked; otherwise it holds the raw Y of the last touch event.
	 */
	private float lastY = -1;
	/**
	 * The current header content height in px, always 0 or more through setHeaderHeight.
	 */
	private int headerHeight = 0;
	/**
	 * Upward drag in px gathered during one gesture at the list bottom, reset on every release.
	 */
	private int pullUpDistance = 0;

	private IXListViewListener listener;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		setHeaderHeight(0);
		// The header is added as a non-selectable row with no data object, so adapter items start
		// at position 1.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer is only kept here; setAdapter attaches it so it comes after any other footers
		// and before the adapter is set.
		footerView = footer;
		// 默认可加载更多(资讯、消息、优惠券列表只设置监听);不需要的列表自行关闭
		setPullLoadEnable(true);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部在设置适配器前加入,保证位于最后
		if (!footerAdded) {
			footerAdded = true;
			// The flag makes the footer attach once, even if setAdapter is called again.
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			// Disabling collapses the header at once, including one shown by a refresh still in
			// progress.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Enabling also clears any unfinished load, so the footer returns to its idle text.
			loading = false;
			footerContent.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示刷新状态并开始刷新
	 */
	public void setAutoRefresh() {
		if (enablePullRefresh && !refreshing) {
			// Skipped when pulling is disabled or a refresh is already running, so onRefresh is
			// never fired twice.
			startRefresh();
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// The time is stamped only when a refresh was actually running. The header collapses
			// in every case.
			headerTime.setText(new SimpleDateFormat("HH:mm:ss").format(new Date()));
		}
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			// When load-more was disabled meanwhile, the hidden footer is left as it is and only
			// the flag is cleared.
			if (enablePullLoad) {
				footerProgress.setVisibility(View.GONE);
				footerHint.setText(R.string.xlistview_footer_hint_normal);
			}
		}
	}

	private void startRefresh() {
		refreshing = true;
		// Keeps the header open at exactly the trigger height while the listener works.
		setHeaderHeight(REFRESH_HEIGHT);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// The guard blocks a second onLoadMore from a tap or drag while one is still pending.
		if (!enablePullLoad || loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0, and a height of 0 hides the content completely.
		headerHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		if (lp != null) {
			lp.height = headerHeight;
			headerContent.setLayoutParams(lp);
		}
		headerContent.setVisibility(headerHeight > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no prior DOWN starts tracking here, so its delta is 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulling works only at the top and not during a refresh. Once the header is open,
			// upward moves shrink it; when it is closed, only a downward move opens it.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// The drag is divided by 1.8. Starting closed, a 120 px drag gives (int)(0 + 66.7)
				// = 66, which is above 60, so the hint switches to ready.
				setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
				headerHint.setText(headerHeight > REFRESH_HEIGHT
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting it adds the upward distance with no
				// resistance.
				pullUpDistance -= deltaY;
				footerHint.setText(pullUpDistance > LOAD_DISTANCE
						? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// UP, CANCEL and any other action end the gesture and decide between refresh and
			// collapse.
			lastY = -1;
			if (!refreshing && headerHeight > 0) {
				if (headerHeight > REFRESH_HEIGHT) {
					// Releasing above 60 px refreshes; releasing at 60 px or less snaps the header
					// shut.
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (pullUpDistance > LOAD_DISTANCE) {
				// startLoadMore checks on its own that loading is enabled and not already running.
				startLoadMore();
			}
			pullUpDistance = 0;
			break;
		}
		// The event is still passed on, so normal list scrolling continues alongside the pull
		// handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新、加载更多回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

}
