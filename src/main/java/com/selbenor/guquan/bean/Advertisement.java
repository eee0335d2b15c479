/*
 * Holds one record as fourteen String fields plus an in-memory Bitmap, with getters and setters
 * that pass values through unchanged.
 */
package com.selbenor.guquan.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 广告
 */
public class Advertisement implements Serializable {

	/**
	 * This value is fixed explicitly; changing it makes earlier serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -1612976767701916235L;

	private String ad_id;
	
	private String ab_b_id;
	
	private String ad_f_id;
	
	private String ad_title;
	
	private String ad_ab_id;
	
	private String ad_img;
	
	private String ad_remark;
	
	/**
	 * Start and end times are plain strings with no format enforced here, so any comparison or
	 * parsing happens in callers.
	 */
	private String ad_starttime;
	
	private String ad_endtime;
	
	private String ad_status;
	
	private String ad_type;
	
	/**
	 * ad_seq is text, so sorting on it compares characters and puts "10" before "9"; parse it to a
	 * number first when order matters.
	 */
	private String ad_seq;
	
	/**
	 * ad_href and ad_ext_param are stored exactly as given, with no URL or format check.
	 */
	private String ad_href;
	
	private String ad_ext_param;
	
	/**
	 * Bitmap does not implement Serializable, so this field is transient and is not kept across
	 * serialization.
	 */
	private transient Bitmap bitmap;

	

	/**
	 * After deserialization this returns null until setBitmap is called again, so callers should
	 * check for null before drawing.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Keeps the given Bitmap reference as is; nothing here loads, copies or recycles it.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getAb_b_id() {
		return ab_b_id;
	}

	public void setAb_b_id(String ab_b_id) {
		this.ab_b_id = ab_b_id;
	}

	public String getAd_f_id() {
		return ad_f_id;
	}

	public void setAd_f_id(String ad_f_id) {
		this.ad_f_id = ad_f_id;
	}

	public String getAd_title() {
		return ad_title;
	}

	public void setAd_title(String ad_title) {
		this.ad_title = ad_title;
	}

	public String getAd_ab_id() {
		return ad_ab_id;
	}

	public void setAd_ab_id(String ad_ab_id) {
		this.ad_ab_id = ad_ab_id;
	}

	public String getAd_img() {
		return ad_img;
	}

	public void setAd_img(String ad_img) {
		this.ad_img = ad_img;
	}

	public String getAd_remark() {
		return ad_remark;
	}

	public void setAd_remark(String ad_remark) {
		this.ad_remark = ad_remark;
	}

	public String getAd_starttime() {
		return ad_starttime;
	}

	public void setAd_starttime(String ad_starttime) {
		this.ad_starttime = ad_starttime;
	}

	public String getAd_endtime() {
		return ad_endtime;
	}

	public void setAd_endtime(String ad_endtime) {
		this.ad_endtime = ad_endtime;
	}

	public String getAd_status() {
		return ad_status;
	}

	public void setAd_status(String ad_status) {
		this.ad_status = ad_status;
	}

	public String getAd_type() {
		return ad_type;
	}

	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}

	public String getAd_seq() {
		return ad_seq;
	}

	public void setAd_seq(String ad_seq) {
		this.ad_seq = ad_seq;
	}

	public String getAd_href() {
		return ad_href;
	}

	public void setAd_href(String ad_href) {
		this.ad_href = ad_href;
	}

	public String getAd_ext_param() {
		return ad_ext_param;
	}

	public void setAd_ext_param(String ad_ext_param) {
		this.ad_ext_param = ad_ext_param;
	}

	
	
}
