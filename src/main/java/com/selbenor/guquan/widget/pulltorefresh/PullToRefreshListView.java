/*
 * A pull-to-refresh wrapper whose child is a ListView built from the layout's attributes and given
 * the id android.R.id.list; it can pull only when the first row is fully visible.
 */
package com.selbenor.guquan.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView；XML 里的 ListView 属性（divider 等）作用在内部列表上。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		return isAbsListViewAtTop(getRefreshableView());
	}
}
