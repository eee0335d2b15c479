/*
 * Shows the users matching a search keyword passed in the launching intent and lets the user
 * follow, unfollow, chat with or open each result. They are loaded from the server into a
 * pull-to-refresh list. onCreate reads the keyword, builds the list and adapter, then issues the
 * first search. Every network reply comes back through receiveSuccess, which dispatches on the
 * NetUtil tag to the search, follow or unfollow parser. The list field is shared with
 * MyFriendsAdapter, so parsers change it in place and then call notifyDataSetChanged. Follow and
 * unfollow replies find their row through clickPosition, which is recorded when the button is
 * tapped.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.User;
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

/**
 * 好友搜索
 */
public class FriendSearchResultActivity extends BaseActivity implements NetReceiveDelegate {

	/**
	 * Keyword from the "search" extra; it stays null if the intent has no extras, and it is sent
	 * as "kw" on every search request.
	 */
	private String search;
	/**
	 * The same instance is handed to the adapter in initData and is only cleared and refilled,
	 * never replaced, so the adapter always sees current rows.
	 */
	private List<User> list;
	
	private MyFriendsAdapter myFriendsAdapter;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * totalCount is the server's match count, page is the 1-based page last requested, and pageNum
	 * is the page size used to decide whether more rows remain.
	 */
	private int totalCount =0,page=1,pageNum=20;
	/**
	 * Set when a scroll triggers the next page and cleared when a search reply or failure arrives,
	 * so a fling starts at most one load at a time.
	 */
	private boolean isLoading=false;
	/**
	 * Index of the row whose follow button was tapped last; the follow and unfollow parsers update
	 * that entry when their reply arrives.
	 */
	private int clickPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_search_result);
		// initData must run before initView, because initView attaches myFriendsAdapter and puts
		// the keyword in the title.
		initData();
		initView();
		showPrgressDialog(this,"正在加载");
		getData();
	}
	
	private void initData() {
		imageLoaderOption(R.drawable.mine_user_avatar_default,-1);

		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			search=bundle.getString("search");
		}
		list=new ArrayList<User>();
		myFriendsAdapter=new MyFriendsAdapter(list);
	}
	
	
	private void initView() {
		Button btnBackButton=(Button) findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(onClickListener);
		
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.lv_friends_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A pull-down starts again from the first page, so parseUserData clears the list
				// before adding the reply instead of appending duplicates.
				page=1;
				getData();
			}
		});
		ListView listView=pullToRefreshListView.getRefreshableView();
		listView.setOnScrollListener(onScrollListener);
		listView.setAdapter(myFriendsAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		
		
		TextView titleTextView=(TextView) findViewById(R.id.tv_title_name);
		titleTextView.setText("搜索"+search);
	}

	
	/**
	 * 请求搜索用户数据
	 */
	private void getData() {
		// Each request gets its own NetUtil, carrying the tag that receiveSuccess reads to pick
		// the parser.
		NetUtil netUtil=new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Search_User);
		Map<String, String> params=new HashMap<String, String>();
		// The session is URL-encoded before it goes into the parameters, while the keyword is
		// passed as entered.
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("kw", search);
		
		netUtil.searchUser(params);
	}
	
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate,
			String responseBody) {
		NetUtil netUtil=(NetUtil) netReceiveDelegate;
		// The tag set before the request decides the parser; a reply with any other tag is
		// ignored.
		if(netUtil.getTag()==NetUtil.Net_Tag.Tag_Search_User){
			parseUserData(responseBody);
		}else if(netUtil.getTag()==NetUtil.Net_Tag.Tag_Add_Attention){
			parseAddAttention(responseBody);
		}else if(netUtil.getTag()==NetUtil.Net_Tag.Tag_Cancel_Attention){
			parseCancelAttention(responseBody);
		}
		
	}

	@Override
	public void receiveFail(NetReceiveDelegate netReceiveDelegate, String error) {
		// Only the dialog and the loading flag are reset; rows already shown stay, and page keeps
		// any value the scroll listener advanced it to.
		dismissDialog();
		isLoading=false;
	}
	
	/**
	 * 解析用户列表数据
	 */
	private void parseUserData(String responseBody){
		try {
			JSONObject jsonObject=new JSONObject(responseBody);
			int status=jsonObject.getInt("status");
			String info=jsonObject.getString("info");
			
			if(status==1){
				// The total arrives as a string inside "data" and is parsed to an int; the scroll
				// listener compares it with page*pageNum to decide whether to load more.
				String totalCountString=jsonObject.getJSONObject("data").getString("totalCount");
				totalCount=Integer.parseInt(totalCountString);
				String userString=jsonObject.getJSONObject("data").getString("searchusers");
				Type listType=new TypeToken<List<User>>(){}.getType();
				List<User> userList=(List<User>) JsonUtil.json2Any(userString, listType);
				// Page 1 replaces the rows and later pages append; for example, a refresh with 30
				// rows shown leaves only the new first page.
				if(page==1){
					list.clear();
				}
				if(userList!=null){
					list.addAll(userList);
				}
			}else{
				showToast(info);
			}
			// Runs for both success and error status, so the dialog, refresh indicator and loading
			// flag are reset either way.
			dismissDialog();
			myFriendsAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
			isLoading=false;;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据好友关系设置关注按钮样式
	 */
	private void setAttentionButton(User user, Button attentionButton) {
		// "0" shows the add icon, "1" shows the following icon with text "已关注", and "2" shows the
		// mutual icon with "互相关注"; padding differs per icon.
		String u_relation=user.getU_relation();
		if(u_relation.equals("0")){
			attentionButton.setPadding(30, 0, 0, 0);
			Drawable drawable=getResources().getDrawable(R.drawable.mine_friend_add_icon);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			attentionButton.setCompoundDrawables(drawable, null, null, null);
			attentionButton.setTextColor(getResources().getColor(R.color.color_to_attention));
		}else if(u_relation.equals("1")){
			attentionButton.setPadding(16, 0, 0, 0);
			Drawable drawable=getResources().getDrawable(R.drawable.friend_attention_other);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			attentionButton.setCompoundDrawables(drawable, null, null, null);
			attentionButton.setTextColor(getResources().getColor(R.color.color_has_already_attention));
			attentionButton.setText("已关注");
		}else if(u_relation.equals("2")){
			attentionButton.setPadding(14, 0, 0, 0);
			Drawable drawable=getResources().getDrawable(R.drawable.friend_attention_each_other);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			attentionButton.setCompoundDrawables(drawable, null, null, null);
			attentionButton.setTextColor(getResources().getColor(R.color.color_has_already_attention));
			attentionButton.setText("互相关注");
		}else{
			attentionButton.setPadding(30, 0, 0, 0);
			Drawable drawable=getResources().getDrawable(R.drawable.mine_friend_add_icon);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			attentionButton.setCompoundDrawables(drawable, null, null, null);
			attentionButton.setTextColor(getResources().getColor(R.color.color_to_attention));
		}
	}
	
	private void  setOnclickListener(final User user, Button attentionButton, final int position){
		// The relation is captured when the row is bound, but each notifyDataSetChanged rebuilds
		// the rows and calls this again, so the listener follows the updated value.
		final String u_relation=user.getU_relation();
		final NetUtil netUtil=new NetUtil(this);
		netUtil.setDelegate(this);
		final Map<String, String> params=new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("to_u_id", user.getU_id());
		attentionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickPosition = position;
				// "0" sends a follow request, and "1" or "2" send an unfollow; for any other value
				// the tap only records clickPosition.
				if(u_relation.equals("0")){			//去关注
					netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Attention);
					netUtil.addAttention(params);
				}else if(u_relation.equals("1")||u_relation.equals("2")){			//已关注
					netUtil.setTag(NetUtil.Net_Tag.Tag_Cancel_Attention);
					netUtil.cancelAttention(params);
				}
			}
		});
	}
	
	/**
	 * 解析取消关注
	 */
	private void parseCancelAttention(String resposeBody){
		try {
			JSONObject jsonObject=new JSONObject(resposeBody);
			int status=jsonObject.getInt("status");
			String info=jsonObject.getString("info");
			if(status==1){
				 String u_relation=jsonObject.getJSONObject("data").getString("u_relation");
				 // The server's returned relation replaces the row's value and the redraw restyles
				 // its button through setAttentionButton.
				 list.get(clickPosition).setU_relation(u_relation);
				 myFriendsAdapter.notifyDataSetChanged();
			}else{
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关注解析服务器返回来的数据，进行好友关系的判断
	 */
	private void parseAddAttention(String responseBody) {
		try {
			JSONObject jsonObject=new JSONObject(responseBody);
			int status=jsonObject.getInt("status");
			String info=jsonObject.getString("info");
			
			if(status==1){
				String u_relation=jsonObject.getJSONObject("data").getString("u_relation");
				list.get(clickPosition).setU_relation(u_relation);
				myFriendsAdapter.notifyDataSetChanged();
			}else{
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 设置滚动事件
	 */
	private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		
		// Kept from the last state change, because onScroll does not receive the scroll state
		// itself.
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState=scrollState;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only touch scrolls and flings load more, so scroll callbacks caused by layout or
			// data changes do not trigger a request.
			if((scrollState==SCROLL_STATE_FLING||scrollState==SCROLL_STATE_TOUCH_SCROLL)&&(!isLoading)){
				// Example: with 20 items, 12 first visible and 7 visible, 19 > 18; if totalCount
				// is 45 > 1*20, page becomes 2 and the next page is requested.
				if((firstVisibleItem+visibleItemCount)>(totalItemCount-2)
						&&totalCount>page*pageNum){
					page++;
					isLoading=true;
					getData();
				}
			}
		}
	};
	
	/**
	 * 监听返回和聊天按钮的点击
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			
		// The chat button's tag holds the row's User, set in getView, which is passed to
		// ChatActivity.
		case R.id.btn_chat:
			User user=(User) v.getTag();
			Intent intent=new Intent(FriendSearchResultActivity.this, ChatActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
			break;
		}
			
		}
	};
	
	
	/**
	 * 适配器
	 */
	private class MyFriendsAdapter extends ArrayAdapter<User> {
		private List<User> list;
		private LayoutInflater layoutInflater;
		private boolean isEmpty;
		
		public MyFriendsAdapter(List<User> list) {
			super(FriendSearchResultActivity.this, 0, list);
			this.list=list;
			layoutInflater=LayoutInflater.from(FriendSearchResultActivity.this);
		}
		
		@Override
		public int getCount() {
			// An empty list still reports one row so a "no results" placeholder is shown; isEmpty
			// is set here and read by getItem and getView.
			int count=1;
			if(list.size()==0){
				isEmpty=true;
				count=1;
			}else{
				isEmpty=false;
				count=list.size();
			}
			return count;
		}
		
		@Override
		public User getItem(int position) {
			return isEmpty?null:list.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(isEmpty){
				view=layoutInflater.inflate(R.layout.inflate_mine_friend_list_empty, null);
				TextView textView=(TextView) view.findViewById(R.id.tv_mine_friend_empty_tip);
				textView.setText("搜索无结果");
			}else{
			// A new row is inflated on each call instead of reusing convertView, so every bind
			// gets fresh views and listeners.
			view=layoutInflater.inflate(R.layout.item_mine_friend_cell,null);
			ImageView ivAvatar=(ImageView) view.findViewById(R.id.iv_user_avatar);
			TextView tvUsername=(TextView) view.findViewById(R.id.tv_friend_name);
			tvUsername.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			ImageView ivGender=(ImageView) view.findViewById(R.id.iv_friend_gender);
		    // This button has id btn_chat; its tag carries the User so the shared onClickListener
		    // can open the chat.
		    final Button attentionButton=(Button) view.findViewById(R.id.btn_chat);
		    attentionButton.setOnClickListener(onClickListener);
		    attentionButton.setTag(getItem(position));
		    Button addAttentionButton=(Button) view.findViewById(R.id.btn_attention);
		    // The shared listener set here is replaced by setOnclickListener below, so taps on
		    // this button go to the follow or unfollow request.
		    addAttentionButton.setOnClickListener(onClickListener);
			
		    final User user=getItem(position);
		    ivAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(FriendSearchResultActivity.this, OtherUserHomePageActivity.class);
					intent.putExtra("u_id", user.getU_id());
					startActivity(intent);
				}
			});
		    setAttentionButton(user, addAttentionButton);
		    setOnclickListener(user, addAttentionButton,position);
			if(user!=null){
			String avatar=user.getU_avatar();
			String nickname=user.getU_nickname();
			String gender="";
			// An empty gender counts as "1" (male icon); any value other than "1" shows the female
			// icon.
			if("".equals(user.getU_gender())){
				gender="1";
			}else{
				gender=user.getU_gender();
			}
			
			imageLoader.displayImage(avatar, ivAvatar,options);
			tvUsername.setText(nickname);
			if(gender.equals("1")){
				ivGender.setImageResource(R.drawable.mine_friend_male);
			}else{
				ivGender.setImageResource(R.drawable.mine_friend_female);
			}
			
			}
			}
			return view;
		}
	}
	
	/**
	 * 点击列表项跳转到用户主页
	 */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
				long id) {
			// Reads through the list view's adapter, which returns null for the placeholder row.
			User user=(User) adapterView.getItemAtPosition(position);
			if(user!=null){
				Intent intent=new Intent(FriendSearchResultActivity.this, OtherUserHomePageActivity.class);
				intent.putExtra("u_id", user.getU_id());
				startActivity(intent);
			}
		}
	};

}
