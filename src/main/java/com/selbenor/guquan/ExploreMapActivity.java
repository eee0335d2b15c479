/*
 * Shows a Baidu map centred on the city passed in the launching intent, and fills it with markers
 * for nearby entities fetched from the server. A fetch is sent when the map finishes loading,
 * after each pan or zoom that locationChange reports as a change, and when refresh is pressed.
 * Each fetch sends the current centre and a range taken from the visible bounds, and the isLoading
 * flag drops new requests while one is pending. The reply becomes EntityCursor objects whose
 * numeric type picks the marker icon. Tapping a marker opens a dialog that starts Baidu navigation
 * from the app's global location to that marker.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.selbenor.guquan.appUtil.BaiduMapUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.base.GuQuanApplication;
import com.selbenor.guquan.bean.EntityCursor;
import com.selbenor.guquan.bean.ExploreNormalCityEntity;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.TransParentDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExploreMapActivity extends BaseActivity implements NetReceiveDelegate {

    /**
     * Set in initView from onCreate; onResume, onPause and onDestroy pass the lifecycle on to it.
     */
    private MapView mapView = null;
    /**
     * Fetched again from mapView on every onResume, so every method that touches the map relies on
     * onResume having run first.
     */
    private BaiduMap baiduMap;
    /**
     * Set by getData and cleared by both receiveSuccess and receiveFail. While it is true, getData
     * calls are dropped, not queued, so a pan made during a pending fetch loads nothing until a
     * later trigger.
     */
    private boolean isLoading = false;
    /**
     * Read from the "location" extra. Its centre strings drive locate in onResume and the first
     * fetch, and it is handed on to the city chooser.
     */
    private ExploreNormalCityEntity exploreNormalCityEntity;
    /**
     * Search range sent with each fetch. Every path that calls getData recomputes it from the
     * visible bounds just before the call, so its initial 0 is never sent.
     */
    private double range = 0d;
    private BaiduMapUtil baiduMapUtil = new BaiduMapUtil();
    /**
     * Fires once the map has loaded, so the visible bounds can be measured. The first fetch uses
     * the city entity's own latitude and longitude strings, unchanged, as its centre.
     */
    private BaiduMap.OnMapLoadedCallback onMapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            LatLngBounds latLngBounds = baiduMapUtil.LatLngBounds(baiduMap,ExploreMapActivity.this);
            range = baiduMapUtil.getRange(latLngBounds);
            getData(exploreNormalCityEntity.getDc_center_latitude(),exploreNormalCityEntity.getDc_center_longitude());
        }
    };
    private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        // Captured when a gesture or animation starts, and compared with the bounds at finish.
        private LatLngBounds oldLatLngBounds;
        private LatLngBounds newLatLngBounds;
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            oldLatLngBounds = baiduMapUtil.LatLngBounds(baiduMap,ExploreMapActivity.this);
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            newLatLngBounds = baiduMapUtil.LatLngBounds(baiduMap,ExploreMapActivity.this);
            // Only when locationChange reports a difference between the start and finish bounds is
            // the range recomputed and a fetch sent. For example, a centre of 39.9, 116.4 is sent
            // as the strings "39.9" and "116.4".
            boolean change = baiduMapUtil.locationChange(oldLatLngBounds,newLatLngBounds);
            if(change){
                range = baiduMapUtil.getRange(newLatLngBounds);
                getData(String.valueOf(newLatLngBounds.getCenter().latitude),String.valueOf(newLatLngBounds.getCenter().longitude));
            }
        }
    };

    private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The Bundle comes from updateEntityCursor, which stores an empty string when an
            // entity has no address, so the key exists on every marker this class adds.
            String address = marker.getExtraInfo().getString("address");
            showNavDialog(marker.getPosition(),marker.getTitle(),address);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_map);

        initData();
        initView();
    }

    /**
     * Builds a near-entity request from the centre strings and the current range. For example, a
     * range of 2.5 is sent as "2.5".
     */
    private void getData(String latitude,String longtitude){
        if(!isLoading){
            isLoading = true;
            NetUtil netUtil = new NetUtil(this);
            netUtil.setDelegate(this);
            netUtil.setTag(NetUtil.Net_Tag.Tag_Near_Entity_List);
            Map<String,String> params = new HashMap<>();
            params.put("latitude",latitude);
            params.put("longitude",longtitude);
            params.put("range",String.valueOf(range));
            // The reply comes back through receiveSuccess or receiveFail on this activity. The tag
            // lets receiveSuccess recognise this request type.
            netUtil.nearEntityList(params);
        }
    }

    private void initData(){
        // Precondition: the launching intent must carry extras holding an ExploreNormalCityEntity
        // under "location", because later code reads its fields without checks.
        exploreNormalCityEntity = (ExploreNormalCityEntity) getIntent().getExtras().getSerializable("location");
    }
    private void initView(){
        mapView = (MapView) findViewById(R.id.mv_bmapview);
        findViewById(R.id.btn_city).setVisibility(View.VISIBLE);// 布局与单个商家的地图共用，只有这里可选城市
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
        // Dismisses a navigation dialog that is still showing, so it does not outlive the
        // activity.
        hideNavDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();
        // The map reference and all listeners are set again on every resume. The locate call below
        // then recentres the map on the city each time the activity returns to the front.
        baiduMap = mapView.getMap();
        baiduMap.setOnMapLoadedCallback(onMapLoadedCallback);
        baiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMarkerClickListener(onMarkerClickListener);

        locate(Double.valueOf(exploreNormalCityEntity.getDc_center_latitude()),Double.valueOf(exploreNormalCityEntity.getDc_center_longitude()));
    }

    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate netReceiveDelegate, String s) {

        NetUtil netUtil = (NetUtil) netReceiveDelegate;
        // Only near-entity replies add markers. isLoading is cleared whatever the tag, so the next
        // trigger can fetch again.
        if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Near_Entity_List){
            addIcon(s);
        }

        isLoading = false;
    }

    @Override
    public void receiveFail(NetReceiveDelegate netReceiveDelegate, String s) {

        isLoading = false;
    }

    private void addIcon(String s){
        try {
            JSONObject jsonObject = new JSONObject(s);
            // Status 1 means data.entity holds a JSON array that becomes the marker list. Any
            // other status shows the server's info text as a toast. A JSONException is printed and
            // leaves the markers unchanged.
            if(jsonObject.getInt("status") == 1){
                String entityStr = jsonObject.getJSONObject("data").getString("entity");
                // TypeToken keeps the generic List<EntityCursor> type so that JsonUtil receives
                // the full element type.
                Type type = new TypeToken<List<EntityCursor>>(){}.getType();
                List<EntityCursor> entityCursors = (List<EntityCursor>) JsonUtil.json2Any(entityStr,type);
                updateEntityCursor(entityCursors);
            }else{
                String info = jsonObject.getString("info");
                showToast(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateEntityCursor(List<EntityCursor> entityCursors){
        // Clears every existing overlay first, so the map shows only the latest result set. An
        // empty list leaves the map with no markers.
        baiduMap.clear();
        for (EntityCursor entityCursor : entityCursors){
            String type = entityCursor.getBe_type();
            String title = entityCursor.getBe_title();
            String address = entityCursor.getBe_address() == null ? "" : entityCursor.getBe_address();
            Bundle bundle = new Bundle();
            bundle.putString("address",address);
            // Type codes map to icons: 1 shop (drawn above the others with zIndex 9), 3 market, 4
            // auction, 5 rate, 6 museum, 7 other. Any other number, such as 2, adds no marker.
            // These codes match the types ExploreOtherActivity sends.
            int typeInt = Integer.parseInt(type);
            switch (typeInt){
                case 1:
                    // Each marker's latitude and longitude strings are parsed with Double.valueOf.
                    LatLng pointShop = new LatLng(Double.valueOf(entityCursor.getBe_latitude()),Double.valueOf(entityCursor.getBe_longitude()));
                    BitmapDescriptor bitmapShop = BitmapDescriptorFactory.fromResource(R.drawable.sign_shop);
                    OverlayOptions optionShop = new MarkerOptions().position(pointShop).icon(bitmapShop).zIndex(9).title(title).extraInfo(bundle);
                    baiduMap.addOverlay(optionShop);
                    break;

                case 3:
                    LatLng pointMarket = new LatLng(Double.valueOf(entityCursor.getBe_latitude()),Double.valueOf(entityCursor.getBe_longitude()));
                    BitmapDescriptor bitmapMarket = BitmapDescriptorFactory.fromResource(R.drawable.sign_market);
                    OverlayOptions optionMarKet = new MarkerOptions().position(pointMarket).icon(bitmapMarket).title(title).extraInfo(bundle);
                    baiduMap.addOverlay(optionMarKet);
                    break;

                case 4:
                    LatLng pointAuction = new LatLng(Double.valueOf(entityCursor.getBe_latitude()),Double.valueOf(entityCursor.getBe_longitude()));
                    BitmapDescriptor bitmapAuction = BitmapDescriptorFactory.fromResource(R.drawable.sign_auction);
                    OverlayOptions optionAuctionOptions = new MarkerOptions().position(pointAuction).icon(bitmapAuction).title(title).extraInfo(bundle);
                    baiduMap.addOverlay(optionAuctionOptions);
                    break;

                case 5:
                    LatLng pointRate = new LatLng(Double.valueOf(entityCursor.getBe_latitude()),Double.valueOf(entityCursor.getBe_longitude()));
                    BitmapDescriptor bitmapRate = BitmapDescriptorFactory.fromResource(R.drawable.sign_rate);
                    OverlayOptions optionRateOptions = new MarkerOptions().position(pointRate).icon(bitmapRate).title(title).extraInfo(bundle);
                    baiduMap.addOverlay(optionRateOptions);
                    break;

                case 6:
                    LatLng pointMuseum = new LatLng(Double.valueOf(entityCursor.getBe_latitude()),Double.valueOf(entityCursor.getBe_longitude()));
                    BitmapDescriptor bitmapMuseum = BitmapDescriptorFactory.fromResource(R.drawable.sign_museum);
                    OverlayOptions optionMuseumOptions = new MarkerOptions().position(pointMuseum).icon(bitmapMuseum).title(title).extraInfo(bundle);
                    baiduMap.addOverlay(optionMuseumOptions);
                    break;

                case 7:
                    LatLng pointOther = new LatLng(Double.valueOf(entityCursor.getBe_latitude()),Double.valueOf(entityCursor.getBe_longitude()));
                    BitmapDescriptor bitmapOther = BitmapDescriptorFactory.fromResource(R.drawable.sign_other);
                    OverlayOptions optionOtherOptions = new MarkerOptions().position(pointOther).icon(bitmapOther).title(title).extraInfo(bundle);
                    baiduMap.addOverlay(optionOtherOptions);
                    break;
            }
        }
    }

    /**
     * Passes the current city entity under "currentLocation". This activity stays on the back
     * stack, and onResume recentres the map when the user returns.
     */
    public void toCityChoose(View view){
        Intent intent = new Intent(this,ExploreCityChooseActivity.class);
        intent.putExtra("currentLocation",exploreNormalCityEntity);
        startActivity(intent);
    }

    /**
     * Sets the my-location dot at the given point with a fixed direction of 100. It then animates
     * the map centre there, keeping the current zoom.
     */
    public void locate(double latitude,double longtitude){
        //显示在地图上
        MyLocationData locData = new MyLocationData.Builder()
                .direction(100).latitude(latitude).longitude(longtitude).build();
        baiduMap.setMyLocationData(locData);

        //将地图中心移到该经纬度
        LatLng ll = new LatLng(latitude,longtitude);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        baiduMap.animateMapStatus(u);
    }


    /**
     * Does nothing until the application's global location has been set.
     */
    public void toMyLocation(View view){
        if(GuQuanApplication.gloabLocation != null){
            locate(GuQuanApplication.gloabLocation.getLatitude(),GuQuanApplication.gloabLocation.getLongitude());
        }
    }

    /**
     * Same work as the status-change path but unconditional. It is still dropped if a fetch is
     * pending.
     */
    public void refresh(View view){
        LatLngBounds latLngBounds = baiduMapUtil.LatLngBounds(baiduMap,ExploreMapActivity.this);
        range = baiduMapUtil.getRange(latLngBounds);
        getData(String.valueOf(latLngBounds.getCenter().latitude),String.valueOf(latLngBounds.getCenter().longitude));
    }

    private TransParentDialog transParentDialog;
    /**
     * Creates a new dialog on every call, and the field keeps only the latest one for
     * hideNavDialog. Both buttons call startNav with the same point and title.
     */
    private void showNavDialog(final LatLng latLng, final String title, String address){
        transParentDialog = new TransParentDialog(this,R.style.dialog);
        transParentDialog.show();
        Window window = transParentDialog.getWindow();
        window.setContentView(R.layout.inflate_map_pop_nav);

        Button driveButton = (Button) window.findViewById(R.id.btn_drive);
        Button walkButton = (Button) window.findViewById(R.id.btn_walk);
        TextView titleTextView = (TextView) window.findViewById(R.id.tv_entity_name);
        TextView addressTextView = (TextView) window.findViewById(R.id.tv_address);
        titleTextView.setText(title);
        addressTextView.setText(address);

        driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNav(latLng,title);
            }
        });
        walkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNav(latLng,title);
            }
        });
    }

    private void hideNavDialog(){
        if(transParentDialog != null){
            transParentDialog.dismiss();
        }
    }

    /**
     * Uses the global location as the start point. It tries the Baidu Map app first and falls back
     * to web navigation when the app throws BaiduMapAppNotSupportNaviException. Without a global
     * location it shows an alert instead.
     */
    private void startNav(LatLng latLng, String title){
        NaviPara naviPara = new NaviPara();

        if(GuQuanApplication.gloabLocation != null){
            LatLng startLatLng = new LatLng(GuQuanApplication.gloabLocation.getLatitude(),GuQuanApplication.gloabLocation.getLongitude());
            String startName = "我的位置";
            LatLng endLatLng = latLng;
            String endName = title;

            naviPara.startName = startName;
            naviPara.endName = endName;
            naviPara.startPoint = startLatLng;
            naviPara.endPoint = endLatLng;

            try {
                BaiduMapNavigation.openBaiduMapNavi(naviPara,this);
            } catch (BaiduMapAppNotSupportNaviException e) {
                BaiduMapNavigation.openWebBaiduMapNavi(naviPara,this);
            }
        }else{
            baseAlertDialog(this,"提醒","暂时无法确定您当前位置");
        }

    }
}
