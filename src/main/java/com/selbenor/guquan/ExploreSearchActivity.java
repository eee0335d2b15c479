/*
 * Shows business search results for a keyword in two swipeable tabs: the first tab holds type 1
 * entries, which are requested with a location, and the second holds type 2 entries. Results are
 * loaded from the server one page at a time. Tab switches, pull-to-refresh and scrolling near the
 * bottom all go through getData, which builds the request from the shared type, page and keyWord
 * fields. Replies arrive in receiveSuccess or receiveFail, and only the reply from the request
 * held in currentNetUtil is applied. Both list adapters read the same businessEntities list, and a
 * reply for page 1 replaces its contents.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.bean.BusinessEntity;
import com.selbenor.guquan.bean.ExploreNormalCityEntity;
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

public class ExploreSearchActivity extends BaseActivity implements
		NetReceiveDelegate {

	private Button shopButton;
	private Button taobaoShopButton;
	private LinearLayout shopLayout;
	private LinearLayout taobaoShopLayout;
	private ViewPager viewPager;
	/**
	 * Holds the two pages in ViewPager order. Index 0 is the type 1 list and index 1 is the type 2
	 * list, which is the mapping onPageSelected relies on.
	 */
	private ArrayList<View> listViews;
	private PullToRefreshListView shopListView;
	private PullToRefreshListView taobaoListView;
	private ShopAdapter shopAdapter;
	private TaobaoShopAdapter taobaoShopAdapter;
	// 发现普通地标
	private ExploreNormalCityEntity exploreNormalCityEntity;
	// 商家实体列表
	private List<BusinessEntity> businessEntities;
	// 分页的当前页
	private int page = 1;
	// 数据总数
	private int totalCount = 0;
	// 一页容纳的数量
	private int pageSize = 20;
	// 分页的类型
	private int type = 1;
	// 是否正在加载
	private boolean isLoading = false;
	// 当前有效的请求
	private NetUtil currentNetUtil;
	// 查询关键字
	private String keyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_search);
		// initData must run before initView, because initView ends by calling getData. getData
		// needs the adapters, keyWord and the landmark entity to be set already.
		initData();
		initView();
	}

	private void initData() {
		businessEntities = new ArrayList<BusinessEntity>();
		listViews = new ArrayList<View>();
		taobaoShopAdapter = new TaobaoShopAdapter(businessEntities);
		// Both adapters wrap the same list instance, so clearing or filling businessEntities
		// changes what either tab shows. After a reply, only the adapter for the current type is
		// notified.
		shopAdapter = new ShopAdapter(businessEntities);

		// 获取当前界面的显示数据
		Bundle data = getIntent().getExtras();
		if (data != null) {
			exploreNormalCityEntity = (ExploreNormalCityEntity) data
					.getSerializable("exploreNormalCityEntity");
			// A missing "key" extra becomes an empty search key rather than null.
			keyWord = data.getString("key") == null ? "" : data.getString("key");
		}
	}

	private void initView() {
		taobaoShopLayout = (LinearLayout) findViewById(R.id.ll_taobao_shop);
		taobaoShopButton = (Button) findViewById(R.id.btn_taobao_shop);
		shopLayout = (LinearLayout) findViewById(R.id.ll_shop);
		shopButton = (Button) findViewById(R.id.btn_shop);
		viewPager = (ViewPager) findViewById(R.id.vp_shop_list);

		LayoutInflater inflater = LayoutInflater.from(this);

		// 初始化淘宝 内容
		View taobaoShopView = inflater.inflate(R.layout.inflate_search_content,
				null);
		taobaoListView = (PullToRefreshListView) taobaoShopView
				.findViewById(R.id.lv_shop_list);
		ListView listView = taobaoListView.getRefreshableView();
		// Both inner ListViews share one scroll listener and one refresh listener. These listeners
		// act on the current type, not on the list that fired them.
		listView.setOnScrollListener(onScrollListener);
		listView.setAdapter(taobaoShopAdapter);
		listView.setOnItemClickListener(onTaobaoShopItemClickListener);
		taobaoListView.setOnRefreshListener(onRefreshListener);

		// 初始化商家 内容
		View shopView = inflater
				.inflate(R.layout.inflate_search_content, null);
		shopListView = (PullToRefreshListView) shopView
				.findViewById(R.id.lv_shop_list);
		ListView shopListViewInside = shopListView.getRefreshableView();
		shopListViewInside.setAdapter(shopAdapter);
		shopListViewInside.setOnScrollListener(onScrollListener);
		shopListViewInside.setOnItemClickListener(onShopItemClickListener);
		shopListView.setOnRefreshListener(onRefreshListener);

		// 第一页为商家，第二页为淘宝商家
		listViews.add(shopView);
		listViews.add(taobaoShopView);

		MyPageAdapter pageAdapter = new MyPageAdapter(listViews);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);

		// 默认显示商家
		viewPager.setCurrentItem(0);
		// The first tab starts selected to match the type field's initial value of 1. After that,
		// changeToTypeOne and changeToTypeTwo toggle these flags.
		shopLayout.setSelected(true);
		shopButton.setSelected(true);

		// 自动发起请求
		getData();
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Position 0 maps to type 1 and position 1 maps to type 2. Each change method returns
			// at once when the type already matches, so a page change that it caused itself
			// through setCurrentItem does not fetch twice.
			if (arg0 == 0) {
				changeToTypeOne(null);
			} else if (arg0 == 1) {
				changeToTypeTwo(null);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 每次下拉刷新，都是刷新当前类型，不是全部
			page = 1;
			// Clearing isLoading lets the refresh start even while a scroll load is still in
			// flight. The new request replaces currentNetUtil, so the older reply is ignored when
			// it arrives.
			isLoading = false;
			getData();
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
			// Values 1 and 2 are AbsListView's touch-scroll and fling states. Loading more
			// therefore only starts while the user is moving the list, not when onScroll fires
			// with the list at rest.
			if (2 == scrollState || 1 == scrollState) {
				if (!isLoading) {
					// This fires when the last visible row is within two rows of the end and the
					// server reports more rows than the pages already fetched. For example, with
					// 20 rows, first visible 12 and 7 visible, 19 > 18 passes. With totalCount 45
					// and pageSize 20: after page 1, 45 > 20 requests page 2; after page 2, 45 >
					// 40 requests page 3; after page 3, 45 > 60 is false and loading stops.
					if (firstVisibleItem + visibleItemCount > totalItemCount - 2
							&& totalCount > page * pageSize) {
						page += 1;
						getData();
					}
				}
			}
		}
	};

	/**
	 * 获取数据，根据当前类型、页码和关键字进行查找
	 */
	private void getData() {
		// Only one request runs at a time. A call made while one is in flight is dropped, not
		// queued, unless the caller clears isLoading so the new request supersedes the old one.
		if (!isLoading) {
			isLoading = true;

			NetUtil netUtil = new NetUtil(this);
			// Remembering this request lets the receive callbacks drop replies from any earlier
			// request that it superseded.
			currentNetUtil = netUtil;
			netUtil.setTag(NetUtil.Net_Tag.Tag_Search_Business_Entity);
			netUtil.setDelegate(this);

			Map<String, String> params = new HashMap<String, String>();

			// Type 1 requests carry the landmark centre as latitude and longitude. Type 2 requests
			// send only the type, page and key.
			if (type == 1) {
				// 只有附近商家才需要指定位置
				params.put("latitude",
						exploreNormalCityEntity.getDc_center_latitude());
				params.put("longitude",
						exploreNormalCityEntity.getDc_center_longitude());
			}
			
			params.put("be_type", String.valueOf(type));
			params.put("p", String.valueOf(page));
			params.put("searchKey", keyWord);

			netUtil.searchEntity(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// This is an identity check. A reply from a superseded request returns here without
		// touching isLoading, the list or the refresh indicators, so it cannot end the newer
		// request's loading state.
		if (delegate != currentNetUtil) {
			return;
		}
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Search_Business_Entity) {
			parseData(result);
		}

		// isLoading is cleared even when parsing fails or the status is not 1, so the next scroll
		// or refresh can try again. Only the list for the current type stops its refresh indicator
		// and is redrawn.
		isLoading = false;
		dismissDialog();
		
		// 更新视图
		if (type == 1) {
			shopListView.onRefreshComplete();
			shopAdapter.notifyDataSetChanged();
		} else {
			taobaoListView.onRefreshComplete();
			taobaoShopAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String failMsg) {
		if (delegate != currentNetUtil) {
			return;
		}
		// A failure leaves businessEntities and totalCount unchanged, but it still ends loading
		// and the refresh indicator for the current type.
		isLoading = false;
		dismissDialog();
		
		// 更新视图
		if (type == 1) {
			shopListView.onRefreshComplete();
			shopAdapter.notifyDataSetChanged();
		} else {
			taobaoListView.onRefreshComplete();
			taobaoShopAdapter.notifyDataSetChanged();
		}
	}

	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only status 1 changes state. Any other status, or a JSON error such as a missing
			// "data" or "totalCount", leaves the list and totalCount untouched, and the exception
			// is only printed.
			int status = jsonObject.getInt("status");
			if (status == 1) { // 请求成功
				JSONObject data = jsonObject.getJSONObject("data");
				totalCount = data.getInt("totalCount");
				String businessEntitiesString = data
						.getString("businessEntities");
				// This local type is the Gson element type for List<BusinessEntity>, and it
				// shadows the type field inside this block.
				Type type = new TypeToken<List<BusinessEntity>>() {
				}.getType();
				List<BusinessEntity> temp = (List<BusinessEntity>) JsonUtil.json2Any(
						businessEntitiesString, type);
				// 分页：1，清空；page!=1，do nothing
				if (page == 1) {
					businessEntities.clear();
				}
				// A null result from json2Any adds nothing. On page 1 the list has already been
				// cleared, so the adapters fall back to their single placeholder row.
				if (temp != null) {
					businessEntities.addAll(temp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转换到商家
	 */
	public void changeToTypeOne(View view) {
		// 改变类型为商家，并全部重新查找数据
		if (type == 2) {
			// This resets paging and clears isLoading so that type 1's first page is requested
			// even if a type 2 request is still running. That older request's reply is then
			// ignored.
			page = 1;
			type = 1;
			isLoading = false;
			getData();
			shopLayout.setSelected(true);
			shopButton.setSelected(true);
			taobaoShopLayout.setSelected(false);
			taobaoShopButton.setSelected(false);
			// After a swipe the pager is already on page 0. When this is called directly, it moves
			// the pager, and onPageSelected then finds type already 1 and returns.
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * 转换到淘宝商家
	 */
	public void changeToTypeTwo(View view) {
		// 改变类型为淘宝，并全部重新查找数据
		if (type == 1) {
			// This mirrors changeToTypeOne for type 2. Because type becomes 2 before getData runs,
			// the new request carries no latitude or longitude.
			page = 1;
			type = 2;
			isLoading = false;
			getData();
			shopLayout.setSelected(false);
			shopButton.setSelected(false);
			taobaoShopLayout.setSelected(true);
			taobaoShopButton.setSelected(true);
			viewPager.setCurrentItem(1);
		}
	}

	private AdapterView.OnItemClickListener onShopItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The guard skips the placeholder row shown for an empty list, because its position 0
			// is not below a size of 0.
			if (position < businessEntities.size()) {
				BusinessEntity businessEntity = businessEntities.get(position);
				if (businessEntity != null) {
					Intent intent = new Intent(ExploreSearchActivity.this,
							BusinessEntityDetailActivity.class);
					String beId = businessEntity.getBe_id() == null ? ""
							: businessEntity.getBe_id();
					String beType = businessEntity.getBe_type();
					intent.putExtra("be_id", beId);
					// The detail screen receives the current global location, not the landmark
					// centre used for the search, along with the entity's id and type.
					intent.putExtra("latitude", String
							.valueOf(GuQuanApplication.gloabLocation
									.getLatitude()));
					intent.putExtra("longitude", String
							.valueOf(GuQuanApplication.gloabLocation
									.getLongitude()));
					intent.putExtra("type", beType);
					startActivity(intent);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener onTaobaoShopItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position < businessEntities.size()) {
				final BusinessEntity businessEntity = businessEntities
						.get(position);
				if (businessEntity != null) {
					Intent intent = new Intent(ExploreSearchActivity.this,
							TaobaoShopDetailActivity.class);
					// A missing click url is passed on as an empty string under the "url" extra.
					String shopUrl = businessEntity.getBets_click_url() == null ? ""
							: businessEntity.getBets_click_url();
					intent.putExtra("url", shopUrl);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Its pages are the two prebuilt list views. When listViews is empty, a single placeholder
	 * page is inflated instead.
	 */
	private class MyPageAdapter extends PagerAdapter {

		private ArrayList<View> shopViews;
		private LayoutInflater inflater;

		public MyPageAdapter(ArrayList<View> shopViews) {
			this.shopViews = shopViews;
			inflater = LayoutInflater.from(ExploreSearchActivity.this);
		}

		@Override
		public int getCount() {
			return shopViews.isEmpty() ? 1 : shopViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells ViewPager to treat every page as changed, so
			// notifyDataSetChanged on this adapter rebuilds all pages.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if (shopViews.isEmpty()) {
				view = inflater.inflate(
						R.layout.inflate_shop_items_empty, null);
				container.addView(view);
			} else {
				view = shopViews.get(position);
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(shopViews.get(position));
		}
	}

	/**
	 * Builds the rows for type 1 results in the first tab, showing the icon, title, address and
	 * distance.
	 */
	private class ShopAdapter extends BaseAdapter {

		private List<BusinessEntity> shops;
		private LayoutInflater inflater;

		public ShopAdapter(List<BusinessEntity> list) {
			this.shops = list;
			inflater = LayoutInflater.from(ExploreSearchActivity.this);
		}

		@Override
		public int getCount() {
			// An empty list still reports one row so that getView can draw the placeholder, and
			// getItem returns null for that row.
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
			View view = null;
			if (shops.isEmpty()) {
				/**
				 * 1.获得内容视图 2.获得标题和导航视图 3.定义List<View>存储视图 4.求出content的高度
				 */
				View shopEmptyView = inflater.inflate(
						R.layout.inflate_shop_empty, null);
				List<View> views = new ArrayList<>();
				// The title and navigation views are looked up on the activity, not on the row.
				// They are passed with the placeholder to AppUtil.setEmptyLayoutHeight, and the
				// view it returns becomes the row.
				RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_title_layout);
				LinearLayout barLayout = (LinearLayout) findViewById(R.id.ll_nav);
				views.add(titleLayout);
				views.add(barLayout);
				view = AppUtil.setEmptyLayoutHeight(shopEmptyView,
						ExploreSearchActivity.this, views);
			} else {
				view = inflater.inflate(
						R.layout.item_favorite_shop, null);

				ImageView shopIcon = (ImageView) view
						.findViewById(R.id.iv_shop_icon);
				TextView shopName = (TextView) view.findViewById(R.id.tv_shop_name);
				TextView address = (TextView) view.findViewById(R.id.tv_shop_address);
				TextView distanceTextView = (TextView) view.findViewById(R.id.tv_distance);

				// 加载数据
				BusinessEntity shop = (BusinessEntity) getItem(position);
				if (shop != null) {
					String iconString = shop.getBe_icon() == null ? "" : shop.getBe_icon();
					String shopNameString = shop.getBe_title() == null ? "" : shop.getBe_title();
					String addressString = shop.getBe_address() == null ? "" : shop.getBe_address();
					String num = shop.getBe_distance() == null ? "0" : shop.getBe_distance();
					// A missing distance becomes 0, and the value is parsed as a double and shown
					// with two decimals. So "1.5" is displayed as "1.50km" and null as "0.00km".
					// Text that is not a number makes Double.valueOf throw NumberFormatException.
					double distance = Double.valueOf(num);
					String distanceString = String.format("%.2f", distance);

					imageLoader.displayImage(iconString, shopIcon, options);
					shopName.setText(shopNameString);
					address.setText(addressString);
					distanceTextView.setText(distanceString + "km");
				}
			}
			return view;
		}
	}

	/**
	 * Builds the rows for type 2 results, showing the logo, title and main category. It uses the
	 * same single placeholder row when the list is empty.
	 */
	public class TaobaoShopAdapter extends BaseAdapter {

		private List<BusinessEntity> taobaoShops;
		private LayoutInflater inflater = LayoutInflater
				.from(ExploreSearchActivity.this);

		public TaobaoShopAdapter(List<BusinessEntity> taobaoShops) {
			this.taobaoShops = taobaoShops;
		}

		@Override
		public int getCount() {
			return taobaoShops.isEmpty() ? 1 : taobaoShops.size();
		}

		@Override
		public Object getItem(int position) {
			return taobaoShops.isEmpty() ? null : taobaoShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (taobaoShops.isEmpty()) {
				View shopEmptyView = inflater.inflate(
						R.layout.inflate_taobao_shop_empty, null);
				RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_title_layout);
				LinearLayout barLayout = (LinearLayout) findViewById(R.id.ll_nav);
				List<View> views= new ArrayList<>();
				views.add(titleLayout);
				views.add(barLayout);
				view = AppUtil.setEmptyLayoutHeight(shopEmptyView,
						ExploreSearchActivity.this, views);
			} else {
				view = inflater.inflate(
						R.layout.item_taobao_shop, null);

				ImageView shopIcon = (ImageView) view
						.findViewById(R.id.iv_shop_logo);
				TextView shopName = (TextView) view
						.findViewById(R.id.tv_shop_name);
				TextView shopDesc = (TextView) view.findViewById(R.id.tv_desc);

				// 加载数据
				BusinessEntity shop = taobaoShops.get(position);
				// Unlike ShopAdapter, this reads the list directly instead of through getItem. In
				// this branch the list is non-empty, so both give the same entry.
				if (shop != null) {
					String iconString = shop.getBe_icon() == null ? "" : shop
							.getBe_icon();
					String shopNameString = shop.getBe_title() == null ? ""
							: shop.getBe_title();
					String descString = shop.getBets_maincat() == null ? ""
							: shop.getBets_maincat();

					imageLoader.displayImage(iconString, shopIcon, options);
					shopName.setText(shopNameString);
					shopDesc.setText(descString);
				}
			}
			return view;
		}

	}
}
