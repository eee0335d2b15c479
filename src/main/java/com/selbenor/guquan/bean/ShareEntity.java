/*
 * Serializable pair of share_id and share_type, both plain Strings that start null and are stored
 * exactly as passed to their setters.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class ShareEntity implements Serializable {
	private static final long serialVersionUID = 6471863405518278113L;
	
	/**
	 * 分享编号
	 */
	private String share_id;

	/**
	 * 分享类型
	 */
	private String share_type;
	
	public String getShare_id() {
		return share_id;
	}
	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}
	public String getShare_type() {
		return share_type;
	}
	public void setShare_type(String share_type) {
		this.share_type = share_type;
	}
	
}
