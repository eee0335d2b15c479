/*
 * Shows one shop's detail page: onCreate reads the shop id and coordinates from the launching
 * Intent and builds the views. It then requests the shop detail and, when a session string is
 * stored, whether the shop is a favorite. Every request goes through a NetUtil whose tag is set
 * before sending, and receiveSuccess routes each reply by that tag to a parser that updates the
 * views. Parsed items and comments are copied into two lists that the grid and list adapters read
 * directly, so those lists are only changed in place. The favorite button's selected state holds
 * the current favorite status and decides whether a tap adds or removes it.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.BusinessEntityComment;
import com.selbenor.guquan.bean.BusinessEntityDetail;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.bean.ShopDetail;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.MyGridView;
import com.selbenor.guquan.widget.MyListView;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshScrollView;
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
 * 商户详情
 */
public class ShopDetailActivity extends BaseActivity implements NetReceiveDelegate {

	/**
	 * Guards getData against a second detail request; every success or failure callback clears it,
	 * whichever request the reply belongs to.
	 */
	private boolean isLoading = false;

	private MyListView myListView; // 咨询列表
	private MyGridView itemGridView; // 商品展示列表
	private PullToRefreshScrollView pullToRefreshScrollView;

	private Button favoriteButton; // 收藏
	private EditText commentInputEditText;

	private String be_id;
	private String latitude;
	private String longitude;

	/**
	 * The same list object that itemAdapter and the grid click listener read; it is only cleared
	 * and refilled, never replaced, so the adapter keeps showing the current items.
	 */
	private List<Item> shopItems; // 商品数据源
	private ItemAdapter itemAdapter; // 适配器

	/**
	 * Shared with commentAdapter in the same way; its size also drives the comment count label.
	 */
	private List<BusinessEntityComment> businessEntityComments; // 店铺交流数据源
	private CommentAdapter commentAdapter;

