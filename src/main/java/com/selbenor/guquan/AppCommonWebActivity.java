package com.selbenor.guquan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selbenor.guquan.base.BaseActivity;

public class AppCommonWebActivity extends BaseActivity {

	private WebView webView;
	private String destination; // 目标界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_common_web);
		
		// initData must run first, because initView and toDestination read the destination it
		// sets.
		initData();
		initView();
		showPrgressDialog(this, "正在加载，请稍候");
		toDestination(destination);
		
	}
	
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			destination = bundle.getString("destination");
		}
	}
	
	private void initView() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
		
		TextView titleTextView = (TextView) findViewById(R.id.tv__title);
		// For any other destination, the title keeps whatever the layout gives it.
		if(destination.equals("about")){
			titleTextView.setText("关于我们");
		}
		else if(destination.equals("business")){
			titleTextView.setText("商务合作");
		}
		else if(destination.equals("feedback")){
			titleTextView.setText("意见反馈");
		}
		
		webView = (WebView) findViewById(R.id.wv_web);
		// Pages run JavaScript and may open windows without a user gesture.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		MyWebviewClient myWebviewClient = new MyWebviewClient();
		MyWebChromeClient myWebChromeClient = new MyWebChromeClient();
		webView.setWebChromeClient(myWebChromeClient);
		webView.setWebViewClient(myWebviewClient);
		
	}
	
	private void toDestination(String destination) {
		String url = "";
		if(destination.equals("about")){
			url = "http://www.appsite.example/Mobile/About/aboutus";
		}
		else if(destination.equals("business")){
			url = "http://www.appsite.example/Mobile/About/businesscooperation";
		}
		else if(destination.equals("feedback")){
			url = "http://www.appsite.example/Mobile/Feedback/index";
		}
		
		webView.loadUrl(url);
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back:
				AppCommonWebActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};
	
	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only the final progress step closes the dialog shown in onCreate.
			if (newProgress == 100) {
				dismissDialog();
			}
		}
	}
	
	// 拦截所有跳转，gq://goback 时关闭当前页面
	private class MyWebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if ("gq".equals(uri.getScheme())
					&& "goback".equals(uri.getHost())) {
				AppCommonWebActivity.this.finish();
			}
			// Returning true cancels the navigation the page requested. loadUrl calls made by the
			// app do not pass through here, so the first page still loads.
			return true;
		}
	}

}
