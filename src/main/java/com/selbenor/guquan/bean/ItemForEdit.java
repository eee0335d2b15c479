/*
 * Combines an item's editable text properties with the properties of its category in one flat
 * object. Compared with Item, it leaves out prices, fees, counts and sale times, and adds the
 * parent category's name. Every value is a String, set and read through plain accessors without
 * checks.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class ItemForEdit implements Serializable {

	/**
	 * This serialization id is independent of Item's. The serialized forms of the two classes are
	 * not interchangeable.
	 */
	private static final long serialVersionUID = -2388938188336054707L;

	private String i_id;
	private String i_ia_id;
	private String i_u_id;
	/**
	 * i_ic_id and ic_id are separate fields. Nothing here keeps them equal, so whoever fills the
	 * object decides whether they match.
	 */
	private String i_ic_id;
	private String i_title;
	private String i_desc;
	private String i_thumb;
	/**
	 * The images are one string, and its inner layout is set by whoever produces it.
	 */
	private String i_images;
	private String i_location_longitude;
	private String i_location_latitude;
	private String i_location;
	private String i_public;
	private String i_status;

	/**
	 * These category fields mirror those in ItemCategory, but this class has no subcategory list.
	 * Only a single category level, plus its parent's id and name, travels with the item.
	 */
	private String ic_id;
	private String ic_parent_ic_id;
	private String ic_is_parent;
	private String ic_name;
	private String ic_icon;
	private String ic_create_time;
	/**
	 * This field is spelled ic_status here, while ItemCategory spells it ic_statu. Tools that copy
	 * or bind properties by name treat the two as different properties.
	 */
	private String ic_status;
	private String ic_parent_ic_name;

	public String getI_id() {
		return i_id;
	}

	public void setI_id(String i_id) {
		this.i_id = i_id;
	}

	public String getI_ia_id() {
		return i_ia_id;
	}

	public void setI_ia_id(String i_ia_id) {
		this.i_ia_id = i_ia_id;
	}

	public String getI_u_id() {
		return i_u_id;
	}

	public void setI_u_id(String i_u_id) {
		this.i_u_id = i_u_id;
	}

	public String getI_ic_id() {
		return i_ic_id;
	}

	public void setI_ic_id(String i_ic_id) {
		this.i_ic_id = i_ic_id;
	}

	public String getI_title() {
		return i_title;
	}

	public void setI_title(String i_title) {
		this.i_title = i_title;
	}

	public String getI_desc() {
		return i_desc;
	}

	public void setI_desc(String i_desc) {
		this.i_desc = i_desc;
	}

	public String getI_thumb() {
		return i_thumb;
	}

	public void setI_thumb(String i_thumb) {
		this.i_thumb = i_thumb;
	}

	public String getI_location_longitude() {
		return i_location_longitude;
	}

	public void setI_location_longitude(String i_location_longitude) {
		this.i_location_longitude = i_location_longitude;
	}

	public String getI_location_latitude() {
		return i_location_latitude;
	}

	public void setI_location_latitude(String i_location_latitude) {
		this.i_location_latitude = i_location_latitude;
	}

	public String getI_location() {
		return i_location;
	}

	public void setI_location(String i_location) {
		this.i_location = i_location;
	}

	public String getI_public() {
		return i_public;
	}

	public void setI_public(String i_public) {
		this.i_public = i_public;
	}

	public String getI_status() {
		return i_status;
	}

	public void setI_status(String i_status) {
		this.i_status = i_status;
	}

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

	public String getIc_status() {
		return ic_status;
	}

	public void setIc_status(String ic_status) {
		this.ic_status = ic_status;
	}

	public String getIc_parent_ic_name() {
		return ic_parent_ic_name;
	}

	public void setIc_parent_ic_name(String ic_parent_ic_name) {
		this.ic_parent_ic_name = ic_parent_ic_name;
	}

	/**
	 * These accessors sit after the category accessors but read and write the i_images field
	 * declared with the other item fields.
	 */
	public String getI_images() {
		return i_images;
	}

	public void setI_images(String i_images) {
		this.i_images = i_images;
	}
}
