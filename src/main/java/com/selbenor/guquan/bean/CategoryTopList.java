/*
 * Serializable holder of three Strings, an id, a title and a description under an fc_ prefix, each
 * with a plain getter and setter.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class CategoryTopList implements Serializable{

	/**
	 * Fixed serialization version id for compatibility across serialized copies.
	 */
	private static final long serialVersionUID = 6425714864240275968L;
	
	private String fc_id;
	private String fc_title;
	private String fc_desc;
	
	public String getFc_id() {
		return fc_id;
	}
	public void setFc_id(String fc_id) {
		this.fc_id = fc_id;
	}
	public String getFc_title() {
		return fc_title;
	}
	public void setFc_title(String fc_title) {
		this.fc_title = fc_title;
	}
	public String getFc_desc() {
		return fc_desc;
	}
	public void setFc_desc(String fc_desc) {
		this.fc_desc = fc_desc;
	}
}
