/*
 * Shows a paged, pull-to-refresh list of the groups the signed-in user manages, and opens a
 * group's detail screen when a row is tapped. getData sends a request for the current page with
 * the session token. receiveSuccess parses the reply into the list that the adapter also holds,
 * then redraws; receiveFail steps the page back. Pull-to-refresh goes back to page 1, and the
 * scroll listener moves to the next page near the bottom while the server's total is larger than
 * what has been requested. isLoading keeps requests from overlapping.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Group;
import com.selbenor.guquan.util.JsonUtil;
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

public class ManageGroupActivity extends BaseActivity implements
		NetReceiveDelegate {

	private PullToRefreshListView pullToRefreshListView;
	private List<Group> list;
	/**
	 * Set before each request and cleared in both callbacks; while true it blocks getData, the
	 * page reset on refresh and scroll paging.
	 */
	private boolean isLoading = false;
	/**
	 * One-based page number sent as "p"; page 1 replaces the list, and later pages are appended to
	 * it.
	 */
	private int page = 1;
	/**
	 * Total from the server's last successful reply. For example, with totalCount 45 at page 2, 45
	 * > 40 so page 3 loads; at page 3, 45 > 60 fails and paging stops.
	 */
	private int totalCount = 0;
	private int pageSize = 20;
	private UserManageAdapter userManageGroupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage_group);
		// initData must run first because initView attaches the adapter it creates.
		initData();
		initView();
		showPrgressDialog(this, "正在获取管理的圈子,请稍候...");
		getData();
	}

	private void initData() {
		list = new ArrayList<Group>();
		userManageGroupAdapter = new UserManageAdapter(list);
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_article_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The page is reset only when no request is running; otherwise getData below does
				// nothing and the running request's callback ends the refresh.
				if (!isLoading) {
					page = 1;
				}

				getData();

			}
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setAdapter(userManageGroupAdapter);
	}

	private void getData() {
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_User_ManageGroup);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil
					.getMySession(this)));
			params.put("p", String.valueOf(page));
			netUtil.manageGroupList(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;

		// Only this tag's reply is parsed, but any success still clears the loading flag, ends the
		// refresh, dismisses the dialog and redraws.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_User_ManageGroup) {
			parseData(result);

		}

		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
		userManageGroupAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		isLoading = false;
		// Undoes the increment made by the scroll listener so the failed page is requested again;
		// page never goes below 1.
		if (page > 1) {
			page--;
		}
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
		userManageGroupAdapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With an empty list the adapter still reports one placeholder row, so this check
			// stops a tap on it from reaching getItem.
			if (position < list.size()) {
				Group group = (Group) parent.getAdapter().getItem(position);
				if (group != null) {
					Intent intent = new Intent(ManageGroupActivity.this,
							GroupDetailActivity.class);
					intent.putExtra("group", group);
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

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Paging starts only while the user drags or flings, not on onScroll calls made when
			// the list is laid out or redrawn.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					&& !isLoading) {
				// 接近底部时加载下一页
				if (firstVisibleItem + visibleItemCount > totalItemCount - 2) {
					// Reached when the last visible row is within two of the end: with 20 rows,
					// first 15 and 4 visible, 19 > 18 passes.
					if (totalCount > page * pageSize) {
						page++;
						getData();
					}
				}
			}

		}
	};

	@SuppressWarnings("unchecked")
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Any status other than 1 leaves the list and totalCount unchanged.
			if (status == 1) {
				totalCount = jsonObject.getJSONObject("data").getInt(
						"totalCount");
				String forums = jsonObject.getJSONObject("data").getString(
						"forums");
				Type type = new TypeToken<List<Group>>() {
				}.getType();
				// The forums value is JSON array text, turned into a list of Group through a Gson
				// type token.
				List<Group> tempGroups = (List<Group>) JsonUtil.json2Any(forums, type);

				// Page 1 replaces the rows so a refresh does not duplicate them; if parsing gives
				// null, page 1 leaves the list empty.
				if (page == 1) {
					list.clear();
				}
				if (tempGroups != null) {
					list.addAll(tempGroups);
				}
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; the caller still clears the loading state and
			// redraws.
			e.printStackTrace();
		}
	}

	// 我管理的圈子适配器
	private class UserManageAdapter extends ArrayAdapter<Group> {

		private LayoutInflater layoutInflater = LayoutInflater
				.from(ManageGroupActivity.this);
		/**
		 * Same list instance as the activity's, so rows added in parseData show after
		 * notifyDataSetChanged.
		 */
		private List<Group> list;

		public UserManageAdapter(List<Group> list) {
			super(ManageGroupActivity.this, 0, list);
			this.list = list;
		}

		@Override
		public int getCount() {
			// An empty list reports one row so the placeholder view is drawn.
			return list.isEmpty() ? 1 : list.size();
		}

		@Override
		public Group getItem(int position) {
			// Callers must check that the list is non-empty, since the placeholder position has no
			// item behind it.
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			if (list.isEmpty()) {
				// The placeholder is as wide as the screen and as tall as the screen minus the
				// bottom bar and title heights.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AppUtil.getSreenWidth(ManageGroupActivity.this),
						AppUtil.getScreenHeight(ManageGroupActivity.this)
								- MainActivity.getBottomHeight()
								- AppUtil
										.getTitleLayoutHeight(ManageGroupActivity.this));
				view = layoutInflater.inflate(
						R.layout.inflate_mine_friend_list_empty, null);
				ImageView tipImageView = (ImageView) view
						.findViewById(R.id.iv_tip_image);
				tipImageView
						.setImageResource(R.drawable.forum_user_join_group_icon);
				TextView tipTextView = (TextView) view
						.findViewById(R.id.tv_mine_friend_empty_tip);
				tipTextView.setText("您没有可以管理的圈子");
				view.setLayoutParams(layoutParams);
			} else {
				view = layoutInflater.inflate(
						R.layout.item_mine_forum_cell, null);
				// Each row has a fixed height of 130dp, converted to pixels.
				int picHeight = AppUtil.dip2px(ManageGroupActivity.this, 130);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, picHeight);
				view.setLayoutParams(layoutParams);

				ImageView forumCoverView = (ImageView) view
						.findViewById(R.id.iv_forum);
				TextView forumNameTextView = (TextView) view
						.findViewById(R.id.tv_forum_name);
				TextView numberTextView = (TextView) view
						.findViewById(R.id.tv_userCount);// 会员数
				TextView contentTextView = (TextView) view
						.findViewById(R.id.tv_articleCount);// 信息数
				TextView introductionTextView = (TextView) view
						.findViewById(R.id.tv_forum_desc);// 简介
				Button deleteButton = (Button) view
						.findViewById(R.id.btn_select_check);
				// This layout is shared with a selectable list; its select button is hidden here.
				deleteButton.setVisibility(View.GONE);
				Group group = list.get(position);
				if (group != null) {
					// Null fields become empty strings before they reach the text views and the
					// image loader.
					String picUrl = group.getF_pic() == null ? ""
							: group.getF_pic();
					String name = group.getF_title() == null ? "" : group
							.getF_title();
					String number = group.getF_user_join_count() == null ? ""
							: group.getF_user_join_count();
					String content = group.getF_thread_count() == null ? ""
							: group.getF_thread_count();
					String introduction = group.getF_subtopic() == null ? ""
							: group.getF_subtopic();
					imageLoader.displayImage(picUrl, forumCoverView, options);
					forumNameTextView.setText(name);
					numberTextView.setText(number);
					contentTextView.setText(content);
					introductionTextView.setText(introduction);
				}
			}
			return view;
		}
	}
}
