/*
 * Shows a paged list of albums, either the current user's or, when a "u_id" extra is given,
 * another user's, loaded page by page through NetUtil. getData sends the request, and
 * receiveSuccess/receiveFail finish it; parseData fills the shared albumWithItems list that the
 * adapter renders. The isLoading, page and totalCount fields are shared between pull-to-refresh,
 * the scroll listener and the network callbacks. Refresh reloads from page 1, and scrolling near
 * the bottom requests the next page. Tapping a row opens AlbumItemListActivity for that album.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.AlbumWithItem;
import com.selbenor.guquan.bean.Item;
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
 * 藏品集列表界面
 */
public class AlbumListActivity extends BaseActivity implements NetReceiveDelegate {

	/**
	 * Request code used by both add-album buttons when starting AddItemAlbumActivity for a result.
	 */
	public static final int ADD_ALBUM = 101;

	/**
	 * True while a request is in flight; getData ignores calls until a callback or parseData
	 * clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Total album count reported by the server; the scroll listener compares it with page *
	 * pageNum to decide whether more pages exist.
	 */
	private int totalCount = 0;
	private int page = 1;
	/**
	 * Page size assumed by the scroll check; it is not sent with the request.
	 */
	private int pageNum = 20;

	private List<AlbumWithItem> albumWithItems;

	private AlbumWithItemAdapter albumWithItemAdapter;

	private PullToRefreshListView pullToRefreshListView;

	/**
	 * When non-null it is sent with every request, and when non-empty the screen switches to
	 * read-only mode for another user.
	 */
	private String u_id;// 用户id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_list);
		// initData must run first, because initView reads u_id and binds the adapter that initData
		// creates.
		initData();
		initView();

