/*
 * Represents one comment with an optional reply, and keeps the commenting user's avatar and
 * nickname next to bec_u_id in the same object. All fields are Strings, stored unchecked by their
 * setters, and the class is Serializable.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class BusinessEntityComment implements Serializable {

	private static final long serialVersionUID = 2042284479796658808L;

	private String bec_id;
	/**
	 * Ids of the commented record and the author; neither is checked against another object here.
	 */
	private String bec_be_id;
	private String bec_u_id;
	private String bec_create_time;
	private String bec_content;
	/**
	 * Reply time and content are separate fields, and nothing requires them to be set together;
	 * both stay null until a setter is called.
	 */
	private String bec_reply_time;
	private String bec_reply_content;
	private String bec_status;
	/**
	 * Avatar and nickname are copies held with the comment and are not kept in step with the user
	 * record.
	 */
	private String u_avatar;
	private String u_nickname;
	
	public String getBec_id() {
		return bec_id;
	}
	public void setBec_id(String bec_id) {
		this.bec_id = bec_id;
	}
	public String getBec_u_id() {
		return bec_u_id;
	}
	public void setBec_u_id(String bec_u_id) {
		this.bec_u_id = bec_u_id;
	}
	public String getBec_create_time() {
		return bec_create_time;
	}
	public void setBec_create_time(String bec_create_time) {
		this.bec_create_time = bec_create_time;
	}
	public String getBec_content() {
		return bec_content;
	}
	public void setBec_content(String bec_content) {
		this.bec_content = bec_content;
	}
	public String getBec_reply_time() {
		return bec_reply_time;
	}
	public void setBec_reply_time(String bec_reply_time) {
		this.bec_reply_time = bec_reply_time;
	}
	public String getBec_reply_content() {
		return bec_reply_content;
	}
	public void setBec_reply_content(String bec_reply_content) {
		this.bec_reply_content = bec_reply_content;
	}
	public String getBec_status() {
		return bec_status;
	}
	public void setBec_status(String bec_status) {
		this.bec_status = bec_status;
	}
	public String getBec_be_id() {
		return bec_be_id;
	}
	public void setBec_be_id(String bec_be_id) {
		this.bec_be_id = bec_be_id;
	}
	public String getU_avatar() {
		return u_avatar;
	}
	public void setU_avatar(String u_avatar) {
		this.u_avatar = u_avatar;
	}
	public String getU_nickname() {
		return u_nickname;
	}
	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}
}
