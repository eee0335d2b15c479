/*
 * Shows a paged, pull-to-refresh list of activities near the location passed as the "location"
 * extra, sorted either by current location or by start time. onCreate builds the list and adapter,
 * then getData sends one request at a time, guarded by isLoading. receiveSuccess and receiveFail
 * clear that flag, and parseData writes each page into the shared list that ActivityAdapter
 * renders. Scrolling near the end advances page and fetches more, and pull-to-refresh resets to
 * page 1. changeType switches sortType and uses reloadPending to drop a response already in flight
 * and refetch. Tapping a row opens ShopActivityDetailActivity with its id and the location's
 * coordinates.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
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
import com.selbenor.guquan.bean.Activity;
import com.selbenor.guquan.bean.ExploreNormalCityEntity;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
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
 * 商家活动
 */
public class ShopActivityActivity extends BaseActivity implements NetReceiveDelegate {

	// 上下拉刷新
	private PullToRefreshListView pullToRefreshListView;
	// 正在加载 锁定按钮
	private boolean isLoading = false;
	// 排序切换时正在加载 需在返回后重新加载
	private boolean reloadPending = false;

	// 当前
	private LinearLayout currentLayout;
	/**
	 * setNavState selects each layout together with its button, so the nav bar highlights one sort
	 * option at a time.
	 */
	private Button currentButton;

	// 开始
	private LinearLayout toBeginLayout;
	private Button toBeginButton;

	// 类型 默认为1 当前地址 2为开始时间
	private int sortType = 1;
	// 页码
	private int page = 1;
	// 展览 活动 总数
	private int totalCount = 0;
	// 默认每一页加载 20条
	private int pageNum = 20;

	/**
	 * ActivityAdapter holds this same list instance, so the clear/addAll in parseData followed by
	 * notifyDataSetChanged is all the adapter needs to redraw.
	 */
	private List<Activity> activityActivities;
	private ActivityAdapter activityAdapter;

