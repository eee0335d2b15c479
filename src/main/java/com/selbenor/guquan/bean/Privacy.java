/*
 * Holds one privacy setting row, a group label, an item label and its value, all strings passed
 * through unchanged. It shares the k_label and k_value pair with PushEntity.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 隐私设置中的数据
 */
public class Privacy implements Serializable {

	private static final long serialVersionUID = -5558795360196760183L;

	private String up_label;											// 权限类别
	private String k_label;												// 设置项
	private String k_value;												// 权限

	public String getUp_label() {
		return up_label;
	}

	public void setUp_label(String up_label) {
		this.up_label = up_label;
	}

	public String getK_label() {
		return k_label;
	}

	public void setK_label(String k_label) {
		this.k_label = k_label;
	}

	public String getK_value() {
		return k_value;
	}

	public void setK_value(String k_value) {
		this.k_value = k_value;
	}
}
