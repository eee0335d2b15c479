/*
 * Holds one view-history entry: an id plus image, shop name, shop address, distance and view time,
 * all as Strings with plain accessors and no checks.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class ViewHistory implements Serializable{

	private static final long serialVersionUID = -1598902074645285032L;
	private String id;
	/**
	 * Five fields share one declaration. Distance and time stay as text, so sorting by them needs
	 * a parse first: compared as strings, "10" sorts before "9".
	 */
	private String imageString, shopNameString, shopAddress, distanceString, viewTime;

	public String getImageString() {
		return imageString;
	}
	public void setImageString(String imageString) {
		this.imageString = imageString;
	}

	public String getShopNameString() {
		return shopNameString;
	}
	public void setShopNameString(String shopNameString) {
		this.shopNameString = shopNameString;
	}
	public String getShopAddress() {
		return shopAddress;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}
	public String getDistanceString() {
		return distanceString;
	}
	public void setDistanceString(String distanceString) {
		this.distanceString = distanceString;
	}
	public String getViewTime() {
		return viewTime;
	}
	public void setViewTime(String viewTime) {
		this.viewTime = viewTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}


}
