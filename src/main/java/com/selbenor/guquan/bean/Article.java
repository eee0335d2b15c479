/*
 * Holds one record as thirty String fields: twenty-eight ft_-prefixed ones plus f_title and
 * u_nickname, each behind a getter and setter that store and return values unchanged. Counts,
 * flags, times and coordinates are all text. Every conversion to numbers, booleans or dates
 * therefore happens in callers, and any field may be null.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 帖子实体类
 */
public class Article implements Serializable {
	
	/**
	 * This value is fixed explicitly; changing it makes earlier serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 8156381121258682474L;

	private String ft_id;
	
	private String ft_f_id;
	
	private String ft_u_id;
	
	private String ft_sa_id;
	
	private String ft_title;
	
	private String ft_content;
	
	/**
	 * ft_have_voice is a separate text flag, and nothing here checks it against ft_voice, so the
	 * two can disagree.
	 */
	private String ft_have_voice;
	
	private String ft_voice;
	
	private String ft_subtopic;
	
	private String ft_thumb;
	
	private String ft_create_time;
	
	private String ft_from;
	
	/**
	 * ft_allow_comment is text as well, and callers decide which values mean that comments are
	 * allowed.
	 */
	private String ft_allow_comment;
	
	/**
	 * Longitude and latitude are text: Double.parseDouble("116.4") gives 116.4, but an empty
	 * string throws NumberFormatException and null throws NullPointerException.
	 */
	private String ft_location_longitude;
	
	private String ft_location_latitude;
	
	private String ft_location;
	
	/**
	 * ft_post_count and the other counters are text, so parse before doing arithmetic:
	 * Integer.parseInt("41") + 1 gives 42, whereas "41" + 1 concatenates to "411".
	 */
	private String ft_post_count;
	
	/**
	 * ft_view_count changes only when a caller sets a new string; no setter here increments
	 * anything.
	 */
	private String ft_view_count;
	
	private String ft_favorite_count;
	
	/**
	 * The is_top, is_hot and is_good flags are text, so compare them with equals; == checks
	 * reference identity and can fail for equal content.
	 */
	private String ft_is_top;
	
	private String ft_is_hot;
	
	private String ft_is_good;
	
	/**
	 * ft_top_time, ft_create_time and ft_last_comment_time have no format enforced here. Ordering
	 * the raw strings compares characters, which matches time order only when every value shares
	 * one fixed-width layout.
	 */
	private String ft_top_time;
	
	private String ft_agree_count;
	
	private String ft_disagree_count;
	
	private String ft_last_comment_time;
	
	private String ft_status;
	
	private String ft_type;

	/**
	 * f_title and u_nickname sit beside the ft_ fields and are set on their own; nothing here
	 * fills them from ft_f_id or ft_u_id.
	 */
	private String f_title;
	
	private String u_nickname;
	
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

	public String getFt_subtopic() {
		return ft_subtopic;
	}

	public void setFt_subtopic(String ft_subtopic) {
		this.ft_subtopic = ft_subtopic;
	}

	public String getFt_thumb() {
		return ft_thumb;
	}

	public void setFt_thumb(String ft_thumb) {
		this.ft_thumb = ft_thumb;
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

	public String getFt_is_hot() {
		return ft_is_hot;
	}

	public void setFt_is_hot(String ft_is_hot) {
		this.ft_is_hot = ft_is_hot;
	}

	public String getFt_is_good() {
		return ft_is_good;
	}

	public void setFt_is_good(String ft_is_good) {
		this.ft_is_good = ft_is_good;
	}

	public String getFt_top_time() {
		return ft_top_time;
	}

	public void setFt_top_time(String ft_top_time) {
		this.ft_top_time = ft_top_time;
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

	public String getFt_last_comment_time() {
		return ft_last_comment_time;
	}

	public void setFt_last_comment_time(String ft_last_comment_time) {
		this.ft_last_comment_time = ft_last_comment_time;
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

	public String getU_nickname() {
		return u_nickname;
	}

	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}

	public String getF_title() {
		return f_title;
	}

	public void setF_title(String f_title) {
		this.f_title = f_title;
	}

}
