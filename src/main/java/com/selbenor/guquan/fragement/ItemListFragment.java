/*
 * Shows a merchant's items for one category as a pull-to-refresh list whose first row is an
 * add-item header, loading pages from the server through NetUtil. getData sends a request tagged
 * Tag_Shop_Item and sets isLoading. receiveSuccess or receiveFail clears it, ends the refresh and
 * redraws the adapter, which shares the shopItems list with the fragment. A pull-to-refresh, a
 * RESULT_OK return from the add or edit screen, or a changed id pair restarts at page 1, while
 * scrolling near the end appends the next page.
 */
package com.selbenor.guquan.fragement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.R;
import com.selbenor.guquan.ShopItemAddActivity;
import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.bean.Item;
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

public class ItemListFragment extends BaseFragement implements
		NetReceiveDelegate {
	/**
	 * The adapter holds this same list object, so parseData's changes appear after
	 * notifyDataSetChanged without handing over a new list.
	 */
	private List<Item> shopItems;
	private LayoutInflater layoutInflater;
	private ItemAdapter itemAdapter;
	private ListView listView;
	/**
	 * Set when a request is sent and cleared in both receive callbacks; while it is true, getData
	 * sends nothing and the scroll listener does not advance page.
	 */
	private boolean isLoading = false;
	/**
	 * 1-based page number sent as "p"; pageNum is the page size the scroll listener assumes when
	 * it compares against totalCount.
	 */
	private int page = 1;
	private int pageNum = 20;
	/**
	 * Item total reported by the last successful response; further pages are requested only while
	 * it exceeds page * pageNum.
	 */
	private int totalCount = 0;
	private String be_id;
	private String icc_id;
	private View view;
	private boolean isFristLoad = true;
	private PullToRefreshListView pullToRefreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopItems = new ArrayList<Item>();
		imageLoaderOption(R.drawable.tem_imges_default, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		view = layoutInflater.inflate(R.layout.fragment_item_list, null);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_item_list);
		pullToRefreshListView.setMinimumHeight(AppUtil
				.getScreenHeight(getActivity()));
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Restarting at page 1 makes parseData replace the list rather than append to it.
				page = 1;
				getData(be_id, icc_id);
			}

		});
		listView = pullToRefreshListView.getRefreshableView();
		itemAdapter = new ItemAdapter(shopItems);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 获取商家商品分类下的商品列表
	 * 
	 * @param be_id_str
	 *            商家ID
	 * @param icc_id_str
	 *            商品分类ID
	 */
	public void getData(String be_id_str, String icc_id_str) {
		if (!isFristLoad) {
			isFristLoad = false;
		}
		// A different merchant or category restarts paging, so the old items are cleared when the
		// first page arrives; TextUtils.equals counts two nulls as equal.
		if (!TextUtils.equals(be_id_str, be_id) || !TextUtils.equals(icc_id_str, icc_id)) {
			page = 1;
		}
		// The ids are stored even when a request is already in flight, but in that case nothing is
		// sent for them now.
		be_id = be_id_str;
		icc_id = icc_id_str;
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(getActivity());
			netUtil.setTag(NetUtil.Net_Tag.Tag_Shop_Item);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("be_id", be_id);
			params.put("icc_id", icc_id);
			params.put("p", String.valueOf(page));
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(getActivity())));
			netUtil.getItem(params);
		}
	}

	public List<Item> returnItems() {
		return shopItems;
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// The delegate is the NetUtil created in getData, so the cast holds for responses to this
		// fragment's own requests.
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Shop_Item) {
			parseData(result);
		}
		// Cleared after parsing whatever the response held, so the next scroll or refresh can send
		// again.
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		itemAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissDialog();
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * Parses the item list response; the first page replaces the current items.
	 * 
	 * @param result
	 */
	private void parseData(String result) {
		JSONObject jsonObject;
		try {
			// Expected shape: a status field and, when status is 1, a data object holding
			// totalCount and an items array given as a string.
			jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				totalCount = jsonObject.getJSONObject("data").getInt(
						"totalCount");
				String itemStr = jsonObject.getJSONObject("data").getString(
						"items");
				// The anonymous TypeToken subclass keeps the generic type List<Item> at runtime,
				// so the items string can be deserialized as that list type.
				Type type = new TypeToken<List<Item>>() {
				}.getType();
				List<Item> tempItems = (List<Item>) JsonUtil.json2Any(itemStr, type);
				// Page 1 replaces the list and later pages append. For example, 20 items on page 1
				// plus 20 on page 2 give 40 item rows plus the header.
				if (page == 1) {
					shopItems.clear();
				}
				if (tempItems != null) {
					shopItems.addAll(tempItems);
				}
			}
		} catch (JSONException e) {
			// A malformed response leaves the list and totalCount unchanged; receiveSuccess still
			// redraws the adapter.
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 comes from the header's add button and 120 from a row tap; either one,
		// on RESULT_OK, reloads page 1 for the current ids.
		if (requestCode == 100) {// 商品添加
			if (resultCode == Activity.RESULT_OK) {
				page = 1;
				getData(be_id, icc_id);
			}
		} else if (requestCode == 120) {// 商品删除编辑
			if (resultCode == Activity.RESULT_OK) {
				page = 1;
				getData(be_id, icc_id);
			}
		}
	}

	private class ItemAdapter extends BaseAdapter {
		private List<Item> shopItems;

		public ItemAdapter(List<Item> shopItems) {
			this.shopItems = shopItems;
		}

		@Override
		public int getCount() {
			// one extra row for the "add item" header
			return shopItems.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 is the header and has no item; row n maps to shopItems index n - 1.
			return position == 0 ? null : shopItems.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (position == 0) {
				view = layoutInflater.inflate(
						R.layout.item_fragment_list_header, null);
				Button addImageButton = (Button) view
						.findViewById(R.id.btn_add_new_item);
				addImageButton.setOnClickListener(onClickListener);
			} else {
				view = layoutInflater.inflate(R.layout.item_fragment_item_cell,
						null);
				ImageView iv_item_thumb = (ImageView) view
						.findViewById(R.id.iv_item_thumb);
				TextView tv_item_name = (TextView) view
						.findViewById(R.id.tv_item_name);
				// Offset by one for the header row, so position 3 shows shopItems.get(2).
				Item shopItem = shopItems.get(position - 1);
				if (shopItem != null) {
					String url = shopItem.getI_thumb() == null ? "" : shopItem
							.getI_thumb();
					String name = shopItem.getI_title() == null ? ""
							: shopItem.getI_title();
                    imageLoader.displayImage(url, iv_item_thumb, options);
					tv_item_name.setText(name);
				}
			}
			return view;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rejects the header at 0 and any position past the last item before asking the
			// adapter for the item.
			if (position <= 0 || position > shopItems.size()) {
				return;
			}
			Item shopItem = (Item) ((Adapter) parent.getAdapter())
					.getItem(position);
			Intent intent = new Intent(getActivity(),
					ShopItemAddActivity.class);
			// Opens the edit screen with the tapped item and the current ids; request code 120
			// makes onActivityResult reload the list on return.
			intent.putExtra("commodity", shopItem);
			intent.putExtra("isEdit", true);
			intent.putExtra("be_id", be_id);
			intent.putExtra("icc_id", icc_id);
			startActivityForResult(intent, 120);
		}

	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires only during a drag or fling, once the last visible index reaches
			// totalItemCount - 2. With totalCount 45 and pageNum 20, page 1 (45 > 20) and page 2
			// (45 > 40) each lead to a request; at page 3 the test 45 > 60 fails and paging stops.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
					&& (!isLoading)
					&& (firstVisibleItem + visibleItemCount > totalItemCount - 2)
					&& (totalCount > page * pageNum)) {
				// page is advanced before the request, so parseData sees page > 1 and appends.
				page++;
				getData(be_id, icc_id);
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),
					ShopItemAddActivity.class);
			// Request code 100 tells onActivityResult this came from the add screen.
			intent.putExtra("be_id", be_id);
			intent.putExtra("icc_id", icc_id);
			startActivityForResult(intent, 100);
		}
	};
	
	public String getIccId(){
		return icc_id;
	}

}
