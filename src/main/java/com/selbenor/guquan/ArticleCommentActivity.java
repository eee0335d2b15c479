/*
 * Shows a paged list of comments for one article, picked by the ft_id extra, and opens the
 * add-comment screen to post a comment or quote one. onCreate builds the shared list and adapter,
 * wires the pull-to-refresh list and requests page 1. getData sends a request tagged for the
 * comment list, and receiveSuccess routes the reply to parseArticleComment, which replaces the
 * list on page 1 and appends to it on later pages. The refresh listener, the scroll listener and
 * the parser all share isLoading, page and totalCount, so a further page is asked for only when no
 * request is pending and the server total exceeds the rows paged so far.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selbenor.guquan.appUtil.ArticleCommentSetter;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.ArticleComment;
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

public class ArticleCommentActivity extends BaseActivity implements NetReceiveDelegate{

	/**
	 * Shared with the adapter by reference; it is cleared and refilled in place so that
	 * notifyDataSetChanged sees the new rows.
	 */
	private List<ArticleComment> articleComments;
	private ArticleCommentAdapter articleCommentAdapter;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * page is the one-based page number sent as "p"; totalCount is the server's total row count,
	 * which the scroll listener compares with page*20 to decide whether to ask for another page.
	 */
	private int page = 1, totalCount = 0;
	/**
	 * Guards getData so only one list request is in flight. It is cleared in parseArticleComment
	 * on every outcome and in receiveFail.
	 */
	private boolean isLoading = false;
	/**
	 * Stays null if the intent carried no extras; it is sent as-is in each request and passed on
	 * to the add-comment screen.
	 */
	private String ft_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_comment_list);
		initData();
		initView();
		// Whichever of the parse or fail paths ends the first request dismisses this dialog.
		showPrgressDialog(this, "正在获取，请稍候");
		getData();
	}
	
	/**
	 * Must run before initView, because initView gives the adapter created here to the list.
	 */
	private void initData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			ft_id = bundle.getString("ft_id");
		}
		articleComments = new ArrayList<ArticleComment>();
		articleCommentAdapter = new ArticleCommentAdapter(articleComments);
	}
	
	private void initView(){
		
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lv_status_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// If a request is already pending, page is left unchanged and getData below sends
				// nothing; the pull ends when that pending request finishes.
				if (!isLoading) {
					page = 1;
				}
				getData();
			}
		});
		ListView listView =pullToRefreshListView.getRefreshableView();
		listView.setAdapter(articleCommentAdapter);
		listView.setOnScrollListener(onScrollListener);
		Button btnBackButton = (Button) findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(onClickListener);
		Button btnToCommentButton = (Button) findViewById(R.id.btn_to_comment);
		btnToCommentButton.setOnClickListener(onClickListener);
		
		Button repeatButton = (Button)LayoutInflater.from(this).inflate(R.layout.item_article_comment, null).findViewById(R.id.btn_repeat);
		repeatButton.setOnClickListener(onClickListener);
	}
	
	/**
	 * Sends ft_id and p=page. When isLoading is already true it does nothing, so a caller that
	 * changes page first, like the scroll listener, checks isLoading itself beforehand.
	 */
	private void getData(){
		if(!isLoading){
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Article_Comment_List);
			netUtil.setDelegate(this);
			Map<String, String>params = new HashMap<String, String>();
			params.put("ft_id", ft_id);
			params.put("p", String.valueOf(page));
			netUtil.articleCommentList(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil)delegate;
		// Only the comment-list tag is handled; replies carrying any other tag are ignored.
		if(netUtil.getTag()==NetUtil.Net_Tag.Tag_Article_Comment_List){
			parseArticleComment(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// The failure path ends the dialog, the refresh header and the in-flight flag so the next
		// refresh can send again.
		dismissDialog();
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
	}
	
	/**
	 * Expects {status, info, data:{totalCount, posts}}, with totalCount as a numeric string. Any
	 * other status toasts info and ends loading.
	 */
	private void parseArticleComment(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			if(status==1){
				// The total is read again on every page, so a changed server count moves the
				// paging limit.
				String totalCountStr = jsonObject.getJSONObject("data").getString("totalCount");
				totalCount = Integer.parseInt(totalCountStr);
				String articleCommentStr = jsonObject.getJSONObject("data").getString("posts");
				Type type = new TypeToken<List<ArticleComment>>(){}.getType();
				// The cast expects json2Any to return an ArrayList; a null result adds nothing,
				// though page 1 has still been cleared.
				ArrayList<ArticleComment> tempList = (ArrayList<ArticleComment>) JsonUtil.json2Any(articleCommentStr, type);
				// Page 1 replaces the list (first load, pull-to-refresh, return from posting);
				// later pages append, e.g. page 2's rows follow page 1's.
				if(page==1){
					articleComments.clear();
				}
				if(tempList!=null){
					articleComments.addAll(tempList);
				}
				isLoading = false;
				articleCommentAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				dismissDialog();
			}else{
				showToast(info);
				isLoading = false;
				pullToRefreshListView.onRefreshComplete();
				dismissDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isLoading = false;
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 102 is used for both the new-comment and reply launches below. Any OK
		// result resets page to 1, but a request is sent only when the returned extras carry
		// reload=true.
		if(requestCode==102&&resultCode==RESULT_OK){
			page=1;
			Bundle bundle = data.getExtras();
			boolean reload = false;
			if(bundle!=null){
				reload = bundle.getBoolean("reload");
			}
			if(reload){
				getData();
			}
		}
	}
	
	/**
	 * Shows a single "no comment" placeholder row when the list is empty and one row per comment
	 * otherwise; each row is inflated fresh and convertView is not reused.
	 */
	private class ArticleCommentAdapter extends BaseAdapter{

		private List<ArticleComment> list;
		private LayoutInflater layoutInflater;
		private boolean isEmpty ;
		public ArticleCommentAdapter(List<ArticleComment> list){
			this.list = list;
			layoutInflater = LayoutInflater.from(ArticleCommentActivity.this);
		}
		@Override
		public int getCount() {
			// getCount recomputes isEmpty, and getItem and getView read it, so they rely on
			// getCount being called after each data change, as ListView does.
			if(list.isEmpty()){
				isEmpty = true;
			}else{
				isEmpty = false;
			}
			// The placeholder counts as one row: 0 comments gives a count of 1, 5 comments gives
			// 5.
			return !isEmpty?list.size():1;
		}

		@Override
		public Object getItem(int position) {
			return isEmpty?null:list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(isEmpty) {//代表为空
				view = layoutInflater.inflate(R.layout.item_common_no_comment, null);
			}else{
				view = layoutInflater.inflate(R.layout.item_article_comment, null);
				ArticleComment articleComment = list.get(position);
				if(articleComment!=null){
					// The setter fills the row and exposes its reply button; onClick below reads
					// that button's tag as the quote_id.
					ArticleCommentSetter articleCommentSetter = new ArticleCommentSetter(ArticleCommentActivity.this);
					articleCommentSetter.setStatusText(view, articleComment, position);
					Button repeatButton = articleCommentSetter.getRepeatButton();
					repeatButton.setOnClickListener(onClickListener);
				}
			}
			return view;
		}
		
	}
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){

		// Holds the last state from onScrollStateChanged, so paging starts only while the user
		// drags or flings.
		private int scrollState;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING||scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
				if(!isLoading){
					// Passes when the last visible position is within the final two rows; e.g. 20
					// rows with 15 visible from item 4 gives 19 > 18.
					if(firstVisibleItem+visibleItemCount>totalItemCount-2){
						// With totalCount 45 on page 2, 45 > 40, so page 3 is requested; on page
						// 3, 45 > 60 fails and paging stops.
						if(totalCount>page*20){
							page+=1;
							getData();
							
						}
					}
				}
			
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
			case R.id.btn_to_comment:
				// An empty session sends the user to login before the comment screen.
				if("".equals(UserUtil.getMySession(ArticleCommentActivity.this))){
					toLogin();
				}else{
					Intent toAddCommentIntent = new Intent(ArticleCommentActivity.this, AddArticleCommentActivity.class);
					toAddCommentIntent.putExtra("ft_id", ft_id);
					startActivityForResult(toAddCommentIntent, 102);
				}
				break;
			case R.id.btn_repeat:
				if("".equals(UserUtil.getMySession(ArticleCommentActivity.this))){
					toLogin();
				}else{
					Intent toAddCommentIntent = new Intent(ArticleCommentActivity.this, AddArticleCommentActivity.class);
					toAddCommentIntent.putExtra("ft_id", ft_id);
					// The reply button's tag holds the id of the comment being quoted.
					String quote_id = (String) v.getTag();
					toAddCommentIntent.putExtra("quote_id", quote_id);
					startActivityForResult(toAddCommentIntent, 102);
				}
				break;

			default:
				break;
			}
		}


	};
	
	/**
	 * Uses request code 100, which onActivityResult ignores, so returning from login loads
	 * nothing.
	 */
	private void  toLogin(){
		Intent toLoginIntent = new Intent(this,MineLoginActivity.class);
		toLoginIntent.putExtra("toLoginActivity", ArticleDetailActivity.class);
		startActivityForResult(toLoginIntent, 100);
	}

}
