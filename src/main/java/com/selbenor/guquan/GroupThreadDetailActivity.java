/*
 * Shows a forum thread as a server-rendered page in a pull-to-refresh WebView and connects that
 * page to native features. Startup reads the thread id from the intent, wires the views, asks the
 * server whether the user may edit the thread, loads the page and marks any originating message or
 * mention read. Links with the gq scheme are intercepted as commands for voice playback, replying,
 * image viewing, profiles and sharing, and native results are pushed back into the page through
 * javascript: URLs. Every NetUtil request names this activity as delegate and sets a tag, and
 * receiveSuccess dispatches on that tag to the matching parser.
 */
package com.selbenor.guquan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.ShareToStatusUtil;
import com.selbenor.guquan.appUtil.UMFactoryUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.ThreadForEdit;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.StaticValue;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshWebView;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupThreadDetailActivity extends BaseActivity implements NetReceiveDelegate

{
	/**
	 * Pull-to-refresh wrapper; its inner WebView is kept in webView, and onRefreshComplete is
	 * called once the page reaches full progress.
	 */
	private PullToRefreshWebView threadDetailView;

	private WebView webView;

	private UMSocialService shareController;

	private UMFactoryUtil umFactoryUtil;

	/**
	 * Its selected state is the only record of whether the thread is a favorite: set from the
	 * check, add and cancel replies, and read to choose add or cancel and to pass isFavorite to
	 * the image viewer.
	 */
	private Button favoriteButton;
	
	/**
	 * Starts as an empty object from initData and is replaced by the server copy when the edit
	 * check succeeds; it is handed to the editor screen.
	 */
	private ThreadForEdit threadForEdit;

	private String ft_id;

	private String title;

	private Button editButton;

	private MediaPlayer mediaPlayer;

	private String currentFlag = "";
	
	/**
	 * Empty unless the intent carried fromNews; a non-empty value marks the thread as opened from
	 * a system message, which changes what back() returns.
	 */
	private String sm_id;
	
	/**
	 * Empty unless the intent carried qp_id; a non-empty value marks the thread as opened from a
	 * mention and also changes what back() returns.
	 */
	private String qp_id;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_thread_detail);

		// initData must run first because every later step uses ft_id, and initView must precede
		// loadData because it assigns webView.
		initData();

		initView();
		
		checkEdit();

		loadData();
		
		// Marks the originating message or mention read; the reply comes back through
		// receiveSuccess under the matching tag.
		if(!"".equals(sm_id))
		{
			setMessageRead();
		}
		
		if(!"".equals(qp_id))
		{
			setMentionRead();
		}

	}

	private void initData()
	{

		Intent intent = getIntent();

		// Without extras, ft_id, title, sm_id and qp_id all stay null.
		if (intent.getExtras() != null)
		{
			ft_id = intent.getExtras().getString("ft_id");
			title = intent.getExtras().getString("title");
			// Absent keys become empty strings so the checks in onCreate and back() can compare
			// against the empty string.
			sm_id = intent.getExtras().getString("fromNews") == null ? "" : intent.getExtras().getString("fromNews");
			qp_id = intent.getExtras().getString("qp_id") == null ? "" : intent.getExtras().getString("qp_id");
		}
		threadForEdit = new ThreadForEdit();
	}

	

	private void checkEdit()
	{
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Check_Edit);
		Map<String, String> params = new HashMap<String, String>();
		// The session is URL-encoded while ft_id is sent as is; a status of 1 in the reply makes
		// the edit button visible.
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("ft_id", ft_id);
		netUtil.threadDetailForEdit(params);
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		// One player is created here and reused for every clip; its three listeners drive the
		// page's voice controls.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnPreparedListener(onPreparedListener);

		threadDetailView = (PullToRefreshWebView) findViewById(R.id.wv_forum_thread_detail);
		threadDetailView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Same URL as loadData, rebuilt on every pull so the current session is read again
				// each time.
				String Url = "http://www.app-host.example/Mobile/Group/forumThreadDetail?ft_id=" + ft_id + "&deviceType=" + StaticValue.DEVICE_TYPE
						+ "&gqsession=" + URLEncoder.encode(UserUtil.getMySession(GroupThreadDetailActivity.this));
				webView.loadUrl(Url);

			}
		});
		webView = threadDetailView.getRefreshableView();

		PostWebClient postWebClient = new PostWebClient();
		PostWebChromeCLient postWebChromeCLient = new PostWebChromeCLient();
		webView.setWebChromeClient(postWebChromeCLient);
		webView.setWebViewClient(postWebClient);
		// JavaScript is needed because the page's voicePlay, voiceReset and appendLastestPost
		// functions are called through javascript: URLs.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		Button postShareButton = (Button) findViewById(R.id.btn_post_share);
		
		favoriteButton = (Button) findViewById(R.id.btn_post_favorite);
		
		Button commentButton = (Button) findViewById(R.id.btn_to_comment);
		
		Button btnBackButton=(Button) findViewById(R.id.btn_back);
		
		editButton = (Button) findViewById(R.id.btn_edit);
		
		// One shared listener serves these buttons and also the edit dialog's buttons, switching
		// on the view id.
		editButton.setOnClickListener(onClickListener);
		postShareButton.setOnClickListener(onClickListener);
		favoriteButton.setOnClickListener(onClickListener);
		commentButton.setOnClickListener(onClickListener);
		btnBackButton.setOnClickListener(onClickListener);
		
		
	}

	private void loadData()
	{
		String Url = "http://www.app-host.example/Mobile/Group/forumThreadDetail?ft_id=" + ft_id + "&deviceType=" + StaticValue.DEVICE_TYPE
				+ "&gqsession=" + URLEncoder.encode(UserUtil.getMySession(GroupThreadDetailActivity.this));
		// The progress dialog is dismissed by the chrome client when loading reaches 100.
		showPrgressDialog(this, "正在加载,请稍候");
		webView.loadUrl(Url);
	}
	
	/**
	 * Share and favorite require a session; the comment button does not check login here.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_post_share:
				if ("".equals(UserUtil.getMySession(GroupThreadDetailActivity.this)))
				{
					toLoginAlert(GroupThreadDetailActivity.this, GroupThreadDetailActivity.class);
				}
				else
				{

					// The invite link appends the thread id and the DES-encrypted user id; the
					// same link is rebuilt for the generic, WeiXin and circle share contents.
					umFactoryUtil = UMFactoryUtil.getInstance(GroupThreadDetailActivity.this, "http://www.app-host.example/Mobile/Invite/inviteFromThread?t=" + ft_id + "&u="
							+ new DES().encrypt(UserUtil.getMyUserProfile(GroupThreadDetailActivity.this).getU_id()));
					shareController = umFactoryUtil.getController();

					DES des = new DES();
					shareController.setShareContent("分享一篇帖子:\"" + title + "\"【钱币圈】http://www.app-host.example/Mobile/Invite/inviteFromThread?t=" + ft_id + "&u="
							+ des.encrypt(UserUtil.getMyUserProfile(GroupThreadDetailActivity.this).getU_id()));
					shareController.openShare(GroupThreadDetailActivity.this, false);
					shareController.setShareImage(null);


					WeiXinShareContent weixinContent = new WeiXinShareContent();
					weixinContent.setShareContent("分享一篇帖子:\"" + title + "\"【钱币圈】");
					weixinContent.setTitle("分享一篇帖子:\"" + title + "\"【钱币圈】");
					weixinContent.setTargetUrl("http://www.app-host.example/Mobile/Invite/inviteFromThread?t=" + ft_id + "&u="
							+ des.encrypt(UserUtil.getMyUserProfile(GroupThreadDetailActivity.this).getU_id()));
					weixinContent.setShareImage(new UMImage(GroupThreadDetailActivity.this, R.drawable.icon));

					CircleShareContent circleShareContent = new CircleShareContent();
					circleShareContent.setShareContent("分享一篇帖子:\"" + title + "\"【钱币圈】");
					circleShareContent.setTitle("分享一篇帖子:\"" + title + "\"【钱币圈】");
					circleShareContent.setTargetUrl("http://www.app-host.example/Mobile/Invite/inviteFromThread?t=" + ft_id + "&u="
							+ des.encrypt(UserUtil.getMyUserProfile(GroupThreadDetailActivity.this).getU_id()));
					circleShareContent.setShareImage(new UMImage(GroupThreadDetailActivity.this, R.drawable.icon));

					shareController.setShareMedia(weixinContent);
					shareController.setShareMedia(circleShareContent);

				}

				break;

			case R.id.btn_post_favorite:
				if ("".equals(UserUtil.getMySession(GroupThreadDetailActivity.this)))
				{
					Intent toLoginIntent = new Intent(GroupThreadDetailActivity.this, MineLoginActivity.class);
					toLoginIntent.putExtra("toLoginActivity", GroupThreadDetailActivity.class);
					startActivity(toLoginIntent);

				}
				else
				{
					// Selected means the thread is already a favorite, so the click removes it;
					// otherwise it adds it. The button only changes once the server replies.
					boolean isFavorite = favoriteButton.isSelected();
					NetUtil netUtil = new NetUtil(GroupThreadDetailActivity.this);

					if (isFavorite)
					{
						netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Favorite_Thread);
						Map<String, String> params = new HashMap<String, String>();
						ArrayList<String> arrayList = new ArrayList<String>();
						arrayList.add(ft_id);
						// The cancel endpoint takes a JSON-serialized list of ids, here holding
						// only this thread's id, URL-encoded for sending.
						params.put("ft_ids", URLEncoder.encode(JsonUtil.toJson(arrayList)));
						params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(GroupThreadDetailActivity.this)));
						netUtil.setDelegate(GroupThreadDetailActivity.this);
						netUtil.cancelThreadFavorite(params);

					}
					else
					{
						netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Thread_To_Favorite);
						Map<String, String> params = new HashMap<String, String>();
						params.put("ft_id", ft_id);
						params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(GroupThreadDetailActivity.this)));
						netUtil.setDelegate(GroupThreadDetailActivity.this);
						netUtil.addThreadFavorite(params);
					}

				}

				break;
			case R.id.btn_to_comment:
				Intent intenToAddThread = new Intent(GroupThreadDetailActivity.this, GroupThreadRepeatActivity.class);
				intenToAddThread.putExtra("ft_id", ft_id);
				// 101 equals request_code_add_comment, so a successful reply appends the new post
				// to the page in onActivityResult.
				startActivityForResult(intenToAddThread, 101);
				break;
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_edit:
				dialogShow();
				break;
			// btn_thread_edit, btn_cancel and btn_thead_delete belong to the dialog built in
			// dialogShow.
			case R.id.btn_thread_edit:
				Intent intent = new Intent(GroupThreadDetailActivity.this, GroupAddThreadActivity.class);
				if (threadForEdit != null)
				{
					
					intent.putExtra("threadForEdit", threadForEdit);
					
				}
				intent.putExtra("edit", true);
				intent.putExtra("f_id", threadForEdit.getFt_f_id());
				// Request code 118 makes onActivityResult close the dialog, recheck edit rights
				// and reload the page.
				startActivityForResult(intent, 118);
				break;
			case R.id.btn_cancel:
				hiddenDialogShow(dlg);
				break;
				
			case R.id.btn_thead_delete:
				
				NetUtil netUtil = new NetUtil(GroupThreadDetailActivity.this);
				netUtil.setDelegate(GroupThreadDetailActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_User_Thread);
				Map<String, String> params = new HashMap<String, String>();
				params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(GroupThreadDetailActivity.this)));
				params.put("ft_id", ft_id);
				// A status of 1 in the reply finishes this activity.
				netUtil.deleteUserOwnThread(params);
				break;
			}
		}
	};

	private class PostWebClient extends WebViewClient
	{

		

		/**
		 * Every URL is consumed here and true is returned: ordinary links are loaded back into the
		 * same WebView so navigation never leaves it, and gq links are dispatched on their host.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{

			final Uri uri = Uri.parse(url);

			// "gq://" links are commands from the page; everything else loads in the web view
			if ("gq".equals(uri.getScheme()))
			{
				if ("voice".equals(uri.getHost()))
				{
					// The flag is stored before play() so the prepared, completion and error
					// listeners report the right clip to the page.
					String path = uri.getQueryParameter("path");
					currentFlag = uri.getQueryParameter("flag");

					play(path);
				}
				else if ("post".equals(uri.getHost()))
				{
					if ("".equals(UserUtil.getMySession(GroupThreadDetailActivity.this)))
					{
						toLoginAlert(GroupThreadDetailActivity.this, GroupThreadDetailActivity.class);
					}
					else
					{
						Intent intenToAddThread = new Intent(GroupThreadDetailActivity.this, GroupThreadRepeatActivity.class);
						intenToAddThread.putExtra("ft_id", ft_id);
						// ftp_id names the post being quoted and reaches the reply screen as
						// quote_id.
						String ftp_id = uri.getQueryParameter("ftp_id");
						intenToAddThread.putExtra("quote_id", ftp_id);

						startActivityForResult(intenToAddThread, 101);
						
					}

				}
				else if ("image".equals(uri.getHost()))
				{
					String imageStr = uri.getQueryParameter("url");

					// p is the index of the tapped image and must be a decimal integer, since
					// parseInt throws on anything else.
					int currentPage = Integer.parseInt(uri.getQueryParameter("p"));

					Intent intent = new Intent(GroupThreadDetailActivity.this, GroupThreadImageViewActivity.class);
					intent.putExtra("imgs", imageStr);
					intent.putExtra("currentPage", currentPage);
					intent.putExtra("ft_id", ft_id);
					if (favoriteButton.isSelected())
					{
						intent.putExtra("isFavorite", true);
					}
					else
					{
						intent.putExtra("isFavorite", false);
					}
					startActivity(intent);

				}
				else if ("user".equals(uri.getHost()))
				{
					String nickname = uri.getQueryParameter("nickname");

					Intent intent = new Intent(GroupThreadDetailActivity.this, OtherUserHomePageActivity.class);
					intent.putExtra("u_nickname", nickname);

					startActivity(intent);
				}
				else if ("shareShop".equals(uri.getHost()))
				{
					String be_id = uri.getQueryParameter("be_id");
					String be_iconStr = uri.getQueryParameter("be_icon");
					String be_title = uri.getQueryParameter("be_title");

					ShareToStatusUtil shareToStatusUtil = new ShareToStatusUtil(GroupThreadDetailActivity.this);
					shareToStatusUtil.setOuterId(be_id);
					shareToStatusUtil.setIconUrl(be_iconStr);
					shareToStatusUtil.setTitleStr(be_title);
					// The three share branches differ only in the query names they read and the
					// type passed: 1 here, 2 for shareItem, 3 for shareCommodity.
					shareToStatusUtil.setType(1);

					shareToStatusUtil.showShareDialog();

				}

				else if ("shareItem".equals(uri.getHost()))
				{
					String i_id = uri.getQueryParameter("i_id");
					String i_title = uri.getQueryParameter("i_title");
					String icon = uri.getQueryParameter("i_thumb");

					ShareToStatusUtil shareToStatusUtil = new ShareToStatusUtil(GroupThreadDetailActivity.this);
					shareToStatusUtil.setOuterId(i_id);
					shareToStatusUtil.setTitleStr(i_title);
					shareToStatusUtil.setIconUrl(icon);
					shareToStatusUtil.setType(2);

					shareToStatusUtil.showShareDialog();

				}

				else if ("shareCommodity".equals(uri.getHost()))
				{
					String i_id = uri.getQueryParameter("i_id");
					String i_title = uri.getQueryParameter("i_title");
					String icon = uri.getQueryParameter("i_thumb");

					ShareToStatusUtil shareToStatusUtil = new ShareToStatusUtil(GroupThreadDetailActivity.this);
					shareToStatusUtil.setTitleStr(i_title);
					shareToStatusUtil.setIconUrl(icon);
					shareToStatusUtil.setOuterId(i_id);
					shareToStatusUtil.setType(3);

					shareToStatusUtil.showShareDialog();
				}

				else
				{
					// Hosts not listed above only produce a toast asking the user to update.
					showToast("未知协议，请更新软件!");
				}
			} 
			else
			{
				view.loadUrl(url);
			}

			return true;
		}

	}

	private class PostWebChromeCLient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// Full progress ends both the first load and a pull refresh; the favorite state is
			// then queried only for logged-in users, so guests keep an unselected button.
			if (newProgress == 100)
			{

				dismissDialog();
				threadDetailView.onRefreshComplete();
				if (!"".equals(UserUtil.getMySession(GroupThreadDetailActivity.this)))
				{
					NetUtil netUtil = new NetUtil(GroupThreadDetailActivity.this);
					netUtil.setTag(NetUtil.Net_Tag.Tag_Check_Thread_Favorite);
					netUtil.setDelegate(GroupThreadDetailActivity.this);
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("gqsession", URLEncoder.encode(UserUtil.getMySession(GroupThreadDetailActivity.this)));
					paramsMap.put("ft_id", ft_id);
					netUtil.checkThreadFavorite(paramsMap);
				}

			}

		}
	}

	private void setMessageRead()
	{
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Set_Message_Read);
		Map<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("sm_id", sm_id);
		netUtil.setMessageRead(params);
	}
	
	private void setMentionRead()
	{
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Set_Mention_Read);
		Map<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("qp_id", qp_id);
		netUtil.setMentionRead(params);
	}


	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result)
	{
		// The delegate is the NetUtil that made the request, and its tag tells which call this
		// reply answers. Tags with no branch here are ignored.
		NetUtil netUtil = (NetUtil) delegate;

		if (netUtil.getTag() == NetUtil.Net_Tag.Group_Is_Favorite)
		{
		}
		else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Check_Thread_Favorite)
		{

			parseIsThreadFavorite(result);
		}
		else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Thread_To_Favorite)
		{
			parseAddThreadFavorite(result);

		}
		else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Favorite_Thread)
		{
			parseCancelThreadFavorite(result);

		}
		else if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Set_Message_Read)
		{
			parseSetMessageRead(result);
		}
		else if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Check_Edit)
		{
			parseThreadForEdit(result);
		}
		else if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_User_Thread)
		{
			parseDeleteThread(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message)
	{
		// Failures are only printed; no button or page state changes.
		System.out.println(message);

	}
	
	private void parseSetMessageRead(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);

			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");

			// Only a failure is shown to the user; success is silent.
			if (status != 1)
			{
				showToast(info);
			}
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}
		
		
	}
	
	private void parseDeleteThread(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			
			int status = jsonObject.getInt("status");
			
			String info = jsonObject.getString("info");
			
			// A successful delete closes the detail screen, otherwise the server's info text is
			// shown.
			if(status == 1)
			{
				finish();
			}
			else
			{
				showToast(info);
			}
			
		}
		catch (JSONException e)
		{
			
			e.printStackTrace();
		}
	}

	private void parseAddThreadFavorite(String result)
	{

		try
		{
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");

			// Any status other than 1 clears the selection and shows the server's info text.
			if (status == 1)
			{
				favoriteButton.setSelected(true);
				showToast("收藏成功");

			}
			else
			{
				favoriteButton.setSelected(false);
				showToast(info);
			}
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}

	}
	
	private void parseThreadForEdit(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			
			if(status == 1)
			{
				// Visibility follows each check, so the rerun after editing can show or hide the
				// button again.
				editButton.setVisibility(View.VISIBLE);
				
				String threadStr = jsonObject.getJSONObject("data").getString("thread");
				
				Type type = new TypeToken<ThreadForEdit>(){}.getType();
				
				// The parsed thread replaces the placeholder created in initData.
				threadForEdit = (ThreadForEdit) JsonUtil.json2Any(threadStr, type);
			}
			else
			{
				editButton.setVisibility(View.GONE);
			}
		}
		catch (JSONException e)
		{
			
			e.printStackTrace();
		}
	}

	private void parseIsThreadFavorite(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Status 1 means favorite; every other value shows as not favorite.
			if (status == 1)
			{
				favoriteButton.setSelected(true);
			}
			else
			{
				favoriteButton.setSelected(false);
			}
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}
	}

	private void parseCancelThreadFavorite(String result)
	{

		try
		{
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");

			// On failure the button keeps its selected state and only the info text is shown.
			if (status == 1)
			{
				favoriteButton.setSelected(false);
				showToast(info);
			}
			else
			{
				showToast(info);
			}
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}

	}

	/**
	 * Used only in onActivityResult; the requests pass the literal 101.
	 */
	private final static int request_code_add_comment = 101;
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == request_code_add_comment)
		{
			if (resultCode == RESULT_OK)
			{
				// The reply screen returns the new post id as ftp_id; toJsString quotes both ids
				// for the page's appendLastestPost call.
				Bundle bundle = data.getExtras();
				if (bundle != null)
				{
					String ftp_id = bundle.getString("ftp_id");

					webView.loadUrl("javascript:appendLastestPost(" + toJsString(ftp_id) + "," + toJsString(ft_id) + ")");

				}

			}
		}
		else if(requestCode == 100)
		{
			
		}
		else if (requestCode == 118)
		{
			hiddenDialogShow(dlg);
			checkEdit();
			webView.reload();
		}
		else
		{
			// Remaining request codes go to the share SSO handler registered for that code, if
			// any.
			UMSsoHandler ssoHandler = shareController.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null)
			{
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}


	private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener()
	{

		@Override
		public void onPrepared(MediaPlayer mp)
		{

			// Called once prepareAsync in play() finishes; starting here and then notifying the
			// page keeps the page's playing state in step with the audio.
			mp.start();

			webView.loadUrl("javascript:voicePlay(" + toJsString(currentFlag) + ")");

		}
	};

	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener()
	{

		@Override
		public void onCompletion(MediaPlayer mp)
		{

			// Reset returns the player to idle so the next play() can set a new data source.
			mp.stop();
			mp.reset();

			webView.loadUrl("javascript:voiceReset(" + toJsString(currentFlag) + ")");
			currentFlag = "";
		}
	};

	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener()
	{

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			mp.reset();
			webView.loadUrl("javascript:voiceReset(" + toJsString(currentFlag) + ")");
			currentFlag = "";
			showToast("播放时出错");
			// Returning true marks the error handled, so the completion listener is not called as
			// well.
			return true;
		}
	};

	private static String toJsString(String value)
	{
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	private void play(String path)
	{
		// Stopping first ends any clip in progress; reset is needed before setDataSource even
		// after a clip completed.
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		try
		{
			mediaPlayer.setDataSource(path);
			// prepareAsync returns without blocking; playback starts later in onPreparedListener.
			mediaPlayer.prepareAsync();
			
		}
		catch (IllegalArgumentException e)
		{
			
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			
			e.printStackTrace();
		}
		catch (IOException e)
		{
			
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy()
	{

		// Frees the player's native resources; the player cannot be used after this.
		mediaPlayer.release();

		super.onDestroy();
	}

	@Override
	public void back()
	{

		
		 // Opened from neither a message nor a mention: just close. Otherwise return RESULT_OK so
		 // the message screen that started it can react.
		 if("".equals(sm_id)&&"".equals(qp_id))
		 {
			 finish();
		 }
		 else
		 {
		     Intent intent = new Intent(this, AllSystemMessageActivity.class);  
		     setResult(RESULT_OK, intent);
		     finish();
		 }

	}
	
	
	/**
	 * Holds the latest edit dialog so the cancel button and the edit result can dismiss it.
	 */
	private AlertDialog dlg = null;

	private void dialogShow()
	{
		// The layout is set on the dialog's window after show(), and its buttons are looked up
		// there and wired to the shared click listener.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.inflate_thread_edit_alert_dialog);
		
		Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(onClickListener);
		
		// This local editButton shadows the field; it is the dialog's edit action, not the toolbar
		// button.
		Button editButton = (Button) window.findViewById(R.id.btn_thread_edit);
		editButton.setOnClickListener(onClickListener);
		
		Button deleteButton = (Button) window.findViewById(R.id.btn_thead_delete);
		deleteButton.setOnClickListener(onClickListener);
	}

	private void hiddenDialogShow(AlertDialog dialog)
	{
		dialog.dismiss();
	}
}
