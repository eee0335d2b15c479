/*
 * Ties one attachment to a thread through fta_ft_id and carries its details in an embedded
 * ForumThreadAttachMentContent, all as serializable fields with plain accessors.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class ForumThreadAttachment implements Serializable{

	private static final long serialVersionUID = -76998204853009971L;
	//附件id
	private String fta_id;
	//帖子id
	private String fta_ft_id;
	//拥有者类型
	private String fta_owner_type;
	//附件类型
	private String fta_type;
	//附件相关的外部ID
	private String fta_out_id;
	//附件状态
	private String fta_status;
	
	/**
	 * Held by reference and serialized with this object; it is null until setFta_content is
	 * called, and nothing checks that its i_id matches fta_out_id or fta_id.
	 */
	private ForumThreadAttachMentContent fta_content;

	public String getFta_id() {
		return fta_id;
	}

	public void setFta_id(String fta_id) {
		this.fta_id = fta_id;
	}

	public String getFta_ft_id() {
		return fta_ft_id;
	}

	public void setFta_ft_id(String fta_ft_id) {
		this.fta_ft_id = fta_ft_id;
	}

	public String getFta_owner_type() {
		return fta_owner_type;
	}

	public void setFta_owner_type(String fta_owner_type) {
		this.fta_owner_type = fta_owner_type;
	}

	public String getFta_type() {
		return fta_type;
	}

	public void setFta_type(String fta_type) {
		this.fta_type = fta_type;
	}

	public String getFta_out_id() {
		return fta_out_id;
	}

	public void setFta_out_id(String fta_out_id) {
		this.fta_out_id = fta_out_id;
	}

	public String getFta_status() {
		return fta_status;
	}

	public void setFta_status(String fta_status) {
		this.fta_status = fta_status;
	}

	public ForumThreadAttachMentContent getFta_content() {
		return fta_content;
	}

	/**
	 * Stores the given reference without copying, so later changes made through the caller's
	 * reference show up here too.
	 */
	public void setFta_content(ForumThreadAttachMentContent fta_content) {
		this.fta_content = fta_content;
	}

}
