/*
 * Holds one shop entry as twelve String instance fields: general entry fields prefixed be_ and
 * shop-specific ones prefixed bets_. The class does no parsing, defaulting or validation; each
 * setter stores the value given and each getter returns it unchanged, so values are only ever the
 * text a caller set.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class TaobaoShop implements Serializable {
	
	/**
	 * Serialization version id; keep it unchanged while serialized instances must remain readable.
	 */
	private static final long serialVersionUID = -2675355491176065526L;
	private String be_id;
	private String be_title;
	private String be_address;
	private String be_icon;
	private String be_type;
	private String be_create_time;
	private String be_view_count;
	private String bets_shop_credit;
	private String bets_shop_url;
	private String bets_click_url;
	private String bets_maincat;
	private String bets_tb_city;
	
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
	public String getBe_create_time() {
		return be_create_time;
	}
	public void setBe_create_time(String be_create_time) {
		this.be_create_time = be_create_time;
	}
	/**
	 * The view count is a String, so sorting by it as text would put "10" before "9"; parse it to
	 * a number before comparing or summing.
	 */
	public String getBe_view_count() {
		return be_view_count;
	}
	public void setBe_view_count(String be_view_count) {
		this.be_view_count = be_view_count;
	}
	/**
	 * Under JavaBeans introspection getBets_shop_credit and setBets_shop_credit form the property
	 * bets_shop_credit, the name a property-based mapper uses for this field.
	 */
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
}
