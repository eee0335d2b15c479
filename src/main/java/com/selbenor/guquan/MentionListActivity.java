/*
 * Shows the server's paged list of posts that mention the signed-in user, with an edit mode for
 * deleting several rows at once and per-row buttons that open reply or detail screens. Loads start
 * from onResume, pull-to-refresh or scrolling near the end; each goes through getData, which sends
 * one request at a time guarded by isLoading. Both the list request and the delete request report
 * back to receiveSuccess or receiveFail on this activity, and the NetUtil tag decides whether
 * parseMentionData or parseDeleteMessage handles the reply. queuePostList is the same list the
 * adapter draws. selectids maps adapter positions to qp_id values and is shared by the row check
 * buttons, select-all and deletion, while currType decides both the title-bar state set by
 * setState and whether rows show check buttons.
 */
package com.selbenor.guquan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.ForumThreadPostSetter;
import com.selbenor.guquan.appUtil.ForumThreadSetter;
import com.selbenor.guquan.appUtil.ItemCommentSetter;
import com.selbenor.guquan.appUtil.MentionStatusCommentSetter;
import com.selbenor.guquan.appUtil.MentionStatusSetter;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.bean.QpContent;
import com.selbenor.guquan.bean.QueuePost;
import com.selbenor.guquan.bean.Status;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.StringUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @提到我的
 */
