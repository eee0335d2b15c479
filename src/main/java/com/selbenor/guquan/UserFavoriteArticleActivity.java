/*
 * Shows the signed-in user's favorite articles in a pull-to-refresh list, loaded page by page from
 * the server, and lets the user select rows and delete them from the favorites. getData sends the
 * list request with the current page and session. receiveSuccess routes each reply by its request
 * tag, either to parseData, which fills articleList and refreshes the adapter, or to
 * parseDeleteArticle, which removes rows once the server confirms the delete. The isLoading flag,
 * the page counter and totalCount are shared by the scroll listener, the refresh listener and the
 * reply handlers. currType switches between browsing and editing: setState updates the title bar
 * and delete area, and the adapter reads currType and deletePositionList to show each row's check
 * button.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Article;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户收藏文章
 */
public class UserFavoriteArticleActivity extends BaseActivity implements NetReceiveDelegate {

	private Button backButton, cancelButton;
	private Button editButton;
	private PullToRefreshListView pullToRefreshListView;
	private ArticleAdapter articleAdapter;
	/**
	 * Backing list shared by reference with articleAdapter, so changes here appear after
	 * notifyDataSetChanged; the positions in deletePositionList are indexes into this list.
	 */
	private List<Article> articleList;
	private boolean isLoading = false;

	/**
	 * In Edit_DONE a tap on a row opens the article and the check buttons are hidden; Edit shows
	 * the check buttons and the delete area.
	 */
	private EditType currType = EditType.Edit_DONE;
	/**
	 * page is 1-based. More rows remain while totalCount > page * pageNum, so pageNum must match
	 * the page size the server returns.
	 */
	private int page = 1;
	private int totalCount = 0;
	private int pageNum = 20;
	
	/**
	 * 底部删除布局
	 */
	private LinearLayout deleteArea;

	private Button deleteButton;
	
	/**
	 * 要删除的文章列表
	 */
	private ArrayList<Integer> deletePositionList;

