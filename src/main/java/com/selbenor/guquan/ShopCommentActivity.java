/*
 * Shows the paged comment list for one business entity, named by the "be_id" extra, and lets the
 * user reply to comments that have no reply yet. getData requests one page of pageNum comments.
 * Pull-to-refresh resets to page 1, and scrolling near the end requests the next page while
 * totalCount says more exist. A reply is typed into a row's EditText and sent on Enter; on success
 * the list reloads from page 1. Both request kinds return through receiveSuccess and receiveFail,
 * told apart by the NetUtil tag, and share the isLoading flag, the page counter and the comment
 * list.
 */
package com.selbenor.guquan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.BusinessEntityComment;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCommentActivity extends BaseActivity implements NetReceiveDelegate {

	private PullToRefreshListView pullToRefreshListView;
	private CommentAdapter commentAdapter;
	/**
	 * Total comments on the server; compared with page*pageNum to decide whether another page
	 * exists.
	 */
	private int totalCount = 0;
	private int page = 1;
	/**
	 * Sent as "pagesize"; with 20, page 3 holds comments 41 to 60.
	 */
	private int pageNum = 20;
	private String be_id;
	private boolean isLoading = false;
	private List<BusinessEntityComment> businessEntityComments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_discuss);
		initData();
		initView();
		showPrgressDialog(this,"正在获取评论,请稍候...");
		getData();
	}
	
	private void initData() {
		businessEntityComments= new ArrayList<BusinessEntityComment>();
		commentAdapter = new CommentAdapter(businessEntityComments);
		Bundle bundle = getIntent().getExtras();
		// Requires the launching intent to carry extras; getExtras() is used without a null check.
		be_id = bundle.getString("be_id");
	}
	
	private void initView(){
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lv_discuss_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// During a pending load the page is left alone and getData does nothing, so the
				// refresh only completes when that load returns and calls onRefreshComplete.
				if (!isLoading) {
					page = 1;
				}
				getData();
			}
		});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(commentAdapter);
		listView.setOnScrollListener(onScrollListener);
	}
	
	private void getData(){
		if(!isLoading){
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Get_shop_Comment);
			Map<String,String> params = new HashMap<String, String>();
			params.put("be_id", be_id);
			params.put("pagesize",String.valueOf(pageNum));
			params.put("page", String.valueOf(page));
			netUtil.getShopComment(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil)delegate;
		// Reset before either parse, because parseReply may start a new load that sets isLoading
		// to true again.
		isLoading = false;
		// The tag separates a list load from a reply result, since both requests use this activity
		// as delegate.
		if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_shop_Comment){
			parseData(result);
		}else if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Reply_Shop_Comment){
			parseReply(result);
		}
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		commentAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		NetUtil netUtil = (NetUtil)delegate;
		// Only list loads roll the page back. A failure at page 3 returns it to 2, so the next
		// scroll near the bottom asks for page 3 again. Reply failures leave the page unchanged.
		if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_shop_Comment && page > 1){
			page = page - 1;
		}
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
		commentAdapter.notifyDataSetChanged();
	}
	
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if(status == 1){
				// totalCount is refreshed only on status 1, so a failed response keeps the
				// previous paging limit.
				totalCount = jsonObject.getJSONObject("data").getInt("totalCount");
				String comment = jsonObject.getJSONObject("data").getString("comments");
				Type type = new TypeToken<List<BusinessEntityComment>>() {}
				.getType();
				List<BusinessEntityComment> tempBusinessEntityComments = (List<BusinessEntityComment>)JsonUtil.json2Any(comment, type);
				
				// Page 1 replaces the list (first load, refresh, reload after a reply); later
				// pages append, so after pages 1 and 2 it holds up to 40 comments.
				if(page == 1){
					businessEntityComments.clear();
				}
				// Because clearing comes first, a page-1 response that parses to null leaves the
				// list empty.
				if(tempBusinessEntityComments != null){
					businessEntityComments.addAll(tempBusinessEntityComments);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseReply(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if(status == 1){
				String info = jsonObject.getString("info");
				showToast(info);
				/*
				 * 刷新数据
				 */
				page = 1;
				// Reloads from the first page so the new reply shows; its result is handled by a
				// later receiveSuccess.
				getData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/*
	 * Adapter
	 */
	private class CommentAdapter extends BaseAdapter{

		private LayoutInflater layoutInflater = LayoutInflater.from(ShopCommentActivity.this);
		private List<BusinessEntityComment> businessEntityComments;
		
		public CommentAdapter(List<BusinessEntityComment> businessEntityComments){
			this.businessEntityComments = businessEntityComments;
		}
		
		@Override
		public int getCount() {
			// An empty list still reports one row, so getView can draw the empty-state layout;
			// getItem returns null for it.
			return businessEntityComments.isEmpty() ? 1 : businessEntityComments.size();
		}

		@Override
		public Object getItem(int position) {
			return businessEntityComments.isEmpty() ? null : businessEntityComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(businessEntityComments.isEmpty()){
				view = layoutInflater.inflate(R.layout.inflate_shop_forum_empty, null);
				// This findViewById searches the activity layout, not the row, for the title bar
				// handed to AppUtil.setEmptyLayoutHeight; the view it returns is the one shown.
				RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.rl_title_layout);
				List<View> views = new ArrayList<View>();
				views.add(titleLayout);
				view = AppUtil.setEmptyLayoutHeight(view, ShopCommentActivity.this, views);
			}else{
				// Rows are inflated fresh on every call; convertView is not reused.
				view = layoutInflater.inflate(R.layout.item_shop_discuss_cell, null);
				ImageView avatarImageView = (ImageView)view.findViewById(R.id.iv_u_avatar);
				TextView nicknameTextView = (TextView)view.findViewById(R.id.tv_u_nickname);
				TextView publishTimeTextView = (TextView)view.findViewById(R.id.tv_publish_time);
				TextView commenTextView = (TextView)view.findViewById(R.id.tv_content);
				EditText editText = (EditText)view.findViewById(R.id.et_reply);
				LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.rl_reply_content);
				TextView replyContentTextView = (TextView)view.findViewById(R.id.tv_replay_content);
				BusinessEntityComment businessEntityComment = businessEntityComments.get(position);
				if(businessEntityComment != null){
					String avatar = "";
					String nickname = "";
					String publishTimeString = "";
					String publishTime = "";
					String content = "";
					String replyContent = "";
					String bec_id = "";
					if(null == businessEntityComment.getU_avatar()){
						avatar = "";
					}else{
						avatar = businessEntityComment.getU_avatar();
					}
					if(null == businessEntityComment.getU_nickname()){
						nickname = "";
					}else{
						nickname = businessEntityComment.getU_nickname();
					}
					
					if(null == businessEntityComment.getBec_create_time()){
						// A missing time becomes "0", the epoch. The value is read as
						// milliseconds, so a non-numeric string would make Long.valueOf throw
						// NumberFormatException.
						publishTimeString = "0";
					}else{
						publishTimeString = businessEntityComment.getBec_create_time();
					}
					Date publishDate = new Date(Long.valueOf(publishTimeString));
					publishTime = TimeConverter.getshortFormationTime(publishDate);
					
					if(null == businessEntityComment.getBec_content()){
						content = "";
					}else{
						content = businessEntityComment.getBec_content();
					}
					
					if(null == businessEntityComment.getBec_reply_content()){
						replyContent = "";
					}else{
						replyContent = businessEntityComment.getBec_reply_content();
					}
					if(null == businessEntityComment.getBec_id()){
						bec_id = "";
					}else{
						bec_id = businessEntityComment.getBec_id();
					}
					// A comment without a reply shows the input box, tagged with its bec_id for
					// onKeyListener. One with a reply hides the box and shows the reply text
					// instead.
					if("".equals(replyContent)){
						linearLayout.setVisibility(View.GONE);
						editText.setVisibility(View.VISIBLE);
						editText.setTag(bec_id);
						editText.setOnKeyListener(onKeyListener);
					}else{
						linearLayout.setVisibility(View.VISIBLE);
						editText.setVisibility(View.GONE);
						replyContentTextView.setText(replyContent);
					}
					imageLoaderOption(R.drawable.default_icon, AppUtil.dip2px(ShopCommentActivity.this, 30));
					imageLoader.displayImage(avatar, avatarImageView,options);
					nicknameTextView.setText(nickname);
					publishTimeTextView.setText(publishTime);
					commenTextView.setText(content);
				}
			}
			return view;
		}
	}
	
	/*
	 * 滑动监听
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		private int scrollState;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Paging only triggers during a touch scroll or fling, not on onScroll calls made
			// while the list is idle.
			if((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) && !isLoading){
				//判断列表是否到底
				if((firstVisibleItem + visibleItemCount) > (totalItemCount-2) ){
					//判断是否需要异步下载
					if(totalCount > (page*pageNum)){
						// The page is advanced before the request; a failed load rolls it back in
						// receiveFail.
						page = page+1;
						getData();
					}
				}
			}
		}
	};
	
	/*
	 * 按键监听
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			//判断是否是“Enter”键
			if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() ==  KeyEvent.ACTION_UP){
				//通过editText对象得到输入框输入的数据
				EditText editText = (EditText)v;
				String bec_id = "";
				if(editText.getTag() == null){
					bec_id = "";
				}else{
					bec_id = (String) editText.getTag();
				}
				if(TextUtils.isEmpty(editText.getText())){
					baseAlertDialog(ShopCommentActivity.this,"提醒","请填写回复内容");
				}else{
					// A row with an empty bec_id tag sends nothing and shows no message.
					if(!"".equals(bec_id)){
						String replyContent = editText.getText().toString();
						NetUtil netUtil = new NetUtil(ShopCommentActivity.this);
						netUtil.setDelegate(ShopCommentActivity.this);
						netUtil.setTag(NetUtil.Net_Tag.Tag_Reply_Shop_Comment);
						Map<String,String> params = new HashMap<String, String>();
						// The single-argument URLEncoder.encode uses the platform default charset.
						params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(ShopCommentActivity.this)));
						params.put("bec_id", bec_id);
						params.put("reply_content", replyContent);
						// isLoading is not set for replies, so a reply can be sent while a list
						// load is pending; its result arrives tagged Tag_Reply_Shop_Comment.
						netUtil.replyShopComment(params);
					}
				}
			}
			return false;
		}
	};
}