public class MentionListActivity extends BaseActivity implements
		NetReceiveDelegate {
	/** 列表翻页标志，从1开始，每页20条数据 */
	private int page = 1;
	/** 服务器动态总数 */
	private int totalCount = 0;
	/** 是否正在加载 */
	private boolean isLoading = false;
	/** List适配器 */
	private MentionAdapter mentionAdapter;
	/** 适配器数据来源 */
	private List<QueuePost> queuePostList;

	private Button backButton;
	private Button editButton;
	private Button cancelButton;
	private LinearLayout deleteArea;
	private Button deleteButton;
	/**
	 * Keys are adapter positions and values are qp_id strings. Row check buttons and select-all
	 * fill it; cancel, refresh, setState(Edit_DONE) and a finished delete clear it.
	 */
	private Map<Integer, String> selectids;

	/**
	 * Rows show check buttons in Edit and EDIT_SELECT_ALL, and not in Edit_DONE. setState has no
	 * case for EDIT_SELECT_ALL, so the title bar keeps the look Edit gave it.
	 */
	private enum EditType {
		Edit, Edit_DONE, EDIT_SELECT_ALL
	}

	/**
	 * Starts in Edit_DONE, so rows first appear without check buttons.
	 */
	private EditType currType = EditType.Edit_DONE;
	private PullToRefreshListView pullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_list);
		initData();
		initView();
		// The dialog is closed by parseMentionData or receiveFail once the first load, started
		// from onResume, returns.
		showPrgressDialog(this, "正在加载,请稍候");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list reloads from page 1 on return from a detail
		// screen.
		page = 1;
		getData();
	}

	/**
	 * Must run before initView, because initView hands this adapter to the ListView and the
	 * listeners read selectids.
	 */
	private void initData() {
		queuePostList = new ArrayList<QueuePost>();
		mentionAdapter = new MentionAdapter(this, queuePostList);
		selectids = new HashMap<Integer, String>();
	}

	private void initView() {
		initTitleHeight();

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_attention_list);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// While a load is in flight, page is left as it is and the getData call
						// below sends nothing. The spinner then stops when that earlier response
						// arrives.
						if (!isLoading) {
							page = 1;
						}
						// Leaves edit mode and drops the selection, because the stored positions
						// would point at different rows after a reload.
						selectids.clear();
						currType = EditType.Edit_DONE;
						setState(currType);
						mentionAdapter.notifyDataSetChanged();
						getData();
					}
				});

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setOnScrollListener(onScrollListener);
		listView.setAdapter(mentionAdapter);

		Button btnBackButton = (Button) findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(onClickListener);

		editButton = (Button) findViewById(R.id.btn_select_all);
		editButton.setOnClickListener(onClickListener);

		// Same view as btn_back above; it is kept in a field so setState can hide it while editing
		// and show it again afterwards.
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(onClickListener);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(onClickListener);

		deleteArea = (LinearLayout) findViewById(R.id.ll_delete_area);
		deleteButton = (Button) findViewById(R.id.btn_user_joined_forum_delete);
		deleteButton.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_cancel:

				selectids.clear();
				currType = EditType.Edit_DONE;
				mentionAdapter.notifyDataSetChanged();
				setState(currType);
				break;
			case R.id.btn_select_all:
				Button currentButton = (Button) v;
				// The button's label carries the state: "编辑" enters Edit, and setState then
				// relabels it "全选". Pressing "全选" selects every row. Any other label leaves
				// currType unchanged and only redraws.
				if (currentButton.getText().equals("编辑")) {
					currType = EditType.Edit;
				} else {
					if (currentButton.getText().equals("全选")) {
						currType = EditType.EDIT_SELECT_ALL;
						selectids.clear();
						// Puts every row in the selection, keyed by its index; for example, 3 rows
						// give {0:id0, 1:id1, 2:id2}.
						for (int i = 0; i < queuePostList.size(); i++) {
							selectids.put(i, queuePostList.get(i).getQp_id());
						}
					}
				}
				mentionAdapter.notifyDataSetChanged();
				setState(currType);

				break;
			case R.id.btn_user_joined_forum_delete:
				// The whole position-to-id map is serialized and sent, URL-encoded, as qp_ids
				// together with the session.
				String json_ft_ids = JsonUtil.toJson(selectids);

				NetUtil netUtil = new NetUtil(MentionListActivity.this);
				// receiveSuccess uses this tag to route the reply to parseDeleteMessage.
				netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Favorite_Thread);
				netUtil.setDelegate(MentionListActivity.this);

				Map<String, String> params = new HashMap<String, String>();
				params.put("qp_ids", URLEncoder.encode(json_ft_ids));
				params.put("gqsession", URLEncoder.encode(UserUtil
						.getMySession(MentionListActivity.this)));
				netUtil.deleteMention(params);
				break;
			// getView stores the row's QueuePost as this button's tag. qp_type then picks the
			// screen: 1 opens the article comment screen, 2 and 6 the thread repeat screen, 3 the
			// item comment screen, and 4 or 5 the status screen.
			case R.id.btn_repeat: // 转发
				QueuePost subQueuePostList = (QueuePost) v.getTag();

				String type = subQueuePostList.getQp_type();

				QpContent qpContent = subQueuePostList.getQp_content();

				if (type.equals("1")) {

					String ft_id;
					String ftp_id;

					/** 对比数据删除后文章的转换 */
					if (qpContent.getFtp_ft_id() == null) {
						ft_id = "";
					} else {
						ft_id = qpContent.getFtp_ft_id();
					}

					if (qpContent.getFtp_id() == null) {
						ftp_id = "";
					} else {
						ftp_id = qpContent.getFtp_id();
					}

					Intent toAddArticleCommnetIntent = new Intent(
							MentionListActivity.this,
							AddArticleCommentActivity.class);
					toAddArticleCommnetIntent.putExtra("ft_id", ft_id);
					toAddArticleCommnetIntent.putExtra("quote_id", ftp_id);
					startActivity(toAddArticleCommnetIntent);
					break;

				} else if (type.equals("2")) {

					String ft_id;
					String quote_id;

					/** 对比数据删除后帖子的转换 */
					if (qpContent.getFtp_ft_id() == null) {
						ft_id = "";
					} else {
						ft_id = qpContent.getFtp_ft_id();
					}

					if (qpContent.getFtp_id() == null) {
						quote_id = "";
					} else {
						quote_id = qpContent.getFtp_id();
					}

					Intent toAddThreadCommentIntent = new Intent(
							MentionListActivity.this,
							GroupThreadRepeatActivity.class);
					toAddThreadCommentIntent.putExtra("ft_id", ft_id);
					toAddThreadCommentIntent.putExtra("quote_id", quote_id);
					startActivity(toAddThreadCommentIntent);
					break;

				} else if (type.equals("3")) {

					String i_id;
					String quote_id;

					/** 对比数据删除后藏品的转换 */
					if (qpContent.getIco_i_id() == null) {
						i_id = "";
					} else {
						i_id = qpContent.getIco_i_id();
					}

					if (qpContent.getIco_id() == null) {
						quote_id = "";
					} else {
						quote_id = qpContent.getIco_id();
					}

					Intent toAddItemCommentIntent = new Intent(
							MentionListActivity.this,
							AddItemCommentActivity.class);
					toAddItemCommentIntent.putExtra("i_id", i_id);
					toAddItemCommentIntent.putExtra("quote_id", quote_id);
					startActivity(toAddItemCommentIntent);
					break;

				} else if (type.equals("4") || type.equals("5")) {

					String qs_id;
					String quote_id;

					/** 对比数据删除后状态的转换 */
					if (qpContent.getQs_id() == null) {
						qs_id = "";
					} else {
						qs_id = qpContent.getQs_id();
					}

					if (qpContent.getQsc_id() == null) {
						quote_id = "";
					} else {
						quote_id = qpContent.getQsc_id();
					}

					Intent toAddStatusCommentIntent = new Intent(
							MentionListActivity.this, AddStatusActivity.class);
					toAddStatusCommentIntent.putExtra("qs_id", qs_id);
					toAddStatusCommentIntent.putExtra("quote_id", quote_id);
					startActivity(toAddStatusCommentIntent);
					break;

				} else if (type.equals("6")) {

					// Type 6 sends ft_id unchanged and sends no quote_id at all.
					String ft_id = qpContent.getFt_id();

					Intent toAddThreadCommentIntent = new Intent(
							MentionListActivity.this,
							GroupThreadRepeatActivity.class);
					toAddThreadCommentIntent.putExtra("ft_id", ft_id);
					startActivity(toAddThreadCommentIntent);
					break;

				}

			default:
				break;
			}
		}
	};

	/**
	 * Pages are loaded only while the user is touching or flinging the list, so redraws after
	 * notifyDataSetChanged cannot trigger a load on their own.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		/** 表示状态改变时，前后滚动 */
		private int scrollState;

		/** 表示状态改变时，前后滚动 需要自动加载条件：当前列表正在滚动必须是最后一页数量要大于20时触发加载 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int first, int num,
				int totalCount) {
			if (this.scrollState == SCROLL_STATE_FLING
					|| this.scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				// The parameter totalCount shadows the field, so the server total is read through
				// MentionListActivity.this. A load needs no request in flight, the last visible
				// row within the final two, and a server total above 20 rows per loaded page. For
				// example, total 45 at page 2 gives 45 > 40, so page 3 loads; at page 3, 45 > 60
				// fails and loading stops.
				if (!isLoading
						&& first + num > (totalCount - 2)
						&& MentionListActivity.this.totalCount > MentionListActivity.this.page * 20) {
					page++;
					getData();
				}
			}
		}
	};

	/**
	 * isLoading is set only here and cleared in parseMentionData and receiveFail. Overlapping
	 * calls from resume, refresh and scroll therefore send at most one list request at a time.
	 */
	private void getData() {
		if (!isLoading) {
			isLoading = true;
			NetUtil util = new NetUtil(this);
			util.setDelegate(this);
			util.setTag(NetUtil.Net_Tag.Tag_Mention_List);
			Map<String, String> params = new HashMap<String, String>();
			params.put("gqsession", URLEncoder.encode(UserUtil
					.getMySession(this)));
			// The page number is sent as the decimal string parameter p.
			params.put("p", page + "");
			util.getMentionList(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate cls, String result) {
		NetUtil util = (NetUtil) cls;
		// Both requests use this activity as delegate, so the tag set when each was sent is the
		// only way to tell them apart.
		if (util.getTag() == NetUtil.Net_Tag.Tag_Mention_List) {
			parseMentionData(result);
		} else if (util.getTag() == NetUtil.Net_Tag.Tag_Delete_Favorite_Thread) {
			parseDeleteMessage(result);
		}

	}

	@Override
	public void receiveFail(NetReceiveDelegate cls, String msg) {
		// Either kind of failure closes the dialog and the refresh spinner. A failed list request
		// past page 1 rolls page back; for example, a failure on page 3 resets page to 2, so the
		// next scroll asks for page 3 again.
		dismissDialog();
		isLoading = false;
		if (((NetUtil) cls).getTag() == NetUtil.Net_Tag.Tag_Mention_List
				&& page > 1) {
			page--;
		}
		pullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Expects status and info at the top level and, when status is 1, data.totalCount and
	 * data.posts. Any other status only shows info. A JSONException anywhere, including a missing
	 * info field, takes the catch path, which leaves the list as it was.
	 */
	private void parseMentionData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if (status == 1) {

				String totalCountString = jsonObject.getJSONObject("data")
						.getString("totalCount");
				// totalCount arrives as a string and is parsed here; the scroll listener compares
				// it with page * 20.
				totalCount = Integer.parseInt(totalCountString);

				String forumThreadListCotentStr = jsonObject
						.getJSONObject("data").getString("posts");

				Type listType = new TypeToken<List<QueuePost>>() {
				}.getType();

				ArrayList<QueuePost> tempSourceList = (ArrayList<QueuePost>) JsonUtil
						.json2Any(forumThreadListCotentStr, listType);

				// Page 1 replaces the rows and later pages append, so each onResume, which resets
				// page to 1, reloads the list from the top.
				if (page == 1) {
					queuePostList.clear();
				}

				// A null parse leaves the rows as they are, which for page 1 means an empty list.
				if (tempSourceList != null) {
					queuePostList.addAll(tempSourceList);
				}

			} else {
				showToast(info);
			}
			// Runs for both status 1 and a refusal, so either one ends loading and stops the
			// spinner.
			dismissDialog();
			isLoading = false;
			mentionAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
		} catch (JSONException e) {
			e.printStackTrace();
			dismissDialog();
			isLoading = false;
			pullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Holds the same list object as queuePostList, so rows the activity adds or removes appear
	 * after notifyDataSetChanged.
	 */
	private class MentionAdapter extends BaseAdapter {

		private List<QueuePost> mentionList;
		private Context context;
		private LayoutInflater layoutInflater;

		public MentionAdapter(Context context, List<QueuePost> mentionList) {
			this.mentionList = mentionList;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// An empty list reports one row so the placeholder view is drawn.
			return mentionList.isEmpty() ? 1 : mentionList.size();
		}

		public Object getItem(int position) {
			return mentionList.get(position);
		}

		public long getItemId(int position) {
			// Every row has id 0, so the list has no stable ids to track rows by.
			return 0;
		}

		/**
		 * Each call inflates a fresh view and ignores convertView, so listeners, tags and
		 * visibility set below never carry over from another row.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			if (mentionList.isEmpty()) {
				// The adapter also controls the title's edit button: it is hidden when there are
				// no rows and shown otherwise.
				editButton.setVisibility(View.GONE);
				view = layoutInflater.inflate(R.layout.inflate_empty_item, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_default_image);
				imageView.setImageResource(R.drawable.empty_mention);
				TextView textView = (TextView) view
						.findViewById(R.id.tv_default_text);
				textView.setText("暂无@提到我的");
				// The placeholder is sized to the screen height minus the bottom bar and title
				// heights, so it fills the visible area.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AppUtil
						.getSreenWidth(MentionListActivity.this),
						AppUtil.getScreenHeight(MentionListActivity.this)
								- MainActivity.getBottomHeight()
								- AppUtil
										.getTitleLayoutHeight(MentionListActivity.this));
				view.setLayoutParams(layoutParams);
			} else {
				editButton.setVisibility(View.VISIBLE);
				view = layoutInflater.inflate(R.layout.item_mentioned_cell,
						null);
				final TextView sourceTextView = (TextView) view
						.findViewById(R.id.tv_from);
				final QueuePost queuePost = mentionList.get(position);

				Button selectButton = (Button) view
						.findViewById(R.id.btn_select_check);
				// Toggles this row's entry in selectids under the position captured for it.
				// Because getView reads selectids again at the end, the check mark survives a
				// redraw.
				selectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (selectids.containsKey(position)) {
							selectids.remove(position);
							v.setSelected(false);
						} else {
							if (queuePost != null) {
								selectids.put(position, queuePost.getQp_id());
								v.setSelected(true);
							}
						}

					}
				});

				final String qp_id = queuePost.getQp_id();

				Button notReadButton = (Button) view
						.findViewById(R.id.btn_not_read_tip);
				String qp_readString = queuePost.getQp_readed();
				// Only "1" hides the unread marker; any other value shows it.
				if (qp_readString.equals("1")) {
					notReadButton.setVisibility(View.GONE);
				} else {
					notReadButton.setVisibility(View.VISIBLE);
				}

				final Button repeatButton = (Button) view
						.findViewById(R.id.btn_repeat);
				// The tag carries this row's post to the btn_repeat case in onClickListener.
				repeatButton.setTag(queuePost);
				repeatButton.setOnClickListener(onClickListener);

				String qp_type = queuePost.getQp_type();
				String isTranspond = queuePost.getQp_is_transpond();
				final int flagColor = context.getResources().getColor(
						R.color.color_orange);

				// Types 1 and 2 share one setter and one detail screen, and differ only in the
				// label text.
				if (qp_type.equals("1") || qp_type.equals("2")) {

					// 文章详情
					/** 得到文章的内容，转换 */
					QpContent articleContent = queuePost.getQp_content();

					// 文章评论
					ForumThreadPostSetter forumThreadPostSetter = new ForumThreadPostSetter(
							context);
					forumThreadPostSetter.setStatusText(view, articleContent,
							position);

					final String ft_id;

					/** 对比后文章列表的转换 */
					if (articleContent.getFt_id() == null) {
						// Falls back to ftp_ft_id when the content has no ft_id of its own.
						ft_id = articleContent.getFtp_ft_id();
					} else {
						ft_id = articleContent.getFt_id();
					}

					sourceTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MentionListActivity.this,
									GroupThreadDetailActivity.class);
							intent.putExtra("ft_id", ft_id);
							intent.putExtra("qp_id", qp_id);
							startActivity(intent);
						}
					});

					if (isTranspond.equals("1")) {
						String tempString;
						if (qp_type.equals("1")) {
							tempString = "来自资讯评论转发";
						} else {
							tempString = "来自帖子评论转发";
						}

						// The last two numbers match the text: the end value equals the string's
						// length and 2 skips the two-character prefix "来自". For example,
						// "来自资讯评论转发" has 8 characters, so it is 2 and 8. Every getText call below
						// keeps the same pattern.
						SpannableStringBuilder spannableStringBuilder = StringUtil
								.getText(tempString, flagColor, 2, 8);

						sourceTextView.setText(spannableStringBuilder);
					} else {
						String tempString;
						if (qp_type.equals("1")) {
							tempString = "来自资讯评论";
						} else {
							tempString = "来自帖子评论";
						}

						SpannableStringBuilder spannableStringBuilder = StringUtil
								.getText(tempString, flagColor, 2, 6);

						sourceTextView.setText(spannableStringBuilder);
					}

				} else if (qp_type.equals("3")) {

					// 藏品详情
					/** 得到藏品的内容 */
					QpContent itemQpContent = queuePost.getQp_content();

					final String i_id = itemQpContent.getIco_i_id();

					// 藏品评论
					ItemCommentSetter itemCommentSetter = new ItemCommentSetter(
							context);
					itemCommentSetter.setStatusText(view, itemQpContent,
							position);

					sourceTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(
									MentionListActivity.this,
									ItemDetailActivity.class);
							intent.putExtra("qp_id", qp_id);

							// The detail screen receives a minimal Item carrying only the id and a
							// fixed title.
							Item tempItem = new Item();
							tempItem.setI_id(i_id);
							tempItem.setI_title("藏品详情");
							intent.putExtra("item", tempItem);

							startActivity(intent);
						}
					});

					if (isTranspond.equals("1")) {
						SpannableStringBuilder spannableStringBuilder = StringUtil
								.getText("来自藏品评论转发", flagColor, 2, 8);
						sourceTextView.setText(spannableStringBuilder);
					} else {
						SpannableStringBuilder spannableStringBuilder = StringUtil
								.getText("来自藏品评论", flagColor, 2, 6);
						sourceTextView.setText(spannableStringBuilder);
					}

				} else if (qp_type.equals("4")) {

					QpContent statusQpContent = queuePost.getQp_content();

					// 状态详情内容
					Status quote_status = statusQpContent.getQs_quote_content();

					// 状态评论人的信息(个人资料界面)
					final String u_id = statusQpContent.getU_id();
					// Builds a Status from the flat fields of the mention content, so
					// StatusDetailActivity gets the object it expects.
					final Status status = new Status();
					status.setU_id(u_id);
					status.setU_avatar(statusQpContent.getU_avatar());
					status.setU_nickname(statusQpContent.getU_nickname());

					status.setQs_id(statusQpContent.getQs_id());
					status.setQs_type(statusQpContent.getQs_type());
					status.setQs_comment_count(statusQpContent
							.getQs_comment_count());
					status.setQs_add_time(statusQpContent.getQs_add_time());
					status.setU_avatar(statusQpContent.getU_avatar());
					status.setQs_quote_count(statusQpContent
							.getQs_quote_count());
					status.setQs_have_voice(statusQpContent.getQs_have_voice());
					status.setQs_img(statusQpContent.getQs_img());
					status.setQs_content(statusQpContent.getQs_content());
					status.setQs_quote_content(quote_status);

					sourceTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MentionListActivity.this,
									StatusDetailActivity.class);
							intent.putExtra("status", status);
							intent.putExtra("qp_id", qp_id);
							startActivity(intent);
						}
					});

					// 状态详情+转发
					MentionStatusSetter mentionStatusSetter = new MentionStatusSetter(
							context);
					mentionStatusSetter.setStatusText(view, statusQpContent,
							position);

					if (isTranspond.equals("1")) {
						SpannableStringBuilder spannableStringBuilder = StringUtil
								.getText("来自状态转发", flagColor, 2, 6);
						sourceTextView.setText(spannableStringBuilder);
					} else {
						SpannableStringBuilder spannableStringBuilder = StringUtil
								.getText("来自状态", flagColor, 2, 4);
						sourceTextView.setText(spannableStringBuilder);
					}

				} else if (qp_type.equals("5")) {

					// 状态评论详情
					QpContent statusCommentQpContent = queuePost.getQp_content();

					statusCommentQpContent.getQs_quote_content();

					// 状态评论人的信息(个人资料界面)
					final String u_id = statusCommentQpContent.getU_id();
					// Only the user fields and the parent status id are copied. The parent id is
					// qsc_qs_id, so the detail screen opens the status that the comment belongs
					// to.
					final Status status = new Status();
					status.setU_id(u_id);
					status.setU_nickname(statusCommentQpContent.getU_nickname());
					status.setU_avatar(statusCommentQpContent.getU_avatar());

					status.setQs_id(statusCommentQpContent.getQsc_qs_id());

					// 状态评论
					MentionStatusCommentSetter statusCommentSetter = new MentionStatusCommentSetter(
							context);
					statusCommentSetter.setStatusText(view,
							statusCommentQpContent, position);

					sourceTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MentionListActivity.this,
									StatusDetailActivity.class);
							intent.putExtra("status", status);
							intent.putExtra("qp_id", qp_id);
							startActivity(intent);
						}
					});

					if (isTranspond.equals("1")) {
						SpannableStringBuilder spannableStringBuilder = StringUtil
								.getText("来自状态评论转发", flagColor, 2, 8);
						sourceTextView.setText(spannableStringBuilder);
					} else {
						SpannableStringBuilder spannableStringBuilder = StringUtil
								.getText("来自状态评论", flagColor, 2, 6);
						sourceTextView.setText(spannableStringBuilder);
					}

				} else if (qp_type.equals("6")) {

					// 帖子的详情
					QpContent forumThreadQpContent = queuePost.getQp_content();

					// 帖子列表/帖子+评论
					ForumThreadSetter forumThreadSetter = new ForumThreadSetter(
							context);
					forumThreadSetter.setStatusText(view,
							forumThreadQpContent, position);

					SpannableStringBuilder spannableStringBuilder = StringUtil
							.getText("来自帖子", flagColor, 2, 4);
					sourceTextView.setText(spannableStringBuilder);

					final String ft_id = forumThreadQpContent.getFt_id();
					sourceTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MentionListActivity.this,
									GroupThreadDetailActivity.class);
							intent.putExtra("ft_id", ft_id);
							intent.putExtra("qp_id", qp_id);
							startActivity(intent);
						}
					});
				}

				// Both edit states show the check button, and its selected state is read back from
				// selectids.
				if (currType == EditType.Edit
						|| currType == EditType.EDIT_SELECT_ALL) {
					selectButton.setVisibility(View.VISIBLE);

					if (selectids.containsKey(position)) {
						selectButton.setSelected(true);
					} else {
						if (!selectids.containsKey(position)) {
							selectButton.setSelected(false);
						}
					}

				} else {
					selectButton.setVisibility(View.GONE);
				}

			}

			return view;
		}

	}

	private void parseDeleteMessage(String resultValue) {
		// Rows go only once the server has deleted them; a refusal shows its info.
		try {
			JSONObject jsonObject = new JSONObject(resultValue);
			if (jsonObject.getInt("status") != 1) {
				showToast(jsonObject.getString("info"));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Keys in selectids are adapter positions, not ids, so the rows are removed by index into
		// queuePostList.
		Iterator<Integer> iterator = selectids.keySet().iterator();

		ArrayList<Integer> positionList = new ArrayList<Integer>();
		while (iterator.hasNext()) {
			positionList.add(iterator.next());
		}

		// 按位置从大到小排序，逐个删除时不影响前面的下标
		Collections.sort(positionList, new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {

				// Returns 1 when rhs is larger, which sorts the list from largest to smallest; for
				// example, {0, 3, 1} becomes [3, 1, 0].
				return rhs - lhs > 0 ? 1 : (rhs - lhs < 0 ? -1 : 0);

			}

		});

		for (int i = 0; i < positionList.size(); i++) {
			// intValue() makes this call List.remove(int), which removes by index, instead of
			// remove(Object), which would search for an Integer element.
			queuePostList.remove(positionList.get(i).intValue());
		}

		// The remaining positions have shifted, so the selection is dropped. currType is not
		// changed, so check buttons stay visible with none selected.
		selectids.clear();
		mentionAdapter.notifyDataSetChanged();
	}

	/**
	 * EDIT_SELECT_ALL falls to default and leaves the title bar as Edit set it. Edit_DONE also
	 * clears selectids, so any caller that returns to browsing also drops the selection.
	 */
	private void setState(EditType type) {
		switch (type) {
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
}
