/*
 * Lists the signed-in user's private-message conversations read from the local message database,
 * then fills in each row's avatar and nickname from a network lookup. Every resume and
 * pull-to-refresh runs getData, which queries the database and sends the conversation uids. The
 * reply arrives in receiveSuccess, and parseData updates the rows and ends the loading state. An
 * edit mode, held in currType and applied by setState, lets rows be selected by list position and
 * deleted from the database. Tapping a row opens ChatActivity for that user.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.asmack.HistoryMessage;
import com.selbenor.guquan.asmack.MessageDbHelper;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendNewsActivity extends BaseActivity implements
		NetReceiveDelegate {

	private Button cancelButton;
	private Button editButton;
	private Button backButton;
	private LinearLayout deleteArea;
	private Button deleteButton;
	
	private MessageDbHelper messageDbHelper;
	private SQLiteDatabase database;
	
	private PullToRefreshListView pullToRefreshListView;
	private NewsAdapter newsAdapter;
	/**
	 * The same list instance is handed to the adapter, so getData clears and refills it in place
	 * rather than replacing it, keeping the adapter's reference valid.
	 */
	private ArrayList<HistoryMessage> historyMessages;
	/**
	 * Maps a list position to the uid string of that row; because keys are positions, it is
	 * cleared on refresh, cancel and delete whenever row order may change.
	 */
	private Map<Integer, String> selectids;

	
	/**
	 * 当前编辑选中的类型
	 */
	private EditType currType = EditType.Edit_DONE;
	/**
	 * 用于传入网络接口u_id
	 */
	private Map<String, String> u_ids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_news);
		initData();
		initView();
		// The dialog is dismissed either in getData when there are no conversations or in
		// parseData once the user lookup returns.
		showPrgressDialog(this, "正在加载");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means returning from ChatActivity shows updated unread counts
		// and latest messages.
		getData();
	}

	private void initData() {
		u_ids = new HashMap<String, String>();
		// The shared imageLoader is reset before its options are rebuilt with the default avatar
		// drawable used for rows without a loaded image.
		imageLoader.destroy();
		imageLoaderOption(R.drawable.tem_imges_default, 4);
		messageDbHelper = MessageDbHelper.getInstance(FriendNewsActivity.this);
		// One writable handle is kept for the activity's life and used for both queryAll and
		// delete.
		database = messageDbHelper.getWritableDatabase();
		historyMessages = new ArrayList<HistoryMessage>();
		newsAdapter = new NewsAdapter(historyMessages);
		selectids = new HashMap<Integer, String>();
	}

	private void initView() {
		Button btnBackButton = (Button)findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(onClickListener);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lv_friends_news_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refreshing leaves edit mode and drops selections, since the reloaded rows may
				// sit at different positions.
				selectids.clear();
				currType = EditType.Edit_DONE;
				setState(currType);
				getData();
			}
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		editButton = (Button)findViewById(R.id.btn_select_all);
		editButton.setOnClickListener(onClickListener);
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(onClickListener);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(onClickListener);
		deleteArea = (LinearLayout)findViewById(R.id.ll_delete_area);
		deleteButton = (Button)findViewById(R.id.btn_user_joined_forum_delete);
		deleteButton.setOnClickListener(onClickListener);
	}

	private void getData() {
		//查询到存储的数据
		final List<HistoryMessage> temHistoryMessages = messageDbHelper.queryAll(database, UserUtil.getMyUserProfile(FriendNewsActivity.this).getU_id());
		// A null query result leaves historyMessages holding its previous rows.
		if (temHistoryMessages != null) {
			historyMessages.clear();
			historyMessages.addAll(temHistoryMessages);
			// Keys are 1-based position strings; for rows with uids 7 and 9 the map gets "1"→"7"
			// and "2"→"9".
			int i = 0;
			for (HistoryMessage h : historyMessages) {
				u_ids.put(++i +"", h.getUid()+"");
			}
		}
		// With no rows no request is sent, so the refresh and dialog must be finished here, and
		// notifying the adapter draws the placeholder row.
		if (historyMessages.isEmpty()) {
			currType = EditType.Edit_DONE;
			setState(currType);
			dismissDialog();
			pullToRefreshListView.onRefreshComplete();
			newsAdapter.notifyDataSetChanged();
		} else {
			NetUtil netUtil = new NetUtil(FriendNewsActivity.this);
			netUtil.setDelegate(FriendNewsActivity.this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_User_Unread_Message);
			// The uid map is serialised to JSON, and both it and the session are URL-encoded
			// before being passed to usersInfo.
			String u_ids_json = JsonUtil.toJson(u_ids);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(FriendNewsActivity.this)));
			params.put("uidjson", URLEncoder.encode(u_ids_json));
			netUtil.usersInfo(params);
		}
	}
	
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Only replies tagged as the unread-message user lookup are parsed; other tags are
		// ignored.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_User_Unread_Message) {
			parseData(result);
		}

	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {

	}

	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any status other than 1 leaves rows with their stored values, but the list is still
			// redrawn and the loading state ended below.
			if (1 == jsonObject.getInt("status")) {
				for (int i = 0; i < historyMessages.size(); i++) {
					// The reply's data.users object is keyed by uid string; optJSONObject yields
					// null for a uid missing from it, and that row is skipped unchanged.
					JSONObject jsonObjectUserJsonObject = jsonObject.getJSONObject("data").getJSONObject("users").optJSONObject(historyMessages.get(i)
								.getUid() + "");
					if (jsonObjectUserJsonObject == null) {
						continue;
					}
					HistoryMessage historyMessage = historyMessages.get(i);
					// getString throws if a field is missing, jumping to the catch with earlier
					// rows already updated and later ones untouched.
					historyMessage.setU_avatar(jsonObjectUserJsonObject.getString("u_avatar"));
					historyMessage.setU_nickname(jsonObjectUserJsonObject.getString("u_nickname"));
				}
			}
			// 通知adapter更新数据
			newsAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
		} catch (JSONException e) {
			e.printStackTrace();
			newsAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
		}
	}
	
	private class NewsAdapter extends BaseAdapter {
		private List<HistoryMessage> list;
		private LayoutInflater layoutInflater;

		public NewsAdapter(List<HistoryMessage> list) {
			this.list = list;
			layoutInflater = LayoutInflater.from(FriendNewsActivity.this);

		}

		@Override
		public int getCount() {
			// An empty list still reports one row so getView can draw the "no messages"
			// placeholder.
			return historyMessages.isEmpty() ? 1 : historyMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return historyMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (historyMessages.isEmpty()) {
				// With no conversations there is nothing to edit, so the edit button is hidden
				// while the placeholder shows.
				editButton.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				view = layoutInflater.inflate(R.layout.inflate_empty_item, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_default_image);
				imageView.setImageResource(R.drawable.empty_system_message);
				TextView textView = (TextView) view
						.findViewById(R.id.tv_default_text);
				textView.setText("暂无私信");
				// 动态设置空视图的高度，使其占满列表区域
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AppUtil.getSreenWidth(FriendNewsActivity.this), AppUtil.getScreenHeight(FriendNewsActivity.this)
					 - MainActivity.getBottomHeight() - AppUtil.getTitleLayoutHeight(FriendNewsActivity.this));
				view.setLayoutParams(layoutParams);

			} else {
				editButton.setVisibility(View.VISIBLE);
				// A recycled view may be the placeholder layout, which lacks the select button, so
				// a real row layout is inflated instead.
				if (view == null || view.findViewById(R.id.btn_select_check) == null) {
					view = layoutInflater.inflate(R.layout.item_friends_news,
							null);
				}
				ImageView userAvatarImageView = (ImageView) view
						.findViewById(R.id.iv_user_avatar);
				Button isReadButton = (Button) view
						.findViewById(R.id.btn_not_read_tip);
				TextView userNameTextView = (TextView) view
						.findViewById(R.id.tv_username);
				TextView messageTextView = (TextView) view
						.findViewById(R.id.tv_news_entity);
				TextView timeTextView = (TextView) view
						.findViewById(R.id.tv_time);
				final Button selectButton = (Button) view
						.findViewById(R.id.btn_select_check);
				selectButton.setTag(position);
				final HistoryMessage historyMessage = list.get(position);
				if (historyMessage != null) {
					String u_avatar = historyMessage.getU_avatar();
					String u_nickname = historyMessage.getU_nickname();
					String message = historyMessage.getContent();
					int count = historyMessage.getUnReadCount();
					int time = historyMessage.getTime();
					String timeStr = TimeConverter.getBeapartDate(time);
					imageLoader.displayImage(u_avatar, userAvatarImageView,
							options);
					userNameTextView.setText(u_nickname);
					messageTextView.setText(message);
					timeTextView.setText(timeStr);
					// The unread badge is hidden at zero and otherwise shows the count, for
					// example "3".
					if (count == 0) {
						isReadButton.setVisibility(View.GONE);
					} else {
						isReadButton.setVisibility(View.VISIBLE);
						isReadButton.setText(count + "");
					}
					
					// The listener captures this row's position and uid, toggling its entry in
					// selectids and the button's selected state together.
					selectButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (selectids.containsKey(position)) {
								selectids.remove(position);
								v.setSelected(false);
							} else {
								selectids.put(position, historyMessage.getUid() + "");
								v.setSelected(true);
							}
						}
					});
					// Both edit states show the select button in place of the time and restore
					// each row's selection from selectids.
					if (currType == EditType.Edit || currType == EditType.EDIT_SELECT_ALL) {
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
				}
			}
			return view;
		}

	}

	/**
	 * Edit shows checkboxes, Edit_DONE is normal browsing, and EDIT_SELECT_ALL is edit mode after
	 * "全选" was pressed.
	 */
	private enum EditType {
		Edit, Edit_DONE, EDIT_SELECT_ALL
	}

	/**
	 * EDIT_SELECT_ALL falls to the default branch, so the controls stay as Edit left them and the
	 * button keeps its "全选" label.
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

		default:
			break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_select_all:
				Button currentButton = (Button) v;
				// The mode is chosen from the button's current label: "编辑" enters edit mode, and
				// "全选" puts every row's position and uid into selectids.
				if (currentButton.getText().equals("编辑")) {
					currType = EditType.Edit;
				} else if (currentButton.getText().equals("全选")) {
					currType = EditType.EDIT_SELECT_ALL;
					selectids.clear();
					for (int i=0; i<historyMessages.size(); i++) {
						selectids.put(i, historyMessages.get(i).getUid()+"");
					}
				}
				// Notifying first redraws rows with their new checkbox visibility and selection
				// before setState switches the toolbar.
				newsAdapter.notifyDataSetChanged();
				setState(currType);
				break;
			case R.id.btn_cancel:
				selectids.clear();
				currType = EditType.Edit_DONE;
				newsAdapter.notifyDataSetChanged();
				setState(currType);
				break;
			case R.id.btn_user_joined_forum_delete:
				for (Map.Entry<Integer, String> entry : selectids.entrySet()) {
					String value = entry.getValue();
					// One delete call is made per selected row, passing the row's uid in both
					// slots of the argument array.
					String[] uids = {value, value};
					messageDbHelper.delete(database, uids);
				}
				// 选中项按位置记录，删除后位置已变，需清空
				selectids.clear();
				// Reloading rebuilds the list from the database; currType is not reset here, so
				// edit mode stays unless the list becomes empty.
				getData();
				break;
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
			}
		}

	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The placeholder row of an empty list has no message behind it, so clicks beyond the
			// real rows are ignored.
			if (position < historyMessages.size()) {
				HistoryMessage historyMessage = (HistoryMessage) parent.getAdapter().getItem(position);
				if (historyMessage != null) {
					int u_id = historyMessage.getUid();
					String u_nickname = historyMessage.getU_nickname();
					String u_avartar = historyMessage.getU_avatar();
					// The chat screen receives a User built from the row's uid, nickname and
					// avatar under the "user" extra.
					User user = new User();
					user.setU_id(u_id + "");
					user.setU_nickname(u_nickname);
					user.setU_avatar(u_avartar);
					Intent intent = new Intent(FriendNewsActivity.this, ChatActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
		}
	};

}
