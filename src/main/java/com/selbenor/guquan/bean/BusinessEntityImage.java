/*
 * Represents one image as an id, the owning record's id in bei_be_id, a description, an image URL,
 * a status and a creation time. All are Strings with plain getters and setters. It is the element
 * type of BusinessEntityDetail's image list and implements Serializable, so that list can be
 * serialized.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class BusinessEntityImage implements Serializable {

	private static final long serialVersionUID = 3341229553877810232L;

	private String bei_id;
	private String bei_be_id;
	private String bei_desc;
	/**
	 * URL text stored without any format or reachability check.
	 */
	private String bei_image_url;
	private String bei_status;
	private String bei_create_time;
	
	public String getBei_id() {
		return bei_id;
	}
	public void setBei_id(String bei_id) {
		this.bei_id = bei_id;
	}
	public String getBei_be_id() {
		return bei_be_id;
	}
	public void setBei_be_id(String bei_be_id) {
		this.bei_be_id = bei_be_id;
	}
	public String getBei_desc() {
		return bei_desc;
	}
	public void setBei_desc(String bei_desc) {
		this.bei_desc = bei_desc;
	}
	public String getBei_image_url() {
		return bei_image_url;
	}
	public void setBei_image_url(String bei_image_url) {
		this.bei_image_url = bei_image_url;
	}
	public String getBei_status() {
		return bei_status;
	}
	public void setBei_status(String bei_status) {
		this.bei_status = bei_status;
	}
	public String getBei_create_time() {
		return bei_create_time;
	}
	public void setBei_create_time(String bei_create_time) {
		this.bei_create_time = bei_create_time;
	}
}
