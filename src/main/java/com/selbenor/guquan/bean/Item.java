/*
 * Holds one item record as a flat set of text properties with no logic of its own: callers fill it
 * through the setters and read the values back through the getters. Every property is a String,
 * including prices, fees, counts, coordinates, flags and times. Any parsing, number format or
 * validation therefore happens in the code that uses the values. Java serialization writes every
 * field declared here.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * Each field starts as null and stays null until its setter runs. No setter checks, trims or
 * converts its argument, so an empty string and null stay distinct values.
 */
public class Item implements Serializable {

	/**
	 * This is a fixed serialization version. Changing it makes bytes written with the old value
	 * fail with InvalidClassException on reading. Adding a field while keeping it lets old bytes
	 * load with that field left null.
	 */
	private static final long serialVersionUID = -9173033850373865227L;

	private String i_id;
	private String i_ia_id;
	private String i_u_id;
	private String i_ic_id;
	private String i_title;
	private String i_desc;
	private String i_thumb;
	/**
	 * The price is text, so any arithmetic or comparison needs a parse by the caller. As Strings,
	 * "9" sorts after "12.50" because the comparison goes character by character and '9' is
	 * greater than '1'.
	 */
	private String i_price;
	private String i_sell_type;
	/**
	 * The time fields are plain strings with no format enforced here. How they order and parse
	 * depends on the format the producer writes.
	 */
	private String i_create_time;
	private String i_list_time;
	private String i_auction_start_time;
	private String i_auction_end_time;
	private String i_comment_count;
	/**
	 * Longitude and latitude are separate strings. Nothing here checks their ranges or that both
	 * are set together.
	 */
	private String i_location_longitude;
	private String i_location_latitude;
	private String i_location;
	private String i_post_fee;
	private String i_express_fee;
	private String i_ems_fee;
	private String i_increment;
	/**
	 * Flag-like fields such as this one are strings, not booleans. Callers must compare them
	 * against the exact text the data source uses.
	 */
	private String i_is_grading;
	private String i_is_promise_true;
	private String i_view_count;
	private String i_public;
	private String i_status;
	/**
	 * All images sit in one string. Any splitting into separate entries is left to the code that
	 * reads it.
	 */
	private String i_images;
	private String i_favorited;

	/**
	 * The icc_ properties use a different prefix from the i_ ones. Nothing in this class ties them
	 * to i_ic_id, so keeping them consistent is up to whoever fills the object.
	 */
	private String icc_id;
	private String icc_name;

	public String getI_id() {
		return i_id;
	}

	public void setI_id(String i_id) {
		this.i_id = i_id;
	}

	public String getI_ia_id() {
		return i_ia_id;
	}

	public void setI_ia_id(String i_ia_id) {
		this.i_ia_id = i_ia_id;
	}

	public String getI_u_id() {
		return i_u_id;
	}

	public void setI_u_id(String i_u_id) {
		this.i_u_id = i_u_id;
	}

	public String getI_ic_id() {
		return i_ic_id;
	}

	public void setI_ic_id(String i_ic_id) {
		this.i_ic_id = i_ic_id;
	}

	public String getI_title() {
		return i_title;
	}

	public void setI_title(String i_title) {
		this.i_title = i_title;
	}

	public String getI_desc() {
		return i_desc;
	}

	public void setI_desc(String i_desc) {
		this.i_desc = i_desc;
	}

	public String getI_thumb() {
		return i_thumb;
	}

	public void setI_thumb(String i_thumb) {
		this.i_thumb = i_thumb;
	}

	public String getI_price() {
		return i_price;
	}

	public void setI_price(String i_price) {
		this.i_price = i_price;
	}

	public String getI_sell_type() {
		return i_sell_type;
	}

	public void setI_sell_type(String i_sell_type) {
		this.i_sell_type = i_sell_type;
	}

	public String getI_create_time() {
		return i_create_time;
	}

	public void setI_create_time(String i_create_time) {
		this.i_create_time = i_create_time;
	}

	public String getI_list_time() {
		return i_list_time;
	}

	public void setI_list_time(String i_list_time) {
		this.i_list_time = i_list_time;
	}

	public String getI_auction_start_time() {
		return i_auction_start_time;
	}

	public void setI_auction_start_time(String i_auction_start_time) {
		this.i_auction_start_time = i_auction_start_time;
	}

	public String getI_auction_end_time() {
		return i_auction_end_time;
	}

	public void setI_auction_end_time(String i_auction_end_time) {
		this.i_auction_end_time = i_auction_end_time;
	}

	public String getI_comment_count() {
		return i_comment_count;
	}

	public void setI_comment_count(String i_comment_count) {
		this.i_comment_count = i_comment_count;
	}

	public String getI_location_longitude() {
		return i_location_longitude;
	}

	public void setI_location_longitude(String i_location_longitude) {
		this.i_location_longitude = i_location_longitude;
	}

	public String getI_location_latitude() {
		return i_location_latitude;
	}

	public void setI_location_latitude(String i_location_latitude) {
		this.i_location_latitude = i_location_latitude;
	}

	public String getI_location() {
		return i_location;
	}

	public void setI_location(String i_location) {
		this.i_location = i_location;
	}

	public String getI_post_fee() {
		return i_post_fee;
	}

	public void setI_post_fee(String i_post_fee) {
		this.i_post_fee = i_post_fee;
	}

	public String getI_express_fee() {
		return i_express_fee;
	}

	public void setI_express_fee(String i_express_fee) {
		this.i_express_fee = i_express_fee;
	}

	public String getI_ems_fee() {
		return i_ems_fee;
	}

	public void setI_ems_fee(String i_ems_fee) {
		this.i_ems_fee = i_ems_fee;
	}

	public String getI_increment() {
		return i_increment;
	}

	public void setI_increment(String i_increment) {
		this.i_increment = i_increment;
	}

	public String getI_is_grading() {
		return i_is_grading;
	}

	public void setI_is_grading(String i_is_grading) {
		this.i_is_grading = i_is_grading;
	}

	public String getI_is_promise_true() {
		return i_is_promise_true;
	}

	public void setI_is_promise_true(String i_is_promise_true) {
		this.i_is_promise_true = i_is_promise_true;
	}

	public String getI_view_count() {
		return i_view_count;
	}

	public void setI_view_count(String i_view_count) {
		this.i_view_count = i_view_count;
	}

	public String getI_public() {
		return i_public;
	}

	public void setI_public(String i_public) {
		this.i_public = i_public;
	}

	public String getI_status() {
		return i_status;
	}

	public void setI_status(String i_status) {
		this.i_status = i_status;
	}

	public String getI_images() {
		return i_images;
	}

	public void setI_images(String i_images) {
		this.i_images = i_images;
	}

	public String getI_favorited() {
		return i_favorited;
	}

	public void setI_favorited(String i_favorited) {
		this.i_favorited = i_favorited;
	}

	public String getIcc_id() {
		return icc_id;
	}

	public void setIcc_id(String icc_id) {
		this.icc_id = icc_id;
	}

	public String getIcc_name() {
		return icc_name;
	}

	public void setIcc_name(String icc_name) {
		this.icc_name = icc_name;
	}
}