	// 定位信息
	private ExploreNormalCityEntity exploreNormalCityEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_activity);
		// 数据初始化
		initData();
		// 页面初始化
		initView();
		// 显示加载从菊
		showPrgressDialog(this, "正在加载");
		// 获取数据
		getData();
	}

	/**
	 * 获取网络数据
	 */
	private void getData() {
		// Only one request runs at a time, and a call made while one is pending does nothing.
		// Callers that must refetch later set reloadPending instead.
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(ShopActivityActivity.this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Activity_List);
			netUtil.setDelegate(ShopActivityActivity.this);

			Map<String, String> params = new HashMap<String, String>();

			// page and sortType are read when the request is built, so they must be set before
			// this method is called.
			params.put("latitude", exploreNormalCityEntity.getDc_center_latitude());
			params.put("longitude", exploreNormalCityEntity.getDc_center_longitude());
			params.put("p", String.valueOf(page));
			params.put("type", String.valueOf(sortType));

			netUtil.getActivityList(params);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		imageLoaderOption(R.drawable.tem_imges_default, -1);
		activityActivities = new ArrayList<Activity>();
		// Assumes the starter put a "location" extra; getExtras() and the cast both expect it.
		exploreNormalCityEntity = (ExploreNormalCityEntity) getIntent().getExtras().getSerializable("location");
		activityAdapter = new ActivityAdapter(activityActivities);
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		// 上下拉刷新工具类
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_activity_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from the first page.
				if (!isLoading) {
					// While a load runs, page is left alone and the getData below is a no-op.
					// onRefreshComplete is then reached only when the running request returns.
					page = 1;
				}
				getData();
			}
		});

		currentLayout = (LinearLayout) findViewById(R.id.ll_current);
		currentButton = (Button) findViewById(R.id.btn_current);

		toBeginLayout = (LinearLayout) findViewById(R.id.ll_to_begin);
		toBeginButton = (Button) findViewById(R.id.btn_to_begin);

		setNavState();

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(activityAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
	}

	/**
	 * 接收网络
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate, String result) {
		NetUtil netUtil = (NetUtil) netReceiveDelegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Activity_List) {
			// When reloadPending is set, this response belongs to the old sort order and is
			// discarded. The reload below then fetches page 1 with the new sortType.
			if (!reloadPending)
				parseData(result);
		}

		dismissDialog();
		// isLoading must be cleared before the getData call below, or the pending reload would be
		// ignored.
		isLoading = false;
		// 关闭刷新状态
		pullToRefreshListView.onRefreshComplete();
		// Redraws even when nothing was parsed, so either new rows or the empty placeholder row
		// appears.
		activityAdapter.notifyDataSetChanged();
		if (reloadPending) {
			reloadPending = false;
			getData();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate netReceiveDelegate, String failInfo) {

		dismissDialog();
		isLoading = false;
		// 关闭刷新状态
		pullToRefreshListView.onRefreshComplete();
		// A pending sort change is fetched now. Otherwise a failed load-more undoes the page
		// advance made in onScroll, so the next scroll retries the same page; for example, if page
		// 3 fails, page goes back to 2.
		if (reloadPending) {
			reloadPending = false;
			getData();
		} else if (page > 1) {
			page = page - 1;
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param result
	 */
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Any status other than 1 leaves the list and totalCount unchanged.
			if (status == 1) {
				String activitiesString = jsonObject.getJSONObject("data").getString(
						"activities");
				// totalCount drives the load-more test in onScroll: more pages exist while
				// totalCount > page * pageNum.
				totalCount = jsonObject.getJSONObject("data").getInt("totalCount");
				Type type = new TypeToken<List<Activity>>() {
				}.getType();
				List<Activity> tempActivities = (List<Activity>) (JsonUtil.json2Any(activitiesString, type));
				// Page 1 replaces the list (refresh or sort change), and later pages append. If
				// page 1 parses to null, the list stays empty and the placeholder row is shown.
				if (page == 1)
					activityActivities.clear();
				if (tempActivities != null) {
					activityActivities.addAll(tempActivities);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 商家活动列表
	 */
	private class ActivityAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		private List<Activity> shopActivityActivities;

		public ActivityAdapter(List<Activity> shopActivityActivities) {
			this.layoutInflater = LayoutInflater.from(ShopActivityActivity.this);
			this.shopActivityActivities = shopActivityActivities;
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, so getView can show the empty-state layout
			// instead of a blank list.
			return activityActivities.isEmpty() ? 1 : activityActivities.size();
		}

		@Override
		public Object getItem(int position) {
			return activityActivities.isEmpty() ? null : activityActivities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The empty view is passed to AppUtil.setEmptyLayoutHeight together with the title and
			// nav layouts, and the view it returns is shown.
			if (activityActivities.isEmpty()) {
				View emptyView = layoutInflater.inflate(R.layout.inflate_activity_empty, null);
				List<View> views = new ArrayList<View>();
				RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_title_layout);
				LinearLayout navLayout = (LinearLayout) findViewById(R.id.ll_nav);
				views.add(titleLayout);
				views.add(navLayout);
				view = AppUtil.setEmptyLayoutHeight(emptyView, ShopActivityActivity.this, views);
			} else {

				// A fresh row is inflated on every call; convertView is not reused.
				view = layoutInflater.inflate(R.layout.item_shop_activity, null);
				ImageView activityLogoImageView = (ImageView) view.findViewById(R.id.iv_activity_logo);
				TextView activityTitleTextView = (TextView) view.findViewById(R.id.tv_activity_name);
				TextView periodTitleTextView = (TextView) view.findViewById(R.id.tv_activity_last);
				Button statusButton = (Button) view.findViewById(R.id.btn_status);

				// shopActivityActivities is the same list as activityActivities, so position
				// indexes the non-empty list checked above.
				Activity shopActivity = shopActivityActivities.get(position);
				if (shopActivity != null) {
					String imageStr = shopActivity.getA_img() == null ? "" : shopActivity.getA_img();
					String name = shopActivity.getA_title() == null ? "" : shopActivity.getA_title();
					String startTimeString = shopActivity.getA_start_time() == null ? "" : shopActivity.getA_start_time();
					String endTimeString = shopActivity.getA_end_time() == null ? "" : shopActivity.getA_end_time();
					// A missing time is treated as 0 instead of being parsed from "".
					Long startTimeStamp = startTimeString.isEmpty() ? 0L : Long.valueOf(startTimeString);
					Long endTimeStamp = endTimeString.isEmpty() ? 0L : Long.valueOf(endTimeString);

					// The raw time strings, not the parsed timestamps, go to TimeConverter for
					// display.
					String during = String.valueOf(TimeConverter.getActivityTime(startTimeString)) + "-" + TimeConverter.getActivityTime(endTimeString);

					// 设置Logo
					imageLoader.displayImage(imageStr, activityLogoImageView, options);

					activityTitleTextView.setText(name);

					periodTitleTextView.setText(during);

					// Timestamps are in seconds and are scaled to milliseconds for comparison with
					// the clock. Example: start 1700000000 becomes 1700000000000 ms. If that is
					// later than now, the badge reads upcoming. If now lies between start and end,
					// it reads in progress and is selected; otherwise it is hidden. A missing
					// start (0) is never upcoming.
					if (startTimeStamp * 1000 > System.currentTimeMillis()) {
						statusButton.setText("即将开始");
						statusButton.setSelected(false);
						statusButton.setVisibility(View.VISIBLE);
					} else if (System.currentTimeMillis() >= startTimeStamp * 1000 && System.currentTimeMillis() <= endTimeStamp * 1000) {
						statusButton.setText("正在进行");
						statusButton.setSelected(true);
						statusButton.setVisibility(View.VISIBLE);
					} else {
						statusButton.setVisibility(View.GONE);
					}
				}
			}

			return view;
		}

	}

	/**
	 * 商家活动列表 Item点击监听
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// When the list is empty, the placeholder row reports position 0 while size is 0, so
			// this check stops the tap from indexing an empty list.
			if (position < activityActivities.size()) {
				Activity shopActivityActivity = activityActivities.get(position);
				if (shopActivityActivity != null) {
					Intent intent = new Intent(ShopActivityActivity.this, ShopActivityDetailActivity.class);
					intent.putExtra("a_id", shopActivityActivity.getA_id());
					intent.putExtra("latitude", exploreNormalCityEntity.getDc_center_latitude());
					intent.putExtra("longitude", exploreNormalCityEntity.getDc_center_longitude());
					ShopActivityActivity.this.startActivity(intent);
				}
			}
		}
	};

	/**
	 * 列表滚动监听
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// Holds the latest scroll state so onScroll loads more only during a touch scroll or
		// fling, not on layout passes.
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Loads more when the last visible row is within the final two rows and the server
			// reported more items than have been paged. Example with totalCount 45 and pageNum 20:
			// at page 2, 45 > 40 loads page 3; at page 3, 45 > 60 fails and loading stops.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) && !isLoading && visibleItemCount + firstVisibleItem > totalItemCount - 2
					&& totalCount > page * pageNum) {
				// page is advanced before the request, and is rolled back in receiveFail if the
				// request fails.
				page = page + 1;
				getData();
			}
		}

	};

	/**
	 * 设置进行状态 默认为1 当前地址
	 */

	private void setNavState() {
		// sortType 1 highlights the current-location option; any other value highlights the
		// start-time option.
		if (sortType == 1) {
			currentLayout.setSelected(true);
			currentButton.setSelected(true);

			toBeginLayout.setSelected(false);
			toBeginButton.setSelected(false);
		} else {
			currentLayout.setSelected(false);
			currentButton.setSelected(false);

			toBeginLayout.setSelected(true);
			toBeginButton.setSelected(true);
		}
	}

	/**
	 * 切换活动排序方式
	 * 
	 * @param view
	 */
	public void changeType(View view) {
		// 重置页码
		page = 1;

		// Each layout and its button map to the same sort type, so either view can carry this
		// handler. An unknown id keeps the previous sortType but still resets page and refetches.
		switch (view.getId()) {
		case R.id.ll_current:
		case R.id.btn_current:
			sortType = 1;
			break;
		case R.id.ll_to_begin:
		case R.id.btn_to_begin:
			sortType = 2;
			break;
		default:
			break;
		}

		setNavState();

		// If a load is already running, its response is discarded and the new sort is fetched
		// once it returns.
		if (isLoading)
			reloadPending = true;
		// If no load is running, this fetches page 1 with the new sort at once. Otherwise it
		// returns immediately, and receiveSuccess or receiveFail performs the reload.
		getData();

	}
}
