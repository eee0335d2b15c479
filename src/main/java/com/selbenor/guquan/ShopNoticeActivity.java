/*
 * Shows a business entity's announcements as a paged, pull-to-refresh list. Rows can be opened for
 * editing, new announcements can be published, and in edit mode rows can be selected for deletion
 * or the whole list cleared. initData builds the shared list and adapter, and initView wires the
 * listeners and starts the first fetch. getData sends a request tagged with its purpose, and
 * receiveSuccess routes the reply by that tag to parseAnnounce or parseDelete. The isLoading, page
 * and totalCount fields drive paging, and selectids maps a row position to its bea_id for both row
 * clicks and check buttons.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.bean.BusinessEntityAnnonce;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopNoticeActivity extends ListCommonDeleteActivity implements NetReceiveDelegate {

	/**
	 * Keeps announcement fetches to one at a time. getData sets it, and both network callbacks
	 * clear it.
	 */
	private boolean isLoading = false;
	/**
	 * One-based page number, sent as "p"; reset to 1 to reload from the top and raised by the
	 * scroll listener.
	 */
	private int page = 1;
	private int totalCount = 0;
	/**
	 * totalCount comes from the last successful reply. pageNum is never sent and is used only to
	 * decide whether another page remains.
	 */
	private int pageNum = 20;
	private String be_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		
		Button publishButton = (Button) findViewById(R.id.btn_delete_cancel);
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("公告");
		publishButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shop_notice_publish, 0);
	
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title_layout);
		
		// A pull while a fetch is running keeps the current page, and getData then returns at
		// once; otherwise it reloads from page 1.
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (!isLoading) {
							page = 1;
						}
						getData();
					}
				});

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
		getData();
	}

	
	/**
	 * Loads the next page when the user scrolls near the end of the list and the server reported
	 * more items than have been requested so far.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		private int scrollState;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Only user-driven scrolling counts, so onScroll calls caused by layout or data
			// changes never start a fetch.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

				if (isLoading)
					return;

				// This fires when the last or second-to-last row is visible: with 20 rows, first
				// visible 12 and 7 visible, 19 > 18 triggers. With totalCount 45, pages 2 and 3
				// are requested (45 > 20, 45 > 40), then 45 > 60 stops it.
				if ((firstVisibleItem + visibleItemCount) > (totalItemCount - 2)) {
					if (totalCount > (page * pageNum)) {
						page++;
						getData();
					}
				}
			}

		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// When the list is empty the adapter shows one placeholder row, and position 0 is not
			// below size 0, so tapping it does nothing.
			if (position < datasList.size()) {

				BusinessEntityAnnonce announce = (BusinessEntityAnnonce) ((Adapter) parent.getAdapter())
						.getItem(position);

				if (announce == null) {
					return;
				}
				
				// In edit mode a tap toggles the row's selection, keyed by position, and updates
				// its check button the same way the button's own listener does.
				if(currType == EditType.Edit){
					
					Button btnCheck = (Button) view.findViewById(R.id.btn_check);
					
					if(selectids.containsKey(position)){
						selectids.remove(position);
						btnCheck.setSelected(false);
					}else{
						
						String bea_id = announce.getBea_id();
						selectids.put(position, bea_id);
						btnCheck.setSelected(true);
					}
					
				}else{
					
					// Opens the editor with request code 101; onActivityResult reloads from page 1
					// if it returns RESULT_OK.
					Intent intent = new Intent(ShopNoticeActivity.this,
							AddShopNoticeActivity.class);
					intent.putExtra("type", "edit");
					intent.putExtra("announce", announce);
					intent.putExtra("be_id", be_id);
					startActivityForResult(intent, 101);
				}
	
			}
		}
	};

	@Override
	protected void initData() {
		// The adapter wraps this same list instance, so the clear and addAll calls in
		// parseAnnounce show up after notifyDataSetChanged.
		datasList = new ArrayList<BusinessEntityAnnonce>();
		super.initData();
		adapter = new ShopNoticeAdapter(datasList);
		// Requires the launching intent to carry extras; a missing be_id becomes an empty string.
		be_id = (getIntent().getExtras().getString("be_id") == null ? ""
				: getIntent().getExtras().getString("be_id"));
	}

	@Override
	protected void getData() {
		// Returns while a fetch is running. The flag is cleared only in receiveSuccess or
		// receiveFail, so each request must end in one of them.
		if (isLoading) {
			return;
		} else {
			isLoading = true;
		}

		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Shop_Announce);

		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(page));
		params.put("be_id", be_id);
		netUtil.getShopAnnounce(params);

	}

	/**
	 * Every reply, whether a fetch, delete or clear, ends by clearing isLoading, redrawing the
	 * list and stopping the refresh header.
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiver, String result) {

		NetUtil netUtil = (NetUtil) netReceiver;

		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_Shop_Announce) {
			parseAnnounce(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Shop_Announce) {
			parseDelete(result, false);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Clear_Shop_Announce) {
			parseDelete(result, true);
		}

		dismissDialog();
		isLoading = false;
		adapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
	}

	@Override
	public void receiveFail(NetReceiveDelegate netReceiver, String result) {
		NetUtil netUtil = (NetUtil) netReceiver;
		// Undoes the scroll listener's page++ so the next scroll asks for the same page again.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_Shop_Announce && page > 1) {
			page--;
		}
		dismissDialog();
		isLoading = false;
		adapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
	}

	@SuppressWarnings("unchecked")
	private void parseAnnounce(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int status = json.getInt("status");
			// A status other than 1, or a JSON error, leaves the list and totalCount unchanged.
			if (status == 1) {
				totalCount = json.getJSONObject("data").getInt("totalCount");
				String ab_announces = json.getJSONObject("data").getString(
						"announces");
				Type listType = new TypeToken<List<BusinessEntityAnnonce>>() {
				}.getType();
				List<BusinessEntityAnnonce> announces = (List<BusinessEntityAnnonce>) JsonUtil.json2Any(
						ab_announces, listType);

				// Page 1 replaces the contents, and later pages are appended to the end.
				if (page == 1) {
					datasList.clear();
				}
				if (announces != null) {
					datasList.addAll(announces);
				}
				
				setDeleteButtonState();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseDelete(String result, boolean isClear) {

		try {

			JSONObject jobj = new JSONObject(result);
			int status = jobj.getInt("status");

			// On success the inherited delete or clear callback runs; otherwise the server's
			// "info" text is shown in a toast.
			if (status == 1) {
				if (!isClear)
					deleteCallback();
				else
					clearAllCallBack();
			} else {
				String info = jobj.getString("info");
				showToast(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refresh(View view) {
		Intent intent = new Intent(ShopNoticeActivity.this,
				AddShopNoticeActivity.class);
		intent.putExtra("be_id", be_id);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from publishing (100) or editing (101) reloads the list from page 1.
		if (requestCode == 100 || requestCode == 101) {
			if (resultCode == RESULT_OK) {
				page = 1;
				getData();
			}
		}
	}

	@Override
	public void delete(View view) {

		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Shop_Announce);
		netUtil.setDelegate(this);
		Map<String, String> params = new HashMap<String, String>();
		// Sends the whole position-to-bea_id map as JSON, URL-encoded along with the session.
		String string = JsonUtil.toJson(selectids);
		params.put("gqsession",
				URLEncoder.encode(UserUtil.getMySession(ShopNoticeActivity.this)));
		params.put("be_id", be_id);
		params.put("bea_ids", URLEncoder.encode(string));
		netUtil.deleteShopAnnounce(params);
	}

	@Override
	public void clear() {
		// Asks the server to remove every announcement of this be_id; the reply is handled by
		// parseDelete with isClear true.
		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Clear_Shop_Announce);
		netUtil.setDelegate(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("be_id", be_id);
		params.put("gqsession",
				URLEncoder.encode(UserUtil.getMySession(ShopNoticeActivity.this)));
		netUtil.clearShopAnnounce(params);
	}
	/**
	 * Renders announcements, or a single placeholder row when there are none, with check buttons
	 * shown only in edit mode.
	 */
	@SuppressWarnings("unchecked")
	private class ShopNoticeAdapter extends EnableDeleteAdapter{

		private List<BusinessEntityAnnonce> shopAnnounce;
		private LayoutInflater layoutInflater;
		private boolean isEmpty;
		
		public ShopNoticeAdapter(List<?> list) {
			super();
			this.layoutInflater = LayoutInflater.from(ShopNoticeActivity.this);
			this.shopAnnounce = (List<BusinessEntityAnnonce>) list;
		}

		@Override
		public int getCount() {
			
			int count;
			
			// isEmpty is recomputed here, and getItem and getView read it, since the list calls
			// getCount before asking for rows.
			if(shopAnnounce.isEmpty()){
				count = 1;
				isEmpty = true;
			}else{
				count = shopAnnounce.size();
				isEmpty = false;
			}
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			return isEmpty ? null : shopAnnounce.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view;

			if (isEmpty) {

				view = layoutInflater.inflate(R.layout.inflate_shop_notice_empty, null);
				view = AppUtil.setEmptyLayoutHeight(view,
						ShopNoticeActivity.this, views);
				
			} else {
				
				view = layoutInflater.inflate(R.layout.item_shop_notice, null);

				TextView tvPublishTime = (TextView) view.findViewById(R.id.tv_publish_time);
				TextView tvContent = (TextView) view.findViewById(R.id.tv_notice_content);
				final Button btnCheck = (Button) view.findViewById(R.id.btn_check);

				BusinessEntityAnnonce announce = (BusinessEntityAnnonce) getItem(position);

				if (announce != null) {

					// A missing create time falls back to "0" before formatting, and missing
					// content or id fall back to empty strings.
					String createTime = announce.getBea_create_time() == null ? "0"
							: announce.getBea_create_time();
					String content = announce.getBea_content() == null ? ""
							: announce.getBea_content();
					
					final String bea_id = announce.getBea_id() == null ? "" : announce.getBea_id();

					String timeStr = TimeConverter.getMdhmDate(createTime);

					tvPublishTime.setText(timeStr);
					tvContent.setText(content);
					
					// Toggles selection by position, just as a row tap does in edit mode.
					btnCheck.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(selectids.containsKey(position)){
								selectids.remove(position);
								v.setSelected(false);
							}else{
								selectids.put(position, bea_id);
								v.setSelected(true);
							}
							
						}
					});
					
					// The button's selected state is restored from selectids each time the row is
					// drawn, so selections stay visible after notifyDataSetChanged.
					if(currType == EditType.Edit){
						
						btnCheck.setVisibility(View.VISIBLE);
						
						if(selectids.containsKey(position)){
							btnCheck.setSelected(true);
						}else if(!selectids.containsKey(position)){
							btnCheck.setSelected(false);
						}
						
					}else{
						btnCheck.setVisibility(View.GONE);
					}
					
				}

			}

			return view;
		}

	}
}
