/*
 * Shows a paged, pull-to-refresh list of the user's messages and lets the user select and delete
 * rows in an edit mode. getData asks NetUtil for page `page`, and receiveSuccess routes the reply
 * by tag. A list reply goes to parseMessageList, which replaces the rows on page 1 and appends
 * them on later pages. A delete reply goes to parseDeleteMessage, which removes the selected rows
 * once the server accepts. selectids maps list positions to message ids and is shared by the row
 * select buttons, the select-all button, the delete request and the adapter's drawing. Opening a
 * message starts another screen for a result, and an OK result marks the clicked row read.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.AllSystemMessage;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllSystemMessageActivity extends BaseActivity implements NetReceiveDelegate{

	
	/**
	 * Lets only one list request run at a time: it is set when a request starts and cleared after
	 * a parsed reply or a failure. Pull-to-refresh also clears it, so a refresh can start even
	 * while a request is pending.
	 */
	private boolean isLoading = false;
	/**
	 * The latest list request. A list-tagged reply from any other NetUtil is ignored, so the reply
	 * to a request replaced by a refresh is dropped.
	 */
	private NetUtil listNetUtil;
	private PullToRefreshListView pullToRefreshListView;
	private NewsAdapter newsAdapter;
	private ArrayList<AllSystemMessage> allSystemMessages;  //我收到的消息实体
	
	private Button editButton;
	private LinearLayout deleteArea;
	private Button backButton;
	private Button cancelButton;
	private Button deleteButton;
	
	/**
	 * Keyed by list position, with the message id as value. Positions stay valid only until the
	 * list changes, which is why refresh and cancel clear it.
	 */
	private Map<Integer,String> selectids;
	
	/**
	 * This is the 1-based page sent as "p". More pages exist while totalCount > page * pageSize:
	 * for example, totalCount 45 allows pages 2 and 3, but stops after 3 because 45 > 60 is false.
	 * pageSize is not sent, so it must match the server's page size.
	 */
	private int page = 1;			
	private int totalCount = 0;
	private int pageSize = 20;
	/**
	 * Read back in onActivityResult to mark the opened row as read.
	 */
	private int currentPosition = 0; 					// 当前点击的item的position;
	
	/**
	 * Edit shows the select buttons. EDIT_SELECT_ALL draws the same way with every selectable row
	 * selected. Edit_DONE is the normal list.
	 */
	private enum EditType {
		Edit, Edit_DONE, EDIT_SELECT_ALL
	}
	private EditType currType = EditType.Edit_DONE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_system_message);
		// Must run before initView, which hands the adapter created here to the ListView.
		initData();
		initView();
		showPrgressDialog(this, "正在加载");
		getData();
	}
	
	private void initData() {
		imageLoaderOption(R.drawable.mine_user_avatar_default, 4);
		allSystemMessages = new ArrayList<AllSystemMessage>();
		newsAdapter = new NewsAdapter(allSystemMessages);
		selectids = new HashMap<Integer, String>();
	}
	
	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_friends_news_list);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Resets to page 1 and leaves edit mode. Forcing isLoading false lets
						// getData issue a new request even if one is pending; listNetUtil then
						// points at the new request, so the older reply is ignored.
						page = 1;
						currType = EditType.Edit_DONE;
						selectids.clear();
						setState(currType);
						newsAdapter.notifyDataSetChanged();
						isLoading = false;
						getData();
					}
				});

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		listView.setAdapter(newsAdapter);

		Button btnBackButton = (Button) findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		editButton = (Button) findViewById(R.id.btn_select_all);
		editButton.setOnClickListener(onClickListener);	
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(onClickListener);		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(onClickListener);			
		deleteArea = (LinearLayout) findViewById(R.id.ll_delete_area);
		deleteButton = (Button) findViewById(R.id.btn_user_joined_forum_delete);
		deleteButton.setOnClickListener(onClickListener);
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// When the list is empty, the only row is the placeholder at position 0, and the size
			// check below keeps a click on it from doing anything.
			currentPosition = position;

			if (position < allSystemMessages.size()) {
				AllSystemMessage asm = allSystemMessages.get(position);
				if (asm != null) {
					// A missing type counts as "1". Type "2" opens a thread, "3" opens an item
					// detail and "1" opens the system-message screen; other types do nothing.
					// Request codes 110 to 112 are the ones onActivityResult checks.
					String type = asm.getSm_type() == null ? "1" : asm.getSm_type();
					String sm_id = asm.getSm_id();
					if (type.equals("2")) {
						String ft_id = asm.getSm_reply_id();
						Intent intent = new Intent(AllSystemMessageActivity.this,
								GroupThreadDetailActivity.class);
						intent.putExtra("ft_id", ft_id);
						intent.putExtra("fromNews", sm_id);
						startActivityForResult(intent, 110);
					} else if (type.equals("3")) {
						String i_id = asm.getSm_reply_id();
						Intent intent = new Intent(AllSystemMessageActivity.this,
								ItemDetailActivity.class);
						// The detail screen receives an Item carrying only the id and a fixed
						// title.
						Item item = new Item();
						item.setI_id(i_id);
						item.setI_title("藏品详情");
						intent.putExtra("item", item);
						intent.putExtra("fromNews", sm_id);
						startActivityForResult(intent, 111);
					}
					else if (type.equals("1")) {
						Intent intent = new Intent(AllSystemMessageActivity.this,SystemMessageActivity.class);						
						startActivityForResult(intent, 112);
					}
				}
			}
		}
	};

	private OnScrollListener onScrollListener = new OnScrollListener() {

		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The next page loads only during a scroll, once the last visible row is within the
			// final two. For example, first 15 plus 6 visible gives 21, which is more than 22 - 2
			// = 20.
			if (this.scrollState == OnScrollListener.SCROLL_STATE_FLING
					|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				if (!isLoading
						&& ((firstVisibleItem + visibleItemCount) > totalItemCount - 2)
						&& totalCount > page * pageSize) {
					// Advanced before the request is made; receiveFail steps it back if the
					// request fails.
					page++;
					getData();
				}
			}
		}
	};

	private void getData() {
		// Only one list request is answered at a time; a refresh replaces a pending one. isLoading
		// is cleared after a parsed response or a failure.
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(Net_Tag.Tag_All_System_Message);
			listNetUtil = netUtil;
			Map<String, String> params = new HashMap<String, String>();
			// URLEncoder.encode(String) uses the platform's default charset.
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("p", page+"");
			netUtil.messageList(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == Net_Tag.Tag_All_System_Message && netUtil == listNetUtil) {			
			parseMessageList(result);			
		}
		else if(netUtil.getTag() == Net_Tag.Tag_Delete_Favorite_Thread){ // 删除我的消息
			parseDeleteMessage(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == Net_Tag.Tag_All_System_Message && netUtil == listNetUtil) {
			dismissDialog();
			isLoading = false;
			// Stepping back lets the next scroll retry the same page. Page 1 is never decremented.
			if (page > 1) {
				page--;
			}
		}
	}
	
	// 获取我的消息列表数据
	public void parseMessageList(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Expects the counts and rows under "data". A missing key or malformed JSON throws a
			// JSONException, which the catch below handles by ending the loading state without
			// touching the rows.
			String totoalCountStr = jsonObject.getJSONObject("data").getString(
					"totalCount");
			totalCount = Integer.parseInt(totoalCountStr);

			String message = jsonObject.getJSONObject("data").getString(
					"messages");
			Type type = new TypeToken<List<AllSystemMessage>>() {
			}.getType();
			List<AllSystemMessage> tempAllSystemMessage = (List<AllSystemMessage>) JsonUtil
					.json2Any(message, type);

			// Clearing here rather than in onRefresh keeps the old rows on screen until the new
			// first page arrives.
			if (page == 1) {
				allSystemMessages.clear();
			}
			// A null parse or a totalCount of 0 adds nothing. On page 1 that leaves the list
			// empty, so the adapter shows the placeholder.
			if (tempAllSystemMessage != null && totalCount > 0) {
				allSystemMessages.addAll(tempAllSystemMessage);
			}

			dismissDialog();
			isLoading = false;
			newsAdapter.notifyDataSetChanged();
			// Ends the pull indicator; the catch path does the same so a bad reply cannot leave it
			// spinning.
			pullToRefreshListView.onRefreshComplete();
		} catch (JSONException e) {
			e.printStackTrace();
			dismissDialog();
			isLoading = false;
			pullToRefreshListView.onRefreshComplete();
		}

	}

	// 删除消息成功
	private void parseDeleteMessage(String result) {
		// Rows go only once the server has deleted them; a refusal shows its info.
		try {
			JSONObject jsonObject = new JSONObject(result);
			// On a refusal or unreadable JSON, the rows and the selection are left as they are, so
			// the user can try again.
			if (jsonObject.getInt("status") != 1) {
				showToast(jsonObject.getString("info"));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		Iterator<Integer> iterator = selectids.keySet().iterator();
		ArrayList<Integer> positionList = new ArrayList<Integer>();
		while (iterator.hasNext()) {
			positionList.add(iterator.next());
		}

		// 按位置从大到小排序，保证删除时不影响前面的位置
		Collections.sort(positionList, new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				int result = 0;
				// Returns 1 when rhs is larger, which puts larger positions first. For example,
				// {2, 5, 3} sorts to 5, 3, 2.
				if (rhs - lhs > 0) {
					result = 1;
				} else if (rhs - lhs < 0) {
					result = -1;
				}
				return result;
			}
		});

		for (int i = 0; i < positionList.size(); i++) {
			// intValue() makes this call remove(int), which removes by index; an Integer argument
			// would call remove(Object), which looks for a matching element.
			allSystemMessages.remove(positionList.get(i).intValue());
		}
		selectids.clear();
		newsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int request_code, int result_code, Intent data) {
		// All three codes come from onItemClick. currentPosition still refers to the row as it was
		// when it was clicked.
		if ((request_code == 110 || request_code == 111 || request_code == 112)
				&& result_code == RESULT_OK) {
			allSystemMessages.get(currentPosition).setSm_read("1");
			newsAdapter.notifyDataSetChanged();
		}
	}
	
	// 控制编辑按钮
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_select_all:
				Button currentButton = (Button) v;
				// The mode is chosen from the button's current text, which setState writes: "编辑"
				// enters edit mode and "全选" selects all.
				if (currentButton.getText().equals("编辑")) {
					currType = EditType.Edit;
				} else if (currentButton.getText().equals("全选")) {

					currType = EditType.EDIT_SELECT_ALL;
					selectids.clear();
					for (int i = 0; i < allSystemMessages.size(); i++) {
						// Rows of type "1" are skipped, matching the adapter, which shows no
						// select button for them.
						if(!allSystemMessages.get(i).getSm_type().equals("1"))
						selectids.put(i, allSystemMessages.get(i).getSm_id());
					}
				}
				newsAdapter.notifyDataSetChanged();
				setState(currType);
				break;
			case R.id.btn_back:
				AllSystemMessageActivity.this.finish();
				break;
			case R.id.btn_cancel:
				selectids.clear();
				currType = EditType.Edit_DONE;
				newsAdapter.notifyDataSetChanged();
				setState(currType);
				break;
			case R.id.btn_user_joined_forum_delete:
				// The whole position-to-id map is sent, serialized as JSON. Rows are removed only
				// when parseDeleteMessage sees status 1.
				String json_ft_ids = JsonUtil.toJson(selectids);
				NetUtil netUtil = new NetUtil(AllSystemMessageActivity.this);
				netUtil.setTag(Net_Tag.Tag_Delete_Favorite_Thread);
				netUtil.setDelegate(AllSystemMessageActivity.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("sm_ids", URLEncoder.encode(json_ft_ids));
				params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(AllSystemMessageActivity.this)));
				netUtil.deleteMessage(params);
				break;
			}
		}
	};

	/**
	 * EDIT_SELECT_ALL changes nothing here: select-all is reached only from edit mode, so the Edit
	 * layout is already showing.
	 */
	private void setState(EditType editType) {
		switch (editType) {
		case Edit:
			editButton.setText("全选");
			cancelButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			deleteArea.setVisibility(View.VISIBLE);
			break;
		case Edit_DONE:
			editButton.setText("编辑");
			backButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			deleteArea.setVisibility(View.GONE);
			selectids.clear();
			break;
		case EDIT_SELECT_ALL:
			break;
		}
	}

	/**
	 * Rows are read from allSystemMessages rather than `list`; initData passes in that same list.
	 */
	private class NewsAdapter extends BaseAdapter {

		private List<AllSystemMessage> list;
		private LayoutInflater layoutInflater;

		public NewsAdapter(List<AllSystemMessage> list) {
			this.list = list;
			layoutInflater = LayoutInflater.from(AllSystemMessageActivity.this);
		}

		@Override
		public int getCount() {
			// Reports one row when empty so the placeholder row is drawn.
			return allSystemMessages.isEmpty() ? 1 : allSystemMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return allSystemMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// convertView is not reused; every call inflates a new row, so each row's listeners
			// capture their own position and message.
			View view = null;
			if (allSystemMessages.isEmpty()) {

				// The edit button's visibility is decided here, so it is hidden while the list is
				// empty and comes back once rows exist.
				editButton.setVisibility(View.GONE);

				view = layoutInflater.inflate(R.layout.inflate_empty_item, null);

				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_default_image);
				imageView.setImageResource(R.drawable.empty_pure_system_message);

				TextView textView = (TextView) view
						.findViewById(R.id.tv_default_text);
				textView.setText("暂无系统消息");

				// The placeholder height is the screen height minus the bottom bar and the title
				// bar, so it fills the space left between them.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AppUtil.getSreenWidth(AllSystemMessageActivity.this),
						AppUtil.getScreenHeight(AllSystemMessageActivity.this) - MainActivity.getBottomHeight() - AppUtil.getTitleLayoutHeight(AllSystemMessageActivity.this));
				view.setLayoutParams(layoutParams);
			} else {
				editButton.setVisibility(View.VISIBLE);
				view = layoutInflater.inflate(R.layout.item_friends_news, null);

				ImageView userAvatarImageView = (ImageView) view.findViewById(R.id.iv_user_avatar);
				Button isReadButton = (Button) view.findViewById(R.id.btn_not_read_tip);
				TextView userNameTextView = (TextView) view.findViewById(R.id.tv_username);
				TextView messageTextView = (TextView) view.findViewById(R.id.tv_news_entity);
				TextView timeTextView = (TextView) view.findViewById(R.id.tv_time);
				final Button selectButton = (Button) view.findViewById(R.id.btn_select_check);
				selectButton.setTag(position);
				final AllSystemMessage asm = allSystemMessages.get(position);
				selectButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Toggling updates selectids and the button's selected state directly,
						// without redrawing the list.
						if (selectids.containsKey(position)) {
							selectids.remove(position);
							v.setSelected(false);
						} else {
							if (asm != null) {
								selectids.put(position, asm.getSm_id());
								v.setSelected(true);
							}
						}
					}
				});

				userAvatarImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(AllSystemMessageActivity.this,
								OtherUserHomePageActivity.class);
						intent.putExtra("u_id", asm.getU_id());
						startActivity(intent);
					}
				});

				if (asm != null) {
					String avatar = asm.getU_avatar() == null ? "" : asm
							.getU_avatar();
					String u_nickname = asm.getU_nickname() == null ? ""
							: asm.getU_nickname();
					String title = asm.getSm_title() == null ? "" : asm
							.getSm_title();

					String timeString = asm.getSm_add_time() == null ? "0" : asm
							.getSm_add_time();
					// sm_add_time is in seconds, so it is multiplied by 1000 for Date; a missing
					// time is treated as "0".
					String time = DateFormat.format("MM-dd",
							new Date(Long.valueOf(timeString) * 1000)).toString();

					String isRead = asm.getSm_read() == null ? "" : asm
							.getSm_read();
					String systemMessageCount = asm.getSm_unread_count() == null ? "0" : asm
							.getSm_unread_count();
					String type = asm.getSm_type() == null ? "1" : asm
							.getSm_type();

					imageLoader.displayImage(avatar, userAvatarImageView,
							options);

					// Type "1" rows show the server's unread count as the badge. All other types
					// show "1" until sm_read is "1". INVISIBLE rather than GONE keeps the row
					// layout the same.
					if (type.equals("1")) {
						if (Integer.parseInt(systemMessageCount) > 0) {
							isReadButton.setVisibility(View.VISIBLE);
							isReadButton.setText(systemMessageCount);
						} else {
							isReadButton.setVisibility(View.INVISIBLE);
						}
					} else if (type.equals("2") || type.equals("3")) {
						if (isRead.equals("1")) {
							isReadButton.setVisibility(View.INVISIBLE);
						} else {
							isReadButton.setVisibility(View.VISIBLE);
							isReadButton.setText("1");
						}
					} else {
						if (isRead.equals("1")) {
							isReadButton.setVisibility(View.INVISIBLE);
						} else {
							isReadButton.setVisibility(View.VISIBLE);
							isReadButton.setText("1");
						}
					}
					// In either edit state, rows not of type "1" show the select button in place
					// of the time. Its selected state is taken from selectids, so a selection
					// survives a redraw.
					if (currType == EditType.Edit || currType == EditType.EDIT_SELECT_ALL) {
						if (!type.equals("1")) {
							selectButton.setVisibility(View.VISIBLE);
							timeTextView.setVisibility(View.GONE);

							if (selectids.containsKey(position)) {
								selectButton.setSelected(true);

							} else if (!selectids.containsKey(position)) {
								selectButton.setSelected(false);
							}
						} else {
							timeTextView.setVisibility(View.VISIBLE);
							selectButton.setVisibility(View.GONE);
						}

					} else {
						timeTextView.setVisibility(View.VISIBLE);
						selectButton.setVisibility(View.GONE);
					}
					userNameTextView.setText(u_nickname);
					messageTextView.setText(title);
					timeTextView.setText(time);
				}
			}
			return view;
		}
	}
	

}
