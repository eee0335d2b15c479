/*
 * Binds one thread reply to a reused list-row view. It looks up the row's widgets, then fills the
 * avatar, nickname, floor label, formatted time, text, an optional voice button and an optional
 * image grid. If the reply quotes another post, it repeats the same steps for the quote block
 * inside the row. Clickable widgets carry their data in view tags: a user id on avatars and a
 * voice path on voice buttons. One shared listener reads that tag back to open a profile or play
 * audio through helpers inherited from Setter. Every branch sets visibility both ways because a
 * recycled row would otherwise keep the previous item's state.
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
import com.selbenor.guquan.bean.ForumThreadPost;
import com.selbenor.guquan.bean.QpContent;
import com.selbenor.guquan.util.FloorUtil;
import com.selbenor.guquan.widget.MyGridView;

import java.util.ArrayList;

/**
 * context, imageLoader, options and mediaPlayer are inherited from Setter; the only member this
 * class adds is the shared click listener.
 */
public class ForumThreadPostSetter extends Setter {
	
	public ForumThreadPostSetter(Context context) {
		super();
		// context must be set before setStatusText runs, because every image-grid adapter is built
		// with it.
		this.context = context;
		// The default avatar drawable is set up first because every row loads an avatar, while the
		// image placeholder is only set up when a grid is filled.
		imageLoaderInit(R.drawable.mine_user_avatar_default);
	}
	
	/** 设置listItem的显示内容 */
	public void setStatusText(View convertView, QpContent forumThreadPost, int position) {
		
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
		// setOnClickListener replaces any listener the reused view already had, so binding the
		// same row many times never stacks listeners.
		voiceButton.setOnClickListener(onClickListener);
		//帖子内容（文字部分）
		TextView contenTextView = (TextView) convertView.findViewById(R.id.tv_content);
		//帖子内容（图片部分）
		MyGridView myGridView = (MyGridView) convertView.findViewById(R.id.gv_images);
		
		
		//设置发帖人头像
		imageLoader.displayImage(forumThreadPost.getU_avatar() == null ? "" : forumThreadPost.getU_avatar(), userAvatarImageView, options);
		userAvatarImageView.setOnClickListener(onClickListener);
		// The poster's user id travels in the tag, so the shared listener knows which profile to
		// open without keeping a per-row reference.
		userAvatarImageView.setTag(forumThreadPost.getFtp_u_id());
		//设置发帖人昵称
		userNameTextView.setText(forumThreadPost.getU_nickname() == null ? "" : forumThreadPost.getU_nickname());
		//设置楼层
		floorTextView.setText(FloorUtil.getFloor(position));
		//设置回帖时间
		String time = DateFormat.format("yyyy-MM-dd HH:mm:ss", Long.parseLong(forumThreadPost.getFtp_create_time()) * 1000).toString();
		// The create time is in seconds and is multiplied by 1000 because DateFormat.format takes
		// milliseconds; for example "1400000000" becomes 1400000000000. A null or non-numeric
		// value makes Long.parseLong throw NumberFormatException.
		timeTextView.setText(time);
		//设置帖子内容（文字部分）
		contenTextView.setText(forumThreadPost.getFtp_content() == null ? "" : forumThreadPost.getFtp_content());
		
		//设置帖子语音部分
		String hasVoiceString = forumThreadPost.getFtp_have_voice();
		// Only the exact string "1" shows the button; null or any other value hides it. Writing
		// "1".equals(...) keeps a null flag from throwing.
		if("1".equals(hasVoiceString)){
			voiceButton.setVisibility(View.VISIBLE);
			voiceButton.setTag(forumThreadPost.getFtp_voice());
			// The path in the tag is what the listener plays. The label is the length followed by
			// a double-quote mark, so "12" shows 12", and a null length shows 0".
			voiceButton.setText(forumThreadPost.getFtp_voice_length() == null ? "0\"" : forumThreadPost.getFtp_voice_length() + "\"");
		}else{
			voiceButton.setVisibility(View.GONE);
		}
		
		
		//设置帖子内容（图片部分）
		String imgsString = forumThreadPost.getFtp_img();
		// Null and empty both hide the grid. The check has to come before split, because
		// "".split(";") yields one empty entry that would become a blank cell.
		if(imgsString == null || imgsString.equals("")){
			myGridView.setVisibility(View.GONE);
		}else{
			myGridView.setVisibility(View.VISIBLE);
			// split drops trailing empty pieces but keeps inner ones: "a.jpg;b.jpg;" gives two
			// entries, while "a.jpg;;b.jpg" gives three with an empty middle one.
			String []imagesStrings = imgsString.split(";");
			ArrayList<String> aList = new ArrayList<String>();
			for (int i = 0; i < imagesStrings.length; i++) {
				aList.add(imagesStrings[i]);
			}
			// imageLoaderInit is called with the image placeholder drawable right before the
			// adapter is built, and the imageLoader and options fields are then passed into it.
			imageLoaderInit(R.drawable.tem_imges_default);
			UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(aList, context, imageLoader, options);
			// A new adapter is made on every bind, so a reused row never shows the pictures of the
			// item it held before.
			myGridView.setAdapter(userStateImagesAdapter);
		}
		
		//显示帖子内容中的引用
		ForumThreadPost quoteForumThreadPost = forumThreadPost.getFtp_quote_content();
		RelativeLayout quoteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_quote);
		
