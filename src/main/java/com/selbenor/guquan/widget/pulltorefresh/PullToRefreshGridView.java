/*
 * A pull-to-refresh wrapper whose child is a GridView built from the layout's own attributes and
 * given the id android.R.id.list; it is ready to pull when its first item is fully visible.
 */
package com.selbenor.guquan.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 下拉刷新的 GridView；XML 里的 numColumns、间距等属性作用在内部网格上。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		gridView.setId(android.R.id.list);
		return gridView;
	}

	@Override
	protected boolean isReadyForPull() {
		return isAbsListViewAtTop(getRefreshableView());
	}
}
