/*
 * Shows a paged, pull-to-refresh feed of status posts: either the signed-in user's timeline, or,
 * when opened with "hisCircle", one user's posts. It also lets the user like, unlike, comment on
 * and delete those posts. Each request goes through a NetUtil tagged with its kind, and
 * receiveSuccess dispatches on that tag to a parse method that updates the shared userStatus list
 * and redraws the affected row. A tap on a row stores that row's context (position, like button,
 * comment layout, WebView) in current* fields, and the matching parse method reads and then resets
 * them, so a response is always applied to the most recently tapped row. Each post's likes and
 * comments are rendered as HTML in a per-row WebView, whose JavaScript bridge "repeat" opens the
 * reply box.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.BaseImagesActivity;
import com.selbenor.guquan.bean.BusinessEntity;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.bean.UserStatus;
import com.selbenor.guquan.bean.UserStatusComment;
import com.selbenor.guquan.bean.UserStatusCommentQuote;
import com.selbenor.guquan.bean.UserStatusLike;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.StringUtil;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.MyGridView;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the delegate of every NetUtil it creates, so all network results for this screen come
 * back through receiveSuccess and receiveFail.
 */
public class FriendCircleActivity extends BaseActivity implements
		NetReceiveDelegate {
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * The same list instance is handed to friendImageAdapter, so every add, remove or clear here
	 * changes what the list view shows once it is notified. The parse methods address entries by
	 * row position.
	 */
	private List<UserStatus> userStatus;
	private FriendImageAdapter friendImageAdapter;
	/**
	 * Set before a feed, like, unlike or delete request is sent and cleared in both receive
	 * callbacks. While it is true, those four request methods send nothing.
	 */
	private boolean isLoading = false;
	/**
	 * The next page is requested only while totalCount > page * pageSize. Example: with totalCount
	 * 45 and pageSize 20, page 3 is loaded after page 2 (40 < 45), and nothing more after that (60
	 * > 45).
	 */
	private int page = 1;
	private int totalCount = 0;
	private int pageSize = 20;
	private RelativeLayout repeatLayout;
	private EditText repeatEditText;
	/**
	 * Starts true, so Back only clears and hides the reply box until hideRepeat has run once;
	 * after that, Back leaves the screen while the box is closed.
	 */
	private boolean isRepeating = true;
	/**
	 * Holds the text as it was when sent, so parseAddCommment can build the local comment even if
	 * the field changes before the response arrives.
	 */
	private String lastRepeatContent;

	/**
	 * Created during construction on the main thread. It moves JavaScript bridge calls, which
	 * arrive on a WebView thread, onto the UI thread.
	 */
	private Handler myhHandler = new Handler();
	private boolean fromFriend = false; // 判断是否从我的好友跳过来
	private String attentionStatus = ""; // 当前登录用户与此用户关系
	private String u_id = ""; // 此用户u_id;
	private RelativeLayout emptyLayout;
	private Button addStatusButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView, because the adapter and the fromFriend and
		// attentionStatus values are needed to bind the list and to decide whether the not-friend
		// tip replaces it.
		setContentView(R.layout.activity_friend_circle);
		initData();
		initView();
		// Shows the progress dialog only in the cases where getData actually sends a request;
		// otherwise no response would come back to dismiss it.
		if (!fromFriend || attentionStatus.equals("2")) {
			showPrgressDialog(this, "正在加载动态,请稍候...");
		}
		getData();
	}

	private void initData() {
		userStatus = new ArrayList<UserStatus>();
		friendImageAdapter = new FriendImageAdapter(userStatus);

		// With no extras, fromFriend stays false and attentionStatus and u_id stay "", so the
		// signed-in user's own timeline is loaded.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromFriend = extras.getBoolean("hisCircle");
			// When the keys are absent from the extras, both values fall back to "0".
			// Bundle.getBoolean returns false when "hisCircle" is absent.
			attentionStatus = extras.getString("attentionStatus") != null ? extras
					.getString("attentionStatus") : "0";
			u_id = extras.getString("u_id") != null ? extras.getString("u_id")
					: "0";
		}
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_circle);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					// Resets to page 1 only when no request is pending. If one is pending, getData
					// sends nothing, and the refresh indicator is cleared when the pending
					// response reaches a receive callback.
					@Override
					public void onRefresh() {
						if (!isLoading) {
							page = 1;
						}
						getData();
					}
				});
		// The pull-to-refresh widget wraps a plain ListView; the adapter and the paging scroll
		// listener go on that inner view.
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(friendImageAdapter);
		listView.setOnScrollListener(onScrollListener);
		repeatLayout = (RelativeLayout) findViewById(R.id.rl_repeat_area);
		repeatEditText = (EditText) findViewById(R.id.et_repeat);

		addStatusButton = (Button) findViewById(R.id.btn_camera);
		// A long press opens the add-status screen in text-only mode, using the same request code
		// 100 that onActivityResult checks.
		addStatusButton.setOnLongClickListener(onLongClickListener);

		emptyLayout = (RelativeLayout) findViewById(R.id.rl_not_friend_tip);
		// When another user's circle is opened and attentionStatus is not "2", the feed is
		// replaced by the tip and the add button is hidden; getData sends no request in this case.
		if (fromFriend && !attentionStatus.equals("2")) {
			pullToRefreshListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			addStatusButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取朋友动态数据
	 */
	private void getData() {
		// Both branches use Tag_Get_Time_Line, so parseTimeLine handles the general timeline and a
		// single user's timeline alike. The session is URL-encoded before it is added as a
		// parameter.
		if (!fromFriend) { // 获取朋友动态
			if (!isLoading) {
				isLoading = true;
				NetUtil netUtil = new NetUtil(this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Time_Line);
				netUtil.setDelegate(this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("gqsession",
						URLEncoder.encode(UserUtil.getMySession(this)));
				params.put("p", String.valueOf(page));
				netUtil.getTimeLine(params);
			}
		} else { // 获取我或者是别人的动态
			// Another user's posts are requested only when attentionStatus is "2". In every other
			// case nothing is sent and isLoading stays false.
			if (fromFriend && attentionStatus.equals("2")) {
				if (!isLoading) {
					isLoading = true;
					NetUtil netUtil = new NetUtil(this);
					netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Time_Line);
					netUtil.setDelegate(this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("gqsession",
							URLEncoder.encode(UserUtil.getMySession(this)));
					params.put("p", String.valueOf(page));
					params.put("u_id", u_id);
					netUtil.getUserTimeLine(params);
				}
			}
		}

	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Picks the parse method from the tag set when the request was created. Whatever the tag,
		// the three steps below then run, including for comment posts, which never set isLoading.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_Time_Line) {
			parseTimeLine(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Like_Status) {
			parseLikeStatus(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Unlike_Status) {
			parseUnlikeStatus(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Status) {
			parseDeleteStatus(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Status_Comment) {
			parseAddCommment(result);
		}
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// No model change happens on failure; the notify simply redraws the current rows, and the
		// loading state is released so later requests can go out.
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
		friendImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Expects status 1 with data.totalCount and data.status. The latter is read as a string (a
	 * JSON array is returned in text form) and then parsed by JsonUtil into UserStatus objects.
	 * Any other status leaves the list as it is, and a JSONException is only printed.
	 */
	private void parseTimeLine(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				totalCount = jsonObject.getJSONObject("data").getInt(
						"totalCount");
				String statusStr = jsonObject.getJSONObject("data").getString(
						"status");
				Type type = new TypeToken<List<UserStatus>>() {
				}.getType();
				List<UserStatus> tempUserStatus = (List<UserStatus>) JsonUtil
						.json2Any(statusStr, type);
				// Page 1 replaces the list instead of extending it, so a pull-to-refresh or the
				// reload after adding a post does not duplicate entries. Later pages append.
				if (page == 1) {
					userStatus.clear();
					friendImageAdapter.notifyDataSetChanged();
				}
				// json2Any may return null, in which case nothing is added but totalCount is still
				// updated.
				if (tempUserStatus != null) {
					userStatus.addAll(tempUserStatus);
				}
				friendImageAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the next page when the user scrolls near the end of the list. The scroll state is
	 * remembered so that onScroll calls made while idle, such as those from layout changes, do not
	 * trigger loading.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				// Fires when the last visible row lies within the last two items. Example: with 22
				// items, 15 rows first visible and 6 visible, 21 > 20 holds, so page is
				// incremented before getData. The isLoading check keeps continued scrolling from
				// skipping pages.
				if (!isLoading
						&& firstVisibleItem + visibleItemCount > totalItemCount - 2
						&& totalCount > page * pageSize) {
					page++;
					getData();
				}
			}
		}

	};

	/**
	 * Binds each UserStatus to a feed row: avatar, name, optional shared shop or item block, text,
	 * images, time, likes and comments HTML, and the action buttons.
	 */
	private class FriendImageAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private List<UserStatus> queueStatus;

		public FriendImageAdapter(List<UserStatus> queueStatus) {
			this.queueStatus = queueStatus;
			layoutInflater = LayoutInflater.from(FriendCircleActivity.this);
			// Sets up the shared image options, with default_icon as the placeholder, before any
			// row is bound with displayImage.
			imageLoaderOption(R.drawable.default_icon, -1);
		}

		@Override
		public int getCount() {
			return queueStatus.size();
		}

		@Override
		public Object getItem(int position) {
			return queueStatus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * qs_type "1" gives 0, a plain post. Otherwise qs_open_type "1", "2" or "3" gives the same
		 * number, and any other value falls back to 0. Only getView uses this result.
		 */
		@Override
		public int getItemViewType(int position) {
			UserStatus userStatus = queueStatus.get(position);
			int type = 0;
			if (userStatus.getQs_type().equals("1")) {
				type = 0;
			} else if (userStatus.getQs_open_type().equals("1")) {
				type = 1;
			} else if (userStatus.getQs_open_type().equals("2")) {
				type = 2;
			} else if (userStatus.getQs_open_type().equals("3")) {
				type = 3;
			}
			return type;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int type = getItemViewType(position);
			ViewHodler viewHodler;
			// Holder pattern: views are looked up once per inflated row and reused from the tag
			// when the row is recycled.
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = layoutInflater.inflate(
						R.layout.item_friend_circle_cell, null);
				viewHodler.avatarImageView = (ImageView) convertView
						.findViewById(R.id.iv_u_avatar);
				viewHodler.nicknameTextView = (TextView) convertView
						.findViewById(R.id.tv_u_nickname);
				viewHodler.statusContenTextView = (TextView) convertView
						.findViewById(R.id.tv_status_content);
				viewHodler.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.share_block);
				viewHodler.shareTip = (TextView) convertView.findViewById(R.id.tv_share_tip);
				viewHodler.iconImageView = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHodler.shareTitle = (TextView) convertView.findViewById(R.id.tv_share_title);
				viewHodler.myGridView = (MyGridView) convertView
						.findViewById(R.id.gv_status_image);
				viewHodler.onePicImageView = (ImageView) convertView
						.findViewById(R.id.iv_one_pic_show);
				viewHodler.publishTimeTextView = (TextView) convertView
						.findViewById(R.id.tv_publish_time);
				viewHodler.deleteButton = (Button) convertView
						.findViewById(R.id.btn_delete);
				viewHodler.likeButton = (Button) convertView
						.findViewById(R.id.btn_prise);
				viewHodler.commentButton = (Button) convertView
						.findViewById(R.id.btn_comment);
				viewHodler.commentLayout = (LinearLayout) convertView
						.findViewById(R.id.rl_comment_area);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			final UserStatus userStatus = (UserStatus) getItem(position);
			if (userStatus != null) {
				String avatarUrl = "";
				avatarUrl = userStatus.getU_avatar() == null ? "" : userStatus
						.getU_avatar();
				imageLoader.displayImage(avatarUrl, viewHodler.avatarImageView,
						options);

				String nickname = "";
				nickname = userStatus.getU_nickname() == null ? ""
						: userStatus.getU_nickname();
				viewHodler.nicknameTextView.setText(nickname);
				// Recycled rows can come from any type, so the visibility of the share block and
				// tip is set explicitly on every bind.
				if (type == 0) {
					viewHodler.linearLayout.setVisibility(View.GONE);
					viewHodler.shareTip.setVisibility(View.GONE);
				} else {
					viewHodler.linearLayout.setVisibility(View.VISIBLE);
					viewHodler.shareTip.setVisibility(View.VISIBLE);
				}
				
				// Shared shop: the title falls back to "" when the entity or its title is null.
				// The icon and the click-through to ShopDetailActivity, keyed by be_id, are set
				// only when the entity exists.
				if (type == 1) { // 分享店铺
					final BusinessEntity businessEntity = userStatus.getQs_shop();
					String title = businessEntity == null || businessEntity.getBe_title() == null ? "" : businessEntity.getBe_title();
					if (businessEntity != null) {
						viewHodler.iconImageView.setVisibility(View.VISIBLE);
						String s = businessEntity.getBe_icon() == null ? ""
								: businessEntity.getBe_icon();
						imageLoader.displayImage(s,
								viewHodler.iconImageView, options);
						viewHodler.shareTitle.setText(title);
						viewHodler.shareTip.setText("分享了一个店铺");
						viewHodler.linearLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(FriendCircleActivity.this, ShopDetailActivity.class);
								String be_id = businessEntity.getBe_id();
								intent.putExtra("be_id", be_id);
								startActivity(intent);
							}
						});
					}
				} else if(type == 2) { // 分享藏品
					// Shared collection item: the whole Item is passed to ItemDetailActivity as an
					// extra, so Item must be a type that putExtra accepts.
					final Item item = userStatus.getQs_item();
					String i_title = item == null || item.getI_title() == null ? ""
							: item.getI_title();
					String iconStr = item == null || item.getI_thumb() == null ? "" : item
							.getI_thumb();
					if (item != null) {
						viewHodler.iconImageView.setVisibility(View.VISIBLE);
						imageLoader.displayImage(iconStr,
								viewHodler.iconImageView, options);
						viewHodler.shareTitle.setText(i_title);
						viewHodler.shareTip.setText("分享了一件藏品");
						viewHodler.linearLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(FriendCircleActivity.this, ItemDetailActivity.class);
								intent.putExtra("item", item);
								startActivity(intent);
							}
						});
					}
				} else if (type == 3) { // 分享商品
					// Shared goods item: the same handling as type 2, except that the click opens
					// ShopItemDetailActivity.
					final Item item = userStatus.getQs_item();
					String i_title = item == null || item.getI_title() == null ? ""
							: item.getI_title();
					String iconStr = item == null || item.getI_thumb() == null ? "" : item
							.getI_thumb();
					if (item != null) {
						viewHodler.iconImageView.setVisibility(View.VISIBLE);
						imageLoader.displayImage(iconStr,
								viewHodler.iconImageView, options);
						viewHodler.shareTitle.setText(i_title);
						viewHodler.shareTip.setText("分享了一件商品");
						viewHodler.linearLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(FriendCircleActivity.this, ShopItemDetailActivity.class);
								intent.putExtra("item", item);
								startActivity(intent);
							}
						});
					}
				}

				String content = "";
				content = userStatus.getQs_content() == null ? ""
						: userStatus.getQs_content();
				viewHodler.statusContenTextView.setText(content);
				String imageStr = "";
				imageStr = userStatus.getQs_img() == null ? ""
						: userStatus.getQs_img();

				// qs_img is a ";"-separated list of URLs and empty segments are dropped. Example:
				// "a.jpg;b.jpg;" gives two URLs and so a grid, while "a.jpg;" gives one URL and so
				// the single large image.
				if (!"".equals(imageStr)) {

					String[] statusStrings = imageStr.split(";");
					final ArrayList<String> imageList = new ArrayList<String>();
					for (String string : statusStrings) {
						if (!"".equals(string)) {
							imageList.add(string);
						}
					}
					if (imageList.size() == 1) {
						viewHodler.myGridView.setVisibility(View.GONE);
						viewHodler.onePicImageView.setVisibility(View.VISIBLE);
						viewHodler.onePicImageView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												FriendCircleActivity.this,
												BaseImagesActivity.class);
										// The viewer gets the lone URL in the same "imgs" extra
										// that the grid path fills with the full ";"-separated
										// string.
										intent.putExtra("imgs",
												imageList.get(0));
										intent.putExtra("isHide", true);
										startActivity(intent);
									}
								});
						imageLoader.displayImage(imageList.get(0),
								viewHodler.onePicImageView, options);
					} else {
						viewHodler.myGridView.setVisibility(View.VISIBLE);
						viewHodler.onePicImageView.setVisibility(View.GONE);
						// A new adapter is built on every bind. It keeps the raw string so that a
						// grid click can pass the full list to the viewer.
						StatusImageAdapter statusImageAdapter = new StatusImageAdapter(
								imageList, imageStr);
						viewHodler.myGridView.setAdapter(statusImageAdapter);
						viewHodler.myGridView
								.setOnItemClickListener(onItemClickListener);
					}

				} else {
					viewHodler.onePicImageView.setVisibility(View.GONE);
					viewHodler.myGridView.setVisibility(View.GONE);
				}
				String timeStr = "";
				// qs_add_time is taken as seconds since the epoch and multiplied by 1000 for
				// Date's milliseconds; for example "60" becomes 60000 ms. A missing value is
				// treated as "0".
				timeStr = userStatus.getQs_add_time() == null ? "0"
						: userStatus.getQs_add_time();
				Long timeLong = Long.valueOf(timeStr);
				String formatTime = TimeConverter
						.getshortFormationTime(new Date(timeLong * 1000));
				// A fresh WebView is created on every bind and replaces the previous one in
				// commentLayout, so each row shows only its current post's HTML.
				final WebView webView = new WebView(FriendCircleActivity.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				webView.setLayoutParams(layoutParams);
				viewHodler.publishTimeTextView.setText(formatTime);
				// MyWebviewClient turns gq: links in the HTML into screen changes. JavaScript must
				// be on for the "repeat" bridge below to be reachable.
				webView.setWebViewClient(new MyWebviewClient());
				webView.getSettings().setJavaScriptEnabled(true);

				// Final copies let the click handlers and the bridge reach this row's comment
				// layout and WebView later.
				final ViewHodler hodler = viewHodler;
				// Exposed to page scripts as "repeat". Bridge methods run off the UI thread, so
				// the work is posted to myhHandler. The @JavascriptInterface annotation is what
				// makes setRepeat callable from the page on current Android versions.
				webView.addJavascriptInterface(new Object() {
					@SuppressWarnings("unused")
					@JavascriptInterface
					public void setRepeat(final int qsc_id, final int qs_id,
							final String toName, final int commentPosition) {
						myhHandler.post(new Runnable() {

							@Override
							public void run() {
								// Here userStatus is the row's captured post, not the activity's
								// list. commentPosition indexes into that post's comment list to
								// find the comment being replied to.
								UserStatusComment userStatusComment = userStatus
										.getQs_comment_list().get(
												commentPosition);
								showRepeat(qsc_id, qs_id, position,
										userStatusComment, toName,
										commentPosition);
								// These are stored after showRepeat so that parseAddCommment
								// redraws this row once the reply is saved.
								currentCommentLayout = hodler.commentLayout;
								currentMyWebview = webView;
							}
						});

					}
				}, "repeat");

				List<UserStatusComment> comments = userStatus
						.getQs_comment_list();
				List<UserStatusLike> likes = userStatus.getQs_like_list();
				// The comment area is shown only when there is at least one comment or like. The
				// three parse methods repeat this rule to refresh a single row without notifying
				// the whole adapter.
				if ((comments != null && !comments.isEmpty())
						|| (likes != null && !likes.isEmpty())) {
					viewHodler.commentLayout.setVisibility(View.VISIBLE);
					String comment = StringUtil.timeLineStr(userStatus,
							FriendCircleActivity.this);
					webView.loadDataWithBaseURL(null, comment, "text/html",
							"utf-8", null);
				} else { // 无评论或点赞
					viewHodler.commentLayout.setVisibility(View.GONE);
					webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
							null);
				}
				viewHodler.commentLayout.removeAllViews(); // 清空，防止重复添加了webview
				viewHodler.commentLayout.addView(webView);
				// The delete button shares onClickListener, which reads the post id and position
				// back from the tag set below.
				viewHodler.deleteButton.setOnClickListener(onClickListener);
				String u_id = "";
				u_id = userStatus.getU_id() == null ? "" : userStatus.getU_id();
				// Delete is offered only on the signed-in user's own posts; a missing post u_id
				// becomes "" and never matches.
				if (UserUtil.getMyUserProfile(FriendCircleActivity.this)
						.getU_id().equals(u_id)) {
					viewHodler.deleteButton.setVisibility(View.VISIBLE);
				} else {
					viewHodler.deleteButton.setVisibility(View.GONE);
				}
				String qs_like = "";
				qs_like = userStatus.getQs_like() == null ? "" : userStatus
						.getQs_like();
				String qs_id = "";
				qs_id = userStatus.getQs_id() == null ? "" : userStatus
						.getQs_id();

				// The tag has the form qs_like_qs_id_position, for example "1_345_7". Split on
				// "_", index 1 is the post id and index 2 the row; an empty qs_like gives
				// "_345_7", which still splits to the same indexes.
				String commonTag = qs_like + "_" + qs_id + "_" + position;
				viewHodler.deleteButton.setTag(commonTag);

				// The selected state mirrors whether the user has liked the post, and the click
				// handler below uses it to choose between like and unlike.
				if ("1".equals(qs_like)) { // 当前用户已点过赞
					viewHodler.likeButton.setSelected(true);
				} else {
					viewHodler.likeButton.setSelected(false);
				}

				final String s = qs_id;
				viewHodler.likeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row context is stored before the request because the response
						// carries only JSON. If another request is pending, likeStatus sends
						// nothing, but these fields are overwritten anyway.
						currentLikeButton = (Button) v;
						currentLikePosition = position;
						currentQs_position = position;
						currentCommentLayout = hodler.commentLayout;
						currentMyWebview = webView;
						if (!v.isSelected()) {
							likeStatus(s);
						} else {
							unlikeStatus(s);
						}
					}
				});

				viewHodler.commentButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// currentQsc_id and currentQsc_position of -1 mark a top-level comment
						// rather than a reply. The empty name leaves the reply hint unchanged.
						currentCommentLayout = hodler.commentLayout;
						currentMyWebview = webView;
						currentQs_id = Integer.parseInt(s);
						currentQsc_id = -1;
						currentQs_position = position;
						currentQsc_position = -1;
						showRepeat(currentQsc_id, currentQs_id, position, null,
								"", currentQsc_position);
					}
				});
			}
			return convertView;
		}

		private class ViewHodler {
			ImageView avatarImageView, iconImageView;
			TextView nicknameTextView, statusContenTextView, shareTip, shareTitle,
					publishTimeTextView;
			Button deleteButton, likeButton, commentButton;
			LinearLayout commentLayout, linearLayout;
			MyGridView myGridView;
			ImageView onePicImageView;
		}

	}

	private Button currentLikeButton;
	private int currentLikePosition;
	private UserStatusComment currentQuoteComment; // 当前引用评论

	/**
	 * Reacts only to the delete button. With the tag "1_345_7", post 345 goes to the confirm
	 * dialog and 7 is kept for parseDeleteStatus.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_delete:
				String[] deleteInfo = ((String)v.getTag()).split("_");
				String deleteposition = deleteInfo[2];
				String deleteQs_id = deleteInfo[1];
				currentDeletePosition = Integer.parseInt(deleteposition);
				deleteStatus(deleteQs_id);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点赞
	 * 
	 * @param qs_id
	 */
	private void likeStatus(String qs_id) {
		// Sends nothing while another request is pending, so the tap then has no visible effect.
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Like_Status);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession",
					URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("qs_id", qs_id);
			netUtil.likeStatus(params);
		}
	}

	private void unlikeStatus(String qs_id) {
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Unlike_Status);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession",
					URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("qs_id", qs_id);
			netUtil.unLikeStatus(params);
		}
	}

	/**
	 * On status 1: the post is marked liked, a like entry with the user's id and nickname is
	 * appended (creating the list if it is null), and the row's HTML is redrawn.
	 * currentLikePosition and currentQs_position were both set to the same row by the like click.
	 */
	private void parseLikeStatus(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				currentLikeButton.setSelected(true);

				UserStatusLike userStatusLike = new UserStatusLike();
				userStatusLike.setQsl_u_id(UserUtil
						.getMyUserProfile(FriendCircleActivity.this).getU_id());
				userStatusLike.setU_nickname(UserUtil
						.getMyUserProfile(FriendCircleActivity.this)
						.getU_nickname());
				userStatus.get(currentLikePosition).setQs_like("1");
				List<UserStatusLike> likeList = userStatus
						.get(currentLikePosition).getQs_like_list();
				if (likeList != null) {
					userStatus.get(currentLikePosition).getQs_like_list().add(
							userStatusLike);
				} else {
					List<UserStatusLike> likeList1 = new ArrayList<UserStatusLike>();
					likeList1.add(userStatusLike);
					userStatus.get(currentLikePosition).setQs_like_list(
							likeList1);
				}

				List<UserStatusLike> likes = userStatus
						.get(currentQs_position).getQs_like_list();
				List<UserStatusComment> comments = userStatus.get(
						currentQs_position).getQs_comment_list();

				if ((comments != null && !comments.isEmpty())
						|| (likes != null && !likes.isEmpty())) {
					currentCommentLayout.setVisibility(View.VISIBLE);
					String comment = StringUtil
							.timeLineStr(userStatus.get(currentQs_position),
									FriendCircleActivity.this);
					currentMyWebview.loadDataWithBaseURL(null, comment,
							"text/html", "utf-8", null);
				} else {
					currentCommentLayout.setVisibility(View.GONE);
					currentMyWebview.loadDataWithBaseURL(null, "", "text/html",
							"utf-8", null);
				}

				currentLikeButton.setSelected(true);
				// Clears the row context so that a later response cannot write to this row;
				// currentQs_position is left as it is.
				currentLikePosition = -1;
				currentCommentLayout = null;
				currentMyWebview = null;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On status 1: the post is marked not liked, the user's like entry is removed and the row is
	 * redrawn. The loop keeps the last matching index; for example, with like ids [5, 9, 5] and
	 * own id 5, index 2 is removed.
	 */
	private void parseUnlikeStatus(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				currentLikeButton.setSelected(false);
				userStatus.get(currentLikePosition).setQs_like("0");
				List<UserStatusLike> userStatusLikes = userStatus.get(
						currentLikePosition).getQs_like_list();
				String my_u_id = UserUtil.getMyUserProfile(
						FriendCircleActivity.this).getU_id();
				int minePosition = 0;
				for (int i = 0; i < userStatusLikes.size(); i++) {
					String u_id = userStatusLikes.get(i).getQsl_u_id();
					if (my_u_id.equals(u_id)) {
						minePosition = i;
					}
				}
				userStatus.get(currentLikePosition).getQs_like_list()
						.remove(minePosition);

				List<UserStatusLike> likes = userStatus.get(currentQs_position)
						.getQs_like_list();
				List<UserStatusComment> comments = userStatus.get(
						currentQs_position).getQs_comment_list();
				if ((comments != null && !comments.isEmpty())
						|| (likes != null && !likes.isEmpty())) {
					currentCommentLayout.setVisibility(View.VISIBLE);
					String comment = StringUtil
							.timeLineStr(userStatus.get(currentQs_position),
									FriendCircleActivity.this);
					currentMyWebview.loadDataWithBaseURL(null, comment,
							"text/html", "utf-8", null);
				} else {
					currentCommentLayout.setVisibility(View.GONE);
					currentMyWebview.loadDataWithBaseURL(null, "", "text/html",
							"utf-8", null);
				}

				currentLikeButton.setSelected(false);
				currentCommentLayout = null;
				currentMyWebview = null;
				currentLikePosition = -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 评论动态处理 */
	private int currentQs_id = -1;
	private int currentQsc_id = -1;
	private int currentQs_position = -1; // 当前评论的是哪条动态
	private int currentQsc_position = -1; // 引用评论
	private LinearLayout currentCommentLayout = null; // 当前评论区域
	private WebView currentMyWebview = null; // 当前webview

	/**
	 * 显示评论框
	 */
	public void showRepeat(int qsc_id, int qs_id, int position,
			UserStatusComment userStatusComment, String name, int commentPosition) {
		currentQs_id = qs_id;
		currentQsc_id = qsc_id;
		currentQs_position = position;
		currentQuoteComment = userStatusComment;
		currentQsc_position = commentPosition;
		isRepeating = true;
		repeatLayout.setVisibility(View.VISIBLE);
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (!"".equals(name)) {
			repeatEditText.setHint("回复:" + name);
		}
		repeatEditText.setHintTextColor(Color.parseColor("#a9a9a9"));
		repeatEditText.setFocusable(true);
		repeatEditText.setFocusableInTouchMode(true);
		repeatEditText.requestFocus();
		m.showSoftInput(repeatEditText, InputMethodManager.RESULT_SHOWN);

	}

	// 隐藏评论框
	public void hideRepeat() {
		// Also clears the typed text, so a closed box never carries an unsent draft into the next
		// reply.
		isRepeating = false;
		repeatLayout.setVisibility(View.GONE);
		repeatEditText.setText("");
		repeatEditText.setHint("");
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(repeatEditText.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. While the reply box is flagged open it only closes the
		// box; otherwise the default Back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRepeating) {
				hideRepeat();
			} else {
				super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes a View so it can serve as a click handler. Empty text sends nothing. This request
	 * neither checks nor sets isLoading, but receiveSuccess clears it anyway.
	 */
	public void addStatusComment(View view) {
		String commentStr = repeatEditText.getText().toString();
		lastRepeatContent = commentStr;
		if (!TextUtils.isEmpty(commentStr)) {
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Status_Comment);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession",
					URLEncoder.encode(UserUtil.getMySession(this)));
			DES des = new DES();
			// The post id is DES-encrypted and then URL-encoded, while the content is sent as
			// typed.
			params.put("qs_id", URLEncoder.encode(des.encrypt(String.valueOf(currentQs_id))));

			int self_u_id = Integer.parseInt(UserUtil.getMyUserProfile(this)
					.getU_id()); // 当前用户u_id
			// quote_id is sent only when a reply target was set and it differs from the user's own
			// id. Example: with own id 12, a currentQsc_id of 30 adds quote_id=30, while 12 or -1
			// adds nothing.
			if (currentQsc_id != -1 && currentQsc_id != self_u_id) { // 若从qsc_id存在,且与self_u_id不同,则表示回复qsc_id
				params.put("quote_id", String.valueOf(currentQsc_id));
			}
			params.put("content", commentStr);
			netUtil.addStatusComment(params);
		}
	}

	/**
	 * On status 1, the comment is added to the local model with the server's qsc_id and the row is
	 * redrawn, without reloading the feed. Otherwise the server's info text is shown and the box
	 * stays open with its text.
	 */
	private void parseAddCommment(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				String qsc_id = jsonObject.getJSONObject("data").getString(
						"qsc_id");

				// A missing list is created and stored on the post so that the add below is kept
				// in the model used for later redraws.
				List<UserStatusComment> comments = userStatus.get(
						currentQs_position).getQs_comment_list();
				if (comments == null) {
					comments = new ArrayList<UserStatusComment>();
					userStatus.get(currentQs_position).setQs_comment_list(
							comments);
				}
				UserStatusComment userStatusComment = new UserStatusComment();
				userStatusComment.setQsc_content(lastRepeatContent);
				userStatusComment.setQsc_id(qsc_id);
				userStatusComment.setU_id(UserUtil
						.getMyUserProfile(FriendCircleActivity.this).getU_id());
				userStatusComment.setQsc_u_id(UserUtil
						.getMyUserProfile(FriendCircleActivity.this).getU_id());
				if (currentQuoteComment != null) {
					userStatusComment.setQsc_to_u_id(currentQuoteComment
							.getU_id());
				}
				userStatusComment.setU_nickname(UserUtil.getMyUserProfile(
						FriendCircleActivity.this).getU_nickname());

				// Quote details come from the comment being replied to and are attached only when
				// a real target id and comment are set; all other comments are stored with
				// qsc_is_quote "0".
				if (currentQsc_id != 0 && currentQsc_id != -1
						&& currentQuoteComment != null) {
					UserStatusCommentQuote userStatusCommentQuote = new UserStatusCommentQuote();
					userStatusCommentQuote
							.setQscq_avatar(currentQuoteComment.getU_avatar());
					userStatusCommentQuote.setQscq_u_id(currentQuoteComment
							.getU_id());
					userStatusCommentQuote
							.setQscq_u_name(currentQuoteComment.getU_nickname());
					userStatusComment.setQsc_is_quote("1");
					userStatusComment.setQsc_quote(userStatusCommentQuote);

					comments.add(userStatusComment);
				} else {
					userStatusComment.setQsc_is_quote("0");
					userStatusComment.setQsc_quote(null);
					comments.add(userStatusComment);
				}
				List<UserStatusLike> likes = userStatus
						.get(currentQs_position).getQs_like_list();
				if ((comments != null && !comments.isEmpty())
						|| (likes != null && !likes.isEmpty())) {
					currentCommentLayout.setVisibility(View.VISIBLE);
					String comment = StringUtil
							.timeLineStr(userStatus.get(currentQs_position),
									FriendCircleActivity.this);
					currentMyWebview.loadDataWithBaseURL(null, comment,
							"text/html", "utf-8", null);
				} else {
					currentCommentLayout.setVisibility(View.GONE);
					currentMyWebview.loadDataWithBaseURL(null, "", "text/html",
							"utf-8", null);
				}

				// Resets all reply context so that the next comment starts from a clean state,
				// then closes the box.
				currentQs_id = -1;
				currentQsc_id = -1;
				currentQs_position = -1;
				currentQsc_position = -1;
				currentCommentLayout = null;
				currentMyWebview = null;
				currentQuoteComment = null;
				repeatEditText.setText("");
				hideRepeat();
			} else {
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Supplies the grid cells for posts with several images. It keeps the original ";"-separated
	 * string so that a click can open the viewer on the full set.
	 */
	private class StatusImageAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = LayoutInflater
				.from(FriendCircleActivity.this);
		private List<String> imageList;
		private String urlStr = "";

		public StatusImageAdapter(List<String> imageList, String urlStr) {
			imageLoaderOption(R.drawable.default_icon, -1);
			this.imageList = imageList;
			this.urlStr = urlStr;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the raw string given to the constructor, not the filtered list.
		 */
		public String returnUrlList() {
			return urlStr;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.inflate_status_image_cell, null);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.iv_image);
			String s = imageList.get(position) == null ? "" : imageList
					.get(position);
			imageLoader.displayImage(s, imageView, options);
			return convertView;
		}

	}

	/**
	 * One listener is shared by every post's grid. The adapter taken from the clicked grid
	 * identifies the post, and the clicked index opens the viewer on that image.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final StatusImageAdapter statusImageAdapter = (StatusImageAdapter) parent
					.getAdapter();
			if (position < statusImageAdapter.getCount()) {
				String s = statusImageAdapter.returnUrlList() == null ? ""
						: (String) statusImageAdapter.returnUrlList();
				Intent intent = new Intent(FriendCircleActivity.this,
						BaseImagesActivity.class);
				intent.putExtra("imgs", s);
				intent.putExtra("currentPage", position);
				intent.putExtra("isHide", true); // 隐藏下载按钮
				startActivity(intent);
			}
		}
	};

	private class MyWebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if (uri.getScheme().equals("gq")) {
				// 跳转到用户主页
				if (uri.getHost().equals("user")) {
					String u_id = uri.getQueryParameter("u_id");
					Intent intent = new Intent(FriendCircleActivity.this,
							OtherUserHomePageActivity.class);
					intent.putExtra("u_id", u_id);
					startActivity(intent);
				} else if (uri.getHost().equals("img")) { // 跳转到图片浏览
					String imgStr = uri.getQueryParameter("url");
					int position = Integer.parseInt(uri
							.getQueryParameter("position"));
					Intent intent = new Intent(FriendCircleActivity.this,
							BaseImagesActivity.class);
					intent.putExtra("imgs", imgStr);
					intent.putExtra("currentPage", position);
					startActivity(intent);
				}
			}
			return true;
		}

	}

	/* 删除动态 */
	private int currentDeletePosition;

	/**
	 * Asks for confirmation first. The request goes out only on confirm, and only if no other
	 * request is pending.
	 */
	private void deleteStatus(final String qs_id) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定删除此条动态吗?")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (!isLoading) {
									isLoading = true;
									NetUtil netUtil = new NetUtil(
											FriendCircleActivity.this);
									netUtil.setDelegate(FriendCircleActivity.this);
									netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Status);
									Map<String, String> params = new HashMap<String, String>();
									params.put(
											"gqsession",
											URLEncoder
													.encode(UserUtil
															.getMySession(FriendCircleActivity.this)));
									params.put("qs_id", qs_id);
									netUtil.deleteStatus(params);
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Removes by the position stored at click time and notifies the whole adapter, because every
	 * later row's position and delete tag shift down by one.
	 */
	private void parseDeleteStatus(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) { // 删除成功
				userStatus.remove(currentDeletePosition);
				friendImageAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			Intent intent = new Intent(FriendCircleActivity.this, AddStatusActivity.class);
			intent.putExtra("onlyText", true);
			startActivityForResult(intent, 100);
			// Returns false, so the long press is reported as not consumed.
			return false;
		}
		
	};
	
	/**
	 * Takes a View so it can serve as a click handler. It opens the full add-status screen with
	 * request code 100, the same code the long press uses.
	 */
	public void toAddStatusActivity(View view) {
		Intent intent = new Intent(this, AddStatusActivity.class);
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful add reloads from page 1, which makes parseTimeLine replace the list. If a
		// request is pending, getData sends nothing.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				page = 1;
				getData();
			}
		}
	}

}
