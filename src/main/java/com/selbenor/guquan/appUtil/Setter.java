/*
 * Base class for helpers that fill list rows. It holds a Context and image options, and all
 * instances share one static player. play() resets that player and starts async preparation; the
 * static listeners then start playback and swap the stored button's background between the play
 * and reset icons. setButton must be called before play, because every listener dereferences
 * getButton().
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.selbenor.guquan.OtherUserHomePageActivity;
import com.selbenor.guquan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

/**
 * 各楼层设置类的基类：图片加载、语音播放（播放时改变按钮图标）、打开用户主页
 */
public class Setter {
	protected Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	/**
	 * One player for the whole process, so starting a clip from any row stops the one playing in
	 * another row.
	 */
	protected static MyMediaPlayer mediaPlayer;

	static {
		mediaPlayer = new MyMediaPlayer();
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.reset();
				mediaPlayer.getButton().setBackgroundResource(R.drawable.voice_reset);
				// Returning true marks the error as handled, so the completion listener is not
				// called as well.
				return true;
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.reset();
				mediaPlayer.getButton().setBackgroundResource(R.drawable.voice_reset);
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mediaPlayer.getButton().setBackgroundResource(R.drawable.voice_play);
			}
		});
	}

	/** 以id图片作为加载中、空地址和失败时的显示 */
	protected void imageLoaderInit(int id) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showStubImage(id).showImageForEmptyUri(id).showImageOnFail(id)
				.cacheInMemory().cacheOnDisc().build();
	}

	/** 停止正在播放的语音，播放url */
	protected void play(String url) {
		// An empty url leaves the player untouched; a null url still passes this check.
		if (!"".equals(url)) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// reset returns the player to the idle state, the only state in which
				// setDataSource is allowed.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				// Playback begins later, in the onPrepared listener above.
				mediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 打开用户主页 */
	protected void toOtherHomePage(String u_id) {
		Intent intent = new Intent(context, OtherUserHomePageActivity.class);
		intent.putExtra("u_id", u_id);
		context.startActivity(intent);
	}
}
