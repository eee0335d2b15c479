/*
 * Shows the signed-in user's shop visit history as a paged list fetched from the server, with
 * pull-to-refresh, next-page loading on scroll, long-press delete of one row and a clear-all
 * dialog. Each request goes out through a NetUtil tagged with its purpose, and receiveSuccess
 * dispatches on that tag to a parser that changes the shared businessEntityVistHistories list. The
 * adapter reads that same list, so each parser's change shows after notifyDataSetChanged. The
 * isLoading, page, totalCount and pageNum fields are shared by the scroll listener, refresh
 * listener and network callbacks to decide whether and which page to request.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.BusinessEntityVistHistory;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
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

/**
 * 浏览记录
 */
public class ViewHistoryActivity extends BaseActivity implements
		NetReceiveDelegate {

	/**
	 * Set by getData and cleared by both network callbacks; while true, getData does nothing, so
	 * only one history fetch can be started at a time.
	 */
	private boolean isLoading = false;
	/**
	 * One-based page number sent as "p"; 1 means the next parsed result replaces the list instead
	 * of being appended.
	 */
	private int page = 1;
	/**
	 * Total record count reported by the server, compared with page * pageNum to tell whether more
	 * pages exist.
	 */
	private int totalCount = 0;
	private int pageNum = 20;

	private PullToRefreshListView pullToRefreshListView;
	private List<BusinessEntityVistHistory> businessEntityVistHistories;
	private ViewHistoryAdapter viewHistoryAdapter;
	/**
	 * List index of the row whose delete request is in flight, or -1; parseRemoveVisitItem removes
	 * this index once the server confirms.
	 */
	private int currentRemoveId = -1; // 当前删除的itemId

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		private int scrollState;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads the next page only during a user drag or fling, while no fetch is running,
			// when the last visible row is within two of the end, and when rows remain on the
			// server. Example: 20 rows with rows 10 to 18 visible gives 10 + 9 = 19 > 18; with
			// page 2 and totalCount 45, 45 > 40, so page 3 is requested, but totalCount 40 would
			// stop it.
			if ((this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					&& !isLoading
					&& (firstVisibleItem + visibleItemCount) > (totalItemCount - 2)
					&& totalCount > (page * pageNum)) {

				page = page + 1;
				getData();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 跳到商铺详情页去
			if (position < businessEntityVistHistories.size()) {
				BusinessEntityVistHistory businessEntityVistHistory = businessEntityVistHistories
						.get(position);
				if (businessEntityVistHistory != null) {
					Intent intent = new Intent(ViewHistoryActivity.this,
							ShopDetailActivity.class);
					intent.putExtra("be_id",
							businessEntityVistHistory.getBe_id());
					startActivity(intent);
				}
			}
		}
	};
	
	private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {

		    // Item id 0 is delete and id 1 is cancel; onContextItemSelected acts only on id 0.
		    menu.setHeaderTitle("确定删除吗");

		    menu.add(0, 0, 0, "删除");
		   
			menu.add(0, 1, 0, "取消"); 
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_history);
		// initData must run before initView, because initView sets the adapter that initData
		// creates.
		initData();
		initView();
		showPrgressDialog(this, "正在获取历史记录,请稍候...");
		getData();
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_view_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				// A pull while a fetch is running keeps the current page; getData then ignores the
				// call because isLoading is still true.
				if (!isLoading) {
					page = 1;
				}
				getData();
			}
		});

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(viewHistoryAdapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);

		listView.setOnCreateContextMenuListener(onCreateContextMenuListener);
		getData();
	}

	private void initData() {
		businessEntityVistHistories = new ArrayList<BusinessEntityVistHistory>();
		viewHistoryAdapter = new ViewHistoryAdapter(businessEntityVistHistories);
	}

	private void getData() {
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Get_View_History);
			Map<String, String> params = new HashMap<String, String>();
			// The session value is URL-encoded with the platform default charset by the
			// one-argument URLEncoder.encode.
			params.put("gqsession",
					URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("p", String.valueOf(page));
			netUtil.getViewHistory(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String dataString) {

		NetUtil netUtil = (NetUtil) delegate;
		// The tag set before each request decides which parser reads the reply.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_View_History) {
			parseData(dataString);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Remove_Visit_Item) {
			parseRemoveVisitItem(dataString);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Clear_Visit_History) {
			parseClearVisitItem(dataString);
		}
		// Runs for every tag: clears the progress dialog and loading flag, stops the
		// pull-to-refresh animation and redraws the list from whatever the parser left in it.
		dismissDialog();
		isLoading = false;

		pullToRefreshListView.onRefreshComplete();
		viewHistoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String dataString) {
		dismissDialog();
		isLoading = false;
		// Undoes the increment made by the scroll listener, so a failed page 3 fetch leaves page
		// at 2 and the same page is requested again on the next scroll.
		if (((NetUtil) delegate).getTag() == NetUtil.Net_Tag.Tag_Get_View_History && page > 1) {
			page--;
		}

		pullToRefreshListView.onRefreshComplete();
		viewHistoryAdapter.notifyDataSetChanged();
	}

	private void parseRemoveVisitItem(String dataString) {
		try {
			JSONObject jsonObject = new JSONObject(dataString);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");

			// Status 1 means the server accepted the delete; any other status leaves the list
			// unchanged and shows the server's info text.
			if (status == 1) {
				businessEntityVistHistories.remove(currentRemoveId);
				currentRemoveId = -1;
			} else {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseClearVisitItem(String dataString) {
		try {
			JSONObject jsonObject = new JSONObject(dataString);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");

			if (status == 1) {
				businessEntityVistHistories.clear();
				currentRemoveId = -1;
			} else {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseData(String dataString) {
		try {
			JSONObject jsonObject = new JSONObject(dataString);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				// totalCount arrives as a string inside "data" and is parsed to an int; a
				// non-numeric value throws NumberFormatException, which this catch does not
				// handle.
				totalCount = Integer.parseInt(jsonObject.getJSONObject("data")
						.getString("totalCount"));
				String vistString = jsonObject.getJSONObject("data").getString(
						"visiteds");

				Type type = new TypeToken<List<BusinessEntityVistHistory>>() {
				}.getType();
				List<BusinessEntityVistHistory> tempBusinessEntityVistHistories = (List<BusinessEntityVistHistory>) JsonUtil
						.json2Any(vistString, type);

				// Page 1 replaces the list, so a refresh does not duplicate rows; later pages are
				// appended in order.
				if (page == 1) {
					businessEntityVistHistories.clear();
				}
				if (tempBusinessEntityVistHistories != null) {
					businessEntityVistHistories
							.addAll(tempBusinessEntityVistHistories);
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
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		AdapterView.AdapterContextMenuInfo acMenuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		if(id == 0){
			// The position comes from the AdapterContextMenuInfo of the long-pressed row.
			int clickPosition = acMenuInfo.position;
			removeItem(clickPosition);
			return super.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}

	
	private void removeItem(int id) {
		// Recorded before the bounds check, so the index is kept even when no request is sent.
		currentRemoveId = id;
		if (id < businessEntityVistHistories.size()) {
			BusinessEntityVistHistory businessEntityVistHistory = businessEntityVistHistories
					.get(id);
			if (businessEntityVistHistory != null) {
				// A missing bev_id is sent as an empty string.
				String bev_id = businessEntityVistHistory.getBev_id() == null ? ""
						: businessEntityVistHistory.getBev_id();
				NetUtil netUtil = new NetUtil(this);
				netUtil.setDelegate(this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Remove_Visit_Item);
				Map<String, String> params = new HashMap<String, String>();
				params.put("gqsession",
						URLEncoder.encode(UserUtil.getMySession(this)));
				params.put("bev_id", bev_id);
				netUtil.removeVisitItem(params);
			}
		}
	}

	public void clearVisitItem(View view) {

		// Only the positive button sends the clear request; on status 1 parseClearVisitItem
		// empties the list.
		new AlertDialog.Builder(this)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NetUtil netUtil = new NetUtil(ViewHistoryActivity.this);
						netUtil.setDelegate(ViewHistoryActivity.this);
						netUtil.setTag(NetUtil.Net_Tag.Tag_Clear_Visit_History);
						Map<String, String> params = new HashMap<String, String>();
						params.put("gqsession",
								URLEncoder.encode(UserUtil
										.getMySession(ViewHistoryActivity.this)));
						netUtil.clearVisit(params);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setTitle("清空浏览记录").show();
	}

	private class ViewHistoryAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<BusinessEntityVistHistory> viewHistories;
		/**
		 * Set by getCount and read by getItem and getView, so it reflects the list as of the last
		 * getCount call.
		 */
		private boolean isEmpty = false;

		public ViewHistoryAdapter(List<BusinessEntityVistHistory> viewHistories) {
			this.viewHistories = viewHistories;
			layoutInflater = LayoutInflater
					.from(ViewHistoryActivity.this);
		}

		@Override
		public int getCount() {
			int size;
			// An empty list reports one row so the placeholder view can be shown in its place.
			if (viewHistories.isEmpty()) {
				size = 1;
				isEmpty = true;
			} else {
				size = viewHistories.size();
				isEmpty = false;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return isEmpty ? null : viewHistories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (isEmpty) {
				view = layoutInflater.inflate(
						R.layout.inflate_viewhistory_empty, null);
				// The placeholder row is built from the activity's title layout, passed in a list
				// to AppUtil.setEmptyLayoutHeight, and the view it returns is used as the row.
				RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_title_layout);
				List<View> views=new ArrayList<View>();
				views.add(titleLayout);
				view = AppUtil.setEmptyLayoutHeight(view, ViewHistoryActivity.this, views );
				

			} else {
				view = layoutInflater.inflate(R.layout.item_view_history, null);

				RelativeLayout titleLayout = (RelativeLayout) view
						.findViewById(R.id.ll_view_time);
				TextView timeTextView = (TextView) view
						.findViewById(R.id.tv_time);
				ImageView logoImageView = (ImageView) view
						.findViewById(R.id.iv_shop_icon);
				TextView titleTextView = (TextView) view
						.findViewById(R.id.tv_shop_name);
				TextView addressTextView = (TextView) view
						.findViewById(R.id.tv_shop_address);

				BusinessEntityVistHistory viewHistory = (BusinessEntityVistHistory) getItem(position);
				if (viewHistory != null) {

					// A missing visit time is formatted from "0" so the date header logic still
					// gets a string.
					String timeString = viewHistory.getBev_time() == null ? "0"
							: viewHistory.getBev_time();
					timeString = TimeConverter.getYmdDate(timeString);
					// A date header is shown on the first row and wherever characters 5 and 6 of
					// the formatted date differ from the previous row's; both formatted strings
					// must be at least seven characters long or substring throws.
					if (position == 0) {
						titleLayout.setVisibility(View.VISIBLE);
						timeTextView.setText(timeString);
					} else {
						BusinessEntityVistHistory preViewHistory = (BusinessEntityVistHistory) getItem(position - 1);
						String previewTimeString = preViewHistory.getBev_time() == null ? "0"
								: preViewHistory.getBev_time();
						previewTimeString = TimeConverter
								.getYmdDate(previewTimeString);
						if (!timeString.substring(5, 7).equals(
								previewTimeString.substring(5, 7))) {
							titleLayout.setVisibility(View.VISIBLE);
							timeTextView.setText(timeString);
						} else {
							titleLayout.setVisibility(View.GONE);
						}
					}

					String logoString = viewHistory.getBe_icon() == null ? ""
							: viewHistory.getBe_icon();
					// imageLoader and options are inherited from BaseActivity; a missing icon URL
					// is passed as an empty string.
					imageLoader.displayImage(logoString, logoImageView,
							options);

					String titleString = viewHistory.getBe_title() == null ? ""
							: viewHistory.getBe_title();
					titleTextView.setText(titleString);

					addressTextView
							.setText(viewHistory.getBe_address() == null ? ""
									: viewHistory.getBe_address());
				}
			}
			return view;
		}
	}

}
