/*
 * A province name with its list of City entries; both stay null unless filled from data.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省份及其城市（assets中的address）
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private List<City> city;

	public String getName() {
		return name;
	}

	public List<City> getCity() {
		return city;
	}
}
