/*
 * Holds one push setting row as three strings stored and returned unchanged. Apart from having
 * disp_label where Privacy has up_label, it uses the same k_label and k_value pair as Privacy.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 推送的设置项目
 */
public class PushEntity implements Serializable{

	private static final long serialVersionUID = 5701061393291422745L;

	private String disp_label;		// 属于哪类设置
	private String k_label;			// 相关推送设置
	private String k_value;			// 对应值

	public String getDisp_label() {
		return disp_label;
	}

	public void setDisp_label(String disp_label) {
		this.disp_label = disp_label;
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
