/*
 * A city that holds only a name, listed under a Province.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 城市
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}
}
