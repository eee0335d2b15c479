/*
 * Shows a paged, pull-to-refresh list of shops near the city centre passed in the launching
 * intent, and opens a shop's detail page on tap. getData sends at most one request at a time for
 * the current page. receiveSuccess hands the reply to parseData, which fills the shops list that
 * the adapter holds by reference, then refreshes the list and closes the spinner and dialog.
 * Pulling down resets the page to 1 so the results replace the list, while scrolling near the
 * bottom moves to the next page until totalCount is reached.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.ExploreNormalCityEntity;
import com.selbenor.guquan.bean.NearShop;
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

/**
 * 附近店铺列表页面
 */
public class ShopShopsListActivity extends BaseActivity implements
		NetReceiveDelegate {

	private PullToRefreshListView pullToRefreshListView;
	private List<NearShop> shops;
	private ShopAdapter shopAdapter;
	private ExploreNormalCityEntity exploreNormalCityEntity;
	/**
	 * Set by getData and cleared by both network callbacks, so a pull or scroll during a request
	 * starts no second one.
	 */
	private boolean isLoading = false;
	/**
	 * Total number of shops reported by the server; the scroll listener compares it with page *
	 * pageNum to decide whether more pages exist.
	 */
	private int totalCount = 0;
	private int page = 1;
	/**
	 * Expected number of shops per page; it is not sent with the request and only bounds paging.
	 */
	private int pageNum = 20;

	private RelativeLayout titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_shops);
		initData();
		initView();

		// The dialog is closed in receiveSuccess or receiveFail once the first request answers.
		showPrgressDialog(this, "正在加载");
		getData();
	}

	private void initData() {
		shops = new ArrayList<NearShop>();
		shopAdapter = new ShopAdapter(shops);

		// The launching intent must carry a serializable "location" extra, because every request
		// and every detail launch reads its centre coordinates.
		Bundle bundle = getIntent().getExtras();
		exploreNormalCityEntity = (ExploreNormalCityEntity) bundle
				.getSerializable("location");
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_article_list);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The page is reset only when no request is running; otherwise getData
						// does nothing and the pending page finishes.
						if (!isLoading) {
							page = 1;
						}
						getData();
					}
				});

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(shopAdapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);

		titleLayout = (RelativeLayout) findViewById(R.id.rl_title_layout);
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

			// Paging reacts only to user scrolls and flings, not to onScroll calls caused by
			// layout changes after the data updates.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				// With pageNum 20 and totalCount 45, pages 2 and 3 load as the last visible row
				// nears the end. After page 3, 45 > 60 is false, so paging stops.
				if (!isLoading
						&& firstVisibleItem + visibleItemCount > totalItemCount - 2
						&& totalCount > page * pageNum) {
					page++;
					getData();
				}
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// This skips the placeholder row, because getCount reports one row when the list is
			// empty.
			if (position < shops.size()) {
				NearShop shop = (NearShop) ((Adapter) parent.getAdapter()).getItem(position);
				if (null != shop) {
					Intent intent = new Intent(ShopShopsListActivity.this,
							ShopDetailActivity.class);
					intent.putExtra("be_id", shop.getBe_id());
					intent.putExtra("latitude", exploreNormalCityEntity
							.getDc_center_latitude());
					intent.putExtra("longitude", exploreNormalCityEntity
							.getDc_center_longitude());
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 获取商铺列表
	 */
	private void getData() {
		// The flag is set before the request is sent, so repeated scroll events for the same
		// position cannot queue the same page twice.
		if (!isLoading) {
			isLoading = true;

			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Shop_List);
			netUtil.setDelegate(this);

			Map<String, String> params = new HashMap<String, String>();
			// The server takes the page number as "p", together with the centre coordinates of the
			// chosen city.
			params.put("p", String.valueOf(page));
			params.put("latitude", exploreNormalCityEntity.getDc_center_latitude());
			params.put("longitude", exploreNormalCityEntity.getDc_center_longitude());
			netUtil.discoveryShop(params);
		}
	}

	// 监听网络请求的成功
	@Override
	public void receiveSuccess(NetReceiveDelegate netUtil, String result) {
		NetUtil request = (NetUtil) netUtil;

		NetUtil.Net_Tag tag = request.getTag();
		// Only the shop-list reply is parsed, but the flag, list refresh and dialog are reset for
		// any successful reply.
		if (tag == NetUtil.Net_Tag.Tag_Shop_List) {
			parseData(result); // 请求成功之后解析数据，并且刷新数据
		}
		isLoading = false;
		shopAdapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
	}

	// 网络请求失败
	@Override
	public void receiveFail(NetReceiveDelegate netUtil, String msg) {

		NetUtil request = (NetUtil) netUtil;
		NetUtil.Net_Tag tag = request.getTag();
		if (tag == NetUtil.Net_Tag.Tag_Shop_List) {
			isLoading = false;
			shopAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
		}

	}

	private void parseData(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			int status = obj.getInt("status");
			// Any status other than 1 leaves the list and totalCount unchanged. The callback still
			// refreshes the view.
			if (status == 1) {
				totalCount = obj.getJSONObject("data").getInt("totalCount");
				String shopsJsonStr = obj.getJSONObject("data").getString(
						"shops");

				Type type = new TypeToken<List<NearShop>>() {
				}.getType();
				List<NearShop> tempNearShops = (List<NearShop>) JsonUtil
						.json2Any(shopsJsonStr, type);
				// On page 1, whether from the first load or a pull, the fetched shops replace the
				// list; later pages are appended.
				if (page == 1) {
					shops.clear();
				}
				if (tempNearShops != null) {
					shops.addAll(tempNearShops);
				}
			}

		} catch (JSONException e) {
			// Malformed JSON is only logged; the callback still clears the loading state
			// afterwards.
			e.printStackTrace();
		}
	}

	private class ShopAdapter extends BaseAdapter {

		private List<NearShop> shops;
		private LayoutInflater layoutInflater;

		public ShopAdapter(List<NearShop> nearShops) {
			this.shops = nearShops;
			layoutInflater = LayoutInflater.from(ShopShopsListActivity.this);
		}

		@Override
		public int getCount() {
			// An empty list reports one row, so the placeholder view is shown instead of a blank
			// list.
			return shops.isEmpty() ? 1 : shops.size();
		}

		@Override
		public Object getItem(int position) {
			return shops.isEmpty() ? null : shops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// The placeholder is sized by AppUtil.setEmptyLayoutHeight, which receives the title
			// bar in its list of views.
			if (shops.isEmpty()) {
				view = layoutInflater.inflate(R.layout.inflate_shop_empty,
						null);
				List<View> views = new ArrayList<View>();
				views.add(titleLayout);
				view = AppUtil.setEmptyLayoutHeight(view,
						ShopShopsListActivity.this, views);
			} else {
				// A new row view is inflated on every call; convertView is not reused.
				view = layoutInflater.inflate(R.layout.item_favorite_shop, null);

				ImageView shopIconImageView = (ImageView) view.findViewById(R.id.iv_shop_icon);
				TextView shopNameTextView = (TextView) view.findViewById(R.id.tv_shop_name);
				TextView shopAddressTextView = (TextView) view.findViewById(R.id.tv_shop_address);
				TextView distanceTextView = (TextView) view.findViewById(R.id.tv_distance);
				
				NearShop nearShop = (NearShop) getItem(position);
				if(null != nearShop){
					String shopIcon = nearShop.getBe_icon() == null ? ""
							:  nearShop.getBe_icon();
					
					String shopName = nearShop.getBe_title() == null ? "" : nearShop.getBe_title();
					String shopAddress = nearShop.getBe_address()==null ? "" : nearShop.getBe_address();
					String beDistance = nearShop.getBe_distance()==null ? "" : nearShop.getBe_distance().trim();
					// A server distance of "1.2345" is shown as "1.23km". A missing or blank value
					// shows no text.
					String distance = beDistance.length() == 0 ? "" : String.format("%.2f", Double.valueOf(beDistance)) + "km";
					imageLoader.displayImage(shopIcon, shopIconImageView, options);
					shopNameTextView.setText(shopName);
					shopAddressTextView.setText(shopAddress);
					distanceTextView.setText(distance);
				}
			}
			return view;
		}
	}

}
