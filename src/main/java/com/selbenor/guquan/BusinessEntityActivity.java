/*
 * Shows a paged, pull-to-refresh list of business entities of one kind near a city centre, with
 * both the kind and the location taken from the launching intent's extras. getData sends page,
 * type and coordinates through NetUtil with this activity as delegate, and receiveSuccess or
 * receiveFail later clears the shared isLoading flag, ends the refresh and closes the dialog.
 * Scrolling near the end raises page to fetch more, pulling to refresh resets it to 1, and
 * parseData clears the list on page 1 or appends otherwise. Failures step page back so the next
 * scroll asks for the same page again. Tapping a row opens BusinessEntityDetailActivity with that
 * entity's type and id plus the same coordinates.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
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

public class BusinessEntityActivity extends BaseActivity implements
		NetReceiveDelegate {

	private TextView titleTextView;
	private PullToRefreshListView pullToRefreshListView;
	private BusinessEntityAdapter businessEntityAdapter;
	/**
	 * The adapter holds this same list instance, so parseData's in-place changes followed by
	 * notifyDataSetChanged refresh the rows; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	private List<BusinessEntity> businessEntities;
	/**
	 * Shared guard for getData, onRefresh and onScroll: set just before a request goes out and
	 * cleared only in receiveSuccess or receiveFail.
	 */
	private boolean isLoading = false;
	/**
	 * Server's total from the last successful response; onScroll compares it with page * pageNum
	 * to decide whether another page exists.
	 */
	private int totalCount = 0;
	private int page = 1;
	/**
	 * Never sent to the server; it is used only in onScroll's more-pages test.
	 */
	private int pageNum = 20;
	/**
	 * Kind code from the intent; sent as "type" and used to pick the title for codes 3 to 7.
	 */
	private int type;
	private ExploreNormalCityEntity exploreNormalCityEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_entity_list);
		initData();
		initView();
		// The dialog is closed by whichever callback ends this first request.
		showPrgressDialog(this, "正在获取");
		getData();
	}

	private void initData() {
		imageLoaderOption(R.drawable.tem_imges_default, -1);
		businessEntities = new ArrayList<BusinessEntity>();
		businessEntityAdapter = new BusinessEntityAdapter(businessEntities);
		// The launching intent must carry extras with "location" and "type"; the location's centre
		// coordinates go into every page request and every detail intent.
		exploreNormalCityEntity = (ExploreNormalCityEntity) getIntent()
				.getExtras().getSerializable("location");
		type = getIntent().getExtras().getInt("type");
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_list);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Resetting to 1 makes parseData clear the list before adding, so a
						// refresh replaces the rows instead of appending to them. A refresh while
						// a page is loading is dropped and leaves page as it is.
						if (!isLoading) {
							page = 1;
						}
						getData();
					}
				});
		titleTextView = (TextView) findViewById(R.id.tv_title);
		// Codes outside 3 to 7 leave the title as the layout sets it.
		switch (type) {
		case 3:
			titleTextView.setText("古玩市场");
			break;
		case 4:
			titleTextView.setText("拍卖公司");
			break;
		case 5:
			titleTextView.setText("评级公司");
			break;
		case 6:
			titleTextView.setText("博物馆");
			break;
		case 7:
			titleTextView.setText("其他");
			break;
		default:
			break;
		}
		// Adapter and listeners go on the inner ListView, not on the pull-to-refresh wrapper.
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(businessEntityAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
	}

	private void getData() {
		// A request arriving while a page is loading is dropped.
		if (isLoading) return;
		isLoading = true;
		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Business_Entity);
		netUtil.setDelegate(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(page));
		params.put("type", String.valueOf(type));
		params.put("latitude", exploreNormalCityEntity.getDc_center_latitude());
		params.put("longitude", exploreNormalCityEntity.getDc_center_longitude());
		netUtil.getBuinessEntity(params);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Only the list tag is parsed, but the flag, dialog and refresh state are reset for any
		// tag.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_Business_Entity) {
			parseData(result);
		}
		dismissDialog();
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
		// Called after parseData so the adapter sees the cleared or extended list.
		businessEntityAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissDialog();
		isLoading = false;
		// Undoes the increment made in onScroll so the failed page is requested again; page never
		// goes below 1.
		if (page > 1) {
			page--;
		}
		pullToRefreshListView.onRefreshComplete();
	}

	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				// Example with totalCount 45 and pageNum 20: after page 1, 45 > 20 allows page 2;
				// after page 2, 45 > 40 allows page 3; after page 3, 45 > 60 is false and paging
				// stops.
				totalCount = jsonObject.getJSONObject("data").getInt(
						"totalCount");
				String businessStr = jsonObject.getJSONObject("data").getString(
						"entity");
				Type type = new TypeToken<List<BusinessEntity>>() {
				}.getType();
				List<BusinessEntity> tempBusinessEntities = (List<BusinessEntity>) JsonUtil
						.json2Any(businessStr, type);
				// Clearing happens only once the response has parsed, so a failed refresh keeps
				// the rows already shown.
				if (page == 1) businessEntities.clear();
				if (tempBusinessEntities != null)
					businessEntities.addAll(tempBusinessEntities);
			} else if (page > 1) {
				// A non-1 status counts as a failure and rolls back the page increment, as
				// receiveFail does.
				page--;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (page > 1) {
				page--;
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position is used directly as the index into businessEntities, so only positions
			// inside the current list open a detail screen.
			if (position < parent.getAdapter().getCount()) {
				BusinessEntity businessEntity = businessEntities
						.get(position);
				if (businessEntity != null) {
					Intent intent = new Intent(BusinessEntityActivity.this,
							BusinessEntityDetailActivity.class);
					intent.putExtra("type", businessEntity.getBe_type());
					intent.putExtra("be_id", businessEntity.getBe_id());
					intent.putExtra("latitude",
							exploreNormalCityEntity.getDc_center_latitude());
					intent.putExtra("longitude",
							exploreNormalCityEntity.getDc_center_longitude());
					startActivity(intent);
				}
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		// Loads the next page when the user scrolls near the end and more items remain
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: with 20 rows loaded, firstVisibleItem 14 and visibleItemCount 5 give 19 >
			// 18, so the next page loads if the user is dragging or flinging, nothing is loading
			// and totalCount exceeds page * 20.
			if ((scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING)
					&& !isLoading
					&& firstVisibleItem + visibleItemCount > totalItemCount - 2
					&& totalCount > page * pageNum) {
				page++;
				getData();
			}
		}
	};

	private class BusinessEntityAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		/**
		 * One holder field reused across getView calls; it always ends up pointing at the holder
		 * of the row being bound.
		 */
		private ViewHolder viewHolder;
		private List<BusinessEntity> businessEntities;

		private class ViewHolder {
			ImageView iconImageView;
			TextView nameTextView;
			TextView addressTextView;
			TextView distanceTextView;
		}

		public BusinessEntityAdapter(List<BusinessEntity> businessEntities) {
			this.businessEntities = businessEntities;
			layoutInflater = LayoutInflater.from(BusinessEntityActivity.this);
		}

		@Override
		public int getCount() {
			return businessEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return businessEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated only when there is none to recycle; its holder is stored
			// as the view's tag and read back on reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_business_entity_cell, null);
				viewHolder.iconImageView = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.addressTextView = (TextView) convertView
						.findViewById(R.id.tv_address);
				viewHolder.distanceTextView = (TextView) convertView
						.findViewById(R.id.tv_distance);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BusinessEntity museum = businessEntities.get(position);
			if (museum != null) {
				String imageUrl = museum.getBe_icon() == null ? "" : museum
						.getBe_icon();
				String nameString = museum.getBe_title() == null ? "" : museum
						.getBe_title();
				String addressString = museum.getBe_address() == null ? ""
						: museum.getBe_address();
				// A missing distance shows as "0.00km"; any value must parse as a double, e.g.
				// "1.5" becomes "1.50km".
				String distance = museum.getBe_distance() == null ? "0"
						: museum.getBe_distance();
				String formatDistance = String.format("%.2f", Double.valueOf(distance));
				imageLoader.displayImage(imageUrl, viewHolder.iconImageView,
						options);
				viewHolder.nameTextView.setText(nameString);
				viewHolder.addressTextView.setText(addressString);
				viewHolder.distanceTextView.setText(formatDistance + "km");
			}
			return convertView;
		}
	}
}
