/*
 * Holds one shop application as strings: the applicant's shop details and document pictures, the
 * review outcome, and the link to a business entry. It has no logic. Values go in through setters,
 * come back unchanged through getters, and Java serialization writes all of them.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 查看申请状态的数据
 */
public class PersonShopApply implements Serializable {

	/**
	 * Changing this fixed serialization id stops earlier serialized applications from loading.
	 */
	private static final long serialVersionUID = -5714302647704457002L;

	private String psa_id;					// PS-ID
	private String psa_shop_name;			// 店名
	/**
	 * The two picture fields are strings, not image bytes, so serializing this object never
	 * carries the pictures themselves.
	 */
	private String psa_idcard_pic; 			// 身份证照片
	private String psa_license_pic;			// 营业执照照片
	private String psa_address;				// 地址
	private String psa_phone;				// 联系方式
	private String psa_status;				// 状态
	/**
	 * The coordinates are separate strings with no range check. The field and its accessors are
	 * spelled longtitude, so name-based binding must use that exact spelling.
	 */
	private String psa_longtitude;
	private String psa_latitude;
	private String psa_u_id;
	/**
	 * The review opinion and the status are set independently, so an opinion may be present or
	 * null whatever the status says.
	 */
	private String psa_audit_opinion;		// 审核意见
	private String psa_apply_time;			// 申请时间
	private String psa_icon; 			    // PS-ICON
	/**
	 * This is null until set, and nothing here requires it to be filled for any particular status.
	 */
	private String psa_be_id; 			    // Business-be-id

	public String getPsa_id() {
		return psa_id;
	}

	public void setPsa_id(String psa_id) {
		this.psa_id = psa_id;
	}

	public String getPsa_shop_name() {
		return psa_shop_name;
	}

	public void setPsa_shop_name(String psa_shop_name) {
		this.psa_shop_name = psa_shop_name;
	}

	public String getPsa_idcard_pic() {
		return psa_idcard_pic;
	}

	public void setPsa_idcard_pic(String psa_idcard_pic) {
		this.psa_idcard_pic = psa_idcard_pic;
	}

	public String getPsa_license_pic() {
		return psa_license_pic;
	}

	public void setPsa_license_pic(String psa_license_pic) {
		this.psa_license_pic = psa_license_pic;
	}

	public String getPsa_address() {
		return psa_address;
	}

	public void setPsa_address(String psa_address) {
		this.psa_address = psa_address;
	}

	public String getPsa_phone() {
		return psa_phone;
	}

	public void setPsa_phone(String psa_phone) {
		this.psa_phone = psa_phone;
	}

	public String getPsa_status() {
		return psa_status;
	}

	public void setPsa_status(String psa_status) {
		this.psa_status = psa_status;
	}

	public String getPsa_latitude() {
		return psa_latitude;
	}

	public void setPsa_latitude(String psa_latitude) {
		this.psa_latitude = psa_latitude;
	}

	public String getPsa_longtitude() {
		return psa_longtitude;
	}

	public void setPsa_longtitude(String psa_longtitude) {
		this.psa_longtitude = psa_longtitude;
	}

	public String getPsa_u_id() {
		return psa_u_id;
	}

	public void setPsa_u_id(String psa_u_id) {
		this.psa_u_id = psa_u_id;
	}

	public String getPsa_audit_opinion() {
		return psa_audit_opinion;
	}

	public void setPsa_audit_opinion(String psa_audit_opinion) {
		this.psa_audit_opinion = psa_audit_opinion;
	}

	public String getPsa_apply_time() {
		return psa_apply_time;
	}

	public void setPsa_apply_time(String psa_apply_time) {
		this.psa_apply_time = psa_apply_time;
	}

	public String getPsa_icon() {
		return psa_icon;
	}

	public void setPsa_icon(String psa_icon) {
		this.psa_icon = psa_icon;
	}

	public String getPsa_be_id() {
		return psa_be_id;
	}

	public void setPsa_be_id(String psa_be_id) {
		this.psa_be_id = psa_be_id;
	}
}
