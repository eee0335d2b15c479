/*
 * MediaPlayer that also carries the Button of the current clip, so playback listeners know whose
 * icon to change.
 */
package com.selbenor.guquan.appUtil;

import android.media.MediaPlayer;
import android.widget.Button;

/**
 * 记住当前播放语音的按钮的MediaPlayer，播放状态变化时改变该按钮的图标
 */
public class MyMediaPlayer extends MediaPlayer {
	private Button button;

	public Button getButton() {
		return button;
	}

	public void setButton(Button button) {
		this.button = button;
	}
}
