/*
 * Shows paged thread search results for the keyword passed in the launching intent's "search"
 * extra, in a pull-to-refresh list. onCreate prepares data, then views, shows a progress dialog
 * and calls getData, which starts a search request only while no other is in flight. NetUtil
 * answers through receiveSuccess or receiveFail, and both paths clear the refresh indicator, the
 * dialog and the loading flag. Page 1 replaces the list and later pages append to it. Scrolling
 * near the end asks for the next page while the server total exceeds what the loaded pages cover,
 * and tapping a row opens the thread detail screen.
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
import com.selbenor.guquan.bean.Article;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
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

public class GroupThreadSearchResultActivity extends BaseActivity implements
		NetReceiveDelegate {

	private PullToRefreshListView pullToRefreshListView;
	private ThreadAdapter threadAdapter;
	private ArrayList<Article> threads;
	private TextView titleTextView;

	/**
	 * Total result count reported by the server; the scroll listener compares it with page *
	 * pageSize to decide whether more pages exist.
	 */
	private int totalCount = 0;
	/**
	 * 1-based page index sent as the "p" parameter.
	 */
	private int page = 1;
	/**
	 * Used only in the scroll listener's more-pages check; it is not sent with the request.
	 */
	private int pageSize = 20;

	private String search;

	/**
	 * Set in getData and cleared in parseThreadData and receiveFail, so at most one search request
	 * is started at a time.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_relation_thread);

		// initData must run first because initView binds the adapter and title text that it
		// creates.
		initData();
		initView();

		showPrgressDialog(this, "正在加载,请稍候");
		getData();
	}

	private void initData() {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			search = bundle.getString("search");

		}

		threads = new ArrayList<Article>();
		threadAdapter = new ThreadAdapter(threads);
	}

	private void initView() {

		initTitleHeight();
		imageLoaderOption(R.drawable.tem_imges_default, -1);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_thread_list);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// If a load is already running, page is left alone and the getData call
						// below does nothing.
						if (!isLoading) {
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
		titleTextView.setText(search);
	}

	private void getData() {
		if (!isLoading) {

			isLoading = true;

			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Search_Thread);

			Map<String, String> params = new HashMap<String, String>();
			params.put("p", page + "");
			// search is null when the intent carried no extras.
			params.put("kw", search);
			netUtil.searchThread(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Search_Thread) {

			parseThreadData(result);
		}
	}

	@SuppressWarnings("unchecked")
	private void parseThreadData(String result) {

		try {
			JSONObject jsObject = new JSONObject(result);
			int status = jsObject.getInt("status");
			String info = jsObject.getString("info");
			if (status == 1) {

				// totalCount
				String totalcount = jsObject.getJSONObject("data").getString(
						"totalCount");
				totalCount = Integer.parseInt(totalcount);

				String threadlistString = jsObject.getJSONObject("data")
						.getString("threads");

				Type type = new TypeToken<List<Article>>() {
				}.getType();
				ArrayList<Article> arrayList = (ArrayList<Article>) JsonUtil
						.json2Any(threadlistString, type);
				// A first-page response replaces the list, as after a pull-to-refresh; any later
				// page is appended.
				if (page == 1) {
					threads.clear();
				}
				if (arrayList != null) {
					threads.addAll(arrayList);
				}

				// The adapter's list is the same object as threads, so notifying is enough to show
				// the new rows.
				threadAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();

				dismissDialog();

				isLoading = false;

			} else {
				showToast(info);
				pullToRefreshListView.onRefreshComplete();
				dismissDialog();
				isLoading = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
			isLoading = false;
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {

		// Undoes the scroll listener's increment so the same page is asked for again next time,
		// for example page 3 failing returns to 2; page never drops below 1.
		if (page > 1) {
			page--;
		}
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
		isLoading = false;
	}

	private class ThreadAdapter extends ArrayAdapter<Article> {

		private List<Article> list;
		private LayoutInflater layoutInflater;

		public ThreadAdapter(List<Article> list) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(GroupThreadSearchResultActivity.this, 0, list);

			this.list = list;
			layoutInflater = LayoutInflater
					.from(GroupThreadSearchResultActivity.this);

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Article getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ArticleAdapterHolder articleAdapterHolder = null;

			// Reuses recycled rows: a new row gets a holder stored in its tag, and a reused row
			// reads that holder back, avoiding repeated findViewById calls.
			if (convertView == null) {
				articleAdapterHolder = new ArticleAdapterHolder();

				convertView = layoutInflater.inflate(
						R.layout.item_mine_relation_thread_cell, null);

				articleAdapterHolder.coverImageView = (ImageView) convertView
						.findViewById(R.id.iv_thread_cover);
				articleAdapterHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.tv_thread_title);
				articleAdapterHolder.fromTextView = (TextView) convertView
						.findViewById(R.id.tv_transmit_count);
				articleAdapterHolder.commentCountTextView = (TextView) convertView
						.findViewById(R.id.tv_comment_count);
				articleAdapterHolder.publishTimeTextView = (TextView) convertView
						.findViewById(R.id.tv_publish_time);

				convertView.setTag(articleAdapterHolder);

			} else {
				articleAdapterHolder = (ArticleAdapterHolder) convertView
						.getTag();
			}

			Article article = list.get(position);

			String cover = article.getFt_thumb() == null ? "" : article
					.getFt_thumb();
			String title = article.getFt_title() == null ? "" : article
					.getFt_title();
			// The prefix is kept even when there is no nickname, so the row still shows the label.
			String from = article.getU_nickname() == null ? "来自:" : "来自:" + article.getU_nickname();
			String commentCount = article.getFt_post_count() == null ? ""
					: article.getFt_post_count();
			String createTime = article.getFt_create_time() == null ? ""
					: article.getFt_create_time();
			// An empty create time shows as blank; otherwise it is parsed as a long and formatted
			// by TimeConverter.getBeapartDate.
			String publishTime = "".equals(createTime) ? ""
					: TimeConverter.getBeapartDate(Long.parseLong(createTime));

			imageLoader.displayImage(cover, articleAdapterHolder.coverImageView,
					options);
			articleAdapterHolder.titleTextView.setText(title);
			articleAdapterHolder.fromTextView.setText(from);
			articleAdapterHolder.commentCountTextView.setText(commentCount);
			articleAdapterHolder.publishTimeTextView.setText(publishTime);

			return convertView;
		}

		class ArticleAdapterHolder {

			ImageView coverImageView;
			TextView titleTextView;
			TextView fromTextView;
			TextView commentCountTextView;
			TextView publishTimeTextView;
		}

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Article article = (Article) parent.getAdapter()
					.getItem(position);

			// Missing ids become empty strings so the detail screen always receives both extras.
			String ft_id = article.getFt_id() == null ? "" : article.getFt_id();
			String ft_f_id = article.getFt_f_id() == null ? "" : article
					.getFt_f_id();

			Intent intent = new Intent(GroupThreadSearchResultActivity.this,
					GroupThreadDetailActivity.class);

			intent.putExtra("ft_id", ft_id);
			intent.putExtra("f_id", ft_f_id);

			startActivity(intent);

		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// Remembers the last state because onScroll is not given it; loading more only happens
		// during a touch scroll or fling.
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if ((scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING)
					&& !isLoading) {

				// Example: with page 1 and 20 rows, firstVisibleItem 12 plus 7 visible gives 19,
				// which is above 20 - 2 = 18. With totalCount 45 > 20, page becomes 2. At page 3,
				// 45 > 60 fails and loading stops.
				if (firstVisibleItem + visibleItemCount > totalItemCount - 2
						&& totalCount > page * pageSize) {

					// page is raised before the request; receiveFail lowers it again if the
					// request fails.
					page++;
					getData();
				}
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {

			// The back button simply closes this screen.
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

}
