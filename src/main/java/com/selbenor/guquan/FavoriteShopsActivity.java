/*
 * Shows the signed-in user's favorited shops as a paged, pull-to-refresh list with multi-select
 * delete and clear-all. getData sends the session and page number through NetUtil, and
 * receiveSuccess or receiveFail handle the reply according to the tag set on the request.
 * isLoading makes getData skip a new list request while one is pending. page and totalCount drive
 * loading the next page as the user nears the bottom. Selections are kept in the inherited
 * selectids map as position mapped to shop id, and delete sends that map as JSON.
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
import com.selbenor.guquan.bean.FavoriteBusinessEntity;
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

public class FavoriteShopsActivity extends ListCommonDeleteActivity implements
		NetReceiveDelegate {

	/**
	 * Set by getData and reset only in the two reply callbacks, so at most one list request is
	 * pending at a time.
	 */
	private boolean isLoading = false;
	/**
	 * One-based page sent as "p": reset by pull-to-refresh, raised by the scroll listener, and
	 * lowered on failure or a non-1 status.
	 */
	private int page = 1;
	/**
	 * Server-reported total number of favorite shops, read in parseShopList.
	 */
	private int totalCount = 0;
	/**
	 * Page size compared against totalCount: with 30 shops, page 1 gives 30 > 20 so page 2 is
	 * fetched, and page 2 gives 30 > 40, which stops paging.
	 */
	private int pageNum = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		// initView sets adapter on the list, so initData must already have built it.
		super.initView();

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);

        Button deleteCancel = (Button) findViewById(R.id.btn_delete_cancel);
        deleteCancel.setVisibility(View.GONE);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("收藏店铺");
		
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh during a pending request keeps the page; getData then returns
						// at once and the pending reply ends the spinner.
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
		// Created before super.initData; the adapter shares this same list object, so
		// parseShopList's changes show after notifyDataSetChanged.
		datasList = new ArrayList<FavoriteBusinessEntity>();
		super.initData();

		adapter = new FavoriteShopAdapter(datasList);
	}

	@Override
	protected void getData() {
		// super.getData runs even when the isLoading check then skips the request.
		super.getData();
		if (isLoading) {
			return;
		}
		isLoading = true;
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Favorite_Shop_List);
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(page));
	    params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		netUtil.favoriteShopList(params);
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pages only while the user drags or flings.
			if ((scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
				// Near-end test: with 20 rows, first 10 and 9 visible, 19 > 18 passes because the
				// second-to-last row is showing.
				if (!isLoading
						&& ((firstVisibleItem + visibleItemCount) > (totalItemCount - 2))) {
					if (totalCount > page * pageNum) {
						// Raised before the request; receiveFail or a non-1 status in
						// parseShopList lowers it again.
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
			// Filters out the placeholder row shown for an empty list, since datasList.size() is
			// then 0.
			if (position < datasList.size()) {
				FavoriteBusinessEntity shop = (FavoriteBusinessEntity) parent.getAdapter().getItem(
						position);
				if (shop != null) {
					// In normal mode the shop id is passed as "be_id" to the shop detail screen.
					// In edit mode the tap toggles the row's selection.
					if (currType == EditType.Edit_DONE) {
						Intent intent = new Intent(FavoriteShopsActivity.this,
								ShopDetailActivity.class);
						intent.putExtra("be_id", shop.getBe_id());
						startActivity(intent);
					} else if (currType == EditType.Edit) {
						Button checkButton = (Button) view
								.findViewById(R.id.btn_favorite_shop_chebox);
						if (selectids.containsKey(position)) {
							selectids.remove(position);
							checkButton.setSelected(false);
						} else {
							String vid = shop.getBe_id();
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
		// Routes the reply by the tag that getData, delete or clear set on the request.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Shop_List) {
			parseShopList(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Shop_Cancel_Favorite) {
			parseDelete(result, false);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Clear_Favorite_Shop) {
			parseDelete(result, true);
		}

		// Runs for every reply type, so loading, dialog and refresh state are always reset.
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		NetUtil netUtil = (NetUtil) delegate;
		// Reverts a failed next-page increment; page 1 stays as it is.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Shop_List && page > 1) {
			page -= 1;
		}
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	private void parseShopList(String result) {
		try {
			// Expects {"status":1,"data":{"totalCount":n,"shops":[...]}}. A JSON error leaves the
			// list and page unchanged.
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				totalCount = jsonObject.getJSONObject("data").getInt(
						"totalCount");
				String shops = jsonObject.getJSONObject("data").getString(
						"shops");
				Type type = new TypeToken<List<FavoriteBusinessEntity>>() {
				}.getType();
				List<FavoriteBusinessEntity> tempBusinessEntities = (List<FavoriteBusinessEntity>) JsonUtil
						.json2Any(shops, type);
				// Page 1 replaces the list contents; later pages are appended to it.
				if (page == 1) {
					datasList.clear();
				}
				if (tempBusinessEntities != null) {
					datasList.addAll(tempBusinessEntities);
				}
				setDeleteButtonState();
			} else if (page > 1) {
				page -= 1;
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
		// Serializes the whole position-to-id map, so position keys travel along with the shop
		// ids.
		String deleteJson = JsonUtil.toJson(selectids);
	    params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("be_ids", URLEncoder.encode(deleteJson));
		netUtil.shopCancelFavorite(params);
	}

	@Override
	public void clear() {
		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Clear_Favorite_Shop);
		netUtil.setDelegate(this);

		Map<String, String> params = new HashMap<String, String>();
	    params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		netUtil.clearFavoriteShop(params);
	}

	/**
	 * On status 1, calls the inherited callback that removes the selected rows or all rows;
	 * otherwise it shows the server's "info" message.
	 */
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

	/**
	 * An empty list is shown as one placeholder row. getCount sets isEmpty, which getItem and
	 * getView read, so the list must ask for the count before it binds rows. Each call inflates a
	 * new view and ignores convertView.
	 */
	private class FavoriteShopAdapter extends EnableDeleteAdapter {

		private boolean isEmpty = false;
		private List<FavoriteBusinessEntity> favoriteShops;
		private LayoutInflater layoutInflater;

		public FavoriteShopAdapter(List<FavoriteBusinessEntity> viewHistories) {
			favoriteShops = viewHistories;
			layoutInflater = LayoutInflater.from(FavoriteShopsActivity.this);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (favoriteShops.isEmpty()) {
				isEmpty = true;
				count = 1;
			} else {
				isEmpty = false;
				count = favoriteShops.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return isEmpty ? null : favoriteShops.get(position);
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
						R.layout.inflate_favorite_shop_empty, null);
				view = AppUtil.setEmptyLayoutHeight(view,
						FavoriteShopsActivity.this, views);
			} else {
				view = layoutInflater.inflate(R.layout.item_favorite_shop,
						null);
				final Button checkButton = (Button) view
						.findViewById(R.id.btn_favorite_shop_chebox);
				final ImageView logoImageView = (ImageView) view
						.findViewById(R.id.iv_shop_icon);
				final TextView titleTextView = (TextView) view
						.findViewById(R.id.tv_shop_name);
				final TextView addressTextView = (TextView) view.findViewById(R.id.tv_shop_address);
				final TextView distanceTextView = (TextView) view.
						findViewById(R.id.tv_distance);
				
				FavoriteBusinessEntity shop = (FavoriteBusinessEntity) getItem(position);
				if (shop != null) {
					// Null shop fields become "", so the labels and selectids never receive null.
					final String shopId = shop.getBe_id() == null ? "" : shop.getBe_id();
					String logoString = shop.getBe_icon() == null ? "" : shop.getBe_icon();
					imageLoader.displayImage(logoString, logoImageView,
							options);
					String titleString = shop.getBe_title() == null ? "" : shop.getBe_title();
					titleTextView.setText(titleString);
					
					String addressString = shop.getBe_address() == null ? "" : shop.getBe_address();
					addressTextView.setText(addressString);
					
					
					String distanceString = shop.getBe_distance() == null ? "" : shop.getBe_distance();
					distanceTextView.setText(distanceString);
					
					// Toggles this row's selection under its position, as the row tap does in edit
					// mode.
					checkButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (selectids.containsKey(position)) {
								selectids.remove(position);
								v.setSelected(false);
							} else {
								selectids.put(position, shopId);
								v.setSelected(true);
							}
						}
					});
					// The check button is visible only in edit mode, and its state is restored
					// from selectids on every bind.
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
