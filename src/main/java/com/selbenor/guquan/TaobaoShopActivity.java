/*
 * Lists shops in a paged pull-to-refresh list that can be sorted two ways, sending the page as "p"
 * and the sort as "order" (1 or 2). getData runs only when no request is in flight. receiveSuccess
 * parses the reply and then always dismisses the dialog, clears isLoading, ends the refresh and
 * notifies the adapter; receiveFail does the same without touching the data. changeType switches
 * the order, updates the selected tab and restarts at page 1. When there are no shops the adapter
 * shows one placeholder row, and tapping a shop opens the detail screen with its click URL.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.TaobaoShop;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaobaoShopActivity extends BaseActivity implements
		NetReceiveDelegate {

	private PullToRefreshListView pullToRefreshListView;
	private TaobaoShopAdapter taobaoShopAdapter;
	private List<TaobaoShop> taobaoShops;
	private boolean isLoading = false;
	/**
	 * 1 selects the hot order and 2 the credit order; setNavState treats every value other than 1
	 * like 2.
	 */
	private int sortType = 1;
	private int page = 1;
	private int totalCount = 0;
	private int pageNum = 0;
	private LinearLayout hotLayout, creditlLayout;
	private Button hotButton, creditButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_shop);
		initData();
		initView();
		showPrgressDialog(this, "正在获取淘宝店");
		getData();
	}

	private void initData() {
		// Called before the adapter is built; imageLoader and options are used by the adapter when
		// it shows shop logos.
		imageLoaderOption(R.drawable.tem_imges_default, -1);
		taobaoShops = new ArrayList<TaobaoShop>();
		taobaoShopAdapter = new TaobaoShopAdapter(taobaoShops);
	}

	private void getData() {
		if (!isLoading) {
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(Net_Tag.Tag_Get_Taobao_Shop);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("p", String.valueOf(page));
			params.put("order", String.valueOf(sortType));
			netUtil.getTaobaoList(params);
		}
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_taobaoshop_list);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (!isLoading) {
							page = 1;
						}
						getData();
					}
				});
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(taobaoShopAdapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
		hotLayout = (LinearLayout) findViewById(R.id.ll_hot);
		creditlLayout = (LinearLayout) findViewById(R.id.ll_credit);
		hotButton = (Button) findViewById(R.id.btn_hot);
		creditButton = (Button) findViewById(R.id.btn_credit);
		// Must come after the four tab views are looked up, since setNavState dereferences them.
		setNavState();
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.getTag() == Net_Tag.Tag_Get_Taobao_Shop) {
			parseData(result);
		}
		// This cleanup runs for every successful reply, whether or not its tag matched.
		dismissDialog();
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
		taobaoShopAdapter.notifyDataSetChanged();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissDialog();
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
	}

	/**
	 * A status other than 1 leaves the list as it was, and no message is shown. A JSONException is
	 * only printed.
	 */
	private void parseData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				totalCount = jsonObject.getJSONObject("data").getInt(
						"totalCount");
				String taobaoshopStr = jsonObject.getJSONObject("data")
						.getString("taobaoshops");
				Type type = new TypeToken<List<TaobaoShop>>() {
				}.getType();
				List<TaobaoShop> tempTaobaoShops = (List<TaobaoShop>) JsonUtil
						.json2Any(taobaoshopStr, type);
				// The list is cleared only when page 1 actually returned a list, so a page-1 reply
				// without one keeps the old rows.
				if (page == 1 && tempTaobaoShops != null) {
					taobaoShops.clear();
				}
				if (tempTaobaoShops != null) {
					taobaoShops.addAll(tempTaobaoShops);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setNavState() {
		if (sortType == 1) {
			hotLayout.setSelected(true);
			hotButton.setSelected(true);
			creditlLayout.setSelected(false);
			creditButton.setSelected(false);
		} else {
			hotLayout.setSelected(false);
			hotButton.setSelected(false);
			creditlLayout.setSelected(true);
			creditButton.setSelected(true);
		}
	}

	/**
	 * Both the tab layout and its button map to the same order. An unmatched id keeps the current
	 * order but still resets to page 1 and reloads. If a request is already running, getData sends
	 * nothing.
	 */
	public void changeType(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.ll_hot:
		case R.id.btn_hot:
			sortType = 1;
			break;
		case R.id.ll_credit:
		case R.id.btn_credit:
			sortType = 2;
			break;
		default:
			break;
		}
		setNavState();
		page = 1;
		getData();
	}

	public class TaobaoShopAdapter extends BaseAdapter {
		private List<TaobaoShop> taobaoShops;
		private LayoutInflater layoutInflater = LayoutInflater
				.from(TaobaoShopActivity.this);

		public TaobaoShopAdapter(List<TaobaoShop> taobaoShops) {
			super();
			this.taobaoShops = taobaoShops;
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, which holds the placeholder.
			return taobaoShops.isEmpty() ? 1 : taobaoShops.size();
		}

		@Override
		public Object getItem(int position) {
			// The placeholder row has no item.
			return taobaoShops.isEmpty() ? null : taobaoShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The placeholder is inflated, and the title bar and sort bar are found on the
			// activity rather than on the row. They are passed with it to
			// AppUtil.setEmptyLayoutHeight, and the view it returns is shown.
			if (taobaoShops.isEmpty()) {
				View view1 = layoutInflater.inflate(
						R.layout.inflate_taobao_shop_empty, null);
				RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_title_layout);
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_nav);
				List<View> views = new ArrayList<View>();
				views.add(titleLayout);
				views.add(linearLayout);
				view = AppUtil.setEmptyLayoutHeight(view1,
						TaobaoShopActivity.this, views);
			} else {
				// convertView is not reused, so every call inflates a fresh row.
				view = layoutInflater.inflate(R.layout.item_taobao_shop, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_shop_logo);
				TextView titleTextView = (TextView) view
						.findViewById(R.id.tv_shop_name);
				TextView descTextView = (TextView) view
						.findViewById(R.id.tv_desc);
				TaobaoShop taobaoShop = taobaoShops.get(position);
				if (taobaoShop != null) {
					// Null fields become empty strings so the loader and text views never receive
					// null.
					String imageString = taobaoShop.getBe_icon() == null ? ""
							: taobaoShop.getBe_icon();
					String titleString = taobaoShop.getBe_title() == null ? ""
							: taobaoShop.getBe_title();
					String mainCat = taobaoShop.getBets_maincat() == null ? ""
							: taobaoShop.getBets_maincat();
					imageLoader.displayImage(imageString, imageView, options);
					titleTextView.setText(titleString);
					descTextView.setText(mainCat);
				}
			}
			
			return view;
		}
	}

	private OnScrollListener onScrollListener = new OnScrollListener() {
		private int scrollState;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads more only while fewer shops are held than the server total: with totalCount 25
			// and 20 loaded, page 2 is requested; once 25 are loaded, it stops.
			if ((scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
					&& !isLoading
					&& (firstVisibleItem + visibleItemCount) > totalItemCount - 2
					&& totalCount > taobaoShops.size()) {
				page += 1;
				getData();
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// When the list is empty, the placeholder sits at position 0 with size 0, so tapping
			// it does nothing.
			if (position < taobaoShops.size()) {
				TaobaoShop taobaoShop = taobaoShops.get(position);
				if (taobaoShop != null) {
					Intent intent = new Intent(TaobaoShopActivity.this,
							TaobaoShopDetailActivity.class);
					// The detail screen receives an empty string when the shop has no click URL.
					intent.putExtra("url",
							taobaoShop.getBets_click_url() == null ? ""
									: taobaoShop.getBets_click_url());
					startActivity(intent);
				}
			}
		}
	};

}
