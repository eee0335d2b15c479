/*
 * Shows the signed-in user's item albums as a paged pull-to-refresh list and, when the launching
 * intent carries item ids, moves those items into the album the user taps. onCreate reads the ids,
 * builds the adapter over the shared albumList, then asks for page 1; scrolling near the end asks
 * for further pages while totalCount exceeds the rows that page and pageSize cover. Both the list
 * request and the move request answer through receiveSuccess or receiveFail, which branch on the
 * NetUtil tag. The isLoading flag lets only one list request run at a time, and a successful move
 * returns RESULT_OK and closes the screen.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.AlbumWithItem;
import com.selbenor.guquan.util.JsonUtil;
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
 * 移动到藏品集列表
 */
public class MyOwnerItemAlbumActivity extends BaseActivity implements NetReceiveDelegate {
	private PullToRefreshListView pullToRefreshListView;
	private UserOwnerItemAlumAdapter userOwnerItemAlumAdapter ;
	/**
	 * The adapter holds this same list instance, so clearing or appending here and then calling
	 * notifyDataSetChanged is what updates the rows.
	 */
	private List<AlbumWithItem> albumList;
	private int page = 1; // 当前页
	/**
	 * Used only in the more-pages check in onScroll; it is never sent, so that check counts on
	 * each server page holding 40 rows.
	 */
	private int pageSize = 40; // 每页多少数据
	/**
	 * Set from each successful page response. For example, with 85 rows, page 1 covers 40 < 85 and
	 * page 2 loads, page 2 covers 80 < 85 and page 3 loads, and page 3 covers 120, which stops
	 * paging.
	 */
	private int totalCount = 0; // 查询数据总条数
	private boolean isLoading = false;
	/**
	 * Null or empty means there is nothing to move, and a tapped album then only shows an alert.
	 */
	private String i_ids; //藏品id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_owner_album_list);
		// initData must run before initView, because the adapter that initView attaches is created
		// in initData.
		initData();
		initView();
		showPrgressDialog(this, "正在加载");
		getData();
	}
	private void initData() 
	{
		Intent intent = getIntent();
		Bundle bundle =intent.getExtras();
		
		if (bundle != null) {
			i_ids = bundle.getString("i_ids");
		}
		
		albumList = new ArrayList<AlbumWithItem>();
		userOwnerItemAlumAdapter = new UserOwnerItemAlumAdapter(albumList);
		
	}
	
	public void initView() //加载的时候  
	{
		imageLoaderOption(R.drawable.tem_imges_default, -1);
		initTitleHeight();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_my_owner_album_list);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(userOwnerItemAlumAdapter);//使用Adapter适配 
		
		listView.setOnScrollListener(onScrollListener);//页面监听
		listView.setOnItemClickListener(onItemClickListener);//单元数据监听
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);//返回点击监听
	}
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// Starts at 0, the idle state, so onScroll calls made before the user touches the list
		// never trigger a load.
		private int scrollState;

		@Override //ListView滚动状态时间监听 
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override //滚动到接近底部时加载下一页
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == SCROLL_STATE_FLING) {
				// Fires when the last visible row reaches the final two rows. For example, with 40
				// rows, first 30 and 9 visible gives 39 > 38.
				if (isLoading == false
						&& (firstVisibleItem + visibleItemCount) > totalItemCount - 2
						&& totalCount > (page * pageSize)) {
					// The page is advanced before the request, and receiveFail steps it back if
					// the list request fails.
					page++;
					getData();
				}
			}
		}
	}; 
	private  AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, //包含view 适配器 
				View view, // 当前点击元素
				int position,// 点击元素索引
				long id)// 列表数据索引
		{
			Adapter adapter = parent.getAdapter();//获得该adapter 
			// Declared final so that the confirm callback below can read the tapped album.
			final AlbumWithItem albumWithItem = (AlbumWithItem)adapter.getItem(position);//获得该值
			
			if (i_ids != null && !i_ids.equals("")) {
				new AlertDialog.Builder(MyOwnerItemAlbumActivity.this)
				.setTitle("提示")
				.setMessage("确定将藏品移动到这个藏品集吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener (){
					public void onClick(DialogInterface dialog, int which) {
						NetUtil netUtil = new NetUtil(MyOwnerItemAlbumActivity.this);
						netUtil.setDelegate(MyOwnerItemAlbumActivity.this);
						netUtil.setTag(Net_Tag.Tag_Move_Item);
						
						Map<String, String> paraMap = new HashMap<String, String>();
						// Item ids and the session are URL-encoded, while the album id is sent as
						// it stands.
						paraMap.put("i_ids", URLEncoder.encode(i_ids));
						paraMap.put("ia_id", albumWithItem.getIa_id());
						paraMap.put("gqsession", URLEncoder.encode(UserUtil.getMySession(MyOwnerItemAlbumActivity.this)));
						
						netUtil.moveItemAlbum(paraMap);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener (){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}else {
				baseAlertDialog(MyOwnerItemAlbumActivity.this, "提示", "没有可移动的藏品");
			}
		}
		
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_back:
				finish();

				break;

			}
		}
	};
	private void getData() 
	{
		// Repeated calls while a list request is pending are ignored; the flag is cleared by
		// parseOwnerData or receiveFail.
		if (isLoading == false) 
		{
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(Net_Tag.Tag_My_Owner_Item_Album);
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("gqsession",URLEncoder.encode(UserUtil.getMySession(this)));
			// Only the session and page number are sent, and the server decides the page size.
			paraMap.put("p", page+"");
			netUtil.myOwnerItemAlbumList(paraMap);
		}
	}
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String data) {
		// Both requests use this activity as delegate, so the tag set before sending is the only
		// way to tell the replies apart.
		NetUtil netUtils = (NetUtil) delegate;
		if (netUtils.getTag() == Net_Tag.Tag_My_Owner_Item_Album) {
			parseOwnerData(data);
		} else if(netUtils.getTag() == Net_Tag.Tag_Move_Item){
			parseMoveData(data);
		}
	}
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String error) {
		dismissDialog();
		// Clearing the flag here lets the next scroll retry; a failed list page is stepped back
		// so the retry asks for the same page again.
		if (((NetUtil) delegate).getTag() == Net_Tag.Tag_My_Owner_Item_Album && page > 1) {
			page--;
		}
		isLoading = false;
	}
	
	
	
	// 我拥有的藏品集 解析
	private void parseOwnerData(String data) {
		try {
			// 转化JSONObject
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			
			if (status == 1) // 成功
			{
				// 获取Total Count String
				String totalCountString = jsonObject.getJSONObject("data")
						.getString("totalCount");
				String jsonString = jsonObject.getJSONObject("data").getString(
						"itemAlbums");
				totalCount = Integer.parseInt(totalCountString);
				Type type = new TypeToken<List<AlbumWithItem>>() {
				}.getType();
				List<AlbumWithItem> userOwnerAlbumTemps = (List<AlbumWithItem>) JsonUtil
						.json2Any(jsonString, type);

				// A page-1 reply replaces the rows, while later pages are appended after the rows
				// already shown.
				if (page == 1) {//分页
					albumList.clear();
				}
				if (userOwnerAlbumTemps != null) {
					albumList.addAll(userOwnerAlbumTemps);
				}
			} else // 失败
			{
				showToast(info);
			}

			// Runs whether the status was success or failure, so a failed status still ends
			// loading, the spinner and the pull-to-refresh state.
			isLoading = false;
			dismissDialog();
			pullToRefreshListView.onRefreshComplete();//刷新完成 
			userOwnerItemAlumAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseMoveData(String data){
		try {
			// 转化JSONObject
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			
			if (status == 1) // 成功
			{
				showToast(info);
				
				// Status 1 hands RESULT_OK back to the starting screen and closes this one; any
				// other status shows the server message and keeps the list open.
				Intent intent = new Intent(this, AlbumItemListActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			} else // 失败
			{
				showToast(info);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * The list reference passed to ArrayAdapter is kept as well, and getCount and getItem read it
	 * directly.
	 */
	private class UserOwnerItemAlumAdapter extends ArrayAdapter<AlbumWithItem> {

		private List<AlbumWithItem> list;
		private LayoutInflater layoutInflater;

		public UserOwnerItemAlumAdapter(List<AlbumWithItem> list) {
			super(MyOwnerItemAlbumActivity.this, 0, list);
			this.list = list;
			layoutInflater = LayoutInflater.from(MyOwnerItemAlbumActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AlbumWithItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row view is inflated only when none is recycled, and its child views are found
			// once and cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_my_owner_album_cell, null);
				viewHolder.coverImageView = (ImageView) convertView
						.findViewById(R.id.iv_album_img);

				viewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.tv_album_name);

				viewHolder.privacyTextView = (TextView) convertView
						.findViewById(R.id.tv_privacy);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AlbumWithItem albumWithItem = list.get(position);
			if (albumWithItem != null) {
				String coverImageViewUrl;
				// Missing fields fall back to an empty picture URL, an empty title and a count of
				// "0".
				if (albumWithItem.getIa_pic() == null) {
					coverImageViewUrl = "";
				} else {
					coverImageViewUrl = albumWithItem.getIa_pic();
				}

				String titleTextViewString;
				if (albumWithItem.getIa_title() == null) {
					titleTextViewString = "";
				} else {
					titleTextViewString = albumWithItem.getIa_title();
				}
				String countTextViewString;
				if (albumWithItem.getIa_item_count() == null) {
					countTextViewString = "0";
				} else {
					countTextViewString = albumWithItem.getIa_item_count();
				}
				String privacy = "";
				String privacyString = albumWithItem.getIa_privacy();
				// Privacy "0" and "1" map to the two public labels and any other value, including
				// a missing one, to hidden.
				if ("0".equals(privacyString)) {
					privacy = "对所有人公开";
				} else if("1".equals(privacyString)){
					privacy = "仅对好友公开";
				} else {
					privacy = "隐藏藏品秀";
				}

				imageLoader.displayImage(coverImageViewUrl,
						viewHolder.coverImageView, options);
				
				// The count goes in braces after the title. For example, title "Coins" with a null
				// count shows "Coins{0}".
				viewHolder.titleTextView.setText(titleTextViewString+"{"+countTextViewString+"}");
				viewHolder.privacyTextView.setText(privacy);
			}

			return convertView;
		}

		/**
		 * Caches the three child views of a row so that recycled rows skip findViewById.
		 */
		private class ViewHolder {

			ImageView coverImageView;

			TextView titleTextView;

			TextView privacyTextView;

		}
	}

}
