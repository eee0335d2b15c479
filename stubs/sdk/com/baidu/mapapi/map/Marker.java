/*
 * Stand-in for the Baidu map SDK's Marker: a pin, made by BaiduMap.addOverlay(MarkerOptions).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	LatLng position;
	String title;
	BitmapDescriptor icon;
	boolean draggable;

	Marker() {
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
