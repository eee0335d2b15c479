/*
 * Holds one row of a thread listing inside a group: the thread's ids, title, subcategory, creation
 * time, type, posting client, reply count, top and featured flags and thumbnail, plus the poster's
 * nickname and avatar. Every instance field is a String with a plain getter and setter, so the
 * bean does no conversion or validation.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class ThreadInGroup implements Serializable {
	
	/**
	 * Serialization version id; keep it stable so earlier serialized rows stay readable.
	 */
	private static final long serialVersionUID = -733814419870203181L;
	/**
	 * 帖子ID
	 */
	private String ft_id;
	/**
	 * 帖子用户ID
	 */
	private String ft_u_id;
	/**
	 * 问题标题
	 */
	private String ft_title;
	/**
	 * 所属分类
	 */
	private String ft_subtopic;
	/**
	 * 发帖时间
	 */
	private String ft_create_time;
	/**
	 * 发帖类型：问1答2投票3
	 */
	private String ft_type;
	/**
	 * 发帖客户端：b app w wap
	 */
	private String ft_from;
	/**
	 * 帖子的回复数量
	 */
	private String ft_post_count;
	/**
	 * 是否是置顶：1置顶
	 */
	private String ft_is_top;
	/**
	 * 是否是精华：1精华
	 */
	private String ft_is_good;
	/**
	 * 发帖用户昵称
	 */
	private String u_nickname;
	/**
	 * 帖子缩略图
	 */
	private String ft_thumb;
	/**
	 * 用户头像的缩略图
	 */
	private String u_avatar;
	public String getFt_id() {
		return ft_id;
	}
	public void setFt_id(String ft_id) {
		this.ft_id = ft_id;
	}
	public String getFt_u_id() {
		return ft_u_id;
	}
	public void setFt_u_id(String ft_u_id) {
		this.ft_u_id = ft_u_id;
	}
	public String getFt_title() {
		return ft_title;
	}
	public void setFt_title(String ft_title) {
		this.ft_title = ft_title;
	}
	public String getFt_subtopic() {
		return ft_subtopic;
	}
	public void setFt_subtopic(String ft_subtopic) {
		this.ft_subtopic = ft_subtopic;
	}
	public String getFt_create_time() {
		return ft_create_time;
	}
	public void setFt_create_time(String ft_create_time) {
		this.ft_create_time = ft_create_time;
	}
	/**
	 * The type is text, "1" to "3", so compare it with equals; == on Strings tests identity and
	 * can fail for equal text.
	 */
	public String getFt_type() {
		return ft_type;
	}
	public void setFt_type(String ft_type) {
		this.ft_type = ft_type;
	}
	public String getFt_from() {
		return ft_from;
	}
	public void setFt_from(String ft_from) {
		this.ft_from = ft_from;
	}
	/**
	 * The reply count is text; as strings "12" sorts before "9", so parse it before ordering
	 * threads by replies.
	 */
	public String getFt_post_count() {
		return ft_post_count;
	}
	public void setFt_post_count(String ft_post_count) {
		this.ft_post_count = ft_post_count;
	}
	/**
	 * Only the text "1" marks the thread as pinned, and the same holds for ft_is_good; a caller
	 * must also handle null when the flag was never set.
	 */
	public String getFt_is_top() {
		return ft_is_top;
	}
	public void setFt_is_top(String ft_is_top) {
		this.ft_is_top = ft_is_top;
	}
	public String getFt_is_good() {
		return ft_is_good;
	}
	public void setFt_is_good(String ft_is_good) {
		this.ft_is_good = ft_is_good;
	}
	public String getU_nickname() {
		return u_nickname;
	}
	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}
	public String getFt_thumb() {
		return ft_thumb;
	}
	public void setFt_thumb(String ft_thumb) {
		this.ft_thumb = ft_thumb;
	}
	public String getU_avatar() {
		return u_avatar;
	}
	public void setU_avatar(String u_avatar) {
		this.u_avatar = u_avatar;
	}

}
