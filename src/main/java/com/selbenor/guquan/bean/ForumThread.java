/*
 * Carries one forum thread record as a serializable bag of text values, each with a plain getter
 * and setter and no validation, defaulting or derived state. Every field is a String, including
 * counts, flags, times and coordinates, so arithmetic, comparison or date handling must parse the
 * value where it is used and cope with null, since unset fields stay null. Besides the ft_ fields
 * it holds u_id, u_nickname and u_avatar, so one object can carry its author's display data with
 * it; nothing here keeps those in step with ft_u_id.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * Every field is a String, so the whole object serializes without extra handling; adding a field
 * of a non-serializable type would make writeObject throw NotSerializableException.
 */
public class ForumThread implements Serializable{

	/**
	 * Version stamp checked on deserialization; changing it makes earlier serialized instances
	 * fail with InvalidClassException, while keeping it lets added fields read back as null and
	 * removed ones be ignored.
	 */
	private static final long serialVersionUID = 663513949822900993L;
	/**
	 * Held apart from ft_u_id; the class never compares them or copies one into the other, so
	 * callers decide which to fill.
	 */
	private String u_id;
	private String ft_id;
	private String ft_f_id;
	private String ft_u_id;
	private String ft_sa_id;
	private String ft_title;
	private String ft_thumb;
	private String ft_content;
	private String ft_have_voice;//是否有音效
	/**
	 * Stored separately from ft_have_voice with no check between them, so neither value can be
	 * inferred from the other.
	 */
	private String ft_voice;
	private String ft_voice_length;
	private String ft_subtopic;
	private String ft_imgs;
	/**
	 * Times are opaque strings whose format is whatever the source supplies, so ordering by them
	 * is valid only if that format sorts lexically.
	 */
	private String ft_create_time;
	private String ft_from;
	private String ft_allow_comment;
	/**
	 * Longitude and latitude are separate strings with no range check; each must be parsed to a
	 * number before any distance math, and a null in either makes the pair unusable.
	 */
	private String ft_location_longitude;
	private String ft_location_latitude;
	private String ft_location;
	/**
	 * Counters are text, so compared as strings "10" sorts before "9"; convert to a number before
	 * sorting or adding.
	 */
	private String ft_post_count;
	private String ft_last_post_time;
	private String ft_view_count;
	private String ft_favorite_count;
	/**
	 * Flags like this one are strings, not booleans, so truth is whatever value the producer uses;
	 * null means it was never set.
	 */
	private String ft_is_top;
	private String ft_top_time;
	private String ft_is_good;
	private String ft_agree_count;
	private String ft_disagree_count;
	private String ft_status;
	private String ft_type;
	private String ft_is_recommend;
	private String u_nickname;
	private String u_avatar;
	
