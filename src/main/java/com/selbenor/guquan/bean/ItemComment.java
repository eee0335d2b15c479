/*
 * Carries one comment as text properties, with the author's user fields stored in the same flat
 * object. A single instance can thus be shown without a separate user lookup. A comment can hold
 * another ItemComment in ico_quote_content, forming a chain that serialization writes in full. All
 * values are Strings, set and read through plain accessors with no checks.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * Item中的评论
 */
public class ItemComment implements Serializable {

	/**
	 * Keep this fixed serialization id unchanged so that serialized comments, including any nested
	 * quoted comment, still deserialize.
	 */
	private static final long serialVersionUID = 4962775793541461285L;

	private String ico_id;
	private String ico_i_id;
	private String ico_u_id;
	/**
	 * Voice length, the voice flag and the voice data are independent strings. Nothing here
	 * requires the length or data to be present when the flag is set.
	 */
	private String ico_voice_length;
	private String ico_have_voice;
	private String ico_voice;
	private String ico_content;
	private String ico_img;
	private String ico_add_time;
	/**
	 * The quoted id, the quote flag and the nested ico_quote_content are set separately, so one
	 * can be filled while the others stay null. Readers should check the nested object for null
	 * before using it.
	 */
	private String ico_quote_ico_id;
	private String ico_is_quote;
	private String ico_ip;
	private String ico_status;
	private String ico_location_longitude;		// 评论的经度
	private String ico_location_latitude;		// 评论的纬度
	private String ico_location;				// 评论的地点

	/**
	 * This field refers back to the same type, so a quoted comment can itself carry a quote. Code
	 * that walks the chain must stop at the first null.
	 */
	private ItemComment ico_quote_content;

	// User
	private String u_id;
	/**
	 * These author fields are plain strings stored on the comment itself, separate from ico_u_id.
	 * Nothing here keeps u_id and ico_u_id equal.
	 */
	private String u_nickname;
	private String u_avatar;
	private String u_gender;

	public String getIco_id() {
		return ico_id;
	}

	public void setIco_id(String ico_id) {
		this.ico_id = ico_id;
	}

	public String getIco_i_id() {
		return ico_i_id;
	}

	public void setIco_i_id(String ico_i_id) {
		this.ico_i_id = ico_i_id;
	}

	public String getIco_u_id() {
		return ico_u_id;
	}

	public void setIco_u_id(String ico_u_id) {
		this.ico_u_id = ico_u_id;
	}

	public String getIco_voice_length() {
		return ico_voice_length;
	}

	public void setIco_voice_length(String ico_voice_length) {
		this.ico_voice_length = ico_voice_length;
	}

	public String getIco_have_voice() {
		return ico_have_voice;
	}

	public void setIco_have_voice(String ico_have_voice) {
		this.ico_have_voice = ico_have_voice;
	}

	public String getIco_voice() {
		return ico_voice;
	}

	public void setIco_voice(String ico_voice) {
		this.ico_voice = ico_voice;
	}

	public String getIco_content() {
		return ico_content;
	}

	public void setIco_content(String ico_content) {
		this.ico_content = ico_content;
	}

	public String getIco_img() {
		return ico_img;
	}

	public void setIco_img(String ico_img) {
		this.ico_img = ico_img;
	}

	public String getIco_add_time() {
		return ico_add_time;
	}

	public void setIco_add_time(String ico_add_time) {
		this.ico_add_time = ico_add_time;
	}

	public String getIco_quote_ico_id() {
		return ico_quote_ico_id;
	}

	public void setIco_quote_ico_id(String ico_quote_ico_id) {
		this.ico_quote_ico_id = ico_quote_ico_id;
	}

	public String getIco_is_quote() {
		return ico_is_quote;
	}

	public void setIco_is_quote(String ico_is_quote) {
		this.ico_is_quote = ico_is_quote;
	}

	public String getIco_ip() {
		return ico_ip;
	}

	public void setIco_ip(String ico_ip) {
		this.ico_ip = ico_ip;
	}

	public String getIco_status() {
		return ico_status;
	}

	public void setIco_status(String ico_status) {
		this.ico_status = ico_status;
	}

	public String getIco_location_longitude() {
		return ico_location_longitude;
	}

	public void setIco_location_longitude(String ico_location_longitude) {
		this.ico_location_longitude = ico_location_longitude;
	}

	public String getIco_location_latitude() {
		return ico_location_latitude;
	}

	public void setIco_location_latitude(String ico_location_latitude) {
		this.ico_location_latitude = ico_location_latitude;
	}

	public String getIco_location() {
		return ico_location;
	}

	public void setIco_location(String ico_location) {
		this.ico_location = ico_location;
	}

	public ItemComment getIco_quote_content() {
		return ico_quote_content;
	}

	public void setIco_quote_content(ItemComment ico_quote_content) {
		this.ico_quote_content = ico_quote_content;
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

	public String getU_gender() {
		return u_gender;
	}

	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}
}
