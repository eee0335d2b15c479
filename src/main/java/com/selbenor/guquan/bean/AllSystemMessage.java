/*
 * Holds one flat record of four u_-prefixed and twelve sm_-prefixed String fields. Each field has
 * a plain getter and setter with no checks, so any field may be null.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class AllSystemMessage implements Serializable{

	/**
	 * This value is fixed explicitly; changing it makes earlier serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 6415534054856636044L;

	private String u_id;
	
	private String u_nickname;
	
	private String u_gender;
	
	private String u_avatar;
	
	private String sm_id;
	
	private String sm_title;
	
	private String sm_content;
	
	/**
	 * sm_add_time has no enforced format, so sorting the raw strings orders them by characters,
	 * not by time value.
	 */
	private String sm_add_time;
	
	private String sm_status;
	
	/**
	 * sm_from_u_id and sm_to_u_id are stored apart from u_id, and nothing here ties them together
	 * or keeps them equal.
	 */
	private String sm_from_u_id;
	
	private String sm_to_u_id;
	
	/**
	 * sm_read and sm_pushed are text, not booleans, so tests must compare them with equals rather
	 * than ==, which checks identity and not content.
	 */
	private String sm_read;
	
	private String sm_reply_id;
	
	private String sm_type;
	
	private String sm_pushed;
	
	/**
	 * sm_unread_count is text. Integer.parseInt turns "3" into 3 but throws NumberFormatException
	 * on null or "", so guard before parsing.
	 */
	private String sm_unread_count;

	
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

	public String getU_gender() {
		return u_gender;
	}

	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}

	public String getU_avatar() {
		return u_avatar;
	}

	public void setU_avatar(String u_avatar) {
		this.u_avatar = u_avatar;
	}

	public String getSm_id() {
		return sm_id;
	}

	public void setSm_id(String sm_id) {
		this.sm_id = sm_id;
	}

	public String getSm_title() {
		return sm_title;
	}

	public void setSm_title(String sm_title) {
		this.sm_title = sm_title;
	}

	public String getSm_content() {
		return sm_content;
	}

	public void setSm_content(String sm_content) {
		this.sm_content = sm_content;
	}

	public String getSm_add_time() {
		return sm_add_time;
	}

	public void setSm_add_time(String sm_add_time) {
		this.sm_add_time = sm_add_time;
	}

	public String getSm_status() {
		return sm_status;
	}

	public void setSm_status(String sm_status) {
		this.sm_status = sm_status;
	}

	public String getSm_from_u_id() {
		return sm_from_u_id;
	}

	public void setSm_from_u_id(String sm_from_u_id) {
		this.sm_from_u_id = sm_from_u_id;
	}

	public String getSm_to_u_id() {
		return sm_to_u_id;
	}

	public void setSm_to_u_id(String sm_to_u_id) {
		this.sm_to_u_id = sm_to_u_id;
	}

	public String getSm_read() {
		return sm_read;
	}

	public void setSm_read(String sm_read) {
		this.sm_read = sm_read;
	}

	public String getSm_reply_id() {
		return sm_reply_id;
	}

	public void setSm_reply_id(String sm_reply_id) {
		this.sm_reply_id = sm_reply_id;
	}

	public String getSm_type() {
		return sm_type;
	}

	public void setSm_type(String sm_type) {
		this.sm_type = sm_type;
	}

	public String getSm_pushed() {
		return sm_pushed;
	}

	public void setSm_pushed(String sm_pushed) {
		this.sm_pushed = sm_pushed;
	}

	public String getSm_unread_count() {
		return sm_unread_count;
	}

	public void setSm_unread_count(String sm_unread_count) {
		this.sm_unread_count = sm_unread_count;
	}
	
	
}
