/*
 * Shows a paged list of forum threads that a user published or joined, either for the signed-in
 * user or for another user whose id comes in the intent. The intent extras choose the mode and the
 * title. getData sends one page request tagged by mode, and receiveSuccess passes the JSON to
 * parseThreadData, which replaces the list on page 1 and appends to it on later pages.
 * Pull-to-refresh, the scroll listener and the reply handlers all share the isLoading flag and the
 * page counter, so only one request is outstanding at a time. Tapping a row opens that thread's
 * detail screen.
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
import com.selbenor.guquan.bean.Article;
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
 * 参加的帖子或者自己发起的帖子
 * 
 */
public class UserRelationThreadActivity extends BaseActivity implements NetReceiveDelegate
{

	/**
	 * Mode of the list; it selects the request and its tag, the title and the empty-state text.
	 */
	private enum Thread_Type
	{
		USER_PUBLISH, USER_PARTICIPATE
	}
	private PullToRefreshListView pullToRefreshListView;
	private ThreadAdapter				threadAdapter;
	private ArrayList<Article>			threads;
	/**
	 * Total thread count reported by the server; it is compared with page * pageSize to decide
	 * whether another page exists.
	 */
	private int									totalCount		= 0;
	private int									page					= 1;
	/**
	 * Used only locally to estimate how many rows the loaded pages hold; it is not sent with the
	 * request, so it has to match the server's page size.
	 */
	private int									pageSize			= 20;
	/**
	 * True from the moment a request is sent until its reply or failure is handled; getData checks
	 * it so requests never overlap.
	 */
	private boolean							isLoading			= false;
	private Thread_Type					current_type;
	private TextView						titleTextView;
	/**
	 * Id of the user whose threads are shown; null means the signed-in user, which changes the
	 * title and the empty-state wording. It is put into the request params as is.
	 */
	private String							u_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_relation_thread);
		// initData must run first, because initView reads current_type and u_id for the title and
		// binds the threadAdapter created there.
		initData();
		initView();
		showPrgressDialog(this, "正在加载,请稍候");
		getData();
	}

	@SuppressWarnings("unchecked")
	private void initData()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			String currentThreadType = bundle.getString("threadType");
			u_id = bundle.getString("u_id");
			// A threadType other than "user_owner" or "participate" leaves current_type null, so
			// getData sends no request and the title uses the published wording.
			if (currentThreadType.equals("user_owner"))
			{
				current_type = Thread_Type.USER_PUBLISH;
			}
			else if (currentThreadType.equals("participate"))
			{
				current_type = Thread_Type.USER_PARTICIPATE;
			}
		}
		threads = new ArrayList<Article>();
		threadAdapter = new ThreadAdapter(threads);
	}

	private void initView()
	{
		initTitleHeight();
		imageLoaderOption(R.drawable.tem_imges_default, -1);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_thread_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// While a request is in flight, the page is kept and getData returns without
				// sending anything; the pending reply then ends the refresh spinner.
				if (!isLoading)
				{
					page = 1;
				}
				getData();
			}
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(threadAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		Button btnback = (Button) findViewById(R.id.btn_back);
		btnback.setOnClickListener(onClickListener);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		if (u_id != null)
		{
			if (current_type == Thread_Type.USER_PARTICIPATE)
			{
				titleTextView.setText("他参加的帖子");
			}
			else
			{
				titleTextView.setText("他发起的帖子");
			}
		}
		else
		{
			if (current_type == Thread_Type.USER_PARTICIPATE)
			{
				titleTextView.setText("我参加的帖子");
			}
			else
			{
				titleTextView.setText("我发起的帖子");
			}
		}
	}

	private void getData()
	{
		// Only one request at a time; isLoading is reset once a reply is handled or the network
		// fails.
		if (!isLoading)
		{
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			// The session token is URL-encoded with the platform default charset before it goes
			// into the params.
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("p", page + "");
			params.put("u_id", u_id);
			if (current_type == Thread_Type.USER_PUBLISH)
			{
				netUtil.setTag(NetUtil.Net_Tag.Tag_User_Publish_Thread);
				netUtil.threadUserPublish(params);
			}
			else if (current_type == Thread_Type.USER_PARTICIPATE)
			{
				netUtil.setTag(NetUtil.Net_Tag.Tag_User_Paticipate_Thread);
				netUtil.threadUserJoin(params);
			}
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result)
	{
		NetUtil netUtil = (NetUtil) delegate;
		// Both list modes are parsed the same way, so both tags lead to one parser.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_User_Publish_Thread)
		{
			parseThreadData(result);
		}
		else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_User_Paticipate_Thread)
		{
			parseThreadData(result);
		}
	}

	@SuppressWarnings("unchecked")
	private void parseThreadData(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String infoString = jsonObject.getString("info");
			if (status == 1)
			{
				// totalCount and threads are both read from the data object; a missing key throws
				// JSONException, which the catch below handles.
				String totalCountStr = jsonObject.getJSONObject("data").getString("totalCount");
				totalCount = Integer.parseInt(totalCountStr);
				String threadsStr = jsonObject.getJSONObject("data").getString("threads");
				Type type = new TypeToken<List<Article>>()
				{
				}.getType();
				// A null result from JsonUtil is tolerated: on page 1 the list is just cleared,
				// and on later pages it stays unchanged.
				ArrayList<Article> tempList = (ArrayList<Article>) JsonUtil.json2Any(threadsStr, type);
				// Page 1 means a first load or a pull-to-refresh, so the old rows are dropped;
				// later pages append to them.
				if (page == 1)
				{
					threads.clear();
				}
				if (tempList != null)
				{
					threads.addAll(tempList);
				}
				threadAdapter.notifyDataSetChanged();
				// The same steps also run on any other status or a parse error, so the refresh
				// spinner and the progress dialog always close.
				pullToRefreshListView.onRefreshComplete();
				dismissDialog();
				isLoading = false;
			}
			else
			{
				// On any status other than 1, the server's info message is shown and the rows stay
				// as they were.
				showToast(infoString);
				pullToRefreshListView.onRefreshComplete();
				dismissDialog();
				isLoading = false;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
			isLoading = false;
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message)
	{
		// A network failure only closes the spinner and the dialog and clears isLoading; the list
		// keeps its rows.
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
		isLoading = false;
	}

	private AdapterView.OnItemClickListener	onItemClickListener	= new AdapterView.OnItemClickListener()
																									{
																										@Override
																										public void onItemClick(AdapterView<?> parent, View view, int position, long id)
																										{
																											// When the list is empty, the adapter still reports
																											// one placeholder row at position 0; this check
																											// stops taps on it from reaching getItem, which
																											// would throw on an empty list.
																											if (position < threads.size())
																											{
																												Article article = (Article) parent.getAdapter().getItem(position);
																												if (article != null)
																												{
																													// Missing ids are passed on as empty strings rather
																													// than null.
																													String ft_id = article.getFt_id() == null ? "" : article.getFt_id();
																													String f_id = article.getFt_f_id() == null ? "" : article.getFt_f_id();
																													Intent intent = new Intent(UserRelationThreadActivity.this, GroupThreadDetailActivity.class);
																													intent.putExtra("ft_id", ft_id);
																													intent.putExtra("f_id", f_id);
																													startActivity(intent);
																												}
																											}
																										}
																									};

	private AbsListView.OnScrollListener		onScrollListener		= new AbsListView.OnScrollListener()
																									{
																										// Latest scroll state; more rows load only while the
																										// user drags or flings, not on onScroll calls that
																										// happen during layout.
																										private int	scrollState;

																										@Override
																										public void onScrollStateChanged(AbsListView view, int state)
																										{
																											scrollState = state;
																										}

																										@Override
																										public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
																										{
																											if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
																													|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
																											{
																												// Fires once the last visible row is among the last
																												// two rows. Example: totalItemCount 20,
																												// firstVisibleItem 12 and visibleItemCount 7 give 19
																												// > 18, so a load starts.
																												if (!isLoading && firstVisibleItem + visibleItemCount > totalItemCount - 2)
																												{
																													// More pages exist while totalCount exceeds what the
																													// loaded pages can hold. Example: with totalCount 45
																													// it loads page 2 (45 > 20) and page 3 (45 > 40),
																													// then stops because 45 > 60 is false.
																													if (totalCount > page * pageSize)
																													{
																														page++;
																														getData();
																													}
																												}
																											}
																										}
																									};

	/**
	 * Adapter over the activity's own threads list, so changes made in parseThreadData show up
	 * after notifyDataSetChanged.
	 */
	private class ThreadAdapter extends ArrayAdapter<Article>
	{

		private List<Article>		list;
		private LayoutInflater	layoutInflater;

		public ThreadAdapter(List<Article> list)
		{
			super(UserRelationThreadActivity.this, 0, list);
			this.list = list;
			layoutInflater = LayoutInflater.from(UserRelationThreadActivity.this);
		}

		@Override
		public int getCount()
		{
			// Reports one row when the list is empty, so getView can draw the empty-state
			// placeholder.
			return list.size() != 0 ? list.size() : 1;
		}

		@Override
		public Article getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call; convertView is not reused.
			View view = null;
			if (list.isEmpty())
			{
				view = layoutInflater.inflate(R.layout.inflate_empty_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_default_image);
				imageView.setImageResource(R.drawable.empty_mention);
				TextView textView = (TextView) view.findViewById(R.id.tv_default_text);
				// 让该view占领整个空间
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AppUtil.getSreenWidth(UserRelationThreadActivity.this), AppUtil.getScreenHeight(UserRelationThreadActivity.this)
						- MainActivity.getBottomHeight() - AppUtil.getTitleLayoutHeight(UserRelationThreadActivity.this));
				view.setLayoutParams(layoutParams);
				// The empty-state text depends on the mode and, for published lists, on whether
				// another user's page is shown.
				if (current_type == Thread_Type.USER_PARTICIPATE)
				{
					imageView.setImageResource(R.drawable.empty_thread_particlepate);
					textView.setText("暂无参加的帖子");
				}
				else
				{
					if (u_id != null)
					{
						imageView.setImageResource(R.drawable.empty_thread_publish);
						textView.setText("他还没发表帖子");
					}
					else
					{
						imageView.setImageResource(R.drawable.empty_thread_publish);
						textView.setText("快去发帖吧");
					}
				}
			}
			else
			{
				view = layoutInflater.inflate(R.layout.item_mine_relation_thread_cell, null);
				ImageView coverImageView = (ImageView) view.findViewById(R.id.iv_thread_cover);
				TextView titleTextView = (TextView) view.findViewById(R.id.tv_thread_title);
				TextView transmitCountTextView = (TextView) view.findViewById(R.id.tv_transmit_count);
				TextView commentCountTextView = (TextView) view.findViewById(R.id.tv_comment_count);
				TextView publishTimeTextView = (TextView) view.findViewById(R.id.tv_publish_time);
				TextView groupNameTextView = (TextView) view.findViewById(R.id.tv_group_name);
				Article article = list.get(position);
				String cover_url = article.getFt_thumb() == null ? "" : article.getFt_thumb();
				String title = article.getFt_title() == null ? "" : article.getFt_title();
				// The view named for the transmit count shows the author's nickname.
				String transmitCount = article.getU_nickname() == null ? "" : article.getU_nickname();
				String commentCount = article.getFt_post_count() == null ? "" : article.getFt_post_count();
				String publishTime = article.getFt_create_time() == null ? "" : article.getFt_create_time();
				// The create time is parsed as a long number and formatted by TimeConverter for
				// display.
				String pubTime = TimeConverter.getBeapartDate(Long.parseLong(publishTime));
				// The "来自:" prefix is added only when a group title is present; otherwise the view
				// is blank.
				String groupName = article.getF_title() == null ? "" : "来自:" + article.getF_title();
				imageLoader.displayImage(cover_url, coverImageView, options);
				titleTextView.setText(title);
				transmitCountTextView.setText(transmitCount);
				commentCountTextView.setText(commentCount);
				publishTimeTextView.setText(pubTime);
				groupNameTextView.setText(groupName);
			}
			return view;
		}
	}

	private View.OnClickListener	onClickListener	= new View.OnClickListener()
																					{

																						@Override
																						public void onClick(View v)
																						{
																							int id = v.getId();
																							switch (id)
																							{
																							case R.id.btn_back:
																								finish();
																								break;
																							default:
																								break;
																							}
																						}
																					};

}
