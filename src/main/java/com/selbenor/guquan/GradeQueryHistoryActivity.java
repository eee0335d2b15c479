/*
 * Shows this device's paged history of grade-coin lookups and lets the user delete entries or
 * reopen one. getData sends the page number and device id through NetUtil, and replies come back
 * to receiveSuccess or receiveFail, which use the request's tag to pick a parser. The loaded rows
 * live in queryHistories, a list the adapter shares. Edit mode collects rows in selectMap, which
 * maps list position to gq_id; the delete button sends that map, and the rows are removed only
 * when the server accepts. Pull-to-refresh reloads page 1, and scrolling near the end fetches the
 * next page while totalCount exceeds page * 20.
 */
package com.selbenor.guquan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.QueryHistory;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeQueryHistoryActivity extends BaseActivity implements
		NetReceiveDelegate {
	private PullToRefreshListView pullToRefreshListView;
	private QueryHistoryAdapter queryHistoryAdapter;
	private LinearLayout deleteArea;
	private Button cancelButton;
	private Button editButton;
	private Button deleteButton;
	/**
	 * One-based page number sent as "p"; refresh resets it to 1 and the scroll listener increments
	 * it.
	 */
	private int page = 1;
	/**
	 * Total number of records reported by the server; the scroll listener compares it with page *
	 * 20 to decide whether more pages exist.
	 */
	private int totalCount = 0;
	/**
	 * Stops getData from starting a second query while one is in flight; it is cleared when a
	 * query reply or failure is handled.
	 */
	private boolean isLoading = false;
	/**
	 * Drives both the header buttons (setHeadStyle) and whether each row shows a select toggle
	 * (getView).
	 */
	private EditType currType = EditType.Edit_DONE;

	/**
	 * The same instance is handed to the adapter, so changing this list and calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private ArrayList<QueryHistory> queryHistories;

	/**
	 * Key is the row's position in queryHistories and value is its gq_id; getView checks the
	 * values, while deletion removes rows by the keys.
	 */
	private Map<Integer, String> selectMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_history);
		// Must run before initView, which sets queryHistoryAdapter on the list; reversing the
		// calls would set a null adapter.
		initData();
		initView();
		// The dialog is dismissed when the first query reply or failure is handled.
		showPrgressDialog(GradeQueryHistoryActivity.this, "正在加载,请稍候");
		getData();
	}

	private void initData() {
		selectMap = new HashMap<Integer, String>();

		queryHistories = new ArrayList<QueryHistory>();
		queryHistoryAdapter = new QueryHistoryAdapter(queryHistories);
	}

	private void initView() {
		deleteArea = (LinearLayout) findViewById(R.id.ll_delete_area);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(onClickListener);
		editButton = (Button) findViewById(R.id.btn_select_all);
		editButton.setOnClickListener(onClickListener);

		deleteButton = (Button) findViewById(R.id.btn_user_joined_forum_delete);
		deleteButton.setOnClickListener(onClickListener);

		imageLoaderOption(R.drawable.tem_imges_default, -1);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_query_list);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh always leaves edit mode, and setHeadStyle clears any
						// selection, so positions in selectMap can't outlive the reload.
						currType = EditType.Edit_DONE;
						setHeadStyle();

						// If a request is already running, page is left alone, and getData below
						// does nothing.
						if (!isLoading) {
							page = 1;
						}
						getData();
					}
				});

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(queryHistoryAdapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 获取评级币查询历史数据
	 */
	private void getData() {
		// A call made while loading is dropped, not queued, so callers that change page first must
		// check isLoading themselves, as onScroll does.
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Query_History);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();

			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The device id is the only identity sent, and the delete request sends it too.
			String imei = tm.getDeviceId();
			params.put("p", "" + page);
			params.put("deviceId", imei);

			netUtil.queryHistory(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// This activity is the delegate for both the query and the delete requests; the tag set on
		// the NetUtil before sending decides which parser runs.
		NetUtil netUtil = (NetUtil) delegate;

		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Query_History) {
			parseQueryData(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Query_History) {
			parseDeleteHistoryData(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		NetUtil netUtil = (NetUtil) delegate;
		// Only a failed query resets the loading flag, refresh spinner and dialog; a failed delete
		// leaves the list and the selection as they were.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Query_History) {
			isLoading = false;
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
		}
	}

	private void parseDeleteHistoryData(String result) {
		// Rows go only once the server has deleted them; a refusal shows its info.
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("status") != 1) {
				showToast(jsonObject.getString("info"));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		ArrayList<Integer> indexArrayList = new ArrayList<Integer>();

		// The keys are row positions, not ids, so they index straight into queryHistories.
		Set<Integer> set = selectMap.keySet();
		for (Integer integer : set) {
			indexArrayList.add(integer);
		}

		// 从大到小删除，避免下标移位
		Collections.sort(indexArrayList, new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return rhs - lhs;
			}
		});

		// Unboxing to int selects ArrayList.remove(int index) rather than remove(Object); for
		// selected positions {1, 3} the sorted order removes 3 and then 1.
		for (int i : indexArrayList) {
			queryHistories.remove(i);
		}
		queryHistoryAdapter.notifyDataSetChanged();
		selectMap.clear();
	}

	private void parseQueryData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");

			// A status of 0 means no data for this page; the current rows stay and the message is
			// shown.
			if (status == 0) {
				showToast(info);
				queryHistoryAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				isLoading = false;
				dismissDialog();
				return;
			}
			String historyString = jsonObject.getJSONObject("data").getString(
					"history");
			String totalCountStr = jsonObject.getJSONObject("data").getString(
					"totalCount");
			// totalCount is read as a string and parsed, so a non-numeric value throws
			// NumberFormatException, which the JSONException handler does not catch.
			totalCount = Integer.parseInt(totalCountStr);

			// The TypeToken keeps the generic List<QueryHistory> type, so the history JSON array
			// becomes QueryHistory objects.
			Type type = new TypeToken<List<QueryHistory>>() {
			}.getType();
			ArrayList<QueryHistory> tempHistories = (ArrayList<QueryHistory>) JsonUtil.json2Any(
					historyString, type);

			// Clearing only after a good reply keeps the old rows visible during a refresh; page 1
			// replaces the list, and later pages append to it.
			if (page == 1) {
				queryHistories.clear();
			}

			if (tempHistories != null) {
				queryHistories.addAll(tempHistories);
			}

			pullToRefreshListView.onRefreshComplete();
			isLoading = false;

			queryHistoryAdapter.notifyDataSetChanged();
			dismissDialog();
		} catch (JSONException e) {
			e.printStackTrace();
			pullToRefreshListView.onRefreshComplete();
			isLoading = false;
			dismissDialog();
		}
	}

	private void setQueryIcon(ImageView imageView, String queryType) {
		// The organization code is matched case-sensitively; an unknown code leaves the icon the
		// layout was inflated with.
		if (queryType.equals("acca")) {
			imageView.setImageResource(R.drawable.grade_coin_acca);
		} else if (queryType.equals("anacs")) {
			imageView.setImageResource(R.drawable.grade_coin_anacs);
		} else if (queryType.equals("cncs")) {
			imageView.setImageResource(R.drawable.grade_coin_cncs);
		} else if (queryType.equals("gbca")) {
			imageView.setImageResource(R.drawable.grade_coin_gbca);
		} else if (queryType.equals("ngc")) {
			imageView.setImageResource(R.drawable.grade_coin_ngc);
		} else if (queryType.equals("pcgs")) {
			imageView.setImageResource(R.drawable.grade_coin_pcgs);
		} else if (queryType.equals("pmg")) {
			imageView.setImageResource(R.drawable.grade_coin_pmg);
		} else if (queryType.equals("huaxia")) {
			imageView.setImageResource(R.drawable.grade_coin_huaxia);
		}
	}

	/**
	 * Renders the shared history list, or a single placeholder row when the list is empty.
	 */
	private class QueryHistoryAdapter extends BaseAdapter {
		private List<QueryHistory> queryHistories;
		private LayoutInflater layoutInflater;

		public QueryHistoryAdapter(ArrayList<QueryHistory> queryHistories) {
			this.queryHistories = queryHistories;
			this.layoutInflater = LayoutInflater
					.from(GradeQueryHistoryActivity.this);
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, so the no-records message shows; getItem then
			// returns null, and the item-click handler skips null.
			return queryHistories.isEmpty() ? 1 : queryHistories.size();
		}

		@Override
		public Object getItem(int position) {
			return queryHistories.isEmpty() ? null : queryHistories
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used here; rows are identified by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, and convertView is not used.
			View view = null;
			if (queryHistories.isEmpty()) {
				// Hides the edit button when there is nothing to edit.
				editButton.setVisibility(View.GONE);
				// setHeadStyle notifies the adapter, so it runs only when the state changes.
				if (currType != EditType.Edit_DONE) {
					currType = EditType.Edit_DONE;
					setHeadStyle();
				}

				view = layoutInflater.inflate(
						R.layout.inflate_search_no_result, null);
				final TextView searchResultTextView = (TextView) view
						.findViewById(R.id.tv_search_result);

				searchResultTextView.setText("您没有查询记录");
			} else {
				editButton.setVisibility(View.VISIBLE);
				view = layoutInflater.inflate(R.layout.item_query_history_cell,
						null);

				TextView queryNumberTextView = (TextView) view
						.findViewById(R.id.tv_query_no);
				queryNumberTextView.getPaint().setFlags(
						Paint.FAKE_BOLD_TEXT_FLAG);
				ImageView queryIconImageView = (ImageView) view
						.findViewById(R.id.iv_query_icon);
				TextView queryTypeTextView = (TextView) view
						.findViewById(R.id.tv_query_type);
				TextView timeTextView = (TextView) view.findViewById(R.id.tv_time);
				final Button selectButton = (Button) view
						.findViewById(R.id.btn_select_button);
				final QueryHistory queryHistory = (QueryHistory) getItem(position);

				ImageView moreImageView = (ImageView) view
						.findViewById(R.id.more);

				if (queryHistory != null) {
					String queryNumberString = queryHistory.getGq_code_no();
					String queryType = queryHistory.getGq_query_organization();
					String queryTime = queryHistory.getGq_query_time();
					long queryTimeLong = Long.parseLong(queryTime);

					// 将时间戳转换为时间
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date(queryTimeLong * 1000); // 时间戳为10位需＊1000，时间戳为13位的话不需乘1000
					String formatTime = formatter.format(date);


					queryNumberTextView.setText(queryNumberString);
					queryTypeTextView.setText(queryType);
					timeTextView.setText(formatTime);

					setQueryIcon(queryIconImageView, queryType);

					// In both edit states each row shows its toggle instead of the arrow, and the
					// toggle's selected state comes from whether the row's gq_id is among
					// selectMap's values.
					if (currType == EditType.Edit
							|| currType == EditType.Edit_ALL_SELECT) {
						selectButton.setVisibility(View.VISIBLE);
						moreImageView.setVisibility(View.GONE);

						if (selectMap.containsValue(queryHistory.getGq_id())) {
							selectButton.setSelected(true);
						} else if (!selectMap.containsValue(queryHistory
								.getGq_id())) {
							selectButton.setSelected(false);
						}
					} else {
						selectButton.setVisibility(View.GONE);
						moreImageView.setVisibility(View.VISIBLE);
					}

					selectButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Toggles the row: if its id is already selected, its position key is
							// removed; otherwise position maps to gq_id. notifyDataSetChanged then
							// redraws the toggle.
							boolean select = false;
							if (selectMap.containsValue(queryHistory.getGq_id())) {
								select = true;
							} else if (!selectMap.containsValue(queryHistory
									.getGq_id())) {
								select = false;

								String gq_id = queryHistory.getGq_id();
								System.out.println("gq_Id_" + gq_id);
							}
							if (select) {
								selectMap.remove(position);
							}
							if (!select) {
								selectMap.put(position,
										queryHistory.getGq_id());
							}
							queryHistoryAdapter.notifyDataSetChanged();
						}
					});
				}

			}
			return view;
		}
	}

	/**
	 * listView 滚动事件
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// Kept so onScroll pages only while the user is dragging or flinging, not on scroll
		// callbacks fired by layout changes.
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Fires when the visible window reaches within two items of the end. With totalCount
			// 45 it loads page 2 (45 > 20) and page 3 (45 > 40), then stops, since 45 > 60 is
			// false.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					&& !isLoading
					&& firstVisibleItem + visibleItemCount > totalItemCount - 2
					&& totalCount > page * 20) {
				page++;
				getData();
			}
		}
	};

	/**
	 * Notifies the adapter first so rows redraw for the new currType. Edit shows the cancel button
	 * and delete area and relabels the edit button to select-all; Edit_ALL_SELECT keeps that
	 * header; Edit_DONE hides them, restores the edit label and drops the selection.
	 */
	public void setHeadStyle() {
		queryHistoryAdapter.notifyDataSetChanged();

		switch (currType) {
		case Edit:
			cancelButton.setVisibility(View.VISIBLE);
			deleteArea.setVisibility(View.VISIBLE);
			editButton.setText("全选");
			break;
		case Edit_ALL_SELECT:

			break;
		case Edit_DONE:
			cancelButton.setVisibility(View.GONE);
			deleteArea.setVisibility(View.GONE);
			editButton.setText("编辑");

			selectMap.clear();
			break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.btn_back:
				GradeQueryHistoryActivity.this.finish();
				break;
			case R.id.btn_cancel:
				currType = EditType.Edit_DONE;
				setHeadStyle();

				break;
			case R.id.btn_select_all:
				Button editButton = (Button) v;

				// The button's current label is the state: the edit label enters Edit, and the
				// select-all label selects every loaded row. For three rows selectMap becomes {0:
				// id0, 1: id1, 2: id2}.
				if (editButton.getText().equals("编辑")) {
					currType = EditType.Edit;
				} else if (editButton.getText().equals("全选")) {
					currType = EditType.Edit_ALL_SELECT;
					selectMap.clear();
					for (int i = 0; i < queryHistories.size(); i++) {
						selectMap.put(i, queryHistories.get(i).getGq_id() + "");
					}
				}
				setHeadStyle();
				break;
			case R.id.btn_user_joined_forum_delete:
				NetUtil deleteNetutil = new NetUtil(GradeQueryHistoryActivity.this);
				deleteNetutil.setDelegate(GradeQueryHistoryActivity.this);
				deleteNetutil.setTag(NetUtil.Net_Tag.Tag_Delete_Query_History);
				Map<String, String> params = new HashMap<String, String>();

				// The whole position-to-id map is serialized and URL-encoded as gq_ids; the rows
				// leave the list only in parseDeleteHistoryData, after the server replies.
				String gq_ids = JsonUtil.toJson(selectMap);
				gq_ids = URLEncoder.encode(gq_ids);

				TelephonyManager tm = (TelephonyManager) GradeQueryHistoryActivity.this
						.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm.getDeviceId();

				params.put("deviceId", imei);
				params.put("gq_ids", gq_ids);

				deleteNetutil.deleteQueryHistory(params);
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows open only outside edit mode, where a tap is not meant as a selection; the null
			// placeholder item is ignored.
			if (currType == EditType.Edit_DONE) {
				QueryHistory queryHistory = (QueryHistory) parent.getAdapter()
						.getItem(position);

				if (queryHistory != null) {
					Intent intent = new Intent(GradeQueryHistoryActivity.this,
							GradeCoinQueryActivity.class);

					String query_no = queryHistory.getGq_code_no();
					// A code like "123-45" is split into first "123" and second "45"; a code
					// without a dash goes whole as query_no_first, and any parts after the second
					// are not passed on.
					String[] query_no_arr = query_no.split("-");

					if (query_no_arr.length == 1) {
						intent.putExtra("query_no_first", query_no);
					} else {
						intent.putExtra("query_no_first", query_no_arr[0]);
						intent.putExtra("query_no_second", query_no_arr[1]);
					}

					String queryType = queryHistory.getGq_query_organization();
					// Each organization code is passed as a string resource id in the "type"
					// extra; an unrecognized code adds no "type" extra.
					if (queryType.equals("acca")) {
						intent.putExtra("type", R.string.acca);
					} else if (queryType.equals("anacs")) {
						intent.putExtra("type", R.string.anacs);
					} else if (queryType.equals("cncs")) {
						intent.putExtra("type", R.string.cncs);
					} else if (queryType.equals("gbca")) {
						intent.putExtra("type", R.string.gbca);
					} else if (queryType.equals("ngc")) {
						intent.putExtra("type", R.string.ngc);
					} else if (queryType.equals("pcgs")) {
						intent.putExtra("type", R.string.pcgs);
					} else if (queryType.equals("pmg")) {
						intent.putExtra("type", R.string.pmc);
					} else if (queryType.equals("huaxia")) {
						intent.putExtra("type", R.string.huaxia);
					}

					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Edit is selecting rows, Edit_ALL_SELECT follows select-all, and Edit_DONE is normal browsing
	 * with no selection.
	 */
	private static enum EditType {
		Edit, Edit_DONE, Edit_ALL_SELECT;
	}
}
