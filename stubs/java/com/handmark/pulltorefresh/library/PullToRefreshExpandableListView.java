// Stand-in for Android-PullToRefresh's PullToRefreshExpandableListView (com.handmark.pulltorefresh.library),
// with the public field mExpandableListView the code reads.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView>
{
	public ExpandableListView mExpandableListView;

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mExpandableListView = getRefreshableView();
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs)
	{
		// A plain ExpandableListView, unlike the library, which builds its own overscroll-aware
		// subclass.
		ExpandableListView listView = new ExpandableListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}
}
