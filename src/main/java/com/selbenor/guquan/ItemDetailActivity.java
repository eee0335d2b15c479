/*
 * Shows one collectible item's detail page in a pull-to-refresh WebView and turns the page's
 * custom "gq" links into native actions such as voice playback, commenting, opening user pages and
 * viewing images. On creation it reads the item and the optional system-message and mention ids
 * from the intent extras, loads the page, then sends network checks for edit rights, favorite
 * state and read marking. Every reply comes back through receiveSuccess or receiveFail and is
 * routed by the tag set on each NetUtil. The favorite button's selected state stands for the
 * favorite status and decides which request a tap sends. Each share tap builds a Umeng controller,
 * and that controller also handles sign-in results in onActivityResult.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.ShareToStatusUtil;
import com.selbenor.guquan.appUtil.UMFactoryUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.bean.ItemForEdit;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.StaticValue;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshWebView;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 藏品详情页
 * 
 */
public class ItemDetailActivity extends BaseActivity implements
		NetReceiveDelegate {
	/**
	 * Set only from the "item" extra; initView reads its title and id, and sharing reads them
	 * again.
	 */
	private Item item;// 藏品数据对象

	private PullToRefreshWebView pullToRefreshWebView;// 下拉刷新的WebView
	private WebView webView;// WebView对象
	/**
	 * Copied from item in initData and sent with every request, comment intent and share link.
	 */
	private String i_id;// 藏品ID
	private Button editButton;// 编辑按钮
	private Button favoriteButton;// 收藏按钮
	/**
	 * Holds the edit/delete dialog created by dialogShow so the cancel button and the 118 result
	 * can dismiss it; null until that dialog is first shown.
	 */
	private AlertDialog dlg = null;
	/**
	 * One player is reused for every voice link; play() resets it before each new source, and
	 * onDestroy releases it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Starts as an empty object from initData and is replaced by server data when the edit check
	 * succeeds; it is then passed to AddItemActivity for editing.
	 */
	private ItemForEdit itemForEdit;// 编辑用藏品数据对象
	private String sm_id;// 系统信息ID 如果有值 则说明是由系统消息跳转过来的 应该传递给后台相关代码
	private String qp_id;// @提及的列表ID
	private UMFactoryUtil umFactoryUtil;// 友盟分享工厂工具类
	/**
	 * Null until the share button is tapped by a signed-in user; the default branch of
	 * onActivityResult and addCustomPlatform both use it.
	 */
	private UMSocialService shareController;// 分享控制类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, because initView reads item and the network checks
		// below send i_id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);

		initData();
		initView();
		// 检查是否可以编辑自己的藏品
		checkItemForEdit();

		// 检查藏品是否被收藏
		checkItemFavorite();

		// initData replaces a missing extra with "", so only a real message id sends the read
		// request.
		if (!"".equals(sm_id)) {
			// 标记系统信息为已读
			setMessageRead();
		}

		if (!"".equals(qp_id)) {
			// 标记 "@提及的列表" 的该条item为已读
			setMentionRead();
		}
	}

	// 初始化界面数据
	private void initData() {
		itemForEdit = new ItemForEdit();
		// Without extras or without an item, i_id, sm_id and qp_id stay unset.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			item = (Item) bundle.getSerializable("item");

			if (item != null) {
				i_id = item.getI_id();
				// A missing extra falls back to "" so the later checks compare with "" rather than
				// null.
				sm_id = bundle.getString("fromNews") == null ? "" : bundle
						.getString("fromNews");
				qp_id = bundle.getString("qp_id") == null ? "" : bundle
						.getString("qp_id");
			}
		}
	}

	// 初始化界面UI
	private void initView() {
		// 初始化媒体播放器
		mediaPlayer = new MediaPlayer();
		// The listeners are attached once here; play() then drives each reset, prepare and start
		// cycle through them.
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnPreparedListener(onPreparedListener);

		pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.wv_item_detail);

		pullToRefreshWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A reload raises progress to 100 again, and MyWebChromClient then ends
						// the refresh indicator.
						webView.reload();
					}
				});

		// The refreshable inner WebView does all loading; the wrapper only adds the pull gesture.
		webView = (WebView) pullToRefreshWebView.getRefreshableView();

		// 返回按钮
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(onClickListener);
		// 发表藏品评论按钮
		Button addItemCommentButton = (Button) findViewById(R.id.btn_to_comment);
		addItemCommentButton.setOnClickListener(onClickListener);

		TextView articleTitle = (TextView) findViewById(R.id.tv_article_title);

		// A null title is shown as empty text.
		articleTitle.setText(item.getI_title() == null ? "" : item.getI_title());

		String i_id = item.getI_id();

		// For i_id "42" this gives "…/itemDetail?i_id=42&deviceType=" followed by DEVICE_TYPE;
		// neither value is URL-encoded.
		String url = "http://www.collector-app.example/Mobile/Item/itemDetail?" + "i_id="
				+ i_id + "&deviceType=" + StaticValue.DEVICE_TYPE;

		// MyWebChromClient dismisses this dialog when progress reaches 100.
		showPrgressDialog(this, "正在加载");

		MyWebChromClient myWebChromClient = new MyWebChromClient();

		MyWebviewClient myWebviewClient = new MyWebviewClient();

		// 分享按钮
		Button shareButton = (Button) findViewById(R.id.btn_post_share);
		shareButton.setOnClickListener(onClickListener);
		// 收藏按钮
		favoriteButton = (Button) findViewById(R.id.btn_post_favorite);
		favoriteButton.setOnClickListener(onClickListener);

		// JavaScript is enabled so the page can trigger the gq links, and both clients are set
		// before loadUrl so the first load goes through them.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(myWebChromClient);
		webView.setWebViewClient(myWebviewClient);
		webView.loadUrl(url);

		// 编辑按钮
		editButton = (Button) findViewById(R.id.btn_edit);
		// Its visibility is decided later by parseCheckItemEdit; before the reply it keeps the
		// layout's setting.
		editButton.setOnClickListener(onClickListener);
	}

	// 检查是否可以编辑藏品
	private void checkItemForEdit() {
		// Only a signed-in user, meaning a non-empty session, is checked; otherwise no request is
		// sent.
		if (!"".equals(UserUtil.getMySession(this))) {
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Check_Item_Edit);

			Map<String, String> params = new HashMap<String, String>();
			// The session is URL-encoded before it goes into the map, while i_id is added as it
			// is.
			params.put("gqsession",
					URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("i_id", i_id);
			netUtil.checkItemEdit(params);
		}
	}

	// 设置消息为已读
	private void setMessageRead() {
		// No session check is made here; the reply is handled by parseSetMessageRead.
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Set_Message_Read);

		Map<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("sm_id", sm_id);
		netUtil.setMessageRead(params);
	}

	// 设置 "@提及的列表" 的该条item为已读
	private void setMentionRead() {
		// receiveSuccess has no branch for this tag, so the reply to this request is not read.
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Set_Mention_Read);

		Map<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("qp_id", qp_id);
		netUtil.setMentionRead(params);
	}

	// 检查藏品是否被收藏
	private void checkItemFavorite() {
		if (!"".equals(UserUtil.getMySession(this))) {
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Check_Item_Favorite);
			netUtil.setDelegate(this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession",
					URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("i_id", i_id);
			// A reply with status 1 marks the button as favorited through parseFavorite.
			netUtil.isItemFavorite(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// The delegate passed back is the NetUtil that made the request, so its tag says which
		// request this reply belongs to.
		NetUtil netUtil = (NetUtil) delegate;

		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Favorite_Item) {
			// Removing a favorite clears the selected state; checking and adding a favorite set
			// it.
			parseFavorite(result, false);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Check_Item_Favorite
				|| netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Item) {
			parseFavorite(result, true);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Set_Message_Read) {
			parseSetMessageRead(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Check_Item_Edit) {
			// 解析藏品是否可以编辑的JSON数据包
			parseCheckItemEdit(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_User_Item) {
			parseDeleteUserItem(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		NetUtil netUtil = (NetUtil) delegate;
		// Only a failed favorite check is shown to the user; every other failure is ignored.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Check_Item_Favorite) {
			showToast(message);
		}

	}

	// 解析收藏、取消收藏及是否已收藏的数据包 成功时更新收藏按钮状态
	private void parseFavorite(String result, boolean favorited) {
		try {
			// Only status 1 changes the button; any other status leaves it as it was, and bad JSON
			// is only logged.
			if (new JSONObject(result).getInt("status") == 1) {
				favoriteButton.setSelected(favorited);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 解析删除藏品数据包
	private void parseDeleteUserItem(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				// A successful delete closes the page without setting a result.
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 解析是否可以编辑自己藏品的数据包
	private void parseCheckItemEdit(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Status 1 shows the edit button and parses data.item into ItemForEdit through a Gson
			// TypeToken; any other status hides the button and keeps the previous itemForEdit.
			if (status == 1) {
				editButton.setVisibility(View.VISIBLE);
				String threadStr = jsonObject.getJSONObject("data").getString(
						"item");
				Type type = new TypeToken<ItemForEdit>() {
				}.getType();
				this.itemForEdit = (ItemForEdit) JsonUtil.json2Any(threadStr,
						type);
			} else {
				editButton.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 解析消息设置已读的数据包
	private void parseSetMessageRead(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// The server's info text is shown only when marking as read fails.
			if (status != 1) {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * media player 监听器
	 */
	private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// This follows prepareAsync in play(), so playback starts only after preparation
			// finishes.
			mp.start();
		}
	};

	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Stop and then reset return the player to idle, ready for the next setDataSource.
			mp.stop();
			mp.reset();
		}
	};

	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			mp.reset();
			showToast("播放时出错");
			return true;
		}
	};

	/**
	 * 播放网络音源
	 * 
	 * @param path
	 */
	private void play(String path) {
		// reset() after an optional stop brings the player to idle from any state, which
		// setDataSource requires; prepareAsync returns at once and onPrepared starts playback.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The player is released before the activity is torn down and cannot be used afterwards.
		mediaPlayer.release();// 释放多媒体资源
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int request_code, int result_code,
			Intent data) {
		switch (request_code) {
		// 101 is the request code of both comment launches; the new comment id ico_id and i_id are
		// escaped and passed to the page's appendLastestPost function.
		case 101:
			if (result_code == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String ico_id = bundle.getString("ico_id");
					webView.loadUrl("javascript:appendLastestPost"
							+ "('" + escapeJsString(ico_id) + "','"
							+ escapeJsString(i_id) + "')");
				}
			}
			break;
		case 100:

			break;
		// 118 comes from the edit launch and runs whatever the result code: it dismisses the
		// dialog, repeats the edit check so itemForEdit is refreshed, and reloads the page.
		case 118:// 编辑藏品
			hiddenDialogShow(dlg);
			checkItemForEdit();
			webView.reload();
			break;
		// Any other code goes to the Umeng SSO handler that is registered for that code, if there
		// is one.
		default:
			UMSsoHandler ssoHandler = shareController.getConfig()
					.getSsoHandler(request_code);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(request_code, result_code, data);
			}
			break;
		}
	}

	private class MyWebChromClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Full progress closes both the loading dialog and the pull-to-refresh indicator.
			if (newProgress == 100) {
				dismissDialog();
				pullToRefreshWebView.onRefreshComplete();
			}

		}

	}

	/**
	 * 重写WebViewClient的目的是，通过自定义scheme实现js和android通信
	 * 
	 */
	private class MyWebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// gq links are dispatched by host (voice, post, user, image), and an unknown host
			// shows a toast; other URLs load in the same WebView. The method always returns true,
			// so the WebView never loads a URL on its own.
			Uri uri = Uri.parse(url);

			if ("gq".equals(uri.getScheme())) {
				if ("voice".equals(uri.getHost())) {
					String path = uri.getQueryParameter("path");
					play(path);
				} else if ("post".equals(uri.getHost())) {
					// 如果用户没有登录 则提示登录
					if ("".equals(UserUtil.getMySession(ItemDetailActivity.this))) {
						toLoginAlert(ItemDetailActivity.this,
								ItemDetailActivity.class);
					} else {
						// 跳转到写藏品评论页
						Intent intenToAddThread = new Intent(
								ItemDetailActivity.this,
								AddItemCommentActivity.class);
						intenToAddThread.putExtra("i_id", i_id);
						// ico_id becomes quote_id, and it is null when the link has no such
						// parameter.
						String ico_id = uri.getQueryParameter("ico_id");
						intenToAddThread.putExtra("quote_id", ico_id);
						startActivityForResult(intenToAddThread, 101);
					}
				} else if ("user".equals(uri.getHost())) {
					String nickname = uri.getQueryParameter("nickname");
					Intent intent = new Intent(ItemDetailActivity.this,
							OtherUserHomePageActivity.class);
					intent.putExtra("u_nickname", nickname);
					startActivity(intent);
				} else if ("image".equals(uri.getHost())) {
					// A missing url or p parameter becomes "".
					String imagesStr = uri.getQueryParameter("url") == null ? ""
							: uri.getQueryParameter("url");
					String pageStr = uri.getQueryParameter("p") == null ? ""
							: uri.getQueryParameter("p");
					Intent intent = new Intent(ItemDetailActivity.this,
							StatusImagesActivity.class);
					intent.putExtra("imgs", imagesStr);
					// p is read as the page index to open, for example "p=2" gives currentPage 2.
					intent.putExtra("currentPage", Integer.parseInt(pageStr));
					startActivity(intent);
				} else {
					showToast("未知协议，请更新软件!");
				}

			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// This only defers to the default handling.
			return super.shouldOverrideKeyEvent(view, event);
		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back:// 返回按钮
				back();
				break;

			case R.id.btn_to_comment:// 发表藏品评论按钮

				Intent intenToAddThread = new Intent(ItemDetailActivity.this,
						AddItemCommentActivity.class);
				intenToAddThread.putExtra("i_id", i_id);
				startActivityForResult(intenToAddThread, 101);

				break;

			case R.id.btn_post_favorite:
				if ("".equals(UserUtil.getMySession(ItemDetailActivity.this))) {
					toLoginAlert(ItemDetailActivity.this,
							ItemDetailActivity.class);
					break;
				}
				Button btn = (Button) v;
				NetUtil netUtil = new NetUtil(ItemDetailActivity.this);
				netUtil.setDelegate(ItemDetailActivity.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("i_id", i_id);
				params.put("gqsession",
						URLEncoder.encode(UserUtil
								.getMySession(ItemDetailActivity.this)));

				// The selected state stands for "already a favorite", so a tap sends the opposite
				// request; parseFavorite changes the state only when the reply has status 1.
				if (!btn.isSelected()) {// 如果用户 没有收藏 这调用收藏接口
					netUtil.setTag(NetUtil.Net_Tag.Tag_Favorite_Item);
					netUtil.favoriteItem(params);
				} else {// 如果用户已经收藏了 这调用取消收藏接口
					netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Favorite_Item);
					netUtil.deleteFavoriteItem(params);
				}

				break;
			case R.id.btn_post_share:
				if ("".equals(UserUtil.getMySession(ItemDetailActivity.this))) {
					toLoginAlert(ItemDetailActivity.this,
							ItemDetailActivity.class);
				} else {

					// For i_id "42" the shared links end in "?i=42&u=" followed by the encrypted
					// user id; only the factory link also carries i_title.
					DES des = new DES();
					// 分享工厂
					umFactoryUtil = UMFactoryUtil
							.getInstance(
									ItemDetailActivity.this,
									"http://www.collector-app.example/Mobile/Invite/inviteFromItem"
											+ "?i="
											+ i_id
											+ "&i_title="
											+ item.getI_title()
											+ "&u="
											+ des.encrypt(UserUtil
													.getMyUserProfile(
															ItemDetailActivity.this)
													.getU_id()));
					// The custom platform is added and email is removed before openShare, so the
					// panel shows the adjusted list.
					shareController = umFactoryUtil.getController();
					addCustomPlatform();
					shareController.getConfig().removePlatform(
							SHARE_MEDIA.EMAIL);
					// The same text is used for the general share, WeChat and Moments content;
					// Moments and WeChat also get a title and a target link.
					String content = "我在【"
							+ getResources().getString(R.string.app_name)
							+ "】发现藏品\"" + item.getI_title() + "\"很不错,"
							+ "你也赶快来加入吧!" + "http://www.collector-app.example/Mobile/Invite/inviteFromItem" + "?i="
							+ i_id + "&u="
							+ des.encrypt(UserUtil
									.getMyUserProfile(
											ItemDetailActivity.this)
									.getU_id());
					shareController.setShareContent(content);
					shareController.setShareImage(new UMImage(
							ItemDetailActivity.this, R.drawable.icon));

					WeiXinShareContent weixinContent = new WeiXinShareContent();
					weixinContent.setShareContent(content);
					weixinContent.setTitle("我在【"
							+ getResources().getString(R.string.app_name)
							+ "】发现藏品\"" + item.getI_title() + "\"很不错,"
							+ "你也赶快来加入吧!");
					weixinContent.setTargetUrl("http://www.collector-app.example/Mobile/Invite/inviteFromItem" + "?i="
							+ i_id + "&u="
							+ des.encrypt(UserUtil
									.getMyUserProfile(
											ItemDetailActivity.this)
									.getU_id()));
					weixinContent.setShareImage(new UMImage(
							ItemDetailActivity.this, R.drawable.icon));
					shareController.setShareMedia(weixinContent);

					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setShareContent(content);
					circleMedia.setShareImage(new UMImage(
							ItemDetailActivity.this, R.drawable.icon));
					circleMedia.setTitle("我在【"
							+ getResources().getString(R.string.app_name)
							+ "】发现藏品\"" + item.getI_title() + "\"很不错,"
							+ "你也赶快来加入吧!");
					circleMedia.setTargetUrl("http://www.collector-app.example/Mobile/Invite/inviteFromItem" + "?i="
							+ i_id + "&u="
							+ des.encrypt(UserUtil
									.getMyUserProfile(
											ItemDetailActivity.this)
									.getU_id()));
					shareController.setShareMedia(circleMedia);

					shareController.openShare(ItemDetailActivity.this, false);
				}
				break;
			case R.id.btn_edit:// 编辑藏品按钮
				// The dialog's buttons use this same listener, so the cases below handle their
				// clicks.
				dialogShow();
				break;

			case R.id.btn_thread_edit:// 编辑藏品按钮
				Intent intent = new Intent(ItemDetailActivity.this,
						AddItemActivity.class);
				if (itemForEdit != null) {
					intent.putExtra("itemForEdit", itemForEdit);
				}
				// 添加edit为true参数说明 跳转到添加藏品页的意图是准备编辑藏品
				intent.putExtra("edit", true);
				startActivityForResult(intent, 118);
				break;
			case R.id.btn_thead_delete:

				// For i_id "42", i_ids is the URL-encoded JSON {"deleteid":"42"}; the reply
				// reaches parseDeleteUserItem.
				NetUtil deleteNetUtil = new NetUtil(ItemDetailActivity.this);
				deleteNetUtil.setDelegate(ItemDetailActivity.this);
				deleteNetUtil.setTag(NetUtil.Net_Tag.Tag_Delete_User_Item);

				Map<String, String> deleteParams = new HashMap<String, String>();

				deleteParams.put("gqsession", URLEncoder
						.encode(UserUtil
								.getMySession(ItemDetailActivity.this)));

				Map<String, String> deleteIdMap = new HashMap<String, String>();

				deleteIdMap.put("deleteid", i_id);

				deleteParams
						.put("i_ids", URLEncoder.encode(JsonUtil.toJson(deleteIdMap)));

				deleteNetUtil.deleteItem(deleteParams);

				break;
			case R.id.btn_cancel:

				hiddenDialogShow(dlg);

				break;
			default:
				break;
			}

		}
	};

	@Override
	public void back() {
		if ("".equals(sm_id) && "".equals(qp_id)) {// 如果是正常进入详情浏览 而非通过系统消息界面进入 这直接关闭当前界面
			finish();
		} else {// 如果是通过系统消息或者@提及的列表进入的 这需要返回到系统消息列表界面进行数据刷新
			Intent intent = new Intent(this, AllSystemMessageActivity.class);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	// 编辑帖子或删除帖子对话框
	private void dialogShow() {
		// A new dialog is created on every call; it is shown first and then its window content is
		// replaced by the custom layout. The local editButton below is the dialog's
		// btn_thread_edit, not the field.
		dlg = new AlertDialog.Builder(ItemDetailActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();

		window.setContentView(R.layout.inflate_thread_edit_alert_dialog);

		TextView tvEditTitle = (TextView) window
				.findViewById(R.id.tv_edit_title);

		tvEditTitle.setText("藏品操作选项");
		// 取消按钮
		Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(onClickListener);
		// 编辑按钮
		Button editButton = (Button) window.findViewById(R.id.btn_thread_edit);
		editButton.setOnClickListener(onClickListener);
		// 删除按钮
		Button deleteButton = (Button) window.findViewById(R.id.btn_thead_delete);
		deleteButton.setOnClickListener(onClickListener);

	}

	// 转义为JavaScript单引号字符串内容
	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append("\\u").append(String.format("%04x", (int) c));
			}
		}
		return sb.toString();
	}

	// 隐藏alert dialog
	private void hiddenDialogShow(AlertDialog dialog) {
		// The dialog passed in must exist; dlg is set only by dialogShow.
		dialog.dismiss();
	}

	// 自定义泉友圈平台 增加到分享平台
	private void addCustomPlatform() {
		// Tapping this platform opens the app's own status-share dialog filled with the item's
		// title, id and thumbnail.
		CustomPlatform customPlatform = new CustomPlatform("泉友圈",
				R.drawable.quanyouquan);
		customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

			@Override
			public void onClick(Context arg0, SocializeEntity arg1,
					SocializeListeners.SnsPostListener arg2) {
				ShareToStatusUtil shareToStatusUtil = new ShareToStatusUtil(
						ItemDetailActivity.this);
				shareToStatusUtil.setType(2);// 2表示分享藏品
				shareToStatusUtil.setTitleStr(item.getI_title());// 藏品标题
				shareToStatusUtil.setOuterId(item.getI_id());// 站外藏品的ID
				shareToStatusUtil.setIconUrl(item.getI_thumb());// 藏品缩略图
				shareToStatusUtil.showShareDialog();
			}
		};
		// This uses shareController, so it must run after the controller is assigned, as the share
		// handler does.
		shareController.getConfig().addCustomPlatform(customPlatform);

	}

}
