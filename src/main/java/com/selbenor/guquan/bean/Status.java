/*
 * Models one qs_ record that can quote another record of the same class, alongside flat u_ user
 * fields and two nested SimpleUser objects. Every scalar is a String that starts null. Setters
 * store values unchecked and one at a time, so no code here keeps the flat fields, the nested
 * users and the quote flags in agreement. Unlike QueueStatus, this class has no qs_u_id field, so
 * the sender is found only through u_id or qs_user_info.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class Status implements Serializable {

	/**
	 * Pinned so that adding a field keeps earlier serialized forms readable, with that field null.
	 */
	private static final long serialVersionUID = 4477928201230307625L;

	private String qs_id;

	private String qs_type;

	private String qs_i_id;

	private String qs_to_u_id;

	private String qs_img;

	private String qs_content;

	private String qs_add_time;

	private String qs_have_voice;

	private String qs_voice_length;

	private String qs_voice;

	private String qs_quote_qs_id;

	/**
	 * qs_is_quote, qs_quote_qs_id and qs_quote_content are three separate fields, so a record may
	 * carry an id without the quoted object, or the reverse.
	 */
	private String qs_is_quote;

	private String qs_quote_count;

	private String qs_comment_count;

	private String u_id;

	private String u_nickname;

	private String u_avatar;

	private String u_gender;

	/**
	 * Makes the class recursive, since a quoted Status can quote another. Serializing the outer
	 * record writes the whole chain, recursing once per level.
	 */
	private Status qs_quote_content;

	/**
	 * qs_user_info and qs_to_user_info overlap with what the flat u_ fields and qs_to_u_id can
	 * hold. Each is set on its own, so a reader should pick one source and handle null.
	 */
	private SimpleUser qs_user_info;

	private SimpleUser qs_to_user_info;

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

	public Status getQs_quote_content() {
		return qs_quote_content;
	}

	public void setQs_quote_content(Status qs_quote_content) {
		this.qs_quote_content = qs_quote_content;
	}

	public SimpleUser getQs_user_info() {
		return qs_user_info;
	}

	public void setQs_user_info(SimpleUser qs_user_info) {
		this.qs_user_info = qs_user_info;
	}

	public SimpleUser getQs_to_user_info() {
		return qs_to_user_info;
	}

	public void setQs_to_user_info(SimpleUser qs_to_user_info) {
		this.qs_to_user_info = qs_to_user_info;
	}

}
