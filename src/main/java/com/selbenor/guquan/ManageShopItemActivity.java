/*
 * Lets the user browse, select and delete the shop items passed in through the intent, shown in a
 * grid inherited from GridCommonDeleteActivity. The item list comes only from the "shopItems"
 * extra and is not fetched here. Selections are kept in the inherited selectids map, keyed by grid
 * position, and are toggled either by tapping a cell in edit mode or by tapping its check button.
 * delete sends the selected ids, clear sends every id, and the response tag decides whether
 * deleteCallback or clearAllCallBack runs on success.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.util.JsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageShopItemActivity extends GridCommonDeleteActivity implements
		NetReceiveDelegate {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getData();
	}

	@Override
	protected void initData() {
		// The list is created before super.initData() runs, and the adapter is built on that same
		// list afterwards, so later changes to datasList show up in the grid.
		datasList = new ArrayList<>();
		super.initData();
		adapter = new ManageItemAdapter(datasList);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void getData() {
		super.getData();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			List<Item> tempItems = (List<Item>) bundle
					.getSerializable("shopItems");
			if (tempItems != null) {
				// The passed items replace any current contents rather than being appended.
				datasList.clear();
				datasList.addAll(tempItems);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		GridView gridView = pullToRefreshGridView.getRefreshableView();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);
		Button deleteCancelButton = (Button) findViewById(R.id.btn_delete_cancel);
		deleteCancelButton.setVisibility(View.GONE);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText("编辑商品");
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Skips the placeholder cell; with an empty list its position 0 is not less than a
			// size of 0.
			if (position < datasList.size()) {
				Item item = (Item) parent.getAdapter().getItem(position);

				if (item != null) {

					// In the done state a tap opens the item's detail screen, and in the edit
					// state it toggles the selection and the check button's selected look.
					if (currType == EditType.Edit_DONE) {
						Intent intent = new Intent(ManageShopItemActivity.this,
								CommodityDetailActivity.class);
						intent.putExtra("item", item);
						ManageShopItemActivity.this.startActivity(intent);
					} else if (currType == EditType.Edit) {
						Button checkButton = (Button) view
								.findViewById(R.id.btn_choose_button);
						if (selectids.containsKey(position)) {
							// The key is boxed explicitly, so remove matches the position key
							// rather than treating the int as anything else.
							selectids.remove(Integer.valueOf(position));
							checkButton.setSelected(false);
						} else {
							String checkId = item.getI_id();
							selectids.put(position, checkId);
							checkButton.setSelected(true);
						}

					}
				}
			}
		}
	};

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {

		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Commodity) {
			parseDelete(result, false);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_clear_Commodity) {
			parseDelete(result, true);
		}
		// The grid is refreshed whatever the tag or status, so check marks match selectids after
		// the callbacks.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void delete(View v) {

		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Commodity);
		netUtil.setDelegate(this);
		Map<String, String> params = new HashMap<String, String>();

		// The whole position-to-id map is serialized and sent as the i_ids parameter.
		String deleteJson = JsonUtil.toJson(selectids);
		params.put("gqsession", URLEncoder.encode(UserUtil
				.getMySession(ManageShopItemActivity.this)));
		params.put("i_ids", URLEncoder.encode(deleteJson));
		netUtil.deleteMulCommodity(params);
	}

	@Override
	public void clear() {

		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_clear_Commodity);
		netUtil.setDelegate(this);
		Map<String, String> params = new HashMap<String, String>();
		// Every row is added to selectids by its index, so this request uses the same endpoint as
		// delete with all ids, and only its tag sends the reply to clearAllCallBack.
		for (int i = 0; i < datasList.size(); i++) {
			Item topic = (Item) datasList.get(i);
			selectids.put(i, topic.getI_id());
		}
		params.put("gqsession", URLEncoder.encode(UserUtil
				.getMySession(ManageShopItemActivity.this)));
		params.put("i_ids", URLEncoder.encode(JsonUtil.toJson(selectids)));
		netUtil.deleteMulCommodity(params);
	}

	private void parseDelete(String result, boolean isClear) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				if (!isClear) {
					deleteCallback();
				} else {
					clearAllCallBack();
				}
			} else {
				String info = jsonObject.getString("info");
				showToast(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void back(View v) {
		// Returns RESULT_OK to the opening screen so it can act on the edits.
		Intent intent = new Intent(this, ShopItemActivity.class);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class ManageItemAdapter extends EnableDeleteAdapter {

		private List<Item> favoriteItems;
		private LayoutInflater layoutInflater;
		/**
		 * Set as a side effect of getCount; getItem and getView depend on getCount having run
		 * first, which the grid does before asking for views.
		 */
		private boolean isEmpty = false;

		public ManageItemAdapter(List<Item> manageItems) {
			this.favoriteItems = manageItems;
			layoutInflater = LayoutInflater.from(ManageShopItemActivity.this);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (favoriteItems.isEmpty()) {
				isEmpty = true;
				// An empty list reports one cell for the "no items" view, and getItem then returns
				// null for it.
				count = 1;
			} else {
				isEmpty = false;
				count = favoriteItems.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return isEmpty ? null : favoriteItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (isEmpty) {
				view = layoutInflater.inflate(R.layout.inflate_shop_items_empty,
						null);
				TextView textView = (TextView) view.findViewById(R.id.tv_title);
				textView.setText("暂无可编辑商品");
				// The empty view's height is set by AppUtil from the inherited views value.
				view = AppUtil.setEmptyLayoutHeight(view, ManageShopItemActivity.this,
						views);
			} else {
				view = layoutInflater.inflate(R.layout.item_manage_item_cell,
						null);
				Button checkButton = (Button) view
						.findViewById(R.id.btn_choose_button);
				ImageView logoImageView = (ImageView) view.findViewById(R.id.iv_item_icon);
				TextView titleTextView = (TextView) view
						.findViewById(R.id.tv_title);
				Item item = (Item) getItem(position);
				if (item != null) {
					String checkId = item.getI_id() == null ? "" : item
							.getI_id();
					String logoString = item.getI_thumb() == null ? "" : item
							.getI_thumb();
					imageLoader.displayImage(logoString, logoImageView, options);
					String titleString = item.getI_title() == null ? "" : item
							.getI_title();
					titleTextView.setText(titleString);
					// This button toggles the same selectids entry as a cell tap in edit mode,
					// using this row's position and its id, or an empty string when the id is
					// null.
					checkButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (selectids.containsKey(position)) {
								selectids.remove(Integer.valueOf(position));
								v.setSelected(false);
							} else {
								selectids.put(position, checkId);
								v.setSelected(true);
							}
						}
					});
					// The check button is shown only in edit mode, and its selected state is
					// restored from selectids because each call inflates a fresh cell view.
					if (currType == EditType.Edit) {
						checkButton.setVisibility(View.VISIBLE);
						if (selectids.containsKey(position)) {
							checkButton.setSelected(true);
						} else if (!selectids.containsKey(position)) {
							checkButton.setSelected(false);
						}
					} else {
						checkButton.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}
	}
}
