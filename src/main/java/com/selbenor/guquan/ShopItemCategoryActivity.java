/*
 * Shows a pull-to-refresh list of item categories fetched from the server for the "be_id" passed
 * in the launching intent, and hands the tapped category back to the caller as the activity
 * result. onCreate builds the list and adapter in initData, attaches them in initView, then shows
 * a progress dialog and calls getData; a pull-to-refresh also calls getData. The isLoading flag
 * drops getData calls while a request is outstanding, and both network callbacks clear it, dismiss
 * the dialog, end the refresh and redraw the list. parseData refills the shared list in place, so
 * the adapter sees the new rows without being rebuilt.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.ShopItemCategory;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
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
 * 商品类别
 * 
 */
public class ShopItemCategoryActivity extends BaseActivity implements NetReceiveDelegate {
	/**
	 * The same instance is held by the adapter; it is only cleared and refilled, never reassigned,
	 * so the adapter always reads the current rows.
	 */
	private List<ShopItemCategory> shopItemCategories;
	private ShopItemCategoryAdapter shopItemCategoryAdapter;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Set by getData and cleared in both receiveSuccess and receiveFail, so a pull during an
	 * outstanding request sends nothing.
	 */
	private boolean isLoading = false;
	/**
	 * Replaced in initData by the "be_id" extra and sent with every category request.
	 */
	private String be_id = ""; 
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or beyond the list size are ignored, so get never throws here.
			if(position < shopItemCategories.size()){
				ShopItemCategory shopItemCategory = shopItemCategories.get(position);
				if(shopItemCategory != null){
					// Only the extras reach the caller: setResult returns RESULT_OK with the
					// category under "shopItemCategory" to whichever activity started this one for
					// a result.
					Intent intent = new Intent(ShopItemCategoryActivity.this, ShopItemAddActivity.class);
					intent.putExtra("shopItemCategory", shopItemCategory);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_item_category);

		// initData must run first because initView gives the list view the adapter created there.
		initData();
		initView();
		showPrgressDialog(this, "正在获取分类");
		getData();
	}

	private void initData() {
		shopItemCategories = new ArrayList<ShopItemCategory>();
		shopItemCategoryAdapter = new ShopItemCategoryAdapter(shopItemCategories);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing key leaves be_id null.
		be_id = getIntent().getExtras().getString("be_id");
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_category_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getData();
			}
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(shopItemCategoryAdapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private void getData() {
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Item_Category);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			// The session is URL-encoded with the one-argument encode, which uses the platform
			// default charset.
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("be_id", be_id );
			netUtil.getItemCategory(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Only category-tagged responses are parsed, but the cleanup below runs for every
		// response.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Item_Category) {
			parseData(result);
		}

		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		shopItemCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// Same cleanup as on success, so a failed refresh keeps the rows already shown.
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		shopItemCategoryAdapter.notifyDataSetChanged();
	}

	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Only status 1 replaces the list; any other status, or a JSONException, leaves the
			// previous rows untouched.
			if (status == 1) {
				String customCategories = jsonObject.getJSONObject("data").getString("customCategory");
				Type type = new TypeToken<List<ShopItemCategory>>() {
				}.getType();
				List<ShopItemCategory> tempShopItemCategories = (List<ShopItemCategory>) JsonUtil.json2Any(customCategories, type);
				// Clearing and adding in place keeps the adapter's reference valid, unlike
				// assigning a new list.
				shopItemCategories.clear();
				shopItemCategories.addAll(tempShopItemCategories);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class ShopItemCategoryAdapter extends BaseAdapter {
		private List<ShopItemCategory> shopItemCategories;
		private LayoutInflater layoutInflater;

		public ShopItemCategoryAdapter(List<ShopItemCategory> shopItemCategories) {
			this.shopItemCategories = shopItemCategories;
			layoutInflater = LayoutInflater.from(ShopItemCategoryActivity.this);
		}

		@Override
		public int getCount() {
			return shopItemCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return shopItemCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since categories carry no id used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A fresh row gets a ViewHolder stored as its tag; a recycled row reuses it, skipping
			// findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_shop_item_category_cell, null);
				viewHolder.categoryTextView = (TextView) convertView.findViewById(R.id.tv_category_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ShopItemCategory shopItemCategory = (ShopItemCategory) getItem(position);
			if (shopItemCategory != null) {
				// A null name shows as an empty string.
				String categoryName = shopItemCategory.getIcc_name() == null ? "" : shopItemCategory.getIcc_name();
				viewHolder.categoryTextView.setText(categoryName);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView categoryTextView;
		}
	}
}
