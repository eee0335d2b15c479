/*
 * Pages through the user's items (type "2") or commodities (any other type), showing each row's
 * thumbnail and title, and returns the tapped Item as the activity result. getData sends the
 * current page number and is guarded by isLoading. The scroll listener raises page and loads more
 * near the end of the list while totalCount exceeds the rows already requested. Pull-to-refresh
 * resets page to 1. parseData replaces the list on page 1 and appends on later pages, and
 * receiveFail steps page back so the same page can be retried.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.BaseRepeatActivity;
import com.selbenor.guquan.bean.Item;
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

public class ChooseUserItemAndCommodityActivity extends BaseActivity implements
		NetReceiveDelegate {
	private PullToRefreshListView pullToRefreshListView;
	private boolean isLoading = false;
	/**
	 * One-based; incremented before a next-page request and decremented if that request fails.
	 */
	private int page = 1;
	private int totalCount = 0;
	/**
	 * Not sent to the server; it is used only in onScroll's check against totalCount.
	 */
	private int pageSize = 20;
	private List<Item> itemList;
	private ChooseCommodityOrItemAdapter chooseCommodityOrItemAdapter;
	/**
	 * Stays "2" when the intent has no extras; "2" selects the item list and any other value
	 * selects commodities.
	 */
	private String type="2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		initData();
		initView();
		showPrgressDialog(this, "正在加载,请稍候...");
		getData();
	}

	private void initData() {
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) {
			type=bundle.getString("type");
		}
		itemList = new ArrayList<Item>();
		chooseCommodityOrItemAdapter = new ChooseCommodityOrItemAdapter(
				itemList);
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_list);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// page is reset only when idle, so a refresh during a pending load does not alter
				// the page that load is fetching; getData then ignores the call.
				if (!isLoading) {
					page = 1;
				}
				getData();
			}
		});

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setOnScrollListener(onScrollListener);
		listView.setAdapter(chooseCommodityOrItemAdapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private void getData() {
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(ChooseUserItemAndCommodityActivity.this);
			netUtil.setTag(Net_Tag.Tag_Share_Item_Choose);
			netUtil.setDelegate(this);
			Map<String, String> param = new HashMap<String, String>();
			param.put("gqsession", URLEncoder.encode(UserUtil
					.getMySession(ChooseUserItemAndCommodityActivity.this)));
			param.put("p", String.valueOf(page));
			if (type.equals("2")) {
				netUtil.shareSelectItemList(param);
				
			}else{
				netUtil.shareSelectCommodity(param);
			}
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate connectionDelegate,
			String result) {
		NetUtil netUtil = (NetUtil) connectionDelegate;
		if (netUtil.getTag() == Net_Tag.Tag_Share_Item_Choose) {
			parseData(result);
		}
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		chooseCommodityOrItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate connectionDelegate, String error) {
		// Rolls back the increment made in onScroll so the next scroll asks for the same page
		// again.
		if (page > 1) {
			page--;
		}
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		chooseCommodityOrItemAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				totalCount = jsonObject.getJSONObject("data").getInt(
						"totalCount");
				String itemsStr = jsonObject.getJSONObject("data").getString(
						"items");
				Type type = new TypeToken<List<Item>>() {
				}.getType();
				List<Item> tempItems = (List<Item>) JsonUtil.json2Any(itemsStr, type);
				// Page 1 replaces the list, so a refresh starts over; later pages append to it.
				if (page == 1) {
					itemList.clear();
				}
				if (tempItems != null) {
					itemList.addAll(tempItems);
				}
			} else {
				// Shows the server's message when status is not 1; a missing "info" key throws
				// JSONException, which is caught below.
				String info = jsonObject.getString("info");
				showToast(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 滚动监听
	private OnScrollListener onScrollListener = new OnScrollListener() {
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// States 1 and 2 are Android's touch-scroll and fling states. The trigger fires when
			// the visible rows reach the last two positions. For example, with totalItemCount 22,
			// firstVisibleItem 15 and visibleItemCount 6, 21 > 20 triggers a load.
			if ((2 == scrollState || 1 == scrollState)
					&& !isLoading
					&& ((firstVisibleItem + visibleItemCount) > (totalItemCount - 2))) {
				// With totalCount 45: at page 2, 45 > 40, so page 3 is requested; at page 3, 45 >
				// 60 fails and loading stops.
				if (totalCount > page * pageSize) {
					page++;
					getData();
				}
			}
		}
	};

	// 点击
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (position<itemList.size()) {
				Item item=itemList.get(position);
				if (item!=null) {
					// Only carries the chosen Item back as result data; BaseRepeatActivity is not
					// started here.
					Intent intent=new Intent(ChooseUserItemAndCommodityActivity.this,BaseRepeatActivity.class);
					intent.putExtra("item", item);
					setResult(RESULT_OK, intent);
					ChooseUserItemAndCommodityActivity.this.finish();
				}
			}
		}
	};

	/**
	 * 
	 * 类说明:适配器。
	 */
	private class ChooseCommodityOrItemAdapter extends BaseAdapter {
		private List<Item> items;
		private LayoutInflater layoutInflater;

		public ChooseCommodityOrItemAdapter(List<Item> items) {
			this.items = items;
			layoutInflater = LayoutInflater
					.from(ChooseUserItemAndCommodityActivity.this);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled but not cached with a holder, so both views are looked up on every
			// call.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_share_item_cell, null);
			}
			ImageView iconImageView = (ImageView) convertView
					.findViewById(R.id.iv_share_icon);
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.tv_item_name);
			Item item = items.get(position);
			if (item != null) {
				String iconStr = item.getI_thumb() == null ? "" : item
						.getI_thumb();
				String title = item.getI_title() == null ? "" : item
						.getI_title();
				
				// An empty string is passed when the item has no thumbnail.
				imageLoader.displayImage(iconStr, iconImageView, options);
				titleTextView.setText(title);
			}
			return convertView;
		}
	}
}
