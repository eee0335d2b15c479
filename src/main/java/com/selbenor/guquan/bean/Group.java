/*
 * Holds one group record as serializable string fields with plain accessors, with f_distance and
 * f_joined kept next to the group's descriptive fields. Nothing here computes f_distance from the
 * stored coordinates or f_joined from membership; whoever builds the object sets them, and they
 * stay null otherwise. Counts, sequence, flags and coordinates are text, so numeric sorting or
 * comparison needs parsing first.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class Group implements Serializable{

	/**
	 * Version stamp for deserialization; change it only once earlier serialized groups no longer
	 * need to be read.
	 */
	private static final long serialVersionUID = 2268616125535350895L;
	private String f_id;
	private String f_fc_id;
	private String f_sa_id;
	/**
	 * A single String despite the plural name; this class neither splits nor validates it, so its
	 * format is whatever the code that fills it uses.
	 */
	private String f_moderator_ids;
	private String f_title;
	private String f_subtopic;
	private String f_create_time;
	/**
	 * Counts are text; as strings "100" sorts before "20", so convert to a number before ordering
	 * groups by them.
	 */
	private String f_thread_count;
	private String f_user_join_count;
	private String f_type;
	private String f_pic;
	private String f_location_longitude;
	private String f_location_latitude;
	private String f_location;
	/**
	 * Also text, so ordering by it needs numeric parsing; compared as strings, "10" comes before
	 * "2".
	 */
	private String f_seq;
	private String f_hide;
	private String f_verify;
	private String f_status;
	/**
	 * Not derived from f_location_longitude or f_location_latitude here; it carries whatever
	 * distance text the producer set, and this class fixes no unit for it.
	 */
	private String f_distance;
	private String f_joined;//是否已经加入

	public String getF_joined() {
		return f_joined;
	}
	public void setF_joined(String f_joined) {
		this.f_joined = f_joined;
	}
	public String getF_id() {
		return f_id;
	}
	public void setF_id(String f_id) {
		this.f_id = f_id;
	}
	public String getF_fc_id() {
		return f_fc_id;
	}
	public void setF_fc_id(String f_fc_id) {
		this.f_fc_id = f_fc_id;
	}
	public String getF_sa_id() {
		return f_sa_id;
	}
	public void setF_sa_id(String f_sa_id) {
		this.f_sa_id = f_sa_id;
	}
	public String getF_moderator_ids() {
		return f_moderator_ids;
	}
	public void setF_moderator_ids(String f_moderator_ids) {
		this.f_moderator_ids = f_moderator_ids;
	}
	public String getF_title() {
		return f_title;
	}
	public void setF_title(String f_title) {
		this.f_title = f_title;
	}
	public String getF_subtopic() {
		return f_subtopic;
	}
	public void setF_subtopic(String f_subtopic) {
		this.f_subtopic = f_subtopic;
	}
	public String getF_create_time() {
		return f_create_time;
	}
	public void setF_create_time(String f_create_time) {
		this.f_create_time = f_create_time;
	}
	public String getF_thread_count() {
		return f_thread_count;
	}
	public void setF_thread_count(String f_thread_count) {
		this.f_thread_count = f_thread_count;
	}
	public String getF_user_join_count() {
		return f_user_join_count;
	}
	public void setF_user_join_count(String f_user_join_count) {
		this.f_user_join_count = f_user_join_count;
	}
	public String getF_type() {
		return f_type;
	}
	public void setF_type(String f_type) {
		this.f_type = f_type;
	}
	public String getF_pic() {
		return f_pic;
	}
	public void setF_pic(String f_pic) {
		this.f_pic = f_pic;
	}
	public String getF_location_longitude() {
		return f_location_longitude;
	}
	public void setF_location_longitude(String f_location_longitude) {
		this.f_location_longitude = f_location_longitude;
	}
	public String getF_location_latitude() {
		return f_location_latitude;
	}
	public void setF_location_latitude(String f_location_latitude) {
		this.f_location_latitude = f_location_latitude;
	}
	public String getF_location() {
		return f_location;
	}
	public void setF_location(String f_location) {
		this.f_location = f_location;
	}
	public String getF_seq() {
		return f_seq;
	}
	public void setF_seq(String f_seq) {
		this.f_seq = f_seq;
	}
	public String getF_hide() {
		return f_hide;
	}
	public void setF_hide(String f_hide) {
		this.f_hide = f_hide;
	}
	public String getF_verify() {
		return f_verify;
	}
	public void setF_verify(String f_verify) {
		this.f_verify = f_verify;
	}
	public String getF_status() {
		return f_status;
	}
	public void setF_status(String f_status) {
		this.f_status = f_status;
	}
	public String getF_distance() {
		return f_distance;
	}
	public void setF_distance(String f_distance) {
		this.f_distance = f_distance;
	}
}
