/*
 * Shows a paged, pull-to-refresh list of shop items for the "be_id" given in the fragment
 * arguments, optionally narrowed by a category id. onCreateView builds the shared shopItems list
 * and its adapter, wires the list view, then sends the first request behind a progress dialog. The
 * network layer answers through receiveSuccess or receiveFail, which parse the JSON into
 * shopItems, clear isLoading and redraw the adapter. Scrolling near the end raises page and
 * requests the next batch while totalCount says more items remain, and tapping a row opens that
 * item's detail screen.
 */
package com.selbenor.guquan.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.CommodityDetailActivity;
import com.selbenor.guquan.R;
import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItemListFragment extends BaseFragement implements NetReceiveDelegate
{

	private LayoutInflater layoutInflater;
	private View view;
	/**
	 * Set before each item request and cleared in both callbacks; while it is true, both getData
	 * overloads do nothing and the scroll listener does not advance page.
	 */
	private boolean isLoading = false;
	/**
	 * 网络查询的商品列表的结合
	 */
	private ArrayList<Item> shopItems;
	/**
	 * 商品列表的adapter
	 */
	private ShopItemAdapter shopItemAdapter;
	/**
	 * 下来刷新的商品列表的UI组件
	 */
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * 商品列表id
	 */
	private String be_id;
	/**
	 * 商品分类id
	 */
	private String icc_id = "0";
	/**
	 * 1-based page number sent as "p"; a reply for page 1 replaces the list in parseData, and
	 * later pages append to it.
	 */
	private int page = 1;
	/**
	 * 服务器返回的总共商品的条数
	 */
	private int totalCount = 0;
	/**
	 * 请求每页的商品数目
	 */
	private int pageNum = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		layoutInflater = inflater;
		// Inflated without a parent, so the root's layout params are not resolved against
		// container.
		view = layoutInflater.inflate(R.layout.fragment_item_list, null);
		// initData must run first: initView hands shopItemAdapter to the list view, and getData
		// sends be_id, which initData reads from the arguments.
		initData();
		initView();
		// Dismissed again in both receiveSuccess and receiveFail.
		showPrgressDialog(getActivity(), "正在获取商品,请稍候...");
		getData();
		return view;
	}

	private void initView()
	{
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_item_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Only resets the page counter, so the next item reply to arrive is treated as
				// page 1 and replaces the list instead of appending.
				page = 1;
			}
		});

		// The adapter and listeners go on the inner ListView that PullToRefreshListView wraps.
		ListView refreshableView = pullToRefreshListView.getRefreshableView();
		refreshableView.setAdapter(shopItemAdapter);
		refreshableView.setOnScrollListener(onScrollListener);
		refreshableView.setOnItemClickListener(onItemClickListener);
	}

	private void initData()
	{
		shopItems = new ArrayList<Item>();
		shopItemAdapter = new ShopItemAdapter(shopItems);
		be_id = getArguments().getString("be_id");

	}

	/**
	 * Requests the current page with the stored icc_id; ignored while a request is in flight.
	 */
	private void getData()
	{
		if (!isLoading)
		{
			isLoading = true;
			NetUtil netUtil = new NetUtil(getActivity());
			// The tag lets receiveSuccess tell this reply apart; the reply comes back to this
			// fragment as the delegate.
			netUtil.setTag(NetUtil.Net_Tag.Tag_Shop_Item);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("be_id", be_id);
			params.put("icc_id", icc_id);
			params.put("p", String.valueOf(page));
			netUtil.getItem(params);
		}
	}

	/**
	 * 按指定的be_id和icc_id获取商品
	 */
	public void getData(String be_id, String icc_id)
	{
		// If a request is already in flight, the switch to the new ids is dropped, not queued.
		if (!isLoading)
		{
			isLoading = true;
			// Storing the ids makes later page loads from the scroll listener keep this be_id and
			// icc_id, and page 1 makes the reply replace the current list.
			this.be_id = be_id;
			this.icc_id = icc_id;
			page = 1;
			NetUtil netUtil = new NetUtil(getActivity());
			netUtil.setTag(NetUtil.Net_Tag.Tag_Shop_Item);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("be_id", be_id);
			params.put("icc_id", icc_id);
			params.put("p", String.valueOf(page));
			netUtil.getItem(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate argNetUtil, String argResult)
	{
		NetUtil netUtil = (NetUtil) argNetUtil;
		// Only item replies are parsed, but the cleanup below runs for any tag.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Shop_Item)
		{
			parseData(argResult);
		}
		// Clearing isLoading re-enables paging; onRefreshComplete ends the pull-to-refresh state,
		// and the adapter redraws from shopItems.
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
		shopItemAdapter.notifyDataSetChanged();
		dismissDialog();
	}

	@Override
	public void receiveFail(NetReceiveDelegate argNetUtil, String argResult)
	{
		// A failed load of page n > 1 steps page back to n-1, so the next scroll near the end asks
		// for page n again.
		if (page > 1)
		{
			page--;
		}
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
		shopItemAdapter.notifyDataSetChanged();
		dismissDialog();
	}

	/**
	 * 解析服务器返回的商品信息
	 */
	private void parseData(String argResult)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(argResult);
			int status = jsonObject.getInt("status");
			// Any status other than 1 shows the server's "info" text and leaves the list as it
			// was; a JSONException also leaves it unchanged.
			if (status == 1)
			{
				// The reply carries data.totalCount and data.items; items is read as a string and
				// turned into a List<Item> through a Gson TypeToken.
				totalCount = jsonObject.getJSONObject("data").getInt("totalCount");
				String itemStr = jsonObject.getJSONObject("data").getString("items");
				Type type = new TypeToken<List<Item>>()
				{
				}.getType();
				List<Item> tempItemList = JsonUtil.json2Any(itemStr, type);
				if (page == 1)
				{
					shopItems.clear();
				}
				// A null list from json2Any adds nothing, so a failed parse of page 1 leaves the
				// list empty after the clear above.
				if (tempItemList != null)
				{
					shopItems.addAll(tempItemList);
				}
			}
			else
			{
				String info = jsonObject.getString("info");
				showToast(info);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 商品列表的adapter
	 */
	private class ShopItemAdapter extends BaseAdapter
	{
		/**
		 * Holds the fragment's own ArrayList, so changes from parseData show up after
		 * notifyDataSetChanged.
		 */
		private List<Item> shopItems;

		private ShopItemAdapter(List<Item> shopItems)
		{
			this.shopItems = shopItems;
		}

		// 列表为空时显示一个占位的空视图
		@Override
		public int getCount()
		{
			return shopItems.isEmpty() ? 1 : shopItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			// While the list is empty, the single placeholder row reports null.
			return shopItems.isEmpty() ? null : shopItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			if (shopItems.isEmpty())
			{
				// The placeholder is sized to the full screen width and to the screen height less
				// 114 dp, so it fills the visible list area.
				view = layoutInflater.inflate(R.layout.inflate_shop_items_empty, null);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AppUtil.getSreenWidth(getActivity()),
						AppUtil.getScreenHeight(getActivity()) - AppUtil.dip2px(getActivity(), 114));
				view.setLayoutParams(layoutParams);
			}
			else
			{
				view = layoutInflater.inflate(R.layout.item_fragment_shopitem_list_cell, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_logo);
				TextView itemName = (TextView) view.findViewById(R.id.tv_name);
				TextView priceTextView = (TextView) view.findViewById(R.id.tv_price);

				Item shopItem = (Item) getItem(position);
				if (shopItem != null)
				{
					// Null fields fall back to empty strings; the price is shown after a yen sign.
					String iconString = shopItem.getI_thumb() == null ? "" : shopItem.getI_thumb();
					String nameString = shopItem.getI_title() == null ? "" : shopItem.getI_title();
					String priceString = shopItem.getI_price() == null ? "" : shopItem.getI_price();

					// imageLoader and options are inherited from BaseFragement.
					imageLoader.displayImage(iconString, imageView, options);
					itemName.setText(nameString);
					priceTextView.setText("￥" + priceString);
				}
			}
			return view;
		}
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{
		// Last state reported by onScrollStateChanged; paging only fires while the user drags or
		// flings.
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL)
			{
				// Fires when the last visible row is one of the last two; e.g. 20 rows, first
				// visible 15, 4 visible: 19 > 18.
				if (!isLoading && (firstVisibleItem + visibleItemCount) > totalItemCount - 2)
				{
					// More data exists only if totalCount exceeds the rows covered so far; e.g.
					// totalCount 45: at page 2, 45 > 40 requests page 3, and at page 3, 45 > 60
					// stops.
					if (totalCount > page * pageNum)
					{
						// page is raised before the request; receiveFail rolls it back.
						page++;
						getData();
					}
				}
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The bounds check keeps a tap on the placeholder row, shown when shopItems is empty,
			// from reaching get().
			if (position < shopItems.size())
			{
				Item shopItem = shopItems.get(position);
				if (shopItem != null)
				{
					Intent intent = new Intent(getActivity(), CommodityDetailActivity.class);
					// The whole Item goes along as an extra, so it must be Serializable or
					// Parcelable.
					intent.putExtra("item", shopItem);
					startActivity(intent);
				}

			}
		}
	};

}
