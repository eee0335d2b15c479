/*
 * Carries one reply within a thread as serializable string fields with getter and setter pairs,
 * plus author display fields u_id, u_nickname and u_avatar. A post can point at another post in
 * two ways, by id in ftp_quote_ftp_id and by a nested ForumThreadPost in ftp_quote_content, which
 * are filled independently, so either can be set without the other. Counts, flags, times and
 * coordinates are all text and need parsing by callers; unset fields stay null.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class ForumThreadPost implements Serializable{

	/**
	 * Version stamp for deserialization; because quoted posts nest instances of this same class, a
	 * change makes both outer and nested posts unreadable from earlier streams.
	 */
	private static final long serialVersionUID = 4811836279684359607L;
	private String ftp_id;
	private String ftp_ft_id;
	private String ftp_u_id;
	/**
	 * Voice flag, value and length are independent strings; nothing here requires ftp_voice to be
	 * present when the flag is set.
	 */
	private String ftp_have_voice;
	private String ftp_voice;
	private String ftp_voice_length;
	private String ftp_content;
	private String ftp_img;
	private String ftp_create_time;
	/**
	 * Kept as text with no format check, so any address form passes through setFtp_ip unchanged.
	 */
	private String ftp_ip;
	private String ftp_location_longitude;
	private String ftp_location_latitude;
	private String ftp_location;
	private String ftp_quote_ftp_id;
	/**
	 * Not derived from ftp_quote_ftp_id or ftp_quote_content; callers must set all three
	 * consistently.
	 */
	private String ftp_is_quote;
	private String ftp_is_hot;
	private String ftp_agree_count;
	private String ftp_disagree_count;
	private String ftp_status;
	private String u_id;
	private String u_nickname;
	private String u_avatar;
	/**
	 * Self-typed, so a quoted post can itself quote another, forming a chain; Java serialization
	 * walks the whole chain and handles references that loop back, but code that follows
	 * getFtp_quote_content recursively must stop at null and guard against a post reached twice.
	 */
	private ForumThreadPost ftp_quote_content;
	
	public String getFtp_id() {
		return ftp_id;
	}
	public void setFtp_id(String ftp_id) {
		this.ftp_id = ftp_id;
	}
	public String getFtp_ft_id() {
		return ftp_ft_id;
	}
	public void setFtp_ft_id(String ftp_ft_id) {
		this.ftp_ft_id = ftp_ft_id;
	}
	public String getFtp_u_id() {
		return ftp_u_id;
	}
	public void setFtp_u_id(String ftp_u_id) {
		this.ftp_u_id = ftp_u_id;
	}
	public String getFtp_have_voice() {
		return ftp_have_voice;
	}
	public void setFtp_have_voice(String ftp_have_voice) {
		this.ftp_have_voice = ftp_have_voice;
	}
	public String getFtp_voice() {
		return ftp_voice;
	}
	public void setFtp_voice(String ftp_voice) {
		this.ftp_voice = ftp_voice;
	}
	public String getFtp_voice_length() {
		return ftp_voice_length;
	}
	public void setFtp_voice_length(String ftp_voice_length) {
		this.ftp_voice_length = ftp_voice_length;
	}
	public String getFtp_content() {
		return ftp_content;
	}
	public void setFtp_content(String ftp_content) {
		this.ftp_content = ftp_content;
	}
	public String getFtp_img() {
		return ftp_img;
	}
	public void setFtp_img(String ftp_img) {
		this.ftp_img = ftp_img;
	}
	public String getFtp_create_time() {
		return ftp_create_time;
	}
	public void setFtp_create_time(String ftp_create_time) {
		this.ftp_create_time = ftp_create_time;
	}
	public String getFtp_ip() {
		return ftp_ip;
	}
	public void setFtp_ip(String ftp_ip) {
		this.ftp_ip = ftp_ip;
	}
	public String getFtp_location_longitude() {
		return ftp_location_longitude;
	}
	public void setFtp_location_longitude(String ftp_location_longitude) {
		this.ftp_location_longitude = ftp_location_longitude;
	}
	public String getFtp_location_latitude() {
		return ftp_location_latitude;
	}
	public void setFtp_location_latitude(String ftp_location_latitude) {
		this.ftp_location_latitude = ftp_location_latitude;
	}
	public String getFtp_location() {
		return ftp_location;
	}
	public void setFtp_location(String ftp_location) {
		this.ftp_location = ftp_location;
	}
	public String getFtp_quote_ftp_id() {
		return ftp_quote_ftp_id;
	}
	public void setFtp_quote_ftp_id(String ftp_quote_ftp_id) {
		this.ftp_quote_ftp_id = ftp_quote_ftp_id;
	}
	public String getFtp_is_quote() {
		return ftp_is_quote;
	}
	public void setFtp_is_quote(String ftp_is_quote) {
		this.ftp_is_quote = ftp_is_quote;
	}
	public String getFtp_is_hot() {
		return ftp_is_hot;
	}
	public void setFtp_is_hot(String ftp_is_hot) {
		this.ftp_is_hot = ftp_is_hot;
	}
	public String getFtp_agree_count() {
		return ftp_agree_count;
	}
	public void setFtp_agree_count(String ftp_agree_count) {
		this.ftp_agree_count = ftp_agree_count;
	}
	public String getFtp_disagree_count() {
		return ftp_disagree_count;
	}
	public void setFtp_disagree_count(String ftp_disagree_count) {
		this.ftp_disagree_count = ftp_disagree_count;
	}
	public String getFtp_status() {
		return ftp_status;
	}
	public void setFtp_status(String ftp_status) {
		this.ftp_status = ftp_status;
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
	public ForumThreadPost getFtp_quote_content() {
		return ftp_quote_content;
	} 
	
	public void setFtp_quote_content(ForumThreadPost ftp_quote_content) {
		this.ftp_quote_content = ftp_quote_content;
	}
	
}
