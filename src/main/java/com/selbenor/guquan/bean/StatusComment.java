/*
 * Holds one comment on a status post together with the commenting user's display fields, as a
 * mutable Serializable bean. Every field except the nested quote is a String, including flags,
 * counts, times and coordinates, so callers parse and compare the text themselves. A quoted
 * comment can travel inside this one through qsc_quote_content, so one instance may carry a short
 * chain of comments.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class StatusComment implements Serializable{
	
	/**
	 * Java serialization compares this value with the one in the stream; changing it makes
	 * instances serialized under the old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 8635102452844695249L;
	/**
	 * 主动态评论ID
	 */
	private String qsc_id;
	/**
	 * 所属动态ID
	 */
	private String qsc_qs_id;
	/**
	 * 主评论用户ID
	 */
	private String qsc_u_id;
	/**
	 * 是否有语音
	 */
	private String qsc_have_voice;
	/**
	 * 语音长度，秒。
	 */
	private String qsc_voice_length;
	/**
	 * 语音地址
	 */
	private String qsc_voice;
	/**
	 * 主评论内容
	 */
	private String qsc_content;
	/**
	 * 动态表态的图片
	 */
	private String qsc_img;
	/**
	 * 主评论添加时间
	 */
	private String qsc_add_time;
	/**
	 * 如果是引用类型的评论，则有此字段，值为主评论ID，否则为空
	 */
	private String qsc_quote_qsc_id;
	/**
	 * 是否是引用，如果是1 ，表示是引用评论
	 */
	private String qsc_is_quote;
	/**
	 * 已读状态，0未读，1已读
	 */
	private String qsc_readed;
	/**
	 * 用户comment的IP
	 */
	private String qsc_ip;
	/**
	 * 评论状态，0：未审核，1：已审核，-1：未通过
	 */
	private String qsc_status;
	/**
	 * 用户坐标经度
	 */
	private String qsc_location_longitude;
	/**
	 * 用户坐标纬度
	 */
	private String qsc_location_latitude;
	/**
	 * 用户与信息所在地
	 */
	private String qsc_location;
	/**
	 * 用户的ID
	 */
	private String u_id;
	/**
	 * 用户的昵称
	 */
	private String u_nickname;
	/**
	 * 头像
	 */
	private String u_avatar;
	/**
	 * 性别
	 */
	private String u_gender;
	/**
	 * 此评论是否是被引用时的评论内容，如果是，说明是被引用时的内容。
	 * 这样得到的是被引用时的主评论引用内容的评论，而不是此条评论下的引用评论
	 */
	private StatusComment qsc_quote_content;

	/**
	 * Accessor names follow the JavaBeans pattern, so bean introspection maps getQsc_id and
	 * setQsc_id to a property named qsc_id; renaming a field's accessors renames the property that
	 * any such mapper sees.
	 */
	public String getQsc_id() {
		return qsc_id;
	}

	public void setQsc_id(String qsc_id) {
		this.qsc_id = qsc_id;
	}

	public String getQsc_qs_id() {
		return qsc_qs_id;
	}

	public void setQsc_qs_id(String qsc_qs_id) {
		this.qsc_qs_id = qsc_qs_id;
	}

	public String getQsc_u_id() {
		return qsc_u_id;
	}

	public void setQsc_u_id(String qsc_u_id) {
		this.qsc_u_id = qsc_u_id;
	}

	/**
	 * The voice flag, qsc_voice and qsc_voice_length are set through separate setters, so a caller
	 * describing a voice comment must set all three itself.
	 */
	public String getQsc_have_voice() {
		return qsc_have_voice;
	}

	public void setQsc_have_voice(String qsc_have_voice) {
		this.qsc_have_voice = qsc_have_voice;
	}

	/**
	 * The length is seconds held as text, e.g. "15"; a caller needing a number must parse it and
	 * handle a null or non-numeric value itself.
	 */
	public String getQsc_voice_length() {
		return qsc_voice_length;
	}

	public void setQsc_voice_length(String qsc_voice_length) {
		this.qsc_voice_length = qsc_voice_length;
	}

	public String getQsc_voice() {
		return qsc_voice;
	}

	public void setQsc_voice(String qsc_voice) {
		this.qsc_voice = qsc_voice;
	}

	public String getQsc_content() {
		return qsc_content;
	}

	public void setQsc_content(String qsc_content) {
		this.qsc_content = qsc_content;
	}

	public String getQsc_img() {
		return qsc_img;
	}

	public void setQsc_img(String qsc_img) {
		this.qsc_img = qsc_img;
	}

	public String getQsc_add_time() {
		return qsc_add_time;
	}

	public void setQsc_add_time(String qsc_add_time) {
		this.qsc_add_time = qsc_add_time;
	}

	public String getQsc_quote_qsc_id() {
		return qsc_quote_qsc_id;
	}

	public void setQsc_quote_qsc_id(String qsc_quote_qsc_id) {
		this.qsc_quote_qsc_id = qsc_quote_qsc_id;
	}

	/**
	 * A quoted comment is marked by qsc_is_quote "1" and names its parent through
	 * qsc_quote_qsc_id; these are separate setters, so both must be set to describe one quote.
	 */
	public String getQsc_is_quote() {
		return qsc_is_quote;
	}

	public void setQsc_is_quote(String qsc_is_quote) {
		this.qsc_is_quote = qsc_is_quote;
	}

	public String getQsc_readed() {
		return qsc_readed;
	}

	public void setQsc_readed(String qsc_readed) {
		this.qsc_readed = qsc_readed;
	}

	public String getQsc_ip() {
		return qsc_ip;
	}

	public void setQsc_ip(String qsc_ip) {
		this.qsc_ip = qsc_ip;
	}

	public String getQsc_status() {
		return qsc_status;
	}

	public void setQsc_status(String qsc_status) {
		this.qsc_status = qsc_status;
	}

	public String getQsc_location_longitude() {
		return qsc_location_longitude;
	}

	public void setQsc_location_longitude(String qsc_location_longitude) {
		this.qsc_location_longitude = qsc_location_longitude;
	}

	public String getQsc_location_latitude() {
		return qsc_location_latitude;
	}

	public void setQsc_location_latitude(String qsc_location_latitude) {
		this.qsc_location_latitude = qsc_location_latitude;
	}

	public String getQsc_location() {
		return qsc_location;
	}

	public void setQsc_location(String qsc_location) {
		this.qsc_location = qsc_location;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getU_nickname() {
		return u_nickname;
	}

	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}

	public String getU_avatar() {
		return u_avatar;
	}

	public void setU_avatar(String u_avatar) {
		this.u_avatar = u_avatar;
	}

	public String getU_gender() {
		return u_gender;
	}

	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}

	/**
	 * Returns the stored reference itself, so changes made to the returned comment show up in this
	 * one; it is null when nothing was set.
	 */
	public StatusComment getQsc_quote_content() {
		return qsc_quote_content;
	}

	/**
	 * Stores the given reference without copying. Serializing this bean also serializes the nested
	 * comment and any comment nested in that; Java serialization writes a repeated reference only
	 * once, so even a comment that points back to itself does not recurse forever.
	 */
	public void setQsc_quote_content(StatusComment qsc_quote_content) {
		this.qsc_quote_content = qsc_quote_content;
	}
}
