/*
 * Holds one record tied to another by bea_be_id, with title, content, status and creation and
 * update times, all Strings behind plain getter/setter pairs and Serializable so it can be passed
 * whole.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class BusinessEntityAnnonce implements Serializable {

	private static final long serialVersionUID = -5771128580175159858L;
	
	private String bea_id;
	/**
	 * Id of the record this entry belongs to; it is not checked against any BusinessEntity here.
	 */
	private String bea_be_id;
	private String bea_title;
	private String bea_content;
	private String bea_status;
	/**
	 * Both times are set separately, and the class never updates bea_update_time when other fields
	 * change.
	 */
	private String bea_create_time;
	private String bea_update_time;
	
	public String getBea_id() {
		return bea_id;
	}
	public void setBea_id(String bea_id) {
		this.bea_id = bea_id;
	}
	public String getBea_be_id() {
		return bea_be_id;
	}
	public void setBea_be_id(String bea_be_id) {
		this.bea_be_id = bea_be_id;
	}
	public String getBea_title() {
		return bea_title;
	}
	public void setBea_title(String bea_title) {
		this.bea_title = bea_title;
	}
	public String getBea_content() {
		return bea_content;
	}
	public void setBea_content(String bea_content) {
		this.bea_content = bea_content;
	}
	public String getBea_status() {
		return bea_status;
	}
	public void setBea_status(String bea_status) {
		this.bea_status = bea_status;
	}
	public String getBea_create_time() {
		return bea_create_time;
	}
	public void setBea_create_time(String bea_create_time) {
		this.bea_create_time = bea_create_time;
	}
	public String getBea_update_time() {
		return bea_update_time;
	}
	public void setBea_update_time(String bea_update_time) {
		this.bea_update_time = bea_update_time;
	}
}
