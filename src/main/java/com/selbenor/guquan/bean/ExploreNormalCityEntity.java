/*
 * City record whose getters and setters override the ones declared in ExploreSuperCity and store
 * values in this class's own private fields. Because calls dispatch to these overrides, the
 * superclass versions of those methods are not used for instances of this class. dc_is_hot has
 * plain accessors of its own.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * Implements Serializable directly, so its own fields are serialized even if the superclass is
 * not; in that case the superclass needs an accessible no-argument constructor for
 * deserialization.
 */
public class ExploreNormalCityEntity extends ExploreSuperCity implements
		Serializable {

	private static final long serialVersionUID = -6613811295815824688L;

	private String dc_id;
	private String dc_name;
	private String dc_center_latitude;
	private String dc_center_longitude;
	private String dc_pinyin;
	private String dc_first_char;
	/**
	 * Hot flag kept as a String; its accessors are new in this class, not overrides.
	 */
	private String dc_is_hot;

	@Override
	public String getDc_id() {
		return dc_id;
	}

	@Override
	public void setDc_id(String dc_id) {
		this.dc_id = dc_id;
	}

	@Override
	public String getDc_name() {
		return dc_name;
	}

	@Override
	public void setDc_name(String dc_name) {
		this.dc_name = dc_name;
	}

	@Override
	public String getDc_center_latitude() {
		return dc_center_latitude;
	}

	@Override
	public void setDc_center_latitude(String dc_center_latitude) {
		this.dc_center_latitude = dc_center_latitude;
	}

	@Override
	public String getDc_center_longitude() {
		return dc_center_longitude;
	}

	@Override
	public void setDc_center_longitude(String dc_center_longitude) {
		this.dc_center_longitude = dc_center_longitude;
	}

	@Override
	public String getDc_pinyin() {
		return dc_pinyin;
	}

	@Override
	public void setDc_pinyin(String dc_pinyin) {
		this.dc_pinyin = dc_pinyin;
	}

	@Override
	public String getDc_first_char() {
		return dc_first_char;
	}

	@Override
	public void setDc_first_char(String dc_first_char) {
		this.dc_first_char = dc_first_char;
	}

	public String getDc_is_hot() {
		return dc_is_hot;
	}

	public void setDc_is_hot(String dc_is_hot) {
		this.dc_is_hot = dc_is_hot;
	}
}
