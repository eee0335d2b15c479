/*
 * Shows a city picker: a pull-to-refresh list of cities grouped under their first letters, with a
 * header for the current city and a grid of hot cities, plus a side letter bar that jumps to a
 * group. onCreate reads the current city from the intent, builds the views and requests the city
 * list. receiveSuccess fills the two shared lists through parseData and rebuilds both adapters,
 * and building CityAdapter also rebuilds the letter index that the letter bar reads. Tapping a
 * city puts it in a result intent under "City" and finishes the activity. Two floating windows, a
 * letter overlay and a search icon, are added in initView and removed in onDestroy.
 */
package com.selbenor.guquan;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.ExploreCity;
import com.selbenor.guquan.bean.ExploreNormalCityEntity;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.LetterListView;
import com.selbenor.guquan.widget.MyGridView;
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
 * 城市选择窗口类
 */
public class ExploreCityChooseActivity extends BaseActivity implements
		NetReceiveDelegate {
	/**
	 * Both lists are created once in initData and refilled in place by parseData, so each adapter
	 * built afterwards reads the same list objects.
	 */
	private List<ExploreNormalCityEntity> exploreCities;
	private List<ExploreNormalCityEntity> exploreHotCityEntities;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private MyGridView myGridView;
	private LetterListView letterListView;
	private CityAdapter cityAdapter;
	private HotCityAdapter hotCityAdapter;
	/**
	 * Set by getData and cleared in both network callbacks; while it is true, further pulls and
	 * refresh taps send no request.
	 */
	private boolean isLoading = false;
	/**
	 * Replaced whole each time a CityAdapter is built; keys are upper-cased first letters and
	 * values are adapter positions that do not count the two list headers.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Same length as the city list; only the first index of each letter run holds a value and the
	 * rest stay null, so it is read only with an index taken from alphaIndexer.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private WindowManager windowManager;
	/**
	 * Read from the "currentLocation" extra; its name labels the current-city header button.
	 */
	private ExploreNormalCityEntity currentPosition;
	private ImageView suspend_search;
	private TextView overlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_city_choose);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The dialog stays up until receiveSuccess or receiveFail dismisses it.
		showPrgressDialog(this, "正在获取城市列表");
		// initData must run before initView, which reads currentPosition to label the header
		// button.
		initData();
		initView();
		getData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		exploreCities = new ArrayList<ExploreNormalCityEntity>();
		exploreHotCityEntities = new ArrayList<ExploreNormalCityEntity>();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			currentPosition = (ExploreNormalCityEntity) bundle
					.getSerializable("currentLocation");
		}
	}

	/**
	 * 获取后台城市列表
	 */
	private void getData() {
		if (!isLoading) {// 如果没有在查询城市列表
			// The flag is cleared in receiveSuccess or receiveFail, so a pull or tap made during a
			// request is dropped rather than queued.
			isLoading = true;
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Get_City_List);
			netUtil.setDelegate(this);
			Map<String, String> params = new HashMap<String, String>();
			// The request carries an empty parameter map; the reply comes back to this activity
			// through receiveSuccess or receiveFail, which check the tag set above.
			netUtil.cityList(params);
		}

	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_city_list);
		// 下拉访问最新城市消息
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getData();
					}
				});

		// The inner ListView gets two header views, so city rows start at list position 2, which
		// the letter listener adds back when it jumps.
		listView = pullToRefreshListView.getRefreshableView();
		LayoutInflater layoutInflater = LayoutInflater
				.from(ExploreCityChooseActivity.this);
		LinearLayout currentLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.include_current_city, null);
		LinearLayout hotCityLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.include_hot_cities, null);
		myGridView = (MyGridView) hotCityLayout.findViewById(R.id.gv_cities);
		Button currentButton = (Button) currentLayout
				.findViewById(R.id.btn_current_city);
		// Headers are added before setAdapter, the order that older Android versions require for
		// addHeaderView.
		listView.addHeaderView(currentLayout);
		currentButton.setText(currentPosition.getDc_name());
		listView.addHeaderView(hotCityLayout);
		// cityAdapter is still null here; the adapter with data is set in receiveSuccess.
		listView.setAdapter(cityAdapter);
		letterListView = (LetterListView) findViewById(R.id.my_list_view);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Starts empty so that letter touches made before the first reply find no entry and do
		// nothing.
		alphaIndexer = new HashMap<String, Integer>();
		new OverlayThread();
		initOverlay();
		initSuSearch();
		// 滑动时隐藏悬浮按钮
		listView.setOnScrollListener(onScrollListener);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Only the city-list tag is parsed; a reply with a status other than 1 still falls through
		// and rebuilds the adapters from the lists as they already are.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Get_City_List) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getInt("status") == 1) {
					parseData(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Adapters are rebuilt on every success, even when parsing failed, so the previous lists
		// stay on screen in that case; building CityAdapter also replaces alphaIndexer and
		// sections.
		isLoading = false;
		cityAdapter = new CityAdapter(exploreCities);
		listView.setAdapter(cityAdapter);
		hotCityAdapter = new HotCityAdapter(exploreHotCityEntities);
		myGridView.setAdapter(hotCityAdapter);
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// The loading flag is reset and the progress dialog and pull-to-refresh indicator are
		// closed.
		isLoading = false;
		// The adapters are left as they were, so the last loaded list stays visible.
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
	}

	/**
	 * 解析json数据 将数据存入集合中
	 * 
	 * @param jsonObject
	 */
	private void parseData(JSONObject jsonObject) {
		try {
			// getJSONObject throws if "data" is missing or is not an object; the catch below
			// absorbs that and leaves the lists untouched.
			String cities = jsonObject.getJSONObject("data").toString();
			Type type = new TypeToken<ExploreCity>() {
			}.getType();

			// The data object is turned back into text and mapped onto ExploreCity, whose city
			// list and hot-city list are taken below.
			ExploreCity tempCities = (ExploreCity) JsonUtil.json2Any(cities,
					type);
			List<ExploreNormalCityEntity> tempNormalCityEntities = tempCities == null ? null
					: tempCities.getCities();
			List<ExploreNormalCityEntity> tempHotCityEntities = tempCities == null ? null
					: tempCities.getHotCities();
			// A null result leaves both parts null; the lists are only replaced when both parts
			// were read.
			if (tempNormalCityEntities != null && tempHotCityEntities != null) {
				exploreCities.clear();
				exploreHotCityEntities.clear();
				exploreCities.addAll(tempNormalCityEntities);
				exploreHotCityEntities.addAll(tempHotCityEntities);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置悬浮搜索按钮
	 */
	private void initSuSearch() {
		suspend_search = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.suspend_search, null);
		// An 80 by 80 window offset by x 170 and y -280; FLAG_NOT_FOCUSABLE keeps key input with
		// the activity, while the icon can still be touched.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(80, 80, 170, -280,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(suspend_search, lp);
	}

	/**
	 * 设置字母索引提示框
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		// A 120 by 120 window offset by x 100 and y 0; FLAG_NOT_TOUCHABLE passes touches through
		// to the views beneath, so the overlay never blocks the list or the letter bar.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(120, 120, 100, 0,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(overlay, lp);
	}

	/**
	 * 监听右侧按钮事件
	 */
	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s, float y, float x) {
			// "#" goes to position 0, the current-city header, rather than to a city row.
			if (s.equals("#")) {
				listView.setSelection(0);
				overlay.setText("#");
				overlay.setVisibility(View.VISIBLE);
			} else {
				// Keys are upper-cased in CityAdapter, so s matches only in upper case; a letter
				// with no cities leaves the selection and the overlay unchanged.
				if (alphaIndexer.get(s) != null) {// 有该首字母时
					int position = alphaIndexer.get(s);
					// Example: cities with first letters a, b, b, c give alphaIndexer {A:0, B:1,
					// C:3} and sections [a, b, null, c]; touching B selects list position 3, and
					// the overlay shows b.
					listView.setSelection(position + 2);
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onTouchingLetterEnd() {
			// Releasing the bar hides the overlay that either branch above showed.
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏字母索引提示框
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	};

	/**
	 * 城市列表适配器
	 */
	private class CityAdapter extends BaseAdapter {

		private List<ExploreNormalCityEntity> normalCityEntities;
		private LayoutInflater layoutInflater;
		private ViewHolder viewHolder;

		public CityAdapter(List<ExploreNormalCityEntity> normalCityEntities) {
			this.normalCityEntities = normalCityEntities;
			layoutInflater = LayoutInflater
					.from(ExploreCityChooseActivity.this);
			// The index is rebuilt each time an adapter is made, so it always matches the list
			// this adapter shows.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[normalCityEntities.size()];
			for (int i = 0; i < normalCityEntities.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = normalCityEntities.get(i)
						.getDc_first_char();
				// 上一个首字母，如果不存在为空字符串
				String previewStr = (i - 1) >= 0 ? normalCityEntities
						.get(i - 1).getDc_first_char() : "";
				// Only neighbours are compared, so a letter that appears in two separate runs ends
				// up mapped to the start of the later run, because put overwrites the earlier
				// entry.
				if (!previewStr.equals(currentStr)) {
					String name = normalCityEntities.get(i).getDc_first_char();
					alphaIndexer.put(name.toUpperCase(), i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return normalCityEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return normalCityEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.item_city_name, null);
				viewHolder = new ViewHolder();
				viewHolder.letterLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_letter);
				viewHolder.alphabetTextView = (TextView) convertView
						.findViewById(R.id.tv_city_letter);
				viewHolder.cityName = (TextView) convertView
						.findViewById(R.id.tv_city_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ExploreNormalCityEntity exploreNormalCityEntity = normalCityEntities
					.get(position);
			if (exploreNormalCityEntity != null) {
				String firstChar = exploreNormalCityEntity.getDc_first_char();
				// A space as the previous letter makes the first row show its letter header,
				// unless its own letter is a space.
				String previewChar = " ";
				if ((position - 1) >= 0) {
					previewChar = normalCityEntities.get(position - 1)
							.getDc_first_char();
				}
				String name = null;
				if (exploreNormalCityEntity.getDc_name() == null) {
					name = "";
				} else {
					name = exploreNormalCityEntity.getDc_name();
				}
				viewHolder.cityName.setText(name);// 设置城市名称
				// The listener is set on the name text, not on the row, and is replaced on every
				// bind so that a recycled row returns its current city.
				viewHolder.cityName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {// 点击城市列表
						Intent intent = new Intent(
								ExploreCityChooseActivity.this,
								ExploreActivity.class);
						intent.putExtra("City", exploreNormalCityEntity);
						// Result code 2 marks a pick from the full list; hot-city picks use 1.
						setResult(2, intent);
						ExploreCityChooseActivity.this.finish();
					}
				});
				// Both branches are needed, because a recycled row may still show a header from an
				// earlier position.
				if (!previewChar.equals(firstChar)) {
					viewHolder.letterLayout.setVisibility(View.VISIBLE);
					viewHolder.alphabetTextView.setText(firstChar);
				} else {
					viewHolder.letterLayout.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * 保存View里子控件
		 */
		private class ViewHolder {
			LinearLayout letterLayout;
			TextView alphabetTextView;
			TextView cityName;
		}
	}

	/**
	 * 热门城市列表适配器
	 */
	private class HotCityAdapter extends BaseAdapter {

		private List<ExploreNormalCityEntity> hotCityEntities;
		private LayoutInflater layoutInflater;

		public HotCityAdapter(List<ExploreNormalCityEntity> hotCityEntities) {
			this.hotCityEntities = hotCityEntities;
			layoutInflater = LayoutInflater
					.from(ExploreCityChooseActivity.this);
		}

		@Override
		public int getCount() {
			return hotCityEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return hotCityEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Text and click target are set on every call, so a recycled convertView shows the
			// city for its current position.
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.item_hot_city, null);
			}
				Button button = (Button) convertView
						.findViewById(R.id.btn_hot_city);
				final ExploreNormalCityEntity exploreHotCityEntity = hotCityEntities
						.get(position);
				if (exploreHotCityEntity != null) {
					String name = null;
					if (exploreHotCityEntity.getDc_name() == null) {
						name = "";
					} else {
						name = exploreHotCityEntity.getDc_name();
					}
					button.setText(name);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {// 点击热门城市
							Intent intent = new Intent(
									ExploreCityChooseActivity.this,
									ExploreActivity.class);
							intent.putExtra("City", exploreHotCityEntity);
							// Result code 1 marks a hot-city pick.
							setResult(1, intent);
							ExploreCityChooseActivity.this.finish();
						}
					});
				}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// Views added to the WindowManager outlive the activity unless removed here.
		if (windowManager != null) {
			windowManager.removeView(overlay);
			// removeView throws for a view that was never added, so this relies on initView having
			// added both windows.
			windowManager.removeView(suspend_search);
		}
		super.onDestroy();
	}

	/**
	 * 滑动监听
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any change of scroll state, including a return to idle, shows the icon again, while
			// each onScroll call hides it, so the icon stays hidden while the list moves.
			suspend_search.setVisibility(View.VISIBLE);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			suspend_search.setVisibility(View.GONE);
		}
	};

	/**
	 * 刷新城市列表
	 * 
	 * @param view
	 */
	public void refresh(View view) {
		// The dialog is dismissed in receiveSuccess or receiveFail; if a request is already
		// loading, getData does nothing and that pending response closes it.
		showPrgressDialog(this, "正在刷新");
		getData();
	}
}