		showPrgressDialog(this, "正在加载,请稍候");
		getData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			u_id = bundle.getString("u_id");
		}

		albumWithItems = new ArrayList<AlbumWithItem>();
		albumWithItemAdapter = new AlbumWithItemAdapter(albumWithItems);
	}

	private void initView() {

		// 置标题高度
		initTitleHeight();
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
		Button addAlbum = (Button) findViewById(R.id.btn_add_album);
		addAlbum.setOnClickListener(onClickListener);

		// Viewing someone else's albums: the add button is hidden and the title changed.
		if (u_id != null && !"".equals(u_id)) {
			addAlbum.setVisibility(View.INVISIBLE);
			TextView title = (TextView) findViewById(R.id.tv_album_title);
			title.setText("他的藏品集");
		}

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_album_list);

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Page is reset only when nothing is loading; if a request is in flight, getData
				// below does nothing and the refresh waits for that request to finish.
				if (!isLoading) {
					page = 1;
				}
				getData();

			}
		});

		// adapter绑定
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(albumWithItemAdapter);

		listView.setOnScrollListener(onScrollListener);

		// Listview的点击事件
		listView.setOnItemClickListener(onItemClickListener);

	}

	private void getData() {
		if (isLoading == false) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Album_List);
			Map<String, String> params = new HashMap<String, String>();

			// The session token is URL-encoded before being placed in the parameter map.
			params.put("gqsession", URLEncoder.encode(UserUtil
					.getMySession(this)));
			params.put("p", this.page + "");
			// A null u_id omits the parameter, so the server returns the current user's albums.
			if (u_id != null) {
				params.put("u_id", u_id);
			}
			netUtil.itemAlbumList(params);

		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// 返回
			case R.id.btn_back:
				finish();
				break;
			// 添加藏品集
			case R.id.btn_add_album:
				Intent toAddAlbum = new Intent(AlbumListActivity.this,
						AddItemAlbumActivity.class);
				startActivityForResult(toAddAlbum, ADD_ALBUM);
				break;

			case R.id.btn_to_add_album_center:
				Intent toAddAlbumCenter = new Intent(AlbumListActivity.this,
						AddItemAlbumActivity.class);
				startActivityForResult(toAddAlbumCenter, ADD_ALBUM);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {

		NetUtil netUtil = (NetUtil) delegate;
		// The tag filters callbacks so only the album-list request is parsed here.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Album_List) {

			parseData(result);
		}

	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissDialog();
		isLoading = false;
		// Undoes the page++ done by the scroll listener, so the failed page is requested again on
		// the next scroll; page 1 is never decremented.
		if (page > 1) {
			page--;
		}
		pullToRefreshListView.onRefreshComplete();

	}

	private void parseData(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");

			// Status 0 only shows the server message; the current list is kept.
			if (status == 0) {// 返回错误信息
				showToast(info);
			} else {
				String albumStr = jsonObject.getJSONObject("data").getString(
						"itemAlbums");
				String totalCountStr = jsonObject.getJSONObject("data")
						.getString("totalCount");

				// totalCount arrives as a string inside data and is parsed to int.
				totalCount = Integer.parseInt(totalCountStr);

				Type type = new TypeToken<List<AlbumWithItem>>() {
				}.getType();

				ArrayList<AlbumWithItem> list = (ArrayList<AlbumWithItem>) JsonUtil
						.json2Any(albumStr, type);
				// Page 1 replaces the list, as on first load or refresh; later pages append to it.
				if (page == 1) {
					albumWithItems.clear();
				}
				if (null != list) {
					albumWithItems.addAll(list);
				}

			}

			// The dialog, loading flag and refresh indicator are reset for both success and
			// server-error status. A JSONException skips this block, so the catch below resets
			// them instead.
			dismissDialog();
			isLoading = false;

			pullToRefreshListView.onRefreshComplete();
			albumWithItemAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			dismissDialog();
			isLoading = false;
			pullToRefreshListView.onRefreshComplete();
		}

	}

	private class AlbumWithItemAdapter extends ArrayAdapter<AlbumWithItem> {

		private List<AlbumWithItem> list;
		private boolean isEmpty;

		private LayoutInflater layoutInflater;
		private View firstView;

		/**
		 * The adapter keeps the same list instance as the activity, so parseData's changes appear
		 * after notifyDataSetChanged.
		 */
		public AlbumWithItemAdapter(List<AlbumWithItem> list) {

			super(AlbumListActivity.this, 0, list);
			this.list = list;
			layoutInflater = LayoutInflater.from(AlbumListActivity.this);
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, so a placeholder view is shown; isEmpty is set
			// here and read by getItem and getView, which rely on getCount running first.
			if (list.size() == 0) {

				isEmpty = true;
				return 1;
			} else {
				isEmpty = false;
				return list.size();
			}
		}

		@Override
		public AlbumWithItem getItem(int position) {
			// Returns null for the placeholder row, which the click listener checks for.
			return isEmpty ? null : list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are discarded and each row is inflated fresh, since a row may be a
			// placeholder or an album cell.
			convertView = null;
			// Empty list for another user shows a plain no-album view; an empty own list shows a
			// view with its own add-album button.
			if (u_id != null && isEmpty) {
				convertView = layoutInflater.inflate(R.layout.item_no_album,
						null);

			} else {
				if (isEmpty) {
					convertView = layoutInflater.inflate(
							R.layout.inflate_album_list_empty, null);
					Button toAddAlbumList = (Button) convertView
							.findViewById(R.id.btn_to_add_album_center);
					toAddAlbumList.setOnClickListener(onClickListener);

					return convertView;
				}

				convertView = layoutInflater.inflate(
						R.layout.item_album_list_cell, null);

				TextView albumNameTextView = (TextView) convertView
						.findViewById(R.id.tv_album_title);
				TextView privacyTextView = (TextView) convertView
						.findViewById(R.id.tv_album_privacy);

				LinearLayout albumAreaLayout = (LinearLayout) convertView
						.findViewById(R.id.rl_album_area);

				AlbumWithItem albumWithItem = getItem(position);

				if (null != albumWithItem) {
					String albumNameStr = albumWithItem.getIa_title() == null ? ""
							: albumWithItem.getIa_title();

					// An empty privacy value is treated as "1"; "0" shows public, "2" hidden, and
					// anything else, including "1" or null, shows friends-only.
					String privacyTexString = "".equals(albumWithItem
							.getIa_privacy()) ? "1" : albumWithItem
							.getIa_privacy();

					ArrayList<Item> itemList = ((ArrayList<Item>) albumWithItem
							.getIa_items());

					int listCount = 0;

					if (itemList == null) {
						listCount = 0;
					} else {
						listCount = itemList.size();
					}

					// Title shows the name with the item count in braces, for example "Coins{3}".
					albumNameTextView.setText(albumNameStr + "{" + listCount
							+ "}");
					if ("0".equals(privacyTexString)) {
						Drawable publicPrivacy = getResources().getDrawable(
								R.drawable.album_public);

						privacyTextView.setText("公开藏品秀");

						publicPrivacy.setBounds(0, 0,
								publicPrivacy.getMinimumWidth(),
								publicPrivacy.getMinimumHeight());

						privacyTextView.setCompoundDrawables(publicPrivacy,
								null, null, null);

					} else if ("2".equals(privacyTexString)) {
						Drawable publicPrivacy = getResources().getDrawable(
								R.drawable.album_private);
						privacyTextView.setText("隐藏藏品秀");

						publicPrivacy.setBounds(0, 0,
								publicPrivacy.getMinimumWidth(),
								publicPrivacy.getMinimumHeight());

						privacyTextView.setCompoundDrawables(publicPrivacy,
								null, null, null);
					} else {
						Drawable publicPrivacy = getResources().getDrawable(
								R.drawable.album_private);
						privacyTextView.setText("仅好友可看");

						publicPrivacy.setBounds(0, 0,
								publicPrivacy.getMinimumWidth(),
								publicPrivacy.getMinimumHeight());

						privacyTextView.setCompoundDrawables(publicPrivacy,
								null, null, null);
					}
					// 添加藏品图片

					addItemPic(itemList, albumAreaLayout);

				}

			}
			return convertView;
		}

		private void addItemPic(List<Item> list, LinearLayout itemShowArea) {

			// Clears the area so thumbnails are not added twice.
			itemShowArea.removeAllViews();

			if (list == null) {

				View emptyView = layoutInflater.inflate(
						R.layout.inflate_album_litem_empty, null);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				layoutParams.gravity = Gravity.CENTER;

				emptyView.setLayoutParams(layoutParams);

				itemShowArea.addView(emptyView);

			} else {

				int screenWidth = AppUtil.getSreenWidth(AlbumListActivity.this);

				int listViewPadding = AppUtil.dip2px(AlbumListActivity.this, 8);
				int imagewidth = AppUtil.dip2px(AlbumListActivity.this, 80);
				// Fits as many fixed-width thumbnails as the width allows. For example, with a
				// width of 1080 px, padding of 24 px and image width of 240 px: imgNum = 1032 /
				// 240 = 4 and the gap = (1080 - 960) / 5 = 24.
				int imgNum = (screenWidth - listViewPadding * 2) / imagewidth;
				int leftMarginSpce = (screenWidth - imgNum * imagewidth)
						/ (imgNum + 1);
				// 间距过小时少放一张图片
				if (leftMarginSpce < 3) {
					imgNum = imgNum - 1;
					leftMarginSpce = (screenWidth - imgNum * imagewidth)
							/ (imgNum + 1);
				}
				itemShowArea.setPadding(0, 10, leftMarginSpce, 10);

				imageLoaderOption(R.drawable.tem_imges_default, -1);
				// At most imgNum thumbnails are shown, fewer if the album has fewer items; a null
				// thumb becomes an empty URL.
				for (int i = 0; i < imgNum && i < list.size(); i++) {

					String s = list.get(i).getI_thumb() == null ? "" : list
							.get(i).getI_thumb();
					ImageView imageView = new ImageView(
							AlbumListActivity.this);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							imagewidth, imagewidth - 4);

					layoutParams.leftMargin = leftMarginSpce;

					imageView.setLayoutParams(layoutParams);

					imageLoader.displayImage(s, imageView, options);

					itemShowArea.setGravity(Gravity.CENTER_VERTICAL);
					itemShowArea.addView(imageView);
				}
			}

		}

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			AlbumWithItem albumWithItem = (AlbumWithItem) ((Adapter) parent
					.getAdapter()).getItem(position);
			// Null means the placeholder row was tapped, so nothing opens.
			if (albumWithItem != null) {

				ArrayList<Item> items = (ArrayList<Item>) albumWithItem
						.getIa_items();
				String ia_id = albumWithItem.getIa_id();

				Intent intent = new Intent(AlbumListActivity.this,
						AlbumItemListActivity.class);

				intent.putExtra("ia_id", ia_id);

				intent.putExtra("album", albumWithItem);

				if (u_id != null) {
					intent.putExtra("u_id", u_id);
				}

				// The progress bar flag is false when the album has no item list.
				if (items == null) {
					intent.putExtra("isShowProgressBar", false);
				} else {
					intent.putExtra("isShowProgressBar", true);
				}
				AlbumListActivity.this.startActivity(intent);
			}

		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Remembered so onScroll loads more only during user touch scrolling or flinging, not
			// on layout-driven scroll callbacks.
			this.scrollState = scrollState;

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads the next page when the last two rows come into view and more remain. For
			// example, with totalCount 45 and pageNum 20: page 1 (45 > 20) and page 2 (45 > 40)
			// load more, and page 3 stops because 45 > 60 is false.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					&& !isLoading
					&& firstVisibleItem + visibleItemCount > totalItemCount - 2
					&& totalCount > page * pageNum) {
				page++;
				getData();
			}
		}
	};

}
