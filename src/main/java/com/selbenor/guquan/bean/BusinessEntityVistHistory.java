/*
 * Flattens two records into one object: business fields under the be_ prefix and a visit entry
 * under the bev_ prefix, which records a user id, an entity id and a time. All values are Strings
 * stored by setters without checks, and the class is Serializable.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class BusinessEntityVistHistory implements Serializable {

	private static final long serialVersionUID = 5089621008805409737L;
	
	/**
	 * be_id and bev_be_id are separate fields; nothing here makes them match, so code should read
	 * one of them consistently.
	 */
	private String be_id;
	private String be_title;
	private String be_address;
	private String be_distance;
	private String be_icon;
	private String be_view_count;
	private String be_type;
	private String be_status;
	private String be_phone;
	private String bev_id;
	private String bev_be_id;
	private String bev_u_id;
	/**
	 * Visit time is free text with no format enforced; ordering entries by it needs parsing in the
	 * caller.
	 */
	private String bev_time;
	private String bev_status;
	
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
	public String getBe_type() {
		return be_type;
	}
	public void setBe_type(String be_type) {
		this.be_type = be_type;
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
	public String getBev_id() {
		return bev_id;
	}
	public void setBev_id(String bev_id) {
		this.bev_id = bev_id;
	}
	public String getBev_be_id() {
		return bev_be_id;
	}
	public void setBev_be_id(String bev_be_id) {
		this.bev_be_id = bev_be_id;
	}
	public String getBev_u_id() {
		return bev_u_id;
	}
	public void setBev_u_id(String bev_u_id) {
		this.bev_u_id = bev_u_id;
	}
	public String getBev_time() {
		return bev_time;
	}
	public void setBev_time(String bev_time) {
		this.bev_time = bev_time;
	}
	public String getBev_status() {
		return bev_status;
	}
	public void setBev_status(String bev_status) {
		this.bev_status = bev_status;
	}
}