	/**
	 * In Edit mode a tap on a row does nothing; rows are selected through each row's check button
	 * instead.
	 */
	private AdapterView.OnItemClickListener onArticleItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (currType == EditType.Edit_DONE) {
				Article article = articleList.get(position);
				Intent intent = new Intent(UserFavoriteArticleActivity.this,
						ArticleDetailActivity.class);
				intent.putExtra("article", article);
				startActivity(intent);
			} 
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// Remembers the last scroll state, so onScroll loads more only while the user is dragging
		// or flinging, not on layout passes.
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: 20 rows loaded, first visible 12, 8 visible gives 20 > 18, and totalCount
			// 45 > 1 * 20, so page 2 is requested; after page 3, 45 > 60 fails and loading stops.
			if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL)
					&& !isLoading
					&& (firstVisibleItem + visibleItemCount) > (totalItemCount - 2)
					&& totalCount > page * pageNum) {
				// page is raised before the request is sent; if the request fails, receiveFail
				// steps it back.
				page++;
				getData();
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_cancel:
				//取消删除: 转至Edit_done状态
				if (currType != EditType.Edit_DONE) {
					currType = EditType.Edit_DONE;
				}
				articleAdapter.notifyDataSetChanged();
				//设置UI
				setState(currType);
				break;

			// Enters Edit mode and marks every loaded row. Pressing it again does not clear the
			// selection; it selects all rows once more.
			case R.id.btn_select_all:
				//全选
				if (currType != EditType.Edit) {
					currType = EditType.Edit;
				}
				deletePositionList.clear();
				for (int i = 0; i < articleList.size(); i++) {
					deletePositionList.add(i);
				}
				articleAdapter.notifyDataSetChanged();
				//设置UI
				setState(currType);
				break;

			case R.id.btn_select_check: //选择或取消 要删除的列表
				// The tag holds the row position that getView set at the last bind.
				int position = (Integer) v.getTag();
				if (v.isSelected()) {
					//取消
					v.setSelected(false);
					//移除delete列表中
					if (deletePositionList.contains(position)) {
						// The cast makes remove drop the matching value rather than the element at
						// that index; with [5, 2] and position 2, remove(int) would ask for index
						// 2 and throw.
						deletePositionList.remove((Integer) position);
					}
				} else {
					//选择
					v.setSelected(true);
					//加入delete列表中
					if (!deletePositionList.contains(position)) {
						deletePositionList.add(position);
					}
				}
				break;

			case R.id.btn_user_favorite_thread_delete:
				//删除文章们
				ArrayList<String> fids = new ArrayList<String>();
				// Each selected position is mapped to its article's ft_id, and the ids are sent as
				// one URL-encoded JSON array.
				for (Integer todeleInteger : deletePositionList) {
					Article thread = articleList.get(todeleInteger);
					String ft_id = thread.getFt_id();
					fids.add(ft_id);
				}
				String json_ft_ids = JsonUtil.toJson(fids);
				//发起删除
				NetUtil netUtil = new NetUtil(UserFavoriteArticleActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Favorite_Article);
				netUtil.setDelegate(UserFavoriteArticleActivity.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("ft_ids", URLEncoder.encode(json_ft_ids));
				params.put("gqsession",URLEncoder.encode(UserUtil.getMySession(UserFavoriteArticleActivity.this)));
				netUtil.deleteFavoriteArticle(params);
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_favorite_thread);

		// initData must run first, because initView hands articleAdapter to the ListView.
		initData();
		initView();
		// The progress dialog is dismissed in receiveFail or in parseData.
		showPrgressDialog(this, "正在加载");
		getData();
	}

	private void initData() {
		articleList = new ArrayList<Article>();
		deletePositionList = new ArrayList<Integer>();
		articleAdapter = new ArticleAdapter(articleList);
	}

	private void initView() {
		initTitleHeight();
		imageLoaderOption(R.drawable.tem_imges_default, 2);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_thread_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull leaves Edit mode and clears the selection through setState. page is reset
				// only when no request is running; if one is running, getData ignores this call.
				currType = EditType.Edit_DONE;
				setState(currType);
				if (!isLoading) {
					page = 1;
				}
				getData();
			}
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(articleAdapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onArticleItemClickListener);
		editButton = (Button) findViewById(R.id.btn_select_all);
		editButton.setOnClickListener(onClickListener);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(onClickListener);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(onClickListener);
		deleteArea = (LinearLayout) findViewById(R.id.ll_delete_area);
		deleteButton = (Button)findViewById(R.id.btn_user_favorite_thread_delete);
		deleteButton.setOnClickListener(onClickListener);
	}

	private void getData() {
		// isLoading lets only one list request run at a time. It is cleared in receiveFail or
		// after a parse.
		if (!isLoading) {
			// Set before sending, so a scroll event during the request cannot start a second one.
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Favorite_Article_List);
			Map<String, String> params = new HashMap<String, String>();
			params.put("p", page + "");
			params.put("gqsession",URLEncoder.encode(UserUtil.getMySession(this)));
			netUtil.favoriteArticleList(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// The delegate passed back is the NetUtil that made the request, and its tag tells the
		// list request apart from the delete request.
		NetUtil netUtil = (NetUtil)delegate;
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Article_List) {
			//收藏文章返回
			parseData(result);
		} else if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Delete_Favorite_Article) {
			//删除文章返回
			parseDeleteArticle(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		isLoading = false;
		// A failed load of page n rolls page back to n - 1, so the next scroll asks for the same
		// page again; page never drops below 1. A failed delete also clears isLoading and ends the
		// refresh animation.
		if (((NetUtil) delegate).getTag() == NetUtil.Net_Tag.Tag_Favorite_Article_List && page > 1) {
			page--;
		}
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
	}

	private void parseDeleteArticle(String result) {
		// Rows go only once the server has deleted them; a refusal shows its info.
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any status other than 1 is a refusal: the list and the selection stay unchanged.
			if (jsonObject.getInt("status") != 1) {
				showToast(jsonObject.getString("info"));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		//删除选中的文章，从后往前删除以保持位置有效
		List<Integer> positions = new ArrayList<Integer>(deletePositionList);
		Collections.sort(positions, Collections.reverseOrder());
		for (Integer todelete : positions) {
			articleList.remove((int)todelete);
		}
		deletePositionList.clear();
		//刷新
		articleAdapter.notifyDataSetChanged();
	}
	
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if (status == 1) {
				Type type = new TypeToken<List<Article>>() {
				}.getType();
				// data holds the articles array, read as a string for Gson, and the total number
				// of favorites used for paging.
				String forumStr = jsonObject.getJSONObject("data").getString("articles");
				String totalCountStr = jsonObject.getJSONObject("data").getString("totalCount");
				totalCount = Integer.parseInt(totalCountStr);
				ArrayList<Article> tempList = (ArrayList<Article>) JsonUtil.json2Any(forumStr, type);
				// Page 1 (the first load or a refresh) replaces the list; later pages are
				// appended.
				if (page == 1) {
					articleList.clear();
				}
				if (tempList != null) {
					articleList.addAll(tempList);
					deletePositionList.clear();
				}
				for (int i = 0; i < articleList.size(); i++) {
					deletePositionList.add(i);
				}
				pullToRefreshListView.setVisibility(View.VISIBLE);
				articleAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				dismissDialog();
				// isLoading is reset on every outcome so later pages and refreshes can still run.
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

	/**
	 * Only changes the title bar and the delete area; callers set currType and call
	 * notifyDataSetChanged themselves. Edit_DONE also empties the selection.
	 */
	private void setState(EditType editType) {
		switch (editType) {
		case Edit: //编辑状态: 显示取消按钮和删除区域
			editButton.setText("全选");
			cancelButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			deleteArea.setVisibility(View.VISIBLE);
			break;
		case Edit_DONE: //非编辑状态
			editButton.setText("编辑");
			backButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			deleteArea.setVisibility(View.GONE);
			deletePositionList.clear();
			break;
		default:
			break;
		}

	}

	private enum EditType {
		Edit, Edit_DONE
	}

	/**
	 * Renders one favorite per row from the same list the activity holds; selection state comes
	 * from the activity's deletePositionList and currType.
	 */
	private class ArticleAdapter extends ArrayAdapter<Article> {

		private LayoutInflater layoutInflater;
		private List<Article> list;
		/**
		 * Scratch holder overwritten on every getView call; it carries no state between rows.
		 */
		private ArticleHolder articleHolder;

		public ArticleAdapter(List<Article> list) {
			super(UserFavoriteArticleActivity.this, 0, list);
			this.list = list;
			layoutInflater = LayoutInflater
					.from(UserFavoriteArticleActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The click listener is attached only when a view is inflated, because the listener
			// reads the position from the button tag rather than capturing it.
			if (convertView == null) {
				articleHolder = new ArticleHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_article_favorite_cell, null);
				articleHolder.articleImgImageView = (ImageView) convertView
						.findViewById(R.id.iv_article_img);
				articleHolder.articleTitleTextView = (TextView) convertView
						.findViewById(R.id.tv_article_title);
				articleHolder.ariticleFromTextView = (TextView) convertView
						.findViewById(R.id.tv_article_from);
				articleHolder.articleDeleteButton = (Button) convertView
						.findViewById(R.id.btn_select_check);
				articleHolder.articleDeleteButton
						.setOnClickListener(onClickListener);
				articleHolder.articleCommentTextView = (Button) convertView
						.findViewById(R.id.btn_comment_count);
				convertView.setTag(articleHolder);
			} else {
				articleHolder = (ArticleHolder) convertView.getTag();
			}
			// Must be reset on every bind, since a recycled view may have shown a different
			// position.
			articleHolder.articleDeleteButton.setTag(position); //设置tag，标记位置
			Article article = list.get(position);
			// Missing fields are shown as empty text, and a missing comment count as 0.
			String articleImgStr = article.getFt_thumb() == null ? "" : article
					.getFt_thumb();
			String articleTitleStr = article.getFt_title() == null ? ""
					: article.getFt_title();
			String articleFromStr = article.getFt_from() == null ? "" : article
					.getFt_from();
			String articleCommentStr = article.getFt_post_count() == null ? "0"
					: article.getFt_post_count();
			imageLoader.displayImage(articleImgStr,
					articleHolder.articleImgImageView, options);
			articleHolder.articleTitleTextView.setText(articleTitleStr);
			articleHolder.ariticleFromTextView.setText("来源:" + articleFromStr);
			articleHolder.articleCommentTextView.setText(articleCommentStr
					+ "跟帖");
			
			// The selected state is set in both branches so that a recycled view never keeps a
			// previous row's check state.
			if (currType == EditType.Edit) {
				//编辑状态，显示button
				articleHolder.articleDeleteButton.setVisibility(View.VISIBLE);
				//根据delete列表，设置selected状态
				if (!deletePositionList.contains(position)) {
					articleHolder.articleDeleteButton.setSelected(false);
				} else {
					articleHolder.articleDeleteButton.setSelected(true);
				}
			} else {
				//未编辑状态
				articleHolder.articleDeleteButton.setVisibility(View.GONE);
				if (deletePositionList.contains(position)) {
					articleHolder.articleDeleteButton.setSelected(true);
				} else {
					articleHolder.articleDeleteButton.setSelected(false);
				}
			}
			
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a view is first inflated.
		 */
		class ArticleHolder {
			ImageView articleImgImageView;
			TextView ariticleFromTextView, articleTitleTextView;
			Button articleDeleteButton;
			Button articleCommentTextView;
		}
	}
}
