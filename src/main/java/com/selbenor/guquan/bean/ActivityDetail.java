/*
 * Detail of one merchant activity: title, address, coordinates, time range, phone, distance,
 * description and photos. Every scalar is a String, so callers parse values such as latitude
 * themselves.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商家活动详情
 */
public class ActivityDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String a_title;

	private String a_address;

	private String a_latitude;

	private String a_longtitude;

	private String a_start_time;

	private String a_end_time;

	private String a_phone;

	private String a_distance;

	private String a_desc;

	/**
	 * null unless filled from data, so check it before iterating.
	 */
	private List<ActivityImage> a_photos;

	public String getA_title() {
		return a_title;
	}

	public String getA_address() {
		return a_address;
	}

	public String getA_latitude() {
		return a_latitude;
	}

	public String getA_longtitude() {
		return a_longtitude;
	}

	public String getA_start_time() {
		return a_start_time;
	}

	public String getA_end_time() {
		return a_end_time;
	}

	public String getA_phone() {
		return a_phone;
	}

	public String getA_distance() {
		return a_distance;
	}

	public String getA_desc() {
		return a_desc;
	}

	public List<ActivityImage> getA_photos() {
		return a_photos;
	}
}
