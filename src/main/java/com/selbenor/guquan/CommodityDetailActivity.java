/*
 * Shows an item's detail page in a WebView and connects the page's links and favorite button to
 * native code. The page signals actions by navigating to URLs with the "gq" scheme, which
 * MyWebClient turns into a favorite toggle, a shop screen or an image viewer. When loading reaches
 * 100, the activity asks the server whether the item is already a favorite. Server replies come
 * back through receiveSuccess, are dispatched by NetUtil tag, and update isFavorite and the page
 * through a javascript:faved call. When the screen was opened from a fragment, back returns what
 * changed along with the item's list position.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.ShareToStatusUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.BaseImagesActivity;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.fragement.ShowItemBigImageFragment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityDetailActivity extends BaseActivity implements
		NetReceiveDelegate {
	private WebView commodityWebView;
	private Item shopItem;
	/**
	 * Stops isItemFavorite from sending a second status request while one is pending; it is
	 * cleared on any reply or failure.
	 */
	private boolean isLoading = false;
	/**
	 * Native copy of the favorite state, which decides whether a tap adds or removes the favorite.
	 */
	private boolean isFavorite;
	private boolean isFromFragment = false; 
	private int position = 0 ; 
	private int handleCode = 0;// 0：进入
	// 1:收藏
	// 2：取消收藏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFavorite = false;
		setContentView(R.layout.activity_commodity_detail);
		initData();
		initView();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// shopItem must be present, because initView reads its id to build the page address.
			shopItem = (Item) bundle.getSerializable("item");
			isFromFragment = bundle.getBoolean("isFromFragment",false);
			position = bundle.getInt("position", 0);
		}
	}

	private class MyWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			String scheme = uri.getScheme();
			// Every URL is consumed and true is returned, so the WebView never navigates by itself
			// and only gq links have any effect.
			if (scheme.equals("gq")) {
				if (host.equals("favorite")) {
					// Passes the current native state, so a tap sends an add request when
					// isFavorite is false and a delete request otherwise.
					handleFavorite(isFavorite);
				} else if (host.equals("visitshop")) {
					String be_id = uri.getQueryParameter("be_id");
					Intent intent = new Intent(CommodityDetailActivity.this,
							ShopDetailActivity.class);
					intent.putExtra("be_id", be_id);
					startActivity(intent);
				} else if (host.equals("image")){
					// The image list and page index are passed on as raw query strings, without
					// parsing.
					String imgStr = uri.getQueryParameter("url"); 
					String position = uri.getQueryParameter("p");
					Intent intent = new Intent(CommodityDetailActivity.this , BaseImagesActivity.class);
					intent.putExtra("imgs", imgStr);
					intent.putExtra("currentPage", position);
					intent.putExtra("isHide", true);
					startActivity(intent);
				}
			}
			return true;
		}
	}

	private class MyChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Once the page reports full progress, this checks the favorite state and closes the
			// loading dialog. If 100 is reported again, the isLoading flag blocks a duplicate
			// request while one is still pending.
			if (newProgress == 100) {
				isItemFavorite();
				dismissDialog();
			}
		}
	}

	private void initView() {
		commodityWebView = (WebView) findViewById(R.id.wv_commodity_detail);
		commodityWebView.getSettings().setJavaScriptEnabled(true);
		MyWebClient webClient = new MyWebClient();
		MyChromeClient chromeClient = new MyChromeClient();
		commodityWebView.setWebViewClient(webClient);
		// A fully transparent colour lets the layout behind show through the page.
		commodityWebView.setBackgroundColor(0x00000000);
		commodityWebView.setWebChromeClient(chromeClient);
		showPrgressDialog(this, "正在加载,请稍候");
		String uri = "http://www.shop-host.example"
				+ "/Mobile/Item/itemDetailCommodity?i_id=" + shopItem.getI_id()
				+ "&deviceType=android";
		commodityWebView.loadUrl(uri);
	}

	/*
	 * operate listener
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate netRequest, String result) {
		NetUtil netUtil = (NetUtil) netRequest;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Is_Item_Favorite) {
			parseIsItemFavorite(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Item) {
			parseFavoriteItem(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Favorite_Item) {
			parseDeleteFavorite(result);
		}
		// Cleared after dispatch whatever the tag, so the next status check can run.
		isLoading = false;
	}

	@Override
	public void receiveFail(NetReceiveDelegate netRequest, String message) {
		isLoading = false;
	}

	/*
	 * parse data
	 */
	private void parseIsItemFavorite(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Only status 1 changes anything. Any other status leaves isFavorite false, as set in
			// onCreate, and the page is not told.
			if (status == 1) {
				isFavorite = true;
				commodityWebView.loadUrl("javascript:faved(" + isFavorite + ")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseFavoriteItem(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				// handleCode records the last successful action for back: 1 after adding and 2
				// after removing.
				handleCode = 1 ; 
				showToast("收藏成功");
				isFavorite = true;
				commodityWebView.loadUrl("javascript:faved(true)");
			} else {
				// On failure the server's info text is shown and the favorite state is left
				// unchanged.
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseDeleteFavorite(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				handleCode = 2 ; 
				showToast("取消成功");
				isFavorite = false;
				commodityWebView.loadUrl("javascript:faved(false)");
			} else {
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void isItemFavorite() {
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(CommodityDetailActivity.this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Is_Item_Favorite);
			Map<String, String> map = new HashMap<String, String>();
			String gqsession = UserUtil.getMySession(this);
			// The session is URL-encoded before it goes into the request map.
			String encodeSessionString = URLEncoder.encode(gqsession);
			map.put("gqsession", encodeSessionString);
			map.put("i_id", shopItem.getI_id());
			netUtil.isItemFavorite(map);
		}
	}

	/**
	 * Both branches build the same session and item id parameters and differ only in tag and
	 * request, so receiveSuccess can route the reply.
	 */
	public void handleFavorite(boolean isFavorite) {
		if (!isFavorite) {
			NetUtil netUtil = new NetUtil(CommodityDetailActivity.this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Favorite_Item);
			Map<String, String> map = new HashMap<String, String>();
			String gqsession = UserUtil.getMySession(this);
			String encodeSessionString = URLEncoder.encode(gqsession);
			map.put("gqsession", encodeSessionString);
			map.put("i_id", shopItem.getI_id());
			netUtil.favoriteItem(map);
		} else {
			NetUtil netUtil = new NetUtil(CommodityDetailActivity.this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Favorite_Item);
			Map<String, String> map = new HashMap<String, String>();
			String gqsession = UserUtil.getMySession(this);
			String encodeSessionString = URLEncoder.encode(gqsession);
			map.put("gqsession", encodeSessionString);
			map.put("i_id", shopItem.getI_id());
			netUtil.deleteFavoriteItem(map);
		}
	}

	/*
	 * button event listener
	 */
	public void shareCommodity(View button) {
		ShareToStatusUtil shareToStatusUtil = new ShareToStatusUtil(this);
		shareToStatusUtil.setIconUrl(shopItem.getI_thumb());
		shareToStatusUtil.setOuterId(shopItem.getI_id());
		shareToStatusUtil.setTitleStr(shopItem.getI_title());
		shareToStatusUtil.setType(3);
		shareToStatusUtil.showShareDialog();
	}

	@Override
	public void back(View button) {
		// The intent is only result data. The caller gets handleCode (0 if nothing changed) and
		// the position it passed in, so it can update that entry.
		if(isFromFragment){
			Intent intent = new Intent(this ,ShowItemBigImageFragment.class );
			intent.putExtra("handleCode", handleCode);
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			// Otherwise the base class handles the back action.
			super.back(button);
		}
	}
}
