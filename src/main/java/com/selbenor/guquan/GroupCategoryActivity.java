/*
 * Shows forum categories in a pull-to-refresh list and opens a group, or a per-category search
 * result, when a grid cell is tapped. Each row holds a category title and a grid of that
 * category's groups. onCreate builds the shared list and row adapter, wires the views, shows a
 * progress dialog and starts one request; pull-to-refresh starts the same request. The NetUtil
 * callback sends a success with the matching tag to parseData, which refills forumCategoryList in
 * place and notifies the adapter, while a failure only resets the loading state. isLoading is
 * shared by getData and both result paths, so a second request is not sent while one is running.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.bean.ForumCategory;
import com.selbenor.guquan.bean.Group;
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

/**
 * 论坛分类
 */

public class GroupCategoryActivity extends BaseActivity implements NetReceiveDelegate{
	/**
	 * Set by getData and cleared by parseData or receiveFail; while it is true, further getData
	 * calls, pull-to-refresh included, send nothing.
	 */
	private boolean isLoading = false;
	/**
	 * The same list object is held by groupCategoryListAdapter, so parseData must change its
	 * contents and never replace the reference.
	 */
	private List<ForumCategory> forumCategoryList;
	private PullToRefreshListView pullToRefreshListView;
	private GroupCategoryListAdapter groupCategoryListAdapter; 	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_forum_category);
		initData();
		initView();
		
		// The dialog is dismissed by parseData or receiveFail when the request ends.
		showPrgressDialog(GroupCategoryActivity.this, "正在加载,请稍候");
		getData();
	}
	
	private void initData(){
		forumCategoryList = new ArrayList<ForumCategory>();
		groupCategoryListAdapter = new GroupCategoryListAdapter(forumCategoryList);
		
	}
	
	private void initView(){
		initTitleHeight();
		pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.lv_forum_category_list);
		// A pull that arrives while a request is running is dropped by the isLoading guard; the
		// header is completed when that running request finishes.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getData();
			}
		});
		
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(groupCategoryListAdapter);
		
		Button searchButton = (Button) this.findViewById(R.id.btn_search_button);
		searchButton.setOnClickListener(onClickListener);
	}
	
	private void getData(){
		if(!isLoading){
			isLoading = true;
			// A new NetUtil is made for each request; the callbacks receive it back as the
			// delegate and use its tag to tell which request answered.
			NetUtil netUtil = new NetUtil(GroupCategoryActivity.this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Froum_Category);
			Map<String, String> params = new HashMap<String, String>();
			// The location comes from the shared GuQuanApplication.gloabLocation and is sent as
			// decimal strings.
			params.put("longitude", GuQuanApplication.gloabLocation.getLongitude() +"");
			params.put("latitude", GuQuanApplication.gloabLocation.getLatitude() + "");
			netUtil.groupCategoryList(params);
		}
		
		
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// A response with any other tag is ignored, which leaves isLoading, the dialog and the
		// refresh header as they are.
		if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Froum_Category){
			parseData(result);
		}
		
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissDialog();
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
	}
	
	/**
	 * On a JSONException the stack trace is printed, isLoading is cleared, the dialog is closed
	 * and the refresh header is completed, so later refreshes still run.
	 */
	private void parseData(String result){
		try {
			JSONObject allObject = new JSONObject(result);
			JSONObject jsonObject = allObject.getJSONObject("data");
			// getString throws JSONException if data lacks this key, and the catch below handles
			// that.
			String  forumcategories = jsonObject.getString("forumcateogries");
			
			Type type = new TypeToken<List<ForumCategory>>(){}.getType();
			ArrayList<ForumCategory> templist = (ArrayList<ForumCategory>) JsonUtil.json2Any(forumcategories, type);
			
			// Clearing and refilling the shared list keeps the adapter's reference valid;
			// notifyDataSetChanged then redraws the rows.
			forumCategoryList.clear();
			forumCategoryList.addAll(templist);
			groupCategoryListAdapter.notifyDataSetChanged();
			isLoading = false;
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
		} catch (JSONException e) {
			e.printStackTrace();
			isLoading = false;
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
		}
	}
	/**
	 * Every row's GridView shares this listener. The cell adapter returns null from getItem for
	 * the trailing more cell, so null means that cell was tapped: it opens
	 * GroupSearchResultActivity with the row's fc_id and fc_title, and any other cell opens
	 * GroupDetailActivity with its Group.
	 */
	private AdapterView.OnItemClickListener OnGridViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Group forum = (Group) ((Adapter)parent.getAdapter()).getItem(position);
			
			if(forum != null){
				Intent intent = new Intent(GroupCategoryActivity.this, GroupDetailActivity.class);
				intent.putExtra("group", forum);
				startActivity(intent);
			}else{
				Intent intent = new Intent(GroupCategoryActivity.this, GroupSearchResultActivity.class);
				// Every GridView gets a GroupCategoryCellAdapter in getView, so this cast holds
				// for the grids built here.
				GroupCategoryCellAdapter adapter = (GroupCategoryCellAdapter) parent.getAdapter();
				String fc_id = adapter.getFc_id();
				String fc_title = adapter.getFc_title();
				
				intent.putExtra("fc_id", fc_id);
				intent.putExtra("fc_title", fc_title);
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			
			switch (viewId) {
				case R.id.btn_search_button:
					Intent intent = new Intent(GroupCategoryActivity.this, GroupIndexActivity.class);
					startActivity(intent);
					
					break;

				default:
					break;
			}
			
		}
	};
	
	/**
	 * Row adapter over forumCategoryList; each row binds one ForumCategory's title and its groups'
	 * grid.
	 */
	private class GroupCategoryListAdapter extends ArrayAdapter<ForumCategory>{
		private List<ForumCategory> list;
		private LayoutInflater layoutInflater;
		
		public GroupCategoryListAdapter(List<ForumCategory> list) {
			super(GroupCategoryActivity.this, 0, list);
			this.list = list;
			layoutInflater = LayoutInflater.from(GroupCategoryActivity.this);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ForumCategory getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupCategoryViewHolder groupCategoryViewHolder; 
			
			if(convertView == null){
				groupCategoryViewHolder = new GroupCategoryViewHolder();
				
				// Done once per new row; the holder and the shared grid listener stay attached
				// when the row is recycled.
				convertView = layoutInflater.inflate(R.layout.item_forum_category_cell, null);
				groupCategoryViewHolder.groupCategoryName = (TextView) convertView.findViewById(R.id.tv_forum_category_name);
				groupCategoryViewHolder.gridView = (GridView) convertView.findViewById(R.id.gv_forum_lsit);
				groupCategoryViewHolder.gridView.setOnItemClickListener(OnGridViewItemClickListener);
				
				convertView.setTag(groupCategoryViewHolder);
			} else {
				groupCategoryViewHolder = (GroupCategoryViewHolder) convertView.getTag();
			}
			
			
			ForumCategory forumCategory = (ForumCategory) getItem(position);
			if(forumCategory != null){
				// A null fc_title is shown as an empty string.
				String title = ""; 
				if(forumCategory.getFc_title() == null){
					title = "";
				}else {
					title = forumCategory.getFc_title();
				}
				groupCategoryViewHolder.groupCategoryName.setText(title);
				
				List<Group> groups = forumCategory.getFc_groups();
				String fc_id = forumCategory.getFc_id();
				String fc_titleString = forumCategory.getFc_title();
				
				// A fresh cell adapter is made on every bind because a recycled row may now show
				// another category; it also carries fc_id and fc_title for the more cell's click.
				GroupCategoryCellAdapter groupCategoryCellAdapter = new GroupCategoryCellAdapter(groups, fc_id, fc_titleString);
				groupCategoryViewHolder.gridView.setAdapter(groupCategoryCellAdapter);
				
			}
			
			return convertView;
		}
		private class GroupCategoryViewHolder{
			TextView groupCategoryName;
			GridView gridView;
			
		}
		
	}
	
	
	/**
	 * Grid adapter for one category. The last position is drawn as a more tile instead of its
	 * group. With four groups, positions 0 to 2 show groups, position 3 shows the tile, and
	 * getItem(3) returns null.
	 */
	private class GroupCategoryCellAdapter extends 	ArrayAdapter<Group>{
		/**
		 * Written by getCount and read by getItem and getView, so those methods depend on getCount
		 * having run first for the current list.
		 */
		private boolean isEmpty;
	 	private LayoutInflater layoutInflater;
		private List<Group> list;
		private String fc_id;
		private String fc_title;

		
		public GroupCategoryCellAdapter(List<Group> list, String fc_id, String fc_title) {
			super(GroupCategoryActivity.this, 0, list);
			layoutInflater = LayoutInflater.from(GroupCategoryActivity.this);
			this.list = list;
			this.fc_id = fc_id;
			this.fc_title = fc_title;
		}
		
		
		
		public String getFc_id() {
			return fc_id;
		}

		public String getFc_title() {
			return fc_title;
		}



		@Override
		public int getCount() {
			if(list.isEmpty()){
				isEmpty = true;
			}else{
				isEmpty = false;
			}
			return list.size();
		}

		@Override
		public Group getItem(int position) {
			if(isEmpty){
				return list.get(position);
			}else{
				// the last cell is the "more" entry and has no group
				if(position == (list.size()-1)){
					return null;
				}else{
					return list.get(position);
				}
				
			}
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if(isEmpty || position != (list.size()-1)){
				final GroupCategoryCellViewHolder groupCategoryCellViewHolder;
				// A recycled view may be the untagged more tile; a null tag forces a new cell
				// layout instead of a cast of a missing holder.
				if(convertView == null || convertView.getTag() == null){
					groupCategoryCellViewHolder = new GroupCategoryCellViewHolder();
					convertView = layoutInflater.inflate(R.layout.item_forum_category_gridview_cell, null);
					groupCategoryCellViewHolder.groupImg = (ImageView) convertView.findViewById(R.id.iv_forum_img);
					groupCategoryCellViewHolder.groupName = (TextView) convertView.findViewById(R.id.tv_forum_name);
					convertView.setTag(groupCategoryCellViewHolder);
					
				}else{
					groupCategoryCellViewHolder = (GroupCategoryCellViewHolder) convertView.getTag();
				}
				Group forum = (Group) getItem(position);
				if(forum != null){
					String urlStr = "";
					String title = "";
					if(forum.getF_pic() == null){
						urlStr = "";
					}else {
						urlStr = forum.getF_pic();
					}
					
					if(forum.getF_title() == null){
						title = "";
					}else {
						title = forum.getF_title();
					}
					
					//图片缓存
					imageLoaderOption(R.drawable.tem_imges_default, -1);
					// Uses the options set by the imageLoaderOption call just above; a null
					// picture URL has already become an empty string.
					imageLoader.displayImage(urlStr, groupCategoryCellViewHolder.groupImg, options);
					groupCategoryCellViewHolder.groupName.setText(title);
				}
				
				view = convertView;
			}else{
				// The more tile is inflated fresh every time and is never reused from convertView.
				view = layoutInflater.inflate(R.layout.inflate_group_category_more, null);

				// Forces a square of 80 dp, converted to pixels by AppUtil.dip2px, as the tile's
				// grid layout size.
				int wh = AppUtil.dip2px(GroupCategoryActivity.this, 80);
		        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(wh,wh);
		        view.setLayoutParams(lp);
			}
			
			return view;
		}
		
		class GroupCategoryCellViewHolder{
			ImageView groupImg;
			TextView groupName;
		}
		
	}
	
}
