/*
 * Turns the map's visible area into lat/lng bounds from screen corners, tells whether a new
 * visible area reaches beyond an old one, and derives a range in kilometres from a bounds.
 */
package com.selbenor.guquan.appUtil;

import android.app.Activity;
import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

public class BaiduMapUtil {
    public LatLngBounds LatLngBounds(BaiduMap mBaiduMap, Activity activity) {
        int screenWidth = AppUtil.getSreenWidth(activity);
        int screenHeight = AppUtil.getScreenHeight(activity);
        int targetScreenY = mBaiduMap.getMapStatus().targetScreen.y;
        // Assumes the map reaches the bottom of the screen with its centre at targetScreen.y, so
        // the space above it is the height minus twice that; e.g. height 1920 and y 860 give 200.
        int navHeight = screenHeight - targetScreenY * 2;
        Point rightup = new Point(screenWidth, navHeight);
        Point leftdown = new Point(0, screenHeight);
        LatLng northeast = mBaiduMap.getProjection().fromScreenLocation(rightup);
        LatLng southwest = mBaiduMap.getProjection().fromScreenLocation(leftdown);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(southwest);//可见区域的左下角
        builder.include(northeast);//可见区域的右上角
        LatLngBounds bounds = builder.build();
        return bounds;
    }

    public boolean locationChange(LatLngBounds oldBounds, LatLngBounds newBounds) {
        LatLng newNortheast = newBounds.northeast;
        LatLng newSouthwest = newBounds.southwest;
        // Returns true unless both new corners lie inside the old bounds, so panning or zooming
        // out past the old area reports a change while zooming in does not.
        boolean isContain = oldBounds.contains(newNortheast) && oldBounds.contains(newSouthwest);
        return !isContain;

    }

    /**
     * 获取边长的一半的范围距离
     */
    public double getRange(LatLngBounds latLngBounds) {
        LatLng centerLng = latLngBounds.getCenter();
        LatLng northeast = latLngBounds.northeast;
        LatLng latLngNorthCenter = new LatLng(northeast.latitude, centerLng.longitude);//上中点
        LatLng latLngSouthCenter = new LatLng(centerLng.latitude, northeast.longitude);//右中点
        double verticalDistance = DistanceUtil.getDistance(centerLng, latLngNorthCenter);//中心与上中点间的距离
        double horizonDistance = DistanceUtil.getDistance(centerLng, latLngSouthCenter);//中心与右中点间的距离
        // The larger of the two half-extents is divided by 1000 to turn DistanceUtil's metres into
        // kilometres; e.g. 1500 m and 800 m give 1.5.
        double distance = verticalDistance > horizonDistance ? verticalDistance : horizonDistance;
        double range = distance / 1000;
        return range;
    }
}
