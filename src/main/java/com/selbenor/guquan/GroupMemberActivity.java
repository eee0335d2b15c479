/*
 * Shows a paged list of the members of one group, identified by the "f_id" extra, in one of three
 * sort orders chosen with buttons. Every server request goes through getData, which sends the sort
 * type, page and f_id through a new NetUtil and records it as currentNetUtil. receiveSuccess hands
 * only that request's reply to parseData, and receiveFail rolls the page back. A page-1 reply
 * replaces memberList, while later pages, requested by scrolling near the end, are appended. The
 * isLoading flag, page and totalCount are shared by the refresh listener, scroll listener, sort
 * buttons and reply handlers, and tapping a row or avatar opens that member's home page.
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

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.ForumMember;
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

public class GroupMemberActivity extends BaseActivity implements
		NetReceiveDelegate {

	/**
	 * These sort codes are sent as the "type" request parameter and select a case in
	 * setSortButtonState.
	 */
	private static final int MOST_ACTIVE = 1;
	private static final int OLDEST = 2;
	private static final int LASTEST = 3;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private Button btnMostActive, btnOldest, btnLastest;
	private List<ForumMember> memberList;
	private ForumMemberAdapter forumMemberAdapter;
	private int type = MOST_ACTIVE;
	/**
	 * Member count from the last non-empty reply; the scroll listener compares it with page *
	 * pageNum to decide whether another page exists.
	 */
	private int totalCount = 0;
	/**
	 * Page size assumed by the scroll check only; it is not sent to the server.
	 */
	private int pageNum = 20;
	/**
	 * 1-based page of the latest request; raised by scrolling, reset to 1 by a refresh or sort
	 * change, and lowered again when a request fails.
	 */
	private int page = 1;
	private boolean isLoading = false;
	private String f_id;
	/**
	 * Only replies from this request are handled; each getData replaces it, so replies to earlier
	 * requests are dropped.
	 */
	private NetUtil currentNetUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_member);
		// initData must run first, because initView's setSortButtonState starts the first load,
		// which needs f_id, and the adapter wraps memberList.
		initData();
		initView();
	}

	private void initData() {
		this.type = MOST_ACTIVE;
		imageLoaderOption(R.drawable.tem_imges_default, 4);
		Intent intent = getIntent();
		f_id = intent.getExtras().getString("f_id");
		String f_title = intent.getExtras().getString("f_title");
		TextView tvForumMemberTitle = (TextView) findViewById(R.id.forum_member_title);
		tvForumMemberTitle.setText(f_title != null ? f_title : "圈子成员");
		memberList = new ArrayList<ForumMember>();
	}

	private void initView() {
		initTitleHeight();

		btnMostActive = (Button) findViewById(R.id.btn_most_activity);
		btnMostActive.setOnClickListener(onClickListener);
		btnOldest = (Button) findViewById(R.id.btn_oldest_join);
		btnOldest.setOnClickListener(onClickListener);
		btnLastest = (Button) findViewById(R.id.btn_lastest);
		btnLastest.setOnClickListener(onClickListener);
		// Besides marking the selected button, this shows the progress dialog and starts the first
		// page-1 load.
		setSortButtonState(type);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.iv_member_list);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// While a load is running, page is kept and getData does nothing; the
						// running request's parseData or receiveFail then ends the refresh
						// animation.
						if (!isLoading) {
							page = 1;
						}
						getData();
					}
				});
		forumMemberAdapter = new ForumMemberAdapter(memberList);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setOnScrollListener(onScrollListener);
		listView.setAdapter(forumMemberAdapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private void getData() {
		// isLoading stops a second request while one is in flight. It is cleared by a parse, by
		// receiveFail, or by a sort change.
		if (isLoading == false) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			currentNetUtil = netUtil;
			netUtil.setTag(NetUtil.Net_Tag.Tag_Group_Forum_Member);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", type + "");
			params.put("p", page + "");
			params.put("f_id", f_id);
			netUtil.forumMember(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Only the latest request's responses tagged as member requests are parsed. Others are
		// ignored.
		if (netUtil == currentNetUtil
				&& netUtil.getTag() == NetUtil.Net_Tag.Tag_Group_Forum_Member) {
			parseData(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		if (delegate != currentNetUtil) {
			return;
		}
		dismissDialog();
		isLoading = false;
		// Undoes the scroll listener's increment so the next scroll near the end asks for the same
		// page again: page 3 failing leaves page 2, and the next scroll asks for 3 again.
		if (page > 1) {
			page--;
		}
		pullToRefreshListView.onRefreshComplete();
	}

	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String data = jsonObject.getJSONObject("data").getString("members");
			// An empty "members" string is treated as no data, and the list is left as it is.
			if (!"".equals(data)) {
				// totalCount is only updated when members is non-empty, so an empty reply keeps
				// the previous count.
				String totalCountStr = jsonObject.getJSONObject("data")
						.getString("totalCount");
				this.totalCount = Integer.parseInt(totalCountStr);

				// This local variable hides the sort field of the same name; the activity's sort
				// is unchanged.
				Type type = new TypeToken<List<ForumMember>>() {
				}.getType();
				ArrayList<ForumMember> forumMemberList = (ArrayList<ForumMember>) JsonUtil
						.json2Any(data, type);
				// A page-1 reply replaces the list, and clearing the cached first row makes
				// getView rebuild it for the new first member.
				if (page == 1) {
					memberList.clear();
					forumMemberAdapter.firstView = null;
				}

				if (forumMemberList != null) {
					memberList.addAll(forumMemberList);
				}
				forumMemberAdapter.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The finally block runs for filled and empty replies and for JSON errors, so the
			// loading flag, dialog and refresh spinner are released once a reply is handled.
			isLoading = false;
			dismissDialog();
			pullToRefreshListView.onRefreshComplete();
		}
	}

	private void setSortButtonState(int type) {
		// A sort change always restarts at page 1, so parseData replaces the list instead of
		// appending the new order to the old one. A request still in flight is superseded.
		this.page = 1;
		// Clearing the flag lets getData send a new request even if one is pending, and because
		// getData replaces currentNetUtil, the older reply is then ignored.
		this.isLoading = false;
		// The dialog is closed by parseData or receiveFail.
		showPrgressDialog(this, "正在加载");
		switch (type) {
		case MOST_ACTIVE:
			btnOldest.setSelected(false);
			btnLastest.setSelected(false);
			btnMostActive.setSelected(true);
			getData();
			break;

		case OLDEST:
			btnMostActive.setSelected(false);
			btnLastest.setSelected(false);
			btnOldest.setSelected(true);
			getData();
			break;
		case LASTEST:
			btnMostActive.setSelected(false);
			btnOldest.setSelected(false);
			btnLastest.setSelected(true);
			getData();
			break;
		default:
			break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_most_activity:
				GroupMemberActivity.this.type = MOST_ACTIVE;
				// Here type is the activity field just assigned above.
				setSortButtonState(type);
				break;

			case R.id.btn_oldest_join:
				GroupMemberActivity.this.type = OLDEST;
				setSortButtonState(type);
				break;
			case R.id.btn_lastest:
				GroupMemberActivity.this.type = LASTEST;
				setSortButtonState(type);
				break;
			case R.id.btn_back:
				GroupMemberActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// Last reported scroll state; it starts at 0, SCROLL_STATE_IDLE, so no page is fetched
		// before the user scrolls.
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// A page is fetched only during a touch scroll or fling, with no load running, when
			// the last visible row is within two of the end, and only while more members exist.
			// Example: 20 rows with rows 12 to 18 visible gives 12 + 7 = 19 > 18. With totalCount
			// 45, pages 2 and 3 load (45 > 20, 45 > 40), then 45 > 60 stops further loads.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					&& isLoading == false
					&& firstVisibleItem + visibleItemCount > totalItemCount - 2
					&& totalCount > page * pageNum) {
				page++;
				getData();
			}

		}
	};

	private class ForumMemberAdapter extends ArrayAdapter<ForumMember> {

		private List<ForumMember> list;
		private LayoutInflater layoutInflater;
		private View firstView;

		public ForumMemberAdapter(List<ForumMember> list) {
			super(GroupMemberActivity.this, 0, list);
			// This is the same list object as memberList, so parseData's changes appear after
			// notifyDataSetChanged.
			this.list = list;
			layoutInflater = LayoutInflater.from(GroupMemberActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The first row is built once per load and reused; other rows are inflated each time
			View view = null;
			if (position == 0 && this.firstView != null) {
				view =  this.firstView;
				return view;
			} else {
				// convertView is not reused; each call inflates a new row, so gender icons and
				// moderator badges never carry over from another member's row.
				view = layoutInflater.inflate(R.layout.item_forum_member_cell,
						null);
			}

			ImageView ivAvatar = (ImageView) view
					.findViewById(R.id.iv_user_avatar);
			TextView tvNickname = (TextView) view
					.findViewById(R.id.tv_user_nickname);
			ImageView ivForumGender = (ImageView) view
					.findViewById(R.id.iv_forum_member_gender);
			TextView tvIsModerator = (TextView) view
					.findViewById(R.id.tv_is_mederator);

			final ForumMember member = list.get(position);
			if (member != null) {
				ivAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupMemberActivity.this,
								OtherUserHomePageActivity.class);
						// jf_u_id is preferred and u_id is the fallback, as in the row click
						// handler.
						intent.putExtra(
								"u_id",
								member.getJf_u_id() == null ? member.getU_id()
										: member.getJf_u_id());
						startActivity(intent);
					}
				});
				String avartar = member.getU_avatar() == null? "" : member.getU_avatar();
				String nickname = member.getU_nickname() == null ? "" : member.getU_nickname();
				// A missing gender shows the male icon; values other than "1" or "0" keep whatever
				// image the layout gives.
				String gender = member.getU_gender() == null ? "1" : member.getU_gender();
				String is_moderator = member.getJf_is_moderator() == null ? "" : member.getJf_is_moderator();

				imageLoader.displayImage(avartar,
						ivAvatar, options);
				tvNickname.setText(nickname);

				if (gender.equals("1")) {
					ivForumGender.setImageResource(R.drawable.forum_member_male);
				} else if (gender.equals("0")) {
					ivForumGender
							.setImageResource(R.drawable.forum_member_female);
				}

				if (is_moderator.equals("1")) {
					tvIsModerator.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the badge's space, so rows without it keep the same layout.
					tvIsModerator.setVisibility(View.INVISIBLE);
				}
			}
			if (position == 0) {
				// The first row is cached here and returned by later getView calls for position 0
				// until a page-1 reply clears it.
				this.firstView = view;
			}
			return view;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is used directly as an index into memberList.
			ForumMember forumMember = memberList.get(position);
			if (forumMember != null) {
				String u_id = forumMember.getJf_u_id() == null ? forumMember
						.getU_id() : forumMember.getJf_u_id();
				Intent intent = new Intent(GroupMemberActivity.this,
						OtherUserHomePageActivity.class);
				intent.putExtra("u_id", u_id);
				startActivity(intent);
			}
		}
	};
}
