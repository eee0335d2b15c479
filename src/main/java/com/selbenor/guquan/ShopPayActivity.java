/*
 * Shows a web payment page, either the fee for a new shop application identified by psa_id or a
 * renewal identified by be_id, chosen by the "renew" extra. The page URL carries the device id and
 * the URL-encoded session. Navigation to the custom "gq" scheme with host paysuccess or paycancel
 * ends the activity with RESULT_OK.
 */
package com.selbenor.guquan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;

import java.net.URLEncoder;

public class ShopPayActivity extends BaseActivity {

	private boolean renew;
	private String be_id;
	private String psa_id;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pay);

		// initData must run before loadPayFee, because the URL uses the ids it reads, and initView
		// must run before it too, because it creates the WebView.
		initData();
		initView();
		loadPayFee();
	}

	private void initView() {

		webView = (WebView) findViewById(R.id.wv_pay_container);
		MyWebViewClient myWebViewClient = new MyWebViewClient();

		webView.setWebViewClient(myWebViewClient);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
	}

	private void initData() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// a renewal carries be_id, a new application carries psa_id
			renew = bundle.getBoolean("renew", false);

			if (!renew) {
				psa_id = bundle.getString("psa_id") == null ? "" : bundle
						.getString("psa_id");
			} else {
				be_id = bundle.getString("be_id") == null ? "" : bundle
						.getString("be_id");
			}
		}
	}

	private void loadPayFee() {

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		String url;

		// Without extras, renew stays false and psa_id stays null, so the apply URL is built.
		if (!renew) {
			url = "https://www.shop-service.example/Mobile/PersonalShopApply/payFee?psa_id=" + psa_id
					+ "&deviceId=" + deviceId + "&gqsession="
					+ URLEncoder.encode(UserUtil.getMySession(ShopPayActivity.this));
			webView.loadUrl(url);
		} else {
			url = "https://www.shop-service.example/Mobile/PersonalShop/renew?be_id=" + be_id
					+ "&deviceId=" + deviceId + "&gqsession="
					+ URLEncoder.encode(UserUtil.getMySession(ShopPayActivity.this));
			webView.loadUrl(url);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Uri uri = Uri.parse(url);
			String schme = uri.getScheme();
			String host = uri.getHost();

			// 自定义scheme
			if (schme.equals("gq")) {
				// Both hosts finish with RESULT_OK, so the caller cannot tell a payment from a
				// cancel; any other URL returns false and loads in the WebView.
				if (host.equals("paysuccess")) {

					Intent intent = new Intent(ShopPayActivity.this,
							ShopStateDescActivity.class);
					setResult(RESULT_OK, intent);

					finish();

				} else if (host.equals("paycancel")) {

					Intent intent = new Intent(ShopPayActivity.this,
							ShopStateDescActivity.class);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back moves through the page's history first and leaves the activity only when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

			webView.goBack();
			return true;

		} else {

			super.onKeyDown(keyCode, event);
			return super.onKeyDown(keyCode, event);
		}
	}

}
