/*
 * Shows one shop or one event as a marker on a Baidu map and offers navigation to it. onCreate
 * reads the two detail extras and onResume registers the map's load and marker-click callbacks.
 * When the map finishes loading, updateEntityCursor clears the map, adds a marker for whichever
 * detail is present, and moves the camera onto it. Tapping the marker opens a dialog whose buttons
 * pass the marker's position and title to startNav. startNav tries the Baidu Maps app first and
 * falls back to web navigation. The dialog is kept in a field so onDestroy can dismiss it.
 */
package com.selbenor.guquan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.bean.ActivityDetail;
import com.selbenor.guquan.bean.BusinessEntityDetail;
import com.selbenor.guquan.widget.TransParentDialog;

/**
 * 
 * 类说明：商家或者活动的位置信息，在这里以地图的形式展现。
 */
public class BusinessEntityMapActivity extends BaseActivity implements
		NetReceiveDelegate {

	private MapView mapView = null;
	private BaiduMap baiduMap;
	private TransParentDialog transParentDialog;

	/**
	 * A marker is drawn only when exactly one of these two fields is non-null; if both or neither
	 * are set, the map stays empty.
	 */
	private BusinessEntityDetail businessEntityDetail;
	private ActivityDetail activityDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_map);
		initData();
		initView();
	}

	private void initData() {
		// The launching intent must carry an extras bundle; if a key is absent, getSerializable
		// leaves the matching field null.
		businessEntityDetail = (BusinessEntityDetail) getIntent().getExtras()
				.getSerializable("businessEntity");
		activityDetail = (ActivityDetail) getIntent().getExtras()
				.getSerializable("activityDetail");
	}

	private void initView() {
		mapView = (MapView) findViewById(R.id.mv_bmapview);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Dismisses the navigation dialog so it does not outlive the activity's window.
		hideNavDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// baiduMap is first assigned here, so it stays null until the first onResume;
		// updateEntityCursor and locate depend on it being set. The listeners are re-registered on
		// every resume.
		baiduMap = mapView.getMap();
		// 设置地图加载事件
		baiduMap.setOnMapLoadedCallback(onMapLoadedCallback);
		// 定位到我的位置
		baiduMap.setMyLocationEnabled(true);
		// 设置点击
		baiduMap.setOnMarkerClickListener(onMarkerClickListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	// 地图加载事件
	private OnMapLoadedCallback onMapLoadedCallback = new OnMapLoadedCallback() {

		@Override
		public void onMapLoaded() {
			// Drawing waits for the map to finish loading; the refresh button can redraw later
			// through the same method.
			updateEntityCursor(businessEntityDetail,activityDetail);
		}
	};

	// 点击事件
	private OnMarkerClickListener onMarkerClickListener = new OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Every marker added by updateEntityCursor carries an extras bundle with an "address"
			// key, possibly empty, so this lookup finds it.
			String address = marker.getExtraInfo().getString("address");
			showNavDialog(marker.getPosition(), marker.getTitle(), address);
			// Returning false does not consume the click, so the map may still apply its default
			// marker handling.
			return false;
		}
	};

	@Override
	public void receiveSuccess(NetReceiveDelegate connectionDelegate,
			String result) {

	}

	@Override
	public void receiveFail(NetReceiveDelegate connectionDelegate, String error) {

	}

	@SuppressLint("InflateParams")
	private void updateEntityCursor(BusinessEntityDetail businessEntityDetail, ActivityDetail activityDetail) {
		// Clearing first removes the previous marker, so repeated refreshes do not stack
		// duplicates.
		baiduMap.clear();
		String lat = "";
		String lon = "";
		if (businessEntityDetail != null && activityDetail == null) {
			lat = businessEntityDetail.getBe_latitude() == null ? ""
					: businessEntityDetail.getBe_latitude();
			lon = businessEntityDetail.getBe_longtitute() == null ? ""
					: businessEntityDetail.getBe_longtitute();
			// A null coordinate was turned into "" above, so an entity without coordinates gets no
			// marker. A non-numeric string would make Double.valueOf throw NumberFormatException.
			if (!"".equals(lat) && !"".equals(lon)) {
				String title = businessEntityDetail.getBe_title();
				String address = businessEntityDetail.getBe_address() == null ? ""
						: businessEntityDetail.getBe_address();
				Bundle extraData = new Bundle();
				extraData.putString("address", address);
				// 构建MarkerOption，用于在地图上添加Marker
				LatLng point = new LatLng(Double.valueOf(lat),
						Double.valueOf(lon));
				BitmapDescriptor bit = BitmapDescriptorFactory
						.fromResource(R.drawable.sign_shop);

				// The title and the address bundle set here are read back by the marker click
				// listener to fill the navigation dialog.
				OverlayOptions option = new MarkerOptions().position(point)
						.icon(bit).zIndex(9).title(title).extraInfo(extraData);
				// 在地图上添加Marker，并显示
				baiduMap.addOverlay(option);
				// 定位到相应的位置
				locate(Double.valueOf(lat), Double.valueOf(lon));
			}
		} else if (businessEntityDetail == null && activityDetail != null) {
			// Same steps as the shop branch, using the event's fields.
			lat = activityDetail.getA_latitude() == null ? ""
					: activityDetail.getA_latitude();
			lon = activityDetail.getA_longtitude() == null ? ""
					: activityDetail.getA_longtitude();
			if (!"".equals(lat) && !"".equals(lon)) {
				String title = activityDetail.getA_title();
				String address = activityDetail.getA_address() == null ? ""
						: activityDetail.getA_address();
				Bundle extraData = new Bundle();
				extraData.putString("address", address);
				// 构建MarkerOption，用于在地图上添加Marker
				LatLng point = new LatLng(Double.valueOf(lat),
						Double.valueOf(lon));
				BitmapDescriptor bit = BitmapDescriptorFactory
						.fromResource(R.drawable.sign_shop);

				OverlayOptions option = new MarkerOptions().position(point)
						.icon(bit).zIndex(9).title(title).extraInfo(extraData);
				// 在地图上添加Marker，并显示
				baiduMap.addOverlay(option);
				// 定位到相应的位置
				locate(Double.valueOf(lat), Double.valueOf(lon));
			}
		}
	}

	/**
	 * 定位到指定位置
	 * */
	public void locate(double lat, double lon) {
		// The my-location layer enabled in onResume is placed at the given point, so it shows
		// wherever locate was called, not necessarily where the device is. The heading is fixed at
		// 100.
		MyLocationData locData = new MyLocationData.Builder().direction(100)
				.latitude(lat).longitude(lon).build();
		baiduMap.setMyLocationData(locData);
		LatLng ll = new LatLng(lat, lon);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		baiduMap.animateMapStatus(u);
	};

	/**
	 * 回到我的位置
	 */
	public void toMyLocation(View v) {
		// gloabLocation is a static field shared across the app; while it is null, the button does
		// nothing.
		if (GuQuanApplication.gloabLocation != null) {
			double lat = GuQuanApplication.gloabLocation.getLatitude();
			double lon = GuQuanApplication.gloabLocation.getLongitude();
			locate(lat, lon);
		}
		
	}

	/**
	 * 刷新
	 */
	public void refresh(View v) {
		updateEntityCursor(businessEntityDetail,activityDetail);
	}

	@SuppressLint("InflateParams")
	private void showNavDialog(final LatLng latLng, final String title,
			String address) {
		// Each marker tap creates a new dialog and overwrites the field, so hideNavDialog only
		// dismisses the most recent one.
		transParentDialog = new TransParentDialog(this, R.style.dialog);
		transParentDialog.show();
		Window window = transParentDialog.getWindow();
		// The custom layout is set on the window after show(), and the child views are then looked
		// up from that window.
		window.setContentView(R.layout.inflate_map_pop_nav);
		Button buttonDrive = (Button) window.findViewById(R.id.btn_drive);
		Button buttonWalk = (Button) window.findViewById(R.id.btn_walk);
		TextView textTitle = (TextView) window.findViewById(R.id.tv_entity_name);
		TextView textAddress = (TextView) window.findViewById(R.id.tv_address);
		textTitle.setText(title);
		textAddress.setText(address);
		// 开车导航
		buttonDrive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startNav(latLng,title);
			}
		});

		// 步行导航
		buttonWalk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startNav(latLng,title);
			}
		});
	}

	/**
	 * 隐藏导航Dialog
	 */
	private void hideNavDialog() {
		if (transParentDialog != null) {
			transParentDialog.dismiss();
		}
	}

	/**
	 * 
	 * 开始导航
	 */
	private void startNav(LatLng latLng, String title) {
		NaviPara naviPara = new NaviPara();
		// Navigation needs the stored device location as its start point; without it, an alert is
		// shown instead.
		if (GuQuanApplication.gloabLocation != null) {
			LatLng p1 = new LatLng(GuQuanApplication.gloabLocation.getLatitude(),
					GuQuanApplication.gloabLocation.getLongitude());
			LatLng p2 = latLng;
			String name = title;
			naviPara.startName = "我的位置";
			naviPara.endName = name;
			naviPara.startPoint = p1;
			naviPara.endPoint = p2;
			try {
				// If the installed Baidu Maps app cannot handle navigation, this exception is
				// thrown and the same parameters are sent to web navigation.
				BaiduMapNavigation.openBaiduMapNavi(naviPara,
						BusinessEntityMapActivity.this);
			} catch (BaiduMapAppNotSupportNaviException e) {
				BaiduMapNavigation.openWebBaiduMapNavi(naviPara,
						BusinessEntityMapActivity.this);
			}
		} else {
			baseAlertDialog(BusinessEntityMapActivity.this, "提醒", "暂时无法确定您当前位置");
		}
		
	}

}
