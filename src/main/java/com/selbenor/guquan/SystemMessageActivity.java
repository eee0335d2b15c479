/*
 * Shows the signed-in user's system messages in a paged pull-to-refresh list, fetched through
 * NetUtil with this activity as the reply delegate. getData sends the current page and the
 * URL-encoded session, and receiveSuccess passes replies tagged for this request to paraseData,
 * which replaces the list on page 1 or appends to it and then refreshes the adapter. The isLoading
 * flag is shared by refresh, scroll and both callbacks so that only one request runs at a time: it
 * is set before sending and cleared when a reply is handled. Tapping a row opens the detail screen
 * with that message's id.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.SystemMessage;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity implements
		NetReceiveDelegate {

	/**
	 * Same instance the adapter is built on in initData, so changing it and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<SystemMessage> list;
	private SystemMessageAdapter systemMessageAdapter;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * True from sending a request until its reply is handled; getData sends nothing while it is
	 * set.
	 */
	private boolean isLoading = false;
	/**
	 * One-based page number sent as "p"; refresh resets it to 1 and the scroll listener increments
	 * it.
	 */
	private int page = 1;
	/**
	 * Total message count reported by the server, compared against page * 20 to decide whether
	 * another page exists.
	 */
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		// initData must run before initView, because initView attaches the adapter that initData
		// creates.
		initData();
		initView();
		showPrgressDialog(this, "正在加载，请稍候");
		getData();
	}

	private void initData() {
		list = new ArrayList<SystemMessage>();
		systemMessageAdapter = new SystemMessageAdapter(list);
	}

	private void initView() {
		initTitleHeight();
		Button btnBackButton = (Button) findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(onClickListener);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_system_message_list);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						// While a request is running, page is left as it is and the getData call
						// below sends nothing, so a pull during a load-more does not jump back to
						// the first page.
						if (!isLoading) {
							page = 1;
						}
						getData();
					}
				});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(systemMessageAdapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private void getData() {
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(Net_Tag.Tag_Get_System_Message);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("p", page + "");
			// The single-argument URLEncoder.encode uses the platform default charset.
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			netUtil.getSystemMessage(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Only replies tagged as a system-message request are handled here.
		if (netUtil.getTag() == Net_Tag.Tag_Get_System_Message) {
			paraseData(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == Net_Tag.Tag_Get_System_Message) {
			dismissDialog();
			isLoading = false;
			showToast(message);
		}
	}

	/**
	 * Expects status, info and a data object holding "systemmessage" and "totalCount". A status of
	 * 1 fills the list, and any other status shows info as a toast. A JSONException is only
	 * printed.
	 */
	private void paraseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if (status == 1) {
				String messageStr = jsonObject.getJSONObject("data").getString(
						"systemmessage");
				String totalCountStr = jsonObject.getJSONObject("data")
						.getString("totalCount");
				// totalCount arrives as a string field and is parsed to an int here.
				totalCount = Integer.parseInt(totalCountStr);
				Type type = new TypeToken<List<SystemMessage>>() {
				}.getType();
				// A null result from json2Any is allowed and only skips the append below.
				ArrayList<SystemMessage> tempList = (ArrayList<SystemMessage>) JsonUtil
						.json2Any(messageStr, type);
				// Page 1 replaces the existing rows, and later pages are added to the end.
				if (page == 1) {
					list.clear();
				}
				if (tempList != null) {
					list.addAll(tempList);
				}
				// Both branches dismiss the dialog, clear isLoading and end the refresh animation,
				// so the next request can start.
				dismissDialog();
				isLoading = false;
				systemMessageAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
			} else {
				dismissDialog();
				isLoading = false;
				pullToRefreshListView.onRefreshComplete();
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back:
				back();
				break;

			default:
				break;
			}
		}
	};

	private OnScrollListener onScrollListener = new OnScrollListener() {
		// Remembers the last scroll state so that onScroll loads more only while the user drags or
		// flings, not when the list is idle.
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads the next page near the bottom when more items exist, assuming 20 per page:
			// with totalCount 45 and page 2, 45 > 40, so page 3 is requested; with page 3, 45 > 60
			// fails and loading stops.
			if ((scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
					&& !isLoading
					&& (firstVisibleItem + visibleItemCount) > totalItemCount - 2
					&& totalCount > page * 20) {
				page += 1;
				getData();
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Guards against positions past the loaded messages.
			if (position < list.size()) {
				SystemMessage systemMessage = list.get(position);
				String sm_id = systemMessage.getSm_id();
				Intent intent = new Intent(SystemMessageActivity.this,
						SystemMessageDetailActivity.class);
				intent.putExtra("sm_id", sm_id);
				startActivity(intent);
			}
		}
	};
	
	
	@Override
	public void back() {
		// Returns RESULT_OK to the caller before closing.
		Intent intent = new Intent(this, AllSystemMessageActivity.class);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class SystemMessageAdapter extends ArrayAdapter<SystemMessage> {
		private List<SystemMessage> list;
		private LayoutInflater layoutInflater;

		public SystemMessageAdapter(List<SystemMessage> list) {
			super(SystemMessageActivity.this, 0, list);
			this.list = list;
			this.layoutInflater = LayoutInflater
					.from(SystemMessageActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SystemMessageHodler systemMessageHodler = null;
			// A new row inflates its views once and stores them as the view's tag, and a recycled
			// row reads them back from that tag.
			if (convertView == null) {
				systemMessageHodler = new SystemMessageHodler();
				convertView = layoutInflater.inflate(
						R.layout.item_system_message_cell, null);
				systemMessageHodler.messageContentTextView = (TextView) convertView
						.findViewById(R.id.tv_message);
				systemMessageHodler.markButton = (Button) convertView
						.findViewById(R.id.btn_is_read);
				systemMessageHodler.messageAddTimeTextView = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				convertView.setTag(systemMessageHodler);
			} else {
				systemMessageHodler = (SystemMessageHodler) convertView
						.getTag();
			}
			SystemMessage systemMessage = list.get(position);

			if (systemMessage != null) {
				String contentString = systemMessage.getSm_title() == null ? ""
						: systemMessage.getSm_title();
				String messageTime = systemMessage.getSm_add_time() == null ? ""
						: systemMessage.getSm_add_time();
				// sm_add_time must be a numeric string read as a long; an empty or missing value
				// shows no time.
				String time = messageTime.length() == 0 ? ""
						: TimeConverter.getBeapartDate(Long
								.parseLong((messageTime)));
				String ifReade = systemMessage.getSm_read() == null ? ""
						: systemMessage.getSm_read();

				systemMessageHodler.messageContentTextView
						.setText(contentString);
				systemMessageHodler.messageAddTimeTextView.setText(time);
				// Only "1" hides the mark button; any other value, including a missing one, shows
				// it.
				if(ifReade.equals("1")){
					systemMessageHodler.markButton.setVisibility(View.INVISIBLE);
				} else {
					systemMessageHodler.markButton.setVisibility(View.VISIBLE);
				}
				
			}

			return convertView;
		}

		private class SystemMessageHodler {
			TextView messageContentTextView;
			Button markButton;
			TextView messageAddTimeTextView;
		}
	}

}
