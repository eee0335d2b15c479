/*
 * Displays an HTML query result, handed over in the "html" extra, inside a WebView, with a
 * progress dialog shown from creation until the page reports full progress. Links in the page are
 * not followed by the WebView; they are parsed as custom-scheme commands, and an opendetail link
 * opens an image screen with its pic_url value.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbenor.guquan.base.BaseActivity;

public class GradeCoinQueryResultActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade_coin_query_result);
		
		initView();
		
		// The dialog is shown after loading has been started; MyChromeClient dismisses it once
		// progress reaches 100.
		showPrgressDialog(GradeCoinQueryResultActivity.this, "正在导出查询结果");
		
	}
	
	private void initView() {
		
		Bundle bundle = getIntent().getExtras();
		// Stays empty when the intent carries no extras, so a blank page is loaded.
		String html = "";
		if(bundle != null){
			html = bundle.getString("html");
		}
	
		WebView webView = (WebView)findViewById(R.id.wv_coin_grade_query_result);
		MyChromeClient myChromeClient = new MyChromeClient();
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		webView.setWebChromeClient(myChromeClient);
		webView.setWebViewClient(myWebViewClient);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadDataWithBaseURL(null,html,"text/html","UTF-8",null);
	}
	

	@Override
	public void back(View v) {
		this.finish();
	}
	
	
	private class MyChromeClient extends WebChromeClient{
		@Override
		 public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				// 网页加载完成
				dismissDialog();				
			}
		}			
	}
	
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 处理页面内的自定义协议链接
			Uri uri = Uri.parse(url);
			// Only this scheme and the app's "gq" scheme are handled. Every other scheme shows an update prompt.
			if ("qianbiquan".equals(uri.getScheme()) || "gq".equals(uri.getScheme())) {
				if ("opendetail".equals(uri.getHost())) {
					String urls = uri.getQueryParameter("pic_url");
					// A pic_url equal to the empty string skips opening the image screen;
					// otherwise the value is passed on as "imgs" without being split or parsed.
					if (!"".equals(urls)) {
						Intent intent = new Intent(
								GradeCoinQueryResultActivity.this,
								StatusImagesActivity.class);
						intent.putExtra("imgs", urls);
						startActivity(intent);
					}
				}
			} else {
				showToast("未知协议,请更新软件");
			}
			// Returning true for every URL keeps the WebView itself from navigating anywhere.
			return true;
		}

		
	}
}