	public String getFt_id() {
		return ft_id;
	}
	public void setFt_id(String ft_id) {
		this.ft_id = ft_id;
	}
	public String getFt_f_id() {
		return ft_f_id;
	}
	public void setFt_f_id(String ft_f_id) {
		this.ft_f_id = ft_f_id;
	}
	public String getFt_u_id() {
		return ft_u_id;
	}
	public void setFt_u_id(String ft_u_id) {
		this.ft_u_id = ft_u_id;
	}
	public String getFt_sa_id() {
		return ft_sa_id;
	}
	public void setFt_sa_id(String ft_sa_id) {
		this.ft_sa_id = ft_sa_id;
	}
	public String getFt_title() {
		return ft_title;
	}
	public void setFt_title(String ft_title) {
		this.ft_title = ft_title;
	}
	public String getFt_thumb() {
		return ft_thumb;
	}
	public void setFt_thumb(String ft_thumb) {
		this.ft_thumb = ft_thumb;
	}
	public String getFt_content() {
		return ft_content;
	}
	public void setFt_content(String ft_content) {
		this.ft_content = ft_content;
	}
	public String getFt_have_voice() {
		return ft_have_voice;
	}
	public void setFt_have_voice(String ft_have_voice) {
		this.ft_have_voice = ft_have_voice;
	}
	public String getFt_voice() {
		return ft_voice;
	}
	public void setFt_voice(String ft_voice) {
		this.ft_voice = ft_voice;
	}
	public String getFt_voice_length() {
		return ft_voice_length;
	}
	public void setFt_voice_length(String ft_voice_length) {
		this.ft_voice_length = ft_voice_length;
	}
	public String getFt_subtopic() {
		return ft_subtopic;
	}
	public void setFt_subtopic(String ft_subtopic) {
		this.ft_subtopic = ft_subtopic;
	}
	public String getFt_imgs() {
		return ft_imgs;
	}
	public void setFt_imgs(String ft_imgs) {
		this.ft_imgs = ft_imgs;
	}
	public String getFt_create_time() {
		return ft_create_time;
	}
	public void setFt_create_time(String ft_create_time) {
		this.ft_create_time = ft_create_time;
	}
	public String getFt_from() {
		return ft_from;
	}
	public void setFt_from(String ft_from) {
		this.ft_from = ft_from;
	}
	public String getFt_allow_comment() {
		return ft_allow_comment;
	}
	public void setFt_allow_comment(String ft_allow_comment) {
		this.ft_allow_comment = ft_allow_comment;
	}
	public String getFt_location_longitude() {
		return ft_location_longitude;
	}
	public void setFt_location_longitude(String ft_location_longitude) {
		this.ft_location_longitude = ft_location_longitude;
	}
	public String getFt_location_latitude() {
		return ft_location_latitude;
	}
	public void setFt_location_latitude(String ft_location_latitude) {
		this.ft_location_latitude = ft_location_latitude;
	}
	public String getFt_location() {
		return ft_location;
	}
	public void setFt_location(String ft_location) {
		this.ft_location = ft_location;
	}
	public String getFt_post_count() {
		return ft_post_count;
	}
	public void setFt_post_count(String ft_post_count) {
		this.ft_post_count = ft_post_count;
	}
	public String getFt_last_post_time() {
		return ft_last_post_time;
	}
	public void setFt_last_post_time(String ft_last_post_time) {
		this.ft_last_post_time = ft_last_post_time;
	}
	public String getFt_view_count() {
		return ft_view_count;
	}
	public void setFt_view_count(String ft_view_count) {
		this.ft_view_count = ft_view_count;
	}
	public String getFt_favorite_count() {
		return ft_favorite_count;
	}
	public void setFt_favorite_count(String ft_favorite_count) {
		this.ft_favorite_count = ft_favorite_count;
	}
	public String getFt_is_top() {
		return ft_is_top;
	}
	public void setFt_is_top(String ft_is_top) {
		this.ft_is_top = ft_is_top;
	}
	public String getFt_top_time() {
		return ft_top_time;
	}
	public void setFt_top_time(String ft_top_time) {
		this.ft_top_time = ft_top_time;
	}
	public String getFt_is_good() {
		return ft_is_good;
	}
	public void setFt_is_good(String ft_is_good) {
		this.ft_is_good = ft_is_good;
	}
	public String getFt_agree_count() {
		return ft_agree_count;
	}
	public void setFt_agree_count(String ft_agree_count) {
		this.ft_agree_count = ft_agree_count;
	}
	public String getFt_disagree_count() {
		return ft_disagree_count;
	}
	public void setFt_disagree_count(String ft_disagree_count) {
		this.ft_disagree_count = ft_disagree_count;
	}
	public String getFt_status() {
		return ft_status;
	}
	public void setFt_status(String ft_status) {
		this.ft_status = ft_status;
	}
	public String getFt_type() {
		return ft_type;
	}
	public void setFt_type(String ft_type) {
		this.ft_type = ft_type;
	}
	public String getFt_is_recommend() {
		return ft_is_recommend;
	}
	public void setFt_is_recommend(String ft_is_recommend) {
		this.ft_is_recommend = ft_is_recommend;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getU_nickname() {
		return u_nickname;
	}
	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}
	public String getU_avatar() {
		return u_avatar;
	}
	public void setU_avatar(String u_avatar) {
		this.u_avatar = u_avatar;
	}
	
}
