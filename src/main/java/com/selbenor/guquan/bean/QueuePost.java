/*
 * Holds one record as a mutable bean of String fields plus one nested QpContent, filled through
 * setters and read through getters. No setter checks or converts its input. Every field starts
 * null and stays null until its setter runs, so callers must handle null for any value the source
 * left out. Counts, times and flags are kept as raw text, so whoever reads them does the parsing.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class QueuePost implements Serializable {

	/**
	 * Pinned so that instances serialized before a field is added still deserialize, with the new
	 * field left null; changing this number makes old serialized instances fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -802491497463219401L;

	private String qp_id;

	private String qp_p_id;

	private String qp_u_id;

	private String qp_to_u_id;

	private String qp_readed;

	private String qp_type;

	private String qp_is_transpond;

	private String qp_params;

	private String qp_add_time;

	private String qp_status;

	/**
	 * The u_ fields are set independently of qp_u_id and qp_to_u_id, and nothing here keeps them
	 * naming the same user.
	 */
	private String u_id;

	private String u_nickname;

	private String u_avatar;

	private String u_gender;

	/**
	 * Serialized along with this object, so when non-null its class must be Serializable or
	 * writing throws NotSerializableException.
	 */
	private QpContent qp_content;

	public String getQp_id() {
		return qp_id;
	}

	public void setQp_id(String qp_id) {
		this.qp_id = qp_id;
	}

	public String getQp_p_id() {
		return qp_p_id;
	}

	public void setQp_p_id(String qp_p_id) {
		this.qp_p_id = qp_p_id;
	}

	public String getQp_u_id() {
		return qp_u_id;
	}

	public void setQp_u_id(String qp_u_id) {
		this.qp_u_id = qp_u_id;
	}

	public String getQp_to_u_id() {
		return qp_to_u_id;
	}

	public void setQp_to_u_id(String qp_to_u_id) {
		this.qp_to_u_id = qp_to_u_id;
	}

	public String getQp_readed() {
		return qp_readed;
	}

	public void setQp_readed(String qp_readed) {
		this.qp_readed = qp_readed;
	}

	public String getQp_type() {
		return qp_type;
	}

	public void setQp_type(String qp_type) {
		this.qp_type = qp_type;
	}

	public String getQp_is_transpond() {
		return qp_is_transpond;
	}

	public void setQp_is_transpond(String qp_is_transpond) {
		this.qp_is_transpond = qp_is_transpond;
	}

	public String getQp_params() {
		return qp_params;
	}

	public void setQp_params(String qp_params) {
		this.qp_params = qp_params;
	}

	public String getQp_add_time() {
		return qp_add_time;
	}

	public void setQp_add_time(String qp_add_time) {
		this.qp_add_time = qp_add_time;
	}

	public String getQp_status() {
		return qp_status;
	}

	public void setQp_status(String qp_status) {
		this.qp_status = qp_status;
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

	public QpContent getQp_content() {
		return qp_content;
	}

	public void setQp_content(QpContent qp_content) {
		this.qp_content = qp_content;
	}

}
