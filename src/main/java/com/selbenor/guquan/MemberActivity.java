/*
 * Shows a paged list of nearby members and lets the user filter it by recent activity and city.
 * Every load goes through getData, which sends the page number, the activity type and the city to
 * the server, and then parseData, which fills userNearbyList. The isLoading flag makes sure only
 * one request is in flight at a time. The page, type and city fields are shared by the
 * pull-to-refresh, infinite scroll, the filter dialog and the advanced search panel. The
 * province/city wheels are filled from a bundled asset, so initRegion must run before initView.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseExitActivity;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.bean.City;
import com.selbenor.guquan.bean.Province;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.selbenor.guquan.widget.wheelview.NumericWheelCityAdapter;
import com.selbenor.guquan.widget.wheelview.NumericWheelProvinceAdapter;
import com.selbenor.guquan.widget.wheelview.OnWheelChangedListener;
import com.selbenor.guquan.widget.wheelview.WheelView;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseExitActivity implements
		NetReceiveDelegate {

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	/**
	 * One list object shared by reference with MemberNearbyListAdapter. parseData mutates it in
	 * place and then calls notifyDataSetChanged.
	 */
	private List<User> userNearbyList;
	private MemberNearbyListAdapter memberNearbyListAdapter;

	/**
	 * The server's reported total of matching users. The scroll listener compares it with page *
	 * pageNum to decide whether another page exists.
	 */
	private int totalCount = 0;
	/**
	 * Set by getData and cleared by parseData or receiveFail. While it is true, further getData
	 * calls do nothing, so overlapping refresh and scroll loads collapse into one request.
	 */
	private boolean isLoading = false;
	/**
	 * The page size assumed by the scroll check only. It is never sent to the server, so it must
	 * match the server's page length.
	 */
	private int pageNum = 20;
	/**
	 * One-based page index sent as "p". A response for page 1 replaces the list, and any other
	 * page appends to it.
	 */
	private int page = 1;
	private Button complexOneHourButton, complexOneDayButton,
			complexOneWeekButton, complexAllButton;
	private AlertDialog dlg = null;

	private Button allMemberButton, activeRecentOneHour, activeOneDay,
			activeRecentOneWeek, diyButton;
	/**
	 * Set to 0 by the "all" buttons and to 1, 2 or 3 by the one-hour, one-day and one-week buttons
	 * of both the dialog and the advanced panel.
	 */
	private int type = 0; // 页面请求数据类型参数
	private TextView provinceTextView, cityTextView;
	private WheelView provinceWheelView, cityWheelView;
	private LinearLayout cityPickLayout;
	private RelativeLayout complexLayout,bgLayout;
	private RelativeLayout determineLayout;
	private List<Province> provinces;
	private NumericWheelCityAdapter cityAdapter;
	private NumericWheelProvinceAdapter provinceAdapter;
	/**
	 * An empty value means no city filter. getData also sends an empty value when this holds the
	 * wheel's placeholder name.
	 */
	private String city = "";
	/**
	 * Created during field initialisation on the UI thread, so the timeout message posted from the
	 * polling thread is handled on the UI thread.
	 */
	private Myhandler myhandler = new Myhandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		// initView reads provinces.get(0) straight away, so the asset must already be parsed here.
		initRegion();
		initView();
		initComplexChoose();
		// This progress dialog is dismissed by parseData, by receiveFail or by the
		// location-timeout message.
		showPrgressDialog(this, "正在加载");
		if (GuQuanApplication.gloabLocation != null) {
			getData();
		} else {
			// No location is known yet, so a worker thread polls for it instead of blocking
			// onCreate.
			new Thread(new Runnable() {

				@Override
				public void run() {
					long startTime = System.currentTimeMillis(); // 记录开始时间
					// Busy-checks the shared location for up to 6000 ms. As soon as it appears,
					// getData is called from this worker thread and the thread ends.
					while (System.currentTimeMillis() - startTime <= 6 * 1000) {
						if (GuQuanApplication.gloabLocation != null) {
							getData();
							return;
						}
					}
					// The six seconds passed without a location, so message 1 tells Myhandler to
					// close the dialog and show the location error.
					myhandler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	/**
	 * 读取省市区数据
	 */
	private void initRegion() {
		InputStream regionIS;
		try {
			regionIS = getAssets().open("address");
			int length = regionIS.available();
			byte[] buffer = new byte[length];
			// read may return fewer bytes than asked for, so the loop advances the offset by each
			// read's count until the whole buffer is filled.
			for (int readLenght = 0; readLenght < length; readLenght += regionIS
					.read(buffer, readLenght, length - readLenght)) {
			}

			String regionString = new String(buffer);

			JSONObject jsonobject = new JSONObject(regionString);
			// The asset is a JSON object whose "province" entry holds the array that Gson turns
			// into Province objects through the TypeToken.
			String regionData = jsonobject.getString("province");
			Type type = new TypeToken<java.util.List<Province>>() {
			}.getType();
			provinces = (List<Province>) JsonUtil.json2Any(regionData, type);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		initTitleHeight();
		imageLoaderOption(R.drawable.member_default_cover, 2);

		userNearbyList = new ArrayList<User>();

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.prl_member);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The page and city are reset only when no load is running. getData
						// ignores the call anyway while isLoading is true.
						if (!isLoading) {
							page = 1;
							city = "";
						}
						getData();
					}
				});
		memberNearbyListAdapter = new MemberNearbyListAdapter(this, listView,
				userNearbyList);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(memberNearbyListAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);

		Button selectButton = (Button) findViewById(R.id.btn_select);
		selectButton.setOnClickListener(onClickListener);
		provinceWheelView = (WheelView) findViewById(R.id.whv_province);
		cityWheelView = (WheelView) findViewById(R.id.whv_city);
		provinceAdapter = new NumericWheelProvinceAdapter(
				10, provinces);
		provinceWheelView.setAdapter(provinceAdapter);
		provinceWheelView.setCyclic(false);
		provinceWheelView.setCurrentItem(0);
		// The city wheel starts with the cities of the first province, matching the province
		// wheel's initial item 0.
		Province firstProvince = provinces.get(0);
		if (firstProvince != null) {
			List<City> citys = firstProvince.getCity();
			cityAdapter = new NumericWheelCityAdapter(
					16, citys);
			cityWheelView.setCyclic(false);
			cityWheelView.setAdapter(cityAdapter);
			cityWheelView.setCurrentItem(0);
		}

		// Both wheels use a 14dp text size, converted to pixels for the current screen density.
		provinceWheelView.TEXT_SIZE = AppUtil.dip2px(this, 14);
		cityWheelView.TEXT_SIZE = AppUtil.dip2px(this, 14);

		provinceWheelView.addChangingListener(onProvinceChangedListener);
		cityPickLayout = (LinearLayout) findViewById(R.id.timePicker1);
		determineLayout = (RelativeLayout) findViewById(R.id.rl_detemine_area);
		complexLayout = (RelativeLayout) findViewById(R.id.rl_complex_area);

		Button cityChooseButtonEnsure = (Button) findViewById(R.id.btn_city_sure);
		cityChooseButtonEnsure.setOnClickListener(onClickListener);
		Button cityChooseButtonCancel = (Button) findViewById(R.id.btn_city_cancel);
		cityChooseButtonCancel.setOnClickListener(onClickListener);
		bgLayout = (RelativeLayout)findViewById(R.id.rl_bg);
		
		initComplexButton();

	}
	
	private void initComplexButton() {
		complexOneHourButton = (Button) findViewById(R.id.btn_one_hour);
		complexOneHourButton.setOnClickListener(onClickListener);
		complexOneDayButton = (Button) findViewById(R.id.btn_one_day);
		complexOneDayButton.setOnClickListener(onClickListener);
		complexOneWeekButton = (Button) findViewById(R.id.btn_one_week);
		complexOneWeekButton.setOnClickListener(onClickListener);
		complexAllButton = (Button) findViewById(R.id.btn_all_time);
		complexAllButton.setOnClickListener(onClickListener);
	}

	private void getData() {
		// Builds the request only when idle. The request's result comes back through
		// receiveSuccess or receiveFail on this activity as the delegate.
		if (!isLoading) {
			isLoading = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("p", page + "");
			map.put("type", type + "");
			map.put("city", city.equals("城市") ? "" : city);
			NetUtil netUtil = new NetUtil(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_User_Nearby_List);
			netUtil.setDelegate(this);
			netUtil.memberNearBy(map);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate rDelegate, String result) {
		parseData(result);
	}

	@Override
	public void receiveFail(NetReceiveDelegate rDelegate, String result) {
		// Unlocks loading and stops both spinners, so the user can retry by pulling. The list is
		// left as it was.
		isLoading = false;
		dismissDialog();
		pullToRefreshListView.onRefreshComplete();
	}

	private void parseData(String result) {
		// 判断服务器是否返回数据，再对数据进行解析
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Status 1 means data is present. Any other status shows the server's info text as a
			// toast and leaves the list unchanged.
			if (status == 1) {
				JSONObject dataObj = jsonObject.getJSONObject("data");
				String data = dataObj.getString("nearbyusers");
				// A missing user array arrives as the string "null". In that case a first-page
				// request empties the list, while a later page keeps the rows already shown.
				if (dataObj != null && !"null".equals(data)) {
					JSONArray jsonarray = dataObj.getJSONArray("nearbyusers");
					if (jsonarray != null) {
						String dataString = jsonarray.toString();
						String totalCountString = jsonObject.getJSONObject(
								"data").getString("totalCount");
						// Refreshed on every successful page, so the scroll check always uses the
						// latest total.
						totalCount = Integer.parseInt(totalCountString);
						Type type = new TypeToken<java.util.List<User>>() {
						}.getType();
						ArrayList<User> users = (ArrayList<User>) JsonUtil
								.json2Any(dataString, type);
						if (page == 1)
							userNearbyList.clear();
						if (users != null)
							userNearbyList.addAll(users);
					} else {
						if (page == 1)
							userNearbyList.clear();
					}
				} else {
					if (page == 1)
						userNearbyList.clear();
				}

			} else {
				showToast(info);
			}
			// Reached for every parsed status, so the spinners and the loading lock are always
			// released once the JSON is valid.
			memberNearbyListAdapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
			isLoading = false;
		} catch (JSONException e) {
			// Malformed JSON still releases the lock and both spinners so later loads are not
			// blocked.
			e.printStackTrace();
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
			isLoading = false;
		}
	}

	private void dialogShow() {
		// A new dialog is built on each tap and its buttons are rebound, so the button fields
		// always point at the dialog currently shown.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.inflate_member_alert_dialog);

		allMemberButton = (Button) window.findViewById(R.id.btn_all_member);
		allMemberButton.setOnClickListener(onClickListener);
		activeRecentOneHour = (Button) window
				.findViewById(R.id.btn_active_recent_one_hour);
		activeRecentOneHour.setOnClickListener(onClickListener);
		activeOneDay = (Button) window
				.findViewById(R.id.btn_active_recent_one_day);
		activeOneDay.setOnClickListener(onClickListener);
		activeRecentOneWeek = (Button) window
				.findViewById(R.id.btn_active_recent_one_week);
		activeRecentOneWeek.setOnClickListener(onClickListener);
		diyButton = (Button) window.findViewById(R.id.btn_complex_search);
		diyButton.setOnClickListener(onClickListener);

		Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(onClickListener);
	}

	/**
	 * 隐藏窗体
	 */
	private void hiddenDialogShow(AlertDialog dlg) {
		dlg.dismiss();
	}

	/**
	 * 初始化复杂搜索选择
	 */
	private void initComplexChoose() {
		// 初始化省,市文本控件
		provinceTextView = (TextView) findViewById(R.id.tv_province);
		provinceTextView.setOnClickListener(onClickListener);
		cityTextView = (TextView) findViewById(R.id.tv_city);
		cityTextView.setOnClickListener(onClickListener);

		Button ensureButton = (Button) findViewById(R.id.btn_go_search);
		ensureButton.setOnClickListener(onClickListener);
		Button cancelButton = (Button) findViewById(R.id.btn_go_cancel);
		cancelButton.setOnClickListener(onClickListener);
	}

	/**
	 * Shows the province/city wheels together with their confirm/cancel bar. hideWheelView hides
	 * the same pair.
	 */
	private void showWheelView() {
		cityPickLayout.setVisibility(View.VISIBLE);
		determineLayout.setVisibility(View.VISIBLE);
	}

	private void hideWheelView() {
		cityPickLayout.setVisibility(View.GONE);
		determineLayout.setVisibility(View.GONE);
	}

	/**
	 * Clears all four time buttons so the caller can mark just one, making them act as a radio
	 * group.
	 */
	private void cancelSelect() {
		complexAllButton.setSelected(false);
		complexOneDayButton.setSelected(false);
		complexOneHourButton.setSelected(false);
		complexOneWeekButton.setSelected(false);
	}

	/**
	 * 监听器，按钮点击
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_select: {
				// Opens the quick filter dialog, whose buttons are handled further down in this
				// same switch.
				dialogShow();
				break;
			}
			case R.id.tv_province:
			case R.id.tv_city: {
				toCityChoose();
				break;
			}
			case R.id.btn_go_cancel: {
				// Closing the advanced panel drops the chosen city but keeps whatever type a time
				// button set.
				hideWheelView();
				complexLayout.setVisibility(View.GONE);
				bgLayout.setVisibility(View.GONE);
				city = "";
				break;
			}
			case R.id.btn_go_search: {
				complexLayout.setVisibility(View.GONE);
				bgLayout.setVisibility(View.GONE);
				hideWheelView();
				// The first and only fetch for the advanced panel. The time buttons and the city
				// pick only store their values until this runs.
				page = 1;
				getData();
				break;
			}
			case R.id.btn_all_member: {
				// Each quick filter sets its type, clears the city, restarts at page 1 and closes
				// the dialog before loading.
				type = 0;
				page = 1;
				city = "";
				hiddenDialogShow(dlg);
				getData();
				break;
			}
			case R.id.btn_active_recent_one_hour: {
				type = 1;
				page = 1;
				city = "";
				hiddenDialogShow(dlg);
				getData();
				break;
			}
			case R.id.btn_active_recent_one_day: {
				type = 2;
				page = 1;
				hiddenDialogShow(dlg);
				city = "";
				getData();
				break;
			}
			case R.id.btn_active_recent_one_week: {
				city = "";
				type = 3;
				page = 1;
				hiddenDialogShow(dlg);
				getData();
				break;
			}
			case R.id.btn_complex_search: {
				hiddenDialogShow(dlg);
				// Opens the advanced panel and its dimmed background with the wheels already
				// shown.
				complexLayout.setVisibility(View.VISIBLE);
				bgLayout.setVisibility(View.VISIBLE);
				showWheelView();
				break;
			}
			case R.id.btn_city_sure: {
				// 更新显示省市区数据
				int currentProvinceIndex = provinceWheelView.getCurrentItem();
				int currentCityIndex = cityWheelView.getCurrentItem();
				// The indices are checked against the list sizes before use. The city field is
				// updated only when a valid city is selected, and the placeholder name is stored
				// as no filter.
				if (currentProvinceIndex < provinces.size()) {
					Province province = provinces.get(currentProvinceIndex);
					List<City> citys = province.getCity();
					provinceTextView.setText(province.getName());
					if (currentCityIndex < citys.size()) {
						City city_ = citys.get(currentCityIndex);
						cityTextView.setText(city_.getName());
						city = city_.getName().equals("城市") ? "" : city_.getName();
					}
				}
				hideWheelView();
				break;
			}
			case R.id.btn_city_cancel: {
				// 隐藏省市区选择
				hideWheelView();
				break;
			}
			case R.id.btn_one_hour: {
				// These only mark the button and store the type. Nothing is fetched until the
				// search button.
				cancelSelect();
				v.setSelected(true);
				type = 1;
				break;
			}
			case R.id.btn_one_day: {
				cancelSelect();
				v.setSelected(true);
				type = 2;
				break;
			}
			case R.id.btn_one_week: {
				cancelSelect();
				v.setSelected(true);
				type = 3;
				break;
			}
			case R.id.btn_all_time: {
				cancelSelect();
				v.setSelected(true);
				type = 0;
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 监听器，listView数据项点击
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks are ignored while the advanced panel is open. The size check also skips the
			// single "empty" row that the adapter shows when the list is empty.
			if (complexLayout.getVisibility() == View.GONE
					&& position < userNearbyList.size()) {
				// An empty session means the user is not logged in, so the login screen opens
				// instead of the member's home page.
				if ("".equals(UserUtil.getMySession(MemberActivity.this))) {
					Intent intent = new Intent(MemberActivity.this,
							MineLoginActivity.class);
					intent.putExtra("toLoginActivity", MemberActivity.class);
					startActivityForResult(intent, 100);
				} else {
					User user = userNearbyList.get(position);
					if (user != null) {
						Intent toOtherHomePageIntent = new Intent(
								MemberActivity.this,
								OtherUserHomePageActivity.class);
						toOtherHomePageIntent.putExtra("u_id", user.getU_id());
						MemberActivity.this.startActivity(toOtherHomePageIntent);
					}
				}

			}
		}
	};

	/**
	 * 监听器，listView滚动
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// 是否正在滚动
		private int scrollState = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 滚动到列表底部附近时加载下一页
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				if (!MemberActivity.this.isLoading) {
					// Loads the next page near the bottom during a user scroll. For example, with
					// totalCount 45: on page 1, 45 > 20, so page 2 loads; on page 2, 45 > 40, so
					// page 3 loads; on page 3, 45 > 60 fails and loading stops.
					if (firstVisibleItem + visibleItemCount > totalItemCount - 2
							&& totalCount > page * pageNum) {
						page++;
						getData();
					}
				}
			}
		}

	};

	/**
	 * 内部类，listView适配器
	 * 
	 */
	private class MemberNearbyListAdapter extends ArrayAdapter<User> {
		private List<User> list;
		private boolean isEmpty;
		private LayoutInflater inflater;

		public MemberNearbyListAdapter(Context context, ListView listView,
				List<User> objects) {
			// Resource id 0 is passed because getView inflates its own layouts. The inflater is
			// taken from the context.
			super(context, 0, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = objects;
		}

		@Override
		public int getCount() {
			// Reports one row when the list is empty, so getView can draw the "no members found"
			// tip in place of a blank list.
			if (userNearbyList.isEmpty()) {
				isEmpty = true;
			} else {
				isEmpty = false;
			}
			return isEmpty ? 1 : userNearbyList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View re;
			if (userNearbyList.isEmpty()) {
				re = inflater.inflate(R.layout.inflate_mine_friend_list_empty,
						null);
				TextView textView = (TextView) re
						.findViewById(R.id.tv_mine_friend_empty_tip);
				textView.setText("没有找到符合条件的泉友");
			} else {
				re = inflater.inflate(R.layout.item_member, null);
				ImageView userAvatar = (ImageView) re
						.findViewById(R.id.iv_member_avatar);
				TextView nickname = (TextView) re
						.findViewById(R.id.tv_nickname);
				ImageView gender = (ImageView) re
						.findViewById(R.id.iv_member_gender);
				TextView province = (TextView) re
						.findViewById(R.id.tv_member_province);
				TextView city = (TextView) re.findViewById(R.id.iv_member_city);
				TextView sign = (TextView) re.findViewById(R.id.tv_member_sign);
				TextView distanceAndTime = (TextView) re
						.findViewById(R.id.tv_distance_time);

				// The list field is the same object as userNearbyList, so this position lines up
				// with getCount.
				User user = list.get(position);
				String userNickName;
				if (user.getU_nickname() == null) {
					userNickName = "";
				} else {
					userNickName = user.getU_nickname();
				}
				String userAvatarUri;
				if (user.getU_avatar() == null) {
					userAvatarUri = "";
				} else {
					userAvatarUri = user.getU_avatar();
				}

				String userProvince;
				if (user.getU_province() == null) {
					userProvince = "";
				} else {
					userProvince = user.getU_province();
				}

				String userCity;
				if (user.getU_city() == null) {
					userCity = "";
				} else {
					userCity = user.getU_city();
				}

				String genderStr = user.getU_gender();

				String signStr;
				if (user.getU_signature_note() == null) {
					signStr = "";
				} else {
					signStr = user.getU_signature_note();
				}

				String lastVisitTimeStr = user.getU_last_visit_time();
				// The last visit time is parsed as a long number and turned into a relative-time
				// label by TimeConverter.
				String otherFormatTime = TimeConverter
						.getBeapartDate(Long.parseLong(lastVisitTimeStr));

				String distance;
				if (user.getU_distance() == null) {
					distance = "";
				} else {
					distance = user.getU_distance();
				}
				String twoString = "";
				// Keeps at most two decimals. "3.14159" has its dot at 1, and min(7, 4) gives
				// "3.14km". "3.1" keeps min(3, 4) characters and becomes "3.1km". "12" becomes
				// "12km", and a missing distance becomes just "km".
				if (distance.indexOf(".") != -1) {
					twoString = distance.substring(0, Math.min(distance.length(),
							distance.indexOf(".") + 3)) + "km";
				} else
					twoString = distance + "km";
				imageLoader
						.displayImage(userAvatarUri, userAvatar, options);// 加载图片
				// Only the string "1" shows the male icon. Any other value, including null, shows
				// the female icon.
				if ("1".equals(genderStr)) { // 1为男
					gender.setBackgroundResource(R.drawable.member_male);
				} else {
					gender.setBackgroundResource(R.drawable.member_female);
				}
				nickname.setText(userNickName);
				city.setText(userCity);
				province.setText(userProvince);
				sign.setText(signStr);
				distanceAndTime.setText(twoString + "|" + otherFormatTime);
			}
			return re;
		}
	}

	/**
	 * 省份滚轮切换时刷新城市滚轮
	 */
	private OnWheelChangedListener onProvinceChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The city wheel is rebuilt for the new province and reset to item 0, so a city index
			// from the previous province is never reused.
			Province province = provinces.get(newValue);
			if (province != null) {
				List<City> citys = province.getCity();
				cityAdapter = new NumericWheelCityAdapter(
						16, citys);
				cityWheelView.setAdapter(cityAdapter);
				cityWheelView.setCyclic(false);
				cityWheelView.setCurrentItem(0);
			}
		}
	};

	/**
	 * 跳转到城市选择处理
	 */
	private void toCityChoose() {
		Intent intent = new Intent(this, CityChooseActivity.class); // 到城市选择的Activtiy
		// Request code 100 is shared with the login screen that the item click opens.
		intent.putExtra("fromMember", true);
		startActivityForResult(intent, 100);
	}

	public void search(View view) {
		Intent intent = new Intent(this, FriendSearchActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK under code 100 from either the city chooser or the login screen is read for
		// "city" and "province" extras. The new city takes effect only on the next search.
		if (requestCode == 100 && resultCode == RESULT_OK) { // 得到城市选择数据
			Bundle bundle = data.getExtras(); // 得到传递参数
			if (bundle != null) { // 如果参数存在

				city = bundle.getString("city");
				String province = bundle.getString("province");
				provinceTextView.setText(province);
				cityTextView.setText(city);
			}
		}
	}

	class Myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is handled. It comes from the location-polling thread in onCreate
			// when its six seconds run out.
			if (msg.what == 1) {
			dismissDialog();
			showToast("很抱歉,暂时无法获取您的地理位置");
			}
		}
	}
}
