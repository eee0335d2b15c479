/*
 * Holds one image record of ai_ fields as a serializable bean. Every value, including the creation
 * time and status, is a String that starts null and is stored unchecked.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class ShopActivityImage implements Serializable {
	
	private static final long serialVersionUID = 2150433803157228596L;

	private String ai_id;
	
	/**
	 * ai_a_id is a bare String with no object reference behind it, so resolving it is left to the
	 * caller.
	 */
	private String ai_a_id;
	
	private String ai_desc;
	
	private String ai_img_url;
	
	private String ai_status;
	
	private String ai_create_time;

	public String getAi_id() {
		return ai_id;
	}

	public void setAi_id(String ai_id) {
		this.ai_id = ai_id;
	}

	public String getAi_a_id() {
		return ai_a_id;
	}

	public void setAi_a_id(String ai_a_id) {
		this.ai_a_id = ai_a_id;
	}

	public String getAi_desc() {
		return ai_desc;
	}

	public void setAi_desc(String ai_desc) {
		this.ai_desc = ai_desc;
	}

	public String getAi_img_url() {
		return ai_img_url;
	}

	public void setAi_img_url(String ai_img_url) {
		this.ai_img_url = ai_img_url;
	}

	/**
	 * The status comes back as raw text, so comparisons must use String equals rather than numeric
	 * checks.
	 */
	public String getAi_status() {
		return ai_status;
	}

	public void setAi_status(String ai_status) {
		this.ai_status = ai_status;
	}

	public String getAi_create_time() {
		return ai_create_time;
	}

	public void setAi_create_time(String ai_create_time) {
		this.ai_create_time = ai_create_time;
	}
	
}
