/*
 * Shows the signed-in user's favorited goods as a paged, pull-to-refresh list that also supports
 * multi-select delete and clear-all. initView wires up the list and calls getData, which sends the
 * session and page number through NetUtil; every reply arrives in receiveSuccess or receiveFail,
 * which route it by the NetUtil tag. The shared isLoading flag makes getData skip a new list
 * request until a callback resets it. page and totalCount decide when scrolling near the end
 * fetches another page. Selected rows live in the inherited selectids map, keyed by list position
 * with favorite ids as values, and delete sends that map as JSON.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.bean.FavoriteItem;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItemActivity extends ListCommonDeleteActivity implements
NetReceiveDelegate{

	/**
	 * Set by getData and reset only in receiveSuccess or receiveFail, so at most one list request
	 * is pending at a time.
	 */
	private boolean isLoading = false;
	/**
	 * One-based page sent as "p": reset to 1 by pull-to-refresh, raised by the scroll listener,
	 * and stepped back by receiveFail.
	 */
	private int page = 1;
	/**
	 * Total number of favorites reported by the server, read in parseItemList.
	 */
	private int totalCount = 0;
	/**
	 * Page size used to decide whether more pages exist: with totalCount 45, page 2 gives 45 > 40
	 * so page 3 is fetched, but at page 3 the test 45 > 60 fails and paging stops.
	 */
	private int pageNum = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void initView() {
		// initView sets adapter on the list, so it relies on initData having already created
		// adapter.
		super.initView();

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
		
        Button deleteCancel = (Button) findViewById(R.id.btn_delete_cancel);
        deleteCancel.setVisibility(View.GONE);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("收藏商品");
        
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The page is reset only when no request is pending; otherwise getData
						// returns at once and the pending callback ends the refresh spinner.
						if (!isLoading) {
							page = 1;
						}
						getData();
					}
				});

		getData();
	}


	@Override
	protected void initData() {
		// The list is assigned before super.initData, and the adapter wraps this same object, so
		// changes made in parseItemList appear after notifyDataSetChanged.
		datasList = new ArrayList<FavoriteItem>();
		super.initData();
		adapter = new FavoriteShopAdapter(datasList);
	}


	@Override
	protected void getData() {
		// super.getData runs before the isLoading check, so it runs even when the request is
		// skipped.
		super.getData();
		if (isLoading) {
			return;
		}
		isLoading = true;
		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Favorite_Item_List);
		netUtil.setDelegate(this);
		Map<String, String> params = new HashMap<String, String>();
	    params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
	    params.put("p", String.valueOf(page));
	    // Besides the URL-encoded session and the page, the list request always sends type "2".
	    params.put("type", "2");
	    netUtil.favoriteItemList(params);
	}
	
	/**
	 * Fetches the next page while the user scrolls near the bottom.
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
			// Reacts only while the user drags or flings, so onScroll calls made in the idle state
			// never trigger paging.
			if ((scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
				// True once the second-to-last row is on screen: with 20 rows, first 10 and 9
				// visible, 19 > 18.
				if (!isLoading
						&& ((firstVisibleItem + visibleItemCount) > (totalItemCount - 2))) {
					if (totalCount > page * pageNum) {
						// The page is raised before the request; receiveFail lowers it again if
						// the request fails.
						page += 1;
						getData();
					}
				}
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// When the list is empty the adapter shows one placeholder row, and datasList.size()
			// is 0, so taps on it are ignored.
			if (position < datasList.size()) {
				FavoriteItem shop = (FavoriteItem) parent.getAdapter().getItem(
						position);
				if (shop != null) {
					// In normal mode a tap opens the goods detail. In edit mode the tap toggles
					// the row in selectids and updates its check button.
					if (currType == EditType.Edit_DONE) {
						Intent intent = new Intent(FavoriteItemActivity.this,
								CommodityDetailActivity.class);
						// 商品详情读的是Item：收藏记录里的商品字段转成Item
						intent.putExtra("item", (Item) JsonUtil.json2Any(JsonUtil.toJson(shop), Item.class));
						startActivity(intent);
					} else if (currType == EditType.Edit) {
						Button checkButton = (Button) view
								.findViewById(R.id.btn_favorite_item_chebox);
						if (selectids.containsKey(position)) {
							selectids.remove(position);
							checkButton.setSelected(false);
						} else {
							String vid = shop.getFi_id();
							selectids.put(position, vid);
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
		// Delete and clear replies carry the shop-named tags because delete and clear set those
		// tags on their own requests.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Item_List) {
			parseItemList(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Shop_Cancel_Favorite) {
			parseDelete(result, false);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Clear_Favorite_Shop) {
			parseDelete(result, true);
		}

		// Runs after every reply so that loading, dialog and refresh state are reset whichever
		// request finished.
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		NetUtil netUtil = (NetUtil) delegate;
		// Undoes the page increment from the scroll listener, so the next scroll asks for the same
		// page again; page 1 is never lowered.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Item_List && page > 1) {
			page -= 1;
		}
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();

		adapter.notifyDataSetChanged();
	}

	private void parseItemList(String result) {
		try {
			// Expects {"status":1,"data":{"totalCount":n,"items":[...]}}. Any other status, or a
			// JSON error, leaves the list and page unchanged.
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				totalCount = jsonObject.getJSONObject("data").getInt(
						"totalCount");
				String itemStr = jsonObject.getJSONObject("data").getString(
						"items");
				Type type = new TypeToken<List<FavoriteItem>>() {
				}.getType();
				List<FavoriteItem> tempFavoriteItems = (List<FavoriteItem>) JsonUtil.json2Any(
						itemStr, type);
				// Page 1 replaces the list contents; later pages are appended to it.
				if (page == 1) {
					datasList.clear();
				}
				if (tempFavoriteItems != null) {
					datasList.addAll(tempFavoriteItems);
				}
				setDeleteButtonState();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void delete(View view) {
		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Shop_Cancel_Favorite);
		netUtil.setDelegate(this);
		Map<String, String> params = new HashMap<String, String>();
		// The whole selectids map is serialized, so the JSON holds the position keys as well as
		// the favorite ids.
		String deleteJson = JsonUtil.toJson(selectids);
	    params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
	    params.put("fi_ids", URLEncoder.encode(deleteJson));
	    netUtil.deleteMulFavoriteItem(params);
	}

	@Override
	public void clear() {
		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Clear_Favorite_Shop);
		netUtil.setDelegate(this);
		Map<String, String> params = new HashMap<String, String>();
	    params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
	    netUtil.clearFavoriteItem(params);	
	}

	/**
	 * On status 1, calls the inherited callback that drops the selected rows or all rows;
	 * otherwise it shows the server's "info" text.
	 */
	private void parseDelete(String result, boolean isClear){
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
	
	/**
	 * When there is no data it reports one row and draws a placeholder. isEmpty is set in getCount
	 * and read in getItem and getView, which relies on the list calling getCount before it binds
	 * rows. It inflates a fresh view on every call and ignores convertView.
	 */
	private class FavoriteShopAdapter extends EnableDeleteAdapter{

		private boolean isEmpty = false;
		private List<FavoriteItem> favoriteItems;
		private LayoutInflater layoutInflater;
		
		public FavoriteShopAdapter(List<FavoriteItem> viewHistories) {
			favoriteItems = viewHistories;
			layoutInflater = LayoutInflater.from(FavoriteItemActivity.this);
		}
		
		@Override
		public int getCount() {
			int count = 0;
			if (favoriteItems.isEmpty()) {
				isEmpty = true;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			if (isEmpty) {
				view = layoutInflater.inflate(
						R.layout.inflate_shop_items_empty, null);
				TextView tipTextView = (TextView) view
						.findViewById(R.id.tv_title);
				tipTextView.setText("暂无商品");
				view = AppUtil.setEmptyLayoutHeight(view,
						FavoriteItemActivity.this, views);
			} else {
				view = layoutInflater
						.inflate(R.layout.item_favorite_item_cell, null);
				final Button checkButton = (Button) view
						.findViewById(R.id.btn_favorite_item_chebox);
				final ImageView logoImageView = (ImageView) view
						.findViewById(R.id.iv_item_logo);
				final TextView titleTextView = (TextView) view
						.findViewById(R.id.tv_name);
				final TextView priceTextView = (TextView) view
						.findViewById(R.id.tv_price);
				final TextView hotTextView = (TextView) view
						.findViewById(R.id.tv_hot);
				FavoriteItem item = (FavoriteItem) getItem(position);
				if (item != null) {
					// Null fields become "", so setText and the selection map never receive null.
					final String id = item.getFi_id() == null ? "" : item.getFi_id();
					String logoString = item.getI_thumb() != null ? item.getI_thumb() : "";
					imageLoader.displayImage(logoString, logoImageView,
							options);
					String titleString = item.getI_title() != null ? item
							.getI_title() : "";
					titleTextView.setText(titleString);

					String priceString = item.getI_price() != null ? item
							.getI_price() : "";
					priceTextView.setText("￥" + priceString);
					
					String hotString = item.getI_view_count() != null ? item.getI_view_count() : "";
					hotTextView.setText("人气:" + hotString);

					// Works like the row tap in edit mode, keying the selection by this row's
					// position.
					checkButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (selectids.containsKey(position)) {
								selectids.remove(position);
								v.setSelected(false);
							} else {
								selectids.put(position, id);
								v.setSelected(true);
							}
						}
					});
					// The check state is rebuilt from selectids on every bind, so a redrawn row
					// keeps its selection.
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
