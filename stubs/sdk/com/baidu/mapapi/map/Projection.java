/*
 * Stand-in for the Baidu map SDK's Projection: a linear projection around the map's centre at a fixed
 * scale of BaiduMap.METRES_PER_PIXEL.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
	private static final double METRES_PER_DEGREE = 111320;
	private final MapStatus status;

	Projection(MapStatus status) {
		this.status = status;
	}

	public LatLng fromScreenLocation(Point point) {
		// Real Baidu maps use a Mercator projection, not this linear one.
		double metresPerDegreeLng = METRES_PER_DEGREE * Math.cos(Math.toRadians(status.target.latitude));
		double latitude = status.target.latitude
				- (point.y - status.targetScreen.y) * BaiduMap.METRES_PER_PIXEL / METRES_PER_DEGREE;
		double longitude = status.target.longitude
				+ (point.x - status.targetScreen.x) * BaiduMap.METRES_PER_PIXEL / metresPerDegreeLng;
		return new LatLng(Math.max(-90, Math.min(90, latitude)), longitude);
	}
}
