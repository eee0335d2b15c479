/*
 * Shows a Baidu map on which the user places one draggable shop marker, and sends that marker's
 * position to the host activity when the OK button is pressed. Listeners are registered in
 * initMap. Once the map has loaded, onMapLoadedCallback centres it, using the first of these that
 * is available: coordinates from the fragment arguments (which also get a marker), the
 * application's global location, or the centre of the city saved in shared preferences. Map taps
 * and marker drags update the shared marker field, and the click listener reads it.
 */
package com.selbenor.guquan.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.selbenor.guquan.R;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.bean.ExploreNormalCityEntity;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.MySharedPreference;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class FloatMapFragment extends BaseFragement {

	/**
	 * Set in onAttach from the host activity; receives the confirmed marker position.
	 */
	private FloatMapCallBack floatMapCallBack;

	private View view;
	private Button locateToMyselfButton;
	private BaiduMap baiduMap;
	private MapView mapView;
	private Button completeButton;
	/**
	 * The only shop marker. It is null until the user taps the map or argument coordinates are
	 * shown, and the OK button requires it to be non-null.
	 */
	private Marker marker;
	/**
	 * Holds the longitude as a string from the arguments; an empty string means no initial point
	 * was given.
	 */
	private String longtitute;
	private String latitude;
	/**
	 * Parsed in initMap from shared preferences and used only as the last fallback for centring
	 * the map.
	 */
	private ExploreNormalCityEntity exploreNormalCityEntity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Missing argument values are stored as empty strings so that onMapLoaded can test them
		// with "".equals.
		Bundle bundle = getArguments();
		if (bundle != null) {
			longtitute = bundle.getString("longtitute") == null ? "" : bundle
					.getString("longtitute");
			latitude = bundle.getString("latitude") == null ? "" : bundle
					.getString("latitude");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.inflate_float_map, null);

		completeButton = (Button) view.findViewById(R.id.btn_ok);
		completeButton.setOnClickListener(onClickListener);
		locateToMyselfButton = (Button) view
				.findViewById(R.id.btn_locate_my_position);
		locateToMyselfButton.setOnClickListener(onClickListener);

		mapView = (MapView) view.findViewById(R.id.mv_bmapview);

		baiduMap = mapView.getMap();

		initMap();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			// The host activity must implement FloatMapCallBack, or this cast throws
			// ClassCastException.
			floatMapCallBack = (FloatMapCallBack) activity;
		}
	}

	private void initMap() {

		// 设置map监听器
		baiduMap.setOnMapClickListener(onMapClickListener);
		baiduMap.setOnMapLoadedCallback(onMapLoadedCallback);
		baiduMap.setOnMarkerDragListener(onMarkerDragListener);
		String cityStr = new MySharedPreference(getActivity())
				.getKeyStr("share_prefrence_select_city");
		// An empty string from the preference key means no city was saved, so
		// exploreNormalCityEntity stays null.
		if (!"".equals(cityStr)) {
			Type type = new TypeToken<ExploreNormalCityEntity>() {
			}.getType();
			exploreNormalCityEntity = (ExploreNormalCityEntity) JsonUtil.json2Any(cityStr,
					type);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView lifecycle calls are forwarded so the map pauses, resumes and is destroyed
		// together with the fragment.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {

		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			return false;
		}

		@Override
		public void onMapClick(LatLng pointShop) {
			// Clearing removes every overlay, including the previous marker, so each tap moves the
			// single marker instead of adding another.
			baiduMap.clear();
			BitmapDescriptor bitmapShop = BitmapDescriptorFactory
					.fromResource(R.drawable.sign_shop);
			OverlayOptions optionShop = new MarkerOptions()
					.position(pointShop).icon(bitmapShop).zIndex(9)
					.draggable(true);
			// addOverlay returns an Overlay; it is cast to Marker so that getPosition can be read
			// on confirm.
			marker = (Marker) (baiduMap.addOverlay(optionShop));
		}
	};

	private BaiduMap.OnMapLoadedCallback onMapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {

		@Override
		public void onMapLoaded() {
			// For example, arguments with latitude "31.2" and longtitute "121.4" animate the map
			// to (31.2, 121.4) and place a marker there. With no arguments and no global location,
			// the map moves to the saved city's centre and no marker is placed.
			if (!"".equals(longtitute) && !"".equals(latitude)) {
				// LatLng takes latitude first, so the argument order here is the reverse of the
				// field order.
				LatLng latLng = new LatLng(Double.valueOf(latitude), Double
						.valueOf(longtitute));
				locate(Double.valueOf(latitude), Double.valueOf(longtitute));
				baiduMap.clear();
				BitmapDescriptor bitmapShop = BitmapDescriptorFactory
						.fromResource(R.drawable.sign_shop);
				OverlayOptions optionShop = new MarkerOptions()
						.position(latLng).icon(bitmapShop).zIndex(9)
						.draggable(true);
				marker = (Marker) (baiduMap.addOverlay(optionShop));
			} else {
				if (GuQuanApplication.gloabLocation != null) {
					locate(GuQuanApplication.gloabLocation.getLatitude(),
							GuQuanApplication.gloabLocation.getLongitude());
				}else{
					if(exploreNormalCityEntity!=null){
						locate(Double.valueOf(exploreNormalCityEntity.getDc_center_latitude()), Double.valueOf(exploreNormalCityEntity.getDc_center_longitude()));
					}
				}
			}
		}
	};

	/**
	 * Sets the my-location data with a fixed direction of 100, then animates the map centre to the
	 * point and leaves the zoom unchanged.
	 */
	public void locate(double latitude, double longtitude) {
		MyLocationData locData = new MyLocationData.Builder()
				.direction(100)
				.latitude(latitude)
				.longitude(
						longtitude)
				.build();
		baiduMap.setMyLocationData(locData);

		LatLng ll = new LatLng(latitude, longtitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		baiduMap.animateMapStatus(u);
	}

	private BaiduMap.OnMarkerDragListener onMarkerDragListener = new BaiduMap.OnMarkerDragListener() {

		@Override
		public void onMarkerDragStart(Marker arg0) {
		}

		@Override
		public void onMarkerDragEnd(Marker markerTemp) {
			// Keeps the dragged marker so that OK reports its position after the drag.
			marker = markerTemp;
		}

		@Override
		public void onMarkerDrag(Marker arg0) {
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			switch (i) {
			case R.id.btn_locate_my_position:
				toMyLocation();
				break;
			case R.id.btn_ok:
				// If no marker has been placed, a toast asks the user to mark the shop address on
				// the map.
				if (marker != null) {
					floatMapCallBack.doCallBack(marker.getPosition());
				} else {
					showToast("请在地图上标注您店铺地址");

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The host activity implements this to receive the position the user confirmed.
	 */
	public interface FloatMapCallBack {
		public void doCallBack(LatLng latLng);
	}
	public void toMyLocation() {
		// Does nothing when no global location is known yet.
		if (GuQuanApplication.gloabLocation != null) {
			locate(GuQuanApplication.gloabLocation.getLatitude(),
					GuQuanApplication.gloabLocation.getLongitude());
		}
		}

}
