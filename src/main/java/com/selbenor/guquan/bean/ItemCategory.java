/*
 * Describes one category node whose ic_subcategory list holds further ItemCategory nodes. A whole
 * category tree can therefore be built and serialized as a single object graph.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分类数据
 */
public class ItemCategory implements Serializable{
	
	/**
	 * Serialization writes the subcategory list recursively, so every nested node travels with its
	 * parent. This fixed id must stay unchanged for earlier written trees to load.
	 */
	private static final long serialVersionUID = -3552825856703075597L;
	private String ic_id;
	private String ic_parent_ic_id;
	private String ic_is_parent;
	private String ic_name;
	private String ic_icon;
	private String ic_create_time;
	private String ic_statu;
	/**
	 * This is null until set. The getter returns the stored list itself, so adding to or removing
	 * from it changes this node's children directly.
	 */
	private List<ItemCategory> ic_subcategory;

	public String getIc_id() {
		return ic_id;
	}

	public void setIc_id(String ic_id) {
		this.ic_id = ic_id;
	}

	public String getIc_parent_ic_id() {
		return ic_parent_ic_id;
	}

	public void setIc_parent_ic_id(String ic_parent_ic_id) {
		this.ic_parent_ic_id = ic_parent_ic_id;
	}

	public String getIc_is_parent() {
		return ic_is_parent;
	}

	public void setIc_is_parent(String ic_is_parent) {
		this.ic_is_parent = ic_is_parent;
	}

	public String getIc_name() {
		return ic_name;
	}

	public void setIc_name(String ic_name) {
		this.ic_name = ic_name;
	}

	public String getIc_icon() {
		return ic_icon;
	}

	public void setIc_icon(String ic_icon) {
		this.ic_icon = ic_icon;
	}

	public String getIc_create_time() {
		return ic_create_time;
	}

	public void setIc_create_time(String ic_create_time) {
		this.ic_create_time = ic_create_time;
	}

	public String getIc_statu() {
		return ic_statu;
	}

	public void setIc_statu(String ic_statu) {
		this.ic_statu = ic_statu;
	}

	public List<ItemCategory> getIc_subcategory() {
		return ic_subcategory;
	}

	public void setIc_subcategory(List<ItemCategory> ic_subcategory) {
		this.ic_subcategory = ic_subcategory;
	}
}
