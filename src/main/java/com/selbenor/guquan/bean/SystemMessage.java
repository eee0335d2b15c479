/*
 * Carries one system message, with its title, content, sending admin id, add time and read flag,
 * as a Serializable bean whose instance fields are all Strings read and written through plain
 * accessors.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class SystemMessage implements Serializable {
	
	/**
	 * Kept fixed so serialized messages still load; changing it breaks deserialization of earlier
	 * streams.
	 */
	private static final long serialVersionUID = 6401804547611994784L;
	/**
	 * 系统消息的ID
	 */
	private String sm_id;
	/**
	 * 管理员ID
	 */
	private String sm_a_id;
	/**
	 * 标题
	 */
	private String sm_title;
	/**
	 * 添加时间
	 */
	private String sm_add_time;
	/**
	 * 内容
	 */
	private String sm_content;
	/**
	 * 是否阅读，1为已阅读
	 */
	private String sm_read;
	
	public String getSm_id() {
		return sm_id;
	}
	public void setSm_id(String sm_id) {
		this.sm_id = sm_id;
	}
	public String getSm_a_id() {
		return sm_a_id;
	}
	public void setSm_a_id(String sm_a_id) {
		this.sm_a_id = sm_a_id;
	}
	public String getSm_title() {
		return sm_title;
	}
	public void setSm_title(String sm_title) {
		this.sm_title = sm_title;
	}
	public String getSm_add_time() {
		return sm_add_time;
	}
	public void setSm_add_time(String sm_add_time) {
		this.sm_add_time = sm_add_time;
	}
	public String getSm_content() {
		return sm_content;
	}
	public void setSm_content(String sm_content) {
		this.sm_content = sm_content;
	}
	/**
	 * The read flag is text, so test it with "1".equals(...), which also copes with a null value,
	 * rather than treating it as a number.
	 */
	public String getSm_read() {
		return sm_read;
	}
	public void setSm_read(String sm_read) {
		this.sm_read = sm_read;
	}
}
