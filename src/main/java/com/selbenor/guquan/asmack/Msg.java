/*
 * One chat bubble: the peer id, the message body as JSON, a time in seconds and the direction. The
 * public fields are read directly, while position and loading track an image that is still
 * uploading.
 */
package com.selbenor.guquan.asmack;

/**
 * 聊天界面的一条消息
 */
public class Msg {
	public String userId;
	/** json：content、image或voice(及voiceLength)，type 1文字 2图片 3语音 */
	public String msg;
	/** 秒 */
	public String date;
	/** IN收到的，OUT发出的 */
	public String from;
	/** 正在上传的图片消息在列表中的位置 */
	private int position;
	private boolean loading;

	public Msg(String userId, String msg, String date, String from) {
		this.userId = userId;
		this.msg = msg;
		this.date = date;
		this.from = from;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
