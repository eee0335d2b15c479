/*
 * Carries one record's identity, contact, location and listing fields, plus a group of
 * bets_-prefixed fields, each held as a String behind a getter/setter pair. Nothing is parsed or
 * checked. Distance, view count, coordinates, level and expiry are stored exactly as supplied, so
 * any numeric or time work must convert them where they are used. Being Serializable, an instance
 * can be passed whole wherever Java serialization is used.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class BusinessEntity implements Serializable {

	/**
	 * Fixed serialization version id; altering it breaks reading of instances serialized under the
	 * previous value.
	 */
	private static final long serialVersionUID = -4005293103749588579L;
	
	private String be_id;
	private String be_title;
	private String be_address;
	/**
	 * Distance is text set by the caller; it is not computed here from be_latitude and
	 * be_longtitute.
	 */
	private String be_distance;
	private String be_icon;
	/**
	 * View count as a String; for example "42" must be parsed before it can be incremented.
	 */
	private String be_view_count;
	private String be_type;
	private String be_status;
	private String be_phone;
	private String be_latitude;
	/**
	 * The accessors derive from this exact field name, so any code that maps properties by name
	 * must use be_longtitute as written.
	 */
	private String be_longtitute;
	private String be_level;
	/**
	 * Expiry is free text with no format enforced, so comparing it to a date needs parsing in the
	 * caller.
	 */
	private String be_expire;
	private String be_owner_u_id;
	private String be_create_time;
	/**
	 * The bets_ fields form a separate group; each may stay null when that data is not supplied.
	 */
	private String bets_shop_credit;
	private String bets_shop_url;
	private String bets_click_url;
	private String bets_maincat;
	private String bets_tb_city;
	
	public String getBe_expire() {
		return be_expire;
	}
	public void setBe_expire(String be_expire) {
		this.be_expire = be_expire;
	}
	public String getBe_level() {
		return be_level;
	}
	public void setBe_level(String be_level) {
		this.be_level = be_level;
	}
	public String getBe_owner_u_id() {
		return be_owner_u_id;
	}
	public void setBe_owner_u_id(String be_owner_u_id) {
		this.be_owner_u_id = be_owner_u_id;
	}
	public String getBe_create_time() {
		return be_create_time;
	}
	public void setBe_create_time(String be_create_time) {
		this.be_create_time = be_create_time;
	}
	public String getBets_shop_credit() {
		return bets_shop_credit;
	}
	public void setBets_shop_credit(String bets_shop_credit) {
		this.bets_shop_credit = bets_shop_credit;
	}
	public String getBets_shop_url() {
		return bets_shop_url;
	}
	public void setBets_shop_url(String bets_shop_url) {
		this.bets_shop_url = bets_shop_url;
	}
	public String getBets_click_url() {
		return bets_click_url;
	}
	public void setBets_click_url(String bets_click_url) {
		this.bets_click_url = bets_click_url;
	}
	public String getBets_maincat() {
		return bets_maincat;
	}
	public void setBets_maincat(String bets_maincat) {
		this.bets_maincat = bets_maincat;
	}
	public String getBets_tb_city() {
		return bets_tb_city;
	}
	public void setBets_tb_city(String bets_tb_city) {
		this.bets_tb_city = bets_tb_city;
	}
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
}
