/*
 * Carries one record of qs_ values plus flat u_ user fields as a serializable bean whose state
 * changes only through its setters. Every field is a String that starts null. Ids, counts,
 * lengths, flags and times therefore arrive as text that the reader must parse, and a missing
 * value shows up as null rather than zero or false. No setter validates, trims or cross-checks its
 * input, so an empty string, a non-numeric count or a duplicate id is stored exactly as given.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class QueueStatus implements Serializable {
	/**
	 * Pinned so that adding a field keeps old serialized instances readable, with the new field
	 * null; changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = -7615209173037561087L;

	private String qs_id;

	private String qs_type;

	private String qs_i_id;

	private String qs_u_id;

	private String qs_to_u_id;

	private String qs_img;

	private String qs_content;

	private String qs_add_time;

	/**
	 * qs_have_voice, qs_voice_length and qs_voice are independent Strings. A record can claim a
	 * voice with no voice value, or the reverse, so readers should check each one.
	 */
	private String qs_have_voice;

	private String qs_voice_length;

	private String qs_voice;

	/**
	 * qs_quote_qs_id and qs_is_quote are set separately, and nothing checks one against the other.
	 */
	private String qs_quote_qs_id;

	private String qs_is_quote;

	/**
	 * The quote, comment and like counts are plain text. Integer.parseInt throws
	 * NumberFormatException for both null and non-numeric values such as "", so readers must guard
	 * before parsing.
	 */
	private String qs_quote_count;

	private String qs_comment_count;

	private String qs_status;

	private String qs_like_count;

	private String qs_open_type;

	private String qs_outer_id;

	/**
	 * No code here ties these user fields to qs_u_id or qs_to_u_id, so they can name a different
	 * user if set carelessly.
	 */
	private String u_id;

	private String u_nickname;

	private String u_avatar;

	private String u_gender;

	public String getQs_id() {
		return qs_id;
	}

	public void setQs_id(String qs_id) {
		this.qs_id = qs_id;
	}

	public String getQs_type() {
		return qs_type;
	}

	public void setQs_type(String qs_type) {
		this.qs_type = qs_type;
	}

	public String getQs_i_id() {
		return qs_i_id;
	}

	public void setQs_i_id(String qs_i_id) {
		this.qs_i_id = qs_i_id;
	}

	public String getQs_u_id() {
		return qs_u_id;
	}

	public void setQs_u_id(String qs_u_id) {
		this.qs_u_id = qs_u_id;
	}

	public String getQs_to_u_id() {
		return qs_to_u_id;
	}

	public void setQs_to_u_id(String qs_to_u_id) {
		this.qs_to_u_id = qs_to_u_id;
	}

	public String getQs_img() {
		return qs_img;
	}

	public void setQs_img(String qs_img) {
		this.qs_img = qs_img;
	}

	public String getQs_content() {
		return qs_content;
	}

	public void setQs_content(String qs_content) {
		this.qs_content = qs_content;
	}

	public String getQs_add_time() {
		return qs_add_time;
	}

	public void setQs_add_time(String qs_add_time) {
		this.qs_add_time = qs_add_time;
	}

	public String getQs_have_voice() {
		return qs_have_voice;
	}

	public void setQs_have_voice(String qs_have_voice) {
		this.qs_have_voice = qs_have_voice;
	}

	public String getQs_voice_length() {
		return qs_voice_length;
	}

	public void setQs_voice_length(String qs_voice_length) {
		this.qs_voice_length = qs_voice_length;
	}

	public String getQs_voice() {
		return qs_voice;
	}

	public void setQs_voice(String qs_voice) {
		this.qs_voice = qs_voice;
	}

	public String getQs_quote_qs_id() {
		return qs_quote_qs_id;
	}

	public void setQs_quote_qs_id(String qs_quote_qs_id) {
		this.qs_quote_qs_id = qs_quote_qs_id;
	}

	public String getQs_is_quote() {
		return qs_is_quote;
	}

	public void setQs_is_quote(String qs_is_quote) {
		this.qs_is_quote = qs_is_quote;
	}

	public String getQs_quote_count() {
		return qs_quote_count;
	}

	public void setQs_quote_count(String qs_quote_count) {
		this.qs_quote_count = qs_quote_count;
	}

	public String getQs_comment_count() {
		return qs_comment_count;
	}

	public void setQs_comment_count(String qs_comment_count) {
		this.qs_comment_count = qs_comment_count;
	}

	public String getQs_status() {
		return qs_status;
	}

	public void setQs_status(String qs_status) {
		this.qs_status = qs_status;
	}

	public String getQs_like_count() {
		return qs_like_count;
	}

	public void setQs_like_count(String qs_like_count) {
		this.qs_like_count = qs_like_count;
	}

	public String getQs_open_type() {
		return qs_open_type;
	}

	public void setQs_open_type(String qs_open_type) {
		this.qs_open_type = qs_open_type;
	}

	public String getQs_outer_id() {
		return qs_outer_id;
	}

	public void setQs_outer_id(String qs_outer_id) {
		this.qs_outer_id = qs_outer_id;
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