		// With no quoted post, the whole quote block is hidden, and none of the quote widgets
		// below are touched.
		if(quoteForumThreadPost == null){
			quoteLayout.setVisibility(View.GONE);
		}else{
			quoteLayout.setVisibility(View.VISIBLE);
			//发帖人头像
			ImageView quoteUserAvatarImageView = (ImageView) convertView.findViewById(R.id.iv_quote_user_avatar);
			//发帖人昵称
			TextView quoteUserNameTextView = (TextView) convertView.findViewById(R.id.tv_quote_user_name);
			//回帖时间
			TextView quoteTimeTextView = (TextView) convertView.findViewById(R.id.tv_quote_time);
			//语音消息按钮
			Button quoteVoiceButton = (Button) convertView.findViewById(R.id.btn_quote_voice);
			// The quote widgets have their own ids, so the shared listener's switch can tell them
			// apart from the main ones.
			quoteVoiceButton.setOnClickListener(onClickListener);
			//帖子内容（文字部分）
			TextView quoteContenTextView = (TextView) convertView.findViewById(R.id.tv_quote_content);
			//帖子内容（图片部分）
			MyGridView quoteMyGridView = (MyGridView) convertView.findViewById(R.id.gv_quote_images);
			
			
			//设置发帖人头像
			imageLoader.displayImage(quoteForumThreadPost.getU_avatar() == null ? "" : quoteForumThreadPost.getU_avatar(), quoteUserAvatarImageView, options);
			quoteUserAvatarImageView.setOnClickListener(onClickListener);
			// The quoted author's id goes in this tag, so tapping the quote avatar opens that
			// author's page, not the replier's.
			quoteUserAvatarImageView.setTag(quoteForumThreadPost.getFtp_u_id());
			//设置发帖人昵称
			quoteUserNameTextView.setText(quoteForumThreadPost.getU_nickname() == null ? "" : quoteForumThreadPost.getU_nickname());
		
			//设置回帖时间
			String quoteTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", Long.parseLong(quoteForumThreadPost.getFtp_create_time()) * 1000).toString();
			quoteTimeTextView.setText(quoteTime);
			//设置帖子内容（文字部分）
			quoteContenTextView.setText(quoteForumThreadPost.getFtp_content() == null ? "" : quoteForumThreadPost.getFtp_content());
			
			//设置帖子语音部分
			String quoteHasVoiceString = quoteForumThreadPost.getFtp_have_voice();
			if("1".equals(quoteHasVoiceString)){
				quoteVoiceButton.setVisibility(View.VISIBLE);
				quoteVoiceButton.setTag(quoteForumThreadPost.getFtp_voice());
				quoteVoiceButton.setText(quoteForumThreadPost.getFtp_voice_length() == null ? "0\"" : quoteForumThreadPost.getFtp_voice_length() + "\"");
			}else{
				quoteVoiceButton.setVisibility(View.GONE);
			}
			
			//设置帖子内容（图片部分）
			String quoteImgsString = quoteForumThreadPost.getFtp_img();
			if(quoteImgsString == null || quoteImgsString.equals("")){
				quoteMyGridView.setVisibility(View.GONE);
			}else{
				quoteMyGridView.setVisibility(View.VISIBLE);
				String []quoteimagesStrings = quoteImgsString.split(";");
				ArrayList<String> aList = new ArrayList<String>();
				for (int i = 0; i < quoteimagesStrings.length; i++) {
					aList.add(quoteimagesStrings[i]);
				}
				// The same placeholder setup is repeated before building the quote's own adapter,
				// with the same split rules for the image string.
				imageLoaderInit(R.drawable.tem_imges_default);
				UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(aList, context, imageLoader, options);
				quoteMyGridView.setAdapter(userStateImagesAdapter);
			}
		}
	}
	
	
	
	
	/**
	 * This single listener is shared by every row bound through this setter. It keeps no row state
	 * and works only from the clicked view's id and tag.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_user_avatar:
				//用户头像
				String u_id = (String) v.getTag();
				// The tag is cast to String, so it holds the id set in setStatusText.
				toOtherHomePage(u_id);
				break;
			case R.id.btn_voice:
				//语音消息按钮
				mediaPlayer.setButton((Button) v);
				// mediaPlayer receives the clicked button before play is called with the path from
				// that button's tag.
				String voicePath = (String) v.getTag();
				play(voicePath);
				break;
			case R.id.iv_quote_user_avatar:
				//引用部分的用户头像
				String quote_u_id = (String) v.getTag();
				toOtherHomePage(quote_u_id);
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
