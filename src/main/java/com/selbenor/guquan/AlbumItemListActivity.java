/*
 * Shows the items of one album as a paged list with pull-to-refresh and load-more on scroll, and
 * lets the owner add items and select, delete or move several items at once. Pages are fetched
 * through NetUtil, and the replies come back to receiveSuccess or receiveFail, which route them by
 * the request tag. The fields page, isLoading and totalCount decide when another page may be
 * requested. Items selected in edit mode are kept in selectids, keyed by their position in
 * itemList. The adapter reads that map and currentEditType whenever it draws a row.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.AlbumWithItem;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//专辑藏品列表

public class AlbumItemListActivity extends BaseActivity implements NetReceiveDelegate{
	
	/**
	 * Drives setState and the adapter: the Edit states show per-row select buttons, and Edit_Done
	 * hides them.
	 */
	private enum EditType{
		Edit_Done,				//默认状态
		Edit,					//编辑状态
		Edit_Select_All,	//全选状态
	}
	private String ia_id;				//专辑id  
	private AlbumWithItem albumWithItem;		//专辑详情
	private List<Item> itemList;			//藏品列表
	private String u_id;				//用户id 
	private boolean isShowProgressBar;			//是否显示进度条
	public static final int TO_ADDITEM = 0x01;			//跳转到创建藏品界面 
	
	private boolean isLoading = false;		//是否正在加载数据
	/**
	 * Parsed from the server's totalCount and compared with page * pageNum to decide whether the
	 * scroll listener may ask for another page.
	 */
	private int totalCount = 0;     //总共数量
    private int page = 1;   //页数
    /**
     * Not sent to the server; used only in the load-more test of the scroll listener.
     */
    private int pageNum = 20;   //每页数量
	
    private EditType currentEditType;	//当前页面对应的状态
	private Button btnBack;						//返回按钮 
	private Button btnEditButton;				//编辑 按钮
	private Button cancelButton;				//取消 按钮
	private LinearLayout bottomHandle;		//底部批量处理视图
	private Map<Integer, String> selectids;			//选中的id集合,key:item在Adapter中的位置  ,value:id
	private PullToRefreshListView pullToRefreshListView;		//列表控件
	private AlbumItemListAdapter albumItemListAdapter;			//列表Adapter
	private AlertDialog dlg;										//编辑专辑对话框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_item_list);
		
		// initData must run first, because initView reads u_id and attaches the adapter that
		// initData creates, and getData needs ia_id.
		initData();
		initView();
		getData();
	}

	/**
	 * 初始化数据 
	 */
	private void initData() {
		Intent intent=getIntent();
		// Without extras, ia_id, u_id and albumWithItem stay null and no progress dialog is shown.
		if(intent.getExtras()!=null){
			isShowProgressBar=intent.getExtras().getBoolean("isShowProgressBar", false);
			ia_id=intent.getExtras().getString("ia_id");
			u_id=intent.getExtras().getString("u_id");
			albumWithItem = (AlbumWithItem) (intent.getExtras().getSerializable("album"));
			
			//显示提示框
			if(isShowProgressBar){
				showPrgressDialog(this, "正在加载,请稍候");
			}
		}
		selectids = new HashMap<Integer, String>();
		itemList=new ArrayList<Item>();
		// The adapter wraps the same itemList instance, so later clear, addAll and remove calls on
		// itemList appear once notifyDataSetChanged is called.
		albumItemListAdapter=new AlbumItemListAdapter(itemList);
	}
	
	/**
	 * 初始化视图 
	 */
	private void initView(){
		initTitleHeight();
		imageLoaderOption(R.drawable.tem_imges_default, 2);
		
		btnBack=(Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
		
		Button addAlbum=(Button) findViewById(R.id.btn_edit);
		addAlbum.setOnClickListener(onClickListener);
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_album_item_list);		//下拉刷新控件
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {	//刷新监听器 
			@Override
			public void onRefresh() {
				if (!isLoading) {
					// The page is reset only when no request is in flight; if one is, getData
					// below drops this call anyway.
					page = 1;	//刷新页数设为1
				}
				// Pulling to refresh always leaves edit mode, hiding the select buttons and the
				// bottom bar.
				currentEditType = EditType.Edit_Done;
				setState();
				getData();
			}
		});
		ListView listView=pullToRefreshListView.getRefreshableView();

		btnEditButton=(Button) findViewById(R.id.btn_edit);
		btnEditButton.setOnClickListener(onClickListener);
		
		// A null u_id is treated as the signed-in user's own album, which gets an add-item header;
		// for other users' albums the edit button is hidden.
		if(u_id==null){  //如果是当前用户
			View addItemView=LayoutInflater.from(this).inflate(R.layout.inflate_album_item_header, null);
			Button addItemButton=(Button) addItemView.findViewById(R.id.btn_add_album_item_default);
			addItemButton.setOnClickListener(onClickListener);
			listView.addHeaderView(addItemView);
		}else { //不是当前用户
			btnEditButton.setVisibility(View.INVISIBLE);
		}
		
		// The header is added before setAdapter, which older ListView versions require.
		listView.setAdapter(albumItemListAdapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
		
		bottomHandle=(LinearLayout)findViewById(R.id.rl_bottom_handle_area);
		Button deleteButton=(Button) findViewById(R.id.btn_delete_batch);
		deleteButton.setOnClickListener(onClickListener);
		
		Button moveButton=(Button) findViewById(R.id.btn_move_batch);
		moveButton.setOnClickListener(onClickListener);
		
		cancelButton=(Button) findViewById(R.id.btn_cancel_edit);
		cancelButton.setOnClickListener(onClickListener);
	}

	/**
	 * 获取藏品列表数据
	 */
	private void getData(){
		// isLoading drops repeat calls until parseData or receiveFail has handled the response.
		if(!isLoading){
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Album_Item_List);
			Map<String, String> map=new HashMap<String, String>();
			map.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			map.put("p", page+"");
			map.put("ia_id", ia_id);
			// u_id is sent only when viewing another user's album.
			if(u_id!=null){
				map.put("u_id", u_id);
			}
			netUtil.albumItemList(map);
		}
	}
	
	
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate,
			String strResponse) {
		NetUtil netUtil = (NetUtil) delegate;
		// One delegate serves both the list request and the delete request, so the tag set on each
		// NetUtil decides which handler runs.
		if(netUtil.getTag() == Net_Tag.Tag_Album_Item_List){
		parseData(strResponse);
		}else if (netUtil.getTag() == Net_Tag.Tag_Delete_Item) {
			// A successful delete removes the rows locally instead of reloading the list.
			deleteCompelete();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		if(isShowProgressBar){
			dismissDialog();
		}
		// This rolls back the increment made by the scroll listener. For example, if loading page
		// 3 fails, page returns to 2, so the next scroll asks for page 3 again.
		if(((NetUtil) delegate).getTag() == Net_Tag.Tag_Album_Item_List && page > 1){
			page--;
		}
		pullToRefreshListView.onRefreshComplete();
		// Clearing the flag lets the next refresh or scroll send a new request.
		isLoading = false;
	}

	/**
	 * 解析列表数据
	 */
	private void parseData(String strResponse){
		try {
			JSONObject jsonObject = new JSONObject(strResponse);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Only status 1 is treated as success; any other status shows the server's info text
			// as a toast.
			if (status == 1) {
				String total = jsonObject.getJSONObject("data").getString("totalCount");   //获取总数
				totalCount = Integer.parseInt(total);
				String items = jsonObject.getJSONObject("data").getString("items");	//获取藏品列表
				// The TypeToken gives Gson the generic type List<Item>, so each element is built
				// as an Item.
				Type type =  new TypeToken<List<Item>>(){}.getType();
				ArrayList<Item> list = (ArrayList<Item>) JsonUtil.json2Any(items, type);
				// Page 1 replaces the list, as on a refresh or after adding or moving items; later
				// pages are appended.
				if (page == 1) {  //如果是第一页,则清除之前的旧数据
					itemList.clear();
				}
				if (list != null) {
					itemList.addAll(list);
				}
				isLoading = false;
				if(isShowProgressBar){
					dismissDialog();
				}
				// The dialog is also dismissed when u_id is set, even if isShowProgressBar was
				// false.
				if(u_id!=null){
					dismissDialog();
				}
				pullToRefreshListView.onRefreshComplete();
				albumItemListAdapter.notifyDataSetChanged();
			}
			else {
				isLoading = false;
				if(isShowProgressBar || u_id!=null){
					dismissDialog();
				}
				pullToRefreshListView.onRefreshComplete();
				showToast(info);
			}
		} catch (JSONException e) {
			isLoading = false;
			if(isShowProgressBar || u_id!=null){
				dismissDialog();
			}
			pullToRefreshListView.onRefreshComplete();
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 删除后完成的操作
	 */
	private void deleteCompelete(){
		// The keys of selectids are the positions in itemList of the rows that were deleted.
		Iterator iterator = selectids.keySet().iterator();
		List<Integer> positionList = new ArrayList<Integer>();
		while (iterator.hasNext()) {
			positionList.add((Integer) iterator.next());
		}
		
		//按位置从大到小删除,避免位置错乱
		Collections.sort(positionList, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return rhs - lhs;
			}
		});
		
		for (int i = 0; i < positionList.size(); i++) {
			
			// The cast to int selects List.remove(int index), not remove(Object).
			itemList.remove((int)(positionList.get(i)));
		}
		// The stored positions no longer match the shortened list, so the selection is dropped.
		selectids.clear();
		albumItemListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 显示编辑专辑对话框
	 */
	private void showDialog(){
		// The custom layout is set on the dialog's window after show(). Its three buttons share
		// onClickListener, which closes the dialog through hideDialog.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.inflate_album_edit_alert_dialog);
		
		Button editAlbumButton=(Button) window.findViewById(R.id.btn_edit_alnum);
		Button editItemBatchButton=(Button) window.findViewById(R.id.btn_edit_batch);
		Button editCancel=(Button) window.findViewById(R.id.btn_cancel);
		
		editAlbumButton.setOnClickListener(onClickListener);
		editItemBatchButton.setOnClickListener(onClickListener);
		editCancel.setOnClickListener(onClickListener);
	}
	
	/**
	 * 隐藏编辑专辑对话框
	 */
	private void hideDialog(){
		// Relies on dlg having been created by showDialog; only the dialog's own buttons call
		// this.
		dlg.dismiss();
	}
	
	/**
	 * Handles the title bar, the bottom batch bar, the dialog buttons and the header's add button,
	 * and tells them apart by view id.
	 */
	private OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_edit:  //编辑/全选按钮
				Button btn=(Button) v;
				// The same button reads "编辑" outside edit mode and "全选" inside it (see setState),
				// so its text picks between opening the edit dialog and selecting every row.
				if(btn.getText().equals("编辑")){
					showDialog();
				}else{
					selectids.clear();
					// Select-all stores every index from 0 to size-1 with its item id, replacing
					// any earlier selection.
					for (int i = 0; i < itemList.size(); i++) {
						selectids.put(i, itemList.get(i).getI_id());
					}
					currentEditType = EditType.Edit_Select_All;
					setState(); 
				}
				break;
			
			case R.id.btn_cancel_edit:
				currentEditType = EditType.Edit_Done;
				setState();
				break;
				
			case R.id.btn_move_batch:	//批量移动
				
				Intent toMoveIntent = new Intent(AlbumItemListActivity.this,MyOwnerItemAlbumActivity.class);
				// The map is serialised with positions as keys and item ids as values; the
				// receiver gets both, or "" when nothing is selected.
				String json_i_move_ids = selectids.isEmpty() ? "" : JsonUtil.toJson(selectids);
				toMoveIntent.putExtra("i_ids", json_i_move_ids);
				// Request code 104 is handled in onActivityResult, which reloads from page 1 and
				// leaves edit mode.
				startActivityForResult(toMoveIntent, 104);
			
				break;
				
			case R.id.btn_delete_batch:	//批量删除
			
				// The whole position-to-id map is sent as JSON; deleteCompelete runs when the
				// request succeeds.
				String json_i_ids = JsonUtil.toJson(selectids);
				NetUtil netUtil = new NetUtil(AlbumItemListActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Delete_Item);
				netUtil.setDelegate(AlbumItemListActivity.this);
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("i_ids", URLEncoder.encode(json_i_ids));
				paramMap.put("gqsession", URLEncoder.encode(UserUtil.getMySession(AlbumItemListActivity.this)));
				netUtil.deleteItem(paramMap);
				break;
				
			case R.id.btn_cancel:
				hideDialog();
				break;

			case R.id.btn_edit_alnum:  //修改专辑
				hideDialog();
				// The button text is reset so that its next tap opens the dialog again.
				btnEditButton.setText("编辑");
				Intent toEditAlbum = new Intent(AlbumItemListActivity.this,EditItemAlbumActivity.class);
				toEditAlbum.putExtra("album", albumWithItem);
				// Request code 101 returns the edited album, which replaces albumWithItem.
				startActivityForResult(toEditAlbum, 101);
				break;
				
			case R.id.btn_edit_batch:	//批量编辑
				hideDialog();
				currentEditType = EditType.Edit;
				// Entering Edit through setState also clears any earlier selection.
				setState();
				break;
				
			case R.id.btn_add_album_item_default://创建藏品
				Intent intent=new Intent(AlbumItemListActivity.this,AddItemActivity.class);
				intent.putExtra("ia_id", ia_id);
				// On RESULT_OK, onActivityResult reloads the first page so the new item appears.
				AlbumItemListActivity.this.startActivityForResult(intent, TO_ADDITEM);
				break;
			}
		}
	};
	
	private OnScrollListener onScrollListener= new OnScrollListener() {
		// Holds the last state reported by onScrollStateChanged, so that onScroll loads more only
		// while the user is scrolling or flinging.
		private int scrollState;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads the next page when the last visible row is within two of the end and the
			// server reports more items. For example, with totalCount 45 and page 2, 45 > 40
			// fetches page 3; at page 3, 45 > 60 fails and loading stops.
			if((scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
					&& !isLoading && firstVisibleItem + visibleItemCount > totalItemCount - 2 && totalCount > (page * pageNum)){
				page++;
				getData();
			}
		}
	};
	
	private OnItemClickListener onItemClickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Item item=(Item) parent.getAdapter().getItem(position);
			// The placeholder row shown for an empty list returns null from getItem, so taps on it
			// open nothing.
			if(item!=null){
				Intent intent=new Intent(AlbumItemListActivity.this, ItemDetailActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
			}
		}
	};

	/**
	 * Draws one row per item in itemList, or a single placeholder row when another user's album is
	 * empty.
	 */
	private class AlbumItemListAdapter extends ArrayAdapter<Item>{
		private LayoutInflater layoutInflater;
		private List<Item> list;
		
		public AlbumItemListAdapter(List<Item> list) { 
			// The resource id 0 is never used, because getView inflates its own layouts.
			super(AlbumItemListActivity.this, 0, list);
			this.list=list;
			this.layoutInflater=LayoutInflater.from(AlbumItemListActivity.this);
		}

		@Override
		public int getCount() {
			// When the list is empty, another user's album (u_id set) gets one placeholder row,
			// while the owner's album gets none, since its header already offers adding. Otherwise
			// the count is the list size.
			return list.isEmpty()?(u_id!=null?1:0):list.size();
		}

		@Override
		public Item getItem(int position) {
			// Returns null for the placeholder position, because there is no backing item.
			return list.isEmpty()?null:list.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Matches the single placeholder row counted by getCount.
			if(u_id!=null&&list.isEmpty()){
				convertView=layoutInflater.inflate(R.layout.item_album_no_item, null);
			}else{
				if(list.isEmpty()){
					currentEditType = EditType.Edit_Done;
					setState();
				}
				// A new row is inflated on every call; convertView is not reused.
				convertView=layoutInflater.inflate(R.layout.item_album_item_list_cell,null);
				ImageView itemImageView=(ImageView) convertView.findViewById(R.id.iv_item_img);
				TextView addTimeTextView=(TextView) convertView.findViewById(R.id.tv_add_time);
				TextView itemNameTextView=(TextView) convertView.findViewById(R.id.tv_item_name);
				TextView itemDescTextView=(TextView) convertView.findViewById(R.id.tv_item_desc);
				Button selectButton=(Button) convertView.findViewById(R.id.btn_item_select);
				
				final Item item = getItem(position);
				if(item!=null){
					final String i_id = item.getI_id();
					// Null thumbnail, title and description are replaced with "" before display.
					final String imgUrl=item.getI_thumb()==null?"":item.getI_thumb();
					final String timeString=item.getI_create_time();
					final String nameString=item.getI_title()==null?"":item.getI_title();
					final String desc=item.getI_desc()==null?"":item.getI_desc();
					imageLoader.displayImage(imgUrl, itemImageView, options);
					// i_create_time is read as seconds since the epoch and multiplied by 1000 for
					// Date. For example, "86400" becomes 86400000 ms, shown as 1970-01-02 in UTC.
					long time=Long.valueOf(timeString)*1000;
					String dateStr=new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
					addTimeTextView.setText(dateStr);
					itemNameTextView.setText(nameString);
					final String deschtm=desc;
					Drawable drawable= getResources().getDrawable(R.drawable.album_book);  
					// The icon is drawn as a square whose sides equal the drawable's minimum
					// height.
					drawable.setBounds(0, 0, drawable.getMinimumHeight(), drawable.getMinimumHeight());  
				    itemDescTextView.setCompoundDrawables(drawable, null, null, null); 
					itemDescTextView.setText(deschtm);
					
					selectButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
								// Tapping the button toggles this position in selectids, and the
								// redraw then updates the button's selected state.
								if (selectids.containsKey(position)) {
									selectids.remove(position);
								} else {
									selectids.put(position, i_id);
								}
							albumItemListAdapter.notifyDataSetChanged();
						} 
					});
					
					// Select buttons appear in both edit states, and each one's selected state
					// mirrors whether its position is in selectids.
					if (currentEditType == EditType.Edit || currentEditType == EditType.Edit_Select_All) {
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
				
			}
			
			return convertView;
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(requestCode==TO_ADDITEM){
			if(resultCode==RESULT_OK){
				page=1;
				getData();
			}
		}else if (requestCode == 104) {
			if (resultCode == RESULT_OK) {
				page=1;
				// After a successful move, the page reloads from the start and leaves edit mode,
				// since the moved items may no longer belong to this album.
				currentEditType = EditType.Edit_Done;
				setState();
				getData();
			}
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			albumWithItem = (AlbumWithItem) data.getSerializableExtra("album");
		}
	}
	
	/**
	 * 设置状态
	 */
	private void setState(){
		// Entering Edit clears the selection, and Edit_Done restores the back button.
		// Edit_Select_All changes no views here and keeps the map filled by the click handler.
		if(currentEditType == EditType.Edit){
			cancelButton.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
			bottomHandle.setVisibility(View.VISIBLE);
			btnEditButton.setText("全选");
			selectids.clear();
		}
		else if(currentEditType == EditType.Edit_Done){
			btnBack.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			bottomHandle.setVisibility(View.GONE);
			btnEditButton.setText("编辑");
		}
		// Redraws the rows so that the select buttons follow the new state.
		albumItemListAdapter.notifyDataSetChanged();
	}
	
}
