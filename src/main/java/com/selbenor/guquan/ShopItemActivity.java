/*
 * Shows a shop's goods by category: onCreate reads be_id and requests the shop's custom
 * categories. parseData hands them to the category fragment and starts the item list fragment on
 * category "0". Category taps reach loadData, and the category fragment can ask for a fresh
 * category load through resumeCategory; both use the same be_id. The manage screen is opened with
 * request code 110, and a RESULT_OK return reloads the list for its current category.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.bean.ShopItemCategory;
import com.selbenor.guquan.fragement.ItemCategroyFragment;
import com.selbenor.guquan.fragement.ItemListFragment;
import com.selbenor.guquan.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺展示
 */
public class ShopItemActivity extends BaseActivity implements NetReceiveDelegate, ItemCategroyFragment.CategoryClickCallBack {

	/**
	 * Set while a category request is pending; getData skips calls made during that time, and
	 * either callback clears it.
	 */
	private boolean isLoading = false;
	private List<ShopItemCategory> categories;

	private String be_id;

	private ItemListFragment itemListFragment;
	private ItemCategroyFragment categoryFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine__shopitem);

		initData();
		initView();

		showPrgressDialog(this, "获取中,请稍候...");
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 获取商品分类
	 */
	private void getData() {
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Item_Category);
			netUtil.setDelegate(this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("be_id", be_id);
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			netUtil.getItemCategory(params);
		}
	}

	private void initData() {
		categories = new ArrayList<ShopItemCategory>();
		// A missing key leaves be_id null, since no default is applied here.
		be_id = getIntent().getExtras().getString("be_id");

	}

	private void initView() {

	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;

		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_Item_Category) {
			parseData(result);
		}

		isLoading = false;
		dismissDialog();

	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		isLoading = false;
		dismissDialog();
	}

	@Override
	public void loadData(String id, String icc_id) {
		// Uses the fragment reference stored by parseData or a later lookup; the first argument is
		// not used.
		itemListFragment.getData(be_id, icc_id);
	}

	/**
	 * 解析分类数据
	 * 
	 * @param result
	 */
	private void parseData(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				Type type = new TypeToken<List<ShopItemCategory>>() {
				}.getType();

				// Categories are read from data.customCategory as a JSON string and turned into a
				// list; a null result leaves the old categories and both fragments untouched.
				String customCategories = jsonObject.getJSONObject("data").getString("customCategory");
				List<ShopItemCategory> tempCategories = (List<ShopItemCategory>) JsonUtil.json2Any(customCategories, type);
				if (tempCategories != null) {
					categories.clear();
					categories.addAll(tempCategories);

					categoryFragment = (ItemCategroyFragment) getSupportFragmentManager().findFragmentById(R.id.ft_category);
					categoryFragment.drawCategory(categories);
					itemListFragment = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.ft_item_list);
					// "0" is the category id sent for the first list load after categories arrive.
					itemListFragment.getData(be_id, "0");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getBe_id() {
		return be_id;
	}

	/**
	 * 管理店铺商品
	 * 
	 * @param view
	 */
	public void toManageItemActivity(View view) {
		itemListFragment = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.ft_item_list);
		// returnItems must return an ArrayList, since the cast is what lets the list go into the
		// Intent as one extra.
		ArrayList<Item> shopItems = (ArrayList<Item>) itemListFragment.returnItems();

		Intent intent = new Intent(ShopItemActivity.this, ManageShopItemActivity.class);
		intent.putExtra("shopItems", shopItems);
		startActivityForResult(intent, 110);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 110 matches the request code used in toManageItemActivity; other codes go to the base
		// class. The list fragment is looked up again before its current category is reloaded.
		if (requestCode == 110) {
			if (resultCode == RESULT_OK) {
				itemListFragment = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.ft_item_list);
				String icc_id = itemListFragment.getIccId();
				itemListFragment.getData(be_id, icc_id);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void resumeCategory() {
		getData();
	}

}
