/*
 * Lets the signed-in user find other users through four tabs: uploaded phone contacts, users near
 * the current location, suggested users, and a personal QR code. A tab button sets currentTabType
 * and calls setTabStatus. That resets paging, clears the shared users list and switches between
 * the pull-to-refresh list and a placeholder container; getUser_2 then sends the request for that
 * tab. Every response comes back through receiveSuccess or receiveFail, which dispatch on the
 * NetUtil tag to a parser that fills users and refreshes the single FriendsAdapter. Follow and
 * unfollow taps store currentPosition so the later response can update the right row.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.ContactHandler;
import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.MatrixToImageWriter;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.appUtil.UMFactoryUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.MySharedPreference;
import com.selbenor.guquan.util.StaticValue;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is the NetReceiveDelegate for every NetUtil it creates, so list loads and follow-button requests
 * all arrive on the same two callbacks and are told apart only by the tag set before each request.
 */
public class FindFriendsActivity extends BaseActivity implements
		NetReceiveDelegate {

	/**
	 * True when the stored profile has a non-empty phone number; if no profile is stored it stays
	 * false and the address book tab shows the bind prompt.
	 */
	private boolean isBindTele = false; // 是否绑定
	/**
	 * Consent to upload contacts, persisted under "share_use_tele_book"; while false, getUser_2
	 * sends nothing for the address book tab.
	 */
	private boolean isUse = false; // 是否使用
	/**
	 * One-based page index; refresh and setTabStatus reset it to 1, and the parsers clear users
	 * only when it is 1, so later pages are appended.
	 */
	private int page = 1; // 当前加载页数
	/**
	 * Set from the server's totalCount for NearBy and GuessYouKnow only; the address book response
	 * carries none.
	 */
	private int totalCount = 0; // 总共条数
	/**
	 * Used only in the scroll test for more pages and never sent to the server. Example:
	 * totalCount 45 and page 2 gives 45 > 40, so page 3 loads; at page 3, 45 > 60 fails and paging
	 * stops.
	 */
	private int pageNum = 20; // 每页条数
	/**
	 * Set by the scroll listener before requesting the next page; cleared by the NearBy and
	 * GuessYouKnow parsers and by receiveFail, so only one page request is in flight.
	 */
	private boolean isLoading = false; // 是否正在加载
	private PullToRefreshListView pullToRefreshListView; // 刷新组件
	private FriendsAdapter friendsAdapter; // 适配器
	/**
	 * The same list instance is handed to FriendsAdapter, so it must be changed in place
	 * (clear/addAll) and never reassigned, or the adapter keeps showing the old list.
	 */
	private List<User> users; // 数据源
	/**
	 * Holds one placeholder at a time (bind prompt, use-contacts prompt or QR code view), since
	 * every addView is preceded by removeAllViews.
	 */
	private LinearLayout spaceLinearLayout; // 绑定提示的父容器
	private tabType currentTabType; // 当前tab类型
	private Button btnAddressBook; // 通讯录
	private Button btnNearBy; // 周围用户
	private Button btnGuessYouKnow; // 你可能认识的
	private Button btnBarCode; // 通过条形码
	private UMFactoryUtil umFactoryUtil; // 用于二维码的分享
	/**
	 * Assigned only when the BarCode tab is built in setTabStatus; the share button and the
	 * non-110 branch of onActivityResult read it.
	 */
	private UMSocialService shareController;
	/**
	 * Index into users of the row whose follow button was last tapped; parseAddAttention and
	 * parseCancelAttention update that row.
	 */
	private int currentPosition = -1; // 当前记录的是哪一个position
	private Bitmap shaBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_friends);
		// initData must run first, because initView hands friendsAdapter to the list and reads
		// currentTabType through setBindAndUseState.
		initData();
		initView();
		// Initial load for the opening tab; nothing is sent for BarCode, or for AddressBook
		// without consent.
		getUser_2();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = this.getIntent();
		if (intent.getExtras() != null) {
			String curType = intent.getExtras().getString("currentType");
			// An extra "currentType" of "qrcode" opens on the QR tab; any other value, or no
			// extras, opens the address book tab.
			if (curType.equals("qrcode")) {
				currentTabType = tabType.BarCode;
			} else {
				currentTabType = tabType.AddressBook;
			}
		} else {
			currentTabType = tabType.AddressBook;
		}
		MySharedPreference mySP = new MySharedPreference(
				FindFriendsActivity.this);
		User user = UserUtil.getMyUserProfile(this);
		if (user != null) {
			// An empty phone string means no phone is bound; a null number is not equal to "" and
			// counts as bound.
			isBindTele = !"".equals(user.getU_phone_num());
		}
		isUse = mySP.getKeyBoolean("share_use_tele_book");
		users = new ArrayList<User>();
		// The adapter wraps this same list object, so parser updates show after
		// notifyDataSetChanged.
		friendsAdapter = new FriendsAdapter(this.users);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.lv_find_friends_listview);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting page to 1 makes the parser replace the list rather than append to it;
				// totalCount is zeroed until the response supplies a new one.
				page = 1;
				totalCount = 0;
				getUser_2();
			}
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(friendsAdapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);

		spaceLinearLayout = (LinearLayout) this
				.findViewById(R.id.ll_find_friend_space);
		btnAddressBook = (Button) findViewById(R.id.btn_tele_book);
		btnAddressBook.setOnClickListener(onClickListener);
		btnNearBy = (Button) findViewById(R.id.btn_user_nearby);
		btnNearBy.setOnClickListener(onClickListener);
		btnGuessYouKnow = (Button) findViewById(R.id.btn_guess_you_know);
		btnGuessYouKnow.setOnClickListener(onClickListener);
		btnBarCode = (Button) findViewById(R.id.btn_qr_code);
		btnBarCode.setOnClickListener(onClickListener);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
		// setTabStatus below calls setBindAndUseState again for AddressBook; it also clears the
		// list and sets the tab buttons' selected state.
		setBindAndUseState();
		setTabStatus();
	}

	/**
	 * 点击事件监听器
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int clickId = v.getId();
			switch (clickId) {
			case R.id.btn_back:
				FindFriendsActivity.this.finish();
				break;
			case R.id.btn_tele_book:
				// Dismissing first means a progress dialog left from the previous tab's request
				// does not stay over the new tab.
				dismissDialog();
				currentTabType = tabType.AddressBook;
				setTabStatus();
				// Without consent setTabStatus has already shown the bind or use-contacts prompt,
				// so no request or progress dialog is started.
				if (isUse) {
					showPrgressDialog(FindFriendsActivity.this, "正在获取,请稍候");
					getUser_2();
				}
				break;
			case R.id.btn_user_nearby:
				dismissDialog();
				currentTabType = tabType.NearBy;
				setTabStatus();
				showPrgressDialog(FindFriendsActivity.this, "正在获取,请稍候");
				getUser_2();
				break;
			case R.id.btn_guess_you_know:
				dismissDialog();
				currentTabType = tabType.GuessYouKnow;
				setTabStatus();
				showPrgressDialog(FindFriendsActivity.this, "正在获取,请稍候");
				getUser_2();
				break;
			case R.id.btn_qr_code:
				dismissDialog();
				currentTabType = tabType.BarCode;
				setTabStatus();
				// The QR tab makes no network request; its code image and share setup are built
				// locally in setTabStatus.
				break;
			case R.id.btn_bind_address_book:
				Intent toVerifyIntent = new Intent(FindFriendsActivity.this,
						VerifyPhoneNumberActivity.class);
				toVerifyIntent.putExtra("type", "bind");
				// Request code 110 is the one onActivityResult checks to mark the phone as bound.
				FindFriendsActivity.this.startActivityForResult(toVerifyIntent,
						110);
				break;
			case R.id.btn_share_my_code:
				// This button exists only in the QR view, and setTabStatus assigns shareController
				// while building that view, so it is set by the time this runs.
				shareController.openShare(FindFriendsActivity.this, false);
				break;
			case R.id.btn_scan_code:
				Intent toScanQrcode = new Intent(FindFriendsActivity.this,
						ScanQrcodeActivity.class);
				FindFriendsActivity.this.startActivity(toScanQrcode);
				break;
			case R.id.btn_user_tele_book:
				Animation alphaAnimation = AnimationUtils.loadAnimation(
						FindFriendsActivity.this, R.anim.fade_in);
				alphaAnimation.setFillAfter(false);
				// Accepting contact use removes the prompt, fades the list in and saves the
				// consent, so later visits go straight to the list; it then uploads the contacts.
				spaceLinearLayout.removeAllViews();
				spaceLinearLayout.setVisibility(View.GONE);
				pullToRefreshListView.startAnimation(alphaAnimation);
				pullToRefreshListView.setVisibility(View.VISIBLE);
				isUse = true;
				MySharedPreference mySharedPreference = new MySharedPreference(
						FindFriendsActivity.this);
				mySharedPreference.setKeyBoolean("share_use_tele_book", isUse);
				showPrgressDialog(FindFriendsActivity.this, "正在获取,请稍候");
				getUser_2();
				break;
			}
		}
	};

	/**
	 * listview滚动事件监听器
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {

		// The latest scroll state; onScroll also fires on layout changes, so paging happens only
		// while the user is dragging or flinging.
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Asks for the next page when the last visible row is within two of the end and the
			// server reports more rows than the pages loaded so far. Example: 20 rows,
			// firstVisibleItem 14 and 5 visible gives 19 > 18. The single | is a non-short-circuit
			// boolean OR with the same result here.
			if ((scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL | scrollState == OnScrollListener.SCROLL_STATE_FLING)
					&& !isLoading
					&& firstVisibleItem + visibleItemCount > totalItemCount - 2
					&& totalCount > page * pageNum) {
				// Contacts arrive in one response with no page parameter, so the address book tab
				// never pages.
				if (currentTabType == tabType.AddressBook) {
					return;
				}
				// Set before the request so the onScroll calls that keep arriving while it runs do
				// not send another one.
				isLoading = true;
				page++;
				getUser_2();
			}
		}
	};

	/**
	 * 列表条目点击事件
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// When users is empty the adapter still reports one placeholder row, so a tap on it
			// lands here and is ignored.
			if (position >= users.size()) {
				return;
			}
			User user = users.get(position);
			if (user == null) {
				return;
			}
			String relation = user.getRelation();
			String u_relationstr = user.getU_relation();

			// Rows whose relation strings are empty do not open a profile; null values are not
			// equal to "" and pass this check.
			if ("".equals(relation) || "".equals(u_relationstr)) {
				return;
			}

			Intent intent = new Intent(FindFriendsActivity.this,
					OtherUserHomePageActivity.class);
			intent.putExtra("u_id", user.getU_id());
			FindFriendsActivity.this.startActivity(intent);
		}
	};

	@Override
	public void receiveSuccess(NetReceiveDelegate net, String result) {
		NetUtil netUtil = (NetUtil) net;
		// The tag set on each NetUtil before its request selects the parser; a
		// Tag_Get_User_Profile response is accepted and ignored.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Users_In_Tele_Book) {
			parseUserInPhoneData(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_User_Nearby_List) {
			parseUserNearBy(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Users_Guess_You_Know) {
			parseGuessFriendData(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Attention) {
			parseAddAttention(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Cancel_Attention) {
			parseCancelAttention(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_User_Profile) {

		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate net, String msg) {
		// Clearing isLoading lets the next scroll try again; the progress dialog is dismissed
		// whatever request failed.
		isLoading = false;
		dismissDialog();
	};

	/**
	 * 绑定和使用状态的设置
	 */
	private void setBindAndUseState() {
		LayoutInflater inflater = LayoutInflater
				.from(FindFriendsActivity.this);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		// Only the address book tab has these states: no bound phone shows the bind prompt, a
		// bound phone without consent shows the use-contacts prompt, and a bound phone with
		// consent shows the list.
		if (currentTabType == tabType.AddressBook) {
			if (!isBindTele) {
				pullToRefreshListView.setVisibility(View.GONE);
				spaceLinearLayout.setVisibility(View.VISIBLE);
				View bindCellPhoneView = inflater.inflate(
						R.layout.item_find_friend_bind_cellphone, null);
				Button btnBind = (Button) bindCellPhoneView
						.findViewById(R.id.btn_bind_address_book);
				// Routed to the shared listener, which opens phone verification with request code
				// 110.
				btnBind.setOnClickListener(onClickListener);
				spaceLinearLayout.removeAllViews();
				spaceLinearLayout.addView(bindCellPhoneView, layoutParams);
			} else {
				if (!isUse) {
					pullToRefreshListView.setVisibility(View.GONE);
					spaceLinearLayout.setVisibility(View.VISIBLE);
					View telePhoneBookView = inflater.inflate(
							R.layout.item_find_friend_user_telephone_book,
							null);
					Button btnTel = (Button) telePhoneBookView
							.findViewById(R.id.btn_user_tele_book);
					btnTel.setOnClickListener(onClickListener);
					spaceLinearLayout.removeAllViews();
					spaceLinearLayout.addView(telePhoneBookView, layoutParams);
				} else {
					pullToRefreshListView.setVisibility(View.VISIBLE);
					spaceLinearLayout.removeAllViews();
					spaceLinearLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 设置tab状态
	 */
	private void setTabStatus() {
		// Resets paging and clears the old tab's rows at once, so they are not shown under the new
		// tab while its request runs; this also happens for the QR tab.
		page = 1;
		users.clear();
		friendsAdapter.notifyDataSetChanged();
		switch (currentTabType) {
		case AddressBook:
			setBindAndUseState();
			setTabButtonSelectStatus(true, false, false, false);
			break;
		case NearBy:
			// 0 and 8 are View.VISIBLE and View.GONE: the list is shown and the placeholder
			// container hidden.
			setContainerStatus(0, 8, 8);
			setTabButtonSelectStatus(false, true, false, false);
			break;
		case GuessYouKnow:
			setContainerStatus(0, 8, 8);
			setTabButtonSelectStatus(false, false, true, false);
			break;
		case BarCode:
			// The QR tab does the reverse, hiding the list and showing the container that receives
			// the QR view.
			setContainerStatus(8, 0, 8);
			setTabButtonSelectStatus(false, false, false, true);
			LayoutInflater inflater = LayoutInflater
					.from(FindFriendsActivity.this);
			View qrcodeView = inflater
					.inflate(R.layout.item_find_friend_qr_code, null);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			spaceLinearLayout.removeAllViews();
			spaceLinearLayout.addView(qrcodeView, layoutParams);
			Button shareMyQcode = (Button) qrcodeView
					.findViewById(R.id.btn_share_my_code);
			shareMyQcode.setOnClickListener(onClickListener);
			Button scanQrcode = (Button) qrcodeView
					.findViewById(R.id.btn_scan_code);
			ImageView qrcodeImageView = (ImageView) qrcodeView
					.findViewById(R.id.iv_ar_code);
			User user = UserUtil.getMyUserProfile(FindFriendsActivity.this);
			String u_id = user.getU_id();
			// The code encodes the user's own u_id in a guquan scheme URI.
			String guquanQcode = "guquan://userqrcode?u_id=" + u_id;
			try {
				// Width and height are both AppUtil.dip2px(100), so the generated image is square;
				// any exception is printed and the image view is left empty.
				Drawable bitmaDrawable = MatrixToImageWriter.getQrcode(
						guquanQcode, AppUtil.dip2px(FindFriendsActivity.this,
								100),
						AppUtil.dip2px(FindFriendsActivity.this, 100));
				qrcodeImageView.setImageDrawable(bitmaDrawable);
				scanQrcode.setOnClickListener(onClickListener);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The share controller and its content are rebuilt every time the QR tab is shown.
			umFactoryUtil = UMFactoryUtil.getInstance(FindFriendsActivity.this,
					"http://coin.example");
			shareController = umFactoryUtil.getController();
			shareController
					.setShareContent("我在钱币圈中的专属二维码,大家都来扫一扫关注我吧 !");
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent("");
			weixinContent
					.setTitle("我在钱币圈中的专属二维码,大家都来扫一扫关注我吧 !");

			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent("");
			circleMedia
					.setTitle("我在钱币圈中的专属二维码,大家都来扫一扫关注我吧 !");
			// The shared image is the file myqrcode.png under StaticValue.getPicCachePath(); the
			// drawable generated above is not passed to the share content.
			String imageFileString = StaticValue.getPicCachePath()
					+ "/myqrcode.png";
			File imageFile = new File(imageFileString);
			weixinContent.setShareImage(new UMImage(FindFriendsActivity.this,
					imageFile));
			weixinContent.setTargetUrl("http://coin.example");

			circleMedia.setShareImage(new UMImage(FindFriendsActivity.this,
					imageFile));
			circleMedia.setTargetUrl("http://coin.example");

			// Both content objects get the same title, empty body text, image file and target URL.
			shareController.setShareMedia(weixinContent);
			shareController.setShareMedia(circleMedia);
			shareController.setShareImage(new UMImage(FindFriendsActivity.this,
					imageFile));
			break;
		}
	}

	/**
	 * 设置tab按钮的选中状态
	 */
	private void setTabButtonSelectStatus(boolean addressSel,
			boolean nearBySel, boolean guessSel, boolean barSel) {
		// setTabStatus always passes exactly one true, so one tab button is selected at a time.
		btnAddressBook.setSelected(addressSel);
		btnNearBy.setSelected(nearBySel);
		btnGuessYouKnow.setSelected(guessSel);
		btnBarCode.setSelected(barSel);
	}

	/**
	 * 设置数据容器刷新组件与空控件的状态
	 */
	private void setContainerStatus(int refreshVisibility,
			int linearSpaceVisibility, int FrameBindCellStatus) {
		// Takes View visibility constants; only the first two arguments are applied.
		pullToRefreshListView.setVisibility(refreshVisibility);
		spaceLinearLayout.setVisibility(linearSpaceVisibility);
	}

	/**
	 * 获取用户
	 */
	private void getUser_2() {
		// Sends at most one request for the current tab; BarCode has no case and sends nothing.
		switch (currentTabType) {
		case AddressBook:
			if (!isUse) {
				return;
			}
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(Net_Tag.Tag_Users_In_Tele_Book);
			// The whole address book is read, turned into JSON, DES-encrypted and URL-encoded into
			// a single "contact" parameter, sent with the session and no page number.
			ContactHandler contactHandler = new ContactHandler();
			ArrayList<Map<String, String>> contactList = contactHandler
					.getContact(this);
			String contactJsonStr = JsonUtil.toJson(contactList);// 通讯录转换为json字符
			DES des = new DES();
			String encyptContactString = des.encrypt(contactJsonStr);
			Map<String, String> params = new HashMap<String, String>();
			params.put("contact", URLEncoder.encode(encyptContactString));
			params.put("gqsession",
					URLEncoder.encode(UserUtil.getMySession(this)));
			netUtil.getUsersInPhone(params);
			break;
		case NearBy:
			Map<String, String> nearByMap = new HashMap<String, String>();
			// The nearby request carries the page and the global location's longitude and
			// latitude, and no session parameter.
			nearByMap.put("p", String.valueOf(page));
			nearByMap.put("longitude",
					String.valueOf(GuQuanApplication.gloabLocation
							.getLongitude()));
			nearByMap.put("latitude", String.valueOf(GuQuanApplication.gloabLocation
					.getLatitude()));
			NetUtil nearByNetUtil = new NetUtil(this);
			nearByNetUtil.setTag(Net_Tag.Tag_User_Nearby_List);
			nearByNetUtil.setDelegate(this);
			nearByNetUtil.memberNearBy(nearByMap);
			break;
		case GuessYouKnow:
			NetUtil netUtil_1 = new NetUtil(this);
			netUtil_1.setDelegate(this);
			netUtil_1.setTag(Net_Tag.Tag_Users_Guess_You_Know);
			Map<String, String> params_1 = new HashMap<String, String>();
			// The suggestion request is paged and carries the session.
			params_1.put("p", String.valueOf(page));
			params_1.put("gqsession",
					URLEncoder.encode(UserUtil.getMySession(this)));
			netUtil_1.getGuessYouKnow(params_1);
			break;
		}
	}

	/**
	 * 解析用户通讯录数据
	 */
	private void parseUserInPhoneData(String resultString) {
		try {
			JSONObject jsObject = new JSONObject(resultString);
			int status = jsObject.getInt("status");
			String infoString = jsObject.getString("info");
			// A status of 1 means success, and the users are under data.contact; any other status
			// shows the server's info text as a toast.
			if (status == 1) {
				String usersString = jsObject.getJSONObject("data").getString(
						"contact");
				Type myType = new TypeToken<List<User>>() {
				}.getType();
				ArrayList<User> tmpUsers = (ArrayList<User>) JsonUtil
						.json2Any(usersString, myType);
				// The tab switch has already cleared the list; this clear matters on
				// pull-to-refresh, where page is 1 and rows must be replaced, not appended.
				if (page == 1) {
					users.clear();
				}
				if (tmpUsers != null) {
					users.addAll(tmpUsers);
				}
				friendsAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				dismissDialog();
			} else {
				pullToRefreshListView.onRefreshComplete();
				dismissDialog();
				showToast(infoString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析周边的人数据
	 */
	private void parseUserNearBy(String resultString) {
		try {
			JSONObject jsObject = new JSONObject(resultString);
			int status = jsObject.getInt("status");
			String infoString = jsObject.getString("info");
			if (status == 1) {
				String totalCountStr = jsObject.getJSONObject("data").getString("totalCount");
				// totalCount arrives as a string; for example "45" with 40 rows loaded lets the
				// scroll listener request page 3.
				totalCount = Integer.parseInt(totalCountStr);
				String usersString = jsObject.getJSONObject("data").getString("nearbyusers");
				Type myType = new TypeToken<List<User>>() {
				}.getType();
				ArrayList<User> tmpUsers = (ArrayList<User>) JsonUtil
						.json2Any(usersString, myType);
				if (page == 1) {
					users.clear();
				}
				if (tmpUsers != null) {
					users.addAll(tmpUsers);
				}
				friendsAdapter.notifyDataSetChanged();
				// isLoading is cleared in both branches so paging can continue after either
				// outcome.
				isLoading = false;
				pullToRefreshListView.onRefreshComplete();
				dismissDialog();
			} else {
				isLoading = false;
				pullToRefreshListView.onRefreshComplete();
				dismissDialog();
				showToast(infoString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析可能认识的朋友的数据
	 */
	private void parseGuessFriendData(String resultString) {
		try {
			JSONObject jsObject = new JSONObject(resultString);
			// Unlike the other list parsers, there is no status check; data.totalCount and
			// data.users are read directly.
			String totalCountStr = jsObject.getJSONObject("data").getString(
					"totalCount");
			totalCount = Integer.parseInt(totalCountStr);
			String usersString = jsObject.getJSONObject("data").getString(
					"users");
			Type myType = new TypeToken<List<User>>() {
			}.getType();
			ArrayList<User> tmpUsers = (ArrayList<User>) JsonUtil.json2Any(
					usersString, myType);
			if (page == 1) {
				users.clear();
			}
			if (tmpUsers != null) {
				users.addAll(tmpUsers);
			}
			friendsAdapter.notifyDataSetChanged();
			isLoading = false;
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析取消关注请求
	 */
	private void parseCancelAttention(String resultString) {
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if (status == 1) {
				// The server returns the new relation, and both relation fields are set because
				// address book rows read getRelation while suggestion rows read getU_relation.
				String u_relation = jsonObject.getJSONObject("data").getString(
						"u_relation");
				users.get(currentPosition).setU_relation(u_relation);
				users.get(currentPosition).setRelation(u_relation);
				friendsAdapter.notifyDataSetChanged();
			} else {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析关注请求
	 */
	private void parseAddAttention(String resultString) {
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if (status == 1) {
				String u_relation = jsonObject.getJSONObject("data").getString(
						"u_relation");
				users.get(currentPosition).setU_relation(u_relation);
				users.get(currentPosition).setRelation(u_relation);
				friendsAdapter.notifyDataSetChanged();
			} else {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据关注状态设置关注按钮
	 */
	private void setAttentionButton(String atdState, Button btnAttention) {
		// Relation codes: "0" shows follow, "1" already followed, "2" mutual follow, and "-1" (a
		// contact with no account) shows invite with no icon. Any other value leaves the button as
		// inflated.
		if (atdState.equals("0")) {
			btnAttention.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.mine_friend_add_icon, 0, 0, 0);
			btnAttention.setTextColor(getResources().getColor(
					R.color.color_to_attention));
			btnAttention.setText("关注");
		} else if (atdState.equals("1")) {
			btnAttention.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.friend_attention_other, 0, 0, 0);
			btnAttention.setTextColor(getResources().getColor(
					R.color.color_has_already_attention));
			btnAttention.setText("已关注");
		} else if (atdState.equals("2")) {
			btnAttention.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.friend_attention_each_other, 0, 0, 0);
			btnAttention.setTextColor(getResources().getColor(
					R.color.color_has_already_attention));
			btnAttention.setText("互相关注");
		} else if (atdState.equals("-1")) {
			// Padding and gravity are changed only for invite; since every row is inflated fresh,
			// they never carry over to another state.
			btnAttention.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			btnAttention.setPadding(AppUtil.dip2px(FindFriendsActivity.this,6), 0, 0, 0);
			btnAttention.setText("邀请");
			btnAttention.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * 回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful bind the address book area is redrawn, normally moving from the bind
		// prompt to the use-contacts prompt; no data is requested yet.
		if (requestCode == 110) {
			if (resultCode == RESULT_OK) {
				isBindTele = true;
				setBindAndUseState();
			}
		} else {
			// Any other request code is passed to the share controller's SSO handler for that
			// code, if one is registered.
			UMSsoHandler ssoHandler = shareController.getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 自定义adapter
	 */
	private class FriendsAdapter extends ArrayAdapter<User> {
		/**
		 * Every getView call inflates a new row and ignores the recycled view, because the row
		 * layout depends on the current tab.
		 */
		private LayoutInflater layoutInflater;
		private List<User> list;
		/**
		 * Set by getCount and read by getItem and getView, which relies on the list asking for the
		 * count before building rows.
		 */
		private boolean isEmpty;

		public FriendsAdapter(List<User> users) {
			super(FindFriendsActivity.this, 0, users);
			list = users;
			layoutInflater = LayoutInflater.from(FindFriendsActivity.this);
		}

		@Override
		public int getCount() {
			// An empty list reports one row so a placeholder message can be shown; for example,
			// with no users the count is 1 and getItem(0) returns null.
			if (list.size() == 0) {
				isEmpty = true;
				return 1;
			} else {
				isEmpty = false;
				return list.size();
			}
		}

		@Override
		public User getItem(int position) {
			return isEmpty ? null : list.get(position);
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			if (isEmpty) {
				itemView = layoutInflater.inflate(
						R.layout.inflate_mine_friend_list_empty, null);
				TextView tvEmptyTip = (TextView) itemView
						.findViewById(R.id.tv_mine_friend_empty_tip);
				// The QR tab gets no message text, since its list is hidden.
				if (currentTabType == tabType.AddressBook) {
					tvEmptyTip.setText("通讯录暂无好友可添加");
				} else if (currentTabType == tabType.NearBy) {
					tvEmptyTip.setText("周围暂无泉友");
				} else if (currentTabType == tabType.GuessYouKnow) {
					tvEmptyTip.setText("暂无相关用户");
				}
			} else {
				imageLoaderOption(R.drawable.tem_imges_default, -1);
				if (currentTabType == tabType.AddressBook) {
					itemView = layoutInflater.inflate(
							R.layout.item_find_friend_user_in_phone, null);
					TextView userNickNameTextView = (TextView) itemView
							.findViewById(R.id.iv_user_nickname);
					TextView userPhoneTextView = (TextView) itemView
							.findViewById(R.id.tv_user_phone);
					Button btnButton = (Button) itemView
							.findViewById(R.id.btn_add_friend);
					final User user = getItem(position);
					// The tag joins position and user id, e.g. "3_57" for row 3 and user 57.
					btnButton.setTag(position + "_" + user.getU_id());
					if (user == null) {
						return itemView;
					}
					// 没有关系状态的联系人按未注册处理
					String atdState = user.getRelation() == null ? "-1" : user
							.getRelation();
					setAttentionButton(atdState, btnButton);

					String userNickNameString = "";
					// The account nickname is preferred; otherwise the contact's name is shown.
					if (user.getU_nickname() != null
							&& !user.getU_nickname().equals("")) {
						userNickNameString = user.getU_nickname();
					} else {
						userNickNameString = user.getName();
					}
					userNickNameTextView.setText(userNickNameString);
					final String phoneNumber = user.getPhone();
					userPhoneTextView.setText(phoneNumber);
					btnButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stored so the follow or unfollow response updates this row.
							currentPosition = position;
							// A null relation is treated as "-1": "0" follows, "1" or "2"
							// unfollows, and "-1" opens an SMS invite to the contact's number.
							String u_relation = "-1";
							if (user.getRelation() == null) {
								u_relation = "-1";
							} else {
								u_relation = user.getRelation();
							}
							NetUtil netUtil = new NetUtil(
									FindFriendsActivity.this);
							netUtil.setDelegate(FindFriendsActivity.this);
							Map<String, String> params = new HashMap<String, String>();
							params.put(
									"gqsession",
									URLEncoder.encode(UserUtil
											.getMySession(FindFriendsActivity.this)));
							params.put("to_u_id", user.getU_id());
							if (u_relation.equals("0")) {
								netUtil.setTag(Net_Tag.Tag_Add_Attention);
								netUtil.addAttention(params);
							} else if (u_relation.equals("1")
									|| u_relation.equals("2")) {
								netUtil.setTag(Net_Tag.Tag_Cancel_Attention);
								netUtil.cancelAttention(params);
							} else if (u_relation.equals("-1")) {
								TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
								// Without a ready SIM the invite tap does nothing.
								if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
									return;
								}
								// Opens the SMS composer with the contact number and the invite
								// text prefilled.
								Intent mIntent = new Intent(Intent.ACTION_VIEW);
								mIntent.putExtra("address", phoneNumber);
								mIntent.putExtra("sms_body",
										"Hi,我在用钱币圈,这里可以找到附近的钱币爱好者，还有圈子讨论，更惊讶的还可以一键查询评级币，快来加入吧.http://coin.example");
								mIntent.setType("vnd.android-dir/mms-sms");
								startActivity(mIntent);
							}
						}
					});
				} else if (currentTabType == tabType.NearBy) {
					itemView = layoutInflater.inflate(
							R.layout.item_find_friend_user_nearby_cell, null);
					ImageView avatar = (ImageView) itemView
							.findViewById(R.id.iv_avatar);
					TextView nicname = (TextView) itemView
							.findViewById(R.id.tv_nickname);
					ImageView genderIconImageView = (ImageView) itemView
							.findViewById(R.id.iv_gender_icon);
					TextView distance = (TextView) itemView
							.findViewById(R.id.tv_distance);
					TextView desc = (TextView) itemView
							.findViewById(R.id.tv_desc);
					final User user = getItem(position);
					Button button = (Button) itemView.findViewById(R.id.btn_chat_to_near_user);
					button.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent toChatIntent = new Intent(FindFriendsActivity.this, ChatActivity.class);
							// The whole User object goes to the chat screen as an extra.
							toChatIntent.putExtra("user", user);
							FindFriendsActivity.this.startActivity(toChatIntent);
						}
					});
					
					avatar.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent toOtherHomePageIntent = new Intent(FindFriendsActivity.this, OtherUserHomePageActivity.class);
							toOtherHomePageIntent.putExtra("u_id", user.getU_id());			
							FindFriendsActivity.this.startActivity(toOtherHomePageIntent);
						}
					});
					
					if (user == null) {
						return itemView;
					}
					String avatarUrl = user.getU_avatar() == null ? "" : user
							.getU_avatar();
					String nickname = user.getU_nickname() == null ? "" : user
							.getU_nickname();
					String gender = user.getU_gender() == null ? "" : user
							.getU_gender();
					String distanceValue = user.getU_distance() == null ? ""
							: user.getU_distance();
					String descValue = user.getU_desc() == null ? "" : user
							.getU_desc();
					imageLoader.displayImage(avatarUrl, avatar, options);
					nicname.setText(nickname);
					// Gender "1" shows the male icon and "0" the female icon; other values keep
					// the layout's default.
					if (gender.equals("1")) {
						genderIconImageView
								.setImageResource(R.drawable.mine_friend_male);
					} else if (gender.equals("0")) {
						genderIconImageView
								.setImageResource(R.drawable.mine_friend_female);
					}
					// Keeps one digit after the decimal point without rounding and appends km:
					// "3.4567" becomes "3.4km", "12" becomes "12km", and an empty value becomes
					// "km".
					if (distanceValue.indexOf(".") != -1) {
						distanceValue = distanceValue.substring(0,
								distanceValue.indexOf(".") + 2) + "km";
					} else {
						distanceValue = distanceValue + "km";
					}
					distance.setText(distanceValue);
					desc.setText(descValue);
				} else if (currentTabType == tabType.GuessYouKnow) {
					itemView = layoutInflater.inflate(
							R.layout.item_find_friend_guess_you_know, null);
					ImageView avartar = (ImageView) itemView
							.findViewById(R.id.iv_user_avatar);
					TextView nickName = (TextView) itemView
							.findViewById(R.id.tv_friend_name);
					TextView desc = (TextView) itemView
							.findViewById(R.id.tv_common_friend_num);
					ImageView genderImageView = (ImageView) itemView
							.findViewById(R.id.iv_find_friend_gender);
					Button attentionButton = (Button) itemView
							.findViewById(R.id.btn_attention);
					final User user = getItem(position);

					avartar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									FindFriendsActivity.this,
									OtherUserHomePageActivity.class);
							intent.putExtra("u_id", user.getU_id());
							FindFriendsActivity.this.startActivity(intent);
						}
					});

					if (user == null) {
						return itemView;
					}
					String avatarUrl = user.getU_avatar() == null ? "" : user
							.getU_avatar();
					String gender = user.getU_gender() == null ? "" : user
							.getU_gender();
					String nickNameStr = user.getU_nickname() == null ? ""
							: user.getU_nickname();
					String descStr = user.getU_relation_count() == null ? ""
							: user.getU_relation_count();

					imageLoader.displayImage(avatarUrl, avartar, options);
					nickName.setText(nickNameStr);
					// The count comes from u_relation_count and is inserted into the
					// common-friends text, empty if missing.
					desc.setText("共有" + descStr + "共同好友");
					if (gender.equals("1")) {
						genderImageView
								.setImageResource(R.drawable.mine_friend_male);
					} else if (gender.equals("0")) {
						genderImageView
								.setImageResource(R.drawable.mine_friend_female);
					}
					// Suggestion rows use u_relation, and their click handler has no "-1" branch,
					// so they can follow or unfollow but not invite.
					setAttentionButton(user.getU_relation(), attentionButton);
					attentionButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							currentPosition = position;
							String u_relation = user.getU_relation();
							NetUtil netUtil = new NetUtil(
									FindFriendsActivity.this);
							netUtil.setDelegate(FindFriendsActivity.this);
							Map<String, String> params = new HashMap<String, String>();
							params.put(
									"gqsession",
									URLEncoder.encode(UserUtil
											.getMySession(FindFriendsActivity.this)));
							params.put("to_u_id", user.getU_id());
							// Relation values other than "0", "1" or "2" send no request.
							if (u_relation.equals("0")) {
								netUtil.setTag(Net_Tag.Tag_Add_Attention);
								netUtil.addAttention(params);
							} else if (u_relation.equals("1")
									|| u_relation.equals("2")) {
								netUtil.setTag(Net_Tag.Tag_Cancel_Attention);
								netUtil.cancelAttention(params);
							}
						}
					});
				}
			}
			return itemView;
		}
	}

	/**
	 * 可点击tab类型枚举类
	 */
	private enum tabType {
		/**
		 * The constants are used only for comparison and in switches; getUser_2 has no case for
		 * BarCode.
		 */
		AddressBook, // 通讯录
		NearBy, // 周边
		GuessYouKnow, // 你可能认识的
		BarCode // 条形码
	}
}
