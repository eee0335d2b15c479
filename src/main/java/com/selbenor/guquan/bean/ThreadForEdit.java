/*
 * Holds the editable parts of a forum thread: ids for the thread, board, author and subcategory,
 * its title, thumbnail, content, voice data, a comma-separated image list and a list of
 * attachments. All scalar values are Strings with plain accessors and no checks. The attachment
 * list is kept by reference, so a caller that mutates the returned list mutates this bean as well.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

public class ThreadForEdit implements Serializable{
	
	/**
	 * Fixed serialization id; change it only when earlier serialized instances no longer need to
	 * load.
	 */
	private static final long serialVersionUID = -1119015338643939079L;
	/**
	 * 贴子ID
	 */
	private String ft_id;
	/**
	 * 帖子所在板块ID
	 */
	private String ft_f_id;
	/**
	 * 帖子的用户ID
	 */
	private String ft_u_id;
	/**
	 * 帖子所在的子分类ID
	 */
	private String ft_sa_id;
	/**
	 * 帖子的标题
	 */
	private String ft_title;
	/**
	 * 帖子的首图缩略图地址
	 */
	private String ft_thumb;
	/**
	 * 帖子的内容
	 */
	private String ft_content;
	/**
	 * 是否有语音，0为没有，1为有
	 */
	private String ft_have_voice;
	/**
	 * 语音地址
	 */
	private String ft_voice;
	/**
	 * 语音的持续时间，单位秒
	 */
	private String ft_voice_length;
	/**
	 * 二级分类名字
	 */
	private String ft_subtopic;
	/**
	 * 图片缩略图地址，多个之间用逗号分割
	 */
	private String ft_imgs;
	/**
	 * Serialization writes this list and each element, so it succeeds only when the List
	 * implementation and every ForumThreadAttachment in it are Serializable; otherwise
	 * NotSerializableException is thrown.
	 */
	private List<ForumThreadAttachment> ft_attachment;
	public List<ForumThreadAttachment> getFt_attachment() {
		return ft_attachment;
	}
	/**
	 * Stores the caller's list itself, with no copy and no null check.
	 */
	public void setFt_attachment(List<ForumThreadAttachment> ft_attachment) {
		this.ft_attachment = ft_attachment;
	}
	public String getFt_id() {
		return ft_id;
	}
	public void setFt_id(String ft_id) {
		this.ft_id = ft_id;
	}
	public String getFt_f_id() {
		return ft_f_id;
	}
	public void setFt_f_id(String ft_f_id) {
		this.ft_f_id = ft_f_id;
	}
	public String getFt_u_id() {
		return ft_u_id;
	}
	public void setFt_u_id(String ft_u_id) {
		this.ft_u_id = ft_u_id;
	}
	public String getFt_sa_id() {
		return ft_sa_id;
	}
	public void setFt_sa_id(String ft_sa_id) {
		this.ft_sa_id = ft_sa_id;
	}
	public String getFt_title() {
		return ft_title;
	}
	public void setFt_title(String ft_title) {
		this.ft_title = ft_title;
	}
	public String getFt_thumb() {
		return ft_thumb;
	}
	public void setFt_thumb(String ft_thumb) {
		this.ft_thumb = ft_thumb;
	}
	public String getFt_content() {
		return ft_content;
	}
	public void setFt_content(String ft_content) {
		this.ft_content = ft_content;
	}
	public String getFt_have_voice() {
		return ft_have_voice;
	}
	public void setFt_have_voice(String ft_have_voice) {
		this.ft_have_voice = ft_have_voice;
	}
	public String getFt_voice() {
		return ft_voice;
	}
	public void setFt_voice(String ft_voice) {
		this.ft_voice = ft_voice;
	}
	public String getFt_voice_length() {
		return ft_voice_length;
	}
	public void setFt_voice_length(String ft_voice_length) {
		this.ft_voice_length = ft_voice_length;
	}
	public String getFt_subtopic() {
		return ft_subtopic;
	}
	public void setFt_subtopic(String ft_subtopic) {
		this.ft_subtopic = ft_subtopic;
	}
	/**
	 * A value such as "a.jpg,b.jpg" holds two thumbnail addresses; splitting on commas is left to
	 * the caller.
	 */
	public String getFt_imgs() {
		return ft_imgs;
	}
	public void setFt_imgs(String ft_imgs) {
		this.ft_imgs = ft_imgs;
	}
	
}
