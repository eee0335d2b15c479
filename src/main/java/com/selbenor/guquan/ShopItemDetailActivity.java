/*
 * Shows one item passed in the "item" extra (thumbnail, price, title twice, description and a
 * semicolon-separated image list) and lets the user favorite, unfavorite or share it. After the
 * views are built, onCreate asks the server whether the item is already a favorite; the favorite
 * button's selected state mirrors the answer. A tap sends a favorite or delete request based on
 * that state, and receiveSuccess routes each response to a parser by its NetUtil tag. handleCode
 * remembers the last successful favorite (1) or removal (2) and, when the page was opened with
 * isFromFragment, is returned with the position on back.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.ShareToStatusUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.fragement.ShowItemBigImageFragment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的详情页
 */
public class ShopItemDetailActivity extends BaseActivity implements NetReceiveDelegate {
	private LinearLayout itemLayout;
	private Item shopItem;
	/**
	 * Checked only by isItemFavorite; handleFavorite ignores it, though every response clears it.
	 */
	private boolean isLoading = false;
	private boolean isFromFragment = false;
	private int position = 0;
	/**
	 * 0 means no change; parseFavoriteItem sets 1 and parseDeleteFavorite sets 2, the later
	 * success winning.
	 */
	private int handleCode = 0;
	private Button favoriteButton;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_favorite: {
				handleFavorite(null);
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_item_detail);
		initData();
		initView();
		// Runs after initView because the response handler sets favoriteButton's selected state.
		isItemFavorite();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, shopItem, isFromFragment and position keep their defaults.
		if (bundle != null) {
			shopItem = (Item) bundle.getSerializable("item");
			isFromFragment = bundle.getBoolean("isFromFragment", false);
			position = bundle.getInt("position", 0);
		}
	}

	private void initView() {
		// 显示主图
		ImageView mainPictureImageView = (ImageView) findViewById(R.id.iv_main_pic);
		String mainPictureUrl = shopItem.getI_thumb() == null ? "" : shopItem.getI_thumb();
		// Sets options, with R.drawable.default_icon, before displayImage reads them.
		imageLoaderOption(R.drawable.default_icon, -1);
		imageLoader.displayImage(mainPictureUrl, mainPictureImageView, options);
		// 显示价格
		TextView priceTextView = (TextView) findViewById(R.id.tv_price);
		priceTextView.setText(shopItem.getI_price() == null ? "" : shopItem.getI_price());
		// 显示标题
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		TextView titleAginTextView = (TextView) findViewById(R.id.tv_item_title_agin);
		String title = shopItem.getI_title() == null ? "" : shopItem.getI_title();
		titleTextView.setText(title);
		titleAginTextView.setText(title);
		// 描述
		TextView descTextView = (TextView) findViewById(R.id.tv_desc);
		descTextView.setText(shopItem.getI_desc() == null ? "" : shopItem.getI_desc());
		// 图片
		itemLayout = (LinearLayout) findViewById(R.id.ll_photo_show);
		fillPhotoes();

		favoriteButton = (Button) findViewById(R.id.btn_favorite);
		favoriteButton.setOnClickListener(onClickListener);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// One delegate serves three request types, so the tag set before each request picks the
		// parser.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Is_Item_Favorite) {
			parseIsItemFavorite(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Item) {
			parseFavoriteItem(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Favorite_Item) {
			parseDeleteFavorite(result);
		}

		// Cleared for any tag, including favorite and delete responses that never set it.
		isLoading = false;
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		isLoading = false;
	}

	private void parseIsItemFavorite(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Status 1 means favorited; any other status unselects the button.
			if (status == 1) {
				favoriteButton.setSelected(true);
			} else {
				favoriteButton.setSelected(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseFavoriteItem(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// On failure the button is unselected before "info" is read; if "info" is absent,
			// getString throws and the toast is skipped.
			if (status == 1) {
				favoriteButton.setSelected(true);
				handleCode = 1;
				showToast("收藏成功");
			} else {
				favoriteButton.setSelected(false);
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
			// Mirrors parseFavoriteItem: success unselects and sets handleCode 2, failure
			// reselects and shows "info".
			if (status == 1) {
				favoriteButton.setSelected(false);
				handleCode = 2;
				showToast("取消成功");
			} else {
				favoriteButton.setSelected(true);
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fillPhotoes() {
		// Cleared first so a repeat call does not add the images twice.
		itemLayout.removeAllViews();
		String imagePathsStr = shopItem.getI_images() == null ? "" : shopItem.getI_images();
		// 加载图片的缩略图
		imageLoaderOption(R.drawable.default_icon, -1);
		if (!"".equals(imagePathsStr)) {
			// Example: "a.jpg;b.jpg" yields two ImageViews; split drops trailing empty strings, so
			// "a.jpg;" yields one.
			String [] imagePaths = imagePathsStr.split(";");
			for (int i = 0; i < imagePaths.length; i++) {
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(layoutParams);
				// 设置图片之间距离
				int dis = AppUtil.dip2px(ShopItemDetailActivity.this, 20.0F);
				// The params object was already attached to the view, so setting topMargin
				// afterwards still spaces each image 20 dp, converted to pixels by AppUtil.dip2px.
				layoutParams.topMargin = dis;
				itemLayout.addView(imageView);
				// 设置图片属性
				imageLoader.displayImage(imagePaths[i], imageView, options);
			}
		}
	}

	// 是否已经收藏变微博
	private void isItemFavorite() {
		// If a request is outstanding nothing is sent and the button keeps its current state.
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Is_Item_Favorite);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("i_id", shopItem.getI_id());
			netUtil.isItemFavorite(params);
		}
	}

	// 收藏变微博
	public void handleFavorite(View view) {
		// The button's selected state decides the request; it changes only when the response is
		// parsed.
		if (!favoriteButton.isSelected()) {
			// 收藏变微博
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Favorite_Item);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("i_id", shopItem.getI_id());
			netUtil.favoriteItem(params);
		} else {
			// 取消收藏变微博
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Favorite_Item);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("i_id", shopItem.getI_id());
			netUtil.deleteFavoriteItem(params);
		}
	}

	// 分享商品
	public void shareCommodity(View view) {
		// 分享商品状态微博
		ShareToStatusUtil util = new ShareToStatusUtil(this);
		util.setIconUrl(shopItem.getI_thumb());
		util.setOuterId(shopItem.getI_id());
		util.setTitleStr(shopItem.getI_title());
		util.setType(3);
		util.showShareDialog();
	}

	@Override
	public void back(View view) {
		// Opened from the fragment, it returns RESULT_OK with handleCode and the received position
		// and finishes; only these extras reach the caller, not the fragment class named in the
		// intent.
		if (isFromFragment) {
			Intent intent = new Intent(this, ShowItemBigImageFragment.class);
			intent.putExtra("handleCode", handleCode);
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Otherwise BaseActivity.back handles the press.
			super.back(view);
		}
	}
}
