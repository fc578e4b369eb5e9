// Stand-in for Android-PullToRefresh's PullToRefreshListView (com.handmark.pulltorefresh.library),
// with the public field mListView the code reads. As in the library, the list's first row is the
// (here empty) refresh header, so item click positions start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView>
{
	public ListView mListView;

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mListView = getRefreshableView();
		mListView.addHeaderView(new FrameLayout(context), null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}
}
