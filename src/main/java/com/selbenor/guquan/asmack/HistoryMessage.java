/*
 * Holder for one saved chat record between two users. It keeps both sides' ids, nicknames and
 * avatars, a message type, and the text, image path or voice path with length that the type uses.
 */
package com.selbenor.guquan.asmack;

/**
 * 本地messages表的一条聊天记录
 */
public class HistoryMessage {
	private int uid;
	private int to_u_id;
	private String u_nickname;
	private String to_u_nickname;
	private String u_avatar;
	private String to_u_avatar;
	/** 1文字 2图片 3语音 */
	private int type;
	/**
	 * Holds the body for type 1; image and voice records use the path fields below.
	 */
	private String content;
	private String imagePath;
	private String voicePath;
	private String voiceLength;
	/**
	 * 0 until set, as with every int field here.
	 */
	private int isread;
	/**
	 * An int holds at most 2147483647, which fits seconds but not a millisecond timestamp.
	 */
	private int time;
	/**
	 * A count kept alongside the record; it is 0 unless set.
	 */
	private int unReadCount;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setTo_u_id(int to_u_id) {
		this.to_u_id = to_u_id;
	}

	public String getU_nickname() {
		return u_nickname;
	}

	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}

	public void setTo_u_nickname(String to_u_nickname) {
		this.to_u_nickname = to_u_nickname;
	}

	public String getU_avatar() {
		return u_avatar;
	}

	public void setU_avatar(String u_avatar) {
		this.u_avatar = u_avatar;
	}

	public void setTo_u_avatar(String to_u_avatar) {
		this.to_u_avatar = to_u_avatar;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
