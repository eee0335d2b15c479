/*
 * Holds an album's String attributes together with a list of Item objects, exposed through getters
 * and setters that pass values through unchanged.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 相册及相册所包含的图片
 */
public class AlbumWithItem implements Serializable {

	/**
	 * This value is fixed explicitly; changing it makes earlier serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -5245603664594276295L;

	private String ia_id;
	
	private String ia_u_id;
	
	private String ia_title;
	
	private String ia_desc;
	
	/**
	 * ia_item_count is a separate String and is not kept in step with ia_items, so the two can
	 * differ; use ia_items.size() when the loaded list is what matters.
	 */
	private String ia_item_count;
	
	private String ia_create_time;
	
	private String ia_status;
	
	private String ia_privacy;
	
	private String ia_pic;
	
	/**
	 * The setter keeps the caller's list, not a copy, and the getter returns that same list.
	 * Serializing this object needs the list and each Item in it to be Serializable.
	 */
	private List<Item> ia_items;

	public String getIa_id() {
		return ia_id;
	}

	public void setIa_id(String ia_id) {
		this.ia_id = ia_id;
	}

	public String getIa_u_id() {
		return ia_u_id;
	}

	public void setIa_u_id(String ia_u_id) {
		this.ia_u_id = ia_u_id;
	}

	public String getIa_title() {
		return ia_title;
	}

	public void setIa_title(String ia_title) {
		this.ia_title = ia_title;
	}

	public String getIa_desc() {
		return ia_desc;
	}

	public void setIa_desc(String ia_desc) {
		this.ia_desc = ia_desc;
	}

	public String getIa_item_count() {
		return ia_item_count;
	}

	public void setIa_item_count(String ia_item_count) {
		this.ia_item_count = ia_item_count;
	}

	public String getIa_create_time() {
		return ia_create_time;
	}

	public void setIa_create_time(String ia_create_time) {
		this.ia_create_time = ia_create_time;
	}

	public String getIa_status() {
		return ia_status;
	}

	public void setIa_status(String ia_status) {
		this.ia_status = ia_status;
	}

	public String getIa_privacy() {
		return ia_privacy;
	}

	public void setIa_privacy(String ia_privacy) {
		this.ia_privacy = ia_privacy;
	}

	public List<Item> getIa_items() {
		return ia_items;
	}

	public void setIa_items(List<Item> ia_items) {
		this.ia_items = ia_items;
	}

	public String getIa_pic() {
		return ia_pic;
	}

	public void setIa_pic(String ia_pic) {
		this.ia_pic = ia_pic;
	}
	
	
}
