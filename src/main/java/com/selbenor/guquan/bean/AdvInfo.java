/*
 * Groups a set of String attributes with a list of Advertisement objects, exposed through getters
 * and setters that store and return values as given.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告位
 */
public class AdvInfo  implements Serializable {

	private static final long serialVersionUID = -1154558929022654207L;

	private String ab_id;
	
	private String ab_name;
	
	private String ab_remark;
	
	private String ab_status;
	
	private String ab_type;
	
	/**
	 * Width and height are text, so callers must parse them: Integer.parseInt("320") gives 320,
	 * and a null or empty value throws NumberFormatException.
	 */
	private String ab_width;
	
	private String ab_height;
	
	private String ab_code;

	/**
	 * setAds keeps the caller's list itself, not a copy, so later changes through either reference
	 * show in both. Serializing this object needs that list implementation to be Serializable.
	 */
	private List<Advertisement> ads;
	
	public String getAb_id() {
		return ab_id;
	}

	public void setAb_id(String ab_id) {
		this.ab_id = ab_id;
	}

	public String getAb_name() {
		return ab_name;
	}

	public void setAb_name(String ab_name) {
		this.ab_name = ab_name;
	}

	public String getAb_remark() {
		return ab_remark;
	}

	public void setAb_remark(String ab_remark) {
		this.ab_remark = ab_remark;
	}

	public String getAb_status() {
		return ab_status;
	}

	public void setAb_status(String ab_status) {
		this.ab_status = ab_status;
	}

	public String getAb_type() {
		return ab_type;
	}

	public void setAb_type(String ab_type) {
		this.ab_type = ab_type;
	}

	public String getAb_width() {
		return ab_width;
	}

	public void setAb_width(String ab_width) {
		this.ab_width = ab_width;
	}

	public String getAb_height() {
		return ab_height;
	}

	public void setAb_height(String ab_height) {
		this.ab_height = ab_height;
	}

	public String getAb_code() {
		return ab_code;
	}

	public void setAb_code(String ab_code) {
		this.ab_code = ab_code;
	}

	public List<Advertisement> getAds() {
		return ads;
	}

	public void setAds(List<Advertisement> ads) {
		this.ads = ads;
	}
	
	
	
}
