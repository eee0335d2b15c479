/*
 * Minimal Serializable record with id, title, address, type and coordinates, all Strings behind
 * getter/setter pairs with no checks.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class EntityCursor implements Serializable{
	
	private static final long serialVersionUID = 5920655373167772868L;
	
	private String be_id;
	private String be_title;
	private String be_address;
	private String be_type;
	private String be_latitude;
	/**
	 * Unlike BusinessEntity, this property is named be_longitude, so code that maps by name cannot
	 * use one longitude name for both classes.
	 */
	private String be_longitude;
	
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
	public String getBe_longitude() {
		return be_longitude;
	}
	public void setBe_longitude(String be_longitude) {
		this.be_longitude = be_longitude;
	}
}
