/*
 * Holds one nearby-shop result as display-ready strings, including its distance. It is filled and
 * read through plain accessors and has no logic.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 查找附近店铺时返回的数据
 */
public class NearShop implements Serializable {

	/**
	 * Keep this fixed serialization id so that serialized results still load after the class
	 * changes.
	 */
	private static final long serialVersionUID = 2443964105059099743L;

	private String be_id;					// Business-BE-ID
	private String be_title;				// 店铺名称
	private String be_address;				// 地址
	/**
	 * The distance is text with no unit attached here. Sorting it as a String orders by
	 * characters, not size: "10" sorts before "9".
	 */
	private String be_distance;				// 距离
	private String be_icon;					// 图标
	private String be_view_count;			// 浏览量
	/**
	 * The status is text, so callers compare it against the exact values the source sends.
	 */
	private String be_status;				// 店铺状态

	public String getBe_id() {
		return be_id;
	}

	public void setBe_id(String be_id) {
		this.be_id = be_id;
	}

	public String getBe_title() {
		return be_title;
	}

	public void setBe_title(String be_title) {
		this.be_title = be_title;
	}

	public String getBe_address() {
		return be_address;
	}

	public void setBe_address(String be_address) {
		this.be_address = be_address;
	}

	public String getBe_distance() {
		return be_distance;
	}

	public void setBe_distance(String be_distance) {
		this.be_distance = be_distance;
	}

	public String getBe_icon() {
		return be_icon;
	}

	public void setBe_icon(String be_icon) {
		this.be_icon = be_icon;
	}

	public String getBe_view_count() {
		return be_view_count;
	}

	public void setBe_view_count(String be_view_count) {
		this.be_view_count = be_view_count;
	}

	public String getBe_status() {
		return be_status;
	}

	public void setBe_status(String be_status) {
		this.be_status = be_status;
	}
}
