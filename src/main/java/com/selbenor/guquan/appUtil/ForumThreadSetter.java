/*
 * Binds a forum thread to a row with the same widget ids used for replies. The avatar, nickname,
 * floor label, time, optional voice button and optional image grid are filled from the thread's
 * ft_ fields. The text area shows a sentence built from the thread title, and the quote block is
 * always hidden. Avatars and voice buttons carry a user id or a voice path in their tags, which
 * the shared listener reads to open a profile or play audio.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.R;
import com.selbenor.guquan.adapter.UserStateImagesAdapter;
import com.selbenor.guquan.bean.QpContent;
import com.selbenor.guquan.util.FloorUtil;
import com.selbenor.guquan.widget.MyGridView;

import java.util.ArrayList;

public class ForumThreadSetter extends Setter {
	
	public ForumThreadSetter(Context context) {
		super();
		this.context = context;
		// The avatar placeholder is set up here because every bound row loads an avatar.
		imageLoaderInit(R.drawable.mine_user_avatar_default);
	}
	
	/** 设置listItem的显示内容 */
	public void setStatusText(View convertView, QpContent forumThread, int position) {
		
		//发帖人头像
		ImageView userAvatarImageView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
		//发帖人昵称
		TextView userNameTextView = (TextView) convertView.findViewById(R.id.tv_user_name);
		//楼层
		TextView floorTextView = (TextView) convertView.findViewById(R.id.tv_floor);
		//回帖时间
		TextView timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
		//语音消息按钮
		Button voiceButton = (Button) convertView.findViewById(R.id.btn_voice);
		// Re-setting the listener on a reused view replaces the old one instead of adding another.
		voiceButton.setOnClickListener(onClickListener);
		//帖子内容（文字部分）
		TextView contenTextView = (TextView) convertView.findViewById(R.id.tv_content);
		//帖子内容（图片部分）
		MyGridView myGridView = (MyGridView) convertView.findViewById(R.id.gv_images);
		
		
		//设置发帖人头像
		imageLoader.displayImage(forumThread.getU_avatar() == null ? "" : forumThread.getU_avatar(), userAvatarImageView, options);
		userAvatarImageView.setOnClickListener(onClickListener);
		// The tag carries the thread author's id for the listener's profile case.
		userAvatarImageView.setTag(forumThread.getFt_u_id());
		//设置发帖人昵称
		userNameTextView.setText(forumThread.getU_nickname() == null ? "" : forumThread.getU_nickname());
		//设置楼层
		floorTextView.setText(FloorUtil.getFloor(position));
		//设置回帖时间
		System.out.println("time" + (Long.parseLong(forumThread.getFt_create_time()) * 1000));
		// As in the printed line above, seconds are turned into milliseconds for
		// DateFormat.format. A null or non-numeric time throws NumberFormatException at that
		// print, before anything is formatted.
		String time = DateFormat.format("yyyy-MM-dd HH:mm:ss", Long.parseLong(forumThread.getFt_create_time()) * 1000).toString();
		// After the time, the text area gets a fixed sentence that wraps the thread title in
		// quotes instead of a body; a null title appears as the text null.
		timeTextView.setText(time);
		//设置帖子内容（文字部分）
		contenTextView.setText("在他发表的\"" + forumThread.getFt_title() + "\"提到了你");
		
		//设置帖子语音部分
		String hasVoiceString = forumThread.getFt_have_voice();
		// Only the exact string "1" shows the voice button; "1".equals(...) keeps a null flag from
		// throwing.
		if("1".equals(hasVoiceString)){
			voiceButton.setVisibility(View.VISIBLE);
			voiceButton.setTag(forumThread.getFt_voice());
			// A length of "8" labels the button 8", and a null length labels it 0".
			voiceButton.setText(forumThread.getFt_voice_length() == null ? "0\"" : forumThread.getFt_voice_length() + "\"");
		}else{
			voiceButton.setVisibility(View.GONE);
		}
		
		
		//设置帖子内容（图片部分）
		String imgsString = forumThread.getFt_imgs();
		// The empty check must run before split, since "".split(";") would give one blank entry.
		if(imgsString == null || imgsString.equals("")){
			myGridView.setVisibility(View.GONE);
		}else{
			myGridView.setVisibility(View.VISIBLE);
			String []imagesStrings = imgsString.split(";");
			ArrayList<String> aList = new ArrayList<String>();
			for (int i = 0; i < imagesStrings.length; i++) {
				aList.add(imagesStrings[i]);
			}
			// The image placeholder setup happens just before the adapter is built from
			// imageLoader and options.
			imageLoaderInit(R.drawable.tem_imges_default);
			UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(aList, context, imageLoader, options);
			myGridView.setAdapter(userStateImagesAdapter);
		}
		
		//隐藏引用部分
		RelativeLayout quoteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_quote);
		// A thread has no quoted content, so the quote block is hidden on every bind and a reused
		// row never keeps an earlier quote.
		quoteLayout.setVisibility(View.GONE);
	}
	
	
	
	/**
	 * The listener has no case for the quote avatar, since this class never gives it a click
	 * listener. The quote voice case plays from the tag the same way the main button does.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_user_avatar:
				//用户头像
				String u_id = (String) v.getTag();
				toOtherHomePage(u_id);
				break;
			case R.id.btn_voice:
				//语音消息按钮
				mediaPlayer.setButton((Button) v);
				// The button is handed to mediaPlayer before play starts with the path from its
				// tag.
				String voicePath = (String) v.getTag();
				play(voicePath);
				break;
			case R.id.btn_quote_voice:
				//引用部分语音消息按钮
				mediaPlayer.setButton((Button) v);
				String path = (String) v.getTag();
				play(path);
				break;
			}
		}
	};
	
}
