/*
 * Holds the descriptive content of one attachment as serializable string fields with plain
 * accessors; ForumThreadAttachment embeds it through fta_content, so this class being serializable
 * is what lets that attachment serialize as a whole.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class ForumThreadAttachMentContent implements Serializable{

	/**
	 * Version stamp for deserialization; serialized ForumThreadAttachment instances embed this
	 * class, so changing it breaks reading those back too.
	 */
	private static final long serialVersionUID = -3761353529606410299L;
	//附件id
	private String i_id;
	private String i_title;
	private String i_u_id;
	private String i_desc;
	//生成时间
	private String i_create_time;
	/**
	 * This and the status fields below are plain strings with no allowed-value check; setters keep
	 * whatever they receive, including null.
	 */
	private String i_public;
	private String i_thumb;
	private String i_main_type;
	//是否是商家
	private String i_shop_status;
	private String i_status;
	
	public String getI_id() {
		return i_id;
	}
	public void setI_id(String i_id) {
		this.i_id = i_id;
	}
	public String getI_title() {
		return i_title;
	}
	public void setI_title(String i_title) {
		this.i_title = i_title;
	}
	public String getI_u_id() {
		return i_u_id;
	}
	public void setI_u_id(String i_u_id) {
		this.i_u_id = i_u_id;
	}
	public String getI_desc() {
		return i_desc;
	}
	public void setI_desc(String i_desc) {
		this.i_desc = i_desc;
	}
	public String getI_create_time() {
		return i_create_time;
	}
	public void setI_create_time(String i_create_time) {
		this.i_create_time = i_create_time;
	}
	public String getI_public() {
		return i_public;
	}
	public void setI_public(String i_public) {
		this.i_public = i_public;
	}
	public String getI_thumb() {
		return i_thumb;
	}
	public void setI_thumb(String i_thumb) {
		this.i_thumb = i_thumb;
	}
	public String getI_main_type() {
		return i_main_type;
	}
	public void setI_main_type(String i_main_type) {
		this.i_main_type = i_main_type;
	}
	public String getI_shop_status() {
		return i_shop_status;
	}
	public void setI_shop_status(String i_shop_status) {
		this.i_shop_status = i_shop_status;
	}
	public String getI_status() {
		return i_status;
	}
	public void setI_status(String i_status) {
		this.i_status = i_status;
	}
	
	
	
}
