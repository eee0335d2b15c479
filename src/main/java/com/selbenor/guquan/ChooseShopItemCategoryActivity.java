/*
 * Loads the item categories of one business, identified by the be_id extra, into a pull-to-refresh
 * list and returns the tapped category to the caller. onCreate shows a progress dialog and calls
 * getData; pull-to-refresh calls it again. The isLoading flag blocks overlapping requests. Both
 * network callbacks clear the flag, close the dialog, stop the refresh animation and notify the
 * adapter. parseData rebuilds the shared list with a leading "全部" entry. A tap sets RESULT_OK with
 * icc_id and be_id and finishes the activity.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.ShopItemCategory;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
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
 * 
 * 类说明:选择分类。
 */
public class ChooseShopItemCategoryActivity extends BaseActivity implements
		NetReceiveDelegate {
	private PullToRefreshListView pullToRefreshListView;
	private List<ShopItemCategory> shopItemCategories;
	private ShopItemCategoryAdapter shopItemCategoryAdapter;
	/**
	 * Set in getData and cleared in both callbacks, so a refresh started while a request is
	 * pending is ignored.
	 */
	private boolean isLoading = false;
	private String be_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_shop_item_category);
		initData();
		initView();
		showPrgressDialog(this, "正在获取分类");
		getData();
	}

	private void initData() {
		shopItemCategories = new ArrayList<ShopItemCategory>();
		// The adapter holds this same list object, so parseData's changes appear once
		// notifyDataSetChanged runs.
		shopItemCategoryAdapter = new ShopItemCategoryAdapter(
				shopItemCategories);
		// Overwrites the "" default; a missing key makes it null.
		be_id=getIntent().getExtras().getString("be_id");
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_category_list);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {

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
			NetUtil netUtil = new NetUtil(ChooseShopItemCategoryActivity.this);
			netUtil.setTag(Net_Tag.Tag_Item_Category);
			netUtil.setDelegate(this);
			Map<String, String> param = new HashMap<String, String>();
			// The session is URL-encoded before being placed in the request parameters.
			param.put("gqsession",
					URLEncoder.encode(UserUtil
							.getMySession(ChooseShopItemCategoryActivity.this)));
			param.put("be_id", be_id);
			netUtil.getItemCategory(param);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate connectionDelegate,
			String result) {
		NetUtil netUtil = (NetUtil) connectionDelegate;
		// Only responses tagged as category requests are parsed; the UI reset below runs either
		// way.
		if (netUtil.getTag() == Net_Tag.Tag_Item_Category) {
			parseData(result);
		}
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		shopItemCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate connectionDelegate, String error) {
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		shopItemCategoryAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Any status other than 1 leaves the current list unchanged.
			if (status == 1) {
				String categoryStr = jsonObject.getJSONObject("data").getString(
						"customCategory");
				Type type = new TypeToken<List<ShopItemCategory>>() {
				}.getType();
				List<ShopItemCategory> tempShopItemCategories = (List<ShopItemCategory>) JsonUtil
						.json2Any(categoryStr, type);
				// The list is replaced rather than appended to, so a refresh does not duplicate
				// rows.
				shopItemCategories.clear();
				// A synthetic first row with id "0" stands for all categories. For example, if the
				// server returns 3 categories, the list has 4 rows and position 0 returns icc_id
				// "0".
				ShopItemCategory shopItemCategory=new ShopItemCategory();
				shopItemCategory.setIcc_id("0");
				shopItemCategory.setIcc_name("全部");
				shopItemCategory.setIcc_be_id(be_id);
				shopItemCategories.add(shopItemCategory);
				shopItemCategories.addAll(tempShopItemCategories);
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged; the list keeps its old contents and receiveSuccess
			// still resets the UI.
			e.printStackTrace();
		}
	}

	private class ShopItemCategoryAdapter extends BaseAdapter {
		private List<ShopItemCategory> shopItemCategories;
		private LayoutInflater layoutInflater;

		/**
		 * 构造函数，必须传入一个列表
		 * 
		 * @param shopItemCategories
		 */
		public ShopItemCategoryAdapter(List<ShopItemCategory> shopItemCategories) {
			this.shopItemCategories = shopItemCategories;
			layoutInflater = LayoutInflater.from(ChooseShopItemCategoryActivity.this);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflated rows keep their TextView in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_shop_item_category_cell, null);
				vh.categoryTextView = (TextView) convertView
						.findViewById(R.id.tv_category_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			ShopItemCategory shopItemCategory = (ShopItemCategory) getItem(position);
			if (shopItemCategory != null) {
				String category = shopItemCategory.getIcc_name() == null ? ""
						: shopItemCategory.getIcc_name();
				vh.categoryTextView.setText(category);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView categoryTextView;
		}
	}

	//点击事件
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Positions at or beyond the list size are ignored.
			if (position<shopItemCategories.size()) {
				ShopItemCategory shopItemCategory = shopItemCategories.get(position);
				if (shopItemCategory != null) {
					String cid = shopItemCategory.getIcc_id();
					// This intent only carries result data back to the caller; setResult does not
					// start the named class.
					Intent intent=new Intent(ChooseShopItemCategoryActivity.this, InnerShopItemActivity.class);
					intent.putExtra("icc_id", cid);
					intent.putExtra("be_id", be_id);
					setResult(RESULT_OK, intent);
					ChooseShopItemCategoryActivity.this.finish();
				}
			}
		}
	};

}
