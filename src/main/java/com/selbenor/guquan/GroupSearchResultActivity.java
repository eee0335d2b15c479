/*
 * Shows a paged list of groups, loaded either for one category (fc_id plus coordinates) or for a
 * search keyword, and lets the user join or leave a group from its row. Every request goes through
 * NetUtil with a tag and reports back to receiveSuccess or receiveFail, which pick a parser by
 * that tag. The parsers update groupList, the list the adapter shows, and then refresh the
 * adapter. isLoading stops list loads from overlapping, and page with totalCount drives paging. A
 * care-button tap stores currentPosition and verifyInfo, which the later join dialog and the join
 * or leave response read, so the tap must come first.
 */
package com.selbenor.guquan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class GroupSearchResultActivity extends BaseActivity implements NetReceiveDelegate {
	private PullToRefreshListView pullToRefreshListView;
	private RelativeLayout joinAlert;
	private EditText joinReason;

	private UserForumListAdapter userForumListAdapter;
	private List<Group> groupList;
	private String verifyInfo;
	/**
	 * Set true by getData and cleared by list responses and by receiveFail for any tag, including
	 * a failed join or leave request.
	 */
	private boolean isLoading = false;
	/**
	 * page is 1-based; pageNum is the page size assumed when deciding whether more pages exist;
	 * totalCount comes from the server.
	 */
	private int currentPosition, pageNum = 20, page = 1, totalCount = 0;
	private String fc_id = "";
	private String fc_title = "";	//二级分类id，标题
	/**
	 * Never reassigned in this class, so category requests always send "0.0" for both.
	 */
	private double longitude = 0, latitude = 0;

	/**
	 * null selects category mode. If the Intent has no extras at all it stays "", which is not
	 * null, so the activity runs in search mode with an empty keyword.
	 */
	private String search = "";	//搜索的内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_group);
		// initData must run first because initView reads search and fc_title to choose the title,
		// and getData needs the list and adapter from initView.
		initData();
		initView();
		showPrgressDialog(this, "正在加载");
		getData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		Intent intent = getIntent();
		if(intent.getExtras() != null){
			fc_id = intent.getExtras().getString("fc_id");
			fc_title = intent.getExtras().getString("fc_title");
			search = intent.getExtras().getString("search");
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		initTitleHeight();
		imageLoaderOption(R.drawable.tem_imges_default,2);
		joinAlert = (RelativeLayout) findViewById(R.id.rl_alert_join_forum);
		groupList = new ArrayList<Group>();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.prl_forum);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// A refresh during a load keeps the current page; getData then returns at once
				// because isLoading is still set.
				if (!isLoading) {
					page = 1;
				}
				getData();
			}
			
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		userForumListAdapter = new UserForumListAdapter(this,listView, groupList);
		listView.setAdapter(userForumListAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);

		Button btnBackButton = (Button) findViewById(R.id.btn_back) ;
		btnBackButton.setOnClickListener(onClickListener);

		Button buttonJoinCancel = (Button) findViewById(R.id.btn_join_forum_cancel);
		Button buttonJosinEnsure = (Button) findViewById(R.id.btn_join_forum_ensure);
		buttonJoinCancel.setOnClickListener(onClickListener);
		buttonJosinEnsure.setOnClickListener(onClickListener);

		joinReason = (EditText) findViewById(R.id.et_join_reason);
		LinearLayout wrapJoinReson = (LinearLayout) findViewById(R.id.ll_wrap_josin_reson);	//包含加入原因的布局
		wrapJoinReson.setOnClickListener(onClickListener);

		TextView title = (TextView) findViewById(R.id.tv_group_category_name);
		if (search == null) {
			title.setText(fc_title);
		}else{
			title.setText(search);
		}
	}

	private void getData() {
		// Overlapping calls are dropped, not queued, so a scroll or refresh during a load sends
		// nothing.
		if (!isLoading) {
			isLoading = true;
			Map<String, String> dic = new HashMap<String, String>();
			dic.put("p",String.valueOf(page));
			// The session is percent-encoded before it goes into the request map.
			dic.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Group);
			netUtil.setDelegate(this);
			if (search == null) {
				dic.put("fc_id", fc_id);
				dic.put("longitude",String.valueOf(longitude));
				dic.put("latitude",String.valueOf(latitude));
				netUtil.groupList(dic);
			}else {
				dic.put("kw", search);
				netUtil.searchGroupResult(dic);
			}

		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, final String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// The tag set before sending tells which request this response belongs to, since all three
		// kinds share this delegate.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Group) {
			parseData(result);
		}else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Join_Forum) {
			parseJoinForumData(result);
		}else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Joined_Forum) {
			parseDeleJoinForumData(result);
		}
		
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// 请求失败
		isLoading = false;
		dismissDialog();
		if (((NetUtil) delegate).getTag() == NetUtil.Net_Tag.Tag_Group) {
			// Undoes the increment made by the scroll listener, e.g. a failed load of page 3
			// returns page to 2 so the next scroll asks for 3 again; page 1 stays 1.
			if (page > 1) {
				page--;
			}
			pullToRefreshListView.onRefreshComplete();
		}
	}

	@SuppressWarnings("unchecked")
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			final int status = jsonObject.getInt("status");
			final String info = jsonObject.getString("info");
			if (status == 1) {
				String data = jsonObject.getJSONObject("data").getString("forums");
				String totalCountForums = jsonObject.getJSONObject("data").getString("totalCount");
				// Stored so the scroll listener can tell whether more pages remain.
				totalCount = Integer.parseInt(totalCountForums);
				Type type = new TypeToken<List<Group>>() {
				}.getType();
				ArrayList<Group> list = (ArrayList<Group>) JsonUtil.json2Any(data, type);
				// Page 1 replaces the list, which covers pull-to-refresh; later pages append.
				if (page == 1) { // 如果获取的是第一页
					groupList.clear();
				}
				if (list != null) {
					groupList.addAll(list);
				}
			}else{
				showToast(info);
			}
			// Runs for both status branches so the spinner, refresh header and loading flag are
			// always reset.
			isLoading = false;
			userForumListAdapter.notifyDataSetChanged();
			dismissDialog();
			pullToRefreshListView.onRefreshComplete();
		} catch (JSONException e) {
			e.printStackTrace();
			isLoading = false;
			dismissDialog();
			pullToRefreshListView.onRefreshComplete();
		}
	}

	private void parseJoinForumData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			final int status = jsonObject.getInt("status");
			final String info = jsonObject.getString("info");
			if (status == 1) {
				// verifyInfo was stored when the care button was tapped; "1" means joining needs
				// approval, so the row moves to "2" (pending) instead of "1" (joined).
				if (verifyInfo.equals("1")){
					//2表示等待审核
					groupList.get(currentPosition).setF_joined("2");
				}else{
					//对所点击的Item进行加入操作
					groupList.get(currentPosition).setF_joined("1");
				}
				userForumListAdapter.notifyDataSetChanged();
			}else{
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseDeleJoinForumData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			final int status = jsonObject.getInt("status");
			final String info = jsonObject.getString("info");
			if (status == 1) {
				//对所点击的Item进行退出操作
				groupList.get(currentPosition).setF_joined("0");
				userForumListAdapter.notifyDataSetChanged();
			}else{
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 滚动到列表底部附近时加载下一页
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// Remembers the last scroll state so onScroll loads more only while the user drags or
		// flings, not when onScroll fires for other reasons.
		int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example with totalCount 45: after page 1 (20 rows), first 15 plus visible 5 gives 20
			// > 18 and 45 > 20, so page 2 loads; after page 2, 45 > 40 allows page 3; after page
			// 3, 45 > 60 fails and loading stops.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					&& !isLoading
					&& (firstVisibleItem + visibleItemCount) > totalItemCount - 2
					&& totalCount > page *pageNum) {//表示最后一个显示在view中的position 超过 已经加载的集合total-2,
				// 并且此时正在滚动
				page++;
				getData();
			}
		}
	};


	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Also ignores the placeholder row of an empty search, since the adapter then reports
			// 1 item while groupList is empty.
			if (position < groupList.size()) { // 当前点击的不能是footer或者header
				Group group = groupList.get(position);
				Intent intent = new Intent(GroupSearchResultActivity.this, GroupDetailActivity.class);
				intent.putExtra("group", group);
				startActivity(intent);
			}
		}
	};

	/**
	 * Holds the same list object as groupList, so the parsers' changes appear after
	 * notifyDataSetChanged.
	 */
	private class UserForumListAdapter extends ArrayAdapter<Group> {
		private LayoutInflater inflater;
		private List<Group> list;

		public UserForumListAdapter(Context context, ListView listView, List<Group> groups) {
			super(context, 0, groups);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = groups;
		}

		@Override
		public int getCount() {
			// An empty search result still reports one row so the no-result layout is shown; in
			// category mode an empty list shows nothing.
			if (search != null){
				if (list.isEmpty()){
					return 1;
				}else{
					return list.size();
				}
			}else{
				return list.size();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused, so no state from
			// an earlier row carries over.
			View itemView = null;
			if (search != null && list.isEmpty()) {
				itemView = inflater.inflate(R.layout.inflate_search_no_result, null);
			}else{
				itemView = inflater.inflate(R.layout.item_forum, null);
				ImageView forumImage = (ImageView) itemView.findViewById(R.id.iv_forum); // 加入图片
				TextView forumName = (TextView) itemView.findViewById(R.id.tv_forum_name); //加入名字
				TextView userCount = (TextView) itemView.findViewById(R.id.tv_userCount); //用户数
				TextView articleCount = (TextView) itemView.findViewById(R.id.tv_articleCount); //文章数
				TextView forumDesc = (TextView) itemView.findViewById(R.id.tv_forum_desc); //描述
				Button buttonCare = (Button) itemView.findViewById(R.id.btn_care);
				buttonCare.setOnClickListener(onClickListener);

				Group f = list.get(position);
				String forumImageUri = (f.getF_pic() == null)? "":f.getF_pic();
				String forumNameText = (f.getF_title() == null)? "":f.getF_title();
				String userCountText =  (f.getF_user_join_count() == null)? "":f.getF_user_join_count();
				String articleCountText =  (f.getF_thread_count() == null)? "":f.getF_thread_count();
				String forumDescText = (f.getF_subtopic() == null)? "":f.getF_subtopic();
				// A missing joined state is treated as "0", not joined.
				String joined = (f.getF_joined() == null)? "0":f.getF_joined();
				// The row position travels on the button and is read back in the btn_care click
				// case to set currentPosition.
				buttonCare.setTag(position);
				setCareButtonState(buttonCare, joined);
				imageLoader.displayImage(forumImageUri, forumImage, options);
				forumName.setText(forumNameText);
				userCount.setText(userCountText);
				articleCount.setText(articleCountText);
				forumDesc.setText(forumDescText);
			}
			return itemView;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// In search mode the caller gets RESULT_OK before the activity closes; in category
				// mode it just closes.
				if (search != null){
					Intent intent = new Intent(GroupSearchResultActivity.this, GroupSearchActivity.class);
					GroupSearchResultActivity.this.setResult(RESULT_OK,intent);
					GroupSearchResultActivity.this.finish();

				}else{
					GroupSearchResultActivity.this.finish();
				}
				break;
			case R.id.btn_join_forum_cancel:
				joinAlert.setVisibility(View.GONE);
				break;
			case R.id.btn_join_forum_ensure:
				NetUtil netUtil = new NetUtil(
						GroupSearchResultActivity.this);
				netUtil.setDelegate(GroupSearchResultActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Join_Forum);
				String session = UserUtil.getMySession(GroupSearchResultActivity.this);
				String reason = (joinReason.getText().toString() == null)?"":joinReason.getText().toString();
				Map<String, String> map = new HashMap<String, String>();
				map.put("gqsession", URLEncoder.encode(session));
				// currentPosition was set by the care tap that opened this dialog, so the request
				// targets that row.
				map.put("f_id", groupList.get(currentPosition).getF_id());
				map.put("content", reason);
				netUtil.joinForum(map);
				joinAlert.setVisibility(View.GONE);
				break;
			case R.id.btn_care:
				// An empty session means no user is logged in, so a login prompt is shown and no
				// request is sent.
				if ("".equals(UserUtil.getMySession(GroupSearchResultActivity.this))){
					toLoginAlert(GroupSearchResultActivity.this, GroupSearchResultActivity.class);

				}else{
					int position = (Integer) v.getTag();
					currentPosition = position;
					Group group =groupList.get(position);
					// Only "1" (joined) leads to leaving; "0" and "2" both take the join path.
					if ("1".equals(group.getF_joined())) {
						NetUtil delenetUtil = new NetUtil(GroupSearchResultActivity.this);
						delenetUtil.setDelegate(GroupSearchResultActivity.this);
						delenetUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Joined_Forum);
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("gqsession", URLEncoder.encode(UserUtil.getMySession(GroupSearchResultActivity.this)));
						Map<String, String> map2 = new HashMap<String, String>();
						map2.put("f_ids", group.getF_id());

						// The ids are first serialised to a JSON object, e.g. {"f_ids":"<id>"},
						// then percent-encoded as one parameter.
						map1.put("f_ids", URLEncoder.encode(JsonUtil.toJson(map2)));
						delenetUtil.deleteJoinedForum(map1);
					}else{
						verifyInfo = group.getF_verify();
						String f_id = group.getF_id();
						// Groups that need approval open the reason dialog with a fade-in, and the
						// request is sent from the ensure button; other groups are joined at once
						// without a content field.
						if (verifyInfo.equals("1")){
							Animation animation = new AlphaAnimation(0, 1);
							animation.setDuration(500);
							animation.setFillAfter(false);
							joinReason.setText("");
							joinAlert.startAnimation(animation);
							joinAlert.setVisibility(View.VISIBLE);
						}else{
							// Assigns the netUtil variable declared in the btn_join_forum_ensure
							// case, which is in scope because all cases share one switch block.
							netUtil = new NetUtil(
									GroupSearchResultActivity.this);
							netUtil.setDelegate(GroupSearchResultActivity.this);
							netUtil.setTag(NetUtil.Net_Tag.Tag_Join_Forum);
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("gqsession", URLEncoder.encode(UserUtil.getMySession(GroupSearchResultActivity.this)));
							map1.put("f_id", f_id);
							netUtil.joinForum(map1);
						}

					}

				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 设置关注 加入 未关注 按钮的状态,0表示未加入，1表示关注,2表示正在审核中
	 * 
	 * @param careButton
	 * @param state
	 */
	private void setCareButtonState(Button careButton, String state) {
		// State "2" swaps the background to the verify icon instead of using the selected state;
		// because rows are freshly inflated, no earlier selection needs clearing.
		if (state.equals("1")) {
			careButton.setSelected(true);
		} else if (state.equals("2")) {
			careButton.setBackgroundResource(R.drawable.forum_verify_icon);
		} else {
			careButton.setSelected(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 101 reloads the current page whatever the resultCode, without showing the
		// progress dialog.
		if (requestCode == 101){
			getData();
		}
	}
}
