/*
 * A ListView version of the pull-to-refresh base. The header and footer ends become non-selectable
 * header and footer rows, so they scroll with the list and move adapter positions in item clicks
 * by one. The ready checks compare the first or last child's edge with the list padding.
 */
package cn.evberel.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的列表。下拉的提示是列表的第一行，所以列表项的位置从1开始
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		// The same attrs reach both the wrapper layout and, through createRefreshableView, the
		// ListView.
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addLoadingLayouts(View header, View footer) {
		// Passing false makes the header row unselectable, so it cannot take focus or clicks as an
		// item.
		getRefreshableView().addHeaderView(header, null, false);
		getRefreshableView().addFooterView(footer, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		View first = list.getChildAt(0);
		// An empty list, with no child, counts as being at the top.
		return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last position includes the footer row, so the footer must be visible with its bottom
		// inside the bottom padding.
		return list.getLastVisiblePosition() >= list.getCount() - 1
				&& (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
