/*
 * Shows a shop page in a pull-to-refresh WebView, loading the URL passed in the "url" extra with
 * JavaScript enabled. A progress dialog opens before the load and closes when progress reaches
 * 100. The back key steps through the page history before leaving the screen.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshWebView;

public class TaobaoShopDetailActivity extends BaseActivity {

	private String url;
	private PullToRefreshWebView pullToRefreshWebView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_shop_detail);
		initData();
		initView();
	}

	private void initData() {
		// A missing "url" extra becomes "", so loadUrl always receives a non-null string.
		url = getIntent().getExtras().getString("url") == null ? "" : getIntent().getExtras().getString("url");
	}

	private void initView() {
		pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.wv_shop_content);
		pullToRefreshWebView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				webView.reload();
				// The spinner is closed right after reload is requested, without waiting for the
				// page to finish loading.
				pullToRefreshWebView.onRefreshComplete();
			}
		});
		webView = pullToRefreshWebView.getRefreshableView();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		MyWebChromeClient myWebChromeClient = new MyWebChromeClient();
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		webView.setWebChromeClient(myWebChromeClient);
		webView.setWebViewClient(myWebViewClient);
		showPrgressDialog(this, "正在加载,请稍候...");
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; only when there is no earlier page does the key
		// go to the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			super.onKeyDown(keyCode, event);
			return super.onKeyDown(keyCode, event);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes the WebView load every clicked link itself instead of handing
			// it to another app.
			return false;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The progress dialog closes only when a load reports 100 percent.
			if (newProgress == 100) {
				dismissDialog();
			}

		}
	}
}
