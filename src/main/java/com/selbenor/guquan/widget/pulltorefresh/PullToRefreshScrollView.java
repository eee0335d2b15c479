/*
 * A pull-to-refresh wrapper around a ScrollView built from the layout's attributes, with no id of
 * its own, that can pull only when it is scrolled to the very top.
 */
package com.selbenor.guquan.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 下拉刷新的 ScrollView，滚动到顶部时可以下拉。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		// 不沿用外层的 id
		scrollView.setId(View.NO_ID);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPull() {
		// A scroll offset of 0 means the content is at the top.
		return getRefreshableView().getScrollY() == 0;
	}
}
