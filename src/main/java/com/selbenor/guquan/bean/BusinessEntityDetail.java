/*
 * Fuller view of a business record. It has the core be_ fields of BusinessEntity plus be_desc and
 * a list of BusinessEntityImage items, but lacks that class's view count, level, owner and bets_
 * fields. Scalar values are Strings stored as given. Because it is Serializable and holds a List,
 * serializing it succeeds only if the list implementation and each element can be serialized;
 * BusinessEntityImage implements Serializable.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

public class BusinessEntityDetail implements Serializable {

	private static final long serialVersionUID = 6531566012764888471L;

	private String be_id;
	private String be_title;
	private String be_address;
	private String be_icon;
	private String be_type;
	private String be_latitude;
	/**
	 * Same name as in BusinessEntity, so code mapping properties by name can treat the two classes
	 * alike for longitude.
	 */
	private String be_longtitute;
	private String be_expire;
	private String be_status;
	private String be_phone;
	private String be_create_time;
	/**
	 * Description text, present here but absent from BusinessEntity.
	 */
	private String be_desc;
	private String be_distance;
	/**
	 * Null until set; an empty list and a null list are distinct, so callers should check for both
	 * before iterating.
	 */
	private List<BusinessEntityImage> entityImages;
	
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
	public String getBe_icon() {
		return be_icon;
	}
	public void setBe_icon(String be_icon) {
		this.be_icon = be_icon;
	}
	public String getBe_type() {
		return be_type;
	}
	public void setBe_type(String be_type) {
		this.be_type = be_type;
	}
	public String getBe_latitude() {
		return be_latitude;
	}
	public void setBe_latitude(String be_latitude) {
		this.be_latitude = be_latitude;
	}
	public String getBe_longtitute() {
		return be_longtitute;
	}
	public void setBe_longtitute(String be_longtitute) {
		this.be_longtitute = be_longtitute;
	}
	public String getBe_expire() {
		return be_expire;
	}
	public void setBe_expire(String be_expire) {
		this.be_expire = be_expire;
	}
	public String getBe_status() {
		return be_status;
	}
	public void setBe_status(String be_status) {
		this.be_status = be_status;
	}
	public String getBe_phone() {
		return be_phone;
	}
	public void setBe_phone(String be_phone) {
		this.be_phone = be_phone;
	}
	public String getBe_create_time() {
		return be_create_time;
	}
	public void setBe_create_time(String be_create_time) {
		this.be_create_time = be_create_time;
	}
	public String getBe_desc() {
		return be_desc;
	}
	public void setBe_desc(String be_desc) {
		this.be_desc = be_desc;
	}
	public String getBe_distance() {
		return be_distance;
	}
	public void setBe_distance(String be_distance) {
		this.be_distance = be_distance;
	}
	/**
	 * Returns the stored list itself, so adding or removing items changes this object.
	 */
	public List<BusinessEntityImage> getEntityImages() {
		return entityImages;
	}
	/**
	 * Keeps the caller's list rather than a copy, so later changes by the caller show up here.
	 */
	public void setEntityImages(List<BusinessEntityImage> entityImages) {
		this.entityImages = entityImages;
	}
}
