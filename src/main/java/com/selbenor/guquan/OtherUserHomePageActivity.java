/*
 * Shows another user's profile page. onCreate reads the target id and nickname from the intent,
 * shows a progress dialog and sends one detail request through NetUtil. Every response returns to
 * receiveSuccess or receiveFail, which routes it by the request's tag. The detail response fills
 * the header, the cover, the attention button and the shop block, and starts two AsyncTasks that
 * parse the same JSON again for the item strip and the three friend blocks. The fields user and
 * attentionStatus are filled by that response and then read and updated by the follow, forbid,
 * blacklist and remark actions in the settings dialog, so those actions rely on the detail load
 * having completed.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.bean.PersonalShop;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own NetReceiveDelegate, so every NetUtil created here reports to the same two
 * callbacks, and those callbacks tell requests apart only by the tag set before each call.
 */
public class OtherUserHomePageActivity extends BaseActivity implements NetReceiveDelegate {
	/**
	 * Guards getData against a second concurrent detail request. Set before the request and
	 * cleared by a detail success or by any failure.
	 */
	private boolean isLoading = false;
	private Button attentionButton;
	/**
	 * Target user id from the intent extras. It becomes "0" when extras exist but lack the key,
	 * and stays null when the intent has no extras at all.
	 */
	private String u_id;
	private String nickname;
	/**
	 * The five count fields are written by the background parsers and read on the main thread in
	 * onPostExecute and addItem. itemCount is written by both tasks from the same key, so their
	 * order does not change its value.
	 */
	private int attentionCount = 0;
	private int fansCount = 0;
	private int friendsCount = 0;
	private int threadCount = 0;
	private int itemCount = 0;
	private User user;
	private LinearLayout chatRelativeLayout;
	private RelativeLayout coverLayout;
	/**
	 * Relation code with the viewed user. "0" leads to an add request; "1" and "2" lead to a
	 * cancel request. It starts empty, so no branch matches until the detail response has set it.
	 */
	private String attentionStatus = "";
	/**
	 * Settings dialog. showDialog builds a new one each time, and hideDialog acts on the latest
	 * one.
	 */
	private AlertDialog dlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_home_page);
		initData();
		initView();
		// Message reads "Loading, please wait".
		showPrgressDialog(this, "正在加载,请稍候");
		getData();
	}

	private void initView() {
		initTitleHeight();
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
			
		LinearLayout mineItemsLayout = (LinearLayout) findViewById(R.id.ll_mine_items);
		mineItemsLayout.setOnClickListener(onClickListener);
		
		coverLayout = (RelativeLayout) findViewById(R.id.rl_user_cover);
		attentionButton = (Button) findViewById(R.id.btn_attention);
		
		chatRelativeLayout = (LinearLayout) findViewById(R.id.ll_chat);
		
		LinearLayout socialLayout = (LinearLayout) findViewById(R.id.ll_user_social);
		
		// Only when a session exists and the target id equals the logged-in user's own id, the
		// social row is hidden. This is the case of viewing your own page.
		if (!"".equals(UserUtil.getMySession(this)) && u_id != null && u_id.equals(UserUtil.getMyUserProfile(this).getU_id())) {
			socialLayout.setVisibility(View.GONE);
		}
	}

	private void initData() {
		Intent intent = getIntent();

		// With no extras, both u_id and nickname stay null, and the nickname is then sent as null
		// in the request parameters.
		if (intent.getExtras() != null) {
			u_id = intent.getExtras().getString("u_id");
			if (u_id == null) {
				u_id = "0";
			}

			nickname = intent.getExtras().getString("u_nickname");
			if (nickname == null) {
				nickname = "";
			}
		}
	}

	private void getData() {
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_MyDetail_INFO);
			netUtil.setDelegate(this);

			Map<String, String> params = new HashMap<String, String>();
			// The one-argument URLEncoder.encode is deprecated and uses the platform default
			// charset.
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("u_id", u_id);
			params.put("nickname", nickname);

			netUtil.myDetail(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_MyDetail_INFO) {
			parseUserInfoData(result);
			isLoading = false;
			dismissDialog();
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Attention || netUtil.getTag() == NetUtil.Net_Tag.Tag_Cancel_Attention) {
			parseAttention(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Cancel_Forbid_Status) {
			parseCancelForbideStatus(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Forbide_Status) {
			parseForbideStatus(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Cancel_Black) {
			parseCancelBlack(result);
		} else if (netUtil.getTag() == NetUtil. Net_Tag.Tag_Set_Black) {
			parseSetBlack(result);
		}
	}

	/**
	 * Updates the cached blacklist flag only on status 1, so the next showDialog shows the
	 * matching label. A malformed reply is printed and leaves the flag unchanged.
	 */
	private void parseCancelBlack(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				user.setU_black("0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseSetBlack(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				user.setU_black("1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On status 1 the new relation comes from data.u_relation and restyles the button. The
	 * server's info text is toasted in both outcomes. If "info" is missing, getString throws
	 * before any toast is shown.
	 */
	private void parseAttention(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if (status == 1) {
				attentionStatus = jsonObject.getJSONObject("data").getString("u_relation");
				setAttentionButtonStyle(attentionStatus, attentionButton);
				showToast(info);
			} else {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Status 1 clears the cached forbid flag, so the dialog next offers to mute this user again.
	 */
	private void parseCancelForbideStatus(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				user.setU_forbid_status("0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Status 1 sets the cached forbid flag, so the dialog next offers to accept this user's
	 * updates.
	 */
	private void parseForbideStatus(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				user.setU_forbid_status("1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		isLoading = false;
		dismissDialog();
	}

	/**
	 * Copies the profile fields into locals and writes them to the header. It runs on the main
	 * thread from parseUserInfoData, before the two background tasks start.
	 */
	private void setUserInfo(User user) {
		String avartarStr = "";
		if ("".equals(user.getU_avatar())) {
			avartarStr = "";
		} else {
			avartarStr = user.getU_avatar();
		}

		String nickNameStr = "";
		if ("".equals(user.getU_nickname())) {
			nickNameStr = "";
		} else {
			nickNameStr = user.getU_nickname();
		}

		String genderString = "";
		if ("".equals(user.getU_gender())) {
			genderString = "";
		} else {
			genderString = user.getU_gender();
		}

		String provinceString = "";
		if ("".equals(user.getU_province())) {
			provinceString = "";
		} else {
			provinceString = user.getU_province();
		}

		String cityString = "";
		if ("".equals(user.getU_city())) {
			cityString = "";
		} else {
			cityString = user.getU_city();
		}

		String signatureString = "";
		if ("".equals(user.getU_signature_note())) {
			signatureString = "";
		} else {
			signatureString = user.getU_signature_note();
		}

		TextView titleNameTextView = (TextView) findViewById(R.id.tv_user_name);
		titleNameTextView.setText(nickNameStr);

		// 封面设置
		setCover(user);

		ImageView avatar = (ImageView) findViewById(R.id.iv_user_avatar);
		imageLoaderOption(R.drawable.mine_user_avatar_default, -1);
		imageLoader.displayImage(avartarStr, avatar, options);

		TextView nickName = (TextView) findViewById(R.id.tv_nickname);
		nickName.setText(nickNameStr);

		Drawable drawable;
		// Gender "1" puts the male icon to the right of the nickname and "0" the female icon; any
		// other value leaves no icon. Both bounds use the minimum height, so the icon is square.
		if (genderString.equals("1")) {
			drawable = getResources().getDrawable(R.drawable.mine_friend_male);
			drawable.setBounds(0, 0, drawable.getMinimumHeight(), drawable.getMinimumHeight());
			nickName.setCompoundDrawables(null, null, drawable, null);
		} else if (genderString.equals("0")) {
			drawable = getResources().getDrawable(R.drawable.mine_friend_female);
			drawable.setBounds(0, 0, drawable.getMinimumHeight(), drawable.getMinimumHeight());
			nickName.setCompoundDrawables(null, null, drawable, null);
		}

		TextView provinceAndCity = (TextView) findViewById(R.id.tv_province_city);
		// Province and city are joined with an underscore. For example "A" and "B" give "A_B", and
		// an empty city gives "A_".
		provinceAndCity.setText(provinceString + "_" + cityString);

		TextView signature = (TextView) findViewById(R.id.tv_user_sign);
		signature.setText(signatureString);

		// The field is set before setAttentionButton because that method and its click listener
		// read attentionStatus rather than a parameter.
		attentionStatus = user.getU_relation();
		setAttentionButton(attentionButton);
	}

	/**
	 * A cover value that equals one of SetUserCoverActivity's built-in names uses the drawable at
	 * the same index in coverArray. Any other value is treated as a URL and downloaded. A null or
	 * empty cover falls back to the first built-in name.
	 */
	private void setCover(User user) {
		boolean isRecommendContain = false;
		String coverString = "";
		String[] coverNameStrings = SetUserCoverActivity.coverNameEnStrings;
		int[] coverDrawable = SetUserCoverActivity.coverArray;

		if (user.getU_cover() == null || "".equals(user.getU_cover())) {
			coverString = coverNameStrings[0];
		} else {
			coverString = user.getU_cover();
		}

		for (int i = 0; i < coverNameStrings.length; i++) {
			if (coverString.equals(coverNameStrings[i])) {
				coverLayout.setBackgroundResource(coverDrawable[i]);
				// The flag only records that some built-in name matched, which suppresses the
				// download below.
				if (!isRecommendContain) {
					isRecommendContain = true;
				}
			}
		}

		if (!isRecommendContain) {
			// Downloads the image off the main thread. On a malformed URL or an IO error the
			// drawable stays null, and onPostExecute then sets a null background.
			new AsyncTask<String, Integer, Drawable>() {
				@Override
				protected Drawable doInBackground(String... params) {
					Drawable drawable = null;
					try {
						URL url = new URL(params[0]);
						URLConnection urlConnection = url.openConnection();
						drawable = Drawable.createFromStream(urlConnection.getInputStream(), "background");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					return drawable;

				}

				@SuppressWarnings("deprecation")
				@Override
				protected void onPostExecute(Drawable result) {
					coverLayout.setBackgroundDrawable(result);
				}
			}.execute(coverString);
		}
	}

	/**
	 * Reads data.user.info and data.user.personalShop as raw JSON strings and converts them with
	 * Gson TypeTokens. Nothing further happens unless the user object parses, including the
	 * dismissal-independent item and relation views.
	 */
	private void parseUserInfoData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String userInfo = jsonObject.getJSONObject("data").getJSONObject("user").getString("info");
			String personalShop = jsonObject.getJSONObject("data").getJSONObject("user").getString("personalShop");
			Type shopType = new TypeToken<PersonalShop>(){}.getType();
			Type userType = new TypeToken<User>(){}.getType();
			user = JsonUtil.json2Any(userInfo, userType);
			if (user != null) {
				setUserInfo(user);
				// The settings button is wired, then hidden when the target is the logged-in user.
				// Unlike initView, this check does not first test for a session.
				Button setButton = (Button) findViewById(R.id.btn_set);
				setButton.setOnClickListener(onClickListener);
				if (u_id != null) {
					if (u_id.equals(UserUtil.getMyUserProfile(this).getU_id())) {
						setButton.setVisibility(View.GONE);
					}
				}
				// Both tasks get the full response string. Their completion order is not fixed,
				// but each one writes only its own views.
				parseUserItem(result);
				parseUserRelationInfo(result);
				PersonalShop personalShopEntity = JsonUtil.json2Any(personalShop, shopType);
				setUserShopInfo(personalShopEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * haveShop "0" hides the shop block and its title. Any other value shows them and fills the
	 * icon, name and address, with null fields shown as empty text.
	 */
	private void setUserShopInfo(PersonalShop personalShop) {
		String hasShopStr = personalShop.getHaveShop();
		RelativeLayout shopLayout = (RelativeLayout) findViewById(R.id.rl_user_shop);
		TextView shopTitleTextView = (TextView) findViewById(R.id.tv_his_shop);
		if (hasShopStr.equals("0")) {
			shopLayout.setVisibility(View.GONE);
			shopTitleTextView.setVisibility(View.GONE);
		} else {
			shopLayout.setVisibility(View.VISIBLE);
			shopTitleTextView.setVisibility(View.VISIBLE);
			ImageView shopImageView = (ImageView) findViewById(R.id.iv_shop_icon);
			TextView shopNameTextView = (TextView) findViewById(R.id.tv_shop_name);
			TextView shopAddressTextView = (TextView) findViewById(R.id.tv_shop_address);
			TextView distanceTextView = (TextView) findViewById(R.id.tv_distance);
			String logo = "";
			String shopName = "";
			String shopAddress = "";
			if (personalShop.getShop().getBe_icon() == null) {
				logo = "";
			} else {
				logo = personalShop.getShop().getBe_icon();
			}

			if (personalShop.getShop().getBe_title() == null) {
				shopName = "";
			} else {
				shopName = personalShop.getShop().getBe_title();
			}

			if (personalShop.getShop().getBe_address() == null) {
				shopAddress = "";
			} else {
				shopAddress = personalShop.getShop().getBe_address();
			}
			

			// A null distance falls back to "0", which is displayed as "0.00".
			String distanceStr = (personalShop.getShop().getBe_distance() == null) ? "0" : personalShop.getShop().getBe_distance();
			// The distance string is parsed as a decimal number and then shown with two decimals, so
			// "12" is displayed as "12.00".
			double distance = Double.valueOf(distanceStr);
			// String.format uses the default locale, so the decimal separator follows the device's
			// settings.
			String distanceString = String.format("%.2f", distance);
			distanceTextView.setText(distanceString);

			imageLoaderOption(R.drawable.default_icon, -1);
			imageLoader.displayImage(logo, shopImageView, options);
			shopNameTextView.setText(shopName);
			shopAddressTextView.setText(shopAddress);
		}
	}

	/**
	 * Parses data.user.items in the background. If a JSONException occurs before the list is
	 * copied, an empty list is returned and addItem shows the empty-state text.
	 */
	private void parseUserItem(String result) {
		new AsyncTask<String, Integer, List<Item>>() {

			@Override
			protected List<Item> doInBackground(String... params) {
				List<Item> itemsList = new ArrayList<Item>();

				try {
					JSONObject jsonObject = new JSONObject(params[0]);
					String userInfo = jsonObject.getJSONObject("data").getJSONObject("user").getString("items");
					Type userType = new TypeToken<List<Item>>(){}.getType();
					List<Item> list = JsonUtil.json2Any(userInfo, userType);
					if (list != null) {
						itemsList.addAll(list);
					}
					// Parsed after the list has been copied, so a bad count still leaves the
					// already parsed items in place.
					itemCount = Integer.valueOf(jsonObject.getJSONObject("data").getJSONObject("user").getString("itemCount"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return itemsList;
			}

			@Override
			protected void onPostExecute(List<Item> list) {
				addItem(list);
			}

		}.execute(result);

	}

	/**
	 * 设置用户关注的人
	 * @param result 
	 */
	private void parseUserRelationInfo(String result) {
		// Returns the lists in a fixed order — attention, fans, friends — because addUsers picks
		// each block by index. On a JSONException the result may hold no entries, and addUsers
		// then builds no blocks.
		new AsyncTask<String, Integer, List<List<User>>>() {
			@Override
			protected List<List<User>> doInBackground(String... params) {
				List<List<User>> list = new ArrayList<List<User>>();
				try {
					JSONObject jsonObject = new JSONObject(params[0]);
					String attentionInfo = jsonObject.getJSONObject("data").getJSONObject("user").getString("attentionUsers");
					String fansInfo = jsonObject.getJSONObject("data").getJSONObject("user").getString("fansUsers");
					String friendsInfo = jsonObject.getJSONObject("data").getJSONObject("user").getString("friends");
					// Counts are parsed before the lists, so a failure partway leaves the counts
					// that were already read in place.
					attentionCount = Integer.valueOf(jsonObject.getJSONObject("data").getJSONObject("user").getString("attentionCount"));
					fansCount = Integer.valueOf(jsonObject.getJSONObject("data").getJSONObject("user").getString("fansCount"));
					friendsCount = Integer.valueOf(jsonObject.getJSONObject("data").getJSONObject("user").getString("friendsCount"));
					String itemCountStr = jsonObject.getJSONObject("data").getJSONObject("user").getString("itemCount");
					itemCount = Integer.valueOf(itemCountStr);
					threadCount = Integer.valueOf(jsonObject.getJSONObject("data").getJSONObject("user").getString("threadCount"));
					Type userType = new TypeToken<List<User>>(){}.getType();
					List<User> attentionList = JsonUtil.json2Any(attentionInfo, userType);
					List<User> fansList = JsonUtil.json2Any(fansInfo, userType);
					List<User> friends = JsonUtil.json2Any(friendsInfo, userType);
					list.add(attentionList);
					list.add(fansList);
					list.add(friends);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<List<User>> list) {
				// addUsers runs first so its total label uses the same counts that are then
				// written to the header counters.
				addUsers(list);
				TextView fansCountTextView = (TextView) findViewById(R.id.tv_fans_count);
				fansCountTextView.setText(String.valueOf(fansCount));
				
				TextView attentionTextView = (TextView) findViewById(R.id.tv_attention_count);
				attentionTextView.setText(String.valueOf(attentionCount));
				
				TextView threadTextView = (TextView) findViewById(R.id.tv_thread_count);
				threadTextView.setText(String.valueOf(threadCount));
			}
		}.execute(result);
	}

	/**
	 * 添加藏品
	 * @param list
	 */
	private void addItem(List<Item> list) {
		// Gender defaults to "1" when the user or their gender is null. "1" selects the "his"
		// wording; every other value selects "her".
		String gender = "1";
		if (user == null) {
			gender = "1";
		} else if (user.getU_gender() == null) {
			gender = "1";
		} else {
			gender = user.getU_gender();
		}

		TextView itemTextView = (TextView) findViewById(R.id.tv_his_item_album);
		if (gender.equals("1")) {
			// For example, itemCount 12 gives "他的藏品秀(12)", meaning "his item showcase (12)".
			itemTextView.setText("他的藏品秀(" + itemCount + ")");
		} else {
			itemTextView.setText("她的藏品秀(" + itemCount + ")");
		}
		imageLoaderOption(R.drawable.tem_imges_default, -1);

		LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.ll_mine_items);
		// Cleared first so a repeated call replaces the strip rather than appending to it.
		itemsLayout.removeAllViews();

		if (!list.isEmpty()) {// 藏品列表不为空

			// Worked example with a width of 720, a spaceWidth of 40 and a leftMargin of 6:
			// remainWidth is 720-40-19=661 and imageLen is 720*142/720=142. Then 661/148=4 gives
			// numOfpic 4, and 661%148=69 spread over 4 gives 17, so each margin becomes 23.
			int screenWidth = AppUtil.getSreenWidth(this);
			int spaceWidth = AppUtil.dip2px(this, 20);
			int moreWidth = 19;
			int remainWidth = screenWidth - spaceWidth - moreWidth;
			int leftMargin = AppUtil.dip2px(this, 3);
			// The thumbnail side scales with the screen at 142/720 of its width.
			int imageLen = screenWidth * 142 / 720;
			int numOfpic = 5;

			if (remainWidth / (imageLen + leftMargin) > 5) {
				numOfpic = 5;
			} else {
				numOfpic = remainWidth / (imageLen + leftMargin);
			}

			int remainMargin = remainWidth % (imageLen + leftMargin) / numOfpic;
			leftMargin = leftMargin + remainMargin;

			int finalImageWidth = imageLen;
			int finalLeftMargin = leftMargin;

			// Always builds four slots. numOfpic only decides how the leftover width is spread.
			// Slots beyond the list load an empty URL, so they show the placeholder from options.
			for (int i = 0; i < 4; i++) {
				ImageView imageView = new ImageView(this);
				LayoutParams layoutParams = new LayoutParams(finalImageWidth, finalImageWidth);
				layoutParams.leftMargin = finalLeftMargin;
				imageView.setLayoutParams(layoutParams);
				if (i < list.size()) {
					Item item = list.get(i);
					String thumbUrl = item.getI_thumb() == null ? "" : item.getI_thumb();
					imageLoader.displayImage(thumbUrl, imageView, options);
					// The tag combines the slot index and the item id, for example
					// "bottomitem0_57".
					imageView.setTag("bottomitem" + i + "_" + item.getI_id());
				} else {
					imageLoader.displayImage("", imageView, options);
				}
				itemsLayout.addView(imageView);
			}

			ImageView imageViewMore = new ImageView(this);
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			// The "more" arrow uses a fixed 8-pixel margin, not the computed one.
			layoutParams.leftMargin = 8;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			imageViewMore.setLayoutParams(layoutParams);
			imageViewMore.setImageResource(R.drawable.home_article_foot_more);
			itemsLayout.addView(imageViewMore);
			itemsLayout.setOnClickListener(onClickListener);

		} else {// 藏品列表为空
			// The empty text reads "he has no items yet" or "she has no items yet".
			TextView textView = new TextView(this);
			if (gender.equals("1")) {
				textView.setText("他还没有藏品");
			} else {
				textView.setText("她还没有藏品");
			}

			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(layoutParams);
			itemsLayout.addView(textView);
		}

	}

	/**
	 * 添加用户头像
	 * @param list
	 */
	private void addUsers(List<List<User>> list) {
		// Same gender fallback as addItem. The chosen pronoun prefixes the block titles.
		String gender = "1";
		if (user == null) {
			gender = "1";
		} else if (user.getU_gender() == null) {
			gender = "1";
		} else {
			gender = user.getU_gender();
		}

		String genderString = "";
		if (gender.equals("1")) {
			genderString = "他";
		} else {
			genderString = "她";
		}

		TextView allFriendsCount = (TextView) findViewById(R.id.tv_his_friend);
		// The header shows the sum of the three counts. For example, 3 follows, 5 fans and 2
		// mutual give "(10)".
		allFriendsCount.setText(genderString + "的好友(" + (attentionCount + fansCount + friendsCount) + ")");

		imageLoaderOption(R.drawable.mine_user_avatar_default, -1);
		LinearLayout friendsLayout = (LinearLayout) findViewById(R.id.ll_my_friend);
		friendsLayout.removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		for (int i = 0; i < list.size(); i++) {
			// Each block is inflated fresh and given weight 1, so the built blocks share the row
			// equally. Blocks after the first get an 8-pixel left margin.
			View view = layoutInflater.inflate(R.layout.inflate_mine_no_friend, null);
			TextView userAlbumNameTextView = (TextView) view.findViewById(R.id.tv_user_album_name);
			RelativeLayout avatarArea = (RelativeLayout) view.findViewById(R.id.ll_user_avatars);
			avatarArea.setOnClickListener(onClickListener);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			switch (i) {
				case 0:// 关注
					addUserBlock(view, friendsLayout, genderString + "的关注(" + attentionCount + ")", userAlbumNameTextView, layoutParams);
					// Gives the avatar area a fixed id so the shared onClickListener switch can
					// route a tap to the matching list page.
					avatarArea.setId(R.id.login_after_attention_block);
					// Placeholder text is used when the count is zero or Gson returned null for
					// that list.
					if (attentionCount != 0 && list.get(i) != null) {
						fillImages(list.get(i), avatarArea);
					} else {
						addTextView(avatarArea);
					}
					break;
				case 1:// 粉丝
					layoutParams.leftMargin = 8;
					addUserBlock(view, friendsLayout, genderString + "的粉丝(" + fansCount + ")", userAlbumNameTextView, layoutParams);
					avatarArea.setId(R.id.login_after_fans_block);
					if (fansCount != 0 && list.get(i) != null) {
						fillImages(list.get(i), avatarArea);
					} else {
						addTextView(avatarArea);
					}
					break;
				case 2:// 互相关注
					layoutParams.leftMargin = 8;
					addUserBlock(view, friendsLayout, "互相关注" + "(" + friendsCount + ")", userAlbumNameTextView, layoutParams);
					avatarArea.setId(R.id.login_after_friends_block);
					if (friendsCount != 0 && list.get(i) != null) {
						fillImages(list.get(i), avatarArea);
					} else {
						addTextView(avatarArea);
					}
					break;
			}
		}

	}

	/**
	 * Lays four avatars in a 2x2 grid pinned to the corners of the area. Missing users load an
	 * empty URL and show the default avatar that addUsers configured in options.
	 */
	private void fillImages(List<User> list, RelativeLayout imagesArea) {
		imagesArea.removeAllViews();
		for (int i = 0; i < 4; i++) {

			ImageView imageView = new ImageView(this);

			int screenWidth = AppUtil.getSreenWidth(this);
			// Example with a screen width of 720 and dip2px returning 20: (720-20-16)/6-3 = 114-3
			// = 111 pixels wide. The height is half of dip2px(93).
			int imageWidth = (screenWidth - AppUtil.dip2px(this, 10) - 16) / 6 - 3;
			int imageHeight = AppUtil.dip2px(this, 93) / 2;

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);

			if (i == 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if (i == 1) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if (i == 2) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else if (i == 3) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}

			imageView.setLayoutParams(layoutParams);
			imagesArea.addView(imageView, layoutParams);
			if (list != null && i < list.size()) {
				imageLoader.displayImage(list.get(i).getU_avatar(), imageView, options);
			} else {
				imageLoader.displayImage("", imageView, options);
			}
		}
	}

	/**
	 * 当头像为零时，添加TextView
	 * @param areaLayout
	 */
	private void addTextView(RelativeLayout areaLayout) {
		TextView textView = new TextView(this);
		// The same "no follows yet" text is used for all three blocks, including fans and mutual.
		textView.setText("暂无关注");
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(getResources().getColor(R.color.color_nothing));
		areaLayout.addView(textView);
	}

	/**
	 * 添加一个块
	 * @param view
	 * @param friendsLayout
	 * @param blockname
	 * @param layoutParams
	 */
	private void addUserBlock(View view, LinearLayout friendsLayout, String blockname, TextView userAlbumNameTextView, ViewGroup.LayoutParams layoutParams) {
		// Sets the block's weighted params before adding it to the row, then writes its title.
		view.setLayoutParams(layoutParams);
		friendsLayout.addView(view);
		userAlbumNameTextView.setText(blockname);
	}

	/**
	 * 关注按钮
	 * @param attentionButton
	 */
	private void setAttentionButton(Button attentionButton) {
		// Parameters are built once with the target id. The listener reads attentionStatus at
		// click time, so after each response updates the field, the same button sends add or
		// cancel accordingly. The single NetUtil is reused, and its tag is set before each call.
		setAttentionButtonStyle(attentionStatus, attentionButton);
		final NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("to_u_id", user.getU_id());
		attentionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (attentionStatus.equals("0")) {
					netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Attention);
					netUtil.addAttention(params);
				} else if (attentionStatus.equals("1") || attentionStatus.equals("2")) {
					netUtil.setTag(NetUtil.Net_Tag.Tag_Cancel_Attention);
					netUtil.cancelAttention(params);
				}
			}
		});
	}

	private void setAttentionButtonStyle(String u_relation, Button attentionButton) {
		// Codes other than "0", "1" and "2" leave the button's current look unchanged.
		if (u_relation.equals("0")) {
			attentionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_friend_add_icon, 0, 0, 0);
			attentionButton.setTextColor(getResources().getColor(R.color.color_to_attention));
		} else if (u_relation.equals("1")) {
			attentionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_attention_other, 0, 0, 0);
			attentionButton.setTextColor(getResources().getColor(R.color.color_has_already_attention));
		} else if (u_relation.equals("2")) {
			attentionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_attention_each_other, 0, 0, 0);
			attentionButton.setTextColor(getResources().getColor(R.color.color_has_already_attention));
		}
	}

	/**
	 * 去聊天页面
	 * @param view
	 */
	public void toChat(View view) {
		// An empty session sends the user to login, passing this class as the screen to return to;
		// otherwise the cached user is passed to chat.
		if ("".equals(UserUtil.getMySession(this))) {
			Intent intent = new Intent(this, MineLoginActivity.class);
			intent.putExtra("toLoginActivity", OtherUserHomePageActivity.class);
			startActivity(intent);
		} else {
			Intent toChatIntent = new Intent(this, ChatActivity.class);
			toChatIntent.putExtra("user", user);
			startActivity(toChatIntent);
		}
	}

	/**
	 * 详细信息
	 * @param view
	 */
	public void detailInfo(View view) {
		Intent intent = new Intent(this, UserInfoActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("other", true);
		startActivity(intent);
	}

	/**
	 * 跳到关注页面
	 * @param view
	 */
	public void toAttention(View view) {
		Intent attentionIntent = new Intent(this, MyFriendsActivity.class);
		attentionIntent.putExtra("type", "attention");
		attentionIntent.putExtra("u_id", user.getU_id());
		startActivity(attentionIntent);
	}

	/**
	 * 跳到我的粉丝页面
	 * @param view
	 */
	public void toMyFans(View view) {
		Intent fansIntent = new Intent(this, MyFriendsActivity.class);
		fansIntent.putExtra("type", "fans");
		fansIntent.putExtra("u_id", user.getU_id());
		startActivity(fansIntent);
	}

	/**
	 * 跳到相互关注页面
	 * @param view
	 */
	private void toAttentionEachOther(View view) {
		// Private and reached only through the mutual block's click routing.
		Intent attentionEachOtherIntent = new Intent(this, MyFriendsActivity.class);
		attentionEachOtherIntent.putExtra("type", "friends");
		attentionEachOtherIntent.putExtra("u_id", user.getU_id());
		startActivity(attentionEachOtherIntent);
	}

	/**
	 * 跳到他发表的话题页面
	 * @param view
	 */
	public void toThread(View view) {
		Intent intent = new Intent(this, UserRelationThreadActivity.class);
		intent.putExtra("threadType", "user_owner");
		intent.putExtra("u_id", user.getU_id());
		startActivity(intent);
	}

	/**
	 * 到他参与过的话题页面
	 * @param view
	 */
	public void toThreadHeJoined(View view) {
		Intent intent = new Intent(this, UserRelationThreadActivity.class);
		intent.putExtra("threadType", "participate");
		intent.putExtra("u_id", user.getU_id());
		startActivity(intent);
	}

	/**
	 * 到用户加入的圈子页面
	 * @param view
	 */
	public void toUserJoinedForum(View view) {
		Intent tojoinedIntent = new Intent(this, UserJoinGroupActivity.class);
		tojoinedIntent.putExtra("u_id", user.getU_id());
		startActivity(tojoinedIntent);
	}

	/**
	 * Shared by page views and dialog buttons, and routed by view id. The ids given in addUsers
	 * and the dialog layout must match these cases.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_set:
					// Showing a dialog on a finishing activity is avoided here and again inside
					// showDialog.
					if (!isFinishing()) {
						showDialog();
					}
					break;
				case R.id.ll_mine_items:
					Intent toAlbumListIntent = new Intent(OtherUserHomePageActivity.this, AlbumListActivity.class);
					toAlbumListIntent.putExtra("u_id", user.getU_id());
					startActivity(toAlbumListIntent);
					break;
				case R.id.login_after_attention_block:
					toAttention(null);
					break;
				case R.id.login_after_fans_block:
					toMyFans(null);
					break;
				case R.id.login_after_friends_block:
					toAttentionEachOther(null);
					break;
				case R.id.btn_send_news:
					Intent toChatIntent = new Intent(OtherUserHomePageActivity.this, ChatActivity.class);
					toChatIntent.putExtra("user", user);
					startActivity(toChatIntent);
					hideDialog();
					break;
				// Same add or cancel choice as the header button. The reply goes through
				// parseAttention, which updates attentionStatus.
				case R.id.btn_cancel_attention:
					NetUtil netUtil = new NetUtil(OtherUserHomePageActivity.this);
					netUtil.setDelegate(OtherUserHomePageActivity.this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(OtherUserHomePageActivity.this)));
					params.put("to_u_id", user.getU_id());
					if (attentionStatus.equals("0")) {
						netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Attention);
						netUtil.addAttention(params);
					} else if (attentionStatus.equals("1") || attentionStatus.equals("2")) {
						netUtil.setTag(NetUtil.Net_Tag.Tag_Cancel_Attention);
						netUtil.cancelAttention(params);
					}
					hideDialog();
					break;
				case R.id.btn_remark:
					String ur_mark = user.getU_mark();
					Intent remarkIntent = new Intent(OtherUserHomePageActivity.this, RemarkFriendActivity.class);
					if (ur_mark != null) {
						remarkIntent.putExtra("u_mark", ur_mark);
					}
					remarkIntent.putExtra("u_id", user.getU_id());
					// Request code 100 is matched in onActivityResult to store the edited remark.
					startActivityForResult(remarkIntent, 100);
					hideDialog();
					break;
				case R.id.btn_reject_status:
					// The tag was set in showDialog from the forbid flag: "1" requests cancel, "0"
					// requests forbid, and a null tag sends nothing.
					String tag = (String) v.getTag();
					NetUtil forbideMessageNetUtil = new NetUtil(OtherUserHomePageActivity.this);
					forbideMessageNetUtil.setDelegate(OtherUserHomePageActivity.this);
					Map<String, String> fbParams = new HashMap<String, String>();
					fbParams.put("gqsession", URLEncoder.encode(UserUtil.getMySession(OtherUserHomePageActivity.this)));
					fbParams.put("to_u_id", user.getU_id());
					if ("1".equals(tag)) {
						forbideMessageNetUtil.setTag(NetUtil.Net_Tag.Tag_Cancel_Forbid_Status);
						forbideMessageNetUtil.cancelForbidStatus(fbParams);
					} else if ("0".equals(tag)) {
						forbideMessageNetUtil.setTag(NetUtil.Net_Tag.Tag_Forbide_Status);
						forbideMessageNetUtil.forbidStatus(fbParams);
					}
					hideDialog();
					break;
				case R.id.btn_add_to_black:
					NetUtil setBlackNetutil = new NetUtil(OtherUserHomePageActivity.this);
					setBlackNetutil.setDelegate(OtherUserHomePageActivity.this);
					Map<String, String> setBlackParams = new HashMap<String, String>();
					setBlackParams.put("gqsession", URLEncoder.encode(UserUtil.getMySession(OtherUserHomePageActivity.this)));
					setBlackParams.put("to_u_id", user.getU_id());
					String blackStatus = user.getU_black();
					// The blacklist flag picks the call directly from the cached user; any value
					// other than "1" or "0" sends nothing.
					if ("1".equals(blackStatus)) {
						setBlackNetutil.setTag(NetUtil.Net_Tag.Tag_Cancel_Black);
						setBlackNetutil.cancelBlack(setBlackParams);
					} else if ("0".equals(blackStatus)) {
						setBlackNetutil.setTag(NetUtil.Net_Tag.Tag_Set_Black);
						setBlackNetutil.setBlack(setBlackParams);
					}
					hideDialog();
					break;
				case R.id.btn_cencel:
					hideDialog();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Creates a new dialog each time, then replaces its window content with the custom layout
	 * after show(), once the window has been set up.
	 */
	private void showDialog() {
		dlg = new AlertDialog.Builder(this).create();
		if (!isFinishing()) {
			dlg.show();
		}
		Window window = dlg.getWindow();
		window.setContentView(R.layout.inflate_other_home_page_alert);
		Button chatButton = (Button) window.findViewById(R.id.btn_send_news);
		chatButton.setOnClickListener(onClickListener);

		Button cancelAttention = (Button) window.findViewById(R.id.btn_cancel_attention);
		// Status "0" labels the button "add follow" and "1" labels it "cancel follow"; other codes
		// keep the layout's text.
		if (attentionStatus.equals("0")) {
			cancelAttention.setText("添加关注");
		} else if (attentionStatus.equals("1")) {
			cancelAttention.setText("取消关注");
		}
		cancelAttention.setOnClickListener(onClickListener);

		Button remarkButton = (Button) window.findViewById(R.id.btn_remark);
		remarkButton.setOnClickListener(onClickListener);

		Button rejectStatusButton = (Button) window.findViewById(R.id.btn_reject_status);
		rejectStatusButton.setOnClickListener(onClickListener);

		String forbideStatus = user.getU_forbid_status();
		// Forbid "0" labels the button "mute his updates" with tag "0", and "1" labels it "accept
		// his updates" with tag "1".
		if ("0".equals(forbideStatus)) {
			rejectStatusButton.setText("屏蔽他的动态");
			rejectStatusButton.setTag("0");
		} else if ("1".equals(forbideStatus)) {
			rejectStatusButton.setText("接受他的动态");
			rejectStatusButton.setTag("1");
		}

		Button addToBlackButton = (Button) window.findViewById(R.id.btn_add_to_black);
		addToBlackButton.setOnClickListener(onClickListener);

		String blackStatus = user.getU_black();
		// Like the forbid check above, this uses a null-safe comparison.
		if ("1".equals(blackStatus)) {
			addToBlackButton.setText("取消黑名单");
		} else if ("0".equals(blackStatus)) {
			addToBlackButton.setText("加入黑名单");
		}

		Button cancelButton = (Button) window.findViewById(R.id.btn_cencel);
		cancelButton.setOnClickListener(onClickListener);
	}

	/**
	 * Only hides the current dialog; the next showDialog builds another one.
	 */
	private void hideDialog() {
		dlg.hide();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			String u_mark = data.getExtras().getString("u_mark");
			user.setU_mark(u_mark);
		}
	}

	/**
	 * 前往他的朋友圈页面
	 * @param view
	 */
	public void tohisFriendCircle(View view) {
		// Uses the intent's u_id rather than the parsed user, so this works before the detail
		// response arrives.
		Intent intent = new Intent(this, FriendCircleActivity.class);
		intent.putExtra("hisCircle", true);
		intent.putExtra("u_id", u_id);
		intent.putExtra("attentionStatus", attentionStatus);
		startActivity(intent);
	}

}