	/**
	 * Stays null until a detail reply with status 1 is parsed; businessMap checks for that before
	 * copying location fields.
	 */
	private ShopDetail shopDetail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);

		initData();
		initView();

		showPrgressDialog(this, "正在获取详情,请稍候");
		getData();

		// The favorite status is only requested when a session string is stored; otherwise the
		// button keeps whatever state the layout gives it.
		if (!"".equals(UserUtil.getMySession(this))) {
			isShopFavorite();
		}

	}

	private void initData() {
		shopItems = new ArrayList<Item>();
		businessEntityComments = new ArrayList<BusinessEntityComment>();
		itemAdapter = new ItemAdapter(shopItems);
		commentAdapter = new CommentAdapter(businessEntityComments);
		// Requires the Intent to carry an extras bundle; a missing key becomes an empty string, so
		// none of the three request parameters is null.
		be_id = getIntent().getExtras().getString("be_id") == null ? "" : getIntent().getExtras().getString("be_id");
		latitude = getIntent().getExtras().getString("latitude") == null ? "" : getIntent().getExtras().getString("latitude");
		longitude = getIntent().getExtras().getString("longitude") == null ? "" : getIntent().getExtras().getString("longitude");
	}

	private void initView() {
		imageLoaderOption(R.drawable.default_icon, -1);

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_shop_content);
		ScrollView scrollView = pullToRefreshScrollView.getRefreshableView();
		scrollView.setFillViewport(true);
		// The shop content is inflated and added inside the refreshable ScrollView; findViewById
		// only reaches views attached to the activity's tree, so the lookups below come after
		// addView.
		View view = LayoutInflater.from(this).inflate(R.layout.include_shop_detail_content, null);
		scrollView.addView(view);

		itemGridView = (MyGridView) findViewById(R.id.gv_item_show);
		itemGridView.setAdapter(itemAdapter);
		itemGridView.setOnItemClickListener(onItemItemClickListener);

		myListView = (MyListView) findViewById(R.id.lv_questions);
		myListView.setAdapter(commentAdapter);

		favoriteButton = (Button) findViewById(R.id.btn_favorite);

		commentInputEditText = (EditText) findViewById(R.id.et_quesion_input);

	}

	private AdapterView.OnItemClickListener onItemItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads from the activity list, the same one the grid adapter shows, so the position
			// maps straight to the tapped cell.
			Item item = shopItems.get(position);
			if (item != null) {
				Intent intent = new Intent(ShopDetailActivity.this, CommodityDetailActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
			}
		}
	};

	/**
	 * 获取商户详情
	 */
	private void getData() {
		// A call made while isLoading is true is dropped, not queued.
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Shop_Detail);
			netUtil.setDelegate(this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("be_id", be_id);
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			// The reply comes back through receiveSuccess with Tag_Get_Shop_Detail and is handled
			// by setViewLayout.
			netUtil.getShopDetail(params);

		}
	}

	/**
	 * 获取商户是否被收藏
	 */
	private void isShopFavorite() {
		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Is_Shop_Favorite);
		netUtil.setDelegate(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("be_id", be_id);
		// The session is URL-encoded before it goes into the map; every request here that sends
		// gqsession does the same.
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		netUtil.isShopFavorite(params);

	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// Every request made in this activity is a NetUtil with this activity as delegate, so the
		// cast holds; the tag set before sending picks the parser.
		NetUtil netUtil = (NetUtil) delegate;

		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_Shop_Detail) {
			setViewLayout(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Shop_Comment) {
			parseAddComment(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Is_Shop_Favorite) {
			parseIsShopFavorite(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Shop) {
			parseFavoriteShop(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Shop_Cancel_Favorite) {
			parseCancelFavorite(result);
		}

		// Runs after whichever parser ran, and also for tags not listed, so the refresh spinner
		// and progress dialog end for each reply.
		isLoading = false;
		pullToRefreshScrollView.onRefreshComplete();
		dismissDialog();

	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// A failed request leaves the views and favorite state unchanged and only ends the loading
		// indicators.
		isLoading = false;
		pullToRefreshScrollView.onRefreshComplete();
		dismissDialog();
	}

	/**
	 * 解析用户评论
	 * 
	 * @param result
	 */
	private void parseAddComment(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Status 1 means the comment was stored; the whole detail is fetched again so the new
			// comment appears through fillViewWithInfo, and the input is cleared. Any other status
			// shows the server's info text.
			if (status == 1) {
				showToast("咨询添加成功");
				getData();

				commentInputEditText.setText("");
			} else {
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取商户是否被收藏
	 * 
	 * @param result
	 */
	private void parseIsShopFavorite(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Any status other than 1 shows the shop as not a favorite.
			if (status == 1) {
				favoriteButton.setSelected(true);
			} else {
				favoriteButton.setSelected(false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析收藏商户
	 */
	private void parseFavoriteShop(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// The button state changes only on status 1, here and in parseCancelFavorite, so after
			// a rejected request the next tap repeats the same action.
			if (status == 1) {
				favoriteButton.setSelected(true);
				showToast("收藏成功");
			} else {
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消收藏
	 * @param result
	 */
	private void parseCancelFavorite(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				favoriteButton.setSelected(false);
				showToast("取消成功");
			} else {
				String info = jsonObject.getString("info");
				showToast(info);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 解析商户信息
	 * 
	 * @param result
	 */
	private void setViewLayout(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");

			// Only status 1 is handled; any other status, or a reply whose data object cannot be
			// read, leaves the page and shopDetail as they were.
			if (status == 1) {
				// The anonymous TypeToken subclass captures ShopDetail as the target type passed
				// to JsonUtil.json2Any.
				Type type = new TypeToken<ShopDetail>() {
				}.getType();

				String shopDetailString = jsonObject.getJSONObject("data").toString();
				shopDetail = (ShopDetail) JsonUtil.json2Any(shopDetailString, type);

				fillViewWithInfo(shopDetail);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 刷新布局
	 * 
	 * @param shopDetail
	 */
	private void fillViewWithInfo(ShopDetail shopDetail) {

		RelativeLayout noticeLayout = (RelativeLayout) findViewById(R.id.rl_shop_notice);

		ImageView shopIocnImageView = (ImageView) findViewById(R.id.iv_shop_icon);
		imageLoaderOption(R.drawable.default_icon, -1);
		imageLoader.displayImage(shopDetail.getBe_icon() == null ? "" : shopDetail.getBe_icon(), shopIocnImageView, options);

		TextView shopNameTextView = (TextView) findViewById(R.id.tv_shop_name);
		shopNameTextView.setText(shopDetail.getBe_title() == null ? "" : shopDetail.getBe_title());
		TextView itemCountTextView = (TextView) findViewById(R.id.tv_item_count);
		itemCountTextView.setText(shopDetail.getBe_itemcount() == null ? "" : shopDetail.getBe_itemcount());

		TextView addressTextView = (TextView) findViewById(R.id.tv_address);
		addressTextView.setText(shopDetail.getBe_address() == null ? "" : shopDetail.getBe_address());
		TextView distanceTextView = (TextView) findViewById(R.id.tv_add_distance);
		String tempDistance = shopDetail.getBe_distance() == null ? "" : shopDetail.getBe_distance();
		// A null or empty distance is shown as blank; any other value must parse as a number.
		// For example "1.234" is shown as "1.23km", with the decimal
		// mark taken from the default locale.
		if (!TextUtils.isEmpty(tempDistance)) {
			tempDistance = String.format("%.2f", Double.valueOf(tempDistance));
			distanceTextView.setText(tempDistance + "km");
		} else {
			distanceTextView.setText("");
		}

		TextView phoneTextView = (TextView) findViewById(R.id.tv_phone);
		phoneTextView.setText(shopDetail.getBe_phone() == null ? "" : shopDetail.getBe_phone());

		TextView annouceTextView = (TextView) findViewById(R.id.tv_notice_content);
		annouceTextView.setText(shopDetail.getBe_announce() == null ? "" : shopDetail.getBe_announce());
		// The notice row is hidden when the announcement is null or empty; no line here sets it
		// visible.
		if (shopDetail.getBe_announce() == null || "".equals(shopDetail.getBe_announce())) {
			noticeLayout.setVisibility(View.GONE);
		}

		TextView commenTextViewCount = (TextView) findViewById(R.id.tv_comment_count);

		List<Item> tempItems = shopDetail.getBe_items();
		RelativeLayout itemShowLayout = (RelativeLayout) findViewById(R.id.rl_items);
		// A null item list hides the whole item section, while a non-null but empty list keeps it
		// visible with an empty grid.
		if (tempItems != null) {
			shopItems.clear();
			shopItems.addAll(tempItems);
			itemAdapter.notifyDataSetChanged();
			itemShowLayout.setVisibility(View.VISIBLE);
		} else {
			itemShowLayout.setVisibility(View.GONE);
		}

		List<BusinessEntityComment> tempBusinessEntityComments = shopDetail.getBe_comments();
		// When the reply has no comment list, the previous comments stay and the count below still
		// includes them.
		if (tempBusinessEntityComments != null) {
			businessEntityComments.clear();
			businessEntityComments.addAll(tempBusinessEntityComments);
			commentAdapter.notifyDataSetChanged();
		}
		// The label counts the list after the update, so three comments give "店铺交流(3)".
		commenTextViewCount.setText("店铺交流(" + businessEntityComments.size() + ")");
	}

	/**
	 * 跳转到商铺内商品列表
	 * 
	 * @param view
	 */
	public void toInnerItemShow(View view) {
		Intent intent = new Intent(ShopDetailActivity.this, InnerShopItemActivity.class);
		// Only the shop id is passed on.
		intent.putExtra("be_id", be_id);
		startActivity(intent);
	}

	/**
	 * 提交评论
	 * 
	 * @param view
	 */
	public void addComment(View view) {
		String string = commentInputEditText.getText().toString();
		// Empty input sends nothing; the reply is handled by parseAddComment. isLoading is not set
		// here, so this can run while a detail request is pending.
		if (!TextUtils.isEmpty(string)) {

			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Shop_Comment);
			netUtil.setDelegate(this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("be_id", be_id);
			params.put("content", string);

			netUtil.addShopComment(params);

		}
	}

	/**
	 * 收藏或取消收藏店铺
	 * 
	 * @param view
	 */
	public void favoriteHandle(View view) {
		// The button's selected state decides the action: unselected sends a favorite request,
		// selected sends a cancel request.
		if (!favoriteButton.isSelected()) {
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Favorite_Shop);

			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("be_id", be_id);
			netUtil.favoriteShop(params);
		} else {
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Shop_Cancel_Favorite);

			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			// The cancel call wraps the shop id in a one-entry map under the key "aaa", converts
			// it to JSON, and sends the URL-encoded JSON text as be_ids.
			Map<String, String> deleteMap = new HashMap<String, String>();
			deleteMap.put("aaa", be_id);
			params.put("be_ids", URLEncoder.encode(JsonUtil.toJson(deleteMap)));
			netUtil.shopCancelFavorite(params);
		}

	}

	/**
	 * 店铺定位
	 * 
	 * @param view
	 */
	public void businessMap(View view) {
		Intent intent = new Intent(ShopDetailActivity.this, BusinessEntityMapActivity.class);
		BusinessEntityDetail businessEntityDetail = new BusinessEntityDetail();
		// Before the detail has loaded, an empty BusinessEntityDetail is still passed to the map
		// screen.
		if (shopDetail != null) {
			businessEntityDetail.setBe_address(shopDetail.getBe_address());
			businessEntityDetail.setBe_title(shopDetail.getBe_title());
			businessEntityDetail.setBe_latitude(shopDetail.getBe_latitude());
			businessEntityDetail.setBe_longtitute(shopDetail.getBe_longtitute());
		}
		intent.putExtra("businessEntity", businessEntityDetail);
		startActivity(intent);
	}

	/**
	 * 商品展示适配器
	 * 
	 */
	private class ItemAdapter extends BaseAdapter {

		/**
		 * Holds the activity's shopItems list itself, not a copy.
		 */
		private List<Item> shopItems;
		private LayoutInflater layoutInflater;

		public ItemAdapter(List<Item> shopItems) {
			this.shopItems = shopItems;
			this.layoutInflater = LayoutInflater.from(ShopDetailActivity.this);
		}

		@Override
		public int getCount() {
			return shopItems.size();
		}

		@Override
		public Object getItem(int position) {
			return shopItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled cell keeps its ViewHolder in its tag, so the three child lookups happen
			// only when a cell is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_shopdetail_gv_cell, null);
				viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.iv_item_icon);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.tv_item_name);
				viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Item shopItem = (Item) getItem(position);
			if (shopItem != null) {
				// Null fields show as blank, and the price gets a "￥ " prefix, so price "9.90"
				// shows "￥ 9.90".
				String imgString = shopItem.getI_thumb() == null ? "" : shopItem.getI_thumb();
				String nameString = shopItem.getI_title() == null ? "" : shopItem.getI_title();
				String priceString = shopItem.getI_price() == null ? "" : shopItem.getI_price();

				imageLoader.displayImage(imgString, viewHolder.iconImageView, options);
				viewHolder.nameTextView.setText(nameString);
				viewHolder.priceTextView.setText("￥ " + priceString);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView iconImageView;
			TextView nameTextView;
			TextView priceTextView;
		}

	}

	/**
	 * 交流列表适配器
	 * 
	 */
	private class CommentAdapter extends BaseAdapter {
		/**
		 * Like ItemAdapter's list, this holds businessEntityComments itself.
		 */
		private List<BusinessEntityComment> shopQuestions;
		private LayoutInflater layoutInflater;

		public CommentAdapter(List<BusinessEntityComment> shopQuestions) {
			this.shopQuestions = shopQuestions;
			this.layoutInflater = LayoutInflater.from(ShopDetailActivity.this);
		}

		@Override
		public int getCount() {
			return shopQuestions.size();
		}

		@Override
		public Object getItem(int position) {
			return shopQuestions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_shopdetail_lv_cell, null);

				viewHolder.userAvatarImageView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
				viewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.tv_user_name);
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.contenTextView = (TextView) convertView.findViewById(R.id.tv_question_content);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			BusinessEntityComment shopQuestion = shopQuestions.get(position);

			if (shopQuestion != null) {
				String avatarString = shopQuestion.getU_avatar() == null ? "" : shopQuestion.getU_avatar();
				String nameString = shopQuestion.getU_nickname() == null ? "" : shopQuestion.getU_nickname();
				String timeString = shopQuestion.getBec_create_time() == null ? "" : shopQuestion.getBec_create_time();
				String contentTextString = shopQuestion.getBec_content() == null ? "" : shopQuestion.getBec_content();

				// The create time must be a numeric string; it is read as milliseconds since the
				// epoch for Date and then formatted by TimeConverter.
				Long time = Long.valueOf(timeString);
				Date date = new Date(time);
				String showTime = TimeConverter.getshortFormationTime(date);

				imageLoader.displayImage(avatarString, viewHolder.userAvatarImageView, options);
				viewHolder.userNameTextView.setText(nameString);
				viewHolder.timeTextView.setText(showTime);
				viewHolder.contenTextView.setText(contentTextString);

			}

			return convertView;
		}

		private class ViewHolder {

			ImageView userAvatarImageView;
			TextView userNameTextView;
			TextView timeTextView;
			TextView contenTextView;
		}
	}

}
