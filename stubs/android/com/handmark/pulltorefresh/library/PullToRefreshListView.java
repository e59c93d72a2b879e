// Stands in for the PullToRefresh library (com.handmark.pulltorefresh.library), served only as an apklib without onRefreshStart.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose first row is the refreshing notice (collapsed while hidden), so list positions
 * count it as the library's header does.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		FrameLayout header = new FrameLayout(context);
		header.addView(mRefreshingHeader);
		listView.addHeaderView(header, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getChildCount() == 0 || mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int last = mRefreshableView.getChildCount() - 1;
		return last < 0 || mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
				&& mRefreshableView.getChildAt(last).getBottom() <= mRefreshableView.getHeight();
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
