/*
 * One row of the merchant activity list. All values, the times included, are kept as strings, and
 * only getters are offered.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 商家活动列表中的一项
 */
public class Activity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String a_id;

	private String a_img;

	private String a_title;

	private String a_start_time;

	private String a_end_time;

	public String getA_id() {
		return a_id;
	}

	public String getA_img() {
		return a_img;
	}

	public String getA_title() {
		return a_title;
	}

	public String getA_start_time() {
		return a_start_time;
	}

	public String getA_end_time() {
		return a_end_time;
	}
}
