/*
 * A pull-to-refresh wrapper around a WebView built from the layout's attributes, with no id, that
 * can pull only when the page is scrolled to its top.
 */
package com.selbenor.guquan.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * 下拉刷新的 WebView，页面滚动到顶部时可以下拉。
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		WebView webView = new WebView(context, attrs);
		// 不沿用外层的 id
		webView.setId(View.NO_ID);
		return webView;
	}

	@Override
	protected boolean isReadyForPull() {
		return getRefreshableView().getScrollY() == 0;
	}
}
